package bribetor.utils;

import org.ojalgo.matrix.decomposition.LU;
import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.R064Store;

/**
 * Cramer-Rao lower bounds of the parameters of a sum of damped lines
 * a*exp(-d*n)*exp(i*(2*pi*f*n + p)) over the points n of a signal (the model FIDResult rebuilds,
 * with frequency in cycles per point, damping per point, phase in radians), for complex noise of
 * standard deviation sigma: the square roots of the diagonal of the inverse Fisher information.
 * The model counts time in points, so stepTime and beginTime do not enter the bounds.
 */
public class CramerRao {

	/** true when the bounds cannot be computed (singular Fisher matrix) */
	public boolean error = false;
	public double[] ampl;
	public double[] damp;
	public double[] freq;
	public double[] phas;
	/** all the bounds: amplitudes, dampings, frequencies, then phases */
	public double[] errors;

	public CramerRao(double sigma, double[][] signal, double stepTime, double beginTime,
			double[] ampl, double[] damp, double[] freq, double[] phas) {
		int lines = ampl.length;
		int size = 4 * lines;
		// derivatives of the model at each point, per parameter: amplitude, damping, frequency,
		// phase of each line
		double[][] fisher = new double[size][size];
		double[] dr = new double[size];
		double[] di = new double[size];
		for (int n = 0; n < signal[0].length; n++) {
			for (int k = 0; k < lines; k++) {
				double decay = Math.exp(-damp[k] * n);
				double angle = 2 * Math.PI * freq[k] * n + phas[k];
				double er = decay * Math.cos(angle);
				double ei = decay * Math.sin(angle);
				dr[k] = er;
				di[k] = ei;
				dr[lines + k] = -n * ampl[k] * er;
				di[lines + k] = -n * ampl[k] * ei;
				dr[2 * lines + k] = -2 * Math.PI * n * ampl[k] * ei;
				di[2 * lines + k] = 2 * Math.PI * n * ampl[k] * er;
				dr[3 * lines + k] = -ampl[k] * ei;
				di[3 * lines + k] = ampl[k] * er;
			}
			for (int i = 0; i < size; i++)
				for (int j = 0; j < size; j++)
					fisher[i][j] += (dr[i] * dr[j] + di[i] * di[j]) / (sigma * sigma);
		}

		errors = new double[size];
		LU<Double> lu = LU.R064.make();
		lu.decompose(R064Store.FACTORY.rows(fisher));
		error = !lu.isSolvable();
		MatrixStore<Double> inverse = error ? null : lu.getInverse();
		for (int i = 0; i < size; i++)
			errors[i] = error ? Double.NaN : Math.sqrt(Math.abs(inverse.doubleValue(i, i)));
		this.ampl = new double[lines];
		this.damp = new double[lines];
		this.freq = new double[lines];
		this.phas = new double[lines];
		System.arraycopy(errors, 0, this.ampl, 0, lines);
		System.arraycopy(errors, lines, this.damp, 0, lines);
		System.arraycopy(errors, 2 * lines, this.freq, 0, lines);
		System.arraycopy(errors, 3 * lines, this.phas, 0, lines);
	}
}

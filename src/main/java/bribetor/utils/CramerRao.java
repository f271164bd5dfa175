package bribetor.utils;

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
		double[][] inverse = invert(fisher);
		for (int i = 0; i < size; i++)
			errors[i] = error ? Double.NaN : Math.sqrt(Math.abs(inverse[i][i]));
		this.ampl = new double[lines];
		this.damp = new double[lines];
		this.freq = new double[lines];
		this.phas = new double[lines];
		System.arraycopy(errors, 0, this.ampl, 0, lines);
		System.arraycopy(errors, lines, this.damp, 0, lines);
		System.arraycopy(errors, 2 * lines, this.freq, 0, lines);
		System.arraycopy(errors, 3 * lines, this.phas, 0, lines);
	}

	/**
	 * Gauss-Jordan inversion with partial pivoting; sets error when the matrix is singular.
	 */
	private double[][] invert(double[][] matrix) {
		int n = matrix.length;
		double[][] a = new double[n][2 * n];
		double largest = 0;
		for (int i = 0; i < n; i++) {
			System.arraycopy(matrix[i], 0, a[i], 0, n);
			a[i][n + i] = 1;
			largest = Math.max(largest, Math.abs(matrix[i][i]));
		}
		for (int c = 0; c < n; c++) {
			int pivot = c;
			for (int r = c + 1; r < n; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c]))
					pivot = r;
			if (!(Math.abs(a[pivot][c]) > 1e-12 * largest)) {
				error = true;
				return a;
			}
			double[] t = a[pivot]; a[pivot] = a[c]; a[c] = t;
			double p = a[c][c];
			for (int j = 0; j < 2 * n; j++)
				a[c][j] /= p;
			for (int r = 0; r < n; r++) {
				if (r == c || a[r][c] == 0)
					continue;
				double f = a[r][c];
				for (int j = 0; j < 2 * n; j++)
					a[r][j] -= f * a[c][j];
			}
		}
		double[][] inverse = new double[n][n];
		for (int i = 0; i < n; i++)
			System.arraycopy(a[i], n, inverse[i], 0, n);
		return inverse;
	}
}

package fft;

/**
 * Discrete Fourier transforms of complex signals ([0] real part, [1] imaginary part).
 * The spectra are centred: index j of an N-point spectrum stands for
 * (-0.5 + j/N) cycles per point, so exp(2*pi*i*f*n) peaks at j = N/2 + f*N.
 */
public class Fft {

	public Fft() {
	}

	/**
	 * Centred spectrum of a signal of any length.
	 */
	public double[][] direct_1D_Estim_fft(double[][] sig) {
		return calcFFTD(sig, true);
	}

	/**
	 * Centred transform: forward (signal to spectrum) when direct is true,
	 * inverse (spectrum to signal) when false.
	 */
	public double[][] calcFFTD(double[][] sig, boolean direct) {
		int n = sig[0].length;
		double[][] res = new double[2][n];
		// the centring is a modulation by exp(i*pi*n) = (-1)^n of the signal
		for (int i = 0; i < n; i++) {
			double sign = (direct && i % 2 == 1) ? -1 : 1;
			res[0][i] = sig[0][i] * sign;
			res[1][i] = sig[1][i] * sign;
		}
		transform(res, direct ? -1 : 1);
		if (!direct) {
			for (int i = 0; i < n; i++) {
				double sign = (i % 2 == 1) ? -1.0 / n : 1.0 / n;
				res[0][i] *= sign;
				res[1][i] *= sign;
			}
		}
		return res;
	}

	/**
	 * In place sum over n of x[n]*exp(sign*2*pi*i*j*n/N): radix 2 when N is a power of two,
	 * the direct sum otherwise.
	 */
	private void transform(double[][] x, int sign) {
		int n = x[0].length;
		if (n < 2) return;
		if ((n & (n - 1)) != 0) {
			double[][] out = new double[2][n];
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < n; k++) {
					double angle = sign * 2 * Math.PI * (((long) j * k) % n) / n;
					out[0][j] += x[0][k] * Math.cos(angle) - x[1][k] * Math.sin(angle);
					out[1][j] += x[0][k] * Math.sin(angle) + x[1][k] * Math.cos(angle);
				}
			}
			System.arraycopy(out[0], 0, x[0], 0, n);
			System.arraycopy(out[1], 0, x[1], 0, n);
			return;
		}
		// bit reversal
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = x[0][i]; x[0][i] = x[0][j]; x[0][j] = t;
				t = x[1][i]; x[1][i] = x[1][j]; x[1][j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double angle = sign * 2 * Math.PI / len;
			for (int i = 0; i < n; i += len) {
				for (int k = 0; k < len / 2; k++) {
					double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
					int a = i + k, b = i + k + len / 2;
					double br = x[0][b] * wr - x[1][b] * wi;
					double bi = x[0][b] * wi + x[1][b] * wr;
					x[0][b] = x[0][a] - br; x[1][b] = x[1][a] - bi;
					x[0][a] += br; x[1][a] += bi;
				}
			}
		}
	}
}

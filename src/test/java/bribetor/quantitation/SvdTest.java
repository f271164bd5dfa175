/*
 * Tests the state-space quantitation variants HLSVD, HSVD, HTLS and HLTLS, together with the
 * DataResult computations built on their output. Three damped lines defined by the shared A, D, F,
 * P arrays are synthesised; each variant's fitted features and rebuilt signal are then compared
 * with them through assertLines, which LpsvdTest also uses. Further tests cover noise-level
 * estimation and pH, Mg and amplitude scaling from chosen peaks. They also check spectrum and
 * component rebuilding, Cramér–Rao bounds on a singular or regular Fisher matrix, automatic saving
 * of results, and fits that cannot succeed.
 */
package bribetor.quantitation;

import static org.junit.Assert.*;

import bribetor.DataResult;
import bribetor.Mrui;
import bribetor.TestSupport;
import bribetor.utils.CramerRao;

import java.io.File;

import javax.swing.JDialog;

import org.junit.Test;

public class SvdTest {

	static final int N = 256;
	/**
	 * A, D, F and P give each line's amplitude, damping, frequency in cycles per point, and phase;
	 * F is kept ascending so that index k matches the k-th fitted line.
	 */
	static final double[] A = {10, 5, 2};
	static final double[] D = {0.01, 0.02, 0.005};
	static final double[] F = {-0.1, 0.05, 0.2};
	static final double[] P = {0.3, -1.0, 2.0};

	/**
	 * checks each line against the fit, in the units FIDResult rebuilds; f ascending, as the
	 * lines are numbered
	 */
	static void assertLines(DataResult result, double[] a, double[] d, double[] f, double[] p) {
		assertEquals(a.length, result.getNBPeakOfFIDAt(0));
		for (int k = 0; k < a.length; k++) {
			// Feature indices 3, 0, 1 and 4 are frequency, amplitude, damping and phase.
			// Tolerances are absolute except for amplitude, which is 2 %: 0.2 for the line of
			// amplitude 10.
			assertEquals(f[k], TestSupport.feature(result, 0, k, 3), 1e-4);
			assertEquals(a[k], TestSupport.feature(result, 0, k, 0), 0.02 * a[k]);
			assertEquals(d[k], TestSupport.feature(result, 0, k, 1), 5e-4);
			assertEquals(p[k], TestSupport.feature(result, 0, k, 4), 0.02);
		}
	}

	@Test
	public void everyVariantRecoversTheLines() {
		String[] names = {"HLSVD", "HSVD", "HTLS", "HLTLS"};
		double[][] clean = TestSupport.lines(N, A, D, F, P, 0);
		for (int variant = 0; variant < 4; variant++) {
			// Each variant gets a fresh Mrui, since every run replaces mrui.data.result.
			Mrui mrui = TestSupport.mrui(0.5, 25.9e6, TestSupport.lines(N, A, D, F, P, 0.01));
			switch (variant) {
			case 0: new Hlsvd(mrui, N, 3); break;
			case 1: new Hsvd(mrui, N, 3); break;
			case 2: new Htls(mrui, N, 3); break;
			default: new Hltls(mrui, N, 3); break;
			}
			DataResult result = mrui.data.result;
			assertEquals(names[variant], result.nameOfAlgorithm);
			assertLines(result, A, D, F, P);
			// Three components keep three singular values.
			assertEquals(3, result.getSingularValuesAt(0).length);
			double[][] fit = result.getSignal(0);
			for (int n = 0; n < N; n++) {
				// The fit is compared with the noise-free lines, not with the noisy input.
				assertEquals(clean[0][n], fit[0][n], 0.05);
				assertEquals(clean[1][n], fit[1][n], 0.05);
			}
		}
	}

	@Test
	public void dialogQuantifiesWithTheValuesGiven() throws Exception {
		final Mrui mrui = TestSupport.mrui(0.5, 25.9e6, TestSupport.lines(N, A, D, F, P, 0.01));
		Thread thread = TestSupport.start(new Runnable() {
			public void run() {
				new Hltls(mrui);
			}
		});
		JDialog dialog = TestSupport.waitForDialog("HLTLS");
		// The first whole-number field holds the component count.
		TestSupport.find(dialog, bribetor.utils.WholeNumberField.class).get(0).setText("3");
		TestSupport.press(dialog, "HLTLS");
		thread.join(20000);
		assertLines(mrui.data.result, A, D, F, P);
	}

	@Test
	public void noiseLevelComesFromResidueSignalOrValue() {
		// lines that have died out well before the last 100 points
		double[] d = {0.05, 0.08, 0.1};
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, TestSupport.lines(N, A, d, F, P, 0.1));
		new Hlsvd(mrui, N, 3);
		DataResult result = mrui.data.result;
		// Modes 0 and 1 estimate the level from the data. Both must come out near the 0.1 used to
		// build the signal; the 100 of mode 1 matches the tail in which the lines have died out.
		result.setNoiseLevel(0, 0);
		assertEquals(0.1, result.getNoiseLevel(0), 0.015);
		result.setNoiseLevel(1, 100);
		assertEquals(0.1, result.getNoiseLevel(0), 0.015);
		// Mode 2 takes the value as given, so the comparison is exact.
		result.setNoiseLevel(2, 0.5);
		assertEquals(0.5, result.getNoiseLevel(0), 0);
		for (int j = 0; j < 3; j++) {
			double error = ((Double) result.getAmplitudeErrorAt(0).elementAt(j)).doubleValue();
			// With a noise level set, every amplitude and frequency bound must be positive and
			// finite.
			assertTrue(error > 0 && !Double.isInfinite(error));
			error = ((Double) result.getFrequencyErrorAt(0).elementAt(j)).doubleValue();
			assertTrue(error > 0 && !Double.isInfinite(error));
		}
	}

	// a pH out of its range stops on a message dialog
	@Test(timeout = 60000)
	public void phMgAndAmplitudesFromPlacedPeaks() {
		double tf = 25.9e6, step = 0.5;
		// PCr at 0 ppm, Pi at 4.85 ppm, beta ATP at -16.2 ppm, in cycles per point
		double[] f = {0, 4.85e-6 * tf * step / 1000, -16.2e-6 * tf * step / 1000};
		double[] d = {0.01, 0.01, 0.02};
		// the second signal holds the same lines, other amplitudes, in another order
		Mrui mrui = TestSupport.mrui(step, tf, TestSupport.lines(N, new double[] {10, 4, 3}, d, f, new double[] {0, 0, 0}, 0.01),
				TestSupport.lines(N, new double[] {3, 5, 8}, new double[] {d[2], d[0], d[1]}, new double[] {f[2], f[0], f[1]}, new double[] {0, 0, 0}, 0.01));
		new Hlsvd(mrui, N, 3);
		DataResult result = mrui.data.result;
		// The peak indices are taken from the first signal only.
		int pcr = TestSupport.nearest(result, 0, f[0]);
		int pi = TestSupport.nearest(result, 0, f[1]);
		int atp = TestSupport.nearest(result, 0, f[2]);

		// Henderson–Hasselbalch with pK 6.75 and limiting shifts 3.27 and 5.63: log10(-1.58 /
		// -0.78) ≈ 0.307, so pH ≈ 7.06.
		double pH = 6.75 + Math.log10((3.27 - 4.85) / (4.85 - 5.63));
		result.setPH(pi, pcr);
		assertEquals(pH, result.getPHAt(0), 0.01);
		assertEquals(pH, result.getPHAt(1), 0.01);
		assertTrue(result.getPHErrorAt(0) > 0);
		// The overload given the same constants explicitly must agree.
		result.setPH(pi, pcr, 6.75, 3.27, 5.63, 0, 0);
		assertEquals(pH, result.getPHAt(0), 0.01);

		double delta = -16.2;
		// With delta = -16.2: 2.38^0.42 ≈ 1.439 and 0.46^0.84 ≈ 0.521, so pMg ≈ 4.24 - 0.441 ≈
		// 3.80 and the expected Mg is about 0.16.
		double pMg = 4.24 - Math.log10(Math.pow(18.58 + delta, 0.42) / Math.pow(-15.74 - delta, 0.84));
		result.setMg(atp, pcr);
		assertEquals(Math.pow(10, -pMg) * 1000, result.getMgAt(0), 0.01);
		// a reference frequency moves the positions, not the errors
		double mgError = result.getMgErrorAt(0);
		result.referenceFrequency = 100;
		result.setMg(atp, pcr);
		assertEquals(mgError, result.getMgErrorAt(0), 1e-9);

		result.setMgAndPHMuscle(atp, pcr, pi);
		double mg = result.getMgAt(0);
		// The muscle pH formula uses the Mg computed in the same call.
		assertEquals(6.706 - 0.0307 * mg + Math.log10((4.85 - 3.245) / (5.778 - 4.85)), result.getPHAt(0), 0.002);

		// Scaling PCr to 20 gives factor 20 / 10 = 2 in the first signal and 20 / 5 = 4 in the
		// second, where PCr has amplitude 5.
		result.calculateAbsoluteAmplitudes(pcr, 20);
		assertEquals(2.0, result.getFIDAt(0).amplitudeFactor, 0.01);
		assertEquals(4.0, result.getFIDAt(1).amplitudeFactor, 0.02);
		result.getRelativeAmplitudes();
		assertEquals(1.0, result.getFIDAt(0).amplitudeFactor, 0);
		mrui.data.getFIDAt(0).setAmplOfSuppressedComp(4);
		// A suppressed amplitude of 4 gives a factor of 1 / 4.
		result.getRelativeAmplitudesToSuppressedAmplitude();
		assertEquals(0.25, result.getFIDAt(0).amplitudeFactor, 0);

		// a copy holds its own results
		DataResult copy = result.getCopyDataObject();
		copy.getFIDAt(0).removeComponentAt(0);
		assertEquals(2, copy.getNBPeakOfFIDAt(0));
		assertEquals(3, result.getNBPeakOfFIDAt(0));
		// The original's modelType keeps its three entries after the copy loses one.
		assertEquals(3, result.getFIDAt(0).modelType.size());
	}

	@Test
	public void displayedResultGivesSpectrumAndComponents() {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, TestSupport.lines(N, A, D, new double[] {-0.125, 0.05, 0.25}, P, 0));
		new Hsvd(mrui, N, 3);
		DataResult result = mrui.data.result;
		double[][] spectrum = result.getFFT(0);
		int top = 0;
		for (int j = 0; j < N; j++)
			if (Math.hypot(spectrum[0][j], spectrum[1][j]) > Math.hypot(spectrum[0][top], spectrum[1][top]))
				top = j;
		// The tallest line, amplitude 10 at -0.125, lands at bin 128 - 0.125 × 256 = 96, as the
		// spectrum is centred on bin N/2.
		assertEquals(N / 2 - N / 8, top);
		double[][][] components = result.getSignalComponent(0);
		int j = TestSupport.nearest(result, 0, 0.25);
		double[][] line = TestSupport.lines(N, new double[] {A[2]}, new double[] {D[2]}, new double[] {0.25}, new double[] {P[2]}, 0);
		// Without noise, the component nearest 0.25 must equal that line built alone, to 1e-6.
		assertEquals(line[0][10], components[j][0][10], 1e-6);
		assertEquals(line[1][10], components[j][1][10], 1e-6);
	}

	@Test
	public void boundsFailOnSingularFisherMatrix() {
		double[][] signal = TestSupport.lines(64, new double[] {1}, new double[] {0}, new double[] {0.1}, new double[] {0}, 0);
		CramerRao twice = new CramerRao(1.0, signal, 0.5, 0, new double[] {1, 1}, new double[] {0, 0},
				new double[] {0.1, 0.1}, new double[] {0, 0});
		// Two identical lines make the Fisher matrix singular, so error is set.
		assertTrue(twice.error);
		CramerRao once = new CramerRao(1.0, signal, 0.5, 0, new double[] {1}, new double[] {0},
				new double[] {0.1}, new double[] {0});
		assertFalse(once.error);
		assertEquals(4, once.errors.length);
		// an undamped unit line: amplitude and damping, like phase and frequency, form 2 x 2
		// blocks of sums of 1, n and n^2 over the 64 points, whose inverse gives
		// S2 / (S0 S2 - S1^2) for both the amplitude and the phase
		double s0 = 64, s1 = 2016, s2 = 85344;
		// S0 S2 - S1² = 5462016 - 4064256 = 1397760, so both bounds are √(85344 / 1397760) ≈
		// 0.247.
		assertEquals(Math.sqrt(s2 / (s0 * s2 - s1 * s1)), once.ampl[0], 1e-9);
		assertEquals(Math.sqrt(s2 / (s0 * s2 - s1 * s1)), once.phas[0], 1e-9);
	}

	@Test
	public void resultsAreSavedWhenThePreferenceIsSet() {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, TestSupport.lines(64, A, D, F, P, 0.01));
		File file = new File(mrui.options.getWorkingDirPath(), "untitled_results.txt");
		// The file is deleted first so that an earlier run cannot satisfy the assertions.
		file.delete();
		new Hsvd(mrui, 64, 3);
		assertFalse(file.exists());
		mrui.preferences.automaticallySaveResults = true;
		new Hsvd(mrui, 64, 3);
		assertTrue(file.delete());
	}

	@Test
	public void moreComponentsThanPointsGiveNoLine() {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, TestSupport.lines(16, A, D, F, P, 0.01));
		// Twelve components in 16 points still yield one signal result, but with no line.
		new Hlsvd(mrui, 16, 12);
		assertEquals(1, mrui.data.result.getSignalsNb());
		assertEquals(0, mrui.data.result.getNBPeakOfFIDAt(0));
	}
}

/*
 * Checks that the program starts with and without saved preferences, where peaks land in centred
 * and zero-filled spectra, the progress bar's time label and cancel button, how the design models
 * count listeners, multi-file loading through the open dialog, and the Fourier transform's
 * centring and round trip. Code that opens a modal dialog runs on its own thread while the test
 * finds the dialog and drives it on the event thread.
 */
package bribetor;

import static org.junit.Assert.*;

import bribetor.conversion.FileManagementWrite;
import bribetor.design.Listener;
import bribetor.design.ModelBase;
import bribetor.design.ModelSelection;
import bribetor.design.ModelTable;

import fft.Fft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CoreTest {

	@Test
	public void mainStartsWithAndWithoutPreferencesFile() throws Exception {
		// With the file deleted first, the first start must fall back to the defaults: automatic
		// saving off and a working folder set.
		File init = new File("Mrui.init");
		init.delete();
		Mrui.main(new String[0]);
		assertFalse(Mrui.mrui.preferences.automaticallySaveResults);
		assertNotNull(Mrui.mrui.options.getWorkingDirPath());

		Preferences saved = new Preferences();
		saved.automaticallySaveResults = true;
		saved.noiseFromResidue = 2;
		// The preferences file holds one serialized Preferences object, so the next start must
		// bring both changed fields back.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(init));
		out.writeObject(saved);
		out.close();
		try {
			Mrui.main(new String[0]);
			assertTrue(Mrui.mrui.preferences.automaticallySaveResults);
			assertEquals(2, Mrui.mrui.preferences.noiseFromResidue);
		} finally {
			init.delete();
		}
	}

	@Test
	public void spectrumPeakLandsAtItsFrequency() {
		int n = 64;
		FID fid = new FID(TestSupport.lines(n, new double[] {1}, new double[] {0}, new double[] {0.125}, new double[] {0}, 0));
		fid.samplingInterval = 0.5;
		fid.constructSpectrum(0, 0, 0, 0, false);
		// With f = 0.125 cycles per point and N = 64, the centred peak sits at 64/2 + 0.125*64 =
		// 40; only the point count and the frequency per point enter the index.
		assertEquals(n / 2 + n / 8, fid.GetMaxIndexSpec());
		// Passing 64 here doubles the transform length to 128, so the same line lands at 128/2 +
		// 0.125*128 = 80.
		fid.constructSpectrum(0, 0, 0, 64, false);
		assertEquals(128, fid.getFftLength());
		assertEquals(64 + 16, fid.GetMaxIndexSpec());
		// a copy keeps the zero-filled spectrum
		FID copy = (FID) fid.getCopyFIDObject();
		assertEquals(128, copy.getFftLength());
		assertArrayEquals(fid.getFft()[0], copy.getFft()[0], 0);
		assertArrayEquals(fid.GetMaxFFTAbs(), copy.GetMaxFFTAbs(), 0);
		// a quarter turn takes the real peak to the negative imaginary axis
		fid.constructSpectrum(0.25, 0, 0, 0, false);
		double[][] spectrum = fid.getFft();
		// Passing 0 again brings the length back to 64, so the peak returns to index 40; the unit
		// line summed over 64 points gives 64, turned a quarter onto the negative imaginary axis.
		assertEquals(0, spectrum[0][40], 1e-3);
		assertEquals(-n, spectrum[1][40], 1e-3);
	}

	@Test
	public void progressBarCancelsAndShowsTime() throws Exception {
		final boolean[] cancelled = {false};
		ProgressBar bar = new ProgressBar("work", new cancelInterface() {
			public void cancelThread() {
				cancelled[0] = true;
			}
		}, "running", 0, 100, 0);
		try {
			assertEquals("Time (elapsed/remaining): not available", bar.jlTime.getText());
			bar.setValue(50);
			// Halfway through the range, both times must show as two-digit seconds.
			assertTrue(bar.jlTime.getText().matches("Time \\(elapsed/remaining\\): \\d\\ds / \\d\\ds"));
			TestSupport.press(bar, "Cancel");
			assertTrue(cancelled[0]);
		} finally {
			bar.dispose();
		}
	}

	@Test
	public void modelsFireTheirListeners() {
		final int[] fired = {0};
		Listener listener = new Listener() {
			public void fire() {
				fired[0]++;
			}
		};
		ModelBase base = new ModelBase();
		base.addListener(listener);
		base.addListener(listener);
		base.fireAll();
		// The same listener added twice is kept twice, so one fireAll counts two.
		assertEquals(2, fired[0]);
		base.removeListener(listener);
		base.fireAll();
		// removeListener drops only one copy, so the next fireAll still counts one.
		assertEquals(3, fired[0]);

		ModelTable table = new ModelTable() {
			public int getRowCount() { return 0; }
			public int getColumnCount() { return 0; }
			public Object getValueAt(int r, int c) { return null; }
		};
		table.addListener(listener);
		table.fireAll();
		assertEquals(4, fired[0]);

		ModelSelection selection = new ModelSelection();
		selection.addListener(listener);
		selection.setSelectionInterval(1, 2);
		assertTrue(fired[0] > 4);
		// nothing pending
		int before = fired[0];
		selection.fireAll();
		assertEquals(before + 1, fired[0]);
		selection.removeListener(listener);
		before = fired[0];
		selection.setSelectionInterval(3, 4);
		assertEquals(before, fired[0]);
	}

	@Test
	public void mode1DReadsTheChosenFiles() throws Exception {
		File dir = Files.createTempDirectory("mode1d").toFile();
		double[][][] one = {TestSupport.lines(16, new double[] {1}, new double[] {0}, new double[] {0.1}, new double[] {0}, 0)};
		FileManagementWrite.SaveMruFromRawSignalS(new File(dir, "a").getPath(), 0.5, 1.5, 25.9e6, 1, 0, 0, 0, 0, 16, one);
		FileManagementWrite.SaveMruFromRawSignalS(new File(dir, "b").getPath(), 0.5, 1.5, 25.9e6, 1, 0, 0, 0, 0, 16, one);
		final Mrui mrui = new Mrui();
		// Mode1D blocks on a modal file chooser, so it runs off the test thread.
		Thread thread = TestSupport.start(new Runnable() {
			public void run() {
				mrui.Mode1D();
			}
		});
		JDialog dialog = TestSupport.waitForDialog(openDialogTitle());
		final JFileChooser chooser = TestSupport.find(dialog, JFileChooser.class).get(0);
		final File[] files = {new File(dir, "a.mrui"), new File(dir, "b.mrui")};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFiles(files);
				chooser.approveSelection();
			}
		});
		thread.join(10000);
		assertEquals(2, mrui.data.getSignalsNb());
		assertEquals(25.9e6, mrui.data.transmitterFreq, 0);
		// The save name joins the chosen files' base names with an underscore.
		assertEquals("a_b.mrui", mrui.data.getSaveNameOfFile());
	}

	private static String openDialogTitle() {
		return javax.swing.UIManager.getString("FileChooser.openDialogTitleText");
	}

	@Test
	public void fourierTransformIsCentredAndInvertible() {
		Fft fft = new Fft();
		// odd length: index j stands for -0.5 + j/N cycles per point
		double[][] spectrum = fft.direct_1D_Estim_fft(TestSupport.lines(5, new double[] {1}, new double[] {0}, new double[] {0.1}, new double[] {0}, 0));
		// Length 5 is not a power of two, so the direct sum runs; index 3 stands for -0.5 + 3/5 =
		// 0.1 cycles, where five unit terms add to 5.
		assertEquals(5, spectrum[0][3], 1e-9);
		// Index 2 stands for -0.1 cycles; the 0.2-cycle difference makes one full turn over five
		// points, so the terms cancel.
		assertEquals(0, spectrum[0][2], 1e-9);
		for (int n : new int[] {6, 8}) {
			double[][] signal = TestSupport.lines(n, new double[] {1, 2}, new double[] {0.1, 0.3}, new double[] {0.2, -0.3}, new double[] {1, 2}, 0);
			double[][] back = fft.calcFFTD(fft.calcFFTD(signal, true), false);
			for (int i = 0; i < n; i++) {
				assertEquals(signal[0][i], back[0][i], 1e-9);
				assertEquals(signal[1][i], back[1][i], 1e-9);
			}
		}
	}
}

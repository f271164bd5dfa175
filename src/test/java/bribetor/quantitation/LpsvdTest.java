/*
 * Tests LPSVD quantitation, both through its direct constructor and through its dialog. They check
 * that the three lines defined in SvdTest are recovered, and that too many components or too many
 * truncated points give no lines. runDialog starts the blocking constructor on another thread. It
 * then fills the dialog's number fields, presses its button, and waits for the worker thread and
 * any progress bar to finish before the results are read.
 */
package bribetor.quantitation;

import static org.junit.Assert.*;

import bribetor.Mrui;
import bribetor.TestSupport;
import bribetor.utils.WholeNumberField;

import java.util.List;

import javax.swing.JDialog;

import org.junit.Test;

public class LpsvdTest {

	static final int N = 256;

	private static double[][] signal() {
		// The final argument is 0.01 here, while the water signals of the command-line test pass
		// 0.
		return TestSupport.lines(N, SvdTest.A, SvdTest.D, SvdTest.F, SvdTest.P, 0.01);
	}

	@Test
	public void recoversTheLinesAtTheFirstPoint() {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, signal());
		new Lpsvd(mrui, N, 0, 3, 1);
		assertEquals("LPSVD", mrui.data.result.nameOfAlgorithm);
		SvdTest.assertLines(mrui.data.result, SvdTest.A, SvdTest.D, SvdTest.F, SvdTest.P);
		// Skipping the first 20 points must still give the same amplitudes and phases, which
		// assertLines checks as values at the first point.
		new Lpsvd(mrui, N, 20, 3, 1);
		SvdTest.assertLines(mrui.data.result, SvdTest.A, SvdTest.D, SvdTest.F, SvdTest.P);
	}

	/** runs the dialog of new Lpsvd(mrui) with k components, returns once the quantitation ends */
	private static Lpsvd runDialog(final Mrui mrui, String k) throws Exception {
		// A one-element array lets the anonymous Runnable hand the constructed object back to this
		// thread.
		final Lpsvd[] lpsvd = new Lpsvd[1];
		// The no-argument constructor blocks on its dialog, so it runs on another thread while
		// this one drives the dialog.
		Thread thread = TestSupport.start(new Runnable() {
			public void run() {
				lpsvd[0] = new Lpsvd(mrui);
			}
		});
		JDialog dialog = TestSupport.waitForDialog("LPSVD");
		TestSupport.press(dialog, "Details>>>");
		List<WholeNumberField> fields = TestSupport.find(dialog, WholeNumberField.class);
		// The fields are, in order, the component count, the number of points and the number of
		// truncated points; the last is confirmed by truncatedPoints being 5.
		fields.get(0).setText(k);
		// more points than the signals hold are refused
		fields.get(1).setText(String.valueOf(N + 1));
		TestSupport.press(dialog, "LPSVD");
		// A refused value leaves the dialog open instead of starting the quantitation.
		assertTrue(dialog.isShowing());
		fields.get(1).setText(String.valueOf(N));
		fields.get(2).setText("5");
		TestSupport.press(dialog, "LPSVD");
		thread.join(20000);
		// Waits up to 400 × 50 ms = 20 s for the progress bar to be disposed; if no bar was made,
		// the loop ends at once.
		for (int i = 0; lpsvd[0].progressBar != null && lpsvd[0].progressBar.isDisplayable() && i < 400; i++)
			Thread.sleep(50);
		return lpsvd[0];
	}

	@Test
	public void dialogQuantifiesWithTheValuesGiven() throws Exception {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, signal());
		Lpsvd lpsvd = runDialog(mrui, "3");
		assertEquals(5, lpsvd.truncatedPoints);
		SvdTest.assertLines(mrui.data.result, SvdTest.A, SvdTest.D, SvdTest.F, SvdTest.P);
	}

	@Test
	public void severalSignalsRunBehindTheProgressBar() throws Exception {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, signal(), signal(), signal());
		Lpsvd lpsvd = runDialog(mrui, "3");
		// With three signals a progress bar is made, and it must be disposed once all three are
		// quantified.
		assertNotNull(lpsvd.progressBar);
		assertFalse(lpsvd.progressBar.isDisplayable());
		assertEquals(3, mrui.data.result.getSignalsNb());
		for (int i = 0; i < 3; i++) {
			assertEquals(3, mrui.data.result.getNBPeakOfFIDAt(i));
			assertNotNull(mrui.data.result.getFeaturesErrorsAt(i, 0));
		}
	}

	@Test
	public void componentsThatDoNotFitGiveNoLine() {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, signal());
		// 90 components need more than a quarter of 256 points
		Lpsvd lpsvd = new Lpsvd(mrui, N, 0, 90, 1);
		// erreur[0] is 1 when the first signal could not be quantified, and its result then holds
		// no line.
		assertEquals(1, lpsvd.erreur[0]);
		assertEquals(0, mrui.data.result.getNBPeakOfFIDAt(0));
		// Truncating all N points leaves nothing to fit.
		lpsvd = new Lpsvd(mrui, N, N, 3, 1);
		assertEquals(1, lpsvd.erreur[0]);
		assertEquals(0, mrui.data.result.getNBPeakOfFIDAt(0));
	}
}

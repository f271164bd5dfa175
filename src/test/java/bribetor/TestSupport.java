package bribetor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Synthetic signals and the dialog handling shared by the tests.
 */
public class TestSupport {

	/**
	 * Sum of the lines a*exp(-d*n)*exp(i*(2*pi*f*n + p)) plus complex noise of standard
	 * deviation noise.
	 */
	public static double[][] lines(int points, double[] a, double[] d, double[] f, double[] p, double noise) {
		double[][] signal = new double[2][points];
		Random random = new Random(7);
		for (int n = 0; n < points; n++) {
			for (int k = 0; k < a.length; k++) {
				double decay = a[k] * Math.exp(-d[k] * n);
				signal[0][n] += decay * Math.cos(2 * Math.PI * f[k] * n + p[k]);
				signal[1][n] += decay * Math.sin(2 * Math.PI * f[k] * n + p[k]);
			}
			signal[0][n] += noise * random.nextGaussian();
			signal[1][n] += noise * random.nextGaussian();
		}
		return signal;
	}

	/**
	 * A program whose data holds the signals, sampled every step ms.
	 */
	public static Mrui mrui(double step, double transmitterFreq, double[][]... signals) {
		Mrui mrui = new Mrui();
		mrui.data = new Data();
		mrui.data.setStepTime(step);
		mrui.data.setTransmitterFrequency(transmitterFreq);
		for (int i = 0; i < signals.length; i++)
			mrui.data.addSignal(signals[i]);
		return mrui;
	}

	/**
	 * The index of the fitted line of signal s nearest in frequency to f.
	 */
	public static int nearest(DataResult result, int s, double f) {
		int best = -1;
		for (int j = 0; j < result.getNBPeakOfFIDAt(s); j++)
			if (best < 0 || Math.abs(feature(result, s, j, 3) - f) < Math.abs(feature(result, s, best, 3) - f))
				best = j;
		return best;
	}

	/** 0 amplitude, 1 damping, 3 frequency, 4 phase */
	public static double feature(DataResult result, int s, int peak, int index) {
		return ((Double) result.getFeaturesAt(s, peak).elementAt(index)).doubleValue();
	}

	/**
	 * Runs the task on its own thread, for a task that shows a modal dialog.
	 */
	public static Thread start(Runnable task) {
		Thread thread = new Thread(task);
		thread.start();
		return thread;
	}

	public static JDialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	public static void press(Container container, String text) throws Exception {
		for (final AbstractButton b : find(container, AbstractButton.class))
			if (text.equals(b.getText())) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				return;
			}
		throw new AssertionError("no button " + text);
	}
}

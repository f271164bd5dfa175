package bribetor.utils;

import bribetor.Data;
import bribetor.DataResult;
import bribetor.Mrui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Saves the quantitation results of mrui.data as plain text: the algorithm, then one row per
 * signal and peak with frequency (Hz), damping (Hz), amplitude (times the signal's amplitude
 * factor), phase (degrees) and, where errors were computed, their errors at the signal's noise level.
 */
public class ResultsNew3 {

	/**
	 * Saves into the working folder, in a file named after the data's file.
	 */
	public void saveResults(Mrui mrui) {
		String name = mrui.data.getSaveNameOfFile();
		if (name.endsWith(".mrui"))
			name = name.substring(0, name.length() - 5);
		write(mrui.data, new File(mrui.options.getWorkingDirPath(), name + "_results.txt"));
	}

	/**
	 * Asks for the file first; nothing is written when the dialog is cancelled.
	 */
	public void saveResultsAs(Mrui mrui) {
		JFileChooser fileSelect = new JFileChooser(mrui.options.getWorkingDirPath());
		if (fileSelect.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
			write(mrui.data, fileSelect.getSelectedFile());
	}

	private void write(Data data, File file) {
		DataResult result = data.result;
		if (result == null) {
			Mrui.logger.info("No result to save");
			return;
		}
		// per point values to Hz and radians to degrees
		double toHz = 1000 / data.stepTime;
		double toDegrees = 180 / Math.PI;
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			out.println("Algorithm: " + result.nameOfAlgorithm);
			out.println("signal\tpeak\tfrequency (Hz)\tdamping (Hz)\tamplitude\tphase (degrees)"
					+ "\tfrequency error (Hz)\tdamping error (Hz)\tamplitude error\tphase error (degrees)");
			for (int i = 0; i < result.getSignalsNb(); i++) {
				// amplitudes as calculateAbsoluteAmplitudes or the relative amplitudes set them
				double amplitudeFactor = result.getFIDAt(i).amplitudeFactor;
				// the errors are stored for unit noise
				double sigma = result.getNoiseLevel(i);
				for (int j = 0; j < result.getNBPeakOfFIDAt(i); j++) {
					Vector f = result.getFeaturesAt(i, j);
					out.print((i + 1) + "\t" + (j + 1)
							+ "\t" + value(f, 3) * toHz + "\t" + value(f, 1) * toHz
							+ "\t" + value(f, 0) * amplitudeFactor + "\t" + value(f, 4) * toDegrees);
					Vector e = result.getFeaturesErrorsAt(i, j);
					if (e != null)
						out.print("\t" + value(e, 3) * sigma * toHz + "\t" + value(e, 1) * sigma * toHz
								+ "\t" + value(e, 0) * sigma * amplitudeFactor
								+ "\t" + value(e, 4) * sigma * toDegrees);
					out.println();
				}
			}
			Mrui.logger.info("Results saved in " + file);
		} catch (IOException e) {
			Mrui.logger.warning("Error when saving the results: ", e);
		}
	}

	private double value(Vector features, int index) {
		return ((Double) features.elementAt(index)).doubleValue();
	}
}

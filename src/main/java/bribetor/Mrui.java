package bribetor;

import fft.Fft;

import bribetor.conversion.FileManagementWrite;
import bribetor.conversion.fileMru;
import bribetor.utils.ResultsNew3;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Locale;
import java.util.logging.LogManager;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

/**
 * This is the class that contains main information:
 * the data, options and preferences of the program,
 * and the static entry point main.
 */

public class Mrui implements constantInterface {
	
	public final int MODE_1D=0;
	public final int MODE_2D=1;
	public final int MODE_MRSI=2;
	public final int MODE_BATCH=3;
	public final int MODE_GABOR=4;
	public final int MODE_SIMULATION=5;
	public final int MODE_CONVERSION=6;
	public final int MODE_SETUP=7;

	public boolean mrsiMode = false;


	public static Mrui mrui;

	// logger is a wrapper of the standard Java Logger (see MruiLogger class)
	public static MruiLogger logger = new MruiLogger("mrui.Mrui", null);

	public Data data;
	public Options options;
	public Preferences preferences;

	String returnValue;

	private long lastMemory=0;

	/**
	 * Constructs a basic Mrui object
	 */
	public Mrui(){
		options = new Options();
		preferences = new Preferences();
		// If loading fails, the default Preferences created above stays in place.
		loadPreferences();
	}

	/**
	 * Entry point: loads the logging configuration, sets the look and feel
	 * and creates the static Mrui object.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		Locale.setDefault(new Locale("en", "US")); // numbers are formatted with a point as decimal separator

		try (FileInputStream logIn = new FileInputStream("log/logging.properties")) {
			// The path is relative to the working directory. If it cannot be read, the error is
			// logged and startup continues.
			LogManager.getLogManager().readConfiguration(logIn);
			logger.info("Log properties loaded");
		} catch (Exception e) {
			logger.severe(e);
		}

		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception e) {
			logger.warning("Warning : Could not load L&F: ", e);
		}

		 mrui = new Mrui();
	}

	public void Mode1D() {
		data = new Data();
		try {
			JFileChooser fileSelect = new JFileChooser(options.getWorkingDirPath());
			fileSelect.setMultiSelectionEnabled(true);
			File[] FileToProcess = null;
			if (fileSelect.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
				FileToProcess = fileSelect.getSelectedFiles();
			for (int i = 0; FileToProcess != null && i < FileToProcess.length; i++) {
				Data read = new fileMru(FileToProcess[i].getPath()).loadMru();
				if (i == 0) {
					data = read;
				} else {
					for (int j = 0; j < read.getSignalsNb(); j++) data.addFID(read.getFIDAt(j));
					data.addFileName(FileToProcess[i].getPath());
				}
			}
		} catch (Exception e) {
			logger.warning("Error in Mrui.java (Mode1D): ", e);
		}
	}

	/**
	*
	* data.getSaveNameOfFile() returns the name of the input file except if there is more than one
	* file  opened
	*/
	public void saveFile() {
		String fileName = options.getWorkingDirPath() + File.separator;
		fileName += data.getSaveNameOfFile();

		try {
			File file = new File(fileName);
			FileManagementWrite.SaveMru(this, file);
		} catch (Exception e) {
			logger.warning("Error in Mrui.java: ", e);
		}

	}

	public void loadPreferences() {
		String filename = "Mrui.init";
		// This reads a serialized Preferences from Mrui.init, relative to the current working
		// directory. Any failure, including a missing file or a class mismatch, is logged and
		// preferences keeps its previous value; the file is closed in every case.
		try (FileInputStream fileIn = new FileInputStream(filename);
				ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {

			preferences = (Preferences)objectIn.readObject();

			logger.info("Preferences loaded");
		} catch (Exception e) {
			logger.warning("Problem loading preferences", e);
		}
	}

/******************************************************** saving **************/

	/**
	* Simple command
	*/
	public void saveResults() {
		ResultsNew3 results = new ResultsNew3();
		results.saveResults(this);
	}

	public void saveResultsAs() {
		ResultsNew3 results = new ResultsNew3();
		results.saveResultsAs(this);
	}

	/****************************************************** management of signals **************/
	/**
	* Applies a 1D fft along both spatial directions of an 8x8 grid of signals, point by point.

	* @param data dataobject
	*/
	private void performFFT2Dinv(Data data) {
		Fft fftw=new Fft();

		// The grid is fixed at 8 by 8, so data must hold at least 64 signals. Signal (i, j) sits
		// at index i + j·8, so column 3, row 2 is index 19.
		int dataWidth = 8; int dataHeight = 8;
		double[][][][] cube=new double[dataWidth][dataHeight][2][data.getOriginalLength()];
		for(int i=0;i<dataWidth;i++) {
			for(int j=0;j<dataHeight;j++) {
				double[][] sig = data.getSignal(i+j*dataWidth);
				for(int k=0;k<data.getOriginalLength();k++) {
					cube[i][j][0][k]=sig[0][k];
					cube[i][j][1][k]=sig[1][k];
				}
			}
		}
		double[][] cut;
		// For each time point, this transforms along one grid axis and then the other. The two
		// passes together give a 2D transform of that point's 8×8 slice.
		for(int i=0;i<data.getOriginalLength();i++) {
			// "\r" returns to the start of the line, so each percentage overwrites the previous
			// one.
			logger.print((int)(100*(double)i/data.getOriginalLength())+" % ready.\r");
			cut = new double[2][dataWidth];
			for(int j=0;j<dataWidth;j++) {
				for(int k=0;k<dataHeight;k++) {
					cut[0][k]=cube[j][k][0][i];
					cut[1][k]=cube[j][k][1][i];
				}
				cut = fftw.direct_1D_Estim_fft(cut);
				for(int k=0;k<dataHeight;k++) {
					cube[j][k][0][i]=cut[0][k];
					cube[j][k][1][i]=cut[1][k];
				}
			}

			cut = new double[2][dataHeight];
			for(int j=0;j<dataHeight;j++) {
				for(int k=0;k<dataWidth;k++) {
					cut[0][k]=cube[k][j][0][i];
					cut[1][k]=cube[k][j][1][i];
				}
				cut = fftw.direct_1D_Estim_fft(cut);
				for(int k=0;k<dataWidth;k++) {
					cube[k][j][0][i]=cut[0][k];
					cube[k][j][1][i]=cut[1][k];
				}
			}
		}

		for(int i=0;i<dataWidth;i++) {
			for(int j=0;j<dataHeight;j++) {
				double[][] signal = new double[2][data.getOriginalLength()];
				for(int k=0;k<data.getOriginalLength();k++) {
					signal[0][k]=cube[i][j][0][k];
					signal[1][k]=cube[i][j][1][k];
				}
				// The results overwrite the input signals in data at the same indices.
				data.setDataOfSignal(i+j*dataWidth,signal);
			}
		}
	}

};

package bribetor.conversion;

import bribetor.Data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a .mrui file: a header of 64 big-endian doubles
 * ([0] signal type, [1] points per signal, [2] sampling interval (ms), [3] begin time (ms),
 * [4] zero order phase, [5] transmitter frequency (Hz), [6] B0, [7] nucleus,
 * [8] reference (Hz), [9] reference (ppm), [10] 1 for echoes, [11] number of signals),
 * then the points of each signal as real, imaginary pairs.
 */
public class fileMru {

	static final int HEADER_SIZE = 64;

	private String path;

	public fileMru(String path) {
		this.path = path;
	}

	/**
	 * @return the signals and header of the file
	 * @throws java.io.FileNotFoundException when the file does not exist
	 */
	public Data loadMru() throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		try {
			double[] header = new double[HEADER_SIZE];
			for (int i = 0; i < HEADER_SIZE; i++)
				header[i] = in.readDouble();
			int points = (int) header[1];
			int signals = (int) header[11];
			if (points < 0 || signals < 0)
				throw new IOException("invalid .mrui header in " + path);
			Data data = new Data();
			data.setHeader(header[2], header[6], header[5], header[7], header[10] == 1, header[8], header[9]);
			data.setPhases(header[4], header[3]);
			for (int s = 0; s < signals; s++) {
				double[][] signal = new double[2][points];
				for (int i = 0; i < points; i++) {
					signal[0][i] = in.readDouble();
					signal[1][i] = in.readDouble();
				}
				data.addSignal(signal);
			}
			data.addFileName(path);
			return data;
		} finally {
			in.close();
		}
	}
}

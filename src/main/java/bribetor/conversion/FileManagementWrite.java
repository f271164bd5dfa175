/*
 * Writes signals and their acquisition header as a .mrui file in the layout fileMru reads: 64
 * big-endian doubles, then a real and imaginary pair for each point. SaveMru takes everything from
 * mrui.data, while SaveMruFromRawSignalS takes raw arrays and always marks the signals as not
 * echoes; both end in write.
 */
package bribetor.conversion;

import bribetor.Data;
import bribetor.Mrui;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes .mrui files (the layout fileMru reads).
 */
public class FileManagementWrite {

	/**
	 * Writes the data of mrui to the file.
	 */
	public static void SaveMru(Mrui mrui, File file) throws IOException {
		Data data = mrui.data;
		double[][][] signals = new double[data.getSignalsNb()][][];
		for (int i = 0; i < signals.length; i++)
			signals[i] = data.getSignal(i);
		// The point count comes from the first signal, so every signal must have at least that
		// many points or write throws ArrayIndexOutOfBoundsException.
		write(file, data.stepTime, data.B0, data.transmitterFreq, data.nucleus, data.hzref,
				data.ppmref, data.zeroOrderPhase, data.beginTime, data.areEchoes,
				data.getOriginalLength(), signals);
	}

	/**
	 * Writes the signals to basename + ".mrui".
	 */
	public static void SaveMruFromRawSignalS(String basename, double stepTime, double B0,
			double transmitterFreq, double nucleus, double hzref, double ppmref,
			double zeroOrderPhase, double beginTime, int originalLength, double[][][] signals)
			throws IOException {
		write(new File(basename + ".mrui"), stepTime, B0, transmitterFreq, nucleus, hzref,
				ppmref, zeroOrderPhase, beginTime, false, originalLength, signals);
	}

	private static void write(File file, double stepTime, double B0, double transmitterFreq,
			double nucleus, double hzref, double ppmref, double zeroOrderPhase, double beginTime,
			boolean areEchoes, int originalLength, double[][][] signals) throws IOException {
		// Slots 12 to 63 stay 0, yet fileMru still reads all 64.
		double[] header = new double[fileMru.HEADER_SIZE];
		header[0] = 0; // FID
		header[1] = originalLength;
		header[2] = stepTime;
		header[3] = beginTime;
		header[4] = zeroOrderPhase;
		header[5] = transmitterFreq;
		header[6] = B0;
		header[7] = nucleus;
		header[8] = hzref;
		header[9] = ppmref;
		header[10] = areEchoes ? 1 : 0;
		header[11] = signals.length;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			for (int i = 0; i < header.length; i++)
				out.writeDouble(header[i]);
			for (int s = 0; s < signals.length; s++) {
				// For example, 2 signals of 512 points give 64*8 + 2*512*16 = 16896 bytes.
				for (int i = 0; i < originalLength; i++) {
					out.writeDouble(signals[s][0][i]);
					out.writeDouble(signals[s][1][i]);
				}
			}
		} finally {
			// Closing flushes the buffer; it runs even when a write fails.
			out.close();
		}
	}
}

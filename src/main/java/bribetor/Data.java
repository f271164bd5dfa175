package bribetor;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/**
 * The set of signals every job passes around, with the acquisition header
 * (sampling interval in ms, transmitter frequency in Hz, zero order phase in turns)
 * and the quantitation result.
 */
public class Data implements Cloneable, Serializable {

	/** sampling interval (ms) */
	public double stepTime = 1.0;
	/** begin time (ms) */
	public double beginTime = 0.0;
	/** zero order phase (turns) */
	public double zeroOrderPhase = 0.0;
	public boolean areEchoes = false;
	public double apodizeView = 0.0;
	public int zeroFillingView = 0;
	public double B0 = 0.0;
	/** transmitter frequency (Hz) */
	public double transmitterFreq = 0.0;
	/** nucleus code, as JcampBlock.getNucleus gives it */
	public double nucleus = 0.0;
	public double hzref = 0.0;
	public double ppmref = 0.0;
	public int dataWidthForMrsi = 1;
	public int dataHeightForMrsi = 1;
	private float erfrequency = (float) 0.0;

	public DataResult result;

	/** the FIDs of the set */
	public Vector setOfFIDs = new Vector();

	/** names of the files read into this set */
	private Vector fileNames = new Vector();

	public Data() {
	}

	public void addFID(FID fid) {
		fid.samplingInterval = stepTime;
		setOfFIDs.addElement(fid);
	}

	/**
	 * Adds a new FID holding the signal, sampled at stepTime.
	 */
	public void addSignal(double[][] signal) {
		addFID(new FID(signal));
	}

	public double[][] getSignal(int i) {
		return getFIDAt(i).getSignal();
	}

	public void setDataOfSignal(int i, double[][] signal) {
		getFIDAt(i).setSignal(signal);
		getFIDAt(i).setMinMaxSignal();
	}

	public FID getFIDAt(int i) {
		return (FID) setOfFIDs.elementAt(i);
	}

	public int getSignalsNb() {
		return setOfFIDs.size();
	}

	/**
	 * @return the number of points of each signal, 0 when there is none
	 */
	public int getOriginalLength() {
		if (setOfFIDs.size() == 0)
			return 0;
		return getFIDAt(0).getSignalLength();
	}

	public void setHeader(double stepTime, double B0, double transmitterFreq, double nucleus,
			boolean areEchoes, double hzref, double ppmref) {
		setStepTime(stepTime);
		this.B0 = B0;
		this.transmitterFreq = transmitterFreq;
		this.nucleus = nucleus;
		this.areEchoes = areEchoes;
		this.hzref = hzref;
		this.ppmref = ppmref;
	}

	/**
	 * @return stepTime, B0, transmitterFreq, nucleus, areEchoes, hzref, ppmref in that order
	 */
	public Vector getHeader() {
		Vector header = new Vector();
		header.addElement(new Double(stepTime));
		header.addElement(new Double(B0));
		header.addElement(new Double(transmitterFreq));
		header.addElement(new Double(nucleus));
		header.addElement(new Boolean(areEchoes));
		header.addElement(new Double(hzref));
		header.addElement(new Double(ppmref));
		return header;
	}

	public void setStepTime(double stepTime) {
		this.stepTime = stepTime;
		for (int i = 0; i < getSignalsNb(); i++)
			getFIDAt(i).samplingInterval = stepTime;
	}

	public double getTransmitterFrequency() {
		return transmitterFreq;
	}

	public void setTransmitterFrequency(double transmitterFreq) {
		this.transmitterFreq = transmitterFreq;
	}

	public float getErfrequency() {
		return erfrequency;
	}

	public void setErfrequency(float erfrequency) {
		this.erfrequency = erfrequency;
	}

	public void setPhases(double zeroOrderPhase, double beginTime) {
		this.zeroOrderPhase = zeroOrderPhase;
		this.beginTime = beginTime;
	}

	public void setApodizeView(double apodizeView) {
		this.apodizeView = apodizeView;
	}

	/**
	 * @return the index of the point of largest magnitude over all the signals
	 */
	public int getMaxIndexFromSerie() {
		int maxIndex = 0;
		double max = 0;
		for (int i = 0; i < getSignalsNb(); i++) {
			double[] abs = getFIDAt(i).getAbsoluteSignal();
			for (int j = 0; j < abs.length; j++) {
				if (abs[j] > max) {
					max = abs[j];
					maxIndex = j;
				}
			}
		}
		return maxIndex;
	}

	public double getAmplOfSuppressedCompAt(int i) {
		return getFIDAt(i).getAmplOfSuppressedComp();
	}

	/**
	 * Gives the data a new empty result.
	 */
	public void findResult() {
		result = new DataResult(this);
	}

	/**
	 * Records the name of a file read into this set.
	 */
	public void addFileName(String name) {
		fileNames.addElement(new File(name).getName());
	}

	/**
	 * @return the name of the file the data was read from, a name made from all of them when
	 * there are several, "untitled.mrui" when there is none
	 */
	public String getSaveNameOfFile() {
		if (fileNames.size() == 0)
			return "untitled.mrui";
		if (fileNames.size() == 1)
			return (String) fileNames.elementAt(0);
		String name = "";
		for (int i = 0; i < fileNames.size(); i++) {
			String fileName = (String) fileNames.elementAt(i);
			if (fileName.endsWith(".mrui"))
				fileName = fileName.substring(0, fileName.length() - 5);
			name += (i == 0 ? "" : "_") + fileName;
		}
		return name + ".mrui";
	}
}

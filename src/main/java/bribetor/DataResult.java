/*
 * DataResult collects the quantitation results for a set of signals. It pairs the acquisition Data
 * with a Vector of FIDResult entries, one appended by each addFID call, and the accessors reach an
 * entry by its position with a bounds check that returns null, 0, -1 or NaN when the position is
 * out of range. Methods such as setPH, setMg, calculateAbsoluteAmplitudes, setNoiseLevel and
 * setErrors loop over every entry, read its peak features or the matching signal in data, and
 * write the derived values back into that entry. The spectrum getters share indexOfResult, so
 * reconstructed spectra exist for one position at a time: asking for another position destroys the
 * current entry's signals and builds the new one. Cloning copies the vector and each FIDResult but
 * keeps the same Data and background objects.
 */
package bribetor;

import bribetor.utils.CramerRao;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Positions in setOfFIDResult are assumed to line up with signal positions in data, since the
 * noise and error methods pair data.getSignal(i) with getFIDAt(i) for the same i.
 */
public class DataResult implements constantInterface, Cloneable,
		Serializable, SignalSet {

	/** original signals with acquisition parameters */
	public Data data;

	/** Different quantitation result for each FID */
	public Vector setOfFIDResult;

	/** in case of MRS, the ERF method use the reconstructed metabolite to have better results */
	double[][][] metaboliteData;

	//In case of backSignal calculated for MRS (macromolecule)
	public Data backSignal;

	//In case of backSignal selection for MRS (selection of macromolecule)
	public int[] indexMacro;

	/**
	 * Background mode set by setBackSignal. The spectrum getters replace the zero background with
	 * the stored background for the requested position only when this equals 2, and the metabolite
	 * overload of setResultAt sets it to 1.
	 */
	public int backsel;

	/** 
	 * For the ERF method,
	 * accumulated frequency value
	 */
	public float erfrequency = (float) 0.0;

	/** frequency of reference to calculate ppm values */
	public double referenceFrequency;

	/** name of algorithm */
	public String nameOfAlgorithm = "";

	/** number of points used in the fitting */
	public int numberOfPointsInQuantitation = 0;

	/** length of the reside signal */
	public int numberOfPointsInNoiseResidue = 0;

	/** number of contained components asked for the filtering */
	public int numberOfComponentsAsked = 0;

	/** number of truncated FIDs */
	public int nbTruncated = 0;

	/** indexOfResult : index of the currently computed FID result (for construction of spectrum) */
	private int indexOfResult = -1;

	/** reference quantity used to compute absolute amplitudes */
	public double referenceQuantity = 1.0;

	/** array containing errors computed by the CramerRao class  */
	public double[] completeErrors = new double[0];

	public boolean subMethod = false;
	
	/**
	 * Plain flag read and written only through getFreqSel and setFreqSel, and false after
	 * construction.
	 */
	boolean freqSel;

	public DataResult(Data d) {
		data = d;
		// Starts empty, and only addFID appends to it, so every position-based accessor reports
		// out of range until addFID has been called.
		setOfFIDResult = new Vector();

		freqSel = false;
	}

	public float getErfrequency() {
		return erfrequency;
	}

	public void setErfrequency(float freq) {
		// Adds to the stored value rather than replacing it: calls with 2.0 and then 3.0 leave
		// 5.0, so starting over means assigning the field directly.
		erfrequency = erfrequency + freq;
	}

	public void addFID(long delay, double sampint) {
		// The entry's length comes from the original signal length, and it copies nbTruncated as
		// it stands now; changing nbTruncated later does not reach entries already added.
		FIDResult res = new FIDResult(data.getOriginalLength(), delay, sampint);
		res.nbTruncated = nbTruncated;
		setOfFIDResult.addElement(res);
	}

	public int getSignalsNb() {
		return setOfFIDResult.size();
	}
	
	public long getCalculationTime(int index){
		// Gives -1 for a negative or past-the-end index, so callers must treat -1 as "no such
		// signal" rather than as a time.
		if(index<0)
			return -1;
		if(index >= setOfFIDResult.size())
			return -1;
		return getFIDAt(index).calculationTime;
		
	}
	
	public void setPH(int peakPiNumber, int peakPCrNumber) {
		// Passes 6.75 as pkA, 3.27 as delta1 and 5.63 as delta2 to the general overload.
		setPH(peakPiNumber, peakPCrNumber, 6.75, 3.27, 5.63);
	}

	public void setPH(int peakPiNumber, int peakPCrNumber, double pkA,
			double delta1, double delta2) {
		// The message collects the index of each signal whose pH came out NaN, and the dialog
		// appears only if at least one index was appended, which is detected by comparing against
		// the untouched prefix.
		String string = "Wrong values for PH estimation for FIDS : ";
		for (int i = 0; i < getSignalsNb(); i++) {
			Vector featPi = getFeaturesAt(i, peakPiNumber);
			Vector featPCr = getFeaturesAt(i, peakPCrNumber);

			Vector featEPi = getFeaturesErrorsAt(i, peakPiNumber);
			Vector featEPCr = getFeaturesErrorsAt(i, peakPCrNumber);

			// A signal whose feature or error vector for either peak is null is skipped and keeps
			// whatever pH it already had.
			if (featPi != null && featPCr != null && featEPi != null
					&& featEPCr != null) {
				// Element 3 of the feature vector is scaled by 1000 / stepTime and then offset by
				// hzref; for example 0.01 with stepTime 0.5 gives 20, minus hzref.
				double freqPi = (Double) (featPi.elementAt(3)) * 1000
						/ data.stepTime - data.hzref;
				double freqPCr = (Double) (featPCr.elementAt(3)) * 1000
						/ data.stepTime - data.hzref;

				// The uncertainties use the same scaling but without the hzref offset.
				double freqEPi = (Double) (featEPi.elementAt(3)) * 1000
						/ data.stepTime;
				double freqEPCr = (Double) (featEPCr.elementAt(3)) * 1000
						/ data.stepTime;

				double deltaFreq = freqPi - freqPCr;
				// Independent errors are combined in quadrature: errors of 3 and 4 give 5.
				double deltaFreqError = Math.sqrt(freqEPi * freqEPi + freqEPCr
						* freqEPCr);

				// The difference is turned into ppm by 1e6 / transmitter frequency: 600 at a
				// transmitter frequency of 120e6 gives 5.0.
				getFIDAt(i).setPH(pkA, delta1, delta2,
						deltaFreq * 1e6 / data.getTransmitterFrequency());

				if (Double.isNaN(getPHAt(i))) {
					string += "\n " + i;
				}

				// Runs after the NaN check, so a NaN pH is reported but the error is still stored
				// for that signal.
				getFIDAt(i)
						.setPHError(
								pkA,
								delta1,
								delta2,
								deltaFreq * 1e6 / data.getTransmitterFrequency(),
								deltaFreqError * 1e6
										/ data.getTransmitterFrequency());

			}
		}
		if (!string.equals("Wrong values for PH estimation for FIDS : "))
			JOptionPane.showMessageDialog(null, string);

	}

	public void setPH(int peakPiNumber, int peakPCrNumber, double pkA,
			double delta1, double delta2, double RefPcr, double RefPi) {
		// Same accumulation scheme as the other overload; the text is compared against this exact
		// prefix at the end.
		String string = "Wrong values for PH estimation for FIDS : ";

		for (int i = 0; i < getSignalsNb(); i++) {
			Vector featPi = getFeaturesAt(i, peakPiNumber);
			Vector featPCr = getFeaturesAt(i, peakPCrNumber);

			Vector featEPi = getFeaturesErrorsAt(i, peakPiNumber);
			Vector featEPCr = getFeaturesErrorsAt(i, peakPCrNumber);

			if (featPi != null && featPCr != null && featEPi != null
					&& featEPCr != null) {

				//calcul de la frequence en ppm.
				double freqPiRelative = (Double) (featPi.elementAt(3)) * 1000
						/ data.stepTime * 1e6
						/ data.getTransmitterFrequency();
				// Unlike the hzref overload, positions go straight to ppm relative to the carrier,
				// and the caller's references RefPi and RefPcr are added afterwards.
				double freqPCrRelative = (Double) (featPCr.elementAt(3)) * 1000
						/ data.stepTime * 1e6
						/ data.getTransmitterFrequency();

				//calcul de l'erreur
				double freqEPi = (Double) (featEPi.elementAt(3)) * 1000
						/ data.stepTime * 1e6
						/ data.getTransmitterFrequency();
				double freqEPCr = (Double) (featEPCr.elementAt(3)) * 1000
						/ data.stepTime * 1e6
						/ data.getTransmitterFrequency();

				//ajout de la reference
				double freqPi = freqPiRelative + RefPi;
				// Shifts the PCr position by RefPcr in the same way as Pi.
				double freqPCr = freqPCrRelative + RefPcr;

				// The value passed on is the Pi position alone: a relative Pi of 0.5 ppm with
				// RefPi 4.5 gives 5.0. The PCr position reaches setPH only through its error in
				// the quadrature sum below.
				double deltaFreq = freqPi;
				double deltaFreqError = Math.sqrt(freqEPi * freqEPi + freqEPCr
						* freqEPCr);

				// Unlike the other overload, deltaFreq is already in ppm, so it is passed without
				// a further 1e6 / transmitter scaling.
				getFIDAt(i).setPH(pkA, delta1, delta2, deltaFreq);

				if (Double.isNaN(getPHAt(i))) {
					string += "\n " + i;
				}

				getFIDAt(i).setPHError(pkA, delta1, delta2, deltaFreq,
						deltaFreqError);

			}
		}
		if (!string.equals("Wrong values for PH estimation for FIDS : "))
			JOptionPane.showMessageDialog(null, string);
	}

	/**
	 * Return the PH at the position index
	 * 
	 * @param index the position of the PH wanted
	 * @return PH
	 */
	public double getPHAt(int index) {
		// An out-of-range index yields 0, which cannot be told apart from a stored pH of 0.
		if ((index < 0) || (index >= getSignalsNb())) {
			return 0;

		}
		return getFIDAt(index).getPH();
	}

	public double getPHErrorAt(int index) {
		if ((index < 0) || (index >= getSignalsNb())) {
			return 0;

		}
		return getFIDAt(index).getPHError();
	}

	/**
	 * set the Magnesium concentration
	 * @param peakbATPNumber
	 * @param peakPCrNumber
	 */
	public void setMg(int peakbATPNumber, int peakPCrNumber) {

		// Every signal is processed; ones lacking either peak's features or errors are left
		// unchanged.
		for (int i = 0; i < getSignalsNb(); i++) {
			Vector featbATP = getFeaturesAt(i, peakbATPNumber);
			Vector featPCr = getFeaturesAt(i, peakPCrNumber);

			Vector featEbATP = getFeaturesErrorsAt(i, peakbATPNumber);
			Vector featEPCr = getFeaturesErrorsAt(i, peakPCrNumber);

			if (featbATP != null && featPCr != null && featEbATP != null
					&& featEPCr != null) {
				// Each value is scaled by 1000 / stepTime, then multiplied by 1e6 / transmitterFreq
				// to get ppm; the positions, not the errors, are offset by referenceFrequency.
				double freqbATP = (((Double) (featbATP.elementAt(3)) / data.stepTime * 1000.0) - referenceFrequency)
						* (1e6 / data.transmitterFreq);
				double EfreqbATP = ((Double) (featEbATP.elementAt(3)) / data.stepTime * 1000.0)
						* (1e6 / data.transmitterFreq);

				double freqPCr = (((Double) (featPCr.elementAt(3)) / data.stepTime * 1000.0) - referenceFrequency)
						* (1e6 / data.transmitterFreq);
				double EfreqPCr = ((Double) (featEPCr.elementAt(3)) / data.stepTime * 1000.0)
						* (1e6 / data.transmitterFreq);

				// Positions and errors are all in ppm at this point; the entry's own setMg turns
				// them into its stored magnesium value and error.
				getFIDAt(i).setMg(freqbATP, EfreqbATP, freqPCr, EfreqPCr);

			}
		}
	}
	
	/**
	 * Same ppm conversion as setMg, extended to a third peak, with every error additionally
	 * weighted by the signal's noise level.
	 */
	public void setMgAndPHMuscle(int peakbATPNumber, int peakPCrNumber,int peakPiNumber) {
		for (int i = 0; i < getSignalsNb(); i++) {
			Vector featbATP = getFeaturesAt(i, peakbATPNumber);
			Vector featPCr = getFeaturesAt(i, peakPCrNumber);

			Vector featEbATP = getFeaturesErrorsAt(i, peakbATPNumber);
			Vector featEPCr = getFeaturesErrorsAt(i, peakPCrNumber);
			
			Vector featPI = getFeaturesAt(i, peakPiNumber);
			Vector featEPI = getFeaturesErrorsAt(i, peakPiNumber);

			if (featbATP != null && featPCr != null && featEbATP != null
					&& featEPCr != null && featPI != null && featEPI != null) {
				
				// Example: element 3 = 0.02 with stepTime 1 gives 20; minus a referenceFrequency
				// of 10 leaves 10, and with a transmitter frequency of 100e6 that is 0.1 ppm.
				double freqbATP = (((Double) (featbATP.elementAt(3)) / data.stepTime * 1000.0) - referenceFrequency)
						* (1e6 / data.getTransmitterFrequency());
				double freqEbATP = (Double) (featEbATP.elementAt(3)) / data.stepTime * 1000.0 * (1e6 / data.getTransmitterFrequency());

				double freqPCr = (((Double) (featPCr.elementAt(3)) / data.stepTime * 1000.0) - referenceFrequency)
						* (1e6 / data.getTransmitterFrequency());
				double freqEPCr = (Double) (featEPCr.elementAt(3)) / data.stepTime * 1000.0 * (1e6 / data.getTransmitterFrequency());
				
				double freqPi = (((Double) (featPI.elementAt(3)) / data.stepTime * 1000.0) - referenceFrequency)
				* (1e6 / data.getTransmitterFrequency());
				double freqEPi = (Double) (featEPI.elementAt(3)) / data.stepTime * 1000.0 * (1e6 / data.transmitterFreq);
				
				// Each error is multiplied by the signal's sigma before it is passed on, so
				// setNoiseLevel or setErrors has to run first for the errors to mean anything.
				getFIDAt(i).setMgPHMuscle(freqbATP, freqEbATP*getNoiseLevel(i), freqPCr, freqEPCr*getNoiseLevel(i), freqPi, freqEPi*getNoiseLevel(i));
			}
		}
	}
	
	public double getMgAt(int index) {
		if ((index < 0) || (index >= getSignalsNb())) {
			return 0;

		}
		return getFIDAt(index).getMg();
	}

	public double getMgErrorAt(int index) {
		if ((index < 0) || (index >= getSignalsNb())) {
			return 0;

		}
		return getFIDAt(index).getMgError();
	}

	public void calculateAbsoluteAmplitudes(int peakNumber, double quantity) {
		// Stored once for every signal, and clone carries it into copies.
		referenceQuantity = quantity;
		for (int i = 0; i < getSignalsNb(); i++) {
			FIDResult fidResult = getFIDAt(i);
			// The reference peak's amplitude is read as a Double, so peakNumber must be within
			// each entry's Amplitude vector or elementAt throws.
			double amplitude = (Double) (fidResult.Amplitude.elementAt(peakNumber));

			// The factor makes the reference peak equal the given quantity: a quantity of 10 and
			// an amplitude of 2.5 give a factor of 4. An amplitude of 0 gives an infinite factor.
			fidResult.amplitudeFactor = referenceQuantity / amplitude;
		}
	}

	public void getRelativeAmplitudes() {
		for (int i = 0; i < getSignalsNb(); i++) {
			FIDResult fidResult = getFIDAt(i);
			// Undoes calculateAbsoluteAmplitudes; referenceQuantity itself is left as it was.
			fidResult.amplitudeFactor = 1.0;
		}
	}

	/** Obtention of relative amplitudes from the amplitude of the suppressed component */
	public void getRelativeAmplitudesToSuppressedAmplitude() {
		for (int i = 0; i < getSignalsNb(); i++) {
			double dAmplOfSupprComp = data.getAmplOfSuppressedCompAt(i);

			// A signal with a non-positive suppressed amplitude keeps its previous factor. An
			// amplitude of 0.5 gives a factor of 2.
			if (dAmplOfSupprComp > 0) {
				getFIDAt(i).amplitudeFactor = 1.0 / dAmplOfSupprComp;
			}
		}
	}

	public double[][] getSignal(int pos) {
		FIDResult fidRes;
		// An out-of-range position returns null without touching the cached index.
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			// On the very first call no spectrum exists yet, so firstConstruction builds the one
			// at pos and sets indexOfResult to it. The equality check below then returns it at
			// once.
			if (indexOfResult == -1) {
				firstConstruction(pos);
			}
			fidRes = getFIDAt(indexOfResult);
			// Cache hit: the spectrum for this position has already been built, so it is returned
			// without rebuilding.
			if (pos == indexOfResult) {
				return fidRes.getSignalResult();
			}
			// Switching positions frees the previous entry's reconstructed signals first. Going
			// from 3 to 5 destroys entry 3's signals and then builds entry 5.
			fidRes.destroySignals();
			indexOfResult = pos;
			fidRes = getFIDAt(indexOfResult);
			// QUEST results also carry the metabolite signals, and optionally a background, into
			// the reconstruction.
			if (nameOfAlgorithm.equals("QUEST")) {
				// The default background is all zeros, sized from entry 0's signal length; every
				// entry is assumed to have that length.
				double[][] back = new double[2][getFIDAt(0).getSignalLength()];
				// This getter picks the background overload by whether any background was stored.
				// The other getters test the chosen array instead.
				if (backSignal != null) {
					// backsel is set to 2 only by setBackSignal, which always creates backSignal,
					// so getBackSignal is safe to call here.
					if (backsel == 2)
						back = getBackSignal(pos);
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes, metaboliteData, back, indexMacro);
				} else
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData);
			} else {
				fidRes.constructSpectrum(data.zeroOrderPhase, data.beginTime,
						data.apodizeView, data.zeroFillingView, data.areEchoes);
			}
			return fidRes.getSignalResult();
		}
		return null;
	}

	/**
	 * Same build-on-demand and cache protocol as getSignal, returning the apodized view of the
	 * reconstruction.
	 */
	public double[][] getSignalApoView(int pos) {
		FIDResult fidRes;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			if (indexOfResult == -1) {
				firstConstruction(pos);
			}
			fidRes = getFIDAt(indexOfResult);
			if (pos == indexOfResult) {
				return fidRes.getSignalApoViewResult();
			}
			fidRes.destroySignals();
			indexOfResult = pos;
			fidRes = getFIDAt(indexOfResult);
			if (nameOfAlgorithm.equals("QUEST")) {
				double[][] back = new double[2][getFIDAt(0).getSignalLength()];
				// With backsel 2 the per-position stored background replaces the zero array.
				if (backsel == 2)
					back = getBackSignal(pos);
				// back stays non-null unless the stored background lookup returns null, so the
				// plain metabolite overload is reached only in that case.
				if (back != null)
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData, back, indexMacro);
				else
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData);
			} else {
				fidRes.constructSpectrum(data.zeroOrderPhase, data.beginTime,
						data.apodizeView, data.zeroFillingView, data.areEchoes);
			}
			return fidRes.getSignalApoViewResult();
		}
		return null;
	}

	/**
	 * Same cache protocol as getSignal, returning the frequency-domain result.
	 */
	public double[][] getFFT(int pos) {
		FIDResult fidRes;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			if (indexOfResult == -1) {
				firstConstruction(pos);
			}
			fidRes = getFIDAt(indexOfResult);
			if (pos == indexOfResult) {
				return fidRes.getFftResult();
			}
			fidRes.destroySignals();
			indexOfResult = pos;
			fidRes = getFIDAt(indexOfResult);
			// Logs the algorithm name each time a different position is rebuilt.
			Mrui.logger.info(nameOfAlgorithm);
			if (nameOfAlgorithm.equals("QUEST")) {
				double[][] back = new double[2][getFIDAt(0).getSignalLength()];
				if (backsel == 2)
					back = getBackSignal(pos);
				if (back != null)
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData, back, indexMacro);
				else
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData);
			} else {
				fidRes.constructSpectrum(data.zeroOrderPhase, data.beginTime,
						data.apodizeView, data.zeroFillingView, data.areEchoes);
			}
			return fidRes.getFftResult();
		}
		return null;
	}

	/**
	 * Same cache protocol, returning per-component reconstructed signals as a three-dimensional
	 * array.
	 */
	public double[][][] getSignalComponent(int pos) {
		FIDResult fidRes;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			if (indexOfResult == -1) {
				firstConstruction(pos);
			}
			fidRes = getFIDAt(indexOfResult);
			if (pos == indexOfResult) {
				return fidRes.getSignalResultComponent();
			}
			fidRes.destroySignals();
			indexOfResult = pos;
			fidRes = getFIDAt(indexOfResult);
			if (nameOfAlgorithm.equals("QUEST")) {
				double[][] back = new double[2][getFIDAt(0).getSignalLength()];
				if (backsel == 2)
					back = getBackSignal(pos);
				if (back != null)
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData, back, indexMacro);
				else
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData);
			} else {
				fidRes.constructSpectrum(data.zeroOrderPhase, data.beginTime,
						data.apodizeView, data.zeroFillingView, data.areEchoes);
			}
			return fidRes.getSignalResultComponent();
		}
		return null;
	}

	/**
	 * Same cache protocol, returning the per-component apodized view.
	 */
	public double[][][] getSignalApoViewComponent(int pos) {
		FIDResult fidRes;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			if (indexOfResult == -1) {
				firstConstruction(pos);
			}
			fidRes = getFIDAt(indexOfResult);
			if (pos == indexOfResult) {
				return fidRes.getSignalApoViewResultComponent();
			}
			fidRes.destroySignals();
			indexOfResult = pos;
			fidRes = getFIDAt(indexOfResult);
			if (nameOfAlgorithm.equals("QUEST")) {
				double[][] back = new double[2][getFIDAt(0).getSignalLength()];
				if (backsel == 2)
					back = getBackSignal(pos);
				if (back != null)
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData, back, indexMacro);
				else
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData);
			} else {
				fidRes.constructSpectrum(data.zeroOrderPhase, data.beginTime,
						data.apodizeView, data.zeroFillingView, data.areEchoes);
			}
			return fidRes.getSignalApoViewResultComponent();
		}
		return null;
	}

	/**
	 * Same cache protocol, returning the per-component frequency-domain result.
	 */
	public double[][][] getFFTComponent(int pos) {
		FIDResult fidRes;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			if (indexOfResult == -1) {
				firstConstruction(pos);
			}
			fidRes = getFIDAt(indexOfResult);
			if (pos == indexOfResult) {
				return fidRes.getFftResultComponent();
			}
			fidRes.destroySignals();
			indexOfResult = pos;
			fidRes = getFIDAt(indexOfResult);
			if (nameOfAlgorithm.equals("QUEST")) {
				double[][] back = new double[2][getFIDAt(0).getSignalLength()];
				if (backsel == 2)
					back = getBackSignal(pos);
				if (back != null)
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData, back,indexMacro);
				else
					fidRes.constructSpectrum(data.zeroOrderPhase,
							data.beginTime, data.apodizeView,
							data.zeroFillingView, data.areEchoes,
							metaboliteData);
			} else {
				fidRes.constructSpectrum(data.zeroOrderPhase, data.beginTime,
						data.apodizeView, data.zeroFillingView, data.areEchoes);
			}
			return fidRes.getFftResultComponent();
		}
		return null;
	}

	private void firstConstruction(int pos) {
		// The index is set before building, so the caller's pos == indexOfResult check succeeds
		// right after this call.
		indexOfResult = pos;
		if (nameOfAlgorithm.equals("QUEST")) {
			double[][] back = new double[2][getFIDAt(0).getSignalLength()];
			if (backsel == 2)
				back = getBackSignal(pos);
			if (back != null)
				getFIDAt(pos).constructSpectrum(data.zeroOrderPhase,
						data.beginTime, data.apodizeView, data.zeroFillingView,
						data.areEchoes, metaboliteData, back,indexMacro);
			else
				getFIDAt(pos).constructSpectrum(data.zeroOrderPhase,
						data.beginTime, data.apodizeView, data.zeroFillingView,
						data.areEchoes, metaboliteData);
		} else {
			getFIDAt(pos).constructSpectrum(data.zeroOrderPhase,
					data.beginTime, data.apodizeView, data.zeroFillingView,
					data.areEchoes);
		}
	}

	public void addNames(String names[], int length) {
		// length must not exceed the number of entries, or elementAt throws. Each entry receives
		// the same names array.
		for (int i = 0; i < length; i++) {
			((FIDResult) setOfFIDResult.elementAt(i)).setPeakName(names);
		}
	}

	public void setNames(String names[]) {
		// Applies the names to every entry.
		for (int i = 0; i < setOfFIDResult.size(); i++) {
			((FIDResult) setOfFIDResult.elementAt(i)).setPeakName(names);
		}
	}

	public String getNameAt(int pos) {
		// The name is always read from entry 0, whatever the pos, so this throws when no entry has
		// been added.
		return ((FIDResult) setOfFIDResult.elementAt(0)).getPeakNameAt(pos);
	}

	/**
	 * in MRS, for the ERF method
	 * 
	 * @param met
	 * metabolites
	 */
	public void setMetabolites(double[][][] met) {
		metaboliteData = met;
	}

	/**
	 * get the metabolite for the ERF method
	 */
	public double[][][] getMetabolites() {
		return metaboliteData;
	}

	public double[][] getMetaboliteAt(int pos) {
		// metaboliteData is laid out as [metabolite][real or imaginary][point]. Only as many
		// points as entry 0's signal length are copied into fresh arrays.
		double[][] met = new double[2][getFIDAt(0).getSignalLength()];
		for (int i = 0; i < getFIDAt(0).getSignalLength(); i++) {
			met[0][i] = metaboliteData[pos][0][i];
			met[1][i] = metaboliteData[pos][1][i];
		}
		return met;
	}

	public void setBackSignal(double[][] back, int backtype) {
		// Uses a zero-filled macro index array of 100 slots when the caller gives none.
		int[] index = new int[100];
		setBackSignal(back, backtype, index);
	}

	public void setBackSignal(double[][] back, int backtype, int[] indexMacro) {
		backsel = backtype;
		// The background container is created lazily on the first call, which is what makes
		// isBackSignal return true from then on.
		if (backSignal == null) {
			backSignal = new Data();
		}
		// Each call appends another background signal rather than replacing one, so
		// getBackSignal(pos) returns the one added in position pos.
		backSignal.addSignal(back);
		this.indexMacro = indexMacro;
	}

	public double[][] getBackSignal(int pos) {
		// Throws if no background was ever set; check isBackSignal first.
		return backSignal.getSignal(pos);
	}

	public int[] getIndexMacro() {
		return indexMacro;
	}

	public boolean isBackSignal() {
		return backSignal != null;
	}
	
	public boolean isIndexMacro() {
		return indexMacro != null;
	}

	public Data getDataBackSignal() {
		// Pushes the current phase and apodization view settings of data into the background
		// before handing it out, so it is displayed with the same settings.
		backSignal.setPhases(data.zeroOrderPhase, data.beginTime);
		backSignal.setApodizeView(data.apodizeView);
		return backSignal;
	}

	/**
	 * Set all values for one fid
	 * 
	 * @param pos is the position of the fid in the dataset
	 * @param amplitudes is the different amplitude values parameter to fill in
	 * @param dampings is the different damping values parameter to fill in
	 * @param dampingRs is the different relaxation rate values parameter to fill in
	 * @param frequencies is the different frequency values parameter to fill in
	 * @param phases is the different phases parameter to fill in
	 * @return true if everthing is correct, false if the fid does not exist
	 */
	public boolean setResultAt(int pos, double[] amplitudes, double[] dampings,
			double[] dampingRs, double[] frequencies, double[] phases) {
		// Type codes default to all zeros, one per amplitude.
		int[] types = new int[amplitudes.length];
		return setResultAt(pos, amplitudes, dampings, dampingRs, frequencies,
				phases, types);

	}

	public boolean setResultAt(int pos, double[] amplitudes, double[] dampings,
			double[] dampingRs, double[] frequencies, double[] phases,
			int[] types) {
		// A position outside the vector stores nothing and returns false.
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			getFIDAt(pos).setResult(amplitudes, dampings, dampingRs,
					frequencies, phases, types);
			return true;
		}
		return false;
	}

	public boolean setResultAt(int pos, double[] amplitudes, double[] dampings,
			double[] dampingRs, double[] frequencies, double[] phases,
			int[] types, int nbIter, int nbErr) {
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			getFIDAt(pos).setResult(amplitudes, dampings, dampingRs,
					frequencies, phases, types, nbIter, nbErr);
			return true;
		}
		return false;
	}

	public boolean setResultAt(int pos, double[] amplitudes, double[] dampings,
			double[] dampingRs, double[] frequencies, double[] phases,
			int[] types, int nbIter, int nbErr, double[][][] metSignals) {
		// Runs before the bounds check. Each call appends a zero background with mode 1 and
		// replaces metaboliteData even when pos is out of range.
		double[][] back = new double[2][getFIDAt(0).getSignalLength()];
		setBackSignal(back, 1);
		metaboliteData = metSignals;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			getFIDAt(pos).setResult(amplitudes, dampings, dampingRs,
					frequencies, phases, types, nbIter, nbErr);
			return true;
		}
		return false;
	}

	public boolean setResultAt(int pos, double[] amplitudes, double[] dampings,
			double[] dampingRs, double[] frequencies, double[] phases,
			int[] types, int nbIter, int nbErr, double[][][] metSignals,
			double[][] backSig) {
		// metaboliteData is replaced before the bounds check, even when false is returned.
		metaboliteData = metSignals;
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			getFIDAt(pos).setResult(amplitudes, dampings, dampingRs,
					frequencies, phases, types, nbIter, nbErr);
			return true;
		}
		return false;
	}

	public int getTypeAt(int pos, int index) {
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			// Out-of-range positions report type 0.
			return getFIDAt(pos).getType(index);
		}
		return 0;
	}

	public void setPhaseAt(int pos, double phi0, double T0, boolean esti0,
			boolean esti1, double errPhi0, double errT0) {
		// Out-of-range positions are ignored without any signal to the caller.
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			FIDResult fid = getFIDAt(pos);
			fid.T0 = T0;
			fid.phi0 = phi0;
			fid.esti0 = esti0;
			fid.esti1 = esti1;
			fid.errT0 = errT0;
			fid.errPhi0 = errPhi0;
		}
	}

	public boolean setSingularValuesAt(int pos, double[] sv) {
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			getFIDAt(pos).setSingularValues(sv);
			return true;
		}
		return false;
	}

	public double[] getSingularValuesAt(int pos) {
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			Vector vecSinvals = getFIDAt(pos).getSingularValues();
			// A missing or empty singular-value vector gives null rather than an empty array.
			if (vecSinvals != null && !vecSinvals.isEmpty()) {
				double[] daSinvals = new double[vecSinvals.size()];
				for (int i = 0; i < daSinvals.length; i++)
					daSinvals[i] = ((Double) (vecSinvals.elementAt(i)))
							.doubleValue();
				return daSinvals;
			}
		}
		return null;
	}

	/**
	 * Return true if the current results contain info about singular values
	 * 
	 * @return true for the HLSVD, HSVD, HTLS and HLTLS algorithms
	 */
	public boolean checkForSingularValues() {
		return (nameOfAlgorithm.equals("HLSVD")
				|| nameOfAlgorithm.equals("HSVD")
				|| nameOfAlgorithm.equals("HTLS") || nameOfAlgorithm
				.equals("HLTLS"));
	}

	public boolean setResultErrorAt(int pos, double[] errAmplitudes,
			double[] errDampings, double[] errDampingRs, double[] errFrequencies,
			double[] errPhases) {
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			getFIDAt(pos).setResultError(errAmplitudes, errDampings,
					errDampingRs, errFrequencies, errPhases);

			return true;
		}
		return false;
	}

	public int getNBPeakOfFIDAt(int index) {
		if ((index >= 0) && (index < setOfFIDResult.size())) {
			return getFIDAt(index).getNbPeak();
		}
		return -1;
	}

	public FIDResult getFIDAt(int index) {
		// Every position-based accessor goes through this bounds check; out of range gives null.
		if ((index >= 0) && (index < setOfFIDResult.size())) {
			return (FIDResult) setOfFIDResult.elementAt(index);
		}
		return null;
	}

	public boolean getFreqSel() {
		return freqSel;
	}

	public void setFreqSel(boolean b) {
		freqSel = b;
	}

	/**
	 * Return the features of one peak of one fid
	 * 
	 * @param indexfid index of the fid selected
	 * @param positionPeak position of the selected peak
	 * @return the features, or null if the fid does not exist
	 */
	public Vector getFeaturesAt(int indexfid, int positionPeak) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).getResultOfOnePeak(positionPeak);
		}
		return null;
	}

	public Vector getFeaturesErrorsAt(int indexfid, int positionPeak) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).getResultErrorsOfOnePeak(positionPeak);
		}
		return null;
	}

	public double[] getMinMaxAt(int pos) {
		if ((pos >= 0) && (pos < setOfFIDResult.size())) {
			return getFIDAt(pos).getMinMax();
		}
		return null;
	}

	public double[] getMinMax() {
		double[] array = new double[6];
		// No entries means no range, so null is returned instead of an array of zeros.
		if (setOfFIDResult.size() == 0)
			return null;
		FIDResult fid = getFIDAt(0);
		array[0] = fid.minReal;
		array[1] = fid.maxReal;
		array[2] = fid.minImag;
		array[3] = fid.maxImag;
		array[4] = fid.minAbs;
		array[5] = fid.maxAbs;
		// Widens the range from entry 0 using each further entry. The array holds min and max of
		// the real part, then the imaginary part, then the magnitude.
		for (int i = 1; i < setOfFIDResult.size(); i++) {
			fid = getFIDAt(i);
			if (array[0] > fid.minReal)
				array[0] = fid.minReal;
			if (array[1] < fid.maxReal)
				array[1] = fid.maxReal;

			if (array[2] > fid.minImag)
				array[2] = fid.minImag;
			if (array[3] < fid.maxImag)
				array[3] = fid.maxImag;

			if (array[4] > fid.minAbs)
				array[4] = fid.minAbs;
			if (array[5] < fid.maxAbs)
				array[5] = fid.maxAbs;

		}
		return array;
	}

	public Vector getAmplitudeAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).Amplitude;
		}
		return null;
	}

	public Vector getAmplitudeErrorAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).AmplitudeError;
		}
		return null;
	}

	public Vector getFrequencyAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).Frequency;
		}
		return null;
	}

	public Vector getFrequencyErrorAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).FrequencyError;
		}
		return null;
	}

	public Vector getDampingAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).Damping;
		}
		return null;
	}

	public Vector getDampingErrorAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).DampingError;
		}
		return null;
	}

	public Vector getDampingRAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).DampingR;
		}
		return null;
	}

	public Vector getDampingRErrorAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).DampingRError;
		}
		return null;
	}

	public Vector getPhaseAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).Phase;
		}
		return null;
	}

	public Vector getPhaseErrorAt(int indexfid) {
		if ((indexfid >= 0) && (indexfid < setOfFIDResult.size())) {
			return getFIDAt(indexfid).PhaseError;
		}
		return null;
	}

	public int getNPoints() {
		return numberOfPointsInNoiseResidue;
	}

	public void setNPoints(int Npt) {
		numberOfPointsInNoiseResidue = Npt;
	}

	public double getNoiseLevel(int signalIndex) {
		if ((signalIndex >= 0) && (signalIndex < getSignalsNb())) {
			// NaN marks an out-of-range index, so arithmetic using it propagates NaN instead of a
			// misleading 0.
			return getFIDAt(signalIndex).sigma;
		}
		return Double.NaN;
	}

	/**
	 * 
	 * @param fromResidu
	 * pick up from residu : 0
	 * pick up from original signal : 1
	 * direct value : 2
	 */
	public void setNoiseLevel(int fromResidu, double points) {
		// Applies the same mode and point count to every signal.
		for (int i = 0; i < getSignalsNb(); i++)
			setNoiseLevel(i, fromResidu, points);
	}

	/**
	 * 
	 * @param fromResidu
	 * pick up from residu : 0
	 * pick up from original signal : 1
	 * direct value : 2
	 */
	public void setNoiseLevel(int signalIndex, int fromResidu, double points) {
		double noise = 0f;
		double noiseR = 0f;
		double noiseI = 0f;
		double mean = 0f;
		double meanR = 0f;
		double meanI = 0f;

		double[][] dataFid;
		double[][] residuFid;

		// The result is stored in the entry's sigma; mode 0 uses the fit residual, mode 1 the tail
		// of the raw signal, and mode 2 the given value.
		switch (fromResidu) {
		case 0:
			dataFid = data.getSignal(signalIndex);
			// Calling getSignal here also moves the cached spectrum position to signalIndex,
			// destroying the previously built one.
			double[][] dataEstFid = getSignal(signalIndex);
			residuFid = new double[2][data.getOriginalLength()];

			// A point count of 0 means the whole original length.
			if (points == 0)
				points = data.getOriginalLength();
			for (int i = 0; i < points; i++) {
				residuFid[0][i] = dataFid[0][i] - dataEstFid[0][i];
				residuFid[1][i] = dataFid[1][i] - dataEstFid[1][i];

				meanR = meanR + residuFid[0][i];
				meanI = meanI + residuFid[1][i];
			}
			meanR = meanR / points;
			meanI = meanI / points;
			for (int i = 0; i < points; i++) {
				noiseR = noiseR + (Math.pow(residuFid[0][i] - meanR, 2));
				noiseI = noiseI + (Math.pow(residuFid[1][i] - meanI, 2));
			}
			// Real and imaginary standard deviations are taken separately and then averaged. With
			// 4 points, real residues 1, -1, 1, -1 and imaginary residues all 0, this gives 0.5 ×
			// (1 + 0) = 0.5.
			noise = 0.5 * (Math.sqrt(noiseR / (points)) + Math.sqrt(noiseI
					/ (points)));
			break;

		case 1:
			dataFid = data.getSignal(signalIndex);
			residuFid = new double[2][data.getOriginalLength()];
			// Uses the last points samples: with a length of 1024 and points 100, indices 924 to
			// 1023.
			for (int i = data.getOriginalLength() - (int) points; i < data
					.getOriginalLength(); i++) {
				residuFid[0][i] = dataFid[0][i];
				residuFid[1][i] = dataFid[1][i];
				meanR = meanR + residuFid[0][i];
				meanI = meanI + residuFid[1][i];
			}
			meanR = meanR / (points);
			meanI = meanI / (points);

			for (int i = data.getOriginalLength() - (int) points; i < data
					.getOriginalLength(); i++) {
				noise = noise + (Math.pow(residuFid[0][i] - meanR, 2))
						+ (Math.pow(residuFid[1][i] - meanI, 2));
			}
			// The real and imaginary deviations are pooled over 2 × points values into a single
			// standard deviation.
			noise = Math.sqrt((noise / (2 * points)));
			break;

		case 2:
			noise = points;
			break;
		// An unknown mode leaves noise at 0, so sigma is overwritten with 0.
		default:
			break;
		}
		// Throws if signalIndex has no entry, since getFIDAt then gives null.
		getFIDAt(signalIndex).sigma = noise;
	}

	/**
	 * Set the noise level for all fids
	 * 
	 * @param fromResidu
	 * pick up from residu : 0
	 * pick up from original signal : 1
	 * direct value : 2
	 */
	public void setNewErrors(int fromResidu, double points) {
		// Only the sigma of each entry is updated here; the stored error vectors are left as they
		// are.
		for (int i = 0; i < getSignalsNb(); i++) {
			setNoiseLevel(i, fromResidu, points);
		}
	}

	/**
	 *
	 * Set the new errors with the old sigma value and new estimated sigma
	 */
	private void setNewErrorsFid(int signalIndex, double oldSigma) {
		Vector amplitude = getAmplitudeErrorAt(signalIndex);
		Vector damping = getDampingErrorAt(signalIndex);
		Vector dampingR = getDampingRErrorAt(signalIndex);
		Vector frequency = getFrequencyErrorAt(signalIndex);
		Vector phase = getPhaseErrorAt(signalIndex);

		double[] ampl = new double[amplitude.size()];
		double[] damp = new double[amplitude.size()];
		double[] dampR = new double[amplitude.size()];
		double[] freq = new double[amplitude.size()];
		double[] phas = new double[amplitude.size()];

		// Errors are rescaled by new sigma over old sigma: an old sigma of 2 and a new one of 3
		// turn an error of 0.4 into 0.6.
		double factor = getNoiseLevel(signalIndex) / oldSigma;

		for (int j = 0; j < amplitude.size(); j++) {
			ampl[j] = ((Double) (amplitude.elementAt(j))).doubleValue()
					* factor;
			damp[j] = ((Double) (damping.elementAt(j))).doubleValue() * factor;
			dampR[j] = ((Double) (dampingR.elementAt(j))).doubleValue()
					* factor;
			freq[j] = ((Double) (frequency.elementAt(j))).doubleValue()
					* factor;
			phas[j] = ((Double) (phase.elementAt(j))).doubleValue() * factor;
		}
		setResultErrorAt(signalIndex, ampl, damp, dampR, freq, phas);
	}

	/**
	 * Set errors value for all fids
	 * 
	 * @param fromResidu
	 * pick up from residu : 0
	 * pick up from original signal : 1
	 * direct value : 2
	 */
	public void setErrors(int fromResidu, double points) {
		// Noise levels are computed for all signals before any errors are calculated.
		setNoiseLevel(fromResidu, points);

		for (int i = 0; i < getSignalsNb(); i++) {
			Vector amplitude = getAmplitudeAt(i);
			Vector damping = getDampingAt(i);
			Vector dampingR = getDampingRAt(i);
			Vector frequency = getFrequencyAt(i);
			Vector phase = getPhaseAt(i);

			double[] ampl = new double[amplitude.size()];
			double[] damp = new double[amplitude.size()];
			double[] dampR = new double[amplitude.size()];
			double[] freq = new double[amplitude.size()];
			double[] phas = new double[amplitude.size()];
			for (int j = 0; j < amplitude.size(); j++) {
				ampl[j] = ((Double) (amplitude.elementAt(j))).doubleValue();
				damp[j] = ((Double) (damping.elementAt(j))).doubleValue();
				dampR[j] = ((Double) (dampingR.elementAt(j))).doubleValue();
				freq[j] = ((Double) (frequency.elementAt(j))).doubleValue();
				phas[j] = ((Double) (phase.elementAt(j))).doubleValue();
			}
			// The Cramér-Rao bounds are computed from the raw signal and the fitted amplitudes,
			// dampings, frequencies and phases.
			double[][] signal = data.getSignal(i);
			CramerRao cramerRao = null;
			try {
				cramerRao = new CramerRao(1.0, signal, data.stepTime,
						data.beginTime, ampl, damp, freq, phas);
				// Values are halved only when the calculation reports no error; otherwise they are
				// stored as returned.
				if(!cramerRao.error){
				for(int j=0;j<cramerRao.ampl.length;j++){
					cramerRao.ampl[j]/=2;
					cramerRao.damp[j]/=2;
					cramerRao.freq[j]/=2;
					cramerRao.phas[j]/=2;
				}
				}
				setResultErrorAt(i, cramerRao.ampl, cramerRao.damp,
						cramerRao.damp, cramerRao.freq, cramerRao.phas);
				// Overwritten for each signal, so after the loop it holds the errors of the last
				// signal that did not throw.
				completeErrors = cramerRao.errors;
			} catch (Exception e) {
				// A failure for one signal is logged and the loop moves on to the next.
				Mrui.logger
						.warning(
								"Error in CramerRao<-setErrors<-ResultsWin.java: ",
								e);
			}
		}
	}

	public void setCompleteError(double[] errors) {
		completeErrors = errors;
	}

	/**
	 * This method return a copy of the results, as clone makes it
	 * 
	 * @return A copy of the results
	 */
	public DataResult getCopyDataObject() {
		try {
			// Returns null if cloning throws, so callers must handle a null copy.
			return (DataResult) clone();
		} catch (CloneNotSupportedException cloneE) {
			Mrui.logger.warning(cloneE);
			return null;
		}
	}

	/**
	 * Returns a copy of the result set, which shares the data object, together with copies of
	 * the results
	 * 
	 * @return a copy of the results
	 */
	public Object clone() throws CloneNotSupportedException {
		// Get a copy of the result set
		DataResult returnValue = (DataResult) super.clone();
		// Get a copy of the results vector
		Vector tempSetFIDCopy = (Vector) setOfFIDResult.clone();
		// Copy the result vector
		returnValue.setOfFIDResult = tempSetFIDCopy;
		// Each entry in the copied vector is replaced by its own clone, so changing a result in
		// the copy does not affect this object. Data, the background and the metabolite arrays
		// stay shared.
		for (int ind = 0; ind < setOfFIDResult.size(); ind++) {
			// Get a copy of each result present in set of fids
			FIDResult tempCopyFID = (FIDResult) (((FIDResult) (tempSetFIDCopy.elementAt(ind))))
					.clone();
			// store the result copy in the copy
			returnValue.setOfFIDResult.setElementAt(tempCopyFID, ind);
		}
		return returnValue;
	}

}

package bribetor;

import fft.Fft;

import java.io.Serializable;

/**
 * This class is the storage class for the FID.
 * It seems that this is a bad naming choice.
 * The class only stores signal data and not only the Free Induction Decay (FID),
 * The signal can represents much more, echoes for example.
 * The only way to describe this class is that it is the
 * representation (in time) of a complex (real, imaginary) signal.
 *
 * The meaning of the indexes for signal arrays :
 * [0][n] represents the real part of
 *        the n-th signal sampling point
 * [1][n] represents the imaginary part of
 *        the n-th signal sampling point
 *
 * The same holds for fft arrays.
 */

public class FID implements constantInterface, Cloneable, Serializable {
	
	public String name = "";
	/**
	* private double[][] signal : signal of the fid
	* private float[][] signalApoView : signal of th fid WITH apodization
	*/
	private double[][] signal;
	private float[][] signalApoView;
	/**
	* private float[][] fft : FFT of the FID
	*/
	private float[][] fft;
	/**
	* private double[] specAbs : fft magnitude (real and imaginary)
	*/
	private double[] specAbs;

	/**
	* private int signalLength : size of the the signal arrays
	* private int fftLength : size of the the fft arrays
	* public double oldFrequencyShift : not used in this class
	* public double frequencyShift : accumulated frequency shift applied by frequencyShift(double)
	*/
	private int signalLength = 0;
	private int fftLength = 0;
	public double oldFrequencyShift = 0;
	public double frequencyShift = 0;
	/**
	* private double minSpecR : min. spectrum value of real part
	* private double maxSpecR : max. spectrum value of real part
	* private double minSpecI : min. spectrum value of imag part
	* private double maxSpecI : max. spectrum value of imag part
	* private double minSpecA : min. spectrum value of abs. value
	* private double maxSpecA : max. spectrum value of abs. value
	*
	* private double minSigR : min. fid value of real part
	* private double maxSigR : max. fid value of real part
	* private double minSigI : min. fid value of imag part
	* private double maxSigI : max. fid value of imag part
	* private double minSigA : min. fid value of abs. value
	* private double maxSigA : max. fid value of abs. value
	*
	* public long calculationTime : not used in this class
	* public double samplingInterval : sampling interval in the time domain (ms)
	* public int truncatedPoints : not used in this class
	* private double amplOfSuppressedComp : only stored and returned by this class
	* public int med : index of the maximum absolute value in the signal array
	* public int medspec : maximum position in the absolute FFT spectrum
	*/
	private double minSpecR, maxSpecR, minSpecI, maxSpecI, minSpecA, maxSpecA;
	private double minSigR, maxSigR, minSigI, maxSigI, minSigA, maxSigA;
	public long calculationTime;
	public double samplingInterval;
	public int truncatedPoints;
	private double amplOfSuppressedComp = 0;
	public int med = 0;
	public int medspec = 0;
	

	/**
	 * Constructs a new FID from a 2D representation of the signal.
	 * It calculate position and value of the maximum of the signal.
	 *
	 * @param dataFID a 2D representation of the signal.
	 */
	public FID(double[][] dataFID) {
		// The caller's array is stored itself. frequencyShift writes into it in place, so the
		// caller sees those changes until timeShift replaces it. Only signal[0].length is read, so
		// signal[1] must be at least as long.
		signal = dataFID;
		signalLength = signal[0].length;
		setMinMaxSignal();
	}

	/**
	 * Constructs a new FID from a 2D float representation of the signal.
	 *
	 * @param dataFID 2D representation of the signal
	 */
	public FID(float[][] dataFID) {
		// The float input is converted into a new array and is not shared.
		signal=floatToDouble(dataFID);
		signalLength=signal[0].length;
		setMinMaxSignal();
	}

	/**
	 *
	 * @return the 2D signal representation
	 */
	protected double[][] getSignal() {
		// This returns the internal array, so writes through it change this FID.
		return signal;
	}

	/**
	 * Min/max values and med keep describing the previous signal until setMinMaxSignal is called.
	 */
	protected void setSignal(double[][] sig) {
		signal = sig;
		signalLength = signal[0].length;
	}

	/**
	 *
	 * @return the 2D of signalApoView representation
	 */
	protected double[][] getSignalApoView() {
		// This returns a new double array. If constructSpectrum has not run, signalApoView is null
		// and floatToDouble throws a NullPointerException.
		return floatToDouble(signalApoView);
	}

	/**
	 *
	 * @return the 2D signal representation of fft
	 */
	protected double[][] getFft() {
		// The same applies here: fft is null until constructSpectrum has run.
		return floatToDouble(fft);
	}

	/**
	 * Returns the lenght of internal float[2][x] arrays
	 *
	 * @return length of the data array for each signal.
	 */
	public int getSignalLength() {
		return signalLength;
	}

	/**
	 * Returns the lenght of internal float[2][x] arrays
	 *
	 * @return length of the fft array for each signal.
	 */
	public int getFftLength() {
		return fftLength;
	}

	/**
	 * @return Name of the FID
	 */
	public String GetName() {
		return name;
	}

	public void SetName(String name) {
		this.name = name;
	}

	public double GetMinReal() {return minSpecR;}
	public double GetMinRealS() {return minSigR;}

	public double GetMinImag() {return minSpecI;}
	public double GetMinImagS() {return minSigI;}

	public double GetMinAbs() {return minSpecA;}
	public double GetMinAbsS() {return minSigA;}

	public double GetMaxReal() {return maxSpecR;}
	public double GetMaxRealS() {return maxSigR;}

	public double GetMaxImag() {return maxSpecI;}
	public double GetMaxImagS() {return maxSigI;}

	public double GetMaxAbs() {return maxSpecA;}
	public double GetMaxAbsS() {return maxSigA;}

	public int GetMaxIndexSpec() {return medspec;}

	public double[] GetMaxFFTAbs() {return specAbs;}

	/**
	 * Returns the absolute signal (ie the sum of the squares
	 * of the real and imaginary parts).
	 * This is a special representation which allows for a
	 * rapid scanning of the signal (only one array to go through...)
	 * in order to find the maximal signal intensity for instance.
	 *
	 * @return the absolute signal
	 */
	public double[] getAbsoluteSignal() {
		// This is the squared magnitude with no square root: the point (3, 4) gives 25, not 5.
		double[] absoluteSignalValues = new double[signal[0].length];
		for(int i=0; i<signal[0].length; i++)
			absoluteSignalValues[i] = signal[0][i]*signal[0][i] + signal[1][i]*signal[1][i];
		return absoluteSignalValues;
	}

	/**
	* Returns the index of the point with the largest squared magnitude.
	* signal[0][] is real, signal[1][] is imag
	*/
	public int getMaxIndex() {
		int maxIndex = 0;
		// Because max starts at 0, an empty or all-zero signal returns 0. On ties the first index
		// wins, and squaring picks the same index as the magnitude would.
		double max = 0;
		for(int i=0; i<signal[0].length; i++) {
			if((signal[0][i]*signal[0][i] + signal[1][i]*signal[1][i]) > max) {
				max = signal[0][i]*signal[0][i] + signal[1][i]*signal[1][i];
				maxIndex = i;
			}
		}
		return maxIndex;
	}
	
	public double getAmplOfSuppressedComp() {
		return amplOfSuppressedComp;
	}

	public void setAmplOfSuppressedComp(double amplOfSuppressedComp) {
		this.amplOfSuppressedComp = amplOfSuppressedComp;
	}
	
	/**
	 * Constructs a spectrum from the signal using the specified parameters.
	 * @param zeroOrderPhase phase value
	 * @param beginTime time offset used for the frequency dependent phase
	 * @param apodize exponential exp(-a*t/T) = FT( 1 / (1+2*pi*f*b)) (b>0)
	 * @param zeroFilling number of points added to the signal length for the spectrum
	 * @param areEchoes .true. if the signal consists of different echoes pieces
	 * (one of the feature of this program...)
	 * NOT RECOMMENDED, EXCEPTED IF THE FIRST POINT EVALUATION OF THE T2
	 * DECAY DOES NOT WORK
	 */
	public void constructSpectrum(double zeroOrderPhase, double beginTime, double apodize, int zeroFilling, boolean areEchoes) {
		// A zero samplingInterval is replaced by 1 so the frequency axis below never divides by
		// zero. The decay per point is apodize·samplingInterval/1000. For example, apodize 5 with
		// 0.5 ms gives 0.0025, so point 400 is scaled by exp(-1) ≈ 0.37.
		if(samplingInterval == 0) samplingInterval =1;
		double twopi= 2*Math.PI;
		/**
		* samplingInterval : sampling interval in the fid (ms)
		* apoapo : exponential decay rate per sampling point, apoapo = apodize*si/1000
		*/
		double apoapo = apodize*samplingInterval/1000;
/* ****************************************************************************** calculation fft */
		signalApoView = new float[2][signal[0].length];
		// fft holds the signal length plus zeroFilling points. Entries past the signal are never
		// written and stay 0, which is the zero filling. zeroFilling must not be negative, or the
		// loops below write past the end.
		fft = new float[2][signal[0].length+zeroFilling];

		if(areEchoes) { // feature of this software
			// In echo mode the decay runs away from the largest-magnitude point on both sides, so
			// that point keeps factor 1. A factor exceeds 1, and the message prints, only when
			// apodize is negative.
			int mean = getMaxIndex();
			// we apodize before the signal
			// proceed to fast fourier transform, fft arrays are needed
			for(int i=0; i<mean; i++) {
				float factor=(float)Math.exp((i-mean)*apoapo); // exp of negative number
				if(factor>1) System.out.println("apoapo : "+apoapo+ " factor : " + factor + " mean : "+mean);
				fft[0][i] = (float)signal[0][i]*factor;
				fft[1][i] = (float)signal[1][i]*factor;
				signalApoView[0][i] = fft[0][i];
				signalApoView[1][i] = fft[1][i];
			}
			// then after the signal
			for(int i=mean; i<signal[0].length; i++) {
				float factor=(float)Math.exp(-((i-mean)*apoapo)); // exp of negative number
				if(factor>1) System.out.println("apoapo : "+apoapo+ " factor : " + factor + " mean : "+mean);
				fft[0][i] = (float)signal[0][i]*factor;
				fft[1][i] = (float)signal[1][i]*factor;
				signalApoView[0][i] = fft[0][i];
				signalApoView[1][i] = fft[1][i];
			}
		} else {
			// this is what we should do usually
			for(int i=0; i<signal[0].length; i++) {
				// Here there is a single decay from the first point, so point 0 keeps factor 1.
				float factor=(float)Math.exp(-(i*apoapo)); // exp of negative number
				if(factor>1) System.out.println("apoapo : "+apoapo+ " factor : " + factor);
				fft[0][i] = (float)signal[0][i]*factor;
				fft[1][i] = (float)signal[1][i]*factor;
				signalApoView[0][i] = fft[0][i];
				signalApoView[1][i] = fft[1][i];
			}
		}
		
		Fft fftw=new Fft();
		fft = doubleToFloat(fftw.direct_1D_Estim_fft(floatToDouble(fft)));
		// fftLength follows the transformed array, not the allocated size.
		fftLength = fft[0].length;
		// put frequencies into double for phase calculation
/*************************************************************** finishing the calc of fft */
		specAbs = new double[fft[0].length];
		double [] frequencyAxis = new double[fft[0].length];
		double tempR, tempI, tempA;
/**
* calculation of frequency axis
* (-0.5+i/N_FFT)/samplingInterval[i] (kHz}
* it is in units of kHz because
* sampling interval is in ms
*/
		for (int j = 0; j < fft[0].length; j++) {
			// Example: N = 8 and samplingInterval 1 ms give -0.5 kHz at j = 0, 0 at j = 4 and
			// 0.375 kHz at j = 7. The axis never reaches +0.5/samplingInterval.
			frequencyAxis[j] = (-0.5+(double)j/(fft[0].length))/samplingInterval;
		}
	 /**
	 * Calculation of min and max --> local variables stored in this FID class
	 */
		minSpecI = 1e100; minSpecR = 1e100; minSpecA = 1e100;
		// These are sentinels: on an empty spectrum they stay at ±1e100 and medspec stays 0.
		maxSpecI = -1e100; maxSpecR = -1e100; maxSpecA = -1e100;
		medspec = 0;
		/**
		* We apply a zero order phase and a frequency dependent phase (time shift)
		* fft[0][i] is real part
		* fft[1][i] is imaginary part
		*/
		for (int i = 0; i < fft[0].length; i++) {
			// Each spectral point is multiplied by exp(-i·2π·(zeroOrderPhase + beginTime·f)). This
			// makes zeroOrderPhase a value in turns, so 0.25 is 90°. beginTime in ms times f in
			// kHz also gives turns: 0.1 ms at f = 0.5 kHz adds 0.05 turn, which is 18°.
			double cos = Math.cos(twopi*(zeroOrderPhase+beginTime*frequencyAxis[i]));
			double sin = Math.sin(twopi*(zeroOrderPhase+beginTime*frequencyAxis[i]));
			tempR = fft[0][i]*cos+fft[1][i]*sin;
			tempI = -fft[0][i]*sin+fft[1][i]*cos;
			fft[0][i] = (float)tempR;
			fft[1][i] = (float)tempI;
			// The rotation above leaves the magnitude unchanged, so specAbs does not depend on
			// either phase.
			tempA = Math.sqrt((tempR*tempR)+(tempI*tempI));
			specAbs[i] = tempA; // in the end the spectrum has its spectral max at med spec
			
			if (minSpecR > tempR) {minSpecR = tempR;}
			if (minSpecI > tempI) {minSpecI = tempI;}
			if (minSpecA > tempA) {minSpecA = tempA;}
			if (maxSpecR < tempR) {maxSpecR = tempR;}
			if (maxSpecI < tempI) {maxSpecI = tempI;}
			// The strict comparison keeps the first index among equal maxima.
			if (maxSpecA < tempA) {maxSpecA = tempA; medspec = i;}
		}
	}
	
	/**
	 * Sets minimum and maximum values (real, imaginary, abs.) of the signal
	 *
	 */
	public void setMinMaxSignal() {
		minSigI = 1e100; minSigR = 1e100; minSigA = 1e100;
		maxSigI = -1e100; maxSigR = -1e100; maxSigA = -1e100;
		double tempR, tempI, tempA;
		// med is the first index of the largest magnitude. On an empty signal the sentinels remain
		// and med stays 0.
		med = 0;
		for (int i = 0; i < signal[0].length; i++) {
			tempR = signal[0][i];
			tempI = signal[1][i];
			tempA = Math.sqrt((tempR*tempR)+(tempI*tempI));
			if (minSigR > tempR) {minSigR = tempR;}
			if (minSigI > tempI) {minSigI = tempI;}
			if (minSigA > tempA) {minSigA = tempA;}
			if (maxSigR < tempR) {maxSigR = tempR;}
			if (maxSigI < tempI) {maxSigI = tempI;}
			if (maxSigA < tempA) {maxSigA = tempA; med = i;}
		}
	}

	/**
	 * Shifts the frequencies of the signal by the given amount.
	 *
	 * @param shift frequency shift to apply.
	 */
	public void frequencyShift(double shift) {
		// Point i is multiplied by exp(+i·2π·shift·t) with t = i·samplingInterval/1000. With
		// samplingInterval in ms, t is in seconds and shift in Hz: shift 100 at 1 ms turns point
		// 10 by one full cycle. The spectrum and the min/max values are not recomputed.
		frequencyShift += shift;
		double twopi= 2*Math.PI;
		double tempR, tempI;
		for (int i=0; i<signal[0].length; i++) {
			double cos = Math.cos(-twopi*shift*i*samplingInterval/1000);
			double sin = Math.sin(-twopi*shift*i*samplingInterval/1000);
			tempR = signal[0][i]*cos+signal[1][i]*sin;
			tempI = -signal[0][i]*sin+signal[1][i]*cos;
			signal[0][i] = tempR;
			signal[1][i] = tempI;
		}
	}

	/**
	 * Rotates the signal of the given number of points.
	 *
	 * @param nbPoints positive values rotate towards the start (left), negative values towards the end (right)
	 */
	public void timeShift(double nbPoints) {
		double[][] temp = new double[2][signal[0].length];
		for (int i=0; i<signal[0].length; i++) {
			// The sum is truncated toward zero, then taken modulo the length, wrapping below zero
			// too. With length 8, nbPoints 2 gives temp[0] = signal[2] and nbPoints -1.5 gives
			// temp[0] = signal[6].
			temp[0][i] = signal[0][Math.floorMod((int)(signal[0].length+i+nbPoints), signal[0].length)];
			temp[1][i] = signal[1][Math.floorMod((int)(signal[0].length+i+nbPoints), signal[0].length)];
		}
		// The array is replaced, so an array passed to the constructor is no longer shared after
		// this.
		signal = temp;

	}

	/**
	 * Transform a 2D double array to a 2D float array
	 *
	 * @param d 2D of double array data source
	 * @return the data in float array format
	 */
	private float[][] doubleToFloat(double[][] d ) {
		float[][] f = new float[2][d[0].length];
		for( int i = 0; i < f[0].length; i++ ) {
			f[0][i] = (float) d[0][i];
			f[1][i] = (float) d[1][i];
		}
		return f;
	}

	/**
	 * Transform a 2D float array to a 2D double array
	 * It is the reverse of the doubleToFloat method.
	 *
	 * @param f 2D of float array data source
	 * @return the data in double array format
	 */
	private double[][] floatToDouble(float[][] f ) {
		double[][] d = new double[2][f[0].length];
		for( int i = 0; i < d[0].length; i++ ) {
			d[0][i] = f[0][i];
			d[1][i] = f[1][i];
		}
		return d;
	}

	/**
	 * Returns a copy of this FID
	 *
	 * @return copy of this FID
	 */
	public Object getCopyFIDObject() {
		try {
			return clone();
		} catch (CloneNotSupportedException cloneE) {
			Mrui.logger.warning(cloneE);
			// The result is null only when clone throws CloneNotSupportedException, so callers
			// must handle null.
			return null;
		}
	}
	
	/**
	 * Clones the FID with copies of the signal, fft (zero filling included) and apodized
	 * signal values
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		double[][] tempSig = new double[2][signal[0].length];
		for (int i=0; i<signal[0].length; i++) {
			tempSig[0][i] = signal[0][i];
			tempSig[1][i] = signal[1][i];
		}
		// Going through the constructor recomputes med and the signal min/max values for the copy.
		FID returnValue=new FID(tempSig);

		returnValue.SetName(new String(name));

		returnValue.minSpecI = minSpecI; returnValue.minSpecR = minSpecR; returnValue.minSpecA = minSpecA;
		returnValue.maxSpecI = maxSpecI; returnValue.maxSpecR = maxSpecR; returnValue.maxSpecA = maxSpecA;
		returnValue.samplingInterval = samplingInterval;
		// constructSpectrum must have run, otherwise reading fft throws. Fields not assigned here,
		// such as frequencyShift, keep their defaults in the copy.
		returnValue.fft = new float[2][fftLength];
		returnValue.signalApoView = new float[2][signal[0].length];
		returnValue.fftLength = fftLength;
		returnValue.specAbs = specAbs.clone();
		returnValue.medspec = medspec;

		for (int i = 0; i < signal[0].length; i++) {
			returnValue.signalApoView[0][i] = signalApoView[0][i];
			returnValue.signalApoView[1][i] = signalApoView[1][i];
		}
		for (int i = 0; i < fftLength; i++) {
			returnValue.fft[0][i] = fft[0][i];
			returnValue.fft[1][i] = fft[1][i];
		}

		return returnValue;
	}
}

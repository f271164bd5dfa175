/*
 * Holds the fitted parameters of a set of spectral peaks in parallel Vectors indexed by peak:
 * amplitude, damping, frequency, phase, line shape and their errors. From these it rebuilds a
 * model time signal and its spectrum. setResult and setResultError fill the Vectors.
 * constructSpectrum then runs calculateFID to synthesise the time signal per peak and in total,
 * apodizes it, transforms it with Fft, phase-rotates the bins and records min/max values. The
 * protected getters hand out double copies of the stored float arrays. The class also derives pH
 * and Mg values, with propagated errors, from peak frequencies.
 */
package bribetor;

import fft.Fft;

import java.io.Serializable;
import java.util.Vector;

public class FIDResult implements constantInterface,Cloneable, Serializable
{
  /**
   * Peak names filled by setPeakName; calculateFID scans them to decide whether the background is
   * already one of the peaks. setResult never clears this Vector.
   */
  public Vector Name;
  /**
   * Amplitude's size is the peak count (getNbPeak). Index k in Amplitude, Damping, DampingR,
   * Frequency, Phase and modelType describes one peak; setResult and removeComponentAt keep them
   * aligned.
   */
  public Vector Amplitude;
  /**
   * Per-sampling-point rate: calculateFID scales it by 1000/samplingIntervalResult and multiplies
   * by a time of i*samplingIntervalResult/1000, so with T0 = 0 the decay exponent is i*damping
   * (0.01 at point 4 gives 0.04).
   */
  public Vector Damping;
  /**
   * Used instead of Damping only for the reversed half of an echo signal; setResult stores 0.0
   * here when it receives no dr array.
   */
  public Vector DampingR;
  public Vector Frequency;
  /**
   * Radians, added directly to the oscillation angle 2*pi*time*f in calculateFID.
   */
  public Vector Phase;
  public double sigma = Double.NaN;
  public Vector AmplitudeError;
  public Vector DampingError;
  public Vector DampingRError;
  public Vector FrequencyError;
  public Vector PhaseError;
  public Vector modelType;
  private double pH   = Double.NaN;
  private double pHError  = Double.NaN;
  private double Mg  = Double.NaN;
  private double MgError  = Double.NaN;
  public double amplitudeFactor = 1.0;

    /**
     * calculateFID tests only for equality with this value, so every type other than 1 is built as
     * a Lorentzian decay.
     */
    static final int GAUSSIENNE = 1;
    static final int LORENZTIENNE = 0;

    public Vector singularValues;
    /**
     * Layout [2][numberOfPoints]: row 0 real, row 1 imaginary. The Component arrays add a leading
     * peak index, and the float arrays hold the apodized and transformed data at single precision.
     */
    private double[][] signalResult;
    private double[][][] signalResultComponent;
    private float[][] signalApoViewResult;
    private float[][][] signalApoViewResultComponent;
    private float[][] fftResult;
    private float[][][] fftResultComponent;
	/**
	 * Fixed by the constructor; it sizes every signal array built by calculateFID and
	 * constructSpectrum.
	 */
	private int numberOfPoints = 0;
	/**
	 * Set by constructSpectrum to numberOfPoints + zeroFilling; stays 0 until then.
	 */
	private int fftLength = 0;
	public long calculationTime;
    public double samplingIntervalResult;
    public double T0;
    public double phi0;
    public boolean esti0;
    public boolean esti1;
    public double errT0;
    public double errPhi0;
    public int nbIter = 0;
    /**
     * Written by the phase-correction loop of constructSpectrum, over the first numberOfPoints
     * bins only; 0.0 before the first build.
     */
    public double minReal;
    public double maxReal;
    public double minImag;
    public double maxImag;
    public double minAbs;
    public double maxAbs;
    
    public double nbTruncated=0;
    /**
     * Zero means a plain decay. Any other value makes calculateFID build the signal in two halves,
     * with the points from index echoes upward filled backwards from the end.
     */
    public int echoes=0;
    
  /**
   * Only sizes and timing are set here; the peak Vectors start empty, so getNbPeak is 0 until
   * setResult runs.
   */
  public FIDResult(int points, long delay, double samplingInterval)
  {
    this.numberOfPoints = points;
    this.calculationTime = delay;
    this.samplingIntervalResult = samplingInterval;
    
    singularValues = new Vector();
    
    Name = new Vector();
    Amplitude = new Vector();
    Damping   = new Vector();
    DampingR = new Vector();
    Frequency = new Vector();
    Phase = new Vector();
    AmplitudeError = new Vector();
    DampingError   = new Vector();
    DampingRError   = new Vector();
    FrequencyError = new Vector();
    PhaseError = new Vector();
    modelType = new Vector();
    
    T0 = 0.0;
    phi0 = 0.0;
    esti0 = false;
    esti1 = false;
    
    errT0 = 0.0;
    errPhi0 = 0.0;
  }
  
  /**
   * After this, the signal getters log a warning and return null, getMinMax needs
   * constructSpectrum to run again, and clone leaves the signals null in the copy.
   */
  public void destroySignals(){
      this.signalResult = null;
      this.signalResultComponent = null;
      this.signalApoViewResult = null;
      this.signalApoViewResultComponent = null;
      this.fftResult = null;
      this.fftResultComponent = null;
  }
  
  /**
   * Returns the stored array itself, so a caller's writes change this result. The float-backed
   * getters below return fresh double copies.
   */
  protected double[][] getSignalResult(){
      if(signalResult==null){
          Mrui.logger.warning("jMRUI tried to acces a non initialised signal in results.");
      }
      return this.signalResult;
  }
  
  protected double[][][] getSignalResultComponent(){
      if(signalResultComponent==null){
          Mrui.logger.warning("jMRUI tried to acces a non initialised signal in results.");
      }
      return this.signalResultComponent;
  }
  
  protected double[][] getSignalApoViewResult(){
      if(this.signalApoViewResult==null){
          Mrui.logger.warning("jMRUI tried to acces a non initialised signal in results.");
      }
      // floatToDouble passes null through, so this returns null when no spectrum has been built.
      return floatToDouble(this.signalApoViewResult);
  }
  
  protected double[][][] getSignalApoViewResultComponent(){
      if(this.signalApoViewResultComponent==null){
          Mrui.logger.warning("jMRUI tried to acces a non initialised signal in results.");
      }
      // The 3-D conversion turns null into a zero-length array, so this getter and
      // getFftResultComponent return an empty array rather than null.
      return floatToDouble(this.signalApoViewResultComponent);
  }
  
  protected double[][] getFftResult(){
      if(this.fftResult==null){
          Mrui.logger.warning("jMRUI tried to acces a non initialised signal in results.");
      }
      return floatToDouble(this.fftResult);
  }
  
  protected double[][][] getFftResultComponent(){
      if(this.fftResultComponent==null){
          Mrui.logger.warning("jMRUI tried to acces a non initialised signal in results.");
      }
      return floatToDouble(this.fftResultComponent);
  }
  
  public int getSignalLength(){
      return this.numberOfPoints;
  }
  
  public int getFftLength(){
      return this.fftLength;
  }
  
  public void setSingularValues(double[] sv){
    // The net effect is always a full replacement: old values are cleared whenever they exist, and
    // a null argument leaves the Vector empty.
    if ( sv == null || singularValues.size()>0 )
	singularValues.removeAllElements();
    if ( sv != null ){
        for (int i = 0; i < sv.length; i++){
            singularValues.addElement(new Double(sv[i]));
        }
    }
  }
  
  public Vector getSingularValues()
  {
    // Empty is reported as null; otherwise the live Vector is returned, not a copy.
    if (singularValues.size()==0)
        return null;
    return singularValues;
  }
  
  
  /**
   * Replaces the parameters of every peak. Name and the error Vectors are left as they are.
   */
  public void setResult(double[] a, double[] d, double[] dr,
            double[] f, double[] p,int[] type)
  {
    // On a length mismatch the method returns silently and the previous values stay.
    if (a.length != d.length)
      return ;
    if (a.length != f.length)
      return ;
    if (a.length != p.length)
      return ;

    if(Amplitude.size()>0)
        Amplitude.removeAllElements();
    if(Damping.size()>0)
        Damping.removeAllElements();
    if(DampingR.size()>0)
        DampingR.removeAllElements();
    if(Frequency.size()>0)
        Frequency.removeAllElements();
    if(Phase.size()>0)
        Phase.removeAllElements();
    if(modelType.size()>0)
        modelType.removeAllElements();
    
    
      
    for (int i = 0; i < a.length; i++)
    {

        Amplitude.addElement(new Double(a[i]));
        Damping.addElement(new Double(d[i]));
	// A null dr stores 0.0 for every peak, which becomes a zero echo-side damping in calculateFID.
	if(dr!=null){
	    DampingR.addElement(new Double(dr[i]));
        } else {
            DampingR.addElement(new Double(0.0));
        }
        Frequency.addElement(new Double(f[i]));
        Phase.addElement(new Double(p[i]));
        // dr and type are read at each index without a length check, so they must hold at least
        // a.length entries.
        modelType.addElement(new Integer(type[i]));
    }
  }
 
  /**
   * Same as the first setResult, and it additionally stores the iteration count nb and the echo
   * count e.
   */
  public void setResult(double[] a, double[] d, double[] dr,
            double[] f, double[] p,int[] t, int nb, int e)
  {
    if (a.length != d.length)
      return ;
    if (a.length != f.length)
      return ;
    if (a.length != p.length)
      return ;

    // nbIter is stored only after all the length checks have passed, so a rejected call leaves it
    // unchanged.
    this.nbIter=nb;

    if(Amplitude.size()>0)
        Amplitude.removeAllElements();
    if(Damping.size()>0)
        Damping.removeAllElements();
    if(DampingR.size()>0)
        DampingR.removeAllElements();
    if(Frequency.size()>0)
        Frequency.removeAllElements();
    if(Phase.size()>0)
        Phase.removeAllElements();
    if(modelType.size()>0)
        modelType.removeAllElements();
    
    
      
    for (int i = 0; i < a.length; i++)
    {

        Amplitude.addElement(new Double(a[i]));
        Damping.addElement(new Double(d[i]));
	if(dr!=null){
	    DampingR.addElement(new Double(dr[i]));
        } else {
            DampingR.addElement(new Double(0.0));
        }
        Frequency.addElement(new Double(f[i]));
        Phase.addElement(new Double(p[i]));
        modelType.addElement(new Integer(t[i]));
    }
    
    // Set last, so a rejected call keeps the old echoes value as well.
    this.setEchoes(e);
  }
  
  public int getType(int index){
      return ((Integer)modelType.elementAt(index)).intValue();
  }
  
  /**
   * All five arrays must have equal length, otherwise nothing changes. Their length is not
   * compared with the peak count.
   */
  public void setResultError(double[] ea, double[] ed,double[] edr,
                double[] ef,double[] ep)
  {
    if (ea.length != ed.length)
      return ;
    if (ea.length != edr.length)
      return ;
    if (ea.length != ef.length)
      return ;
    if (ea.length != ep.length)
      return ;
      
    if(AmplitudeError.size()>0)
        AmplitudeError.removeAllElements();
    if(DampingError.size()>0)
        DampingError.removeAllElements();
    if(DampingRError.size()>0)
        DampingRError.removeAllElements();
    if(FrequencyError.size()>0)
        FrequencyError.removeAllElements();
    if(PhaseError.size()>0)
        PhaseError.removeAllElements();
   
    for (int i = 0; i < ea.length; i++)
    {
         AmplitudeError.addElement(new Double(ea[i]));
         DampingError.addElement(new Double(ed[i]));
         DampingRError.addElement(new Double(edr[i]));
         FrequencyError.addElement(new Double(ef[i]));
         PhaseError.addElement(new Double(ep[i]));
    }
  }
  

  /**
   * Sums the per-peak complex signals into signalResult and keeps each peak's signal in
   * signalResultComponent. metabolites[k] multiplies peak k point by point, and backSignal is
   * added unless a peak already models the background. Requires the peak Vectors, metabolites and
   * backSignal to span numberOfPoints points.
   */
  private void calculateFID(double[][][] metabolites, double[][] backSignal, int[] indexMacro){
        
	signalResult = new double[2][numberOfPoints];
	signalResultComponent = new double[getNbPeak()][2][numberOfPoints];
	double ar2,ai2,auxr,auxi,ci,cr,time,d,f,p,a;
        boolean backInBase = false;
        String name ="";
        double twopi = Math.PI * 2.0;
	int type;
        
        // a peak whose name starts like "BackModel" already models the background
        for(int k=0;k<Name.size();k++){
            name = getPeakNameAt(k);
            // regionMatches compares only the first four characters, "Back", so any name beginning
            // with them sets backInBase.
            if(name!=null && name.regionMatches(0,"BackModel",0,4)){
                backInBase=true;
            }
        }

        // echoes is read as it stands on entry; constructSpectrum assigns its own value only after
        // this method returns.
        if (echoes == 0){

            for (int i = 0; i < numberOfPoints; i++){

                ai2 = 0.0;
                ar2 = 0.0;
                ci = 0.0;
                cr = 0.0;
                // Time in thousands of sampling units: with T0 = 0 and samplingIntervalResult =
                // 0.5, point 4 gives time 0.002.
                time = T0/1000 + Math.abs(i)*this.samplingIntervalResult/1000;

                for (int k = 0; k < Amplitude.size();k++){
                    a = ((Double)Amplitude.elementAt(k)).doubleValue();
                    // The scaling cancels the /1000 in time: damping 0.01 becomes d = 20, and
                    // time*d = 0.002*20 = 0.04 = 4*0.01.
                    d = ((Double)Damping.elementAt(k)).doubleValue() * 1000 / this.samplingIntervalResult;
                    f = ((Double)Frequency.elementAt(k)).doubleValue() * 1000 / this.samplingIntervalResult;
                    p = ((Double)Phase.elementAt(k)).doubleValue();
                    type = ((Integer)modelType.elementAt(k)).intValue();
                    
                    auxr = 0.0;
                    auxi = 0.0;
		    // Lorentzian shape: an exponential envelope times a complex oscillation at frequency f
		    // with phase p.
		    if (type != GAUSSIENNE){
                        auxr= Math.exp((-time*d))*Math.cos(twopi*(time*f)+p);
                        auxi = Math.exp((-time*d))*Math.sin(twopi*(time*f)+p);
                    } else {
			// Gaussian exponent -time^2*|d|*d. A negative d makes it positive, and Math.exp
			// overflows to infinity just above 709, so larger exponents are held at exp(709).
			if (-time*time*Math.abs(d)*d < 709)
                        {
			    auxr = Math.exp(-time*time*Math.abs(d)*d)*Math.cos(twopi*(time*f)+p);
			    auxi = Math.exp(-time*time*Math.abs(d)*d)*Math.sin(twopi*(time*f)+p);
			}else
			{
			    auxr = Math.exp(709)*Math.cos(twopi*(time*f)+p);
			    auxi = Math.exp(709)*Math.sin(twopi*(time*f)+p);
			}                    
                    }

		    // Complex product a*(auxr + i*auxi)*(m0 + i*m1): the real part goes to cr, the
		    // imaginary part to ci.
		    ci = a*auxi*metabolites[k][0][i] + a*auxr*metabolites[k][1][i];
		    cr = a*auxr*metabolites[k][0][i] - a*auxi*metabolites[k][1][i];
                    
                    // With indexMacro, only peaks flagged 0 enter the total; flagged peaks still
                    // get their own component below.
                    if(indexMacro!=null){
                        if(indexMacro[k]==0){
                            ai2 = ai2 + ci;
                            ar2 = ar2 + cr;
                        }
                    } else {
                        ai2 = ai2 + ci;
                        ar2 = ar2 + cr;
                    }
                    
                    
                    // Components hold the peak alone, without background, whether or not the peak
                    // was summed into the total.
                    signalResultComponent[k][0][i] = cr;
                    signalResultComponent[k][1][i] = ci;
                }

                // When backInBase is true, backSignal is not read at all.
                if(backInBase){
                    signalResult[0][i] =  ar2;
                    signalResult[1][i] =  ai2;
                } else{
                    signalResult[0][i] =  ar2+backSignal[0][i];
                    signalResult[1][i] =  ai2+backSignal[1][i];
                }

            }
        } else {

            // second half of the echo, filled from the end backwards
            int i=1;
            // Walks from the last point back to index echoes with time 1, 2, 3... samples. For
            // example, with 8 points and echoes = 4, indices 7, 6, 5, 4 get times of 1 to 4
            // sampling intervals.
            for (int ind=numberOfPoints-1;ind>=echoes;ind--){
                ai2 = 0.0;
                ar2 = 0.0;
                ci = 0.0;
                cr = 0.0;
                time = i*this.samplingIntervalResult/1000;
                i++;
                for (int k = 0; k < Amplitude.size(); k++){
                    a = ((Double)Amplitude.elementAt(k)).doubleValue();
                    // This half uses DampingR and no T0 offset.
                    d = ((Double)DampingR.elementAt(k)).doubleValue() * 1000 / this.samplingIntervalResult;
                    f = ((Double)Frequency.elementAt(k)).doubleValue() * 1000 / this.samplingIntervalResult;
                    p = ((Double)Phase.elementAt(k)).doubleValue();
                    type = ((Integer)modelType.elementAt(k)).intValue();
                    
                    auxr = 0.0;
                    auxi = 0.0;
		    if (type != GAUSSIENNE) {
                        auxr= Math.exp((-time*d))*Math.cos(twopi*(time*f)+p);
			auxi = Math.exp((-time*d))*Math.sin(twopi*(time*f)+p);
		    }else{
			if (-time*time*Math.abs(d)*d < 709)
                        {
			    auxr = Math.exp(-time*time*Math.abs(d)*d)*Math.cos(twopi*(time*f)+p);
			    auxi = Math.exp(-time*time*Math.abs(d)*d)*Math.sin(twopi*(time*f)+p);
			}else
			{
			    auxr = Math.exp(709)*Math.cos(twopi*(time*f)+p);
			    auxi = Math.exp(709)*Math.sin(twopi*(time*f)+p);
			}
                    }

		    ci = a*auxi*metabolites[k][0][ind] + a*auxr*metabolites[k][1][ind];
		    cr = a*auxr*metabolites[k][0][ind] - a*auxi*metabolites[k][1][ind];
                    
                    if(indexMacro!=null){
                        if(indexMacro[k]==0){
                            ai2 = ai2 + ci;
                            ar2 = ar2 + cr;
                        }
                    } else {
                        ai2 = ai2 + ci;
                        ar2 = ar2 + cr;
                    }
                    
                    
                    signalResultComponent[k][0][ind] = cr;
                    signalResultComponent[k][1][ind] = ci;
                }
                
                // add back signal
                
                if(backInBase){
                    signalResult[0][ind] =  ar2;
                    signalResult[1][ind] =  ai2;
                } else{
                    signalResult[0][ind] =  ar2+backSignal[0][ind];
                    signalResult[1][ind] =  ai2+backSignal[1][ind];
                }
    

            }

            // Fills indices 0 to numberOfPoints-echoes-1 forward with Damping and T0, as in the
            // plain case.
            for (i = 0; i < numberOfPoints-echoes; i++){
                ai2 = 0.0;
                ar2 = 0.0;
                ci = 0.0;
                cr = 0.0;
                time = T0/1000 + Math.abs(i)*this.samplingIntervalResult/1000;

                for (int k = 0; k < Amplitude.size();k++){
                    a = ((Double)Amplitude.elementAt(k)).doubleValue();
                    d = ((Double)Damping.elementAt(k)).doubleValue() * 1000 / this.samplingIntervalResult;
                    f = ((Double)Frequency.elementAt(k)).doubleValue() * 1000 / this.samplingIntervalResult;
                    p = ((Double)Phase.elementAt(k)).doubleValue();
                    type = ((Integer)modelType.elementAt(k)).intValue();
                    
                    auxr = 0.0;
                    auxi = 0.0;
		    if (type != GAUSSIENNE)
		    {
                        // it's a lorentzienne
                        auxr= Math.exp((-time*d))*Math.cos(twopi*(time*f)+p);
			auxi = Math.exp((-time*d))*Math.sin(twopi*(time*f)+p);
		    }else
		    {
			if (-time*time*Math.abs(d)*d < 709)
                        {
			    auxr = Math.exp(-time*time*Math.abs(d)*d)*Math.cos(twopi*(time*f)+p);
			    auxi = Math.exp(-time*time*Math.abs(d)*d)*Math.sin(twopi*(time*f)+p);
			}else
			{
			    auxr = Math.exp(709)*Math.cos(twopi*(time*f)+p);
			    auxi = Math.exp(709)*Math.sin(twopi*(time*f)+p);
			}                                
                    }

		    ci = a*auxi*metabolites[k][0][i] + a*auxr*metabolites[k][1][i];
		    cr = a*auxr*metabolites[k][0][i] - a*auxi*metabolites[k][1][i];
                    
                    if(indexMacro!=null){
			if(indexMacro[k]==0){
			    ai2 = ai2 + ci;
			    ar2 = ar2 + cr;
			}
		    } else {
			ai2 = ai2 + ci;
			ar2 = ar2 + cr;
		    }
                    
                    signalResultComponent[k][0][i] = cr;
                    signalResultComponent[k][1][i] = ci;
                }

                if(backInBase){
                    signalResult[0][i] =  ar2;
                    signalResult[1][i] =  ai2;
                } else{
                    signalResult[0][i] =  ar2+backSignal[0][i];
                    signalResult[1][i] =  ai2+backSignal[1][i];
                }
            }
        }
        
  }
  
/**
 * Unit metabolite data (1 + 0i) and a zero background make each peak's pure model shape the
 * result.
 */
protected void constructSpectrum(double zeroOrder, double beginTime, double apodize, int zeroFilling, boolean areEchoes){
    
    double[][][] ones = new double[Amplitude.size()][2][numberOfPoints];
    double[][] zeros = new double[2][numberOfPoints];
    for (int i=0; i<numberOfPoints; i++){
        for (int j=0; j<Amplitude.size(); j++){
            ones[j][0][i] = 1;
            ones[j][1][i] = 0;
        }
        zeros[0][i] = 0;
        zeros[1][i] = 0;
    }
    constructSpectrum(zeroOrder, beginTime, apodize, zeroFilling, areEchoes, ones, zeros);

}
  
/**
 * Uses the supplied per-peak multipliers with a zero background.
 */
protected void constructSpectrum(double zeroOrder, double beginTime, double apodize, int zeroFilling, boolean areEchoes, double[][][] metaboliteData){

    Mrui.logger.info("ConstructSpectrum 0:"+zeroOrder+" bt:"+beginTime+" a:"+apodize+" z:"+zeroFilling+" e:"+areEchoes);

    double[][] zeros = new double[2][numberOfPoints];

    for (int i=0; i<numberOfPoints; i++){
        zeros[0][i] = 0;
        zeros[1][i] = 0;
    }
    constructSpectrum(zeroOrder, beginTime, apodize, zeroFilling, areEchoes, metaboliteData, zeros);

}
  

protected void constructSpectrum(double zeroOrder, double beginTime, double apodize, int zeroFilling, boolean areEchoes, double[][][] metaboliteData, double[][] BackSignal) {
      // The fresh array is all zero, so each peak index below 100 counts as flag 0 and is summed
      // into the total.
      int[] index = new int[100];
          constructSpectrum(zeroOrder,beginTime,apodize,zeroFilling,areEchoes,metaboliteData,BackSignal,index);
  }
  
protected void constructSpectrum(double zeroOrder, double beginTime, double apodize, int zeroFilling, boolean areEchoes, double[][][] metaboliteData, double[][] BackSignal,int[] indexMacro){

    // Guards the divisions by samplingIntervalResult in calculateFID and on the frequency axis
    // below.
    if (samplingIntervalResult == 0) {
      samplingIntervalResult = 1.0;
    }
    
    // Must run first: the apodization and FFT below read signalResult and signalResultComponent.
    calculateFID(metaboliteData, BackSignal, indexMacro);
    
    double twopi = Math.PI * 2;
    // Decay per point. For example, apodize 10 with samplingIntervalResult 0.5 gives 0.005, so
    // point 200 is weighted by exp(-1), about 0.37.
    double apoapo = apodize * samplingIntervalResult/1000;
    int mean=0;

    // Java zero-initialises the arrays, so the entries past numberOfPoints stay 0 as zero-filling
    // before the FFT.
    fftResult = new float[2][numberOfPoints + zeroFilling];
	fftResultComponent = new float[getNbPeak()][2][numberOfPoints + zeroFilling];
    signalApoViewResult = new float[2][numberOfPoints];
	signalApoViewResultComponent = new float[getNbPeak()][2][numberOfPoints];

    fftLength = numberOfPoints + zeroFilling;

      float zfact = 0.0f;

      if (areEchoes) {
        // Integer division already floors: 9 points give echoes = 4. This value drives the
        // apodization split here and the next calculateFID call.
        echoes = (int)Math.floor(numberOfPoints/2);
        mean   = echoes;
      }

      // apodization of the first part of the signal
      int i;
      // Without echoes, mean is 0 and this loop covers every point with a weight that decays from
      // 1.
      for (i = 0; i < numberOfPoints-mean; i++){
        zfact = (float)Math.exp(-(i * apoapo));
        fftResult[0][i] = (float) signalResult[0][i] * zfact;
        fftResult[1][i] = (float) signalResult[1][i] * zfact;
        

        
        signalApoViewResult[0][i] = fftResult[0][i];
        signalApoViewResult[1][i] = fftResult[1][i];
		for (int j = 0; j < getNbPeak(); j++){
		  fftResultComponent[j][0][i] = (float) signalResultComponent[j][0][i] * zfact;
		  fftResultComponent[j][1][i] = (float) signalResultComponent[j][1][i] * zfact;
		  signalApoViewResultComponent[j][0][i] = fftResultComponent[j][0][i];
		  signalApoViewResultComponent[j][1][i] = fftResultComponent[j][1][i];
		}
	}

	// apodization of the echo part, counted from the end
	int reversed = 0;
      // The echo part is weighted from the end, so index numberOfPoints-1 gets weight 1 and the
      // weights decay toward the middle.
      for (i = numberOfPoints-1; i >= numberOfPoints-mean; i--){
        zfact = (float)Math.exp(-(reversed * apoapo));
        reversed++;
        fftResult[0][i] = (float) signalResult[0][i] * zfact;
        fftResult[1][i] = (float) signalResult[1][i] * zfact;
        
        signalApoViewResult[0][i] = fftResult[0][i];
        signalApoViewResult[1][i] = fftResult[1][i];
		for (int j = 0; j < getNbPeak(); j++){
		  fftResultComponent[j][0][i] = (float) signalResultComponent[j][0][i] * zfact;
		  fftResultComponent[j][1][i] = (float) signalResultComponent[j][1][i] * zfact;
		  signalApoViewResultComponent[j][0][i] = fftResultComponent[j][0][i];
		  signalApoViewResultComponent[j][1][i] = fftResultComponent[j][1][i];
		}
        
      }
      
      // FFT
      Fft fftw = new Fft();
	try {
            // If direct_1D_Estim_fft throws, calcFFTD with true is used on the same data instead.
            fftResult = doubleToFloat(fftw.direct_1D_Estim_fft(floatToDouble(fftResult)));
	}catch (Exception e){
            fftResult = doubleToFloat(fftw.calcFFTD(floatToDouble(fftResult),true));
	}
	for (i = 0; i<getNbPeak(); i++){
	    try{
		fftResultComponent[i] = doubleToFloat(fftw.direct_1D_Estim_fft(floatToDouble(fftResultComponent[i])));
	    }catch (Exception e){
		fftResultComponent[i] = doubleToFloat(fftw.calcFFTD(floatToDouble(fftResultComponent[i]),true));
	    }
	}

      double[] temp = new double[numberOfPoints];
      for (int j = 0; j < numberOfPoints; j++) {
	// Frequency axis from -0.5/interval up to just below +0.5/interval. For example, 4 points at
	// interval 0.5 give -1, -0.5, 0, 0.5.
	temp[j] = (-0.5 + (1.0 * j) / numberOfPoints) / samplingIntervalResult;
      }

      double cos,sin,tempR,tempI,tempA;
      cos = Math.cos(twopi * (zeroOrder + beginTime * temp[0]));
      sin = Math.sin(twopi * (zeroOrder + beginTime * temp[0]));

	  minReal = 1.0E100;
	  minImag = 1.0E100;
	  minAbs = 1.0E100;

	  maxReal = -1.0E100;
	  maxImag = -1.0E100;
	  maxAbs = -1.0E100;

      // phase correction and min/max search
      for (i = 0; i < numberOfPoints; i++) {
        // zeroOrder is in turns (0.25 is a quarter turn), and beginTime adds a phase linear in
        // frequency. The rotation below multiplies each bin by exp(-i*angle).
        cos = Math.cos(twopi * (zeroOrder + beginTime * temp[i]));
        sin = Math.sin(twopi * (zeroOrder + beginTime * temp[i]));
        
        tempR = fftResult[0][i] * cos + fftResult[1][i] * sin;
        tempI = -fftResult[0][i] * sin + fftResult[1][i] * cos;
        
        fftResult[0][i] = (float)tempR;
        fftResult[1][i] = (float)tempI;
        
        tempA = Math.sqrt(tempR*tempR + tempI*tempI);
        
        if (minReal > tempR)
            minReal = tempR;
        if (minImag > tempI)
            minImag = tempI;
        if (minAbs > tempA)
            minAbs = tempA;
        
        if (maxReal < tempR)
            maxReal = tempR;
        if (maxImag < tempI)
            maxImag = tempI;
        if (maxAbs < tempA)
            maxAbs = tempA;
        
        // Each peak spectrum is rotated by the same angle as the total, but peak spectra do not
        // enter the min/max values.
        for (int j = 0; j<getNbPeak(); j++){
            tempR = fftResultComponent[j][0][i] * cos + fftResultComponent[j][1][i] * sin;
            tempI = -fftResultComponent[j][0][i] * sin + fftResultComponent[j][1][i] * cos;
            
            fftResultComponent[j][0][i] = (float)tempR;
            fftResultComponent[j][1][i] = (float)tempI;
        }
        
      }
  }
  
  public void removeComponentAt(int pos){
    // Each Vector is handled separately, so a Vector too short for pos (such as empty error
    // Vectors) does not stop removal from the others.
    try{Name.removeElementAt(pos);}catch(Exception e){}
    try{Amplitude.removeElementAt(pos);}catch(Exception e){}
    try{Damping.removeElementAt(pos);}catch(Exception e){}
    try{DampingR.removeElementAt(pos);}catch(Exception e){}
    try{Frequency.removeElementAt(pos);}catch(Exception e){}
    try{Phase.removeElementAt(pos);}catch(Exception e){}
    try{AmplitudeError.removeElementAt(pos);}catch(Exception e){}
    try{DampingError.removeElementAt(pos);}catch(Exception e){}
    try{DampingRError.removeElementAt(pos);}catch(Exception e){}
    try{FrequencyError.removeElementAt(pos);}catch(Exception e){}
    try{PhaseError.removeElementAt(pos);}catch(Exception e){}
    try{singularValues.removeElementAt(pos);}catch(Exception e){}
    try{modelType.removeElementAt(pos);}catch(Exception e){}
  }
  
  public int getNbPeak()
  {
    return Amplitude.size();
  }
  
  /**
   * Returns [amplitude, damping, dampingR, frequency, phase, type], with the stored Double and
   * Integer objects; null for an index out of range.
   */
  public Vector getResultOfOnePeak(int index)
  {
    if (index < 0) return null;
    if (index >= Amplitude.size()) return null;
    
    Vector temp = new Vector();
    
    temp.addElement(Amplitude.elementAt(index));
    temp.addElement(Damping.elementAt(index));
    temp.addElement(DampingR.elementAt(index));
    temp.addElement(Frequency.elementAt(index));
    temp.addElement(Phase.elementAt(index));
    temp.addElement(modelType.elementAt(index));
    
    return temp;
  }
  
  public Vector getResultErrorsOfOnePeak(int index)
  {
    if (index < 0) return null;
    if (index >= getNbPeak()) return null;
		
    Vector temp = new Vector();
	
    // Returns null when no errors have been set. The order is [amplitude, damping, dampingR,
    // frequency, phase].
    if (!AmplitudeError.isEmpty()){
      temp.addElement(AmplitudeError.elementAt(index));
      temp.addElement(DampingError.elementAt(index));
      temp.addElement(DampingRError.elementAt(index));
      temp.addElement(FrequencyError.elementAt(index));
      temp.addElement(PhaseError.elementAt(index));
	}else {
      return null;
    }

    return temp;
  }
  
  /**
   * Returns [minReal, maxReal, minImag, maxImag, minAbs, maxAbs] over every bin of fftResult,
   * including the zero-filled tail. This can differ from the fields, which cover only the first
   * numberOfPoints bins.
   */
  public double[] getMinMax()
  {
    double tempReal, tempImag;
    
    double[] temp = new double[6];
    temp[0] = 1.e100;
    temp[1] = -1.e100;
    temp[2] = 1.e100;
    temp[3] = -1.e100;
    temp[4] = 1.e100;
    temp[5] = -1.e100;
    
    double tempAbs;
    
    // find min/max
    for (int i = 0; i < fftResult[0].length; i++) {
      tempReal = fftResult[0][i];
      tempImag = fftResult[1][i];
      
      tempAbs = Math.sqrt(tempReal*tempReal + tempImag*tempImag);
      
      if (temp[0] > tempReal)
	temp[0] = tempReal;
      if (temp[1] < tempReal)
	temp[1] = tempReal;
      if (temp[2] > tempImag)
	temp[2] = tempImag;
      if (temp[3] < tempImag)
	temp[3] = tempImag;
      if (temp[4] > tempAbs)
	temp[4] = tempAbs;
      if (temp[5] < tempAbs)
	temp[5] = tempAbs;		
    }    
    return temp;
  }
  
  public void setPH(double pH){
        this.pH = pH;
  }
  
  public double getPH(){
        return this.pH;
  }
  
  public void setPH(double pkA, double FreqPi, double FreqPcr, double FreqATP){
        // pH = pkA + log10((FreqPi-FreqATP)/(FreqATP-FreqPcr)). When FreqATP lies midway between
        // the other two, the ratio is 1 and pH equals pkA; a negative ratio yields NaN.
        setPH(pkA + (java.lang.Math.log((FreqPi-FreqATP)/(FreqATP-FreqPcr)) / java.lang.Math.log(10.0)));
  }
  
  public void setPHError(double pHError){
        this.pHError = pHError;
  }
  
  public double getPHError(){
        return this.pHError;
  }
  
  public void setPHError(double pkA, double FreqPi, double FreqPcr, double FreqATP, double FreqError){
        // FreqError times the magnitude of the derivative, with respect to FreqATP, of the natural
        // log of the ratio used in setPH.
        setPHError(FreqError * Math.abs((FreqPcr-FreqPi) / ((FreqPi-FreqATP)*(FreqATP-FreqPcr))));
  }
  
  public void setMg(double Mg){
      this.Mg = Mg;
  }
  
  public double getMg(){
      return this.Mg;
  }
  
  public void setEchoes(int e){
      echoes = e;
  }
  
  public int getEchoes(){
    return echoes;
  }
  
  public void setMg(double bATP, double EbATP, double PCr, double EPCr){
        
	// delt must lie between -18.58 and -15.74, or a power of a negative base gives NaN. For
	// example, delt = -16.74 gives 1.84^0.42 / 1.0^0.84, about 1.292, so pMg is about 4.129 and Mg
	// about 0.0743.
	double delt = bATP - PCr;
        double pMg = 4.24 - (Math.log(Math.pow((18.58+delt),0.42)/Math.pow((-15.74-delt),0.84)))/Math.log(10);
        setMg(Math.pow(10,-pMg)*1000);
	
	// error propagation
	double Ed;
	// bATP and PCr enter only through their difference, so their errors are combined in
	// quadrature.
	Ed = Math.sqrt(EbATP*EbATP+EPCr*EPCr);
	double derivative;
	// Reads the field that setMg assigned just above, so the order of these two calls matters.
	derivative = Mg*((0.42/(18.58+delt))+(0.84/(-15.74-delt)));
	setMgError(derivative*Ed);
  }
	
	// iterates pMg(pH) and pH(Mg) until the pH converges
	public void setMgPHMuscle(double bATP, double EbATP, double PCr, double EPCr, double pI, double EpI)
	{
		// Fixed-point iteration: pMg from the current pH, Mg from pMg, then a new pH from Mg. It
		// stops when successive pH values differ by less than 0.001, or after 100000 rounds.
		double x = 6.98; // arbitrary starting pH
		int nb = 0;
		boolean again = true;
		double xn = 0;
		double pMg = 0;
		double Mg = 0;
		while (again && nb<100000)
		{
			pMg = calculatepMgAccordPh(x, PCr, bATP);
			Mg = Math.pow(10.0,-pMg)*1000;
			xn = calculatepHAccordpMg(Mg, pI, PCr);
			if (Math.abs(xn-x)<0.001)
				again =false;
			else
			{
				nb++;
				x = xn;
			}
		}
		// The local Mg shadows the field; its last value is stored here. If the loop ran out of
		// rounds, the last iterate is stored.
		setMg(Mg);
		setPH(xn);

	double pIfc = (pI-PCr);

	// from pI dependence
	double delta   = (pIfc-3.245);
	double delta_c = (5.778-pIfc);

	// Derivative of log10((p-3.245)/(5.778-p)) with respect to pI; the PCr derivative is its
	// negative because p = pI - PCr.
	double dPHdPI=(1/java.lang.Math.log(10.0))*(5.778-3.245)/(delta_c*delta);
	double dPHdPCr=(1/java.lang.Math.log(10.0))*(3.245-5.778)/(delta_c*delta);
	double dPHdbATP = 0.0;

	// from Mg dependence
	double b0 = -0.005;
	double C1 = -25.66;
	double dd1 = 0.105;
	double dd2 = 0.218;
	double a2 = 0.128;
	// x is the last value before xn, so it lies within 0.001 of the stored pH at convergence.
	double pH = x;
	double dph = pH - 7.0;
	double dd = dd1 + dd2*dph*dph;
	double da1 = -0.2;
	double da2 = -0.285;
	double da = da1 + da2*dph;
	double C2 = 3.728;
	double C3 = -15.695;
	double deltaP = bATP-PCr-C3;
	double dPMgadPI = 0.0;

	// These constants repeat those in calculatepMgAccordPh. Changing one set without the other
	// makes the propagated error describe a different model from the value.
	double dPMgadbATP = -Mg*java.lang.Math.log(10.0)*(C1/dd*Math.exp(deltaP/dd)/Math.pow(C2-Math.exp(deltaP/dd),2.0) + 2.0*a2*deltaP + da);
	double dPMgadPCr = -Mg*java.lang.Math.log(10.0)*(-C1/dd*Math.exp(deltaP/dd)/Math.pow(C2-Math.exp(deltaP/dd),2.0) - 2.0*a2*deltaP - da + b0);

	// The pH error combines only the pI and PCr errors in quadrature; the Mg error combines the
	// PCr and bATP errors.
	setPHError( java.lang.Math.sqrt(EpI*EpI*java.lang.Math.pow(dPHdPI,2) + EPCr*EPCr*java.lang.Math.pow(dPHdPCr,2)) );
	setMgError( java.lang.Math.sqrt(EPCr*EPCr*java.lang.Math.pow(dPMgadPCr,2) + EbATP*EbATP*java.lang.Math.pow(dPMgadbATP,2)) );
	}
	
	private double calculatepMgAccordPh(double ph, double pCr, double bATP)
	{
		// Parameters for intracellular assignment
		double ag0= 10.43;

		double C1= -25.66;
		double C2= 3.728;
		double C3= -15.695;
		double a2= 0.128;
		double b0= -0.005;
		double dd1= 0.105;
		double dd2= 0.218;
		double da1= -0.2;
		double da2= -0.285;
		double bh= 7.0;
		double dPCr= 27.0;
		double dph = ph-bh;
		double ddeltaP = pCr-dPCr;
		double dd = dd1+dd2*dph*dph;
		double da = da1+da2*dph;
		double deltaP = bATP-pCr-C3;
		// pMg = ag0 + C1/(C2 - exp(deltaP/dd)) + da*deltaP + a2*deltaP^2 + b0*(pCr-27), where dd
		// and da vary with pH - 7. At pH 7, dd = 0.105 and da = -0.2.
		return(ag0 + C1 / (C2 - java.lang.Math.exp(deltaP/dd)) + da*deltaP + a2*deltaP*deltaP + b0*ddeltaP );
	}
	
	private double calculatepHAccordpMg(double MgConc, double pIdata, double pcr)
	{
		double p = pIdata - pcr;
		// p must lie between 3.245 and 5.778 or the log gives NaN. At the midpoint 4.5115 the log
		// term is 0 and pH = 6.706 - 0.0307*MgConc.
		return 6.706 - 0.0307 * MgConc + java.lang.Math.log( (p - 3.245)/ (5.778 - p) ) / java.lang.Math.log(10); 
	}


  public void setMgError(double MgError){
        this.MgError = MgError;
  }
  
  public double getMgError(){
        return this.MgError;
  }
    
    private float[][] doubleToFloat(double[][] d){
        
        // Copies only rows 0 and 1, sized by row 0, so the input must have at least two rows of
        // equal length.
        float f[][] = new float[2][d[0].length];
        for (int i=0; i<f[0].length; i++){
            try{
                f[0][i] = (float) d[0][i];
            } catch (Exception e) {
                f[0][i] = Float.MAX_VALUE;
            }
            try{
                f[1][i] = (float) d[1][i];
            } catch (Exception e) {
                f[1][i] = Float.MAX_VALUE;
            }
        }
        return f;
    }
    
    
    private double[][] floatToDouble(float[][] f){
        
        // Null stays null, which lets the getters return null after destroySignals.
        if (f == null) return null;
        double d[][] = new double[2][f[0].length];
        for (int i=0; i<d[0].length; i++){
            try{
                d[0][i] = f[0][i];
            } catch (Exception e) {
                d[0][i] = Double.MAX_VALUE;
            }
            try{
                d[1][i] = f[1][i];
            } catch (Exception e) {
                d[1][i] = Double.MAX_VALUE;
            }

        }
        
        return d;
        
    }
    
    private float[][][] doubleToFloat(double[][][] d){
        
        float f[][][] = new float[d.length][2][d[0][0].length];
        for (int j=0; j<f.length; j++){
            for (int i=0; i<f[0][0].length; i++){
                try{
                    f[j][0][i] = (float) d[j][0][i];
                } catch (Exception e) {
                    f[j][0][i] = Float.MAX_VALUE;
                }
                try{
                    f[j][1][i] = (float) d[j][1][i];
                } catch (Exception e) {
                    f[j][1][i] = Float.MAX_VALUE;
                }
                
            }
        }
        return f;
    }
    
    private double[][][] floatToDouble(float[][][] f) {
        
        double d[][][];
        // Null or empty input gives a zero-length array, never null.
        if(f == null ||f.length==0){
            d = new double[0][2][0];
        } else {
            // The row length comes from the first peak's real row, so every peak must have the
            // same length.
            d = new double[f.length][2][f[0][0].length];
            for (int j=0; j<d.length; j++){
                for (int i=0; i<d[0][0].length; i++){
                    try{
                        d[j][0][i] = f[j][0][i];
                    } catch (Exception e) {
                        d[j][0][i] = Double.MAX_VALUE;
                    }
                    try{
                        d[j][1][i] = f[j][1][i];
                    } catch (Exception e) {
                        d[j][1][i] = Double.MAX_VALUE;
                    }
                    
                }
            }
        }
        return d;
    }

  public void setPeakName(String[] name)
  {
    for (int i = 0; i < name.length; i++)
    {
        // Inserts at positions 0, 1, ..., so existing names shift after the new ones. For example,
        // [X] with [A, B] becomes [A, B, X].
        Name.insertElementAt(name[i],i);
    }
  }

  public String getPeakNameAt(int pos) {
        return (String)Name.elementAt(pos);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        FIDResult returnValue = (FIDResult)super.clone();
        // clone() on a 2-D array copies only the outer level, so the real and imaginary rows, and
        // each peak's rows below, stay shared. signalResultComponent and the apodized views are
        // not copied at all. Signals not built (before constructSpectrum or after destroySignals)
        // stay null in the copy.
        if (this.signalResult != null) {
            returnValue.signalResult = this.signalResult.clone();
            returnValue.fftResult = this.fftResult.clone();
            returnValue.fftResultComponent = this.fftResultComponent.clone();
        }
        // Vector.clone copies the list but shares its elements. As filled by this class, these are
        // immutable Double, Integer and String objects, so the two results can change their lists
        // independently.
        returnValue.Name = (Vector)this.Name.clone();
        returnValue.modelType = (Vector)this.modelType.clone();
        returnValue.singularValues = (Vector)this.singularValues.clone();
        returnValue.Amplitude = (Vector)this.Amplitude.clone();
        returnValue.Damping = (Vector)this.Damping.clone();
        returnValue.DampingR = (Vector)this.DampingR.clone();
        returnValue.Frequency = (Vector)this.Frequency.clone();
        returnValue.Phase = (Vector)this.Phase.clone();
        returnValue.AmplitudeError = (Vector)this.AmplitudeError.clone();
        returnValue.DampingError = (Vector)this.DampingError.clone();
        returnValue.DampingRError = (Vector)this.DampingRError.clone();
        returnValue.FrequencyError = (Vector)this.FrequencyError.clone();
        returnValue.PhaseError = (Vector)this.PhaseError.clone();
        
        return returnValue;
    }
}

package bribetor.preprocessing;

import bribetor.Data;
import bribetor.conversion.FileManagementWrite;
import bribetor.conversion.fileMru;
import bribetor.quantitation.Svd;
import bribetor.utils.MrsiTxtReader;

import java.io.File;

/**
 * remove the water of .mrui files (command line version)
 * <p>
 * USES
 * -Data,
 * -MrsiTxtReader,
 * -FileManagementWrite,
 */

public class SVDSuppCmdLine
{
	public SVDSuppCmdLine()
	{
	}
	/**print to standard output the description of how to use this program*/
	public void printUsage()
	{
		System.out.println("usage : waterSupp [-b bounds] [-m mrsi.txt] data1.mrui ...");
		System.out.println("-m mrsi.txt  : if specified, give the selection of voxels to quantitate");
		System.out.println("-k nbComponent : number of Component used in HLSVD");
		System.out.println("-b bounds1 bounds2 : frequency bounds of the water (in Hz) with bounds1<bounds2");
		System.out.println("the data is a .mrui file");
		System.out.println("option must be given before data files.");
	}

	/**
	 * launch processing SVD water suppression on the given data file
	 * the suppressed signals are saved in a file with the same name
	 * as the data file  with "SVDSup" suffixed
	 * @param datafile the name of the input file
	 * @param mrsiFile the name of the mrsi file , can be null
	 * @param k the number of multilorentzian signals taken into account in the HLSVD
	 * @param bounds the array of frequency bounds to suppress in Hz
	 */
	public void launch(String datafile,String mrsiFile,int k,double bounds[])
	{
		Data data=null;
		String outfile=null;
		try
		{
			System.out.println("datafile="+datafile);
			// This strips the last five characters, the ".mrui" extension. A shorter name throws,
			// is reported, and the file is skipped.
			outfile=datafile.substring(0,datafile.length()-5);
			System.out.println("outfile="+outfile);
		}catch(IndexOutOfBoundsException e){
			System.out.println(e.getMessage());
			e.printStackTrace();
			return;
		}
		try{
			data=new fileMru(datafile).loadMru();
			// Each signal gets a four-digit index, so signal 7 of "scan" is named
			// "scan_0007.mrui".
			java.text.DecimalFormat extensionNumberFormat=new java.text.DecimalFormat("0000");
			for(int i=0;i<data.getSignalsNb();i++){
				data.getFIDAt(i).SetName(new File(outfile).getName()+"_"+extensionNumberFormat.format(i)+".mrui");
			}

		}catch(java.io.FileNotFoundException e){
			System.out.println("File "+datafile+" not found");
			return;
		}catch(Exception e){
			System.out.println("Error when loading file "+datafile);
			System.out.println(e.getMessage());
			return;
		}

		boolean mrsiSel[][]=null;
		if(mrsiFile!=null)
		{
			try{
				// The selection array sets the voxel grid: its first dimension is the width and
				// its second is the height.
				mrsiSel=MrsiTxtReader.read(new File(mrsiFile));
				data.dataWidthForMrsi=mrsiSel.length;
				data.dataHeightForMrsi=mrsiSel[0].length;
			}catch(Exception ex){
				System.out.println("Error while reading mrsi file");
				System.out.println(ex.getMessage());
				// A bad mrsi file ends the whole run, while a bad data file only skips that file.
				System.exit(1);
			}
		}
		Data dataWS=processSVD(data,k,bounds,mrsiSel);
		saveResults(dataWS,outfile);
	}
	/**
	 * to save the suppressed signals in a new .mrui file
	 * @param data the data to save
	 * @param basename the basename of the file to write
	 */

	public void saveResults(Data data,String basename)
	{
		// There is one entry per processed signal. If the data is empty, such as after the echo
		// branch, a file with no signals is written.
		double newSigs[][][]=new double[data.getSignalsNb()][][];
		for(int i=0;i<newSigs.length;i++){
			newSigs[i]=data.getSignal(i);
		}
		try{
			FileManagementWrite.SaveMruFromRawSignalS(
					basename+"_SVDSup",
					data.stepTime,
					data.B0,
					data.transmitterFreq,
					data.nucleus,
					data.hzref,
					data.ppmref,
					data.zeroOrderPhase,
					data.beginTime,
					data.getOriginalLength(),
					newSigs);

		}catch(java.io.IOException e)
		{
			System.out.println("unable to save the new file");
		}
	}
	/**
	 * do the SVD suppression
	 * @param data the data to process
	 * @param k the number of multilorentzian signals taken into account in the HLSVD
	 * @param bounds the array of frequency bounds to suppress in Hz
	 * @param mrsiSelectionArray the array defining for each voxel if it must be taken (true) or not (false)
	 * @return the new data
	 */
	protected Data processSVD(Data data,int k,double[] bounds, boolean mrsiSelectionArray[][])
	{
		Data dataWaterSupp=new Data();
		int iEchoMax=-1;//calculate the point number between the two echo (in most cases it is almost half the number of point of the echo)
		if(data.areEchoes)
		{
			iEchoMax=data.getMaxIndexFromSerie();
		}
		// Here nothing is added to the result, so the returned data holds no signals.
		if (iEchoMax >= 2 && iEchoMax <= data.getOriginalLength() - 3)
		{
			System.out.println("The signal is considered as an echo; for th moment nothing is done in this case !!!");
		}else {
			if (data.areEchoes) System.out.println("Warning: Invalid Echoes... Quantifying as FIDs");
			for (int iSignal = 0; iSignal < data.getSignalsNb(); iSignal++) {
				System.out.println("Signal " + (iSignal+1) + " out of " + data.getSignalsNb() + " is being processed");
				double signalTemp[][] = data.getSignal(iSignal);
				Data dataTemp = new Data();
				// export parameters to dataWaterSupp
				dataWaterSupp.setStepTime(data.stepTime);
				dataWaterSupp.B0 = data.B0;
				dataWaterSupp.setTransmitterFrequency(data.getTransmitterFrequency());
				dataWaterSupp.nucleus = data.nucleus;
				dataWaterSupp.setErfrequency(data.getErfrequency());
				dataWaterSupp.setPhases(data.zeroOrderPhase, data.beginTime);
				dataWaterSupp.hzref = data.hzref;
				dataWaterSupp.ppmref = data.ppmref;

				// export parameters to dataTemp
				dataTemp.setStepTime(data.stepTime);

				// The signal is added unchanged first, so unselected voxels and signals with no
				// component in the bounds are saved as they are.
				dataWaterSupp.addSignal(signalTemp);
				dataTemp.addSignal(signalTemp);

				// dataTemp holds exactly this one signal, so every result read below uses index 0.
				dataTemp.findResult();

/////////////BEGIN WATER REMOVAL
				int dataWidth = 1,dataHeight = 1;
				if(mrsiSelectionArray!=null) {
					dataWidth = data.dataWidthForMrsi;
					dataHeight = data.dataHeightForMrsi;
				}

				// Signals are laid out row by row. With width 16, signal 35 maps to [3][2].
				if (mrsiSelectionArray != null && mrsiSelectionArray[iSignal % dataWidth][iSignal / dataWidth] == false)	{

					// Unselected voxels skip the decomposition and get a zeroed result of k
					// entries.
					dataTemp.result.addFID(0L, data.stepTime);// temporary signal
					dataTemp.result.setResultAt(0, new double[k], new double[k], null, new double[k], new double[k]);
					dataTemp.result.setSingularValuesAt(0, new double[k]);

				} else {
					new Svd(2,dataTemp,data.getOriginalLength()/2,k,
							data.getOriginalLength(),true,false,null,0);

					// 1 marks a component lying inside one of the frequency bounds
					int[] numToRemove = new int[dataTemp.result.getNBPeakOfFIDAt(0)];
					int nbOfComp=0;
					double[] freqSVD=new double[dataTemp.result.getNBPeakOfFIDAt(0)];
					java.util.Vector tempF = dataTemp.result.getFrequencyAt(0);

					for (int iComponent=0; iComponent<numToRemove.length; iComponent++)    {
						// The factor 1000/stepTime puts frequencies on the Hz scale of the bounds.
						// With stepTime 0.5, a value of 0.01 becomes 20.
						freqSVD[iComponent]=((Double)tempF.elementAt(iComponent)).doubleValue()*1000/data.stepTime;
						numToRemove[iComponent] = 0;
						// Bounds are read as (low, high) pairs and must have even length. With no
						// bounds, nothing is removed.
						for (int l=0; l<bounds.length;l+=2)
						{
							if (freqSVD[iComponent]>=bounds[l] && freqSVD[iComponent]<=bounds[l+1])
							{
								// A component lying in two overlapping ranges is counted twice in
								// nbOfComp but is still flagged, and subtracted, only once.
								numToRemove[iComponent] = 1;
								nbOfComp++;
							}
						}
					}//end for iComponent

					if (nbOfComp > 0) //if there is at least one component to remove
					{
						for (int iComponent = 0; iComponent < numToRemove.length; iComponent++)
						{
							if (numToRemove[iComponent] == 1)
							{
								double daComponent[][] = dataTemp.result.getSignalComponent(0)[iComponent];//get the water component
								for (int iDataPoint = 0; iDataPoint < dataTemp.getOriginalLength(); iDataPoint++)
								{
									// Each flagged component's real and imaginary parts are
									// subtracted point by point over the original length.
									signalTemp[0][iDataPoint] -= daComponent[0][iDataPoint];
									signalTemp[1][iDataPoint] -= daComponent[1][iDataPoint];
								}
							}
						}
						dataWaterSupp.setDataOfSignal(iSignal, signalTemp);
					}//end if (nbOfComp>0)

				}

			}//end for iSignal
		}
		return dataWaterSupp;
	}
	public static void main(String args[])
	{
		SVDSuppCmdLine svdscl=new SVDSuppCmdLine();
		if(args.length==0)
		{
			svdscl.printUsage();
			System.exit(1);
		}
		String mrsiFile=null;
		int k=25;
		java.util.Vector vectBounds=new java.util.Vector();
		int next=0;
		boolean optionsDone=false;
		// Options are read only until the first argument that is not -m, -k or -b. Everything from
		// there on is taken as a data file.
		while(next<args.length&&!optionsDone)
		{
			if(args[next].equals("-m"))
			{
				if(next+1==args.length)
				{
					System.out.println("mrsi file not given");
					svdscl.printUsage();
					System.exit(1);
				}else{
					mrsiFile=args[next+1];
					next+=2;
				}
			}else if(args[next].equals("-k"))
			{
				if(next+1==args.length)
				{
					System.out.println("number of Components not given");
					svdscl.printUsage();
					System.exit(1);
				}else{
					// A non-numeric value throws NumberFormatException, which is not caught.
					k=new Integer(args[next+1]).intValue();
					next+=2;
				}
			}else if(args[next].equals("-b"))
			{
				// Two values must follow -b.
				if(next+2>=args.length)
				{
					System.out.println("frequency bounds  not given");
					svdscl.printUsage();
					System.exit(1);
				}else{
					double arg0=new Double(args[next+1]).doubleValue();
					double arg1=new Double(args[next+2]).doubleValue();
					vectBounds.addElement(new Double(arg0));
					vectBounds.addElement(new Double(arg1));
					// Bounds must satisfy low < high. Equal or reversed bounds end the run.
					if(arg0>=arg1)
					{
						System.out.println("frequency bounds  not given in the good order b1<b2 or are equal");
						svdscl.printUsage();
						System.exit(1);
					}
					next+=3;
				}
			}else{
				optionsDone=true;
			}
		}
		double[] bounds=new double[vectBounds.size()];
		// vectBounds always holds whole pairs, so stepping by two stays in range.
		for(int l=0; l< vectBounds.size();l+=2)
		{
			bounds[l] =((Double)vectBounds.elementAt(l)).doubleValue();
			bounds[l+1] =((Double)vectBounds.elementAt(l+1)).doubleValue();
			System.out.println("bounds "+bounds[l]+" "+bounds[l+1]);
		}
		// Each file is processed on its own. A load failure skips only that file.
		for(int i=next;i<args.length;i++){
			svdscl.launch(args[i],mrsiFile,k,bounds);
		}
	}
}

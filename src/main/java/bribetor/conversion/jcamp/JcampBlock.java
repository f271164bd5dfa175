package bribetor.conversion.jcamp;

import bribetor.Mrui;
import bribetor.constantInterface;
import bribetor.conversion.FileManagementRead;
import bribetor.conversion.filerror;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class JcampBlock implements constantInterface {
	
	public static Vector RequiredLabelGen=null;
	
	public static Vector RequiredLabelLin=null;
	
	public static Vector RequiredLabelDat=null;
	
	public static Vector RequiredLabelXYDATA=null;
	
	public static Vector RequiredLabelNTUPLES=null;
	
	public static Vector ForbidenLabelLin=null;

	public static Vector ForbidenLabelDat=null;

	
	//parent block, null for the root block
	private JcampBlock parent=null;
	
	private Vector childBlock = null;
	
	private HashMap LabelMap=null;
	
	//the title of the block (and one of the first label to come)
	private String Title=null;
	
	//the datatype of the block (and one of the first label to come).
	//eighther LINK or NMR data
	private String DataType=null; 
	
	//if the block is a Data one, gives the dataClass otherwise null.
	//value can be XYDATA, XYPOINTS, PEAK TABLE, PEAK ASSIGNEMENTS or NTUPLES
	private String DataClass=null;
	
	private int numberOfPoint = 0;
	
	private double[][] values=null;
	
	private Vector vecOfHash=null;
	
	private double[][] Signal=null;
	
	private double StepTime;
	private double BeginTime=0.0;
	private double Ph0=0.0;
	private double B0;
	private String Nucleus;
	private double TransmitterFreq;
	
	//status of the block
	private boolean valid = false;
	
	//have it the meaning of "has absorb every line untile the END"
	private boolean close = false;
	
	private boolean isData = false;
	
	private boolean isNtuples = false;
	
	private String invalidCause = null;
	
	//This static field reference the current "active" block
	//the one where to add the Labels
	private static JcampBlock activeBlock=null;
	
	/**
	 * The lists are checked in the order given here, so the first absent label is the one
	 * reported.
	 */
	static
	{
		//definition of the GENeral REQuired LABel (necessary in any type
		//of block (child or parent).
		
		//if that failed, it fails the block The label are ( in order)
		RequiredLabelGen = new Vector();
		RequiredLabelGen.add("##TITLE=");
		RequiredLabelGen.add("##JCAMPDX=");
		RequiredLabelGen.add("##DATATYPE=");
		RequiredLabelGen.add("##END=");
		
		//Required LABel present ONLY in linked Block
		//The label are ( in order)
		RequiredLabelLin = new Vector();
		RequiredLabelLin.add("##BLOCK=");
		
		ForbidenLabelLin = new Vector();
		ForbidenLabelLin.add("##DATACLASS=");
		
		//Required LABel present ONLY in data Block
		//The label are ( in order)
		RequiredLabelDat = new Vector();
		RequiredLabelDat.add("##.OBSERVEFREQUENCY=");
		
		RequiredLabelDat.add("##.OBSERVENUCLEUS=");
		RequiredLabelDat.add("##DATACLASS=");
		
		RequiredLabelXYDATA = new Vector();
		RequiredLabelXYDATA.add("##YUNITS=");
		RequiredLabelXYDATA.add("##XUNITS=");
		RequiredLabelXYDATA.add("##FIRSTX=");
		RequiredLabelXYDATA.add("##LASTX=");
		RequiredLabelXYDATA.add("##XFACTOR=");
		RequiredLabelXYDATA.add("##YFACTOR=");
		RequiredLabelXYDATA.add("##NPOINTS=");
		
		
		RequiredLabelNTUPLES = new Vector();
		RequiredLabelNTUPLES.add("##NTUPLES=");
		RequiredLabelNTUPLES.add("##VARNAME=");
		RequiredLabelNTUPLES.add("##SYMBOL=");
		RequiredLabelNTUPLES.add("##VARTYPE=");
		RequiredLabelNTUPLES.add("##VARFORM=");
		RequiredLabelNTUPLES.add("##VARDIM=");
		RequiredLabelNTUPLES.add("##UNITS=");
		RequiredLabelNTUPLES.add("##FIRST=");
		RequiredLabelNTUPLES.add("##LAST=");

		
		ForbidenLabelDat = new Vector();
		ForbidenLabelDat.add("##BLOCK=");
	}
	
	/** constructor ,"active block" is the one on wich to add the data
	 * "this" is set as the active block
	 * 
	 * @param par the par block
	 */
	public JcampBlock(JcampBlock par)
	{
		parent=par;
		LabelMap=new HashMap();
		// A new block becomes active at once; it joins its parent's children only when it is
		// closed.
		activeBlock=this;
		childBlock=new Vector();
	}
	
	/**
	 * Must only be called while a block is active; closing the root block leaves no active block.
	 */
	public static void closeActiveBlock()
	{ // this procedure close the active block and set the parent
		//ACTIVE block if there is one.
		activeBlock.close=true;
		if (activeBlock.parent!=null)
			activeBlock.parent.childBlock.add(activeBlock);
		activeBlock=activeBlock.parent;
	}
	
	public static JcampBlock getActiveBlock()
	{
		return activeBlock;
	}
	
	//get the string cacacitrized by a label (like ##NUCLEUS)
	private static String getValue (String key,HashMap mapToSearch)
	{// for example getValue("##NUCLEUS",Map)
		return specialString.concat((Vector)mapToSearch.get(key));
	}

	//reverse a table 
	private static double[] reverseArray(double[] array,int numberOfPoint)
	{
		// Only the first numberOfPoint entries are used; [1, 2, 3] becomes [3, 2, 1].
		double [] tempArr=new double[numberOfPoint];
		for (int count=0;count<numberOfPoint;count++)
			tempArr[count]=array[numberOfPoint - 1-count];
		return tempArr;
	}
	
	//each point takes at least one character of the data lines
	private static void checkPointCount(int numberOfPoint, Vector lines) throws filerror
	{
		long available = 0;
		for (int count = 0; count < lines.size(); count++)
			available += ((String)lines.elementAt(count)).length();
		if (numberOfPoint < 0 || numberOfPoint > available)
			throw new filerror("invalid number of points : "+numberOfPoint);
	}
	
	public String getInvalidcause() {
		return invalidCause;
	}
	
	public Vector getChild() {
		return childBlock;
	}

	public double getStepTime() {
		return StepTime;
	}
	
	public double getPh0() {
		return Ph0;
	}

	public double getB0() {
		return B0;
	}
	
	/**
	 * Case-sensitive match; any other nucleus gives -1. Nucleus is only set by handleNTUPLES.
	 */
	public double getNucleus() {
		if(Nucleus.compareTo("F")==0) return 3.0;
		if(Nucleus.compareTo("P")==0) return 1.0;
		if(Nucleus.compareTo("H")==0) return 0.0;
		if(Nucleus.compareTo("Na")==0) return 4.0;
		if(Nucleus.compareTo("C")==0) return 2.0;
		return -1;
	}

	public double getTransmitterFreq() {
		return TransmitterFreq;
	}

	public double getHzRef() {
		double hzref=357.3;
		return hzref;
	}
	
	public double getPpmRef() {
		double ppmref=0.0;
		return ppmref;
	}
	
	
	public JcampBlock getParent() {
		return parent;
	}


	public HashMap getMap() {
		return LabelMap;
	}


	public String getDataType() {
		return DataType;
	}


	public String getDataClass() {
		return DataClass;
	}


	public boolean getClosed() {
		return close;
	}


	public double[][] getSignal() {
		return Signal;
	}


	public double getBeginTime() {
		return BeginTime;
	}


	//add a vector of values corresponding the the label present in the
	//first index of the vector, to a given Map 
	public void AddLabel(Vector vec,HashMap mapToUp)
	{
		// The label is removed from vec and the same vector, not a copy, is stored as its values;
		// callers must not reuse vec afterwards.
		String LastLabel=(String)vec.elementAt(0);
		vec.remove(LastLabel);
		mapToUp.put(specialString.cleanLabel(LastLabel),vec);
	}
	
	//simply concat the given vector to the vector corresponding to he given label
	public void AddSimple(String last, Vector vec, HashMap mapToUp) 
	{
		// The label must already be in the map.
		Vector tempVec=(Vector)mapToUp.get(last);
		tempVec.addAll(vec);
		mapToUp.put(last,tempVec);
	}

	public int loadNtuples(int lineNumber,Vector tempVec,FileManagementRead data) throws filerror, IOException
	{
		isNtuples=true;
		boolean exit =false;
		vecOfHash=new Vector();
		HashMap tempMap=new HashMap();
		String  LastLabel = "##PAGE=";//the name of the last label read for complex labels
		AddLabel(tempVec,tempMap);
		
		while(data.AvailablePsb()!=0)
		{
			int page = 0;
			int choice = 0;
			tempVec=data.ReadAJcampLine(lineNumber++);
			if(tempVec.size()!=1)
			{//treatment of the label
				//this method gives the type of the given label, 
				//it analyse the line and verify the sintaxe
				int typeOfLabel = specialString.checkType( (String)tempVec.elementAt(0));
				switch (typeOfLabel)
				{
				case 0 : 
					//the title label must not appear there because it has been tested 
					//before the arrival in this parameter
					throw new filerror("title label unexpected on line : "+lineNumber);
				case 1 : 
					throw new filerror("end label unexpected on line : "+lineNumber);
				case 2 : //a new page starts: store the previous one
					//and begin a new map for this page
					vecOfHash.add(tempMap);
					tempMap=new HashMap();
					LastLabel=(String)tempVec.elementAt(0);
					AddLabel(tempVec,tempMap);
					break;
				// Type 3 ends the table: its label goes into the current page, that page is stored
				// and reading stops.
				case 3:
					AddLabel(tempVec,tempMap);
					vecOfHash.add(tempMap);
					exit = true;
					break;
				default :
					//any other label: it is remembered so that the
					//following lines without label are concatenated to it.
					LastLabel=(String)tempVec.elementAt(0);
					AddLabel(tempVec,tempMap);
					break;
				}
			}
			else AddSimple(LastLabel,tempVec,tempMap);
			if(exit==true) break;
		}
		// Returns the number of the next unread line so the caller can resume from it.
		return lineNumber;
	}
	
	//set the type of the block, to LINK 
	//or NMR data otherwise throw an exception 
	public void setType() throws filerror
	{
		Vector tempVec=(Vector)LabelMap.get("##DATATYPE=");
		String labelCaption=specialString.concat(tempVec);
		labelCaption=specialString.cleanLabel(labelCaption);
		
		if(labelCaption.equalsIgnoreCase("LINK"))
		{ isData = false;
		DataType="LINK";		
		return;
		} 
		if( labelCaption.equalsIgnoreCase("NMRFID")|
				labelCaption.equalsIgnoreCase("NMRPEAKTABLEASSIGNEMENTS")|
				labelCaption.equalsIgnoreCase("NMRPEAKTABLE")|
				labelCaption.equalsIgnoreCase("NMRSPECTRUM"))
			{ isData = true;
		// Stored upper case; the four names are matched ignoring case.
		DataType=labelCaption.toUpperCase();
		return;
			}
		invalidCause="not NMR data or link block";
		throw new filerror("not NMR data or link block" );
	}

	//check that the required labels are present in the block,
	//otherwise throw an exception
	public void checkLabelPresent() throws filerror
	{
		//After checking the general required labels,
		//determines if the block is a link or a data block.
		
		Set labelSet = LabelMap.keySet();
		Enumeration e = RequiredLabelGen.elements();
		while(e.hasMoreElements())
		{ String temp = (String)e.nextElement();
		if(!(labelSet.contains(temp))) 
		{ Mrui.logger.info("\na required label si absent"+temp);
		invalidCause="label : "+temp+" is absent";
		throw new filerror("label : "+temp+" is absent");
		}
		}
		
		Vector tempVec=(Vector)LabelMap.get("##TITLE=");
		Title=specialString.concat(tempVec);
		setType();
		// For a link block the child count is compared with ##BLOCK=, so all children must be
		// closed into it before this check.
		if(DataType.equalsIgnoreCase("LINK"))
			checkLinkBlock(labelSet);
		else checkDataBlock(labelSet);
	}
	
	//check if the link required label are present
	private void checkLinkBlock(Set labelSet)  throws filerror
	{Enumeration e = RequiredLabelLin.elements();
		while(e.hasMoreElements())
		{ String temp = (String)e.nextElement();
		if(!(labelSet.contains(temp))) 
		{ Mrui.logger.info("\na required label si absent"+temp);
		invalidCause="label : "+temp+" is absent";
		throw new filerror("label : "+temp+" is absent");
		}
		}
		
		Enumeration e1 = ForbidenLabelLin.elements();
		while(e1.hasMoreElements())
		{ String temp = (String)e1.nextElement();
		if(labelSet.contains(temp)) 
		{ Mrui.logger.info("\na forbiden label is present"+temp);
		invalidCause="label : "+temp+" is present";
		throw new filerror("label : "+temp+" is present");
		}
		}
		
		// cont the number of elements present in the child vector 
		//and compare with the number of elements announce by block 
		//parameter		
		Vector temp = (Vector)LabelMap.get("##BLOCK=");
		String tempString=specialString.concat(temp);
		// A non-integer ##BLOCK= value throws NumberFormatException, not filerror.
		int child=Integer.valueOf(tempString).intValue();
		if(childBlock.size()!=child)
		{ Mrui.logger.info("\nthe number of child is not good : "+child);
		throw new filerror("the number of child is not good : "+child);
		}
		
	}
	
	//check if the data required label are present
	private void checkDataBlock(Set labelSet)
	throws filerror
	{Enumeration e = RequiredLabelDat.elements();
		while(e.hasMoreElements())
		{ String temp = (String)e.nextElement();
		if(!(labelSet.contains(temp))) 
		{ Mrui.logger.info("\na required label si absent"+temp);
		invalidCause="label : "+temp+" is absent";
		throw new filerror("label : "+temp+" is absent");
		}
		}
		
		Enumeration e1 = ForbidenLabelDat.elements();
		while(e1.hasMoreElements())
		{ String temp = (String)e1.nextElement();
		if(labelSet.contains(temp)) 
		{ Mrui.logger.info("\na forbiden label is present"+temp);
		invalidCause="label : "+temp+" is present";
		throw new filerror("label : "+temp+" is present");
		}
		}
		
		// A data block nested in a link block must carry ##BLOCKID=.
		if( parent != null)
		{ if(!(labelSet.contains("##BLOCKID=")))
	{ Mrui.logger.info("\nthis block has no Block id label");
	throw new filerror("this block has no Block id label");
	}
		}
		
		//NEXT test if the data CLASS is one of the possible ones
		checkDataClass(labelSet);		
	}
	
	//check the dataClass and execute extra check when necessary
	private String checkDataClass(Set labelSet) throws filerror
	{
		Vector tempVec=(Vector)LabelMap.get("##DATACLASS=");
		String labelCaption=specialString.concat(tempVec);
		labelCaption=specialString.cleanLabel(labelCaption);

		if(labelCaption.equalsIgnoreCase("XYDATA") )
		{ DataClass = labelCaption;
		//verify if the XYDATA required label is ok
		Enumeration e1 = RequiredLabelXYDATA.elements();
		while(e1.hasMoreElements())
		{ String temp = (String)e1.nextElement();
		if(!(labelSet.contains(temp))) 
		{ Mrui.logger.info("\na required label si absent"+temp);
		invalidCause="label : "+temp+" is absent";
		throw new filerror("label : "+temp+" is absent");
		}
		}

		String labelCap = getValue("##NPOINTS=",LabelMap);
		labelCap = specialString.cleanLabel(labelCap);
		// numberOfPoint must be set before handleXYDATA, which uses it for Dx and the size check.
		numberOfPoint = Integer.parseInt(labelCap);

		
		handleXYDATA();
		
		return labelCaption;
		}

		// XYPOINTS and the peak classes are accepted without further label checks, and no values
		// are read for them.
		if( labelCaption.equalsIgnoreCase("XYPOINTS") )
		{ DataClass = labelCaption;
		return labelCaption;		
		}

		if( labelCaption.equalsIgnoreCase("PEAK TABLE") )
		{ DataClass = labelCaption;
		return labelCaption;		
		}

		if( labelCaption.equalsIgnoreCase("PEAK ASSIGNEMENTS") )
		{ DataClass = labelCaption;
		return labelCaption;		
		}
		
		if( labelCaption.equalsIgnoreCase("NTUPLES"))
		{ Enumeration e1 = RequiredLabelNTUPLES.elements();
		while(e1.hasMoreElements())
		{ String temp = (String)e1.nextElement();
		if(!(labelSet.contains(temp))) 
		{ Mrui.logger.info("\na required label si absent"+temp);
		invalidCause="label : "+temp+" is absent";
		throw new filerror("label : "+temp+" is absent");
		}
		}
		DataClass = labelCaption;
		handleNTUPLES();
		return labelCaption;
		}
		Mrui.logger.info("invalid label caption : "+labelCaption);
		throw new filerror("data class invalid : "+labelCaption );
		
	}
	
	private void handleXYDATA() throws filerror
	{ Vector temp = (Vector)LabelMap.get("##XYDATA=");
	temp = specialString.concatToNumber(temp);
	
	String tString;
	tString = getValue("##LASTX=",LabelMap);
	tString = specialString.cleanLabel(tString);
	double lastX=Double.parseDouble(tString);
	
	tString= getValue("##FIRSTX=",LabelMap);
	tString = specialString.cleanLabel(tString);
	double firstX=Double.parseDouble(tString);
	tString= getValue("##XFACTOR=",LabelMap);
	tString = specialString.cleanLabel(tString);
	double XFactor=Double.parseDouble(tString);
	tString= getValue("##YFACTOR=",LabelMap);
	tString = specialString.cleanLabel(tString);
	double YFactor=Double.parseDouble(tString);
	// Example: FIRSTX 0, LASTX 9 and NPOINTS 10 give Dx 1.0; the step is always positive. With one
	// point the divisor is zero and Dx becomes infinite or NaN without an exception.
	double Dx=Math.abs((lastX-firstX)/(numberOfPoint-1));
	
	
	//check the caption
	String tempString = (String)(temp.elementAt(0));
	tempString = specialString.cleanLabel(tempString);
	if (			tempString.equalsIgnoreCase("(X++(Y..Y))")
			|		tempString.equalsIgnoreCase("(X++(R..R))")
			|		tempString.equalsIgnoreCase("(X++(I..I))")) {
		// Example of the result: "XYDATA\n(X++(Y..Y))".
		DataClass = DataClass+'\n'+tempString;
	}
	else {invalidCause="The caption of ##XYDATA is invalid : "+tempString;
	throw new filerror("The caption of ##XYDATA is invalid : "+tempString)	;
	}
	
	
	values=getXYDATA(firstX,lastX,XFactor,YFactor,Dx,numberOfPoint,temp);
	}

	
	private void handleNTUPLES() throws filerror
	{ Vector temp = (Vector)LabelMap.get("##NTUPLES=");
	String labelCaption=specialString.concat(temp);
	labelCaption=specialString.cleanLabel(labelCaption);
	
	// A mismatch is only logged; parsing continues.
	if(!labelCaption.equalsIgnoreCase(DataType))
	{ Mrui.logger.info("the ntuples caption is not the same as the dataclass caption");}
	
	boolean isSpec=false;
	if(DataType.equals("NMRSPECTRUM"))isSpec=true;
	//get the symbol for ways purpose
	Vector Symbol =(Vector)LabelMap.get("##SYMBOL=");
	Symbol = specialString.brokeInComaSeparated(Symbol);
	Vector Dim = (Vector)LabelMap.get("##VARDIM=");
	Dim = specialString.brokeInComaSeparated(Dim);
	Vector Form = (Vector)LabelMap.get("##VARFORM=");
	Form = specialString.brokeInComaSeparated(Form);
	Vector First = (Vector)LabelMap.get("##FIRST=");
	First = specialString.brokeInComaSeparated(First);
	Vector Last = (Vector)LabelMap.get("##LAST=");
	Last = specialString.brokeInComaSeparated(Last);
	Vector Factor = (Vector)LabelMap.get("##FACTOR=");
	if(Factor!=null)
		Factor = specialString.brokeInComaSeparated(Factor);
	else {Factor = new Vector(); Factor.add("1.0"); Factor.add("1.0");
	Factor.add("1.0"); Factor.add("1.0");}
	
	double fi = Double.parseDouble((String)(First.elementAt(0)));
	double la = Double.parseDouble((String)(Last.elementAt(0)));
	double fax = Double.parseDouble((String)(Factor.elementAt(0)));
	// The point count is the second entry of ##VARDIM=; entry 0 of FIRST, LAST and FACTOR belongs
	// to the X variable.
	numberOfPoint = Integer.parseInt((String)(Dim.elementAt(1)));
	
	double Dx=Math.abs((la-fi)/(numberOfPoint-1));	
	
	// Only non-spectrum data get a StepTime, Dx times 1000.
	if(!isSpec)
	StepTime=Dx*1000.0;
	
	Vector tables = new Vector();
	// Relies on vecOfHash filled by loadNtuples, which must run before the labels of an NTUPLES
	// block are checked; every page map needs ##DATATABLE=.
	for(int count =0;count<vecOfHash.size();count++)
	{
		HashMap tempMap=(HashMap)vecOfHash.elementAt(count);
		temp = (Vector)tempMap.get("##DATATABLE=");
		if (temp ==null) throw new filerror
		("no label DATA TABLE found in the page : "+(count+1));
		temp = specialString.concatToNumber(temp);
		// Every page is checked before Signal is allocated with numberOfPoint columns.
		checkPointCount(numberOfPoint,temp);
		tables.add(temp);
	}
	
	Signal = new double[2][numberOfPoint];

	boolean reverse = false;
	if((fi-la)>0.0)reverse = true;
	
	//addapt here the aquisition parameter type specific
	String val =getValue("##.PHASE0=", LabelMap);
	if (val!=null) Ph0 = Double.parseDouble(val);
	
	val =getValue("##.FIELD=", LabelMap);
	if (val!=null) B0 = Double.parseDouble(val);
	
	val =getValue("##.OBSERVENUCLEUS=", LabelMap);
	if (val!=null){
	val = specialString.cleanLabel(val);
	Nucleus = val;
	}
	
		
	val =getValue("##.OBSERVEFREQUENCY=", LabelMap);
	// The label value is scaled by 10^6.
	if (val!=null) TransmitterFreq = Double.parseDouble(val)*1000000.0;
	
	
	val =getValue("##.DELAY=", LabelMap);
	// Si the delay is absent from the label it is not take into
	// account even if it is present in the XYDATA set.

	if (val!=null)
	{ val = specialString.extractFirstNumb(val);
	BeginTime = Double.parseDouble(val)*1000.0; // acquisition delay in milisecond
	}

	for(int count =0;count<tables.size();count++)
	{
		temp = (Vector)tables.elementAt(count);
		String tempString = (String)temp.elementAt(0);
		tempString = specialString.cleanLabel(tempString);
		String regular =(String)Symbol.elementAt(0);
		String varSym =(String)Symbol.elementAt(1+count);
		// Symbol entry 0 is the X symbol and entry 1+count the symbol of this page, so each page
		// must hold a caption built from them, such as "(X++(R..R))".
		String patern = "("+regular+"++("+varSym+".."+varSym+"))";
		
		if( tempString.indexOf(patern)!=-1)
		{
			// Signal has two rows, so only two pages can be stored; a third makes the block
			// invalid.
			if (count >= Signal.length)
			{invalidCause="too many pages in NTUPLES : "+(count+1);
			throw new filerror("too many pages in NTUPLES : "+(count+1));
			}
			double fay = Double.parseDouble((String)(Factor.elementAt(1+count)));
			double tempArray[][] = getXYDATA(fi,la,fax,fay,Dx,numberOfPoint,temp);
		    // When FIRST is greater than LAST the Y values are reversed, so for FIRST 10 and LAST
		    // 0 index 0 holds the point at X 0. Only the Y row is kept in Signal.
		    if (reverse)tempArray[1]=reverseArray(tempArray[1],numberOfPoint);
		    //warning data are reverse when lected from left to rigth
		    Signal[count] = tempArray[1];
		    
		}
		else {invalidCause="The caption of ##XYDATA is invalid : "+tempString;
		throw new filerror("The caption of ##XYDATA is invalid : "+tempString)	;
		}
	}
	
	}
		
	
	
	//this method can read both fisrt, Last factor value
	private double[][] getXYDATA(double fisrt,double last, double XFactor,double YFactor,double Dx, int numberOfPoint, Vector temp) throws filerror
	{ checkPointCount(numberOfPoint,temp);
	double val[][] = new double[2][numberOfPoint];
	int numPoint =0;
	String tempString = new String();
	for (int count =1;count<temp.size();count++)
	{// count is set to 1 to eliminate the first line caption
		tempString = (String)temp.elementAt(count);
		int posInLine = 0;
		// 0 -> first column, 1-> second column
		String number =new String("");   // holds charccters
		for (int counter=0;counter<tempString.length();counter++)
		{char cha = tempString.charAt(counter);
		
		// Only digits, '+', '-' and '.' build a number; any other non-space character, an exponent
		// letter included, makes the block invalid below.
		if(( Character.isDigit(cha) | (cha=='+')|(cha=='-') |(cha=='.')))
		{ //case1 : the char is a digit ((Digit+,-.E) need this case           
			//only if the char is between numbers
			number+=cha;
			// A number that ends the line is always stored as a further Y whose X is the previous
			// X plus Dx, whatever its column; numPoint 0 is refused because there is no previous X
			// to add to.
			if (counter == ( tempString.length()-1))
			{
				//case3 : it is the last number of a line
				if (numPoint == 0 || numPoint >= numberOfPoint)
				{invalidCause="unexpected number of points in XYDATA ";
				throw new filerror( "unexpected number of points in XYDATA ");}
				val[0][numPoint]  = val[0][numPoint-1] + Dx;
				val[1][numPoint]=Double.parseDouble(number)*YFactor;
				numPoint ++;
				posInLine ++;
				number=new String("");   
			}
		}
		else {
			if((Character.isWhitespace(cha))&!(number.equals("")))
			{{// the char is not a digit :
				//it is a space separator and we can copy the number
				// String in the double value
				if (numPoint >= numberOfPoint || (posInLine > 1 && numPoint == 0))
				{invalidCause="unexpected number of points in XYDATA ";
				throw new filerror( "unexpected number of points in XYDATA ");}
				// Column 0 is the X of the line, scaled by XFactor, and column 1 is its Y. Every
				// later number is a Y whose X is the previous X plus Dx, and that X is not scaled
				// by XFactor.
				switch (posInLine)
				{case 0: {val[0][numPoint] = Double.parseDouble(number)*XFactor;
				posInLine ++;
				number=new String("");   
				break;} 
				case 1: {val[1][numPoint] = Double.parseDouble(number)*YFactor;
				posInLine ++;
				number=new String("");   
				numPoint ++;
				break;} 
				default : {val[0][numPoint]  = val[0][numPoint-1] + Dx;
				val[1][numPoint]=Double.parseDouble(number)*YFactor;
				numPoint ++;
				posInLine ++;
				number=new String("");   
				break;}
				}
			}}
			if(!(Character.isWhitespace(cha)))
			{invalidCause="non digit value in XYDATA ";
			throw new filerror( "non digit value in XYDATA ");} }
		
		
		}//end for chars
		
	}// end for lines	
	// A shortfall is only logged; the unfilled tail of val stays at 0.0.
	if (numPoint != numberOfPoint)	
	{ Mrui.logger.info("found less points than expexted");	}
	
	return val;
	
	}
	
	public Vector getBru () {
		Vector tempVector = new Vector();
		String value = new String();
		
		value = getValue("##TITLE=", LabelMap);
		// value is overwritten with the name found, so at most one name is added and a title
		// holding both gives UXNMR.
		if (value.indexOf("UXNMR",0)!=-1) 
		{value="UXNMR";
		 tempVector.add(value);
		}
		if (value.indexOf("WINNMR",0)!=-1) 
		{value="WINNMR";
		 tempVector.add(value);
		}
		
		
		// The optional name shifts every later entry by one position; the order is AQMOD, NUCLEUS,
		// TD, SFO1 scaled by 10^6, SWH, DE.
		value = getValue("##$AQMOD=", LabelMap);
		double tempValue = Double.parseDouble(value);
		tempVector.add(new Double(tempValue));
		
		value = getValue("##$NUCLEUS=", LabelMap);
		tempVector.add(value);
		
		value = getValue("##$TD=", LabelMap);
		value = specialString.cleanLabel(value);
		int tempInteger = Integer.parseInt(value);
		tempVector.add(new Integer(tempInteger));
		
		
		value = getValue("##$SFO1=", LabelMap);
		tempValue = Double.parseDouble(value)*1e6;
		tempVector.add(new Double(tempValue));
		
		value = getValue("##$SWH=", LabelMap);
		tempValue = Double.parseDouble(value);
		tempVector.add(new Double(tempValue));
		
		
		value = getValue("##$DE=", LabelMap);
		tempValue  = Double.parseDouble(value);
		tempVector.add(new Double(tempValue));
		
		return tempVector;
	}
}

package bribetor.conversion.jcamp;

import bribetor.Data;
import bribetor.FID;
import bribetor.Mrui;
import bribetor.conversion.FileManagementRead;
import bribetor.conversion.filerror;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * the class loads and parses a .dx, .jdx file into blocks, including children blocks
 */

public class JcampLoader {

    /**
     * all the blocks
     */
    public Vector vecOfBlock = null;

    /**
     * the constructor of the class. Create a JcampLoader object 
     * and fill it with the content of the file as you give a path 
     *
     * @param FileToRead the full path of the file to read
     * @throws filerror
     * @throws IOException
     */
    public JcampLoader(String FileToRead) throws filerror, IOException {
        // Counts the lines handed to ReadAJcampLine. A ##PAGE= section replaces it with the value
        // returned by loadNtuples.
        int lineNumber = 0;
        // Only the first ##TITLE= creates a root block with no parent. Every later one opens a
        // block under the block active at that moment.
        boolean first = true;
        // The label that single-token continuation lines are attached to. It stays null until the
        // first label line.
        String LastLabel = null;
        JcampBlock tempBlock = null;

        vecOfBlock = new Vector();
        FileManagementRead data = null;
        try {
            try {
                data = new FileManagementRead(FileToRead, true);//read the file
            } catch (IOException ex) {
                Mrui.logger.warning(ex);
                throw ex;
            }

            // Reads until the stream reports no bytes left. Each pass consumes one line, or a
            // whole page for ##PAGE=.
            while (!(data.AvailablePsb() == 0)) {//parse whole file
                Vector tempVec = data.ReadAJcampLine(lineNumber++);//read line by line

                // A line of more than one token begins with a label, which is its first token. A
                // single token continues the previous label's value.
                if (tempVec.size() != 1) {//the line starts with a label
                    int typeOfLabel = specialString.checkType((String) tempVec.elementAt(0));
                    switch (typeOfLabel) {
                        case 0: //##TITLE
                            if (first) {
                                //the start of jcamp file, create automatically one block
                                tempBlock = new JcampBlock(null);
                                vecOfBlock.add(tempBlock);
                                JcampBlock.getActiveBlock().AddLabel(tempVec, JcampBlock.getActiveBlock().getMap());
                                LastLabel = "##TITLE=";
                                first = false;
                            } else {
                                //create the new block and set it to the last one parent
                                tempBlock = new JcampBlock(JcampBlock.getActiveBlock());
                                vecOfBlock.add(JcampBlock.getActiveBlock());
                                JcampBlock.getActiveBlock().AddLabel(tempVec, JcampBlock.getActiveBlock().getMap());
                                LastLabel = "##TITLE=";

                            }

                            break;
                        case 1://##END=

                            // ##END= is kept as LastLabel, so single tokens after it go to the
                            // parent block under that label.
                            LastLabel = (String) tempVec.elementAt(0);

                            JcampBlock.getActiveBlock().AddLabel(tempVec, JcampBlock.getActiveBlock().getMap());
                            //very important, as you have end the block, go back on parent block
                            JcampBlock.closeActiveBlock();
                            break;

                        case 2://##PAGE
                            // loadNtuples reads the page lines from data itself and returns the
                            // updated count, so numbering carries on after them.
                            lineNumber =   JcampBlock.getActiveBlock().loadNtuples(lineNumber, tempVec, data);
                            break;

                        // ##ENDNTUPLES= (type 3) and unrecognised labels (-1) are stored as plain
                        // labels of the active block.
                        default://case for other all the other types of label
                            LastLabel = (String) tempVec.elementAt(0);
                            JcampBlock.getActiveBlock().AddLabel(tempVec, JcampBlock.getActiveBlock().getMap());
                            break;

                    }
                } else {// line with a single token: add it to the last label read
                    JcampBlock.getActiveBlock().AddSimple(LastLabel, tempVec, JcampBlock.getActiveBlock().getMap());
                }
            }
            Mrui.logger.info("fin de la lecture");
        } catch (filerror ex) {
            Mrui.logger.warning(ex);
            throw ex;
        }
    }

    /**
     * Logs each block, numbered from 1, with its closed flag and label map. Separate passes then
     * log its text form, parent, child and data type.
     */
    public void displayVec() {

        for (int it = 0; it < vecOfBlock.size(); it++) {

            Mrui.logger.info("block : " + String.valueOf(it + 1) + " " + String.valueOf(((JcampBlock) vecOfBlock.elementAt(it)).getClosed()));
            Iterator i = ((JcampBlock) vecOfBlock.elementAt(it)).getMap().entrySet().iterator();
            while (i.hasNext()) {
               Mrui.logger.info("" + i.next());
               
            }

        }

        for (int it = 0; it < vecOfBlock.size(); it++) {

           Mrui.logger.info(String.valueOf(((JcampBlock) vecOfBlock.elementAt(it))));

        }

        for (int it = 0; it < vecOfBlock.size(); it++) {

            Mrui.logger.info("parent : " + String.valueOf(((JcampBlock) vecOfBlock.elementAt(it)).getParent()));

        }
        for (int it = 0; it < vecOfBlock.size(); it++) {

            Mrui.logger.info("child : " + String.valueOf(((JcampBlock) vecOfBlock.elementAt(it)).getChild()));

        }


        for (int it = 0; it < vecOfBlock.size(); it++) {



            Mrui.logger.info("DataType : " + ((JcampBlock) vecOfBlock.elementAt(it)).getDataType());

        }
    }

    /**
     * Invalid blocks are only logged. They stay in vecOfBlock, and getDat still converts them.
     */
    public void CheckBlock() {


        for (int count = 0; count < vecOfBlock.size(); count++) {

            try {
                ((JcampBlock) vecOfBlock.elementAt(count)).checkLabelPresent();
            } catch (filerror e) {
                Mrui.logger.warning(e);
                Mrui.logger.info("the block : " + (count + 1) + " is invalid because : " + ((JcampBlock) vecOfBlock.elementAt(count)).getInvalidcause());

            }
        }

    }

    /** 
     * It make a Data object out of all the blocks in the JcampLoader
     * 
     * @return type : Data, a Data object ready to use 
     */
    public Data getDat() {

        CheckBlock();//check the validity of each block

        Data tempData = new Data();

        // Blocks are visited in file order. LINK blocks are skipped, and other classes than
        // NTUPLES are logged and skipped. An NTUPLES block of any other data type ends the loop,
        // returning only the FIDs gathered so far.
        for (int count = 0; count < vecOfBlock.size(); count++) {

            JcampBlock tempBlock = ((JcampBlock) vecOfBlock.elementAt(count));
            if (!tempBlock.getDataType().equals("LINK")) {

                if (tempBlock.getDataClass().equals("NTUPLES")) {

                    // With | both equals calls always run. Either type gives exactly one FID per
                    // block.
                    if (tempBlock.getDataType().equals("NMRSPECTRUM") | (tempBlock.getDataType().equals("NMRFID"))) {
                        

                        if (tempBlock.getDataType().equals("NMRSPECTRUM")) {

                           // Each accepted block sets the header again, so the last spectrum or
                           // FID block decides the header of the whole Data.
                           tempData.setHeader(tempBlock.getStepTime(), tempBlock.getB0(), tempBlock.getTransmitterFreq(),tempBlock.getNucleus(),false,tempBlock.getHzRef(),tempBlock.getPpmRef());

                            FID tempFid = new FID(tempBlock.getSignal());
                            tempData.addFID(tempFid);

                            

                        }
                        if (tempBlock.getDataType().equals("NMRFID")) {

                            tempData.setHeader(tempBlock.getStepTime(), tempBlock.getB0(), tempBlock.getTransmitterFreq(),tempBlock.getNucleus(),false,tempBlock.getHzRef(),tempBlock.getPpmRef());
                            FID tempFid = new FID(tempBlock.getSignal());
                            tempData.addFID(tempFid);
                        }

                    } else {
                        Mrui.logger.info("bribetor does accept only data of type  : NMR SPECTRUM or NMR FID");
                        return tempData;
                    }
                } else {

                    Mrui.logger.info("bribetor does accept only data class of type  : NTUPLES");
                }

            }
        }
        return tempData;
    }

    /**
     * Requires exactly one block. An empty file, or one with several blocks, throws filerror.
     */
    public Vector getParamBruker() throws filerror {

        if (vecOfBlock.size() != 1) {
            throw new filerror("the configurations file should contains one and only one block");

        }
        return ((JcampBlock) vecOfBlock.elementAt(0)).getBru();
    }
}

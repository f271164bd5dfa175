package bribetor.conversion.jcamp;

import bribetor.conversion.filerror;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * this class let us do some treatment on specific strings :
 *to avoid repeating methods for treatment of string
 */

public class specialString {
    
   private String pattern=null;
   public specialString(String pat){
       pattern=pat;
       
   }
   /**
    * A digit or '.' starts the run, so a lone '.' also counts. The run ends at the first other
    * character or at the end of the string. ##300=34400 gives 300; a string with no digit or dot
    * gives null.
    */
   public static String extractFirstNumb(String StringToProces){//gives the first number (digits and dots) in string
        //typically return the 300 from ##300=34400
        boolean number=false;
        String value=new String();
        for(int count=0;count<StringToProces.length();count++){
            
            char cha=StringToProces.charAt(count);
            
            if (Character.isDigit(cha) | (cha == '.')){
                value=value+cha;
                number=true;
            }
            if(number&&((!Character.isDigit(cha)&&(cha!='.'))|count==StringToProces.length()-1)){//if you have not counter a new digit and up to now  you have a number
                return value;
            }
            
            
        }
        return null;
    }
   // from vector of strings broke in a big string into coma separated values, by taking out comas and concatenating number
    //get back this new vector
   public static Vector brokeInComaSeparated(Vector vec) throws filerror{
        //get each field and break it into coma separated field
        if(vec==null){return null;}
        // The argument is cleared and refilled, so the caller's vector is the result.
        Vector tempVec=new Vector(vec);
        // A vector holding only empty strings becomes empty here, and lastElement then throws
        // NoSuchElementException.
        while( ((String)tempVec.lastElement()).length()==0){tempVec.remove(tempVec.lastElement());}//remove all tailing empty strings
        vec.clear();
        String SubString=new String();
        // Elements are joined with no separator before splitting, so ["1,2", "3"] gives ["1",
        // "23"]. Each piece passes through cleanLabel.
        for(int count=0;count<tempVec.size();count++){
            //analyze string term by term
            // first take the line  
            String tempString=(String)tempVec.elementAt(count);
            for(int counter=0;counter<tempString.length();counter++){
                
                if(tempString.charAt(counter)==','){//if you meet an ',' then create a new string
                    SubString=cleanLabel(SubString);
                    vec.add(SubString);
                    SubString ="";
                }
                // The final character is appended here because the piece is flushed before the
                // check below would add it.
                if(count==tempVec.size()-1&&counter==tempString.length()-1){//if you are at the last line and at the end of the line
                    SubString=SubString+tempString.charAt(counter);
                    SubString=cleanLabel(SubString);
                    vec.add(SubString);
                    SubString ="";
                }
                
                if(tempString.charAt(counter)!=','){//break down the string coming from the vector if it does not form a coma separated value
                    SubString=SubString+tempString.charAt(counter);
                    
                }
                
            }
            
        }

        return vec;
        
    }
    //from vector of string, concatenate al the first cells, as they are not numbers,
    // and separate the last one which are numbers in different cells
    public static Vector concatToNumber(Vector vec) throws filerror{

        if(vec==null){return null;}
        // The caller's vector is cleared and refilled with the result. On filerror it is left
        // empty.
        Vector tempVec=new Vector(vec);
        vec.clear();

        //trouver la première cellule qui contient un chiffre
        String label=new String();
        int index=-1;
        // Cells before the first one holding a digit are joined into one label. That cell and all
        // later ones are copied unchanged, so ["(X", "++", "(Y..Y)", "1", "2"] gives
        // ["(X++(Y..Y)", "1", "2"].
        for(int counter=0;counter<tempVec.size();counter++){
            String tempString=(String)tempVec.elementAt(counter);

            for(int count=0;count<tempString.length();count++){
                char cha=tempString.charAt(count);
                if(Character.isDigit(cha)){
                    index=counter;
                    break;
                }
            }
            if(index!=-1){
                vec.add(label);
                break;
            }else{label=label+tempString;//sinon, on concatene les cellules qui precedent la premiere cellule contenant du digit
            }
        }
        if(index==-1){throw new filerror("no number in XYDATA field");}
        for(int counter=index;counter<tempVec.size();counter++){
            String tempString=(String)tempVec.elementAt(counter);
                vec.add(tempString);
        }
        return vec;
    }

    //get the label from the "##" up to and including the '=' sign
    public static String seekEqual(String temp,PushbackInputStream psb,int lineNumber) throws filerror, IOException{

        // temp must contain ##. Only those two characters are kept, and the rest of the label is
        // read from psb.
        int index=temp.indexOf("##");
        temp=temp.substring(index,index+2);
        boolean found=false;
        int tem=0;
        //assume that temp=##
        // Stops at '=' (61), at a carriage return (13), or once the stream is drained. A line feed
        // (10) before '=' is an error.
        while(((tem=psb.read())!=13)&&psb.available()!=0){//read till the end of the line
            
            if((tem==10)|(tem==13)){throw new filerror("## without = on line : "+lineNumber);}
            if(tem==61){found=true;
            temp=temp+(char)tem;
            break;
            }
            temp=temp+(char)tem;
        }
        // When the stream runs dry, the loop exits without appending the byte it just read, so
        // that byte is added and tested for '=' here.
        if(psb.available()==0){
            temp=temp+(char)tem;
            if(tem==61)found=true;
        }

        if(found==false){throw new filerror("## without = on line :"+lineNumber);}

        // The label comes back upper case with blanks and separators removed: "##Title =" becomes
        // "##TITLE=".
        temp=cleanLabel(temp);
        return temp;

    }

    //check if the label belong to one of the 4 labels type of jcamp
    //title-end - page ---endntp
    public static int checkType(String label){

        // Labels must already be cleaned. Anything else, including lower case, returns -1.
        if(label.equals("##TITLE=")){return 0;}//title
        if(label.equals("##END=")){return 1;}//end
        if(label.equals("##PAGE=")){return 2;}//page
        if(label.equals("##ENDNTUPLES=")){return 3;}//endntuple
        return -1;

    }

   /**
    * Joins with no separator. An empty vector gives an empty string.
    */
   public static String concat(Vector vec){
        if(vec==null){return null;}
        String temp=new String();
        for(int counter=0;counter<vec.size();counter++){
            temp=temp+(String)vec.elementAt(counter);
        }
        return temp;
        
    }
    //clean the strings value of label
    //taking out separators and white spaces
    public static String cleanLabel( String  ToClean ){

        //take out the "\t" and the spaces 
        String temp = new String();
        // Upper-cases the string and drops every tab, space, '-', '/', '\\' and '_', so
        // ##DATA_TYPE= and ##Data Type= both become ##DATATYPE=. Other characters, such as
        // carriage returns, stay.
        String cleanLab=ToClean.toUpperCase();
        for(int counter = 0; counter < cleanLab.length(); counter++ ){

            if(cleanLab.charAt(counter)!='\t'&&cleanLab.charAt(counter)!=' '&&cleanLab.charAt(counter)!='-'&&cleanLab.charAt(counter)!='/'&&cleanLab.charAt(counter)!='\\'&&cleanLab.charAt(counter)!='_'){
                temp=temp+cleanLab.charAt(counter);//remove : "\t", " ", "\\", "/", "-", "_"
            }
        }

        return temp;
    }
    
}

package bribetor.conversion.jcamp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

/**
 * use a StreamTokenizer to parse jcamp strings in tokens *
 * and get back a vector containing all tokens that compose the string
 */
public class tokenize {
    
    /**
     * the vector which contain all the tokens separated 
     */
    public Vector tokenVector=null;
    /** 
     * Separate a  jcamp string in tokens such as words, numbers
     *
     * @param stringToRead the string to parse to separate
     * @throws IOException
     *
     */
    public tokenize(String stringToRead) throws IOException{
        StringReader tokenString=new StringReader(stringToRead);
        BufferedReader tokenReader=new BufferedReader(tokenString);
        StreamTokenizer tokenizedStream=new StreamTokenizer(tokenReader);
        // After resetSyntax every character is ordinary, with no number parsing, comments or
        // quotes, until the calls below.
        tokenizedStream.resetSyntax();
        //First define what is word =lecture
        tokenizedStream.wordChars(65,90);//upper case
        tokenizedStream.wordChars(97,122);//lower case
        // The range 46 to 57 also covers '/'.
        tokenizedStream.wordChars(46,57);//46 is . 57 is 9
        tokenizedStream.wordChars(92, 92);//backslash
        tokenizedStream.wordChars(95, 95);//_
        tokenizedStream.wordChars(9, 9);//\t
        tokenizedStream.wordChars(32, 32);//white space
        tokenizedStream.wordChars(35, 35);//#
        tokenizedStream.wordChars(45, 45);//-

        // Control characters, including CR and LF, split tokens and are dropped. Tab is not among
        // them.
        tokenizedStream.whitespaceChars(0, 8);//control characters
        tokenizedStream.whitespaceChars(10, 31);//eol and other control characters
        
        Vector tokenVec=new Vector();
        try{
            //populate the vector with the token
            
            for(int tokentype=tokenizedStream.nextToken();tokentype!=StreamTokenizer.TT_EOF;tokentype=tokenizedStream.nextToken()){
                switch(tokentype){//chose the way to stored he token if it is a word or a number or a symbol
                    case StreamTokenizer.TT_WORD:
                        tokenVec.add(tokenizedStream.sval);
                        break;
                    case StreamTokenizer.TT_NUMBER:
                        tokenVec.add(String.valueOf(tokenizedStream.nval));
                        break;
                    // Characters outside the sets above, such as '=', ',', '+' or '(', become
                    // single-character tokens, so ##TITLE=abc yields ##TITLE, = and abc.
                    default://any other character is stored as a one-character string
                        tokenVec.add(String.valueOf((char)tokenizedStream.ttype));
                        break;
                }
            }
            
        }catch(IOException ex){
        }
        tokenVector=tokenVec;
    }
    
}

package bribetor.conversion;

import bribetor.conversion.jcamp.specialString;
import bribetor.conversion.jcamp.tokenize;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * Reads a JCAMP-DX file line by line. Blank lines are skipped.
 */
public class FileManagementRead {

	/** longest line that can be looked ahead */
	private static final int MAX_LINE = 65536;

	private PushbackInputStream psb;
	private boolean dropComments;

	/**
	 * @param path the file to read
	 * @param dropComments true drops the "$$" comments of the lines (JCAMP-DX), false keeps them
	 */
	public FileManagementRead(String path, boolean dropComments) throws IOException {
		this.dropComments = dropComments;
		psb = new PushbackInputStream(new BufferedInputStream(new FileInputStream(path)), MAX_LINE);
		skipBlankLines();
	}

	/**
	 * @return the number of bytes left to read
	 */
	public int AvailablePsb() throws IOException {
		return psb.available();
	}

	/**
	 * Reads one line. A line starting with "##" gives its cleaned label (e.g. "##DATATYPE=")
	 * followed by the tokens of the rest of the line, or by "" when there is none; any other
	 * line gives the whole line as one element.
	 */
	public Vector ReadAJcampLine(int lineNumber) throws filerror, IOException {
		Vector line = new Vector();
		String text = readLine();
		if (text.trim().startsWith("##")) {
			// give back what follows "##" so that seekEqual reads the label from the stream
			int start = text.indexOf("##") + 2;
			byte[] rest = (text.substring(start) + "\n").getBytes("ISO-8859-1");
			psb.unread(rest);
			line.addElement(specialString.seekEqual("##", psb, lineNumber));
			Vector tokens = new tokenize(uncomment(readLine())).tokenVector;
			line.addAll(tokens);
			if (tokens.size() == 0)
				line.addElement("");
		} else {
			line.addElement(uncomment(text));
		}
		skipBlankLines();
		return line;
	}

	private String uncomment(String text) {
		int comment = text.indexOf("$$");
		if (dropComments && comment != -1)
			return text.substring(0, comment);
		return text;
	}

	/**
	 * Reads up to the end of the line (LF or CR LF), which is not returned.
	 */
	private String readLine() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = psb.read()) != -1 && c != '\n')
			sb.append((char) c);
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Consumes the lines that hold nothing once their comment is dropped, and gives back the
	 * first other line.
	 */
	private void skipBlankLines() throws IOException {
		while (psb.available() != 0) {
			String text = readLine();
			if (uncomment(text).trim().length() != 0) {
				psb.unread((text + "\n").getBytes("ISO-8859-1"));
				return;
			}
		}
	}
}

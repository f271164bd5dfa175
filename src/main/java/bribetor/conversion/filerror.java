package bribetor.conversion;

/**
 * Error in the content of a file being read.
 */
public class filerror extends Exception {

	public filerror(String message) {
		super(message);
	}
}

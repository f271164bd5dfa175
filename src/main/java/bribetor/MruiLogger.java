package bribetor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper of the standard Java Logger used by the whole program.
 */
public class MruiLogger {

	private Logger logger;

	public MruiLogger(String name, String resourceBundleName) {
		logger = Logger.getLogger(name, resourceBundleName);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void warning(String msg) {
		logger.warning(msg);
	}

	public void warning(Throwable t) {
		logger.log(Level.WARNING, String.valueOf(t), t);
	}

	public void warning(String msg, Throwable t) {
		logger.log(Level.WARNING, msg, t);
	}

	public void severe(Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(t), t);
	}

	/**
	 * Writes the text as it is, with no line end, to the console.
	 */
	public void print(String msg) {
		System.out.print(msg);
		System.out.flush();
	}
}

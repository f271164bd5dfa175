package bribetor;

/**
 * Options of the program: the folder files are opened from and saved to.
 */
public class Options {

	private String workingDirPath = System.getProperty("user.dir");

	public String getWorkingDirPath() {
		return workingDirPath;
	}
}

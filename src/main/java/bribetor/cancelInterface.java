package bribetor;

/**
 * A process that a ProgressBar's Cancel button can stop.
 */
public interface cancelInterface {
	public void cancelThread();
}

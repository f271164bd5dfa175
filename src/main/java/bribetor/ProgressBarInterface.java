package bribetor;

/**
 * Marker of the progress dialogs.
 */
public interface ProgressBarInterface {
}

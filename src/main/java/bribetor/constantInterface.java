package bribetor;

/**
 * Marker of the classes that share the program's constants.
 */
public interface constantInterface {
}

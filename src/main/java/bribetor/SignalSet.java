package bribetor;

/**
 * Marker of a set of signals (the results of a Data set).
 */
public interface SignalSet {
}

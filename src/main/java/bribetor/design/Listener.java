package bribetor.design;

/**
 * Listener fired by a Model.
 */
public interface Listener {
	public void fire();
}

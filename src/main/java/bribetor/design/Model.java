package bribetor.design;

/**
 * A model that fires its listeners when it changes.
 */
public interface Model {
	public void fireAll();
	public void addListener(Listener l);
	public void removeListener(Listener l);
}

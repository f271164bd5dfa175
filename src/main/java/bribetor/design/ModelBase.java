package bribetor.design;

/**
 * 
 * Basic Model implementation of a Model
 * <p>
 * USES no object
 */

public class ModelBase implements Model{
	/** Collection of listeners fired by this model*/
	private java.util.Vector listenerList=new java.util.Vector();

	/** Fire all listeners*/
	public void fireAll() 
	{ 
		// Listeners fire in the order added; one added twice fires twice, and removal drops only
		// its first occurrence.
		for (int i = 0; i<listenerList.size(); i++) ((Listener)listenerList.elementAt(i)).fire();
	}

	/** Add a Listener*/
	public void addListener(Listener l) 
	{
		listenerList.addElement(l); 
	}

	/** Remove a Listener*/
	public void removeListener(Listener l)
	{
		listenerList.removeElement(l); 
	}
}

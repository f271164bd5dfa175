package bribetor.design;

/**
 * kind of basic Model for ListSelectionModel
 * <p>
 * USES no object
 */
public class ModelSelection extends javax.swing.DefaultListSelectionModel implements Model{

	/** Collection of listeners fired by this model*/
	private java.util.Vector listenerList=new java.util.Vector();

	/**
	 * Swing selection listeners are notified first, then every Model listener, once on each change
	 * including adjusting ones: the superclass passes every change to this method.
	 */
	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting)
	{
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		for (int i = 0; i<listenerList.size(); i++) ((Listener)listenerList.elementAt(i)).fire();
	}

	public void fireAll() 
	{
		// Every Model listener fires, whether or not a selection change is pending.
		for (int i = 0; i<listenerList.size(); i++) ((Listener)listenerList.elementAt(i)).fire();
	} 
	public void addListener(Listener l)
	{
		listenerList.addElement(l); 
	}

	public void removeListener(Listener l)
	{
		listenerList.removeElement(l); 
	}
}

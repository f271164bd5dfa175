package bribetor.design;

/**
 * Basic Model implementation for AbstractTableModel
 * <p>
 * USES no object
 */

abstract public class ModelTable extends javax.swing.table.AbstractTableModel implements Model{

	private java.util.Vector listenerList=new java.util.Vector();

	/** Fire all listeners*/
	public void fireAll() 
	{ 
		// Only Model listeners fire here; table views are not sent any table-changed event.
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

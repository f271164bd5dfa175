package bribetor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressBar extends JDialog implements ProgressBarInterface {
	protected Frame owner = null;

	protected String sTitle, sMessage;

	protected int minimum, maximum, value;
	protected long tStart;
	protected double ratio;

	protected JPanel jpMain, jpContent;
	protected JLabel jlMessage;
	protected JProgressBar jpb;
	protected JLabel jlTime;
	protected JButton btnCancel;

	protected boolean isCancelCapable = false;
	protected cancelInterface cancelableProcess;

	public ProgressBar() {
		build("", "", 0, 100, 0);
	}

	public ProgressBar(String title) {
		build(title, "", 0, 100, 0);
	}

	public ProgressBar(String title, String message) {
		build(title, message, 0, 100, 0);
	}

	public ProgressBar(String title, String message, int minimum, int maximum, int value) {
		build(title, message, minimum, maximum, value);
	}

	public ProgressBar(cancelInterface cancelable) {
		// makeCancelCapable must run before build, because build reads isCancelCapable to decide
		// whether to add the Cancel button. A null cancelable leaves the dialog without one.
		makeCancelCapable(cancelable);
		build("", "", 0, 100, 0);
	}

	public ProgressBar(String title, cancelInterface cancelable) {
		makeCancelCapable(cancelable);
		build(title, "", 0, 100, 0);
	}

	public ProgressBar(String title, cancelInterface cancelable, String message) {
		makeCancelCapable(cancelable);
		build(title, message, 0, 100, 0);
	}

	public ProgressBar(String title, cancelInterface cancelable, String message, int minimum, int maximum, int value) {
		makeCancelCapable(cancelable);
		build(title, message, minimum, maximum, value);
	}

	public ProgressBar(Frame owner) {
		// Constructors taking an owner create a modal dialog; the others create a non-modal dialog
		// with no owner.
		super(owner, true);
		this.owner = owner;
		build("", "", 0, 100, 0);
	}

	public ProgressBar(Frame owner, String title) {
		super(owner, true);
		this.owner = owner;
		build(title, "", 0, 100, 0);
	}

	public ProgressBar(Frame owner, String title, String message) {
		super(owner, true);
		this.owner = owner;
		build(title, message, 0, 100, 0);
	}

	public ProgressBar(Frame owner, String title, String message, int minimum, int maximum, int value) {
		super(owner, true);
		this.owner = owner;
		build(title, message, minimum, maximum, value);
	}

	public ProgressBar(Frame owner, cancelInterface cancelable) {
		super(owner, true);
		this.owner = owner;
		makeCancelCapable(cancelable);
		build("", "", 0, 100, 0);
	}

	public ProgressBar(Frame owner, cancelInterface cancelable, String title) {
		super(owner, true);
		this.owner = owner;
		makeCancelCapable(cancelable);
		build(title, "", 0, 100, 0);
	}

	public ProgressBar(Frame owner, cancelInterface cancelable, String title, String message) {
		super(owner, true);
		this.owner = owner;
		makeCancelCapable(cancelable);
		build(title, message, 0, 100, 0);
	}

	public ProgressBar(Frame owner, cancelInterface cancelable, String title, String message, int minimum, int maximum, int value) {
		super(owner, true);
		this.owner = owner;
		makeCancelCapable(cancelable);
		build(title, message, minimum, maximum, value);
	}


	private void makeCancelCapable(cancelInterface cancelableProcess) {
		if (cancelableProcess != null) {
			isCancelCapable = true;
			this.cancelableProcess = cancelableProcess;
		}
	}

	private void build(String sTitle, String sMessage, int minimum, int maximum, int value) {
		// Set local variables:
		this.sTitle = sTitle;
		setTitle(this.sTitle);
		this.sMessage = sMessage;
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = value;
		// ratio is measured from minimum: value 25 between 0 and 100, or 50 between 25 and 125,
		// gives 0.25. A maximum equal to minimum yields NaN or Infinity, not an exception.
		ratio = (double) (this.value - this.minimum)/(this.maximum - this.minimum);
		// Build JPanel
		// Timers:
		jlTime = new JLabel("Time (elapsed/remaining): not available");
		jlTime.setHorizontalAlignment(SwingConstants.CENTER);
		jlTime.setVerticalAlignment(SwingConstants.CENTER);
		jlTime.setPreferredSize(new Dimension(400, 40));
		// Message:
		jlMessage = new JLabel(this.sMessage);
		jlMessage.setHorizontalAlignment(SwingConstants.CENTER);
		jlMessage.setVerticalAlignment(SwingConstants.CENTER);
		jlMessage.setPreferredSize(new Dimension(400, 40));
		// Progress bar:
		jpb = new JProgressBar(JProgressBar.HORIZONTAL, this.minimum, this.maximum);
		jpb.setValue(this.value);
		jpb.setStringPainted(true);
		jpb.setPreferredSize(new Dimension(400, 20));
		// Panel:
		jpMain = new JPanel(new BorderLayout());
		jpMain.add(jpb, BorderLayout.CENTER);
		jpMain.add(jlMessage, BorderLayout.NORTH);
		jpMain.add(jlTime, BorderLayout.SOUTH);
		jpContent = new JPanel( new BorderLayout() );

		// Cancel button:
		if (isCancelCapable) {
			btnCancel = new JButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					cancelableProcess.cancelThread();
				}
			});
			btnCancel.setPreferredSize(new Dimension(400, 30));
			jpContent.add(btnCancel, BorderLayout.SOUTH);
		}

		jpContent.add(jpMain, BorderLayout.CENTER);

		getContentPane().add( jpContent );

		setResizable(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Preventing user from closing progressbar manually
		pack();
		try {
			// With a null owner the dialog is centred on the screen.
			setLocationRelativeTo(owner); // Same behaviour as JOptionPane
		} catch (Exception e) {
			Mrui.logger.warning(e);
		}
		// setVisible(true) on a modal dialog blocks until the dialog is hidden. So the modal
		// dialogs built with an owner Frame are not shown here, and their callers must show them.
		// The non-modal ones are shown at once.
		if(!isModal()) {
			setVisible(true);
		}
		start();
	}


	public void disableCancel(boolean disabled) {
		if(isCancelCapable && btnCancel != null) {
			btnCancel.setEnabled(!disabled);
		} else {
			// With no Cancel button this only logs a warning and does not throw.
			Mrui.logger.warning("ProgressBar.disableCancel() called without cancel button!");
		}

	}


	public void setMessageAndValue(String message, int val) {
		// Forwarding method:
		setMessage(message);
		setValue(val);
		// pack resizes the dialog to fit a longer message.
		pack();
		repaint();
	}

	public void setValue(int value) {
		// This method sets the value variable and forwards it to the JProgressBar and updates timers
		// to reflect new value
		this.value = value;
		ratio = (double)(this.value - this.minimum) / (this.maximum - this.minimum);
		jpb.setValue(value);
		setDisplayedTime();
	}

	public void setMessage(String sMessage) {
		// This method sets the sMessage local variable and defines corresponding JLabel.
		// If needed to format the JLabel, call jlMessage separately.
		this.sMessage = sMessage;
		jlMessage.setText(this.sMessage);
	}

	public void setMinimum(int minimum) {
		// This method sets minimum bound for the progressbar
		this.minimum = minimum;
		jpb.setMinimum(minimum);
	}

	/**
	 * ratio is not recomputed here, only on the next setValue.
	 */
	public void setMaximum(int maximum) {
		// This method defines the maximum bound of the progressbar
		this.maximum = maximum;
		jpb.setMaximum(maximum);
	}

	// ANCILLARY METHODS
	// The following methods are just ancillary methods and don't necessarily need to be
	// modified when adaptation is needed.
	// They involve time measurement and conversion functions
	public void start() {
		// This method starts time counter
		tStart = System.currentTimeMillis();
	}

	public long elapsedTime() {
		// This method computes the time passed since the call to start() method
		return System.currentTimeMillis() - tStart;
	}

	public long timeLeft() {
		// This method returns the time left when progress bar is at a given value
		return (long)(elapsedTime() * (1.0 - ratio) / ratio);
	}

	public static String longTimeToString(long elapsedTime, int dhms, int nf) {
		// This method converts a time in ms to a formatted string

		// Constants -------------------------------------------------------|
		final String[] units = {"d", "h", "m", "s"};
		// dhms is the index of the first field to print, e.g. if set to 1 will disregard days

		long[] time = new long[4];

		// Example: 3 723 000 ms splits into 0 d, 1 h, 2 m and 3 s. With nf = 0 the leading zero
		// fields are skipped, giving "01h02m03s". Seconds are always printed, so 0 ms gives "00s".
		// dhms + nf must not exceed 4.
		time[3] = (elapsedTime/1000) % 60;
		time[2] = ((elapsedTime/1000)/60) % 60;
		time[1] = (((elapsedTime/1000)/60)/60) % 24;
		time[0] = (((elapsedTime/1000)/60)/60)/24;
		String temp = new String();
		int t0 = dhms;
		int t1 = dhms + nf;

		if(nf==0) {
			// nf is the number of fields to be printed, starting from dhms
			// NOTE if nf is set to 0, dhms is ignored and the string is shortened by skipping
			// leading fields which are zero
			for(t0=0;t0<3;t0++) {
				if(time[t0]!=0) break;
			}
			t1=4;
		}

		StringBuffer sb1 = new StringBuffer("");
		for(int t=t0;t<t1;t++){
			temp=Long.toString(time[t]);
			// Only single digits are padded, so a 100-day span prints as "100d".
			if(temp.length() == 1) {sb1.append("0");}// this adds a leading 0 if the returned char is less than two
			sb1.append(temp);
			sb1.append(units[t]);
		}
		return sb1.toString();
	}

	public String progressTime() {
		// This method returns a string showing elapsed time and remaining time
		return (ratio != 0) ? ("Time (elapsed/remaining): " + 
						longTimeToString(elapsedTime(), 0, 0) +
						" / " + longTimeToString(timeLeft(), 0, 0)) :
					("Time (elapsed/remaining): not available");
	}

	public void setDisplayedTime(String text) {
		// This method sets the timer text with an arbitrary string
		jlTime.setText(text);
	}

	public void setDisplayedTime() {
		// This method sets the timer text with default progressTime string
		setDisplayedTime(progressTime());
	}
}

package bribetor.utils;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A text field for whole numbers.
 */
public class WholeNumberField extends JTextField {

	public WholeNumberField(int value, int columns) {
		super(String.valueOf(value), columns);
	}

	/**
	 * The value of the field; 0 when the text is not a whole number.
	 */
	public int getValue() {
		try {
			return Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return false, telling the user, when the text is not a whole number
	 */
	public boolean checkField() {
		try {
			Integer.parseInt(getText().trim());
			return true;
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "\"" + getText() + "\" is not a whole number");
			return false;
		}
	}
}

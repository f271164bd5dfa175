package bribetor;

import java.io.Serializable;

/**
 * Preferences of the user, saved serialized in Mrui.init.
 */
public class Preferences implements Serializable {

	/** save the results after each quantitation */
	public boolean automaticallySaveResults = false;

	/**
	 * noise level for the errors (see DataResult.setNoiseLevel):
	 * from the residue : 0, from the original signal : 1, direct value : 2
	 */
	public int noiseFromResidue = 0;
}

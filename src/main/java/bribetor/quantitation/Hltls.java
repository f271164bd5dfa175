/*
 * Fixes both of Svd's trailing flags to true; each of the three constructors otherwise passes its
 * arguments straight to the matching Svd constructor.
 */
package bribetor.quantitation;

import bribetor.Data;
import bribetor.Mrui;

public class Hltls extends Svd {

    public Hltls(Mrui m) {
        super(m, true, true);
    }

    public Hltls(Mrui m, int n, int k) {
        super(m, n, k, true, true);
    }

    public Hltls(Mrui mm, Data data, int n, int k, int scalingf, boolean dialog, boolean calculateErrors) {
        super(mm, data, n, k, scalingf, dialog, calculateErrors, true, true);
    }
}

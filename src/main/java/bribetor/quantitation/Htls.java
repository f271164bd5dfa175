/*
 * Fixes Svd's trailing flags to false and true; each of the three constructors otherwise passes
 * its arguments straight to the matching Svd constructor.
 */
package bribetor.quantitation;

import bribetor.Data;
import bribetor.Mrui;

public class Htls extends Svd {

    public Htls(Mrui m) {
        super(m, false, true);
    }

    public Htls(Mrui m, int n, int k) {
        super(m, n, k, false, true);
    }

    public Htls(Mrui mm, Data data, int n, int k, int scalingf, boolean dialog, boolean calculateErrors) {
        super(mm, data, n, k, scalingf, dialog, calculateErrors, false, true);
    }
}

/*
 * Fixes both of Svd's trailing flags to false; each of the three constructors otherwise forwards
 * its arguments unchanged to the matching Svd constructor.
 */
package bribetor.quantitation;

import bribetor.Data;
import bribetor.Mrui;

public class Hsvd extends Svd {

    public Hsvd(Mrui m) {
        super(m, false, false);
    }

    public Hsvd(Mrui m, int n, int k) {
        super(m, n, k, false, false);
    }

    public Hsvd(Mrui mm, Data data, int n, int k, int scalingf, boolean dialog, boolean calculateErrors) {
        super(mm, data, n, k, scalingf, dialog, calculateErrors, false, false);
    }
}

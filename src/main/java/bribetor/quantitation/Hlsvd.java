/*
 * Fixes Svd's two trailing flags to true and false; each of the three constructors otherwise
 * forwards its arguments unchanged to the matching Svd constructor.
 */
package bribetor.quantitation;

import bribetor.Data;
import bribetor.Mrui;

public class Hlsvd extends Svd {

    public Hlsvd(Mrui m) {
        super(m, true, false);
    }

    public Hlsvd(Mrui m, int n, int k) {
        super(m, n, k, true, false);
    }

    public Hlsvd(Mrui mm, Data data, int n, int k, int scalingf, boolean dialog, boolean calculateErrors) {
        super(mm, data, n, k, scalingf, dialog, calculateErrors, true, false);
    }
}

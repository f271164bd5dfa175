/*
 * Quantifies every signal of the loaded data with a native LPSVD routine and stores each signal's
 * amplitudes, frequencies, dampings and phases in the data's result. The two Mrui constructors
 * first show a modal dialog for component count, points used and points truncated, and run only if
 * the user confirms. The five-argument constructor skips the dialog and the progress bar. With
 * several signals the work runs on its own thread behind a progress bar, otherwise on the caller's
 * thread. The four output arrays are allocated once and overwritten by each native call.
 */
package bribetor.quantitation;

import bribetor.Mrui;
import bribetor.ProgressBar;
import bribetor.constantInterface;
import bribetor.utils.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class Lpsvd implements constantInterface, Runnable {

    protected Mrui mrui;
    private int userChoice;
    static final int OK = 0;
    static final int CANCEL = 1;
    static final int MAXIO = 1025;
    /**
     * Capacity of the four output arrays; the dialog accepts only component counts below it, so
     * the first k entries always fit.
     */
    static final int MAXM0 = 100;
    int numberOfPointsOfFID;
    int truncatedPoints;
    private int k;
    /**
     * One-element array so the native routine can hand back its error code; it is reset to 0
     * before each call.
     */
    int erreur[];
    double ampl[];
    double phase[];
    double damp[];
    double freq[];
    ProgressBar progressBar;
    private boolean mrsiMode = false;

    static {

        // Runs once when the class is loaded; if the library cannot be found, class initialisation
        // fails with UnsatisfiedLinkError before any constructor runs.
        System.loadLibrary("lpsvdQuantitation");
    }

    public Lpsvd(Mrui m) {

        mrui = m;
        ampl = new double[MAXM0];
        phase = new double[MAXM0];
        damp = new double[MAXM0];
        freq = new double[MAXM0];
        erreur = new int[1];

        // The dialog is modal, so this returns only after a button press or window close;
        // quantitation starts only when the inputs passed validation.
        dialog();
        if (userChoice == OK) {
            background();
        }
    }

    public Lpsvd(Mrui m, boolean mrsiMode) {

        mrui = m;
        this.mrsiMode = mrsiMode;

        ampl = new double[MAXM0];
        phase = new double[MAXM0];
        damp = new double[MAXM0];
        freq = new double[MAXM0];
        erreur = new int[1];

        dialog();
        if (userChoice == OK) {
            background();
        }
    }

    /**
     * Runs LPSVD directly with the given settings, without a dialog.
     */
    public Lpsvd(Mrui mrui, int np, int tps, int k, int step) {
        // Results are complete when this constructor returns, because lpsvdCalls runs on the
        // caller's thread.
        this.mrui = mrui;

        ampl = new double[MAXM0];
        phase = new double[MAXM0];
        damp = new double[MAXM0];
        freq = new double[MAXM0];
        erreur = new int[1];

        numberOfPointsOfFID = np;
        truncatedPoints = tps;
        this.k = k;

        // progressBar is never created on this path, so the bar flag must stay false.
        lpsvdCalls(false); // no progress bar,no dialog
    }

    private void dialog() {

        // Starts as CANCEL so that closing the window without pressing a button counts as a
        // cancel.
        userChoice = CANCEL;

        numberOfPointsOfFID = mrui.data.getOriginalLength();

        // The two caps together limit the proposed default to 512 points: a 4096-point signal
        // proposes 512, a 300-point signal proposes 300.
        if (numberOfPointsOfFID > 2048) {
            numberOfPointsOfFID = 2048;
        }

        if (numberOfPointsOfFID > 512) {
            numberOfPointsOfFID = 512;
        }

        JPanel dialogPanel = new JPanel(new BorderLayout());

        JPanel peaksPanel = new JPanel(new GridLayout(1, 2));
        JLabel label1 = new JLabel("Number of components (<" + MAXM0 + ")");
        // Proposes 10 components by default.
        final WholeNumberField tk = new WholeNumberField(10, 1);
        tk.selectAll();
        peaksPanel.add(label1);
        peaksPanel.add(tk);
        dialogPanel.add(peaksPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
        final JButton bSvd = new JButton("LPSVD");
        JButton bCanc = new JButton("Cancel");
        final JButton bDetails = new JButton("Details>>>");
        buttonPanel.add(bSvd);
        buttonPanel.add(bCanc);
        buttonPanel.add(bDetails);
        dialogPanel.add(buttonPanel, BorderLayout.CENTER);

        final JPanel detailsPanel = new JPanel(new GridLayout(4, 1));
        detailsPanel.setBorder(new TitledBorder(new EtchedBorder(), "Details"));
        JLabel label0 = new JLabel("Number of "
                + "data-points to be used (<" + numberOfPointsOfFID + ")");

        final WholeNumberField tn = new WholeNumberField(numberOfPointsOfFID, 1);

        JLabel label2 = new JLabel("Number of first points to be removed (<"
                + numberOfPointsOfFID + ")");

        final WholeNumberField tns = new WholeNumberField(0, 1);
        detailsPanel.add(label0);
        detailsPanel.add(tn);
        detailsPanel.add(label2);
        detailsPanel.add(tns);

        detailsPanel.setVisible(false);
        dialogPanel.add(detailsPanel, BorderLayout.SOUTH);
        // Modal with no owner frame, so setVisible(true) below blocks until one of the handlers
        // disposes the window.
        final JDialog dialogWindow = new JDialog((Frame) null, "LPSVD", true);
        dialogWindow.getContentPane().add(dialogPanel);

        bDetails.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!detailsPanel.isVisible()) {
                    detailsPanel.setVisible(true);
                    bDetails.setText("No details");
                } else {
                    detailsPanel.setVisible(false);
                    bDetails.setText("Details>>>");
                }
                // Repacks so the window grows or shrinks with the details panel.
                dialogWindow.pack();
            }
        });

        bSvd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Accepts 1 to 2047 points, no more than the signals hold, 1 to 99 components and a
                // non-negative truncation; otherwise the fields stay unchanged and userChoice stays
                // CANCEL.
                if (tn.checkField()
                        && tns.checkField() && tk.checkField()
                        && tn.getValue() > 0 && tn.getValue() < 2048
                        && tn.getValue() <= mrui.data.getOriginalLength()
                        && tk.getValue() < MAXM0 && tk.getValue() > 0
                        && tn.getValue() > 0 && tns.getValue() >= 0) {

                    // The fields are written only after every check has passed, so a rejected
                    // entry leaves the previous values in place.
                    truncatedPoints = tns.getValue();
                    numberOfPointsOfFID = tn.getValue();
                    k = tk.getValue();

                    userChoice = OK;
                    dialogWindow.dispose();
                }
            }
        });

        bCanc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                userChoice = CANCEL;
                dialogWindow.dispose();
            }
        });

        dialogWindow.pack();
        dialogWindow.setLocationRelativeTo(null);
        dialogWindow.setVisible(true);
    }

    /**
     * Native LPSVD quantitation. The results are written into the given
     * amplitude, frequency, damping and phase arrays.
     *
     * @param signal array (tab[0] = real part, tab[1] = imaginary part)
     * @param signalLength number of points in the array
     * @param numberTruncatedPoints number of points at the beginning of the
     * signal to be truncated
     * @param numberDataPointsToQuantify number of points to be quantified
     * @param numberOfComponents number of components to quantify
     * @param timeStepInMiliseconds time step
     * @param initialPhase zero order phase
     * @param amplitude receives the amplitudes
     * @param frequency receives the frequencies
     * @param damping receives the damping factors
     * @param phase receives the phases in degrees
     * @param errIdx receives the error code
     */
    private native void lpsvdQuantitation(double[][] signal,
            int signalLength, int numberTruncatedPoints,
            int numberDataPointsToQuantify, int numberOfComponents,
            double timeStepInMiliseconds,
            double initialPhase,
            double[] amplitude,
            double[] frequency, double[] damping,
            double[] phase, int[] errIdx);

    private boolean background() {

        // Several signals are processed on a new thread at slightly above normal priority, so the
        // progress bar can update while the dialog caller returns.
        if (mrui.data.getSignalsNb() > 1) {

            progressBar = new ProgressBar("Lpsvd quantitation", "2",
                    0,
                    mrui.data.getSignalsNb(), 0);

            Thread thread = new Thread(this);
            thread.setPriority(Thread.NORM_PRIORITY + 1);
            thread.start();

        } else {
            // A single signal runs synchronously; lpsvdCalls touches the progress bar only when
            // there are several signals, so none is needed here.
            run();
        }
        return true;
    }

    @Override
    public void run() {

        // Quantifies first, then saves the results only if the user preference asks for it.
        lpsvdCalls(true);

        if (mrui.preferences.automaticallySaveResults) {
            mrui.saveResults();
        }

    }

    /**
     * This routine calls the LPSVD routine for every signal.
     */
    public void lpsvdCalls(boolean bar) {

        // The first header element is the time step; it is handed to the native routine and also
        // scales the returned frequencies and dampings.
        double step = ((Double) mrui.data.getHeader().elementAt(0)).doubleValue();

        mrui.data.findResult();

        mrui.data.result.nameOfAlgorithm = "LPSVD";
        mrui.data.result.numberOfComponentsAsked = k;
        mrui.data.result.numberOfPointsInQuantitation = numberOfPointsOfFID;

        // Each pass copies one signal, calls the native routine, compacts its output and appends
        // one entry to the result.
        for (int i = 0; i < mrui.data.getSignalsNb(); i++) {

            if (mrui.data.getSignalsNb() > 1 && bar) {
                progressBar.setMessage("Signal " + (i + 1)
                        + " of " + mrui.data.getSignalsNb()
                        + " is being quantified.");
                progressBar.setValue(i);
            }

            double zeroOrderPhase = mrui.data.zeroOrderPhase;
            double begin = mrui.data.beginTime;

            // Records the truncation on each FID so the stored data reflects how it was
            // quantified.
            mrui.data.getFIDAt(i).truncatedPoints = truncatedPoints;

            double tempor[][] = mrui.data.getSignal(i);

            // Only the first numberOfPointsOfFID points of each channel are copied; the dialog's
            // check against the original length ensures the signal holds that many.
            double sig[][] = new double[2][numberOfPointsOfFID];

            // This loop variable k shadows the field k only inside the loop; the native call below
            // uses the field.
            for (int k = 0; k < numberOfPointsOfFID; k++) {
                sig[0][k] = tempor[0][k];
                sig[1][k] = tempor[1][k];

            }

            erreur[0] = 0;

            // Times the native call in wall-clock milliseconds.
            Date d = new Date();
            long start = d.getTime();

            // sig[0].length equals numberOfPointsOfFID, so the signal length and the point count
            // passed here are the same.
            lpsvdQuantitation(sig, sig[0].length, truncatedPoints,
                    numberOfPointsOfFID, k,
                    step, zeroOrderPhase,
                    ampl, freq, damp, phase, erreur);

            d = new Date();
            long end = d.getTime();

            // Components with zero amplitude are dropped and the rest are compacted: for k = 3 and
            // ampl = {3, 0, 5}, cpt becomes 2 and amp = {3, 5}.
            int cpt = 0;
            for (int l = 0; l < k; l++) {
                if (ampl[l] != 0) {
                    cpt++;
                }

            }
            double[] amp = new double[cpt];
            double[] freqv = new double[cpt];
            double[] phas = new double[cpt];
            double[] dam = new double[cpt];

            cpt = 0;
            for (int l = 0; l < k; l++) {
                if (ampl[l] != 0) {

                    amp[cpt] = ampl[l];
                    // Frequency is scaled by the time step, damping becomes -step / damp, and the
                    // phase is converted from degrees to radians.
                    freqv[cpt] = step * freq[l];
                    dam[cpt] = -step / damp[l];
                    phas[cpt] = (phase[l] * Math.PI / 180);

                    // Wraps the phase into [-π, π]: 270° gives 4.712 rad, and one subtraction of
                    // 2π gives -1.571.
                    while (phas[cpt] < -Math.PI) {
                        phas[cpt] += 2 * Math.PI;
                    }
                    while (phas[cpt] > Math.PI) {
                        phas[cpt] -= 2 * Math.PI;
                    }

                    cpt++;

                }
            }

            int res = erreur[0];

            // Stores the wall-clock duration of the native call, in milliseconds. A signal the
            // native routine failed on keeps an empty result, so the positions stay aligned.
            mrui.data.result.addFID(end - start, mrui.data.stepTime);
            // On success, NaN values become 0 and damping is made non-negative, e.g. -step / damp
            // with step 0.25 and damp 0.5 gives -0.5, stored as 0.5.
            if (res == 0) {
                for (int l = 0; l < amp.length; l++) {
                    if (Double.isNaN(amp[l])) {
                        amp[l] = 0;
                    }
                    if (Double.isNaN(dam[l])) {
                        dam[l] = 0;
                    }
                    if (Double.isNaN(freqv[l])) {
                        freqv[l] = 0;
                    }
                    if (Double.isNaN(phas[l])) {
                        phas[l] = 0;
                    }

                    dam[l] = Math.abs(dam[l]);
                }

                // LPSVD supplies no value for the fourth slot, so null is passed there.
                mrui.data.result.setResultAt(i, amp, dam, null, freqv, phas);
            } else {
                Mrui.logger.warning("LPSVD error " + res + " on signal " + (i + 1));
            }

        }

        // Errors are set once, after all signals are done; the second argument is a tenth of the
        // original length, rounded down by integer division, e.g. 1024 gives 102.
        mrui.data.result.setErrors(mrui.preferences.noiseFromResidue,
                mrui.data.getOriginalLength() / 10);

        // Same condition under which the progress bar was used, so it is disposed only on the path
        // where background created it.
        if (mrui.data.getSignalsNb() > 1 && bar) {
            progressBar.dispose();
        }

    }

}

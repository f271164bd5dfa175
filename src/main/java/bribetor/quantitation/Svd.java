package bribetor.quantitation;

import bribetor.Data;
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
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.ojalgo.matrix.decomposition.QR;
import org.ojalgo.matrix.decomposition.SingularValue;
import org.ojalgo.matrix.store.GenericStore;
import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.R064Store;
import org.ojalgo.scalar.ComplexNumber;

/**
 * Quantitation from the Hankel matrix of the signal (HSVD and its variants): the k largest
 * singular values and vectors of the matrix, the signal poles from the shift-invariance of the
 * signal subspace, then the amplitudes and phases by least squares on the signal.
 * <p>
 * lanczos: the k dominant singular triplets by Lanczos bidiagonalization, otherwise from the
 * full SVD; tls: the poles by total least squares, otherwise by least squares.
 * <p>
 * The results go to data.result in the units Lpsvd stores: frequency in cycles per point,
 * damping per point (positive for a decaying line), phase in radians and amplitude at the first
 * point of the signal.
 */
public class Svd implements constantInterface, Runnable {

    protected Mrui mrui;
    protected Data data;
    private int userChoice;
    static final int OK = 0;
    static final int CANCEL = 1;
    private boolean lanczos;
    private boolean tls;
    int numberOfPointsOfFID;
    int truncatedPoints;
    private int k;
    private int rows;
    private int scalingf;
    private boolean calculateErrors;
    ProgressBar progressBar;

    /**
     * Asks for the settings, then quantifies every signal of m.data.
     */
    public Svd(Mrui m, boolean lanczos, boolean tls) {
        this(m, m.data, Math.min(m.data.getOriginalLength(), 512), 10, 2, true, true, lanczos, tls);
    }

    /**
     * Quantifies every signal of m.data with n points and k components, with no dialog.
     */
    public Svd(Mrui m, int n, int k, boolean lanczos, boolean tls) {
        this(m, m.data, n, k, 2, false, true, lanczos, tls);
    }

    /**
     * @param mm the program, for its preferences and the saving of the results
     * @param data the signals to quantify
     * @param n number of points used (the value offered when dialog is true)
     * @param k number of components (the value offered when dialog is true)
     * @param scalingf the Hankel matrix has (n - first points removed)/scalingf rows
     * @param dialog true asks for the values first, then quantifies behind a progress bar when
     * there are several signals
     * @param calculateErrors true computes the Cramer-Rao errors
     */
    public Svd(Mrui mm, Data data, int n, int k, int scalingf, boolean dialog,
            boolean calculateErrors, boolean lanczos, boolean tls) {
        mrui = mm;
        this.data = data;
        numberOfPointsOfFID = n;
        this.k = k;
        this.scalingf = scalingf;
        this.calculateErrors = calculateErrors;
        this.lanczos = lanczos;
        this.tls = tls;
        if (dialog) {
            dialog();
            if (userChoice == OK) {
                background();
            }
        } else {
            run();
        }
    }

    /**
     * Quantifies data with no dialog, no progress bar and no errors.
     *
     * @param scalingf the Hankel matrix has (n - truncatedPoints)/scalingf rows when rows is 0
     * @param rows number of rows of the Hankel matrix
     * @param n number of points used
     * @param mrui the program, for the saving of the results; can be null
     * @param truncatedPoints number of first points left out of the fit
     */
    public Svd(int scalingf, Data data, int rows, int k, int n, boolean lanczos, boolean tls,
            Mrui mrui, int truncatedPoints) {
        this.mrui = mrui;
        this.data = data;
        this.scalingf = scalingf;
        this.rows = rows;
        this.k = k;
        numberOfPointsOfFID = n;
        this.lanczos = lanczos;
        this.tls = tls;
        this.truncatedPoints = truncatedPoints;
        calculateErrors = false;
        run();
    }

    private String algorithmName() {
        return lanczos ? (tls ? "HLTLS" : "HLSVD") : (tls ? "HTLS" : "HSVD");
    }

    private void dialog() {

        userChoice = CANCEL;

        JPanel dialogPanel = new JPanel(new BorderLayout());

        JPanel peaksPanel = new JPanel(new GridLayout(1, 2));
        final WholeNumberField tk = new WholeNumberField(k, 1);
        peaksPanel.add(new JLabel("Number of components"));
        peaksPanel.add(tk);
        dialogPanel.add(peaksPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
        JButton bSvd = new JButton(algorithmName());
        JButton bCanc = new JButton("Cancel");
        final JButton bDetails = new JButton("Details>>>");
        buttonPanel.add(bSvd);
        buttonPanel.add(bCanc);
        buttonPanel.add(bDetails);
        dialogPanel.add(buttonPanel, BorderLayout.CENTER);

        final JPanel detailsPanel = new JPanel(new GridLayout(4, 1));
        detailsPanel.setBorder(new TitledBorder(new EtchedBorder(), "Details"));
        final WholeNumberField tn = new WholeNumberField(numberOfPointsOfFID, 1);
        final WholeNumberField tns = new WholeNumberField(0, 1);
        detailsPanel.add(new JLabel("Number of data-points to be used (<="
                + data.getOriginalLength() + ")"));
        detailsPanel.add(tn);
        detailsPanel.add(new JLabel("Number of first points to be removed"));
        detailsPanel.add(tns);
        detailsPanel.setVisible(false);
        dialogPanel.add(detailsPanel, BorderLayout.SOUTH);

        final JDialog dialogWindow = new JDialog((Frame) null, algorithmName(), true);
        dialogWindow.getContentPane().add(dialogPanel);

        bDetails.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detailsPanel.setVisible(!detailsPanel.isVisible());
                bDetails.setText(detailsPanel.isVisible() ? "No details" : "Details>>>");
                dialogWindow.pack();
            }
        });

        bSvd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // the points used must lie in the signal, after the removed ones
                if (tn.checkField() && tns.checkField() && tk.checkField()
                        && tn.getValue() > 0 && tn.getValue() <= data.getOriginalLength()
                        && tk.getValue() > 0
                        && tns.getValue() >= 0 && tns.getValue() < tn.getValue()) {
                    numberOfPointsOfFID = tn.getValue();
                    truncatedPoints = tns.getValue();
                    k = tk.getValue();
                    userChoice = OK;
                    dialogWindow.dispose();
                }
            }
        });

        bCanc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userChoice = CANCEL;
                dialogWindow.dispose();
            }
        });

        dialogWindow.pack();
        dialogWindow.setLocationRelativeTo(null);
        dialogWindow.setVisible(true);
    }

    private void background() {
        // With several signals the work runs on its own thread behind a progress bar; a single
        // signal runs on the calling thread.
        if (data.getSignalsNb() > 1) {
            progressBar = new ProgressBar(algorithmName() + " quantitation", "",
                    0, data.getSignalsNb(), 0);
            Thread thread = new Thread(this);
            thread.setPriority(Thread.NORM_PRIORITY + 1);
            thread.start();
        } else {
            run();
        }
    }

    public void run() {

        svdCalls();

        if (mrui != null && mrui.preferences.automaticallySaveResults) {
            mrui.saveResults();
        }
    }

    /**
     * Quantifies every signal of data into a new data.result.
     */
    public void svdCalls() {

        data.findResult();
        data.result.nameOfAlgorithm = algorithmName();
        data.result.numberOfComponentsAsked = k;
        data.result.numberOfPointsInQuantitation = numberOfPointsOfFID;

        for (int i = 0; i < data.getSignalsNb(); i++) {

            if (progressBar != null) {
                progressBar.setMessage("Signal " + (i + 1) + " of " + data.getSignalsNb()
                        + " is being quantified.");
                progressBar.setValue(i);
            }

            data.getFIDAt(i).truncatedPoints = truncatedPoints;

            long start = new Date().getTime();
            double[][] lines = quantify(data.getSignal(i));
            long end = new Date().getTime();

            data.result.addFID(end - start, data.stepTime);
            if (lines == null) {
                Mrui.logger.warning(algorithmName() + ": " + k + " components do not fit "
                        + numberOfPointsOfFID + " points of signal " + (i + 1));
                double[] none = new double[0];
                data.result.setResultAt(i, none, none, null, none, none);
            } else {
                data.result.setResultAt(i, lines[0], lines[1], null, lines[2], lines[3]);
                data.result.setSingularValuesAt(i, lines[4]);
            }
        }

        if (calculateErrors) {
            data.result.setErrors(mrui == null ? 0 : mrui.preferences.noiseFromResidue,
                    data.getOriginalLength() / 10);
        }

        if (progressBar != null) {
            progressBar.dispose();
        }
    }

    /**
     * @return amplitudes, dampings, frequencies, phases and the k largest singular values, or
     * null when k components do not fit the points
     */
    private double[][] quantify(double[][] signal) {
        int length = numberOfPointsOfFID - truncatedPoints;
        int m = rows > 0 ? rows : length / scalingf;
        int columns = length - m + 1;
        // the shift-invariance needs k independent rows once one is dropped, and the total least
        // squares k more
        if (truncatedPoints < 0 || numberOfPointsOfFID > signal[0].length || k < 1
                || columns < k || k > (tls ? (m - 1) / 2 : m - 1)) {
            return null;
        }
        double[] xr = new double[length];
        double[] xi = new double[length];
        for (int n = 0; n < length; n++) {
            xr[n] = signal[0][truncatedPoints + n];
            xi[n] = signal[1][truncatedPoints + n];
        }

        double[][][] u = new double[2][m][k];
        double[] singularValues = lanczos ? lanczosSvd(xr, xi, m, columns, u)
                : fullSvd(xr, xi, m, columns, u);

        double[][][] up = new double[2][m - 1][];
        double[][][] down = new double[2][m - 1][];
        for (int i = 0; i < m - 1; i++) {
            up[0][i] = u[0][i];
            up[1][i] = u[1][i];
            down[0][i] = u[0][i + 1];
            down[1][i] = u[1][i + 1];
        }
        double[][][] z;
        if (tls) {
            // [up down] = U S V^H: up V12 + down V22 spans the smallest singular values, so the
            // poles are the eigenvalues of -V12 V22^-1, or of -V22^-1 V12
            double[][][] both = new double[2][m - 1][2 * k];
            for (int i = 0; i < m - 1; i++) {
                for (int j = 0; j < k; j++) {
                    both[0][i][j] = up[0][i][j];
                    both[1][i][j] = up[1][i][j];
                    both[0][i][k + j] = down[0][i][j];
                    both[1][i][k + j] = down[1][i][j];
                }
            }
            SingularValue<ComplexNumber> svd = SingularValue.C128.make();
            svd.decompose(toStore(both));
            double[][][] v = fromStore(svd.getV());
            double[][][] v12 = new double[2][k][k];
            double[][][] v22 = new double[2][k][k];
            for (int i = 0; i < k; i++) {
                for (int j = 0; j < k; j++) {
                    v12[0][i][j] = -v[0][i][k + j];
                    v12[1][i][j] = -v[1][i][k + j];
                    v22[0][i][j] = v[0][k + i][k + j];
                    v22[1][i][j] = v[1][k + i][k + j];
                }
            }
            z = solve(v22, v12);
        } else {
            z = solve(up, down);
        }
        double[][] poles = eigenvalues(z[0], z[1]);
        // sorted by frequency, so that one peak index names the same line in every signal
        for (int j = 1; j < k; j++) {
            for (int i = j; i > 0 && Math.atan2(poles[1][i], poles[0][i])
                    < Math.atan2(poles[1][i - 1], poles[0][i - 1]); i--) {
                for (double[] part : poles) {
                    double swap = part[i];
                    part[i] = part[i - 1];
                    part[i - 1] = swap;
                }
            }
        }

        // amplitudes by least squares on the points used, with powers counted from the first
        // point of the signal
        double[][][] basis = new double[2][length][k];
        double[][][] x = new double[2][length][1];
        for (int n = 0; n < length; n++) {
            for (int j = 0; j < k; j++) {
                double modulus = Math.pow(Math.hypot(poles[0][j], poles[1][j]), truncatedPoints + n);
                double angle = Math.atan2(poles[1][j], poles[0][j]) * (truncatedPoints + n);
                basis[0][n][j] = modulus * Math.cos(angle);
                basis[1][n][j] = modulus * Math.sin(angle);
            }
            x[0][n][0] = xr[n];
            x[1][n][0] = xi[n];
        }
        double[][][] c = solve(basis, x);

        double[][] lines = new double[5][];
        for (int j = 0; j < 4; j++) {
            lines[j] = new double[k];
        }
        lines[4] = singularValues;
        for (int j = 0; j < k; j++) {
            lines[0][j] = Math.hypot(c[0][j][0], c[1][j][0]);
            lines[1][j] = -Math.log(Math.hypot(poles[0][j], poles[1][j]));
            lines[2][j] = Math.atan2(poles[1][j], poles[0][j]) / (2 * Math.PI);
            lines[3][j] = Math.atan2(c[1][j][0], c[0][j][0]);
        }
        return lines;
    }

    /**
     * The k dominant left singular vectors (into u) and values of the Hankel matrix
     * h[i][j] = x[i + j], from its full SVD.
     */
    private double[] fullSvd(double[] xr, double[] xi, int m, int columns, double[][][] u) {
        double[][][] hankel = new double[2][m][columns];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < columns; j++) {
                hankel[0][i][j] = xr[i + j];
                hankel[1][i][j] = xi[i + j];
            }
        }
        SingularValue<ComplexNumber> svd = SingularValue.C128.make();
        svd.decompose(toStore(hankel));
        double[][][] all = fromStore(svd.getU());
        double[] singularValues = new double[k];
        for (int j = 0; j < k; j++) {
            singularValues[j] = svd.getSingularValues().doubleValue(j);
            for (int i = 0; i < m; i++) {
                u[0][i][j] = all[0][i][j];
                u[1][i][j] = all[1][i][j];
            }
        }
        return singularValues;
    }

    /**
     * The same by Lanczos bidiagonalization with full reorthogonalization: h V = U B with B real
     * upper bidiagonal, whose SVD gives the dominant triplets.
     */
    private double[] lanczosSvd(double[] xr, double[] xi, int m, int columns, double[][][] u) {
        int steps = Math.min(Math.min(m, columns), 2 * k + 20);
        double[][][] left = new double[2][steps][];
        double[][][] right = new double[2][steps + 1][];
        double[] alpha = new double[steps];
        double[] beta = new double[steps];
        Random random = new Random(0);

        right[0][0] = new double[columns];
        right[1][0] = new double[columns];
        for (int j = 0; j < columns; j++) {
            right[0][0][j] = random.nextGaussian();
        }
        orthonormalize(right, 0, random);

        for (int s = 0; s < steps; s++) {
            // left vector: h v_s - beta_(s-1) u_(s-1)
            left[0][s] = new double[m];
            left[1][s] = new double[m];
            for (int i = 0; i < m; i++) {
                double re = 0, im = 0;
                for (int j = 0; j < columns; j++) {
                    re += xr[i + j] * right[0][s][j] - xi[i + j] * right[1][s][j];
                    im += xr[i + j] * right[1][s][j] + xi[i + j] * right[0][s][j];
                }
                left[0][s][i] = re;
                left[1][s][i] = im;
            }
            alpha[s] = orthonormalize(left, s, random);

            // right vector: h^H u_s - alpha_s v_s
            right[0][s + 1] = new double[columns];
            right[1][s + 1] = new double[columns];
            for (int j = 0; j < columns; j++) {
                double re = 0, im = 0;
                for (int i = 0; i < m; i++) {
                    re += xr[i + j] * left[0][s][i] + xi[i + j] * left[1][s][i];
                    im += xr[i + j] * left[1][s][i] - xi[i + j] * left[0][s][i];
                }
                right[0][s + 1][j] = re;
                right[1][s + 1][j] = im;
            }
            beta[s] = s + 1 < columns ? orthonormalize(right, s + 1, random) : 0;
        }

        R064Store b = R064Store.FACTORY.make(steps, steps);
        for (int s = 0; s < steps; s++) {
            b.set(s, s, alpha[s]);
            if (s + 1 < steps) {
                b.set(s, s + 1, beta[s]);
            }
        }
        SingularValue<Double> svd = SingularValue.R064.make();
        svd.decompose(b);
        MatrixStore<Double> p = svd.getU();
        double[] singularValues = new double[k];
        for (int j = 0; j < k; j++) {
            singularValues[j] = svd.getSingularValues().doubleValue(j);
            for (int i = 0; i < m; i++) {
                double re = 0, im = 0;
                for (int s = 0; s < steps; s++) {
                    re += left[0][s][i] * p.doubleValue(s, j);
                    im += left[1][s][i] * p.doubleValue(s, j);
                }
                u[0][i][j] = re;
                u[1][i][j] = im;
            }
        }
        return singularValues;
    }

    /**
     * Orthogonalizes vector s of the basis against the vectors before it and normalizes it.
     * When nothing is left of it, a random vector takes its place.
     *
     * @return its norm before normalization, 0 when it was replaced
     */
    private double orthonormalize(double[][][] basis, int s, Random random) {
        double[] re = basis[0][s];
        double[] im = basis[1][s];
        double before = norm(re, im);
        for (int pass = 0; pass < 2; pass++) {
            for (int t = 0; t < s; t++) {
                double pr = 0, pi = 0;
                for (int i = 0; i < re.length; i++) {
                    pr += basis[0][t][i] * re[i] + basis[1][t][i] * im[i];
                    pi += basis[0][t][i] * im[i] - basis[1][t][i] * re[i];
                }
                for (int i = 0; i < re.length; i++) {
                    re[i] -= pr * basis[0][t][i] - pi * basis[1][t][i];
                    im[i] -= pr * basis[1][t][i] + pi * basis[0][t][i];
                }
            }
        }
        double after = norm(re, im);
        if (after <= 1e-12 * Math.max(before, Double.MIN_NORMAL)) {
            for (int i = 0; i < re.length; i++) {
                re[i] = random.nextGaussian();
                im[i] = 0;
            }
            orthonormalize(basis, s, random);
            return 0;
        }
        for (int i = 0; i < re.length; i++) {
            re[i] /= after;
            im[i] /= after;
        }
        return after;
    }

    private static double norm(double[] re, double[] im) {
        double sum = 0;
        for (int i = 0; i < re.length; i++) {
            sum += re[i] * re[i] + im[i] * im[i];
        }
        return Math.sqrt(sum);
    }

    /**
     * Least squares solution of a x = b by QR.
     */
    private static double[][][] solve(double[][][] a, double[][][] b) {
        QR<ComplexNumber> qr = QR.C128.make();
        qr.decompose(toStore(a));
        return fromStore(qr.getSolution(toStore(b)));
    }

    private static GenericStore<ComplexNumber> toStore(double[][][] a) {
        GenericStore<ComplexNumber> store = GenericStore.C128.make(a[0].length, a[0][0].length);
        for (int i = 0; i < a[0].length; i++) {
            for (int j = 0; j < a[0][0].length; j++) {
                store.set(i, j, ComplexNumber.of(a[0][i][j], a[1][i][j]));
            }
        }
        return store;
    }

    private static double[][][] fromStore(MatrixStore<ComplexNumber> store) {
        int m = (int) store.countRows();
        int n = (int) store.countColumns();
        double[][][] a = new double[2][m][n];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                ComplexNumber c = store.get(i, j);
                a[0][i][j] = c.getReal();
                a[1][i][j] = c.getImaginary();
            }
        }
        return a;
    }

    /**
     * Eigenvalues of a general complex matrix: reduction to Hessenberg form by stabilized
     * elimination, then shifted QR iterations with Givens rotations.
     *
     * @return [0] real parts, [1] imaginary parts
     */
    static double[][] eigenvalues(double[][] ar, double[][] ai) {
        int n = ar.length;
        double[][] hr = new double[n][];
        double[][] hi = new double[n][];
        for (int i = 0; i < n; i++) {
            hr[i] = ar[i].clone();
            hi[i] = ai[i].clone();
        }

        for (int m = 1; m < n - 1; m++) {
            int pivot = m;
            for (int i = m + 1; i < n; i++) {
                if (Math.hypot(hr[i][m - 1], hi[i][m - 1]) > Math.hypot(hr[pivot][m - 1], hi[pivot][m - 1])) {
                    pivot = i;
                }
            }
            if (hr[pivot][m - 1] == 0 && hi[pivot][m - 1] == 0) {
                continue;
            }
            double[] t;
            t = hr[pivot]; hr[pivot] = hr[m]; hr[m] = t;
            t = hi[pivot]; hi[pivot] = hi[m]; hi[m] = t;
            for (int i = 0; i < n; i++) {
                double s = hr[i][pivot]; hr[i][pivot] = hr[i][m]; hr[i][m] = s;
                s = hi[i][pivot]; hi[i][pivot] = hi[i][m]; hi[i][m] = s;
            }
            double pr = hr[m][m - 1], pi = hi[m][m - 1], p2 = pr * pr + pi * pi;
            for (int i = m + 1; i < n; i++) {
                // y = h[i][m-1] / h[m][m-1]: row i -= y row m, then column m += y column i
                double yr = (hr[i][m - 1] * pr + hi[i][m - 1] * pi) / p2;
                double yi = (hi[i][m - 1] * pr - hr[i][m - 1] * pi) / p2;
                if (yr == 0 && yi == 0) {
                    continue;
                }
                for (int j = m - 1; j < n; j++) {
                    hr[i][j] -= yr * hr[m][j] - yi * hi[m][j];
                    hi[i][j] -= yr * hi[m][j] + yi * hr[m][j];
                }
                for (int j = 0; j < n; j++) {
                    hr[j][m] += yr * hr[j][i] - yi * hi[j][i];
                    hi[j][m] += yr * hi[j][i] + yi * hr[j][i];
                }
            }
        }

        double[][] eig = new double[2][n];
        double[] cr = new double[n], ci = new double[n], sr = new double[n], si = new double[n];
        int last = n - 1;
        int iterations = 0;
        while (last >= 0) {
            int l = last;
            while (l > 0 && Math.hypot(hr[l][l - 1], hi[l][l - 1])
                    > 1e-14 * (Math.hypot(hr[l][l], hi[l][l]) + Math.hypot(hr[l - 1][l - 1], hi[l - 1][l - 1]))) {
                l--;
            }
            if (l == last || iterations > 100 * n) {
                eig[0][last] = hr[last][last];
                eig[1][last] = hi[last][last];
                last--;
                iterations = 0;
                continue;
            }
            iterations++;
            // shift: the eigenvalue of the trailing 2 x 2 block nearest its last diagonal entry
            double ar0 = hr[last - 1][last - 1], ai0 = hi[last - 1][last - 1];
            double br = hr[last - 1][last], bi = hi[last - 1][last];
            double gr = hr[last][last - 1], gi = hi[last][last - 1];
            double dr = hr[last][last], di = hi[last][last];
            double hr2 = (ar0 - dr) / 2, hi2 = (ai0 - di) / 2;
            double wr = hr2 * hr2 - hi2 * hi2 + br * gr - bi * gi;
            double wi = 2 * hr2 * hi2 + br * gi + bi * gr;
            double mod = Math.hypot(wr, wi);
            double qr = Math.sqrt((mod + wr) / 2), qi = Math.copySign(Math.sqrt((mod - wr) / 2), wi);
            double mr = (ar0 + dr) / 2 + qr, mi = (ai0 + di) / 2 + qi;
            double nr = (ar0 + dr) / 2 - qr, ni = (ai0 + di) / 2 - qi;
            if (Math.hypot(nr - dr, ni - di) < Math.hypot(mr - dr, mi - di)) {
                mr = nr;
                mi = ni;
            }
            if (iterations % 10 == 0) {
                mr = dr + Math.hypot(gr, gi);
                mi = di;
            }
            for (int i = l; i <= last; i++) {
                hr[i][i] -= mr;
                hi[i][i] -= mi;
            }
            for (int i = l; i < last; i++) {
                double xr = hr[i][i], xi = hi[i][i], yr = hr[i + 1][i], yi = hi[i + 1][i];
                double r = Math.sqrt(xr * xr + xi * xi + yr * yr + yi * yi);
                if (r == 0) {
                    cr[i] = 1; ci[i] = 0; sr[i] = 0; si[i] = 0;
                } else {
                    cr[i] = xr / r; ci[i] = xi / r; sr[i] = yr / r; si[i] = yi / r;
                }
                // rows i, i+1 by [[conj c, conj s], [-s, c]]
                for (int j = i; j <= last; j++) {
                    double ur = hr[i][j], ui = hi[i][j], vr = hr[i + 1][j], vi = hi[i + 1][j];
                    hr[i][j] = cr[i] * ur + ci[i] * ui + sr[i] * vr + si[i] * vi;
                    hi[i][j] = cr[i] * ui - ci[i] * ur + sr[i] * vi - si[i] * vr;
                    hr[i + 1][j] = -(sr[i] * ur - si[i] * ui) + cr[i] * vr - ci[i] * vi;
                    hi[i + 1][j] = -(sr[i] * ui + si[i] * ur) + cr[i] * vi + ci[i] * vr;
                }
            }
            for (int i = l; i < last; i++) {
                // columns i, i+1 by the conjugate transpose of the rotation
                for (int j = l; j <= Math.min(i + 2, last); j++) {
                    double ur = hr[j][i], ui = hi[j][i], vr = hr[j][i + 1], vi = hi[j][i + 1];
                    hr[j][i] = ur * cr[i] - ui * ci[i] + vr * sr[i] - vi * si[i];
                    hi[j][i] = ur * ci[i] + ui * cr[i] + vr * si[i] + vi * sr[i];
                    hr[j][i + 1] = -(ur * sr[i] + ui * si[i]) + vr * cr[i] + vi * ci[i];
                    hi[j][i + 1] = -(ui * sr[i] - ur * si[i]) + vi * cr[i] - vr * ci[i];
                }
            }
            for (int i = l; i <= last; i++) {
                hr[i][i] += mr;
                hi[i][i] += mi;
            }
        }
        return eig;
    }
}

/*
 * LPSVD quantitation (linear prediction with SVD, Kumaresan-Tufts) for
 * bribetor.quantitation.Lpsvd.lpsvdQuantitation.
 *
 * On the points from numberTruncatedPoints up to numberDataPointsToQuantify: the backward linear
 * prediction data matrix, its SVD truncated to numberOfComponents, the minimum-norm prediction
 * coefficients, the roots of the prediction polynomial (the signal poles are the
 * numberOfComponents roots of largest modulus, the others stay inside the unit circle), then the
 * amplitudes and phases by least squares on those points, referred to the signal's first point.
 * The lines are returned sorted by frequency (ascending), so that one peak index names the same
 * line in every signal.
 *
 * Outputs, as Lpsvd.lpsvdCalls converts them: amplitude; frequency in kHz; damping as a time
 * constant in ms, negative for a decaying line; phase in degrees; unused entries 0.
 * errIdx[0] is 0 on success, 1 when the sizes do not fit, 2 when LAPACK fails; the outputs are
 * then all 0.
 *
 * initialPhase (the data's zero order phase) is not applied: FIDResult rebuilds the lines with
 * no added phase and DataResult compares them with the raw signal, so the lines returned
 * rebuild the signal as it is given.
 */
#include <jni.h>
#include <complex.h>
#include <lapacke.h>
#include <math.h>
#include <stdlib.h>

static int compareModulus(const void *a, const void *b)
{
    double ma = cabs(*(const lapack_complex_double *) a);
    double mb = cabs(*(const lapack_complex_double *) b);
    return (ma < mb) - (ma > mb);
}

/* by the frequency of the pole, the inverse of the root */
static int compareFrequency(const void *a, const void *b)
{
    double fa = carg(1.0 / *(const lapack_complex_double *) a);
    double fb = carg(1.0 / *(const lapack_complex_double *) b);
    return (fa > fb) - (fa < fb);
}

/* Returns the error code; the first k entries of ampl, freq, damp and phas receive the lines. */
static int lpsvd(const double complex *y, int length, int first, int k, double step,
        double *ampl, double *freq, double *damp, double *phas)
{
    int order = (3 * length) / 4;
    int rows = length - order;
    int mn = rows < order ? rows : order;
    int i, j, m, err = 0;
    lapack_complex_double *a, *u, *vt, *comp, *roots, *vand, *rhs;
    double *s, *superb, *b;

    if (k < 1 || k > rows || k > order)
        return 1;

    a = malloc(sizeof(lapack_complex_double) * rows * order);
    u = malloc(sizeof(lapack_complex_double) * rows * mn);
    vt = malloc(sizeof(lapack_complex_double) * mn * order);
    s = malloc(sizeof(double) * mn);
    superb = malloc(sizeof(double) * mn);
    b = malloc(sizeof(double) * 2 * order);
    comp = calloc((size_t) order * order, sizeof(lapack_complex_double));
    roots = malloc(sizeof(lapack_complex_double) * order);
    vand = malloc(sizeof(lapack_complex_double) * length * k);
    rhs = malloc(sizeof(lapack_complex_double) * length);

    /* backward prediction y[m] = sum over j of b[j] y[m + j + 1] (column major) */
    for (m = 0; m < rows; m++)
        for (j = 0; j < order; j++)
            a[m + j * rows] = y[m + j + 1];

    if (LAPACKE_zgesvd(LAPACK_COL_MAJOR, 'S', 'S', rows, order, a, rows, s, u, rows, vt, mn, superb) != 0) {
        err = 2;
        goto done;
    }

    /* minimum-norm coefficients from the k largest singular triplets */
    for (j = 0; j < order; j++) {
        double complex sum = 0;
        for (i = 0; i < k; i++) {
            double complex proj = 0;
            for (m = 0; m < rows; m++)
                proj += conj(u[m + i * rows]) * y[m];
            sum += conj(vt[i + j * mn]) * proj / s[i];
        }
        b[2 * j] = creal(sum);
        b[2 * j + 1] = cimag(sum);
    }

    /* roots of x^order - sum of b[j] x^(order-1-j): the inverses of the poles */
    for (j = 0; j < order; j++)
        comp[j * order] = b[2 * j] + I * b[2 * j + 1];
    for (i = 1; i < order; i++)
        comp[i + (i - 1) * order] = 1;
    if (LAPACKE_zgeev(LAPACK_COL_MAJOR, 'N', 'N', order, comp, order, roots, NULL, 1, NULL, 1) != 0) {
        err = 2;
        goto done;
    }
    qsort(roots, order, sizeof(lapack_complex_double), compareModulus);
    qsort(roots, k, sizeof(lapack_complex_double), compareFrequency);

    /* amplitudes: least squares over the points, powers counted from the first point */
    for (i = 0; i < k; i++) {
        double complex pole = 1.0 / roots[i];
        for (m = 0; m < length; m++)
            vand[m + i * length] = cpow(pole, first + m);
    }
    for (m = 0; m < length; m++)
        rhs[m] = y[m];
    if (LAPACKE_zgels(LAPACK_COL_MAJOR, 'N', length, k, 1, vand, length, rhs, length) != 0) {
        err = 2;
        goto done;
    }

    for (i = 0; i < k; i++) {
        double complex pole = 1.0 / roots[i];
        ampl[i] = cabs(rhs[i]);
        phas[i] = carg(rhs[i]) * 180.0 / M_PI;
        freq[i] = carg(pole) / (2 * M_PI * step);
        damp[i] = step / log(cabs(pole));
    }

done:
    free(a); free(u); free(vt); free(s); free(superb); free(b);
    free(comp); free(roots); free(vand); free(rhs);
    return err;
}

JNIEXPORT void JNICALL Java_bribetor_quantitation_Lpsvd_lpsvdQuantitation(JNIEnv *env, jobject obj,
        jobjectArray signal, jint signalLength, jint numberTruncatedPoints,
        jint numberDataPointsToQuantify, jint numberOfComponents,
        jdouble timeStepInMiliseconds, jdouble initialPhase,
        jdoubleArray amplitude, jdoubleArray frequency, jdoubleArray damping,
        jdoubleArray phase, jintArray errIdx)
{
    jsize size = (*env)->GetArrayLength(env, amplitude);
    jint err = 1;
    double *ampl = calloc(size, sizeof(double));
    double *freq = calloc(size, sizeof(double));
    double *damp = calloc(size, sizeof(double));
    double *phas = calloc(size, sizeof(double));
    int first = numberTruncatedPoints;
    int length = numberDataPointsToQuantify - numberTruncatedPoints;
    jdoubleArray re = (*env)->GetObjectArrayElement(env, signal, 0);
    jdoubleArray im = (*env)->GetObjectArrayElement(env, signal, 1);

    if (first >= 0 && length > 0 && numberDataPointsToQuantify <= signalLength
            && signalLength <= (*env)->GetArrayLength(env, re)
            && signalLength <= (*env)->GetArrayLength(env, im)
            && numberOfComponents <= size && timeStepInMiliseconds > 0) {
        double complex *y = malloc(sizeof(double complex) * length);
        jdouble *r = (*env)->GetDoubleArrayElements(env, re, NULL);
        jdouble *c = (*env)->GetDoubleArrayElements(env, im, NULL);
        int m;
        for (m = 0; m < length; m++)
            y[m] = r[first + m] + I * c[first + m];
        (*env)->ReleaseDoubleArrayElements(env, re, r, JNI_ABORT);
        (*env)->ReleaseDoubleArrayElements(env, im, c, JNI_ABORT);
        err = lpsvd(y, length, first, numberOfComponents, timeStepInMiliseconds,
                ampl, freq, damp, phas);
        free(y);
    }
    if (err != 0) {
        int i;
        for (i = 0; i < size; i++)
            ampl[i] = freq[i] = damp[i] = phas[i] = 0;
    }
    (*env)->SetDoubleArrayRegion(env, amplitude, 0, size, ampl);
    (*env)->SetDoubleArrayRegion(env, frequency, 0, size, freq);
    (*env)->SetDoubleArrayRegion(env, damping, 0, size, damp);
    (*env)->SetDoubleArrayRegion(env, phase, 0, size, phas);
    (*env)->SetIntArrayRegion(env, errIdx, 0, 1, &err);
    free(ampl); free(freq); free(damp); free(phas);
}

/*
 * native-lib — JNI side of com.cyroto.utils.NormalizationUtils (called by
 * entity/MeasureItemInfo.createNormalizationFile / createNormalizationFileHalf).
 *
 * ABI (field names read/written here): SampleData.data (double[]), SampleData.flag (byte[]),
 * SampleData.lineId (int), SampleData.pointId (int); Point3D.x / .y / .z (double).
 *
 * int normalizationResult(SampleData[] s, float[] f, int ntPointCount, int nDeep,
 *                         double dOffsetX, double dOffsetY, Point3D[] lRet)
 *
 *   rows     r = 0 .. R-1,  R = min(nDeep, s.length); null rows are skipped.
 *   columns  j = 0 .. F-1,  F = min(ntPointCount, f.length); f[j] is the frequency (Hz) of
 *            column j (the DAT header without its "Hz").
 *   reading  v(r,j) = s[r].data[j]. It is used only when j < data.length, flag[j] == 0
 *            (a missing flag array means "all valid"), v is finite, and f[j] is finite and > 0.
 *   per column range  lo_j = min_r v(r,j),  hi_j = max_r v(r,j)   over the used readings.
 *
 *   x = p(r) + dOffsetX           p(r) = s[r].pointId if >= 0, else s[r].lineId + 1 if >= 0,
 *                                 else r + 1  (MeasureItemInfo passes pointId = DAT row number,
 *                                 1..n, so x runs along the line in point numbers)
 *   y = -dOffsetY / sqrt(f[j])    depth in metres, negative downwards (Bostick-style
 *                                 H = k / sqrt(f) with k = dOffsetY; lower frequency = deeper)
 *   z = (v - lo_j) / (hi_j - lo_j)  each frequency scaled to 0..1 across the rows;
 *                                 0.5 when the column is constant (hi_j == lo_j)
 *
 *   One point per used (row, column), written row by row, column by column (frequency order of
 *   the header) into lRet[0..], stopping at min(lRet.length, NormalizationUtils.MAX_POINT_COUNT).
 *   The callers fill lRet with Point3D objects. Returns the number written (0 for null/empty
 *   input). An ABI mismatch (missing field) leaves the JVM's NoSuchFieldError pending and
 *   returns 0.
 *
 * int point3DTest(Point3D[] lRet): writes min(lRet.length, 5) points, point i = (i+1, -10(i+1),
 *   (i+1)/10), returns that count.
 * String stringFromJNI(): "Hello from native-lib (C)".
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

/* Square root of a > 0 by Newton's method (decreasing from above), so that the library needs no
 * libm (the pom links none). */
static double sqrt_pos(double a) {
    double x = a > 1.0 ? a : 1.0;
    int i;
    for (i = 0; i < 300; i++) {
        double nx = 0.5 * (x + a / x);
        if (nx >= x) break;
        x = nx;
    }
    return x;
}

typedef struct {
    jclass cls;
    jfieldID x, y, z;
} point3d_ids;

/* Field ids of Point3D. */
static int point3d_lookup(JNIEnv *env, point3d_ids *ids) {
    ids->cls = (*env)->FindClass(env, "com/cyroto/utils/Point3D");
    if (ids->cls == NULL) return 0;
    ids->x = (*env)->GetFieldID(env, ids->cls, "x", "D");
    if (ids->x == NULL) return 0;
    ids->y = (*env)->GetFieldID(env, ids->cls, "y", "D");
    if (ids->y == NULL) return 0;
    ids->z = (*env)->GetFieldID(env, ids->cls, "z", "D");
    if (ids->z == NULL) return 0;
    return 1;
}

/* Writes one point into the Point3D at arr[index]. */
static void point3d_put(JNIEnv *env, jobjectArray arr, jsize index, const point3d_ids *ids,
                        double x, double y, double z) {
    jobject o = (*env)->GetObjectArrayElement(env, arr, index);
    (*env)->SetDoubleField(env, o, ids->x, x);
    (*env)->SetDoubleField(env, o, ids->y, y);
    (*env)->SetDoubleField(env, o, ids->z, z);
    (*env)->DeleteLocalRef(env, o);
}

JNIEXPORT jint JNICALL
Java_com_cyroto_utils_NormalizationUtils_normalizationResult(JNIEnv *env, jclass clazz,
        jobjectArray sampleData, jfloatArray normalLevel, jint ntPointCount, jint nDeep,
        jdouble dOffsetX, jdouble dOffsetY, jobjectArray lRet) {
    jsize rowsLen, levelsLen, outLen, cap, R, F, r, j;
    jfloat *levels = NULL;
    double *vals = NULL, *lo = NULL, *hi = NULL, *xs = NULL;
    unsigned char *used = NULL;
    jfieldID fData = NULL, fFlag = NULL, fLine = NULL, fPoint = NULL;
    point3d_ids pids;
    jint count = 0;

    if (sampleData == NULL || normalLevel == NULL || lRet == NULL) return 0;
    if (ntPointCount <= 0 || nDeep <= 0) return 0;
    rowsLen = (*env)->GetArrayLength(env, sampleData);
    levelsLen = (*env)->GetArrayLength(env, normalLevel);
    outLen = (*env)->GetArrayLength(env, lRet);
    R = nDeep < rowsLen ? nDeep : rowsLen;
    F = ntPointCount < levelsLen ? ntPointCount : levelsLen;
    cap = (*env)->GetStaticIntField(env, clazz,
            (*env)->GetStaticFieldID(env, clazz, "MAX_POINT_COUNT", "I"));
    if (cap > outLen) cap = outLen;
    if (R <= 0 || F <= 0 || cap <= 0) return 0;

    levels = (jfloat *) malloc(sizeof(jfloat) * (size_t) F);
    vals = (double *) malloc(sizeof(double) * (size_t) R * (size_t) F);
    used = (unsigned char *) calloc((size_t) R * (size_t) F, 1);
    lo = (double *) malloc(sizeof(double) * (size_t) F);
    hi = (double *) malloc(sizeof(double) * (size_t) F);
    xs = (double *) malloc(sizeof(double) * (size_t) R);
    if (!levels || !vals || !used || !lo || !hi || !xs) goto done;
    (*env)->GetFloatArrayRegion(env, normalLevel, 0, F, levels);

    /* Read every row's readings and flags once. */
    for (r = 0; r < R; r++) {
        jobject row = (*env)->GetObjectArrayElement(env, sampleData, r);
        jdoubleArray data;
        jbyteArray flag;
        jsize dLen, fLen, n;
        jint pointId, lineId;
        if (row == NULL) continue;
        if (fData == NULL) {
            jclass sc = (*env)->GetObjectClass(env, row);
            fData = (*env)->GetFieldID(env, sc, "data", "[D");
            if (fData) fFlag = (*env)->GetFieldID(env, sc, "flag", "[B");
            if (fFlag) fLine = (*env)->GetFieldID(env, sc, "lineId", "I");
            if (fLine) fPoint = (*env)->GetFieldID(env, sc, "pointId", "I");
            (*env)->DeleteLocalRef(env, sc);
            if (fPoint == NULL) { /* NoSuchFieldError pending */
                (*env)->DeleteLocalRef(env, row);
                goto done;
            }
        }
        pointId = (*env)->GetIntField(env, row, fPoint);
        lineId = (*env)->GetIntField(env, row, fLine);
        xs[r] = (pointId >= 0 ? (double) pointId : lineId >= 0 ? (double) lineId + 1.0 : (double) r + 1.0)
                + dOffsetX;
        data = (jdoubleArray) (*env)->GetObjectField(env, row, fData);
        flag = (jbyteArray) (*env)->GetObjectField(env, row, fFlag);
        if (data != NULL) {
            dLen = (*env)->GetArrayLength(env, data);
            n = dLen < F ? dLen : F;
            if (n > 0) {
                jbyte *fl = NULL;
                (*env)->GetDoubleArrayRegion(env, data, 0, n, vals + (size_t) r * F);
                if (flag != NULL) {
                    fLen = (*env)->GetArrayLength(env, flag);
                    if (fLen > 0) {
                        fl = (jbyte *) malloc((size_t) fLen);
                        if (fl) (*env)->GetByteArrayRegion(env, flag, 0, fLen, fl);
                    }
                } else {
                    fLen = 0;
                }
                for (j = 0; j < n; j++) {
                    double v = vals[(size_t) r * F + j];
                    float f = levels[j];
                    if (fl != NULL && j < fLen && fl[j] != 0) continue;
                    if (!isfinite(v) || !isfinite(f) || f <= 0.0f) continue;
                    used[(size_t) r * F + j] = 1;
                }
                free(fl);
            }
        }
        if (data) (*env)->DeleteLocalRef(env, data);
        if (flag) (*env)->DeleteLocalRef(env, flag);
        (*env)->DeleteLocalRef(env, row);
    }

    /* Range of each frequency column across the rows. */
    for (j = 0; j < F; j++) {
        int seen = 0;
        lo[j] = hi[j] = 0.0;
        for (r = 0; r < R; r++) {
            double v;
            if (!used[(size_t) r * F + j]) continue;
            v = vals[(size_t) r * F + j];
            if (!seen || v < lo[j]) lo[j] = v;
            if (!seen || v > hi[j]) hi[j] = v;
            seen = 1;
        }
    }

    if (!point3d_lookup(env, &pids)) goto done;
    for (r = 0; r < R && count < cap; r++) {
        for (j = 0; j < F && count < cap; j++) {
            double v, range, z, y;
            if (!used[(size_t) r * F + j]) continue;
            v = vals[(size_t) r * F + j];
            range = hi[j] - lo[j];
            z = range > 0.0 ? (v - lo[j]) / range : 0.5;
            y = -dOffsetY / sqrt_pos((double) levels[j]);
            point3d_put(env, lRet, count, &pids, xs[r], y, z);
            count++;
        }
    }

done:
    free(levels);
    free(vals);
    free(used);
    free(lo);
    free(hi);
    free(xs);
    return count;
}

JNIEXPORT jint JNICALL
Java_com_cyroto_utils_NormalizationUtils_point3DTest(JNIEnv *env, jclass clazz, jobjectArray lRet) {
    jsize len, n, i;
    point3d_ids pids;
    (void) clazz;
    if (lRet == NULL) return 0;
    len = (*env)->GetArrayLength(env, lRet);
    n = len < 5 ? len : 5;
    if (n <= 0) return 0;
    if (!point3d_lookup(env, &pids)) return 0;
    for (i = 0; i < n; i++) {
        point3d_put(env, lRet, i, &pids, (double) (i + 1), -10.0 * (i + 1), (i + 1) / 10.0);
    }
    return n;
}

JNIEXPORT jstring JNICALL
Java_com_cyroto_utils_NormalizationUtils_stringFromJNI(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, "Hello from native-lib (C)");
}

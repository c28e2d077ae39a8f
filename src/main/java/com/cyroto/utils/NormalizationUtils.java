/*
 * Loads the native library in a static initializer, so the first use of this class fails if the
 * library is absent. It declares native methods that take SampleData and Point3D arrays and return
 * int results.
 */
package com.cyroto.utils;

public class NormalizationUtils {
    public static final int MAX_POINT_COUNT = 10000;
    static {
        System.loadLibrary("native-lib");
    }

    public static native int normalizationResult(SampleData[] sampleData, float[] NormalLevel, int ntPointCount, int nDeep,
                                                 double dOffsetX, double dOffsetY, Point3D[] lRet);


    /**
     * 说明: this just test jni
     */
    public static native int point3DTest(Point3D[] lRet);
    public static native String stringFromJNI();
}

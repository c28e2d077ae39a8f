/*
 * Holds one sample's fixed-size value and flag buffers of MAX_HEAD_SIZE entries, plus line and
 * point ids that are -1 when the object is built without arguments.
 */
package com.cyroto.utils;

public class SampleData {
    public static final int MAX_HEAD_SIZE = 300;
    public double data[] = new double[MAX_HEAD_SIZE];
    public byte flag[] = new byte[MAX_HEAD_SIZE];
    public int lineId; //样点线id
    public int pointId; //样点id

    public SampleData() {
        lineId = -1;
        pointId = -1;
    }

    public SampleData(int lineId, int pointId, double[] data) {
        this.lineId = lineId;
        this.pointId = pointId;
        // Copies only data.length values. Input longer than MAX_HEAD_SIZE makes arraycopy throw,
        // and shorter input leaves the remaining entries at zero.
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public SampleData(int lineId, int pointId, double[] data, byte[] flag) {
        this.lineId = lineId;
        this.pointId = pointId;
        System.arraycopy(data, 0, this.data, 0, data.length);
        System.arraycopy(flag, 0, this.flag, 0, flag.length);
    }
}

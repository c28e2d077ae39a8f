/*
 * Keeps one measurement point as a Sugar ORM record, with its descriptive columns and the name of
 * a tab-separated DAT file stored in a per-user directory, and manages that file and the xyz files
 * derived from it. newDatFile copies an asset template and saves the file name, writeDatas appends
 * rows, and readDatas parses every non-blank line into the in-memory measureDatas cache, whose row
 * 0 is the header. createNormalizationFile and its half variant read that cache, falling back to
 * readDatas when it is empty, pass it to NormalizationUtils and write the points to an xyz file,
 * which readNormalizationDatas parses back. deleteDATLines rewrites the DAT file and empties the
 * cache, and deleteMeasureData removes the files. Every file operation needs datFile to be set
 * first, which newDatFile does.
 */
package com.evlarix.entity;

import android.content.Context;
import android.text.TextUtils;

import com.cyroto.utils.NormalizationUtils;
import com.cyroto.utils.Point3D;
import com.cyroto.utils.SampleData;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.NotNull;
import com.evlarix.common.Common;
import com.evlarix.common.LoginManager;
import com.evlarix.utils.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MeasureItemInfo extends SugarRecord {
    @Ignore
    private List<MeasureData> measureDatas = new ArrayList<>();
    /**
     * Header row values with the first two and last two entries removed; it is filled only by
     * readDatas.
     */
    @Ignore
    private List<String> hzHeard = new ArrayList<>();
    /**
     * In-memory selection flag; it is not stored, so every record loaded from the database starts
     * unselected.
     */
    @Ignore
    private boolean isSelected = false;

    // 测点名
    @NotNull
    private String name;
    @NotNull
    private String addValue;// 加药容量
    @NotNull
    private String distance;// 测点间距
    @NotNull
    private String address;//地址
    @NotNull
    private String createBy;// 创建人
    @NotNull
    private String createDate;// 创建时间
    /**
     * Holds only the file name; every path is built from it with getDATFileDIRECTORY(), so the
     * same name resolves to a different file for a different logged-in user.
     */
    private String datFile;// 采集数据文件
    private String drawImage;// draw image
    private String measureModel;// 测量模式
    private String chipId;// 芯片 型号
    private String gearsModel;//档位型号

    public String getGearsModel() {
        return gearsModel;
    }

    public void setGearsModel(String gearsModel) {
        this.gearsModel = gearsModel;
    }

    public String getChipId() {
        return chipId;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }

    /**
     * No-argument constructor, which Sugar uses when it builds records from database rows.
     */
    public MeasureItemInfo() {}

    public MeasureItemInfo(String name, String addValue, String distance, String address, String createBy,
                           String createDate) {
        this.name = name;

        this.address = address;
        this.addValue = addValue;
        this.distance = distance;
        this.createBy = createBy;
        this.createDate = createDate;
    }

    public List<String> getHzHeard() {
        return hzHeard;
    }

    public String getMeasureModel() {
        return measureModel;
    }

    public void setMeasureModel(String measureModel) {
        this.measureModel = measureModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddValue() {
        return addValue;
    }

    public void setAddValue(String addValue) {
        this.addValue = addValue;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDatFile() {
        return datFile;
    }

    public void setDatFile(String datFile) {
        this.datFile = datFile;
    }

    public String getDrawImage() {
        return drawImage;
    }

    public void setDrawImage(String drawImage) {
        this.drawImage = drawImage;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 根据 基础测程 获取 测点（孔）深
     */
    public int getModeDepth() {
        // The mode is compared against constants, so a null mode falls through every branch to 0.
        // Example: mode "b" with gear "300" returns -300, and mode "B" with a null or unknown gear
        // returns -400.
        if ("0".equalsIgnoreCase(getMeasureModel()) || "A".equalsIgnoreCase(getMeasureModel())) {
            if ("100".equals(getGearsModel())) {
                return -100;
            } else if ("200".equals(getGearsModel())) {
                return -200;
            } else {
                return -300;
            }

        } else if ("B".equalsIgnoreCase(getMeasureModel())) {
            if ("200".equals(getGearsModel())) {
                return -200;
            } else if ("300".equals(getGearsModel())) {
                return -300;
            } else {
                return -400;
            }


        } else if ("C".equalsIgnoreCase(getMeasureModel())) {
            if ("400".equals(getGearsModel())) {
                return -400;
            } else if ("200".equals(getGearsModel())) {
                return -200;
            } else {
                return -500;
            }

        } else if ("D".equalsIgnoreCase(getMeasureModel())) {
            if ("400".equals(getGearsModel())) {
                return -400;
            } else if ("200".equals(getGearsModel())) {
                return -200;
            } else {
                return -600;
            }

        } else if ("E".equalsIgnoreCase(getMeasureModel())) {
            if ("400".equals(getGearsModel())) {
                return -400;
            } else if ("200".equals(getGearsModel())) {
                return -200;
            } else {
                return -800;
            }

        } else if ("M".equalsIgnoreCase(getMeasureModel())) {
            // Modes M to Q ignore the gear and return a fixed value.
            return -30;
        } else if ("N".equalsIgnoreCase(getMeasureModel())) {
            return -50;
        } else if ("O".equalsIgnoreCase(getMeasureModel())) {
            return -60;
        } else if ("P".equalsIgnoreCase(getMeasureModel())) {
            return -80;
        } else if ("Q".equalsIgnoreCase(getMeasureModel())) {
            return -100;
        }

        // Any other mode, including null or an empty string, gives 0.
        return 0;
    }

    /**
     * 检查DAT文件是否存在
     */
    public boolean checkDATFile() {
        // Without a file name there is nothing to check, and getDATFilePath would otherwise build
        // a path ending in "null".
        if (TextUtils.isEmpty(datFile)) {
            return false;
        }
        String datPath = getDATFilePath();
        File datFile = new File(datPath);

        return datFile.exists();
    }

    /**
     * Derived from the DAT name, e.g. "P1_<millis>.DAT" gives "xyz_P1_<millis>.DAT" in the same
     * directory; it returns null when no DAT file is set.
     */
    public String getXYZFilePath() {
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }
        return getDATFileDIRECTORY() + "/xyz_" + datFile;
    }

    /**
     * The half variant uses the prefix "xyz_half_" so it never overwrites the full xyz file.
     */
    public String getXYZFilePathhalf() {
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }
        return getDATFileDIRECTORY() + "/xyz_half_" + datFile;
    }


    /**
     * It does not check datFile itself, so callers test it first. java.io.File collapses the
     * doubled slash when the path is used.
     */
    public String getDATFilePath() {
        return getDATFileDIRECTORY() + "//" + datFile;
    }

    public static String getDATFileDIRECTORY() {
        // Resolved on every call from the current login, so the directory follows whichever user
        // is logged in at that moment.
        return Common.DAT_DIRECTORY + "/" + LoginManager.getLoginUser().getUserName() +"//dat" ;
    }

    /**
     * 根据 测点名，返回DAT文件名
     */
    public String newDATFileName() {
        // The millisecond suffix keeps repeated calls for the same point name apart. Example: name
        // "P1" with gear "200" gives "P1_200_<millis>.DAT", and with no gear "P1_<millis>.DAT".
        return (getGearsModel() != null && !TextUtils.isEmpty(getGearsModel()))
                ? name + "_" + getGearsModel() + "_" + System.currentTimeMillis() + ".DAT" :
                name + "_" + System.currentTimeMillis() + ".DAT";
    }

    /**
     * 创建.dat文件
     */
    public boolean newDatFile(Context context, String templateDatFileName) {
        // Both arguments are required: the context opens the asset, and the name selects the
        // template under "dat_template/".
        if (context == null || TextUtils.isEmpty(templateDatFileName)) {
            return false;
        }

        String datFileName = newDATFileName();
        File dir = null;
        File newFile = null;
        File datPath = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The base directory and then the per-user directory are created, and it returns false
            // if either cannot be made.
            dir = new File(Common.DAT_DIRECTORY);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return false;
                }
            }
            // mkdirs would also create missing parents, but the base directory was already handled
            // above.
            datPath = new File(getDATFileDIRECTORY());
            if (!datPath.exists()) {
                if (!datPath.mkdirs()) {
                    return false;
                }
            }
            // Opening the asset fails with an exception when the template does not exist; that is
            // caught below and the method returns false.
            inputStream = context.getAssets().open("dat_template/" + templateDatFileName);
            newFile = new File(datPath, datFileName);
            // A file with the same name is replaced rather than appended to.
            if (newFile.exists()) {
                newFile.delete();
            }
            newFile.createNewFile();

            outputStream = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int readLength = 0;
            // The template is copied byte for byte in 1 KB chunks, so the new file starts with the
            // template's header line.
            while (-1 != (readLength = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, readLength);
            }
            outputStream.flush();

            // The record points at the new file and is persisted only after the whole copy
            // succeeded. Any earlier failure leaves the stored datFile unchanged.
            setDatFile(datFileName);
            save();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * 测点-读取.dat文件数据
     *
     * @throws IOException
     */
    public List<MeasureData> readDatas() throws IOException {
        // It returns null both when no file name is set and when the file is missing. An existing
        // but empty file gives an empty list.
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }

        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        List<MeasureData> measureDataList = null;
        String line = null;
        try {
            String datPath = getDATFilePath();
            File datFile = new File(datPath);
            if (!datFile.exists()) {
                return null;
            }
            // The list is created only once the file is known to exist, so a read error part-way
            // through returns the rows parsed so far instead of null.
            measureDataList = new ArrayList<>();
            // DAT files are read and written as GBK throughout this class.
            inputStreamReader = new InputStreamReader(new FileInputStream(datFile), "GBK");
            br = new BufferedReader(inputStreamReader);
            line = br.readLine();
            while (line != null) {
                // parseData returns null for blank lines, so an empty line, such as one from
                // appending to a file that ends with a line break, is skipped and does not become
                // a row.
                MeasureData md = parseData(line);
                if (md != null) {
                    measureDataList.add(md);
                }
                line = br.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                br.close();
            }
        }
        // The cache is replaced only when at least one row was read; an empty file leaves the
        // previous cache and hzHeard as they were.
        if (measureDataList != null && measureDataList.size() > 0) {
            measureDatas.clear();
            measureDatas.addAll(measureDataList);
            // Row 0 is treated as the header. It needs at least four fields, or the removals below
            // throw IndexOutOfBoundsException, which this method does not catch.
            List<String> hz = measureDataList.get(0).getValues();
            hzHeard.clear();
            hzHeard.addAll(hz);
            // The end is trimmed before the start so the indexes stay valid: the last two go
            // first, then index 1 and then index 0. Example: header [a, b, 10, 20, 30, x, y]
            // leaves [10, 20, 30].
            hzHeard.remove(hzHeard.size() - 1);
            hzHeard.remove(hzHeard.size() - 1);
            hzHeard.remove(1);
            hzHeard.remove(0);
        }
        return measureDataList;
    }


    /**
     * 测点-读取归一化(xyz)文件数据
     *
     * @throws IOException
     */
    public List<Point3D> readNormalizationDatas() throws IOException {
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }

        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        List<Point3D> normalizationDatas = null;
        String line = null;
        try {
            // The xyz path is only the file name with a prefix, so the file exists only after
            // createNormalizationFile has produced it.
            String xyzPath = getXYZFilePath();
            File xyzFile = new File(xyzPath);
            if (!xyzFile.exists()) {
                return null;
            }
            normalizationDatas = new ArrayList<>();
            inputStreamReader = new InputStreamReader(new FileInputStream(xyzFile), "GBK");
            br = new BufferedReader(inputStreamReader);
            line = br.readLine();
            while (line != null) {
                // A line with fewer than three fields or a non-numeric value throws inside the
                // try, so the points parsed before it are still returned.
                Point3D md = parseXYZData(line);
                if (md != null) {
                    normalizationDatas.add(md);
                }
                line = br.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                br.close();
            }
        }

        // It returns null when there is no DAT name or no xyz file, otherwise the points in file
        // order.
        return normalizationDatas;
    }

    /**
     * 测点-写入数据
     *
     * @param data
     * @throws IOException
     */
    public MeasureData writeDatas(String data) throws IOException {
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bw = null;
        MeasureData measureData = null;
        try {
            // The row is parsed before the file is touched. A string of only tabs parses to null
            // yet is still written to the file below.
            measureData = parseData(data);

            String datPath = getDATFilePath();
            File datFile = new File(datPath);
            if (!datFile.exists()) {
                return null;
            }

            // The file is opened in append mode, and a missing file returns null above instead of
            // being created here.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(datFile, true), "GBK");
            bw = new BufferedWriter(outputStreamWriter);

            // The line break goes before the row because the files written by deleteDATLines have
            // no trailing line break; this keeps one row per line.
            bw.newLine();
            bw.write(data);
            bw.flush();

            if (measureData != null && !measureDatas.isEmpty()) {
                // The row is appended only to a cache that readDatas has filled, header first. An
                // empty cache stays empty, so the normalization code reads the whole file instead
                // of taking the first appended row as the header.
                measureDatas.add(measureData);
            }

            // A stored image no longer matches the data, so its reference is cleared and
            // persisted. The image file itself stays on disk.
            setDrawImage(null);
            save();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bw != null) {
                bw.close();
            }
        }

        return measureData;
    }

    /**
     * 生成归一化文件
     */

    public List<Point3D> createNormalizationFile() throws IOException {
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }

        // The normalization needs the header row and the data rows in the cache. When the cache is
        // empty it is filled from the file, and a file with no rows gives null.
        if (measureDatas == null || measureDatas.size() < 1) {
            List<MeasureData> mDatas = readDatas();
            if (mDatas == null || mDatas.size() == 0) {
                return null;
            }
        }

        // The points buffer is allocated and filled with empty points before the call, and
        // NormalizationUtils writes into those objects.
        int samplePointCount = 10000; // 最多10000个点
        Point3D[] points = new Point3D[samplePointCount];
        // There is one slot per row after the header, so a file with only a header gives an empty
        // array.
        SampleData[] datas = new SampleData[measureDatas.size() - 1];
        // 初始化
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point3D();
        }
        float[] normalizationHeads = null;
        int datasIndex = 0;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < measureDatas.size(); i++) {
            MeasureData measureData = measureDatas.get(i);
            float[] floatDatas = measureData.getFloatDatas();

            // The header row's floats are passed unchanged as the heads. Every later row is a
            // sample.
            if (i == 0) {
                for (float f : floatDatas) {
                    stringBuffer.append(f);
                    stringBuffer.append(", ");
                }
                DebugLog.e("normalizationHeads",stringBuffer.toString());
                normalizationHeads = floatDatas;
            } else {
                stringBuffer = new StringBuffer();
                double[] dataF = new double[floatDatas.length];
                // Dividing by 1 to scale 3 with HALF_UP rounds each value to three decimals, e.g.
                // 2.71828f becomes 2.718 and 1.5f becomes 1.5.
                BigDecimal bigDecimal = new BigDecimal(1);
                for (int j = 0; j < floatDatas.length; j++) {
                    BigDecimal bigDecimal1 = new BigDecimal(floatDatas[j]);
                    BigDecimal divide = bigDecimal1.divide(bigDecimal, 3, BigDecimal.ROUND_HALF_UP);
                    dataF[j] = divide.doubleValue();
                    stringBuffer.append(dataF[j]);
                    stringBuffer.append(", ");
                }
                DebugLog.e("normalizationData",stringBuffer.toString());


                // A row whose number is not an integer throws NumberFormatException here. This
                // loop is outside the try, so the exception leaves the method before any xyz file
                // is written.
                Integer.parseInt(measureData.getNumber());
                DebugLog.e("测量数据长度：", String.valueOf(i));
                DebugLog.e("测点增量输出：", measureData.getNumber());
                // datasIndex counts data rows from 0, while i is the row's position in
                // measureDatas, so for every sample i equals datasIndex + 1.
                datas[datasIndex] = new SampleData(datasIndex, i, dataF);
                    datasIndex++;


            }


        }
        List<Point3D> normalizations = new ArrayList<>();
        BufferedWriter bw = null;
        int mNormalizationCount = 0;
        try {
            // The returned count is the number of leading entries of points that are read back
            // below. The count of heads and the count of samples come from the arrays built above.
            mNormalizationCount = (NormalizationUtils.normalizationResult(datas, normalizationHeads,
                    normalizationHeads.length, datas.length, 0.18, 120, points));
            DebugLog.e("mNormalizationCount", "mNormalizationCount =" + mNormalizationCount);
            // A count of 0 returns null and leaves any existing xyz file untouched.
            if (mNormalizationCount == 0) {
                return null;
            }
            String xyzPath = getXYZFilePath();
            File xyzFile = new File(xyzPath);
            // The old file is deleted and recreated, and the stream is opened without append, so
            // the file holds only this run's points.
            if (xyzFile.exists()) {
                xyzFile.delete();
            }
            xyzFile.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xyzFile, false), "GBK"));
            for (int index = 0; index < mNormalizationCount; index++) {
                Point3D point = points[index];
                normalizations.add(point);
                // CRLF separates the lines and the last line has no terminator;
                // BufferedReader.readLine in readNormalizationDatas accepts this.
                if (index > 0) {
                    bw.write("\r\n");
                }
                // Locale.US forces '.' as the decimal mark, which Double.parseDouble in
                // parseXYZData needs. x, y and z get two, five and three decimals.
                bw.write(String.format(Locale.US, "%.2f\t%.5f\t%.3f", point.x, point.y, point.z));
            }
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bw != null) {
                bw.close();
            }
        }

        // The list holds the same Point3D objects as the points buffer, not values parsed back
        // from the file.
        return normalizations;
    }

    /**
     * 生成半数归一化文件
     */

    public List<Point3D> createNormalizationFileHalf() throws IOException {
        if (TextUtils.isEmpty(datFile)) {
            return null;
        }

        // It follows the same steps as createNormalizationFile, except that the header and every
        // sample pass through removeheads and removedouble, and the output goes to the xyz_half_
        // file.
        if (measureDatas == null || measureDatas.size() < 1) {
            List<MeasureData> mDatas = readDatas();
            if (mDatas == null || mDatas.size() == 0) {
                return null;
            }
        }

        int samplePointCount = 10000; // 最多10000个点
        Point3D[] points = new Point3D[samplePointCount];
        // As in the full version, a file with only a header gives zero samples here.
        SampleData[] datas = new SampleData[measureDatas.size() - 1];
        float[] mheads = null;
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer stringBuffer1 = new StringBuffer();

        // 初始化
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point3D();
        }
        int datasIndex = 0;


        for (int i = 0; i < measureDatas.size(); i++) {
            MeasureData measureData = measureDatas.get(i);

            float[] floatDatas = measureData.getFloatDatas();
            if (i == 0) {
                for (float f : floatDatas) {
                    stringBuffer.append(f);
                    stringBuffer.append(", ");
                }

                stringBuffer1 = new StringBuffer();
                // The thinned header from removeheads, not the raw row, is what NormalizationUtils
                // receives, so the lengths of the heads and the samples stay matched.
                mheads = removeheads(floatDatas);

                for (float normalizationHead : mheads) {
                    stringBuffer1.append(normalizationHead);
                    stringBuffer1.append(", ");

                }

                DebugLog.e("normalizationHeads-half",stringBuffer1.toString());
            } else {
                StringBuffer str = new StringBuffer();
                double[] dataF = new double[floatDatas.length];
                BigDecimal bigDecimal = new BigDecimal(1);
                for (int j = 0; j < floatDatas.length; j++) {
                    BigDecimal bigDecimal1 = new BigDecimal(floatDatas[j]);
                    BigDecimal divide = bigDecimal1.divide(bigDecimal, 3, BigDecimal.ROUND_HALF_UP);
                    dataF[j] = divide.doubleValue();
                    str.append(dataF[j]);
                    str.append(", ");
                }

                Integer.parseInt(measureData.getNumber());

                // Each rounded row is thinned in the same way as the header, e.g. 7 values become
                // 4.
                double[] dataff = removedouble(dataF);
                stringBuffer1 = new StringBuffer();
                for (int j = 0; j < dataff.length; j++) {
                    stringBuffer1.append(dataff[j]);
                    stringBuffer1.append(", ");
                }
                DebugLog.e("normalizationData-half",stringBuffer1.toString());
                datas[datasIndex] = new SampleData(datasIndex, i, dataff);
                datasIndex++;
            }


        }
        List<Point3D> normalizations = new ArrayList<>();
        BufferedWriter bw = null;
        int mNormalizationCount = 0;
        try {
            mNormalizationCount = (NormalizationUtils.normalizationResult(datas, mheads,
                    mheads.length, datas.length, 0.18, 120, points));
            DebugLog.e("mNormalizationCount-half", "mNormalizationCount-half =" + mNormalizationCount);
            if (mNormalizationCount == 0) {
                return null;
            }
            // The result goes to a separate file, so the full xyz file and this one can exist side
            // by side.
            String xyzPath = getXYZFilePathhalf();
            File xyzFile = new File(xyzPath);
            if (xyzFile.exists()) {
                xyzFile.delete();
            }
            xyzFile.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xyzFile, false), "GBK"));
            for (int index = 0; index < mNormalizationCount; index++) {
                Point3D point = points[index];
                normalizations.add(point);
                if (index > 0) {
                    bw.write("\r\n");
                }
                bw.write(String.format(Locale.US, "%.2f\t%.5f\t%.3f", point.x, point.y, point.z));
            }
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bw != null) {
                bw.close();
            }
        }

        return normalizations;
    }

    /**
     * 奇数索引位没有数据，所以删除奇数索引的值（保留末尾值）
     */
    private static double[] removedouble(double [] values){
        // It keeps index 0 and every even index in order, and then overwrites the last slot with
        // the input's last value. Example: [v0..v5] gives [v0, v2, v4, v5], and [v0..v6] gives
        // [v0, v2, v4, v6]. The input must be non-empty, or the last-value read throws.
        double []  arrs1 = new double[values.length];
        //    记录 有效值的 索引
        int arr1Index = 0;
        for(int i = 0;i<values.length;i++){
            // Index 0 is copied here once, and the check below then skips it, so it is never
            // stored twice.
            if(i == 0 && arr1Index ==0){
                arrs1[arr1Index] = values[i];
                arr1Index++;
            }
            if((i&1) == 1||i == 0){
                continue;
            }

            arrs1[arr1Index] = values[i];
            arr1Index++;

        }

        // The output length is n/2+1, which is enough for index 0, the even indexes and the last
        // value. Any slot not copied keeps 0.0.
        double []  arr = new double[arrs1.length /2+1];

        for(int i = 0;i<arr.length;i++){

            if(arrs1[i]!=0.0){

                arr[i] = arrs1[i];

            }
        }
        // The final slot always ends up holding the input's last element, whether or not that
        // index is even.
        arr[arr.length-1] = values[values.length-1];


        return arr;
    }

    /**
     * 奇数索引位没有数据，所以删除奇数索引头信息（保留末尾值）
     */
    private static float[] removeheads(float [] values){
        // This is the float counterpart of removedouble with the same rules: [h0..h5] gives [h0,
        // h2, h4, h5]. The input must be non-empty.
        float [] arrs1 = new float[values.length];


        //    记录 有效值的 索引
        int arr1Index = 0;
        for(int i = 0;i<values.length;i++){
            if(i == 0 && arr1Index ==0){
                arrs1[arr1Index] = values[i];
                arr1Index++;
            }
            if((i&1) == 1||i == 0){
                continue;
            }

            arrs1[arr1Index] = values[i];
            arr1Index++;

        }

       float []  arr = new float[arrs1.length /2+1];

        for(int i = 0;i<arr.length;i++){

            if(arrs1[i]!=0.0){

                arr[i] = arrs1[i];

            }
        }
        // The last header value is kept so the output ends with it, matching the sample rows.
        arr[arr.length-1] = values[values.length-1];


        return arr ;
    }

    /**
     * 解析数据,一个测点数据一行
     */
    private MeasureData parseData(String line) {
        // Blank lines give null, and readDatas uses that to skip them.
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        // String.split drops trailing empty fields, so "a\tb\t\t" gives [a, b] and a line of only
        // tabs gives an empty array.
        String[] array = line.split("\\t");
        if (array.length == 0) {
            return null;
        }

        MeasureData data = new MeasureData();
        // The values list is a fixed-size view over the split array, so callers cannot add to or
        // remove from it directly; readDatas copies it before trimming.
        List<String> values = Arrays.asList(array);
        data.setValues(values);
        return data;
    }

    private Point3D parseXYZData(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        // A line with fewer than three fields passes this check and then throws below.
        String[] array = line.split("\\t");
        if (array.length == 0) {
            return null;
        }

        Point3D point = new Point3D();
        // The fields are read by position in the order createNormalizationFile writes them: x, y,
        // z.
        point.x = Double.parseDouble(array[0]);
        point.y = Double.parseDouble(array[1]);
        point.z = Double.parseDouble(array[2]);
        return point;
    }

    public void deleteMeasureData(Context context) {
        // Without a DAT name nothing is deleted. The record itself is not deleted from the
        // database here.
        if (TextUtils.isEmpty(datFile)) {
            return;
        }
        try {
            String datPath = getDATFilePath();
            File datFile = new File(datPath);
            if (datFile.exists()) {
                datFile.delete();
            }
            // Only the DAT file, the full xyz file and the stored image are removed; each delete
            // is skipped when its file is absent.
            String xyzPath = getXYZFilePath();
            File xyzFile = new File(xyzPath);
            if (xyzFile.exists()) {
                xyzFile.delete();
            }
            // The image name is resolved in the same per-user directory as the DAT file.
            if (!TextUtils.isEmpty(drawImage)) {
                String drawImagePath = getDATFileDIRECTORY() + "//" + drawImage;
                File drawImageFile = new File(drawImagePath);
                if (drawImageFile.exists()) {
                    drawImageFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除.dat的指定行, lines: 待删除的行号，
     *
     * @throws IOException
     */
    public void deleteDATLines(List<Integer> lines) throws IOException {

        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bw = null;
        List<String> datas = null;
        try {
            // Unlike the other file methods, the file name is not checked for emptiness here; a
            // missing file simply returns.
            String datPath = getDATFilePath();
            File datFile = new File(datPath);
            if (!datFile.exists()) {
                return;
            }
            datas = new ArrayList<>();
            inputStreamReader = new InputStreamReader(new FileInputStream(datFile), "GBK");
            reader = new BufferedReader(inputStreamReader);
            String data = null;
            // Every physical line is kept, blank ones included, so the numbers in lines are raw
            // file line indexes. They differ from readDatas positions when blank lines are
            // present.
            while ((data = reader.readLine()) != null) {
                datas.add(data);
            }
            // The reader is closed and set to null before the same file is reopened for writing,
            // so finally does not close it again.
            reader.close();
            reader = null;
            int size = lines.size();
            for (int i = size - 1; i >= 0; i--) {
                int line = lines.get(i);
                // Index 0, the header, is never removed, and indexes past the end are ignored.
                // line is a primitive int, so this calls List.remove(int), which removes by index.
                if ((line < datas.size()) && (line) != 0) {
                    datas.remove(line);
                }
            }

            // The file is opened without append, so it is truncated and rewritten with only the
            // remaining lines.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(datFile, false), "GBK");
            bw = new BufferedWriter(outputStreamWriter);

            // The cache is emptied so the next normalization reads the rewritten file, and
            // writeDatas stops appending to an outdated list.
            measureDatas.clear();
            for (int i = 0; i < datas.size(); i++) {
                data = datas.get(i);
                // The line break goes before each line except the first, so the file ends without
                // one, as writeDatas expects.
                if (i > 0) {
                    bw.newLine();
                }
                bw.write(data);
                bw.flush();
            }
            // The image reference is blanked and persisted because it no longer matches the data.
            // The image file stays on disk.
            setDrawImage("");
            save();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (bw != null) {
                bw.close();
            }
        }

    }
}

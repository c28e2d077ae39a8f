/*
 * Tests the rules behind measuring and drawing, covering DAT row parsing and deletion, the depth
 * for each mode and gear, normalising readings into xyz points, the xyz file round trip, and
 * sexagesimal GPS parsing. The helper point() saves a login and builds a record whose DAT file
 * comes from the gear-1 template. It then appends one tab-separated row per array. The DAT and xyz
 * tests read those files back as GBK text.
 */
package com.evlarix.measure;

import com.cyroto.utils.NormalizationUtils;
import com.cyroto.utils.Point3D;
import com.cyroto.utils.SampleData;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.LoginUser;
import com.evlarix.entity.MeasureData;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.utils.GpsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

/** The rules the measuring and drawing jobs rest on: DAT rows, depths, normalisation, xyz file. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    /** A point with a DAT file from the gear-1 template and the given rows' readings (8 each). */
    private static MeasureItemInfo point(double[]... rows) throws Exception {
        // A login is saved before the record is built, and the record is owned by the same user
        // name.
        LoginUser user = new LoginUser();
        user.setUserName("13800138000");
        LoginManager.saveLogin(user);
        MeasureItemInfo r = new MeasureItemInfo("R1", "1", "5", "a", "13800138000", "2024-05-01 10:00:00");
        // The test fails here at once if the template cannot be copied into a DAT file for the
        // record.
        assertTrue(r.newDatFile(RuntimeEnvironment.getApplication(), "gear1.DAT"));
        r.readDatas(); // the header first in the cache, as the screen reads it
        for (int i = 0; i < rows.length; i++) {
            // Each row is the name, a 1-based row number, the readings and two zero columns, so a
            // row of 8 readings has 12 fields, like the header.
            StringBuilder line = new StringBuilder("R1\t" + (i + 1));
            for (double v : rows[i]) line.append('\t').append(v);
            r.writeDatas(line.append("\t0\t0").toString());
        }
        return r;
    }

    private static String dat(MeasureItemInfo r) throws Exception {
        // Read with GBK, the charset the other DAT and xyz reads in these tests use.
        return new String(Files.readAllBytes(new File(r.getDATFilePath()).toPath()), "GBK");
    }

    @Test
    public void datRowsParseAfterTheHeaderAndDeletionKeepsTheHeader() throws Exception {
        MeasureData d = new MeasureData();
        // The number is the second field, and the readings are the fields between it and the last
        // two, with any "Hz" suffix dropped in either case, so 50Hz, 60hz and 2.5 give 50, 60 and
        // 2.5.
        d.setValues(Arrays.asList("P1", "7", "50Hz", "60hz", "2.5", "x", "y"));
        assertEquals("7", d.getNumber());
        assertArrayEquals(new float[]{50, 60, 2.5f}, d.getFloatDatas(), 0);
        d = new MeasureData();
        d.setValues(Arrays.asList("P1", "8", "1.5", "bad", "x", "y"));
        // One reading that does not parse ("bad") makes the whole reading array null, not a
        // partial one.
        assertNull(d.getFloatDatas());
        // With only a name and a number there are no readings, yet the number is still read.
        d.setValues(Arrays.asList("P1", "9")); // name and number only
        assertEquals("9", d.getNumber());

        double[] row = {1, 2, 3, 4, 5, 6, 7, 8};
        MeasureItemInfo r = point(row, row, row);
        List<MeasureData> all = r.readDatas();
        // The list holds the header and the three rows, so 4 entries.
        assertEquals(4, all.size());
        assertEquals(Arrays.asList("1700Hz", "1200Hz", "800Hz", "500Hz", "300Hz", "170Hz", "100Hz", "60Hz"), r.getHzHeard());
        String[] lines = dat(r).split("\r?\n");
        r.deleteDATLines(Arrays.asList(0, 2));
        // Carriage returns are stripped before comparing, and the expected text has no trailing
        // line break.
        assertEquals(lines[0] + "\n" + lines[1] + "\n" + lines[3], dat(r).replace("\r", ""));
    }

    @Test
    public void modeDepthTable() {
        // Each entry is mode, gear and expected depth. Modes A to E give minus the gear here, e.g.
        // C with 400 gives -400; M to Q give fixed depths from -30 to -100 even with gear 0; Z
        // gives 0.
        String[] table = {"A 100 -100", "a 200 -200", "0 300 -300", "B 200 -200", "B 300 -300",
                "B 400 -400", "C 200 -200", "C 400 -400", "C 500 -500", "D 600 -600", "E 400 -400", "E 800 -800",
                "M 100 -30", "N 0 -50", "O 0 -60", "P 0 -80", "Q 0 -100", "Z 100 0"};
        MeasureItemInfo r = new MeasureItemInfo();
        for (String row : table) {
            String[] f = row.split(" ");
            r.setMeasureModel(f[0]);
            r.setGearsModel(f[1]);
            // The whole table row is the failure message, so a failing case names itself.
            assertEquals(row, Integer.parseInt(f[2]), r.getModeDepth());
        }
    }

    @Test
    public void normalisationGivesOnePointPerReadingRowByRowScaledPerFrequency() {
        // Two rows of three readings each, with frequencies 100, 25 and 4 and constants 0.18 and
        // 120.
        SampleData[] rows = {new SampleData(0, 1, new double[]{1, 5, 7}), new SampleData(1, 2, new double[]{3, 5, 9})};
        Point3D[] out = new Point3D[10];
        for (int i = 0; i < out.length; i++) out[i] = new Point3D();
        // The result is the number of points written, 3 readings times 2 rows = 6.
        assertEquals(6, NormalizationUtils.normalizationResult(rows, new float[]{100, 25, 4}, 3, 2, 0.18, 120, out));
        // x is 0.18 past the row's second value. y is -120/sqrt(f): 120/10 = 12, 120/5 = 24, 120/2
        // = 60. z scales each frequency across rows: 1 and 3 give 0 and 1, 5 and 5 give 0.5 both.
        double[][] expected = {{1.18, -12, 0}, {1.18, -24, 0.5}, {1.18, -60, 0}, {2.18, -12, 1}, {2.18, -24, 0.5}, {2.18, -60, 1}};
        for (int i = 0; i < 6; i++) {
            assertArrayEquals(expected[i], new double[]{out[i].x, out[i].y, out[i].z}, 1e-9);
        }
        // With an output array of 4, only 4 points are written, so the count is capped by the
        // array length.
        assertEquals(4, NormalizationUtils.normalizationResult(rows, new float[]{100, 25, 4}, 3, 2, 0.18, 120,
                Arrays.copyOf(out, 4)));
    }

    @Test
    public void xyzFileIsWrittenTabbedWithCrlfAndReadBack() throws Exception {
        MeasureItemInfo r = point(new double[]{8, 7, 6, 5, 4, 3, 2, 1}, new double[]{9, 7, 5, 5, 3, 3, 1, 2});
        List<Point3D> points = r.createNormalizationFile();
        // Two rows of 8 readings give 16 points.
        assertEquals(16, points.size());
        String xyz = new String(Files.readAllBytes(new File(r.getXYZFilePath()).toPath()), "GBK");
        // Splitting with -1 keeps a trailing empty piece, so exactly 16 lines means the file has
        // no CRLF after its last line.
        String[] lines = xyz.split("\r\n", -1);
        assertEquals(16, lines.length);
        // The values are 1.18, -120/sqrt(1700) ≈ -2.91043, and z 0 because 8 is the lower of 8 and
        // 9. The last line has 1.18 + 1, -120/sqrt(60) ≈ -15.49193, and z 1 because 2 is above 1.
        assertEquals("1.18\t-2.91043\t0.000", lines[0]);
        assertEquals("2.18\t-15.49193\t1.000", lines[15]);
        List<Point3D> back = r.readNormalizationDatas();
        for (int i = 0; i < 16; i++) {
            // Read-back points, formatted with the file's 2, 5 and 3 decimals, reproduce every
            // line.
            assertEquals(lines[i], String.format("%.2f\t%.5f\t%.3f", back.get(i).x, back.get(i).y, back.get(i).z));
        }
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        // a copy that has not read its rows: a row appended, then the file made again
        MeasureItemInfo c = MeasureItemInfo.findById(MeasureItemInfo.class, r.getId());
        // The reloaded copy appends a third row without having read its rows first, so 3 rows
        // times 8 = 24 points are expected even under a decimal-comma locale.
        c.writeDatas("R1\t3\t1\t2\t3\t4\t5\t6\t7\t8\t0\t0");
        assertEquals(24, c.createNormalizationFile().size());
        assertEquals(24, c.readNormalizationDatas().size());
    }

    @Test
    public void sexagesimalUnderOneDegreeKeepsItsSign() {
        // The degree field is minus zero, so the sign must come from the text and not from the
        // number, and 30 minutes adds 0.5.
        assertEquals(-0.5, new GpsUtils().convertToDecimalByString("-0°30′0″"), 1e-9);
    }
}

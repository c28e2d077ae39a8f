// Stand-in for the app's account server (http://<host>:8888): the media it serves, made in code.
// The demo videos are real but tiny MP4 files (ISO base media, one H.264 Constrained Baseline
// track, 32x32 pixels, 2 frames a second, every frame an IDR picture of I_PCM macroblocks, so no
// encoder is needed; checked to decode cleanly with ffprobe/ffmpeg 5.1). The avatars are PNGs
// drawn with javax.imageio. The default "APK" is a small zip that is not a signed Android
// package (tests put real bytes with AccountServer.setApk).
package com.evlarix.stubs;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Media files made by the account server stand-in: demo videos, avatar PNGs, a default APK. */
public final class DemoMedia {

    private DemoMedia() {
    }

    // ------------------------------------------------------------------------------------------
    // MP4 (H.264 in ISO base media file format)
    // ------------------------------------------------------------------------------------------

    private static final int MB_COLS = 2;
    private static final int MB_ROWS = 2;
    private static final int WIDTH = MB_COLS * 16;
    private static final int HEIGHT = MB_ROWS * 16;
    private static final int TIMESCALE = 1000;
    private static final int FRAME_DURATION = 500;

    /**
     * A playable MP4 of {@code frames} frames (2 per second); {@code variant} picks the colours,
     * so the two demo videos differ.
     */
    public static byte[] mp4(int variant, int frames) {
        byte[] sps = nal(0x67, spsRbsp());
        byte[] pps = nal(0x68, ppsRbsp());
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            byte[] slice = nal(0x65, idrSliceRbsp(i % 2, variant, i));
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            u32(s, slice.length); // AVC sample: 4-byte NAL length prefix
            s.write(slice, 0, slice.length);
            samples.add(s.toByteArray());
        }
        byte[] ftyp = box("ftyp", cat(ascii("isom"), int32(0x200), ascii("isomiso2avc1mp41")));
        // moov goes first (progressive playback); its size does not depend on the chunk offset.
        byte[] moov = moov(sps, pps, samples, 0);
        int mdatStart = ftyp.length + moov.length + 8;
        moov = moov(sps, pps, samples, mdatStart);
        ByteArrayOutputStream mdatBody = new ByteArrayOutputStream();
        for (byte[] sample : samples) {
            mdatBody.write(sample, 0, sample.length);
        }
        return cat(ftyp, moov, box("mdat", mdatBody.toByteArray()));
    }

    private static byte[] spsRbsp() {
        BitWriter w = new BitWriter();
        w.bits(66, 8);      // profile_idc: Baseline
        w.bits(0xC0, 8);    // constraint_set0_flag, constraint_set1_flag (Constrained Baseline)
        w.bits(10, 8);      // level_idc 1.0
        w.ue(0);            // seq_parameter_set_id
        w.ue(0);            // log2_max_frame_num_minus4
        w.ue(2);            // pic_order_cnt_type
        w.ue(1);            // max_num_ref_frames
        w.bit(0);           // gaps_in_frame_num_value_allowed_flag
        w.ue(MB_COLS - 1);  // pic_width_in_mbs_minus1
        w.ue(MB_ROWS - 1);  // pic_height_in_map_units_minus1
        w.bit(1);           // frame_mbs_only_flag
        w.bit(1);           // direct_8x8_inference_flag
        w.bit(0);           // frame_cropping_flag
        w.bit(0);           // vui_parameters_present_flag
        w.trailing();
        return w.toByteArray();
    }

    private static byte[] ppsRbsp() {
        BitWriter w = new BitWriter();
        w.ue(0);    // pic_parameter_set_id
        w.ue(0);    // seq_parameter_set_id
        w.bit(0);   // entropy_coding_mode_flag (CAVLC)
        w.bit(0);   // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);    // num_slice_groups_minus1
        w.ue(0);    // num_ref_idx_l0_default_active_minus1
        w.ue(0);    // num_ref_idx_l1_default_active_minus1
        w.bit(0);   // weighted_pred_flag
        w.bits(0, 2); // weighted_bipred_idc
        w.se(0);    // pic_init_qp_minus26
        w.se(0);    // pic_init_qs_minus26
        w.se(0);    // chroma_qp_index_offset
        w.bit(0);   // deblocking_filter_control_present_flag
        w.bit(0);   // constrained_intra_pred_flag
        w.bit(0);   // redundant_pic_cnt_present_flag
        w.trailing();
        return w.toByteArray();
    }

    private static byte[] idrSliceRbsp(int idrPicId, int variant, int frame) {
        BitWriter w = new BitWriter();
        w.ue(0);          // first_mb_in_slice
        w.ue(7);          // slice_type: I (all slices of the picture)
        w.ue(0);          // pic_parameter_set_id
        w.bits(0, 4);     // frame_num (log2_max_frame_num = 4)
        w.ue(idrPicId);   // idr_pic_id (differs between consecutive IDR pictures)
        w.bit(0);         // dec_ref_pic_marking: no_output_of_prior_pics_flag
        w.bit(0);         //                      long_term_reference_flag
        w.se(0);          // slice_qp_delta
        int[][] palette = variant == 0
                ? new int[][]{{60, 200, 110}, {150, 90, 160}, {110, 160, 60}, {180, 120, 140}}
                : new int[][]{{90, 110, 200}, {170, 60, 120}, {130, 180, 170}, {200, 128, 90}};
        int[] yuv = palette[frame % palette.length];
        for (int mb = 0; mb < MB_COLS * MB_ROWS; mb++) {
            w.ue(25);     // mb_type I_PCM
            w.align();    // pcm_alignment_zero_bit
            int mbx = mb % MB_COLS;
            int mby = mb / MB_COLS;
            for (int i = 0; i < 256; i++) {
                int x = mbx * 16 + i % 16;
                int y = mby * 16 + i / 16;
                // a soft diagonal gradient; samples stay in 16..235, never 0
                w.bits(clamp(yuv[0] + (x + y) - HEIGHT), 8);
            }
            for (int i = 0; i < 64; i++) {
                w.bits(clamp(yuv[1]), 8);
            }
            for (int i = 0; i < 64; i++) {
                w.bits(clamp(yuv[2]), 8);
            }
        }
        w.trailing();     // rbsp_slice_trailing_bits
        return w.toByteArray();
    }

    private static int clamp(int v) {
        return Math.max(16, Math.min(235, v));
    }

    /** NAL unit: header byte + RBSP with emulation prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            int v = b & 0xFF;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static byte[] moov(byte[] sps, byte[] pps, List<byte[]> samples, int chunkOffset) {
        int duration = samples.size() * FRAME_DURATION;
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        u32(mvhd, 0);               // version 0, flags
        u32(mvhd, 0);               // creation_time
        u32(mvhd, 0);               // modification_time
        u32(mvhd, TIMESCALE);
        u32(mvhd, duration);
        u32(mvhd, 0x00010000);      // rate 1.0
        u16(mvhd, 0x0100);          // volume 1.0
        u16(mvhd, 0);
        u32(mvhd, 0);
        u32(mvhd, 0);
        for (int m : matrix) {
            u32(mvhd, m);
        }
        for (int i = 0; i < 6; i++) {
            u32(mvhd, 0);           // pre_defined
        }
        u32(mvhd, 2);               // next_track_ID

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        u32(tkhd, 0x00000003);      // version 0, flags: enabled | in movie
        u32(tkhd, 0);
        u32(tkhd, 0);
        u32(tkhd, 1);               // track_ID
        u32(tkhd, 0);
        u32(tkhd, duration);
        u32(tkhd, 0);
        u32(tkhd, 0);
        u16(tkhd, 0);               // layer
        u16(tkhd, 0);               // alternate_group
        u16(tkhd, 0);               // volume (video)
        u16(tkhd, 0);
        for (int m : matrix) {
            u32(tkhd, m);
        }
        u32(tkhd, WIDTH << 16);
        u32(tkhd, HEIGHT << 16);

        ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
        u32(mdhd, 0);
        u32(mdhd, 0);
        u32(mdhd, 0);
        u32(mdhd, TIMESCALE);
        u32(mdhd, duration);
        u16(mdhd, 0x55C4);          // language "und"
        u16(mdhd, 0);

        ByteArrayOutputStream hdlr = new ByteArrayOutputStream();
        u32(hdlr, 0);
        u32(hdlr, 0);               // pre_defined
        write(hdlr, ascii("vide"));
        u32(hdlr, 0);
        u32(hdlr, 0);
        u32(hdlr, 0);
        write(hdlr, ascii("VideoHandler\0"));

        byte[] vmhd = box("vmhd", cat(int32(1), new byte[8]));
        byte[] dinf = box("dinf", box("dref", cat(int32(0), int32(1), box("url ", int32(1)))));

        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        avcC.write(1);              // configurationVersion
        avcC.write(sps[1]);         // AVCProfileIndication
        avcC.write(sps[2]);         // profile_compatibility
        avcC.write(sps[3]);         // AVCLevelIndication
        avcC.write(0xFF);           // lengthSizeMinusOne = 3
        avcC.write(0xE1);           // one SPS
        u16(avcC, sps.length);
        write(avcC, sps);
        avcC.write(1);              // one PPS
        u16(avcC, pps.length);
        write(avcC, pps);

        ByteArrayOutputStream avc1 = new ByteArrayOutputStream();
        write(avc1, new byte[6]);   // reserved
        u16(avc1, 1);               // data_reference_index
        u16(avc1, 0);
        u16(avc1, 0);
        u32(avc1, 0);
        u32(avc1, 0);
        u32(avc1, 0);
        u16(avc1, WIDTH);
        u16(avc1, HEIGHT);
        u32(avc1, 0x00480000);      // 72 dpi
        u32(avc1, 0x00480000);
        u32(avc1, 0);
        u16(avc1, 1);               // frame_count
        byte[] compressor = new byte[32];
        byte[] name = ascii("evlarix demo");
        compressor[0] = (byte) name.length;
        System.arraycopy(name, 0, compressor, 1, name.length);
        write(avc1, compressor);
        u16(avc1, 0x0018);          // depth
        u16(avc1, 0xFFFF);          // pre_defined = -1
        write(avc1, box("avcC", avcC.toByteArray()));

        byte[] stsd = box("stsd", cat(int32(0), int32(1), box("avc1", avc1.toByteArray())));
        byte[] stts = box("stts", cat(int32(0), int32(1), int32(samples.size()), int32(FRAME_DURATION)));
        byte[] stsc = box("stsc", cat(int32(0), int32(1), int32(1), int32(samples.size()), int32(1)));
        ByteArrayOutputStream stszBody = new ByteArrayOutputStream();
        u32(stszBody, 0);
        u32(stszBody, 0);           // sample_size 0: sizes follow
        u32(stszBody, samples.size());
        for (byte[] sample : samples) {
            u32(stszBody, sample.length);
        }
        byte[] stsz = box("stsz", stszBody.toByteArray());
        byte[] stco = box("stco", cat(int32(0), int32(1), int32(chunkOffset)));
        byte[] stbl = box("stbl", cat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", cat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", cat(box("mdhd", mdhd.toByteArray()), box("hdlr", hdlr.toByteArray()), minf));
        byte[] trak = box("trak", cat(box("tkhd", tkhd.toByteArray()), mdia));
        return box("moov", cat(box("mvhd", mvhd.toByteArray()), trak));
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void bit(int b) {
            current = (current << 1) | (b & 1);
            if (++count == 8) {
                out.write(current);
                current = 0;
                count = 0;
            }
        }

        void bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                bit((value >>> i) & 1);
            }
        }

        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            bits(0, len - 1);
            bits(v, len);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                bit(0);
            }
        }

        void trailing() {
            bit(1);
            align();
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    private static byte[] box(String type, byte[] body) {
        return cat(int32(8 + body.length), ascii(type), body);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static void u32(ByteArrayOutputStream out, int v) {
        write(out, int32(v));
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            write(out, p);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // PNG avatar
    // ------------------------------------------------------------------------------------------

    /** A 64x64 PNG avatar (head and shoulders) whose colour is derived from {@code name}. */
    public static byte[] avatarPng(String name) {
        int size = 64;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            float hue = ((name == null ? 0 : name.hashCode()) & 0xFFFF) / 65536f;
            g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
            g.fillOval(0, 0, size, size);
            g.setColor(new Color(255, 255, 255, 230));
            g.fillOval(20, 10, 24, 24);          // head
            g.fillOval(10, 38, 44, 40);          // shoulders
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // default APK bytes
    // ------------------------------------------------------------------------------------------

    /** A small zip named like an APK; not installable (no manifest, no signature). */
    public static byte[] placeholderApk(String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder update package " + versionName
                    + " served by the account server stand-in.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

// Stand-in for the app's web service, used by ./run and the tests: the videos of media entries
// (/media/<name>.mp4). Each answers a short MP4 clip made here: a video track of JPEG frames
// (two seconds, one frame a second) in the colour of its name, as the CDN's pictures are.
package de.lanteto.webservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Videos {

    static final int WIDTH = 160;
    static final int HEIGHT = 90;
    private static final int FRAMES = 2;
    private static final int TIMESCALE = 1000;

    private Videos() {
    }

    /** An MP4 file (ISO base media) with one video track of JPEG frames. */
    static byte[] mp4(String name) throws IOException {
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < FRAMES; i++) {
            BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Images.colour(name);
            g.setColor(i % 2 == 0 ? c : c.darker());
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpeg);
            frames.add(jpeg.toByteArray());
        }
        int duration = FRAMES * TIMESCALE;
        byte[] ftyp = box("ftyp", ascii("isom"), u32(512), ascii("isom"), ascii("mp41"));
        int mdatHeader = 8;
        int dataOffset = ftyp.length + mdatHeader;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] sizes = new byte[0];
        for (byte[] f : frames) {
            data.write(f);
            sizes = concat(sizes, u32(f.length));
        }
        byte[] mdat = box("mdat", data.toByteArray());
        byte[] matrix = concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(TIMESCALE), u32(duration), u32(0x00010000), u16(0x0100),
                new byte[10], matrix, new byte[24], u32(2));
        byte[] tkhd = box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(duration), new byte[8], u16(0), u16(0),
                u16(0), u16(0), matrix, u32(WIDTH << 16), u32(HEIGHT << 16));
        byte[] mdhd = box("mdhd", u32(0), u32(0), u32(0), u32(TIMESCALE), u32(duration), u16(0x55c4), u16(0));
        byte[] hdlr = box("hdlr", u32(0), u32(0), ascii("vide"), new byte[12], ascii("Video\0"));
        byte[] vmhd = box("vmhd", u32(1), u16(0), new byte[6]);
        byte[] dinf = box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1))));
        byte[] compressor = new byte[32];
        byte[] jpegEntry = box("jpeg", new byte[6], u16(1), u16(0), u16(0), new byte[12], u16(WIDTH), u16(HEIGHT),
                u32(0x00480000), u32(0x00480000), u32(0), u16(1), compressor, u16(0x18), u16(0xffff));
        byte[] stbl = box("stbl",
                box("stsd", u32(0), u32(1), jpegEntry),
                box("stts", u32(0), u32(1), u32(FRAMES), u32(TIMESCALE)),
                box("stsc", u32(0), u32(1), u32(1), u32(FRAMES), u32(1)),
                box("stsz", u32(0), u32(0), u32(FRAMES), sizes),
                box("stco", u32(0), u32(1), u32(dataOffset)));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf, stbl))));
        return concat(ftyp, mdat, moov);
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(u32(8 + body.length), ascii(type), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] u32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[] {(byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}

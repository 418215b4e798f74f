// Stand-in for the app's web service, used by ./run and the tests: the CDN's pictures. A picture
// path _<contentId>_mw<W>h<H>_.jpg answers a solid-colour JPEG of that size, its colour taken from
// the content id; an uploaded photo answers itself, scaled to the size asked.
package de.lanteto.webservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Images {

    private static final Pattern TEMPLATE = Pattern.compile("_([^_/]+)_mw(\\d+)h(\\d+)_\\.jpg$");
    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");
    static final int MAX = 2048;

    private Images() {
    }

    /** {contentId, width, height} of a CDN path; other paths get their name and a size like 640x200 in it, else 300x200. */
    static Object[] parse(String path) {
        Matcher m = TEMPLATE.matcher(path);
        if (m.find()) {
            return new Object[] {m.group(1), clamp(m.group(2)), clamp(m.group(3))};
        }
        Matcher s = SIZE.matcher(path);
        if (s.find()) {
            return new Object[] {path, clamp(s.group(1)), clamp(s.group(2))};
        }
        return new Object[] {path, 300, 200};
    }

    private static int clamp(String n) {
        return Math.max(1, Math.min(MAX, Integer.parseInt(n)));
    }

    static Color colour(String contentId) {
        float hue = (contentId.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.45f, 0.80f);
    }

    static byte[] solid(String contentId, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour(contentId));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return jpeg(img);
    }

    /** An uploaded picture scaled to fill width x height (cut at the longer side). */
    static byte[] scaled(byte[] original, int width, int height) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(original));
        if (src == null) {
            return null;
        }
        double scale = Math.max(width / (double) src.getWidth(), height / (double) src.getHeight());
        int w = (int) Math.round(src.getWidth() * scale);
        int h = (int) Math.round(src.getHeight() * scale);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        return jpeg(img);
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}

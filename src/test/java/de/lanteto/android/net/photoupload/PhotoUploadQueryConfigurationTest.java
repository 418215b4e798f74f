/*
 * Tests PhotoUploadQueryConfiguration with a picture added to the test gallery. It checks the
 * command and data of the JSON query, then writes the multipart entity to bytes, cuts out the
 * image part and decodes it with ImageIO to measure the scaled picture.
 */
package de.lanteto.android.net.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.ugc.photoupload.UploadImage;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class PhotoUploadQueryConfigurationTest extends AppTestBase {

    /**
     * The upload's multipart request: the query names the entry, the user's session and the caption;
     * the picture goes as its own JPEG part, its longest side cut down to the given length.
     */
    @Test
    public void sendsTheQueryAndTheDownscaledPictureAsParts() throws Exception {
        Uri uri = app.gallery.add(new File("src/test/resources/gallery/biergarten.jpg"));
        UploadImage image = new UploadImage(app.app, uri, "Fassade");
        PhotoUploadQueryConfiguration config = new PhotoUploadQueryConfiguration("100119", "u1001", "sitzung-1", image);
        // The longest side of the sent picture is limited to 160 pixels.
        config.setMaxSideLengthForDownscaling(160);

        JSONObject query = config.createQueryParameters();
        assertEquals("UploadImage", query.getString("command"));
        assertEquals("{\"entryId\":\"100119\",\"userId\":\"u1001\",\"sessionKey\":\"sitzung-1\",\"activate\":true,"
                + "\"caption\":\"Fassade\"}", query.getJSONObject("data").toString());

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        assertTrue(config.appendPartsToEntityBuilder(builder));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        builder.build().writeTo(out);
        byte[] body = out.toByteArray();
        // ISO-8859-1 maps each byte to one char, so positions found in text are also byte offsets
        // into body, which copyOfRange needs.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String header = "Content-Disposition: form-data; name=\"image\"; filename=\"" + image.getImageFilename() + "\"\r\n"
                + "Content-Type: image/jpeg\r\n";
        assertTrue(text, text.contains(header));
        // The part's data begins after the blank line that ends its headers; the 4 skips the CRLF
        // CRLF.
        int start = text.indexOf("\r\n\r\n", text.indexOf(header)) + 4;
        // The data ends where CRLF and the next boundary's dashes begin.
        int end = text.indexOf("\r\n--", start);
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(Arrays.copyOfRange(body, start, end)));
        // The wider side is cut to 160 and the height follows in the same 4:3 ratio, giving 120; a
        // 640 by 480 picture would be scaled by a quarter.
        assertEquals(160, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
    }
}

// Stand-in for the service's server: the media it serves — camera previews (small JPEGs drawn here),
// captcha images, stream and archive playlists (text only, nothing plays) and archive downloads.
package stubserver;

import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class Media {
    /** Segments of a seven-segment digit: a (top), b, c, d (bottom), e, f, g (middle). */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Media() {
    }

    /** GET media/... (no token, as image loaders and players fetch it). */
    static MockResponse serve(State state, Req req) {
        String[] p = req.path.split("/");
        if (p.length == 3 && p[1].equals("previews") && p[2].endsWith(".jpg")) {
            JsonObject cam = State.find(state.cameras, parseId(p[2].replace(".jpg", "")));
            if (cam == null) throw ApiError.notFound();
            boolean offline = !"active".equals(Json.s(cam, "status"));
            Color c = Color.decode(Json.s(cam, "color"));
            return bytes("image/jpeg", jpeg(offline ? c.darker().darker() : c, Json.s(cam, "name")));
        }
        if (p.length == 5 && p[1].equals("streams")) {
            JsonObject cam = State.find(state.cameras, parseId(p[2]));
            if (cam == null || !"active".equals(Json.s(cam, "status"))) throw ApiError.notFound();
            String body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXT-X-PLAYLIST-TYPE:" + (p[3].equals("archive") ? "VOD" : "EVENT") + "\n#EXT-X-ENDLIST\n";
            return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(body);
        }
        if (p.length == 3 && p[1].equals("downloads")) {
            for (JsonObject d : state.downloads) {
                if (Json.s(d, "file").equals(p[2])) {
                    String text = "stub archive of camera " + Json.i(d, "camera_id") + " from " + Json.s(d, "from")
                            + " to " + Json.s(d, "to") + "\n";
                    return bytes("video/mp4", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        throw ApiError.notFound();
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }

    private static MockResponse bytes(String type, byte[] data) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    /** A 160x90 JPEG in the camera's colour with a light band, so cameras tell apart on screen. */
    static byte[] jpeg(Color color, String name) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 90);
        g.setColor(color.brighter());
        g.fillRect(0, 70, 160, 20);
        g.setColor(Color.WHITE);
        int h = name == null ? 0 : Math.abs(name.hashCode());
        g.fillRect(8 + h % 120, 8, 24, 24);
        g.dispose();
        return encode(img, "jpg");
    }

    /** A captcha picture of the digits, as "data:image/png;base64,..." (AuthFragment decodes after the comma). */
    static String captcha(String digits) {
        BufferedImage img = new BufferedImage(24 * digits.length() + 16, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(30, 30, 90));
        for (int i = 0; i < digits.length(); i++) {
            int seg = DIGITS[digits.charAt(i) - '0'];
            int x = 8 + i * 24;
            int y = 6 + (i % 2) * 4;
            if ((seg & 0x01) != 0) g.fillRect(x + 2, y, 14, 3);
            if ((seg & 0x02) != 0) g.fillRect(x + 15, y + 1, 3, 16);
            if ((seg & 0x04) != 0) g.fillRect(x + 15, y + 17, 3, 16);
            if ((seg & 0x08) != 0) g.fillRect(x + 2, y + 32, 14, 3);
            if ((seg & 0x10) != 0) g.fillRect(x, y + 17, 3, 16);
            if ((seg & 0x20) != 0) g.fillRect(x, y + 1, 3, 16);
            if ((seg & 0x40) != 0) g.fillRect(x + 2, y + 16, 14, 3);
        }
        g.dispose();
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(encode(img, "png"));
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

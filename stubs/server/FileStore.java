// Stand-in for the app's media file store (Aliyun OSS) and the static-map image service: objects
// are kept in memory by name, with OSS's image processing for the few operations the app asks for.
// It starts holding the stock avatars that ChoseSex gives a new user, as plain placeholder pictures.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * URL forms, on any host:
 * <ul>
 * <li>{@code PUT /<object name>} with the file's bytes keeps it; {@code GET /<object name>} gives it back.</li>
 * <li>{@code GET /<object name>?x-oss-process=image/info} answers
 * {@code {"ImageWidth":{"value":w},"ImageHeight":{"value":h}}}.</li>
 * <li>{@code GET /<object name>?x-oss-process=image/crop,x_X,y_Y,w_W,h_H} answers that region (PNG);
 * {@code image/resize,w_W[,h_H]} answers a scaled copy, never larger than the picture (OSS's default limit_1);
 * steps may be chained with '/'.</li>
 * <li>{@code GET /.../staticmap?location=lng,lat&size=W*H} answers a plain PNG of that size (400*300 if none).</li>
 * </ul>
 */
public final class FileStore {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    public FileStore() {
        avatar("avatar_boy.png", new Color(0x4A90D9));
        avatar("avatar_girl.png", new Color(0xE8709C));
    }

    /** Keeps a stock avatar under this name: a disc of that colour on a clear 200 px square, as a PNG. */
    private void avatar(String name, Color colour) {
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(colour);
        graphics.fillOval(0, 0, 200, 200);
        graphics.dispose();
        try {
            objects.put(name, png(picture));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        types.put(name, "image/png");
    }

    /** The bytes stored under this object name, or null. */
    public byte[] get(String name) {
        return objects.get(name);
    }

    void serve(Request request) throws IOException {
        String name = request.path.substring(1);
        if (request.method.equals("PUT")) {
            objects.put(name, request.body);
            types.put(name, String.valueOf(request.header("Content-Type")));
            request.send(200, "text/plain", new byte[0]);
            return;
        }
        if (name.endsWith("staticmap")) {
            String[] size = request.text("size", "400*300").split("[*xX,]");
            BufferedImage map = new BufferedImage(Math.max(1, (int) parse(size[0], 400)),
                    Math.max(1, (int) parse(size.length > 1 ? size[1] : "", 300)), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = map.createGraphics();
            graphics.setColor(new Color(0xDDE8D0));
            graphics.fillRect(0, 0, map.getWidth(), map.getHeight());
            graphics.dispose();
            request.send(200, "image/png", png(map));
            return;
        }
        byte[] bytes = objects.get(name);
        if (bytes == null) {
            request.send(404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String process = request.param("x-oss-process");
        if (process == null || !process.startsWith("image/")) {
            String type = types.get(name);
            request.send(200, type == null || type.equals("null") ? "application/octet-stream" : type, bytes);
            return;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            request.send(400, "text/plain", "not an image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (String step : process.substring("image/".length()).split("/")) {
            String[] parts = step.split(",");
            if (parts[0].equals("info")) {
                String info = "{\"ImageWidth\":{\"value\":" + image.getWidth() + "},\"ImageHeight\":{\"value\":"
                        + image.getHeight() + "},\"FileSize\":{\"value\":" + bytes.length + "}}";
                request.send(200, "application/json", info.getBytes(StandardCharsets.UTF_8));
                return;
            }
            long x = value(parts, "x_", 0), y = value(parts, "y_", 0);
            long w = value(parts, "w_", 0), h = value(parts, "h_", 0);
            if (parts[0].equals("crop")) {
                x = Math.min(Math.max(0, x), image.getWidth() - 1);
                y = Math.min(Math.max(0, y), image.getHeight() - 1);
                w = w <= 0 ? image.getWidth() - x : Math.min(w, image.getWidth() - x);
                h = h <= 0 ? image.getHeight() - y : Math.min(h, image.getHeight() - y);
                image = image.getSubimage((int) x, (int) y, (int) w, (int) h);
            } else if (parts[0].equals("resize") && (w > 0 || h > 0)) {
                double scale = Math.min(1, w > 0 && h > 0 ? Math.min((double) w / image.getWidth(), (double) h / image.getHeight())
                        : w > 0 ? (double) w / image.getWidth() : (double) h / image.getHeight());
                BufferedImage scaled = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                        Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = scaled.createGraphics();
                graphics.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
                graphics.dispose();
                image = scaled;
            }
        }
        request.send(200, "image/png", png(image));
    }

    private static long value(String[] parts, String prefix, long fallback) {
        for (String part : parts) {
            if (part.startsWith(prefix)) {
                return parse(part.substring(prefix.length()), fallback);
            }
        }
        return fallback;
    }

    private static long parse(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

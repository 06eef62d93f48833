// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The pictures of entries and categories: /p/{partnerId}/thumbnail/entry_id/{id} or .../category_id/{id}, followed by
 * the key/value pairs the app appends (width/N, height/N, type/3, vid_sec/N; empty segments and unknown keys are
 * passed over). The picture is a PNG of the asked size (400x224 by default, the other side kept at 16:9 when one is
 * 0), filled with a colour of its own for each entry or category.
 */
final class ThumbnailHandler {
    private final Store store;

    ThumbnailHandler(Store store) {
        this.store = store;
    }

    /** The picture for the path segments after "thumbnail", or null when they name nothing. */
    Response handle(List<String> path) throws Exception {
        if (path.size() < 2) {
            return null;
        }
        String id = path.get(1);
        boolean known = path.get(0).equals("entry_id") ? store.entries.containsKey(id)
                : path.get(0).equals("category_id") && store.categories.containsKey(id);
        if (!known) {
            return Response.error(404, "No such picture: " + id);
        }
        int width = 0;
        int height = 0;
        // Only width and height are read here, so vid_sec gives the same flat picture at every
        // second, unlike Kaltura's thumbnail API, which shows the video's frame at that second.
        for (int i = 2; i + 1 < path.size(); i += 2) {
            if (path.get(i).equals("width")) {
                width = Integer.parseInt(path.get(i + 1));
            } else if (path.get(i).equals("height")) {
                height = Integer.parseInt(path.get(i + 1));
            }
        }
        if (width == 0 && height == 0) {
            width = 400;
        }
        width = width > 0 ? width : height * 16 / 9;
        height = height > 0 ? height : width * 9 / 16;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(id.hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Response(200, "image/png", png.toByteArray());
    }
}

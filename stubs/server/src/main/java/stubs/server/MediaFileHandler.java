// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The media files of entries, the URLs of their playback sources (BaseEntryApi):
 * /p/{partnerId}/playManifest/entryId/{id}[/flavorId/{flavorId}]/format/url/protocol/http/a.mp4 (key/value pairs; only
 * entryId counts).
 * The file is a small MP4 made up here, video/mp4 (audio/mp4 for an audio entry): a file-type box and a free box
 * naming the entry, with no media in it (the app's player stand-in never decodes it). An entry the app uploaded a file
 * into (UploadController) has that file instead, of the type its name tells. No session is needed. 404 for an unknown
 * entry and for a seed image, which has no media file.
 */
final class MediaFileHandler {
    private final Store store;

    MediaFileHandler(Store store) {
        this.store = store;
    }

    /** The file for the path segments after "playManifest", or null when they name no entry. */
    Response handle(List<String> path) throws Exception {
        String id = null;
        // Only entryId is read, so every flavorId gets the same file, where the real playManifest
        // serves that flavor's.
        for (int i = 0; i + 1 < path.size(); i += 2) {
            if (path.get(i).equals("entryId")) {
                id = path.get(i + 1);
            }
        }
        if (id == null) {
            return null;
        }
        JSONObject entry = store.entries.get(id);
        byte[] uploaded = store.uploads.get(id);
        if (entry != null && uploaded != null) {
            String type = URLConnection.guessContentTypeFromName(entry.optString("fileName"));
            return new Response(200, type == null ? "application/octet-stream" : type, uploaded);
        }
        if (entry == null || entry.optInt("mediaType") == 2) {
            return Response.error(404, "No such media file: " + id);
        }
        return new Response(200, entry.optInt("mediaType") == 5 ? "audio/mp4" : "video/mp4", mp4(id));
    }

    private static byte[] mp4(String entryId) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(512);
        out.writeBytes("isommp41");
        byte[] text = ("Media file of entry " + entryId).getBytes(StandardCharsets.UTF_8);
        out.writeInt(8 + text.length);
        out.writeBytes("free");
        out.write(text);
        out.flush();
        return bytes.toByteArray();
    }
}

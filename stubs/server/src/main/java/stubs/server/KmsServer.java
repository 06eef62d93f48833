// Server replacement for the KMS portal and the Kaltura media API, for this app's tests and tries.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server replacement: loads the seed, listens on 127.0.0.1 and hands each request to its handler.
 * Portal calls, /kmsapi/&lt;controller&gt;/..., go to the {@link Controller} registered under that name; media API
 * calls, /api_v3/service/..., to {@link MediaApi}; pictures and media files, /p/{partnerId}/thumbnail/... and
 * /p/{partnerId}/playManifest/..., to {@link ThumbnailHandler} and {@link MediaFileHandler}; quiz PDFs,
 * /p/{partnerId}/quizPdf/..., to {@link QuizApi}. The terms of use page, /terms (the link of the config's
 * sharedRepositories), is the config's termsOfUse.
 * Usage: {@code java stubs.server.KmsServer <port> [seed.json]}.
 */
public final class KmsServer {
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Controller> portal = new HashMap<>();
    private final ThumbnailHandler thumbnails;
    private final MediaFileHandler mediaFiles;
    private final MediaApi mediaApi;
    private final Store store;

    private KmsServer(HttpServer http, Store store) {
        this.http = http;
        portal.put("configs", new ConfigsController(store));
        portal.put("access", new AccessController(store));
        portal.put("playlists", new PlaylistsController(store));
        portal.put("channels", new ChannelsController(store));
        portal.put("entries", new EntriesController(store));
        portal.put("history", new HistoryController(store));
        portal.put("galleries", new GalleriesController(store));
        portal.put("publish", new PublishController(store));
        portal.put("comments", new CommentsController(store));
        portal.put("downloads", new DownloadsController(store));
        portal.put("search", new SearchController(store));
        thumbnails = new ThumbnailHandler(store);
        mediaFiles = new MediaFileHandler(store);
        mediaApi = new MediaApi(store);
        this.store = store;
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on that port (0: any free port) with the seed of that file (null: the default seed). */
    public static KmsServer start(int port, String seedPath) throws Exception {
        Store store = Store.load(Paths.get(seedPath == null ? DEFAULT_SEED : seedPath));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        KmsServer server = new KmsServer(http, store);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        KmsServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("KMS server replacement listening on http://127.0.0.1:" + server.port());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response res;
        try {
            Request req = new Request(exchange);
            // one request at a time on the store
            synchronized (store) {
                store.reloadIfChanged();
                res = route(req);
            }
            if (res == null) {
                res = Response.error(404, "No such endpoint: " + req.method() + " " + req.path());
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Response.json(500, "{\"code\":500,\"message\":" + org.json.JSONObject.quote(String.valueOf(e)) + "}");
        }
        res.send(exchange);
    }

    /** The answer of the handler of that path, or null when none answers it. */
    private Response route(Request req) throws Exception {
        List<String> segments = req.segments();
        if (segments.size() >= 2 && segments.get(0).equals("kmsapi")) {
            String name = segments.get(1);
            Controller controller = portal.get(name);
            // A portal closed to anonymous callers serves them its config and the sign-in only.
            if (controller != null && !name.equals("configs") && !name.equals("access")
                    && store.sessionUser(req) == null && !store.anonymousAllowed()) {
                return Response.error(401, "Sign in to see this portal's media");
            }
            return controller == null ? null : controller.handle(req, segments.subList(2, segments.size()));
        }
        if (segments.size() >= 3 && segments.get(0).equals("p") && segments.get(2).equals("thumbnail")) {
            return thumbnails.handle(segments.subList(3, segments.size()));
        }
        if (segments.size() >= 3 && segments.get(0).equals("p") && segments.get(2).equals("playManifest")) {
            return mediaFiles.handle(segments.subList(3, segments.size()));
        }
        if (segments.size() >= 3 && segments.get(0).equals("p") && segments.get(2).equals("quizPdf")) {
            return QuizApi.pdf(store, segments.subList(3, segments.size()));
        }
        if (segments.size() == 1 && segments.get(0).equals("terms") && req.method().equals("GET")) {
            return Response.html(200, "<html><head><title>Terms of Use</title></head><body>"
                    + store.config.optString("termsOfUse") + "</body></html>");
        }
        if (!segments.isEmpty() && segments.get(0).equals("api_v3")) {
            return mediaApi.handle(req, segments.subList(1, segments.size()));
        }
        return null;
    }
}

// Stand-in for the Modrinth API: GET <base>/project/<id>/version lists one version, the given latest.
package standin.plugins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * A local HTTP server imitating Modrinth's version listing: any project id gets the same single
 * release version, published when the server started, and query filters such as loaders are
 * ignored, whereas Modrinth lists a project's real versions and gives 404 for unknown projects.
 */
public final class ModrinthStandIn {

    private static final Pattern VERSIONS = Pattern.compile("(?:.*/)?project/([^/]+)/version/?");
    private static HttpServer server;

    private ModrinthStandIn() {
    }

    /** Serves on 127.0.0.1:port (0 picks a free port; see port()), replacing a running one. */
    public static synchronized void start(int port, String latestVersion) {
        stop();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Modrinth stand-in cannot listen on 127.0.0.1:" + port, e);
        }
        String published = Instant.now().toString();
        s.createContext("/", ex -> answer(ex, latestVersion, published));
        s.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "modrinth-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it, and a daemon
        // dispatcher does not keep the JVM alive once the stand-in server is done.
        Thread starter = new Thread(s::start, "modrinth-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        StandInServer.out("[SERVER] Modrinth stand-in API on http://127.0.0.1:" + port() + " (latest version " + latestVersion + ")");
    }

    /** The port served on, or -1 when stopped. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    private static void answer(HttpExchange ex, String version, String published) throws IOException {
        Matcher m = VERSIONS.matcher(ex.getRequestURI().getPath());
        int status;
        String body;
        if (!ex.getRequestMethod().equals("GET")) {
            status = 405;
            body = "{\"error\":\"method_not_allowed\"}";
        } else if (m.matches()) {
            status = 200;
            body = "[{\"id\":\"standin1\",\"project_id\":\"" + json(m.group(1)) + "\",\"name\":\"" + json(version)
                    + "\",\"version_number\":\"" + json(version) + "\",\"version_type\":\"release\",\"date_published\":\""
                    + published + "\",\"loaders\":[\"paper\",\"spigot\"]}]";
        } else {
            status = 404;
            body = "{\"error\":\"not_found\",\"description\":\"the requested route does not exist\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

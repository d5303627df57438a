// Stand-in for the maker's server: serves the tiles, their list and the .pef files of one folder on loopback and records the uploads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every request is answered from the folder at the path it names (GlobalVariable.serverUrl keeps
 * the app's path):
 * - a path ending in ".php" is an upload: "path?query" (the query as sent, still URL-encoded; the
 *   path alone when there is none) is added to uploads, and the answer is 200 with no body;
 * - a path naming a file of the folder (a .geo tile, a .pef file) answers its bytes;
 * - a path naming a subfolder, or the folder itself ("/", "/Geo300/"), answers the list of the
 *   files in it: text/plain UTF-8, one file name per line, each line ending in '\n', sorted by
 *   name, subfolders left out;
 * - anything else answers 404.
 * start(folder) listens on 127.0.0.1 at a free port; baseUrl ("http://127.0.0.1:port") is the
 * value for the system property lannorex.server.
 */
public final class StubServer {
    public final String baseUrl;
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private final File folder;
    private final HttpServer server;

    private StubServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static StubServer start(File folder) throws IOException {
        return new StubServer(folder, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        byte[] body;
        if (path.endsWith(".php")) {
            String query = exchange.getRequestURI().getRawQuery();
            uploads.add(query == null ? path : path + "?" + query);
            body = new byte[0];
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (file.isDirectory()) {
            String[] names = file.list();
            Arrays.sort(names);
            StringBuilder list = new StringBuilder();
            for (String name : names) {
                if (new File(file, name).isFile()) {
                    list.append(name).append('\n');
                }
            }
            body = list.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java stubserver.StubServer <folder> [port]: serves until the process is ended. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(stub.baseUrl);
    }
}

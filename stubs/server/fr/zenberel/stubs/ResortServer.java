// Stand-in for the resort's servers (the CMS and the skiplus web service): serves the data files
// of stubs/data over HTTP on 127.0.0.1, /cms/... from stubs/data/cms and /ws/... from stubs/data/ws.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ResortServer {

  private final HttpServer server;

  private ResortServer(HttpServer server) {
    this.server = server;
  }

  /** Serves the files of dataFolder on a free port of 127.0.0.1. */
  public static ResortServer start(File dataFolder) throws IOException {
    final File root = dataFolder.getCanonicalFile();
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      final File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
      final boolean found = file.isFile() && file.toPath().startsWith(root.toPath());
      final byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
      exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png"
          : "application/json");
      exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return new ResortServer(server);
  }

  /** The URL of a path on this server, such as "/cms". */
  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public void stop() {
    server.stop(0);
  }
}

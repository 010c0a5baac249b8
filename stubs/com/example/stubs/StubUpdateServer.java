package com.example.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * STAND-IN for the app's update server: an HTTP server on 127.0.0.1 that serves the APK file it is
 * given at the app's download address. The app reaches it through Java's proxy settings
 * (http.proxyHost / http.proxyPort), which useAsProxy() sets for this run alone.
 */
public class StubUpdateServer implements AutoCloseable {
    private final HttpServer server;
    private String oldHost, oldPort;
    private boolean proxied;

    public StubUpdateServer(String address, Path apk) throws IOException {
        String path = URI.create(address).getRawPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getRawPath().equals(path) ? Files.readAllBytes(apk) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public StubUpdateServer useAsProxy() {
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        proxied = true;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
        if (proxied) {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}

// Stand-in for the update server (update-server.example): serves the files of a folder under
// /subscription/ (autoupdate.xml and the package it names); an absent file is a 404.
// Alone: java -Djdk.net.hosts.file=stubs/hosts -cp <test class path> com.talviria.wifiwarrior.stubs.UpdateServer [folder]
package com.talviria.wifiwarrior.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {
    private static final String PREFIX = "/subscription/";
    private static HttpServer server;
    private static volatile Path folder;

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/update-server"));
        System.out.println("Update server on http://update-server.example/subscription/");
    }

    /** Serves the folder, starting the server on port 80 of update-server.example's address once. */
    public static synchronized void start(Path served) throws IOException {
        folder = served.toAbsolutePath().normalize();
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("update-server.example"), 80), 0);
        server.createContext(PREFIX, UpdateServer::serve);
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(PREFIX.length())).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

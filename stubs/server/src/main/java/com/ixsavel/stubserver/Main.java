package com.ixsavel.stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for WorkApp's backend, which cannot be had here. It answers, over HTTPS on this machine only, the
 * calls that the app's code makes to its own server (https://live.example/v4_0/rapi/...) and to the outside
 * hosts it names (S3 uploads, Vimeo, Google Places), keeping what one call stores for the next to read back.
 *
 * Usage: java com.ixsavel.stubserver.Main KEYSTORE PASSWORD DATA_DIR [PORT [PLAIN_HTTP_PORT]]
 * (the app fetches a few outside URLs over plain http, e.g. http://vimeo.com/api/v2/video/ID.json)
 */
public class Main {

    public static void main(String[] args) throws Exception {
        String keystorePath = args[0];
        char[] password = args[1].toCharArray();
        String dataDir = args[2];
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        int plainPort = args.length > 4 ? Integer.parseInt(args[4]) : 0;

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Store store = new Store(dataDir);
        Router router = new Router(store);
        Apis.registerAll(router);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 128);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", router);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        System.out.println("WorkApp server stand-in listening on 127.0.0.1:" + port);
        if (plainPort > 0) {
            HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), plainPort), 128);
            plain.createContext("/", router);
            plain.setExecutor(Executors.newFixedThreadPool(4));
            plain.start();
            System.out.println("and on 127.0.0.1:" + plainPort + " over plain http");
        }
    }
}

package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The server's data, in memory: named tables of JSON rows keyed by id, stored media by key, and the reference
 * rows read from the data files beside the server.
 */
final class Store {

    private final Path dataDir;
    private final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> media = new LinkedHashMap<>();
    private final Map<String, String> mediaTypes = new LinkedHashMap<>();
    private long lastId = 1000;
    /** The server's own secret (signs upload policies); made anew at each start. */
    final byte[] secret = new byte[32];

    Store(String dataDir) throws IOException {
        this.dataDir = Paths.get(dataDir);
        new SecureRandom().nextBytes(secret);
        // Files under data/media are served from the media host under their relative path (e.g. the app logo).
        Path mediaDir = this.dataDir.resolve("media");
        if (Files.isDirectory(mediaDir)) {
            try (Stream<Path> files = Files.walk(mediaDir)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String type = Files.probeContentType(file);
                    putMedia(mediaDir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file),
                            type != null ? type : "application/octet-stream");
                }
            }
        }
    }

    /** A table by name, created empty on first use; rows keep their insertion order. */
    Map<String, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** A new id, unique across every table. */
    String nextId() {
        return String.valueOf(++lastId);
    }

    /** Stores a row under a new id, kept in its "id" field, and returns it. */
    JSONObject insert(String tableName, JSONObject row) {
        String id = nextId();
        row.put("id", id);
        table(tableName).put(id, row);
        return row;
    }

    JSONObject userByPublicKey(String publicKey) {
        for (JSONObject user : table("users").values()) {
            if (publicKey.equals(user.optString("public_key"))) {
                return user;
            }
        }
        return null;
    }

    JSONObject userByEmail(String email) {
        for (JSONObject user : table("users").values()) {
            if (email.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** The first user whose field holds the value (e.g. a social sign-in id), or null; empty values match none. */
    JSONObject userWhere(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject user : table("users").values()) {
            if (value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Sends an e-mail or SMS the only way this machine can: kept in the "outbox" table and written to the log,
     * where a tester reads the codes and temporary passwords it carries.
     */
    void sendMessage(String channel, String to, String subject, String body) {
        insert("outbox", new JSONObject().put("channel", channel).put("to", to).put("subject", subject)
                .put("body", body).put("date", System.currentTimeMillis() / 1000));
        System.out.println("[" + channel + " to " + to + "] " + subject + "\n" + body);
    }

    void putMedia(String key, byte[] bytes, String contentType) {
        media.put(key, bytes);
        mediaTypes.put(key, contentType);
    }

    byte[] media(String key) {
        return media.get(key);
    }

    String mediaType(String key) {
        return mediaTypes.getOrDefault(key, "application/octet-stream");
    }

    boolean deleteMedia(String key) {
        mediaTypes.remove(key);
        return media.remove(key) != null;
    }

    /** A JSON data file of the server (an object or an array), read from the data folder. */
    Object readData(String fileName) throws IOException {
        try (InputStream in = Files.newInputStream(dataDir.resolve(fileName))) {
            Object value = new JSONTokener(in).nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                throw new IOException(fileName + " holds no JSON object or array");
            }
            return value;
        }
    }

    /**
     * Remembers what a short link of the server (https://shortlink.example/<code>) stands for: the "shortlinks"
     * table, keyed by the code, holds the long URL.
     */
    void putShortLink(String code, String longUrl) {
        table("shortlinks").put(code, new JSONObject().put("id", code).put("url", longUrl));
    }

    /** The long URL a short-link code stands for, or null when the server handed out no such code. */
    String expandShortLink(String code) {
        JSONObject link = table("shortlinks").get(code);
        return link == null ? null : link.getString("url");
    }
}

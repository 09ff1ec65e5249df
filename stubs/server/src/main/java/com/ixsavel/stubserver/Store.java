package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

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

    Store(String dataDir) {
        this.dataDir = Paths.get(dataDir);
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
}

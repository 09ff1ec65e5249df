package com.ixsavel.stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's Facebook Graph API on graph.facebook.com: "me" (GET /v8.0/me?fields=..&access_token=..),
 * the account that the access token names. Facebook's login screen is played by the host, which hands the app a
 * token made of the account's fields (id, email, first_name, last_name, gender) as URL-safe Base64 JSON; "me"
 * answers the fields asked for from it. The picture that "me" names (GET /<id>/picture) is a plain grey silhouette.
 */
final class FacebookApi {

    private FacebookApi() {
    }

    static void register(Router router) {
        router.host("graph.facebook.com", request -> {
            if (request.path.matches("(/v[\\d.]+)?/[^/]+/picture")) {
                return new RawEndpoint.Reply(200, "image/jpeg", silhouette());
            }
            if (!request.path.matches("(/v[\\d.]+)?/me")) {
                return RawEndpoint.Reply.json(404, error("Unknown path components: " + request.path));
            }
            JSONObject account;
            try {
                account = new JSONObject(new String(Base64.getUrlDecoder().decode(request.query.getOrDefault("access_token", "")),
                        StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return RawEndpoint.Reply.json(400, error("Invalid OAuth access token."));
            }
            account.put("name", account.optString("first_name") + " " + account.optString("last_name"))
                    .put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true)
                            .put("url", "https://graph.facebook.com/" + account.optString("id") + "/picture")));
            JSONObject me = new JSONObject();
            for (String field : request.query.getOrDefault("fields", "id,name").split(",")) {
                String name = field.replaceFirst("\\..*", "");
                if (account.has(name)) {
                    me.put(name, account.get(name));
                }
            }
            return RawEndpoint.Reply.json(200, me);
        });
    }

    private static byte[] silhouette() throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xc9ccd1));
        g.fillRect(0, 0, 200, 200);
        g.setColor(new Color(0x8a8d91));
        g.fillOval(60, 30, 80, 80);
        g.fillOval(25, 125, 150, 150);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static JSONObject error(String message) {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException"));
    }
}

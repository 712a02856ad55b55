// Stands in for Segment's collector (cdn.segment.com and api.segment.io, which the Segment analytics
// library talks to), which can't be reached here: a plain replacement on the same server, under /segment,
// where the app's segment_url string points the library. It serves the project settings the library
// asks for (the Segment.io integration on with the write key asked for, an empty tracking plan) and
// takes the batches the library uploads, keeping each message's type, screen or event name, user id
// and properties in memory and printing a line per message.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class SegmentCollector {

    /** Path of the stand-in; the app's segment_url string is http://localhost:PORT/segment. */
    static final String PATH = "/segment";

    /** One message of an uploaded batch. */
    public static final class Message {
        /** "screen", "track", "identify", ... */
        public final String type;
        /** The screen name of a screen, the event of a track, else null. */
        public final String name;
        public final String userId;
        /** The properties of a screen or track, the traits of an identify. */
        public final JsonObject properties;

        Message(String type, String name, String userId, JsonObject properties) {
            this.type = type;
            this.name = name;
            this.userId = userId;
            this.properties = properties;
        }
    }

    private final List<Message> received = new ArrayList<Message>();

    /** The messages received so far, in the order they arrived. */
    public synchronized List<Message> received() {
        return new ArrayList<Message>(received);
    }

    /**
     * GET PATH/v1/projects/WRITE_KEY/settings gives the project settings; POST PATH/v1/import takes a
     * batch ({"batch": [messages], "sentAt": ...}, Basic authorization with the write key as user).
     */
    synchronized Map<String, Object> handle(String method, String path, String authorization, byte[] body) {
        String[] s = path.split("/");
        if (method.equals("GET") && s.length == 5 && s[1].equals("v1") && s[2].equals("projects")
                && s[4].equals("settings"))
            return Learning.obj("integrations", Learning.obj("Segment.io", Learning.obj("apiKey", s[3])),
                    "plan", Learning.obj("track", Learning.obj()));
        if (method.equals("POST") && path.equals("/v1/import"))
            return upload(writeKey(authorization), body);
        throw new Learning.Fail(404, "no such path: " + PATH + path);
    }

    private static String writeKey(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic "))
            throw new Learning.Fail(401, "Authorization header missing or not Basic");
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Learning.Fail(401, "Authorization is not base64");
        }
        int colon = decoded.indexOf(':');
        if (colon <= 0)
            throw new Learning.Fail(401, "Authorization carries no write key");
        return decoded.substring(0, colon);
    }

    private Map<String, Object> upload(String writeKey, byte[] body) {
        JsonObject upload = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!upload.has("batch"))
            throw new Learning.Fail(400, "no batch");
        for (JsonElement e : upload.getAsJsonArray("batch")) {
            JsonObject m = e.getAsJsonObject();
            String type = text(m, "type");
            Message message = new Message(type, text(m, "track".equals(type) ? "event" : "name"), text(m, "userId"),
                    m.has("properties") ? m.getAsJsonObject("properties") : m.getAsJsonObject("traits"));
            received.add(message);
            System.out.println("segment " + writeKey + ": " + type + (message.name == null ? "" : " \"" + message.name + "\"")
                    + " userId=" + message.userId + " " + message.properties);
        }
        return Learning.obj("success", true);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}

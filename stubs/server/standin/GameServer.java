package standin;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game server, on this machine. It runs no game rules: GET /gss answers the
 * server info, encrypted with the app's AES key and IV (settings in strings.xml), and a WebSocket
 * endpoint on the next port records each {"en","data"} event the client sends and answers it from a
 * reply table (client event name to a list of server events, "$field" standing for that field of
 * the request's data, "$field|fallback" the fallback where that field is empty). push() sends a
 * server event unasked.
 */
public class GameServer {
    private final String key, iv;
    private final int httpPort;
    private final String replyTable;
    private JSONObject replies;
    private JSONObject info;
    private final List<JSONObject> received = new ArrayList<>();
    private HttpServer http;
    private WebSocketServer socket;
    private volatile WebSocket client;

    public GameServer() throws Exception {
        this("replies.json");
    }

    public GameServer(String replyTable) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        key = setting(strings, "aes_key");
        iv = setting(strings, "aes_iv");
        httpPort = URI.create(setting(strings, "server_url")).getPort();
        this.replyTable = replyTable;
        reset();
    }

    /** Back to the reply table's answers and the plain server info, with nothing received and no client. */
    public void reset() throws Exception {
        client = null;
        if (socket != null) {
            for (WebSocket conn : socket.getConnections()) {
                conn.close();
            }
        }
        replies = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server", replyTable)), StandardCharsets.UTF_8));
        info = new JSONObject().put("MMF", false).put("proto", "ws").put("host", "127.0.0.1").put("port", String.valueOf(httpPort + 1));
        clearReceived();
    }

    private static String setting(String strings, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(strings);
        if (!m.find()) {
            throw new IllegalStateException("no setting " + name);
        }
        return m.group(1);
    }

    /** The server info that /gss answers: MMF, mmdtdiff, proto, host, port, AFDF, LV. */
    public JSONObject info() {
        return info;
    }

    /** Adds a second reply table's answers, e.g. those of a scripted hand. */
    public void useTable(String table) throws Exception {
        JSONObject more = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server", table)), StandardCharsets.UTF_8));
        Iterator<String> names = more.keys();
        while (names.hasNext()) {
            String en = names.next();
            replies.put(en, more.get(en));
        }
    }

    /** The reply table's answer to one client event, as JSON text. */
    public String replies(String en) {
        return String.valueOf(replies.opt(en));
    }

    /** Replaces the reply table's answer to one client event. */
    public void reply(String en, JSONArray events) throws Exception {
        replies.put(en, events);
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/gss", exchange -> {
            byte[] body;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                body = Base64.getEncoder().encode(cipher.doFinal(info.toString().getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", httpPort + 1)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                client = conn;
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                if (conn == client) {
                    client = null;
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                if (conn != client) {
                    // a client from before the last reset
                    return;
                }
                try {
                    JSONObject event = new JSONObject(message);
                    synchronized (received) {
                        received.add(event);
                    }
                    JSONArray answers = replies.optJSONArray(event.getString("en"));
                    JSONObject data = event.optJSONObject("data");
                    for (int i = 0; answers != null && i < answers.length(); i++) {
                        conn.send(fill(answers.get(i), data == null ? new JSONObject() : data).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
            }
        };
        socket.setReuseAddr(true);
        socket.start();
    }

    public void stop() throws Exception {
        if (http != null) {
            http.stop(0);
        }
        if (socket != null) {
            socket.stop(1000);
        }
    }

    /** A template with each "$field" string put as that field of the request's data. */
    static Object fill(Object template, JSONObject data) throws Exception {
        if (template instanceof JSONObject) {
            JSONObject out = new JSONObject();
            Iterator<String> keys = ((JSONObject) template).keys();
            while (keys.hasNext()) {
                String k = keys.next();
                out.put(k, fill(((JSONObject) template).get(k), data));
            }
            return out;
        }
        if (template instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ((JSONArray) template).length(); i++) {
                out.put(fill(((JSONArray) template).get(i), data));
            }
            return out;
        }
        if (template instanceof String && ((String) template).startsWith("$")) {
            // "$field|fallback": the fallback where the request's field is missing or empty
            String[] field = ((String) template).substring(1).split("\\|", 2);
            Object value = data.opt(field[0]);
            return field.length > 1 && (value == null || "".equals(value)) ? field[1] : value;
        }
        return template;
    }

    /** Sends a server event that the client did not ask for. */
    public void push(JSONObject event) {
        WebSocket conn = client;
        if (conn == null) {
            throw new IllegalStateException("no client connected");
        }
        conn.send(event.toString());
    }

    /** Closes the client's connection from the server's side, as a lost network does. */
    public void dropClient() {
        WebSocket conn = client;
        if (conn != null) {
            conn.close();
        }
    }

    public boolean connected() {
        return client != null && client.isOpen();
    }

    /** Every event received so far, oldest first. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The events of one name received so far. */
    public List<JSONObject> received(String en) {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject event : received()) {
            if (event.optString("en").equals(en)) {
                named.add(event);
            }
        }
        return named;
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }
}

package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** A request to the stand-in: its form fields (url-encoded or multipart text parts). */
public class Req {
    private final Map<String, String> fields = new HashMap<>();
    private final State state;

    Req(State state, String contentType, byte[] body) {
        this.state = state;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(contentType, text);
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(decode(name), decode(value));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    private void parseMultipart(String contentType, String text) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** The field as sent; null when absent. */
    public String plain(String field) {
        return fields.get(field);
    }

    /** The field decrypted; null when absent, "" when sent empty. */
    public String enc(String field) throws Exception {
        String value = fields.get(field);
        return value == null ? null : Crypto.decrypt(value);
    }

    /** The user of the session token, or a failure that tells the app the login is invalid. */
    public JSONObject user() throws Fail {
        JSONObject user = state.userOfToken(fields.get("token"));
        if (user == null) {
            throw new Fail("Session expired, please login again", true);
        }
        return user;
    }

    public State state() {
        return state;
    }
}

package stubserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's data: every seed file's arrays merged into one object, changed by the requests.
 */
public class State {
    private final File seedDir;
    private final File logFile;
    private JSONObject data;

    State(File seedDir, File logFile) throws IOException {
        this.seedDir = seedDir;
        this.logFile = logFile;
        load();
    }

    /** (Re)reads every seed/*.json file in name order; arrays under one key are appended. */
    void load() throws IOException {
        JSONObject merged = new JSONObject();
        File[] files = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed folder at " + seedDir.getAbsolutePath());
        }
        Arrays.sort(files);
        try {
            for (File file : files) {
                JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray target = merged.optJSONArray(key);
                    if (target == null) {
                        target = new JSONArray();
                        merged.put(key, target);
                    }
                    JSONArray items = seed.getJSONArray(key);
                    for (int i = 0; i < items.length(); i++) {
                        target.put(items.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad seed data: " + e.getMessage(), e);
        }
        data = merged;
    }

    public JSONArray list(String key) {
        JSONArray list = data.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(key, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    public List<JSONObject> all(String key, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = list(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && (field == null || String.valueOf(item.opt(field)).equals(value))) {
                found.add(item);
            }
        }
        return found;
    }

    public JSONObject find(String key, String field, String value) {
        List<JSONObject> found = all(key, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public String nextId(String key) {
        long max = 0;
        for (JSONObject item : all(key, null, null)) {
            try {
                max = Math.max(max, Long.parseLong(item.optString("id", "0")));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    public JSONObject user(String id) {
        return find("users", "id", id);
    }

    public JSONObject userByLogin(String usernameOrMobile) {
        JSONObject user = find("users", "username", usernameOrMobile);
        return user != null ? user : find("users", "mobile", usernameOrMobile);
    }

    public String newToken(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        list("tokens").put(new JSONObject().put("token", token).put("user_id", user.getString("id")));
        return token;
    }

    public void endToken(String token) {
        JSONArray tokens = list("tokens");
        for (int i = tokens.length() - 1; i >= 0; i--) {
            if (token != null && token.equals(tokens.optJSONObject(i).optString("token"))) {
                tokens.remove(i);
            }
        }
    }

    JSONObject userOfToken(String token) {
        JSONObject session = token == null ? null : find("tokens", "token", token);
        return session == null ? null : user(session.optString("user_id"));
    }

    public double balance(JSONObject user) {
        return Double.parseDouble(user.optString("balance", "0"));
    }

    public void addBalance(JSONObject user, double delta) throws JSONException {
        user.put("balance", String.format(Locale.US, "%.2f", balance(user) + delta));
    }

    public JSONObject record(JSONObject user, String maintype, String operator, String reloadNo,
                             double amount, String status, String remark) throws JSONException {
        JSONObject txn = new JSONObject()
                .put("DTTXNID", nextTxnId())
                .put("user_id", user.getString("id"))
                .put("maintype", maintype)
                .put("STATUS", status)
                .put("REMARK", remark)
                .put("INSERTEDTIME", now())
                .put("AMOUNT", String.format(Locale.US, "%.2f", amount))
                .put("RELOADNO", reloadNo)
                .put("OPERATOR", operator)
                .put("OPERATORLOGO", "");
        list("transactions").put(txn);
        return txn;
    }

    private String nextTxnId() {
        return "TX" + (100000 + list("transactions").length() + 1);
    }

    public void log(String line) {
        System.err.println("[stub] " + line);
        if (logFile != null) {
            try (FileWriter out = new FileWriter(logFile, true)) {
                out.write(now() + " " + line + "\n");
            } catch (IOException e) {
                System.err.println("[stub] cannot write " + logFile + ": " + e.getMessage());
            }
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

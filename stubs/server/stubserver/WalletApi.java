package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Backend stand-in: the wallet endpoints (passbook, wallet look-up, downline users) and the AMT
 * (wallet transfer) message that request3 hands to {@link #transfer}.
 */
public class WalletApi {

    static final int PAGE = 10;

    static void register(StubServer s) {
        s.post("apis/get_all_transactions", WalletApi::transactions);
        s.post("apis/android_get_wallet", WalletApi::wallet);
        s.post("apis/get_my_active_downline", WalletApi::downline);
    }

    /** The user's transactions, newest first, filtered by maintype and date, 10 a page. */
    static Object transactions(Req r) throws Exception {
        JSONObject user = r.user();
        String maintype = r.enc("maintype");
        String date = r.enc("date");
        String offset = r.enc("offset");
        String from = State.today(), to = from;
        if (date != null && !date.isEmpty()) {
            String[] d = date.split(":");
            from = d[0];
            to = d.length > 1 ? d[1] : d[0];
        }
        int skip = (offset == null || offset.isEmpty()) ? 0 : Integer.parseInt(offset) * PAGE;
        List<JSONObject> mine = r.state().all("transactions", "user_id", user.getString("id"));
        JSONArray page = new JSONArray();
        int matched = 0;
        for (int i = mine.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            JSONObject t = mine.get(i);
            String day = t.optString("INSERTEDTIME").length() >= 10 ? t.getString("INSERTEDTIME").substring(0, 10) : "";
            if (maintype != null && !maintype.isEmpty() && !maintype.equalsIgnoreCase(t.optString("maintype"))) continue;
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            if (matched++ < skip) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"DTTXNID", "STATUS", "REMARK", "INSERTEDTIME", "AMOUNT", "RELOADNO", "OPERATOR", "OPERATORLOGO"}) {
                row.put(k, t.optString(k));
            }
            page.put(row);
        }
        if (page.length() == 0) throw new Fail(skip == 0 ? "No transactions found" : "Sorry No More Data");
        return new JSONObject().put("RESPONSE", true)
                .put("RESPONSE_MSG", new JSONObject().put("TRANSACTIONINFO", page));
    }

    /** Looks a wallet up by its code (type "wallet_code") or by the owner's mobile/username. */
    static Object wallet(Req r) throws Exception {
        r.user();
        String type = r.enc("type"), value = r.enc("value");
        JSONObject w = "wallet_code".equals(type) ? r.state().find("users", "wallet_code", value)
                : r.state().userByLogin(value);
        if (w == null) throw new Fail("Invalid wallet code");
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", new JSONObject()
                .put("id", w.getString("id")).put("name", w.optString("name"))
                .put("wallet_code", w.optString("wallet_code")).put("icon", w.optString("icon"))
                .put("mobile", w.optString("mobile")));
    }

    /** The users whose parent is the caller. */
    static Object downline(Req r) throws Exception {
        JSONObject user = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject u : r.state().all("users", "user_parent_id", user.getString("id"))) {
            list.put(new JSONObject().put("username", u.optString("username")).put("mobile", u.optString("mobile"))
                    .put("name", u.optString("name")).put("firm_name", u.optString("firm_name")));
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }

    /**
     * The AMT message "K AMT <wallet code or mobile> <amount> <remark...> <nonce>" (spaces may
     * come as %20): moves the amount from the caller to the recipient and records both sides.
     */
    public static Object transfer(Req r, String text) throws Exception {
        JSONObject sender = r.user();
        List<String> parts = new ArrayList<>(List.of(text.replace("%20", " ").trim().split(" ", -1)));
        if (parts.size() < 5) throw new Fail("Invalid transfer request");
        String target = parts.get(2);
        String remark = String.join(" ", parts.subList(4, parts.size() - 1)).trim();
        double amount;
        try {
            amount = Double.parseDouble(parts.get(3));
        } catch (NumberFormatException e) {
            throw new Fail("Invalid amount");
        }
        State st = r.state();
        JSONObject to = st.find("users", "wallet_code", target);
        if (to == null) to = st.userByLogin(target);
        if (to == null) throw new Fail("Invalid wallet code or mobile number: " + target);
        if (!(amount > 0)) throw new Fail("Invalid amount");
        if (st.balance(sender) < amount) throw new Fail("Insufficient balance");
        st.addBalance(sender, -amount);
        st.addBalance(to, amount);
        String amt = String.format(Locale.US, "%.2f", amount);
        st.record(sender, "Transfer", to.optString("name"), to.optString("wallet_code"), amount, "SUCCESS",
                ("Sent to " + to.optString("name") + " " + remark).trim());
        st.record(to, "Transfer", sender.optString("name"), sender.optString("wallet_code"), amount, "SUCCESS",
                ("Received from " + sender.optString("name") + " " + remark).trim()).put("received", true);
        st.log("AMT " + amt + " from " + sender.getString("id") + " to " + to.getString("id"));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Transferred " + amt + " to "
                + to.optString("name") + ". Your balance is " + String.format(Locale.US, "%.2f", st.balance(sender)));
    }
}

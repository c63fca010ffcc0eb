package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the remaining screens: the X-out report (computed from the recorded
 * transactions), mobile-money cash in/out against the seeded accounts, and downline ranks, plans
 * and registration.
 */
public class MiscApi {
    private static final String[] COLUMNS = {"Profit", "FailRecharge", "Recharge", "IssuePins", "Transfer"};

    static void register(StubServer s) {
        s.post("apis/pos_get_mis_reports_new", MiscApi::misReport);
        s.post("apis/lumicash_validate_account", r -> validateAccount(r, false));
        s.post("apis/lumicash_deposit_withdarawal", r -> validateAccount(r, true));
        s.post("apis/android_get_down_ranks", MiscApi::downRanks);
        s.post("apis/android_get_planby_ranks", MiscApi::plansByRank);
    }

    /** Per operator and in sum: the user's transactions dated from_date..to_date ("" = open end). */
    static Object misReport(Req r) throws Exception {
        JSONObject user = r.user();
        State st = r.state();
        String from = r.enc("from_date"), to = r.enc("to_date");
        Map<String, JSONObject> operators = new LinkedHashMap<>();
        JSONObject sum = zeros(new JSONObject());
        double after = 0, within = 0;
        for (JSONObject t : st.all("transactions", "user_id", user.getString("id"))) {
            String day = t.optString("INSERTEDTIME").substring(0, 10);
            double amount = Double.parseDouble(t.optString("AMOUNT", "0"));
            if (to != null && !to.isEmpty() && day.compareTo(to) > 0) {
                after += effect(t, amount);
                continue;
            }
            if (from != null && !from.isEmpty() && day.compareTo(from) < 0) {
                continue;
            }
            within += effect(t, amount);
            String column = column(t);
            if (column == null) {
                continue;
            }
            String name = t.optString("OPERATOR");
            JSONObject known = operator(st, name);
            String key = known == null ? "name:" + name : known.getString("id");
            JSONObject op = operators.get(key);
            if (op == null) {
                op = zeros(new JSONObject()
                        .put("id", known == null ? "" : known.getString("id"))
                        .put("name", known == null ? (name.isEmpty() ? "Wallet" : name) : known.getString("title")));
                operators.put(key, op);
            }
            add(op, column, amount);
            add(sum, column, amount);
        }
        double closing = st.balance(user) - after;
        sum.put("opening_balance", money(closing - within)).put("closing_balance", money(closing));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG",
                new JSONObject().put("Operator", new JSONArray(new ArrayList<>(operators.values()))).put("Sum", sum));
    }

    private static String column(JSONObject t) {
        String type = t.optString("maintype");
        if (type.equalsIgnoreCase("Recharge")) {
            return failed(t) ? "FailRecharge" : "Recharge";
        }
        if (type.equalsIgnoreCase("Sale")) {
            return "IssuePins";
        }
        for (String c : COLUMNS) {
            if (c.equalsIgnoreCase(type)) {
                return c;
            }
        }
        return null;
    }

    /** What the transaction did to the user's balance (a pending one, such as a fund request, nothing yet). */
    private static double effect(JSONObject t, double amount) {
        String type = t.optString("maintype").toLowerCase(Locale.US);
        if (failed(t) || t.optString("STATUS").equalsIgnoreCase("PENDING")) {
            return 0;
        }
        return type.equals("profit") || type.equals("fund") || type.equals("withdrawal")
                || t.optBoolean("received") ? amount : -amount;
    }

    private static boolean failed(JSONObject t) {
        return t.optString("STATUS").toLowerCase(Locale.US).contains("fail");
    }

    private static JSONObject operator(State st, String idOrTitle) {
        for (JSONObject service : st.all("services", null, null)) {
            JSONArray ops = service.optJSONArray("Operator");
            for (int i = 0; ops != null && i < ops.length(); i++) {
                JSONObject op = ops.optJSONObject(i).optJSONObject("Operator");
                if (op.optString("id").equals(idOrTitle) || op.optString("title").equalsIgnoreCase(idOrTitle)) {
                    return op;
                }
            }
        }
        return null;
    }

    private static JSONObject zeros(JSONObject o) throws Exception {
        for (String c : COLUMNS) {
            o.put(c, money(0));
        }
        return o;
    }

    private static void add(JSONObject o, String column, double amount) throws Exception {
        o.put(column, money(Double.parseDouble(o.getString(column)) + amount));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /**
     * Validation (move = false) describes the customer's account and the movement; the deposit or
     * withdrawal (move = true) moves the amount between the user's balance and the account.
     */
    static Object validateAccount(Req r, boolean move) throws Exception {
        JSONObject user = r.user();
        State st = r.state();
        JSONObject service = st.find("lumicash_services", "id", r.enc("service_id"));
        if (service == null) {
            throw new Fail("Unknown service");
        }
        String mobile = r.enc("mobile");
        JSONObject account = st.find("lumicash_accounts", "mobile", mobile);
        if (account == null) {
            throw new Fail("No mobile money account found for " + mobile);
        }
        double amount;
        try {
            amount = Double.parseDouble(r.enc("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Fail("Invalid amount");
        }
        boolean deposit = service.getString("type").equals("deposit");
        double accountBalance = Double.parseDouble(account.getString("balance"));
        if (deposit && st.balance(user) < amount) {
            throw new Fail("Insufficient balance");
        }
        if (!deposit && accountBalance < amount) {
            throw new Fail("Insufficient balance in the customer's account");
        }
        String what = (deposit ? "Cash in of " : "Cash out of ") + money(amount) + " " + user.optString("currency");
        if (!move) {
            return new JSONObject().put("RESPONSE", true).put("MNO_RESP", service.getString("title") + ": "
                    + account.getString("name") + " (" + mobile + "). " + what);
        }
        st.addBalance(user, deposit ? -amount : amount);
        account.put("balance", money(accountBalance + (deposit ? amount : -amount)));
        JSONObject txn = st.record(user, deposit ? "Deposit" : "Withdrawal", service.getString("title"), mobile,
                amount, "Success", what + " for " + account.getString("name"));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", what + " done for " + account.getString("name")
                + ". Reference " + txn.getString("DTTXNID") + ". Your balance: " + money(st.balance(user)));
    }

    /** The ranks below the user's own (the rank of the user's plan). */
    static Object downRanks(Req r) throws Exception {
        JSONObject user = r.user();
        JSONObject plan = r.state().find("rank_plans", "id", user.optString("membership_plan_id"));
        int own = plan == null ? 0 : Integer.parseInt(plan.getString("rank_id"));
        JSONArray ranks = new JSONArray();
        for (JSONObject rank : r.state().all("ranks", null, null)) {
            if (Integer.parseInt(rank.getString("id")) > own) {
                ranks.put(new JSONObject().put("id", rank.getString("id")).put("name", rank.getString("name")));
            }
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", ranks);
    }

    static Object plansByRank(Req r) throws Exception {
        r.user();
        JSONArray plans = new JSONArray();
        for (JSONObject plan : r.state().all("rank_plans", "rank_id", r.enc("rank_id"))) {
            plans.put(new JSONObject().put("id", plan.getString("id")).put("name", plan.getString("name")));
        }
        if (plans.length() == 0) {
            throw new Fail("No plan found for this rank");
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", plans);
    }

    /** android_registration with a token: a new user under the signed-in user, on the chosen plan. */
    public static Object registerDownline(Req r) throws Exception {
        JSONObject parent = r.user();
        State st = r.state();
        String name = r.enc("name"), mobile = r.enc("mobile"), password = r.enc("password");
        String email = r.enc("email") == null ? "" : r.enc("email");
        JSONObject plan = st.find("rank_plans", "id", r.enc("plan_id"));
        if (name == null || name.isEmpty() || mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
            throw new Fail("Name, mobile and password are required");
        }
        if (plan == null) {
            throw new Fail("Unknown plan");
        }
        if (st.userByLogin(mobile) != null) {
            throw new Fail("Mobile number " + mobile + " is already registered");
        }
        String id = st.nextId("users");
        JSONObject user = new JSONObject(parent.toString())
                .put("id", id).put("username", mobile).put("mobile", mobile).put("password", password)
                .put("name", name).put("email", email).put("firm_name", "").put("address", "").put("icon", "")
                .put("pos_key", "").put("membership_plan_id", plan.getString("id"))
                .put("user_parent_id", parent.getString("id")).put("wallet_code", "W" + id)
                .put("is_sales_mngr", "false").put("balance", "0.00").put("pending_commission", "0.00")
                .put("devices", new JSONArray());
        st.list("users").put(user);
        st.log("registered downline user " + id + " (" + mobile + ") under " + parent.getString("id")
                + " on plan " + plan.getString("name"));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG",
                "User " + name + " registered with mobile " + mobile + " on plan " + plan.getString("name"));
    }
}

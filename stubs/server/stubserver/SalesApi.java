package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints for sales: apis/request3 (the voucher-sale ORDER; it also hands the
 * purchase-order ORDER and the AMT transfer on to their areas) and apis/recharge3 (mobile top-up).
 */
class SalesApi {

    static void register(StubServer s) {
        s.post("apis/request3", SalesApi::request3);
        s.post("apis/recharge3", SalesApi::recharge3);
    }

    /**
     * "K ORDER id~net~net|q-..-q:opId!key" (own id, not URL-encoded) is a voucher sale; a URL-encoded
     * ORDER goes to OrderApi.purchaseOrder, an AMT (spaces may come as %20) to WalletApi.transfer.
     */
    static Object request3(Req r) throws Exception {
        JSONObject user = r.user();
        String text = r.enc("message");
        if (text == null) {
            throw new Fail("Invalid request");
        }
        if (text.contains("%7E")) {
            return OrderApi.purchaseOrder(r, text);
        }
        String[] words = text.replace("%20", " ").split(" ");
        String keyword = r.state().list("config").getJSONObject(0).getString("message_keyword");
        if (words.length < 3 || !words[0].equals(keyword)) {
            throw new Fail("Invalid request");
        }
        if (words[1].equals("AMT")) {
            return WalletApi.transfer(r, text);
        }
        if (words[1].equals("ORDER") && words[2].split("~")[0].equals(user.getString("id"))) {
            return voucherSale(r.state(), user, words[2]);
        }
        throw new Fail("Invalid request");
    }

    /** Sells the quantities (one per denomination of the operator, in order) from the pin stock. */
    static JSONObject voucherSale(State state, JSONObject user, String order) throws Exception {
        String body = order.substring(order.indexOf('|') + 1);
        int colon = body.indexOf(':'), bang = body.indexOf('!');
        if (colon < 0 || bang < colon) {
            throw new Fail("Invalid order");
        }
        String opId = body.substring(colon + 1, bang), key = body.substring(bang + 1);
        JSONObject op = operator(state, opId);
        String[] qtys = body.substring(0, colon).split("-", -1);
        if (op == null || qtys.length != op.getJSONArray("Denomination").length()) {
            throw new Fail("Invalid order");
        }
        List<JSONObject> sold = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < qtys.length; i++) {
            int qty = qtys[i].isEmpty() ? 0 : Integer.parseInt(qtys[i]);
            String price = op.getJSONArray("Denomination").getJSONObject(i).getString("price");
            List<JSONObject> fresh = new ArrayList<>();
            for (JSONObject pin : state.all("pins", "operator_id", opId)) {
                if (pin.getString("amount").equals(price) && pin.getString("status").equals("fresh")) {
                    fresh.add(pin);
                }
            }
            if (fresh.size() < qty) {
                throw new Fail("Only " + fresh.size() + " vouchers of " + price + " left in stock");
            }
            sold.addAll(fresh.subList(0, qty));
            total += qty * Double.parseDouble(price);
        }
        if (sold.isEmpty()) {
            throw new Fail("Sorry ! No pin select");
        }
        if (state.balance(user) < total) {
            throw new Fail("Insufficient balance: " + user.getString("balance") + " " + user.getString("currency"));
        }
        state.addBalance(user, -total);
        JSONArray pins = new JSONArray();
        for (JSONObject pin : sold) {
            pin.put("status", "sold").put("user_id", user.getString("id")).put("order_id", key);
            pins.put(new JSONObject().put("pin_number", pin.getString("pin_number"))
                    .put("serial_number", pin.getString("serial_number"))
                    .put("decimal_value", pin.getString("amount"))
                    .put("voucher_validity_in_days", pin.getString("validity")));
        }
        String title = op.getJSONObject("Operator").getString("title");
        state.record(user, "Sale", title, key, total, "Success", sold.size() + " " + title + " vouchers sold");
        return new JSONObject().put("RESPONSE", true)
                .put("RESPONSE_MSG", sold.size() + " vouchers sold").put("PINS", pins);
    }

    /** params = "mobile|amount"; debits the balance and records the recharge. */
    static Object recharge3(Req r) throws Exception {
        JSONObject user = r.user();
        State state = r.state();
        JSONObject op = operator(state, r.enc("operator_id"));
        String[] params = String.valueOf(r.enc("params")).split("\\|");
        if (op == null || !service(state, op).getString("type").equals("topup") || params.length != 2) {
            throw new Fail("Invalid recharge request");
        }
        JSONObject o = op.getJSONObject("Operator");
        String mobile = params[0];
        if (mobile.length() < o.getInt("min_length") || mobile.length() > o.getInt("max_length")) {
            throw new Fail("Mobile Length Between " + o.getString("min_length") + " To " + o.getString("max_length"));
        }
        double amount;
        try {
            amount = Double.parseDouble(params[1]);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Fail("Invalid amount");
        }
        if (state.balance(user) < amount) {
            throw new Fail("Insufficient balance: " + user.getString("balance") + " " + user.getString("currency"));
        }
        state.addBalance(user, -amount);
        String text = String.format(Locale.US, "%.2f", amount) + " " + user.getString("currency") + " to " + mobile;
        JSONObject txn = state.record(user, "Recharge", o.getString("title"), mobile, amount, "Success", "Top-up of " + text);
        return new JSONObject().put("RESPONSE", true)
                .put("RESPONSE_MSG", "Recharge of " + text + " successful")
                .put("TLS_ID", txn.getString("DTTXNID"))
                .put("LS_ID", "LS" + txn.getString("DTTXNID").substring(2))
                .put("MNO_RESP", o.getString("title") + ": " + text + " credited");
    }

    /** The {"Operator":{..},"Denomination":[..]} entry of that operator id, or null. */
    static JSONObject operator(State state, String opId) throws Exception {
        for (JSONObject service : state.all("services", null, null)) {
            JSONArray ops = service.getJSONArray("Operator");
            for (int i = 0; i < ops.length(); i++) {
                if (ops.getJSONObject(i).getJSONObject("Operator").getString("id").equals(opId)) {
                    return ops.getJSONObject(i);
                }
            }
        }
        return null;
    }

    static JSONObject service(State state, JSONObject op) throws Exception {
        for (JSONObject service : state.all("services", null, null)) {
            JSONArray ops = service.getJSONArray("Operator");
            for (int i = 0; i < ops.length(); i++) {
                if (ops.get(i) == op) {
                    return service.getJSONObject("Service");
                }
            }
        }
        return null;
    }
}

package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, pins area: buying pins into the POS's local stock (the SELL message) and the
 * user's live stock. A pin handed to a user gets status "reserved" and that user's id; once the
 * POS reports it sold it is "sold".
 */
public class PinApi {

    static void register(StubServer s) {
        s.post("apis/get_pins_for_sale", PinApi::pinsForSale);
        s.post("apis/android_view_stock", PinApi::viewStock);
    }

    /**
     * "K SELL q-..-q:op|q-..:op!refNo": quantities follow the operator's denominations in order.
     * Each pin is handed over once; the net price (after commission) is debited.
     */
    static Object pinsForSale(Req r) throws Exception {
        State st = r.state();
        JSONObject user = r.user();
        String msg = r.enc("message");
        String[] words = msg.split(" ", 3);
        int bang = words.length < 3 ? -1 : words[2].lastIndexOf('!');
        if (bang < 0) {
            throw new Fail("Invalid sell message");
        }
        String refNo = words[2].substring(bang + 1);
        List<JSONObject> pins = new ArrayList<>();
        double net = 0;
        for (String block : words[2].substring(0, bang).split("\\|")) {
            int colon = block.lastIndexOf(':');
            String opId = block.substring(colon + 1);
            JSONObject op = operator(st, opId);
            if (op == null) {
                throw new Fail("Unknown operator " + opId);
            }
            JSONArray denominations = op.getJSONArray("Denomination");
            String[] quantities = block.substring(0, colon).split("-", -1);
            for (int i = 0; i < quantities.length && i < denominations.length(); i++) {
                int q = quantities[i].isEmpty() ? 0 : Integer.parseInt(quantities[i]);
                String price = denominations.getJSONObject(i).getString("price");
                List<JSONObject> fresh = new ArrayList<>();
                for (JSONObject pin : st.all("pins", "operator_id", opId)) {
                    if (fresh.size() < q && pin.optString("amount").equals(price) && pin.optString("status").equals("fresh")) {
                        fresh.add(pin);
                    }
                }
                if (fresh.size() < q) {
                    throw new Fail("Not enough stock: " + op.getJSONObject("Operator").getString("title") + " "
                            + price + " has " + fresh.size() + " pins");
                }
                pins.addAll(fresh);
                net += q * Double.parseDouble(price) * (1 - commission(st, opId) / 100);
            }
        }
        if (pins.isEmpty()) {
            throw new Fail("Not set any order.");
        }
        if (net > st.balance(user)) {
            throw new Fail("Sorry ! You have not enough balance");
        }
        JSONArray reply = new JSONArray();
        for (JSONObject pin : pins) {
            pin.put("status", "reserved").put("user_id", user.getString("id")).put("order_id", "S" + refNo);
            reply.put(new JSONObject().put("recordid", pin.getString("id"))
                    .put("serial_number", pin.getString("serial_number")).put("pin_number", pin.getString("pin_number"))
                    .put("decimal_value", pin.getString("amount")).put("operator_id", pin.getString("operator_id"))
                    .put("batch_number", pin.getString("batch")).put("voucher_validity_in_days", pin.getString("validity")));
        }
        st.addBalance(user, -net);
        st.record(user, "Sale", "", refNo, net, "SUCCESS", pins.size() + " pins into local stock");
        st.log("user " + user.getString("id") + " bought " + pins.size() + " pins (ref " + refNo + "), net " + text(net));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", reply);
    }

    /** The user's pins per operator and denomination: all handed over, and those not yet sold. */
    static Object viewStock(Req r) throws Exception {
        State st = r.state();
        String me = r.user().getString("id");
        JSONArray reply = new JSONArray();
        for (JSONObject service : st.all("services", null, null)) {
            JSONArray ops = service.getJSONArray("Operator");
            for (int o = 0; o < ops.length(); o++) {
                JSONObject op = ops.getJSONObject(o);
                String opId = op.getJSONObject("Operator").getString("id");
                Map<String, int[]> counts = new LinkedHashMap<>();
                int stock = 0;
                for (JSONObject pin : st.all("pins", "user_id", me)) {
                    if (pin.optString("operator_id").equals(opId)) {
                        int[] c = counts.computeIfAbsent(pin.getString("amount"), k -> new int[2]);
                        c[0]++;
                        if (!pin.optString("status").equals("sold")) {
                            c[1]++;
                            stock++;
                        }
                    }
                }
                if (counts.isEmpty()) {
                    continue;
                }
                JSONArray denominations = new JSONArray();
                for (Map.Entry<String, int[]> e : counts.entrySet()) {
                    denominations.put(new JSONObject().put("denomination", e.getKey())
                            .put("total_quantity", String.valueOf(e.getValue()[0]))
                            .put("total_stock", String.valueOf(e.getValue()[1])));
                }
                reply.put(new JSONObject().put("Operator", new JSONObject()
                        .put("title", op.getJSONObject("Operator").getString("title"))
                        .put("total_stock", String.valueOf(stock))).put("Denomination", denominations));
            }
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", reply);
    }

    /** The {"Operator":{..},"Denomination":[..]} entry of "services" for that operator id. */
    static JSONObject operator(State st, String opId) throws Exception {
        for (JSONObject service : st.all("services", null, null)) {
            JSONArray ops = service.getJSONArray("Operator");
            for (int i = 0; i < ops.length(); i++) {
                if (ops.getJSONObject(i).getJSONObject("Operator").getString("id").equals(opId)) {
                    return ops.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** Commission percent on an operator's pins (its "order_rules" entry; else 0). */
    static double commission(State st, String opId) {
        JSONObject c = st.find("order_rules", "operator_id", opId);
        return c == null ? 0 : Double.parseDouble(c.optString("commission", "0"));
    }

    /** An amount as text: "2000" when whole, else two decimals. */
    static String text(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }
}

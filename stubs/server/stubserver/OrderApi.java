package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in, orders area: purchase orders (the ORDER message of request3), the order
 * report and its status sync, and the POS order status handshake. Orders live in state "orders".
 */
public class OrderApi {
    static final int PAGE = 50;

    static void register(StubServer s) {
        s.post("apis/android_get_user_orders", OrderApi::userOrders);
        s.post("apis/android_get_order_status", OrderApi::orderStatus);
        s.post("apis/pos_update_status", OrderApi::posUpdateStatus);
    }

    /**
     * A purchase order: URL-encoded "K ORDER cust~net~collected[~device]|q-..-q:op|...!refNo".
     * Quantities follow the operator's denominations in order; the net (after commission) is
     * debited from the user who places the order, and the net less the collected amount is overdue.
     */
    public static Object purchaseOrder(Req r, String text) throws Exception {
        State st = r.state();
        JSONObject user = r.user();
        String msg = URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        String[] words = msg.split(" ", 3);
        int bang = words.length < 3 ? -1 : words[2].lastIndexOf('!');
        if (bang < 0) {
            throw new Fail("Invalid order message");
        }
        String refNo = words[2].substring(bang + 1);
        String[] blocks = words[2].substring(0, bang).split("\\|");
        String[] header = blocks[0].split("~", -1);
        String customerId = header[0];
        JSONObject customer = st.user(customerId);
        if (customer == null || !(customerId.equals(user.getString("id"))
                || user.getString("id").equals(customer.optString("user_parent_id")))) {
            throw new Fail("Invalid customer");
        }
        for (JSONObject o : st.all("orders", "android_refferrenceid", refNo)) {
            if (o.optString("placed_by").equals(user.getString("id"))) {
                throw new Fail("Order " + refNo + " already received");
            }
        }
        String now = State.now();
        JSONArray details = new JSONArray();
        double gross = 0, net = 0;
        int qty = 0;
        for (int b = 1; b < blocks.length; b++) {
            int colon = blocks[b].lastIndexOf(':');
            String opId = blocks[b].substring(colon + 1);
            JSONObject op = PinApi.operator(st, opId);
            if (op == null) {
                throw new Fail("Unknown operator " + opId);
            }
            JSONArray denominations = op.getJSONArray("Denomination");
            String[] quantities = blocks[b].substring(0, colon).split("-", -1);
            double commission = PinApi.commission(st, opId);
            for (int i = 0; i < quantities.length && i < denominations.length(); i++) {
                if (quantities[i].isEmpty() || Integer.parseInt(quantities[i]) == 0) {
                    continue;
                }
                JSONObject d = denominations.getJSONObject(i);
                int q = Integer.parseInt(quantities[i]);
                double line = q * Double.parseDouble(d.getString("price"));
                gross += line;
                net += line - line * commission / 100;
                qty += q;
                details.put(new JSONObject().put("operator_id", opId).put("commission", PinApi.text(commission))
                        .put("denomination_id", d.getString("id")).put("quantity", String.valueOf(q))
                        .put("denomination", d.getString("price")).put("total_amount", PinApi.text(line))
                        .put("created", now).put("selling_price", d.getString("price"))
                        .put("operator_title", op.getJSONObject("Operator").getString("title")));
            }
        }
        if (qty == 0) {
            throw new Fail("Not set any order.");
        }
        if (net > st.balance(user)) {
            throw new Fail("Sorry ! You have not enough balance");
        }
        double collected = header.length > 2 && !header[2].isEmpty() ? Double.parseDouble(header[2]) : 0;
        String id = st.nextId("orders");
        JSONObject order = new JSONObject().put("id", id).put("user_id", customerId)
                .put("placed_by", user.getString("id")).put("android_refferrenceid", refNo)
                .put("total_amount", PinApi.text(gross)).put("net_amount", PinApi.text(net))
                .put("collected_amount", PinApi.text(collected)).put("overdue_amount", PinApi.text(net - collected))
                .put("total_qty", String.valueOf(qty)).put("remarks", "").put("created", now)
                .put("status", "W").put("order_number", "PO" + (1000 + Integer.parseInt(id)))
                .put("download_status", "Pending").put("details", details);
        st.list("orders").put(order);
        st.addBalance(user, -net);
        st.record(user, "Order", "", refNo, net, "SUCCESS", "Purchase order " + order.getString("order_number"));
        st.log("order " + order.getString("order_number") + " (ref " + refNo + ") for user " + customerId
                + ": " + qty + " pins, net " + PinApi.text(net));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG",
                "Order placed successfully. Order No " + order.getString("order_number"));
    }

    /** Orders of the user and of the user's customers, newest first, PAGE a page. */
    static Object userOrders(Req r) throws Exception {
        State st = r.state();
        JSONObject user = r.user();
        String offset = r.plain("offset");
        int page = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(r.enc("offset"));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : st.all("orders", null, null)) {
            if (visible(st, user, o)) {
                mine.add(0, o);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = page * PAGE; i < mine.size() && i < (page + 1) * PAGE; i++) {
            JSONObject o = mine.get(i);
            JSONObject data = new JSONObject();
            for (String k : new String[]{"user_id", "android_refferrenceid", "total_amount", "net_amount",
                    "collected_amount", "overdue_amount", "total_qty", "remarks", "created", "status",
                    "order_number", "download_status"}) {
                data.put(k, o.getString(k));
            }
            JSONArray details = new JSONArray();
            JSONArray stored = o.getJSONArray("details");
            for (int j = 0; j < stored.length(); j++) {
                JSONObject d = new JSONObject(stored.getJSONObject(j).toString());
                d.put("Operator", new JSONObject().put("title", d.remove("operator_title")));
                details.put(d);
            }
            list.put(new JSONObject().put("ORDERS_DATA", data).put("ORDERS_DETAILS", details));
        }
        if (list.length() == 0) {
            throw new Fail("Sorry No Order");
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }

    /** The current status of the listed orders (android_refferrenceid numbers, comma-joined). */
    static Object orderStatus(Req r) throws Exception {
        State st = r.state();
        JSONObject user = r.user();
        JSONObject reply = new JSONObject();
        for (String no : r.enc("string").split(",")) {
            for (JSONObject o : st.all("orders", "android_refferrenceid", no)) {
                if (visible(st, user, o)) {
                    reply.put(no, new JSONObject().put("STATUS", o.getString("status"))
                            .put("ORDER_NUMBER", o.getString("order_number"))
                            .put("download_status", o.getString("download_status")));
                }
            }
        }
        return reply;
    }

    /** POS handshake for an approved order: "Approved" (pins taken), then "Installed". */
    static Object posUpdateStatus(Req r) throws Exception {
        State st = r.state();
        JSONObject user = r.user();
        String oid = r.enc("oid");
        String status = r.enc("osts");
        JSONObject order = null;
        for (JSONObject o : st.all("orders", null, null)) {
            if ((oid.equals(o.optString("id")) || oid.equals(o.optString("order_number")))
                    && user.getString("id").equals(o.optString("user_id"))) {
                order = o;
            }
        }
        if (order == null || !order.getString("status").equals("A")) {
            throw new Fail("No approved order " + oid);
        }
        if (status.equals("Installed")) {
            order.put("download_status", "Installed");
        } else if (!status.equals("Approved")) {
            throw new Fail("Unknown status " + status);
        }
        st.log("order " + order.getString("order_number") + ": " + status);
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Order " + status);
    }

    /** An order placed by the user, for the user, or for one of the user's customers. */
    static boolean visible(State st, JSONObject user, JSONObject order) throws Exception {
        String me = user.getString("id");
        JSONObject customer = st.user(order.optString("user_id"));
        return me.equals(order.optString("placed_by")) || me.equals(order.optString("user_id"))
                || (customer != null && me.equals(customer.optString("user_parent_id")));
    }
}

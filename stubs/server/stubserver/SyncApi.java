package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the sync after sign-in (PosConfigActivity), the home screen's rewards and
 * the pin download: config, services, customers, balance, VMNs, system banks, app config/media,
 * languages, rewards, used-pin report and approved-order pins.
 */
class SyncApi {
    /** Elements of the get_xml reply, in the order DatabaseHandler.setConfig stores them. */
    static final String[] CONFIG_FIELDS = {"company_name", "company_address", "company_phone", "company_email",
            "currency", "country_code", "print_header", "print_footer", "receipt_copies", "sms_gateway",
            "support_number", "auto_logout_hours", "message_keyword"};

    static void register(StubServer s) {
        s.post("apis/get_xml", SyncApi::config);
        s.post("apis/pos_get_service_operator_denomination", r -> {
            r.user();
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", r.state().list("services"));
        });
        s.post("apis/android_purchase_user_order_web_service", SyncApi::customers);
        s.post("apis/android_balance_enquiry", r -> {
            JSONObject user = r.user();
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", user.optString("balance", "0.00"))
                    .put("PENDING_COMMISSION", user.optString("pending_commission", "0.00"));
        });
        s.post("apis/android_get_vmnslist", r -> {
            r.user();
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", r.state().list("vmns"));
        });
        s.post("apis/android_admin_bankers", r -> {
            r.user();
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", r.state().list("admin_bankers"));
        });
        s.get("apis/android_app_config", r -> "[" + new JSONObject().put("RESPONSE", true)
                .put("RESPONSE_MSG", r.state().list("app_config")) + "]");
        s.get("apis/android_app_media", r -> {
            JSONArray media = new JSONArray();
            for (JSONObject item : r.state().all("app_media", null, null)) {
                String image = item.optString("image");
                // a stored path is served under this server's address
                media.put(new JSONObject(item.toString()).put("image", image.isEmpty() || image.contains("://")
                        ? image : "http://127.0.0.1:" + s.port() + "/" + image));
            }
            return "[" + new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", media) + "]";
        });
        s.post("apis/languages", SyncApi::languages);
        s.post("apis/android_rewards", SyncApi::rewards);
        s.post("apis/pos_update_pin_status", SyncApi::usedPins);
        s.post("apis/pos_download_order/", SyncApi::downloadOrders);
    }

    /** The config as XML text; a missing config fails (the app then shows its retry button). */
    static Object config(Req r) throws Exception {
        r.user();
        JSONObject config = r.state().list("config").optJSONObject(0);
        if (config == null) {
            throw new Fail("No configuration for this device");
        }
        StringBuilder xml = new StringBuilder("<config>");
        for (String field : CONFIG_FIELDS) {
            xml.append('<').append(field).append('>').append(escape(config.optString(field)))
                    .append("</").append(field).append('>');
        }
        return xml.append("</config>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The signed-in user, then their customers, each with the vouchers they can order and their devices. */
    static Object customers(Req r) throws Exception {
        JSONObject me = r.user();
        List<JSONObject> users = new ArrayList<>();
        users.add(me);
        users.addAll(r.state().all("users", "user_parent_id", me.getString("id")));
        JSONArray list = new JSONArray();
        for (JSONObject user : users) {
            JSONObject info = new JSONObject();
            for (String key : new String[]{"id", "username", "name", "firm_name", "mobile", "email", "pos_key",
                    "membership_plan_id"}) {
                info.put(key, user.optString(key));
            }
            list.put(new JSONObject().put("User", info).put("Operator", vouchers(r.state()))
                    .put("UserDevices", devices(user)));
        }
        return new JSONObject().put("RESPONSE", "true").put("RESPONSE_MSG", list);
    }

    static JSONArray vouchers(State state) throws Exception {
        JSONArray operators = new JSONArray();
        for (JSONObject service : state.all("services", null, null)) {
            if (!"voucher".equals(service.getJSONObject("Service").optString("type"))) {
                continue;
            }
            JSONArray ops = service.getJSONArray("Operator");
            for (int i = 0; i < ops.length(); i++) {
                JSONObject op = ops.getJSONObject(i).getJSONObject("Operator");
                JSONObject rule = state.find("order_rules", "operator_id", op.getString("id"));
                JSONArray denominations = new JSONArray();
                JSONArray dens = ops.getJSONObject(i).getJSONArray("Denomination");
                for (int j = 0; j < dens.length(); j++) {
                    JSONObject den = dens.getJSONObject(j);
                    denominations.put(new JSONObject().put("operator_id", op.getString("id"))
                            .put("denomination", den.getString("price")).put("id", den.getString("id"))
                            .put("selling_price", den.getString("price"))
                            .put("min_request_quantity", rule == null ? "1" : rule.getString("min_request_quantity"))
                            .put("max_request_quantity", rule == null ? "100" : rule.getString("max_request_quantity")));
                }
                operators.put(new JSONObject().put("Operator", new JSONObject().put("id", op.getString("id"))
                        .put("title", op.getString("title"))
                        .put("commission", rule == null ? "0" : rule.getString("commission")))
                        .put("Denomination", denominations));
            }
        }
        return operators;
    }

    static JSONArray devices(JSONObject user) throws Exception {
        JSONArray devices = new JSONArray();
        JSONArray known = user.optJSONArray("devices");
        for (int i = 0; known != null && i < known.length(); i++) {
            JSONObject device = known.optJSONObject(i);
            devices.put(new JSONObject().put("UserMultiLogin", new JSONObject()
                    .put("device_string", device == null ? known.getString(i) : device.optString("device_string"))
                    .put("device_details", device == null ? "" : device.optString("device_details"))
                    .put("device_info", device == null ? "" : device.optString("device_info"))));
        }
        return devices;
    }

    static Object languages(Req r) throws Exception {
        r.user();
        JSONArray list = new JSONArray();
        for (JSONObject language : r.state().all("languages", null, null)) {
            list.put(language.has("Language") ? language : new JSONObject().put("Language", language));
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }

    /** The rewards running today. */
    static Object rewards(Req r) throws Exception {
        r.user();
        String today = State.today();
        JSONArray list = new JSONArray();
        for (JSONObject reward : r.state().all("rewards", null, null)) {
            if (reward.optString("start").compareTo(today) <= 0 && reward.optString("end").compareTo(today) >= 0) {
                list.put(reward);
            }
        }
        return new JSONObject().put("RESPONSE", "true").put("RESPONSE_MSG", list);
    }

    /** The device reports the serials it sold from the pins it downloaded: they become sold. */
    static Object usedPins(Req r) throws Exception {
        JSONObject user = r.user();
        String serials = r.enc("string");
        List<String> sold = serials == null ? new ArrayList<>() : Arrays.asList(serials.split(","));
        int count = 0;
        for (JSONObject pin : r.state().all("pins", "user_id", user.getString("id"))) {
            if (sold.contains(pin.getString("serial_number")) && "reserved".equals(pin.getString("status"))) {
                pin.put("status", "sold");
                count++;
            }
        }
        r.state().log("user " + user.getString("id") + " reported " + count + " pins sold");
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", count + " pins updated");
    }

    /**
     * The pins of the user's approved orders not yet installed (each order handed over once), in one
     * ORDER entry. With settlement "1" the device has emptied its pin table after its sold-pin
     * report, so the entry also carries the pins it got before and has not sold.
     */
    static Object downloadOrders(Req r) throws Exception {
        JSONObject user = r.user();
        State state = r.state();
        List<JSONObject> pins = new ArrayList<>();
        List<String> orderIds = new ArrayList<>();
        for (JSONObject order : state.all("orders", "user_id", user.getString("id"))) {
            if ("A".equals(order.optString("status")) && "Pending".equals(order.optString("download_status"))
                    && handOver(state, user, order, pins)) {
                orderIds.add(order.getString("id"));
            }
        }
        if ("1".equals(r.enc("settlement"))) {
            pins.clear();
            for (JSONObject pin : state.all("pins", "user_id", user.getString("id"))) {
                if ("reserved".equals(pin.getString("status"))) {
                    pins.add(pin);
                }
            }
        }
        if (pins.isEmpty()) {
            throw new Fail("No approved order to download");
        }
        JSONArray data = new JSONArray();
        for (JSONObject pin : pins) {
            data.put(new JSONObject().put("PinId", pin.getString("id"))
                    .put("SerialNumber", Crypto.encrypt(pin.getString("serial_number")))
                    .put("PinNumber", Crypto.encrypt(pin.getString("pin_number")))
                    .put("PinPrint", Crypto.encrypt(pin.getString("print_pin_number")))
                    .put("Amount", pin.getString("amount")).put("OPID", pin.getString("operator_id"))
                    .put("Batch", pin.getString("batch")).put("Validity", pin.getString("validity")));
        }
        state.log("user " + user.getString("id") + " downloads " + data.length() + " pins, orders " + orderIds);
        return new JSONObject().put("ORDER", new JSONArray().put(new JSONObject().put("RESPONSE", true)
                .put("ORDER_ID", String.join(",", orderIds)).put("NO_OF_RECORD", String.valueOf(data.length()))
                .put("pins_data", data))).put("RESPONSE_MSG", orderIds.size() + " orders installed");
    }

    /** Reserves fresh pins for every line of the order; false (nothing taken) when the stock is short. */
    static boolean handOver(State state, JSONObject user, JSONObject order, List<JSONObject> pins) throws Exception {
        List<JSONObject> taken = new ArrayList<>();
        JSONArray details = order.getJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            int quantity = detail.optString("quantity").isEmpty() ? 0 : Integer.parseInt(detail.getString("quantity"));
            String amount = price(state, detail);
            for (JSONObject pin : state.all("pins", "operator_id", detail.getString("operator_id"))) {
                if (quantity > 0 && "fresh".equals(pin.getString("status")) && amount.equals(pin.getString("amount"))
                        && !taken.contains(pin)) {
                    taken.add(pin);
                    quantity--;
                }
            }
            if (quantity > 0) {
                state.log("order " + order.getString("id") + ": not enough pins in stock");
                return false;
            }
        }
        for (JSONObject pin : taken) {
            pin.put("status", "reserved").put("user_id", user.getString("id")).put("order_id", order.getString("id"));
        }
        order.put("download_status", "Installed");
        pins.addAll(taken);
        return true;
    }

    /** The price text of the detail's denomination (the pins' amount). */
    static String price(State state, JSONObject detail) throws Exception {
        for (JSONObject service : state.all("services", null, null)) {
            JSONArray ops = service.getJSONArray("Operator");
            for (int i = 0; i < ops.length(); i++) {
                JSONArray dens = ops.getJSONObject(i).getJSONArray("Denomination");
                for (int j = 0; j < dens.length(); j++) {
                    if (dens.getJSONObject(j).getString("id").equals(detail.optString("denomination_id"))) {
                        return dens.getJSONObject(j).getString("price");
                    }
                }
            }
        }
        return detail.optString("denomination");
    }
}

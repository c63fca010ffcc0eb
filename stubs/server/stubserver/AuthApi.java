package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Backend stand-in: sign in (with device verification by OTP), OTP resend, the short registration
 * form and forgotten passwords. OTPs and new passwords go to the server log (no SMS here). An OTP
 * stays valid until it is used or resent, so a later sign-in attempt can use the one logged before.
 */
public class AuthApi {
    static final String[] USER_KEYS = {"id", "username", "membership_plan_id", "user_parent_id", "email", "name",
            "firm_name", "icon", "pos_key", "mobile", "currency", "address", "is_pos_user", "active_status",
            "activation_request_status", "pos_status", "wallet_code", "customer_status", "warehouse_status",
            "language_id", "closed_loop"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.post("apis/android_login", AuthApi::login);
        s.post("apis/android_resend_otp", r -> {
            JSONObject u = r.state().userByLogin(r.enc("mobile"));
            if (u == null) throw new Fail("Mobile number is not registered");
            issueOtp(r.state(), u);
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "OTP sent to " + u.getString("mobile"));
        });
        s.post("apis/android_registration", AuthApi::registration);
        s.post("apis/android_forget_password", r -> {
            JSONObject u = r.state().userByLogin(r.enc("username"));
            if (u == null) throw new Fail("User not found");
            String password = String.valueOf(100000 + RANDOM.nextInt(900000));
            u.put("password", password);
            r.state().log("new password for " + u.getString("username") + ": " + password);
            return new JSONObject().put("RESPONSE", true)
                    .put("RESPONSE_MSG", "A new password has been sent to your registered mobile number");
        });
    }

    /** {User, Group} as the app reads them after sign-in and profile updates. */
    static JSONObject userAndGroup(JSONObject u) throws Exception {
        JSONObject user = new JSONObject();
        for (String key : USER_KEYS) user.put(key, u.optString(key, ""));
        return new JSONObject().put("User", user)
                .put("Group", new JSONObject().put("is_sales_mngr", u.optString("is_sales_mngr", "false")));
    }

    private static Object login(Req r) throws Exception {
        JSONObject u = r.state().userByLogin(r.enc("username"));
        if (u == null || !u.optString("password").equals(r.enc("pass"))) throw new Fail("Invalid username or password");
        String device = r.enc("deviceid");
        JSONArray devices = u.optJSONArray("devices");
        if (devices == null) u.put("devices", devices = new JSONArray());
        if (!devices.toString().contains(JSONObject.quote(device))) {
            String otp = r.enc("otp");
            if (otp == null) {
                if (u.has("otp")) {
                    r.state().log("OTP for " + u.getString("mobile") + " (still pending): " + u.getString("otp"));
                } else {
                    issueOtp(r.state(), u);
                }
                return new JSONObject().put("RESPONSE", false).put("REDIRECT", "true").put("MOBILE", u.getString("mobile"))
                        .put("RESPONSE_MSG", "Please verify this device with the OTP sent to your mobile");
            }
            if (!otp.equals(u.optString("otp"))) throw new Fail("Invalid OTP");
            u.remove("otp");
            devices.put(new JSONObject().put("device_string", device).put("device_details", r.enc("device_details"))
                    .put("device_info", r.enc("device_info")));
        }
        return new JSONObject().put("RESPONSE", true).put("USER_TOKEN", r.state().newToken(u))
                .put("RESPONSE_MSG", userAndGroup(u));
    }

    private static void issueOtp(State state, JSONObject u) throws Exception {
        String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        u.put("otp", otp);
        state.log("OTP for " + u.getString("mobile") + ": " + otp);
    }

    private static Object registration(Req r) throws Exception {
        if (r.plain("token") != null) return MiscApi.registerDownline(r);
        String name = r.enc("name"), mobile = r.enc("mobile"), password = r.enc("password");
        if (name == null || name.equals("") || mobile == null || mobile.equals("") || password == null || password.equals("")) {
            throw new Fail("Name, mobile and password are required");
        }
        if (r.state().userByLogin(mobile) != null) throw new Fail("Mobile number already registered");
        JSONObject u = new JSONObject().put("id", r.state().nextId("users")).put("username", mobile).put("mobile", mobile)
                .put("name", name).put("firm_name", name).put("email", r.enc("email")).put("password", password)
                .put("balance", "0.00").put("pending_commission", "0.00").put("devices", new JSONArray())
                .put("wallet_code", "W" + r.state().nextId("users")).put("pos_status", "false").put("customer_status", "0")
                .put("is_sales_mngr", "false").put("active_status", "1").put("currency", r.state().list("config").getJSONObject(0).optString("currency"));
        r.state().list("users").put(u);
        r.state().log("registered user " + u.getString("id") + " (" + mobile + ")");
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Registration successful, please sign in");
    }
}

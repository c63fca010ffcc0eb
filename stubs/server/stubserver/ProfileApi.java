package stubserver;

import org.json.JSONObject;

/**
 * Backend stand-in: sign-out, profile update (multipart) and password change of the signed-in user.
 */
public class ProfileApi {

    static void register(StubServer s) {
        s.post("apis/android_logout", r -> {
            r.user();
            r.state().endToken(r.plain("token"));
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Logout Successfully");
        });
        s.post("apis/android_update_profile", r -> {
            JSONObject u = r.user();
            String mobile = r.enc("mobile");
            JSONObject other = mobile == null || mobile.equals("") ? null : r.state().userByLogin(mobile);
            if (other != null && other != u) throw new Fail("Mobile number already registered");
            for (String field : new String[]{"name", "email", "mobile", "address", "language_id"}) {
                String value = r.enc(field);
                if (value != null && !value.equals("")) u.put(field, value);
            }
            r.state().log("profile of user " + u.getString("id") + " updated");
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", AuthApi.userAndGroup(u));
        });
        s.post("apis/android_change_password", r -> {
            JSONObject u = r.user();
            if (!u.optString("password").equals(r.enc("pass"))) throw new Fail("Current password is incorrect");
            String newpass = r.enc("newpass");
            if (newpass == null || newpass.equals("")) throw new Fail("Please enter a new password");
            u.put("password", newpass);
            r.state().log("password of user " + u.getString("id") + " changed");
            return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Password changed successfully");
        });
    }
}

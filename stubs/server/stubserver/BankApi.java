package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Backend stand-in: banks and branches, the user's own bank accounts ("user_bankers") and fund
 * requests to the admin ("fund_requests").
 */
public class BankApi {

    static void register(StubServer s) {
        s.post("apis/get_my_bankers", BankApi::myBankers);
        s.post("apis/android_bank_list", BankApi::banks);
        s.post("apis/android_branch_list", BankApi::branches);
        s.post("apis/android_add_user_bankers", BankApi::addBanker);
        s.post("apis/android_manage_user_bankers", BankApi::editBanker);
        s.post("apis/android_add_fundrequest", BankApi::addFundRequest);
        s.post("apis/android_fund_requests", BankApi::fundRequests);
    }

    static Object myBankers(Req r) throws Exception {
        JSONObject user = r.user();
        JSONArray list = new JSONArray();
        for (JSONObject b : r.state().all("user_bankers", "user_id", user.getString("id"))) {
            JSONObject bank = r.state().find("banks", "id", b.getString("bank_id"));
            JSONObject ub = new JSONObject();
            for (String k : new String[]{"id", "acc_number", "acc_name", "ifsc_code", "micr_code", "branch_name", "bank_id"}) {
                ub.put(k, b.optString(k));
            }
            list.put(new JSONObject().put("UserBanker", ub)
                    .put("Bank", new JSONObject().put("bank_name", bank == null ? "" : bank.optString("bank_name"))));
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }

    static Object banks(Req r) throws Exception {
        r.user();
        JSONArray list = new JSONArray();
        JSONArray banks = r.state().list("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            list.put(new JSONObject().put("id", b.getString("id")).put("logo", b.optString("logo"))
                    .put("bank_name", b.optString("bank_name")).put("description", b.optString("description")));
        }
        if (list.length() == 0) throw new Fail("No banks found");
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }

    static Object branches(Req r) throws Exception {
        r.user();
        JSONArray list = new JSONArray();
        for (JSONObject b : r.state().all("branches", "bank_id", r.enc("bid"))) {
            list.put(new JSONObject().put("id", b.getString("id")).put("branch_address", b.optString("branch_address")));
        }
        if (list.length() == 0) throw new Fail("No branch found for this bank");
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }

    static Object addBanker(Req r) throws Exception {
        JSONObject user = r.user();
        String accNumber = r.enc("acc_number"), accName = r.enc("acc_name");
        JSONObject bank = r.state().find("banks", "id", r.enc("bank_id"));
        JSONObject branch = r.state().find("branches", "id", r.enc("bank_branch_id"));
        if (accNumber == null || accNumber.isEmpty() || accName == null || accName.isEmpty()) {
            throw new Fail("Account number and holder name are required");
        }
        if (bank == null || branch == null || !branch.optString("bank_id").equals(bank.getString("id"))) {
            throw new Fail("Invalid bank or branch");
        }
        for (JSONObject b : r.state().all("user_bankers", "user_id", user.getString("id"))) {
            if (b.optString("acc_number").equals(accNumber)) throw new Fail("This account is already added");
        }
        r.state().list("user_bankers").put(new JSONObject().put("id", r.state().nextId("user_bankers"))
                .put("user_id", user.getString("id")).put("acc_number", accNumber).put("acc_name", accName)
                .put("bank_id", bank.getString("id")).put("branch_id", branch.getString("id"))
                .put("ifsc_code", branch.optString("ifsc_code")).put("micr_code", branch.optString("micr_code"))
                .put("branch_name", branch.optString("branch_address")));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Bank account added successfully");
    }

    /** The app sends the bank id as "id": the user's account at that bank (same number first). */
    static Object editBanker(Req r) throws Exception {
        JSONObject user = r.user();
        String accNumber = r.enc("acc_number");
        JSONObject found = null;
        for (JSONObject b : r.state().all("user_bankers", "user_id", user.getString("id"))) {
            if (b.optString("bank_id").equals(r.enc("id")) && (found == null || b.optString("acc_number").equals(accNumber))) {
                found = b;
            }
        }
        if (found == null) throw new Fail("You have no account at this bank");
        found.put("acc_number", accNumber).put("acc_name", r.enc("acc_name")).put("ifsc_code", r.enc("ifsc_code"))
                .put("micr_code", r.enc("micr_code")).put("branch_name", r.enc("branch_name"));
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Bank account updated successfully");
    }

    static Object addFundRequest(Req r) throws Exception {
        JSONObject user = r.user();
        State st = r.state();
        double amount;
        try {
            amount = Double.parseDouble(r.enc("amount"));
        } catch (Exception e) {
            throw new Fail("Please enter a valid amount");
        }
        if (!(amount > 0)) throw new Fail("Please enter a valid amount");
        String adminId = r.enc("admin_banker_id");
        if (st.find("admin_bankers", "RECORDID", adminId) == null) throw new Fail("Please select the bank you paid into");
        String bankerId = r.enc("user_banker_id");
        JSONObject banker = bankerId == null || bankerId.isEmpty() ? null : st.find("user_bankers", "id", bankerId);
        if (banker != null && !banker.optString("user_id").equals(user.getString("id"))) banker = null;
        String id = st.nextId("fund_requests");
        String remark = r.enc("remark") == null ? "" : r.enc("remark");
        st.list("fund_requests").put(new JSONObject().put("id", id).put("user_id", user.getString("id"))
                .put("user_banker_id", banker == null ? "" : banker.getString("id")).put("admin_banker_id", adminId)
                .put("amount", String.format(Locale.US, "%.2f", amount)).put("remark", remark).put("status", "PENDING")
                .put("status_note", "").put("fund_datetime", State.now()).put("created", State.now()));
        st.record(user, "Fund", "", id, amount, "PENDING", ("Fund request " + remark).trim());
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", "Fund request sent successfully");
    }

    static Object fundRequests(Req r) throws Exception {
        JSONObject user = r.user();
        State st = r.state();
        List<JSONObject> mine = st.all("fund_requests", "user_id", user.getString("id"));
        if (mine.isEmpty()) throw new Fail("No fund requests found");
        JSONArray list = new JSONArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject f = mine.get(i);
            JSONObject banker = f.optString("user_banker_id").isEmpty() ? null : st.find("user_bankers", "id", f.getString("user_banker_id"));
            JSONObject fr = new JSONObject();
            for (String k : new String[]{"id", "amount", "fund_datetime", "status", "status_note", "created"}) {
                fr.put(k, f.optString(k));
            }
            list.put(new JSONObject().put("FundRequest", fr)
                    .put("User", new JSONObject().put("id", user.getString("id")).put("username", user.optString("username"))
                            .put("name", user.optString("name")))
                    .put("UserBanker", new JSONObject().put("id", banker == null ? "" : banker.getString("id"))
                            .put("acc_name", banker == null ? "" : banker.optString("acc_name"))
                            .put("acc_number", banker == null ? "" : banker.optString("acc_number"))));
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", list);
    }
}

package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the plan browser: an operator's plan types with their plans, and the plans
 * for one mobile number (its own offers, then all the operator's plans), from the seeded
 * plan_types, operator_plans and plan_offers.
 */
public class PlansApi {

    static void register(StubServer s) {
        s.post("apis/pos_get_operator_plan_types", PlansApi::planTypes);
        s.post("apis/operator_get_plans", PlansApi::mobilePlans);
    }

    static Object planTypes(Req r) throws Exception {
        r.user();
        State st = r.state();
        JSONArray types = new JSONArray();
        for (JSONObject type : st.all("plan_types", "operator_id", r.enc("operator_id"))) {
            JSONObject t = new JSONObject(type.toString());
            t.put("Plan", new JSONArray(st.all("operator_plans", "plantype_id", type.getString("id"))));
            types.put(t);
        }
        if (types.length() == 0) {
            throw new Fail("No plans found for this operator");
        }
        return new JSONObject().put("RESPONSE", true).put("RESPONSE_MSG", new JSONObject().put("plan_types", types));
    }

    static Object mobilePlans(Req r) throws Exception {
        r.user();
        State st = r.state();
        String mobile = r.enc("mobile"), operator = r.enc("operator_id");
        if (mobile == null || mobile.isEmpty()) {
            throw new Fail("Enter the mobile number");
        }
        JSONArray all = new JSONArray(st.all("operator_plans", "operator_id", operator));
        if (all.length() == 0) {
            throw new Fail("No plans found for this operator");
        }
        JSONArray offers = new JSONArray();
        for (JSONObject offer : st.all("plan_offers", "mobile", mobile)) {
            if (offer.getString("operator_id").equals(operator)) {
                offers.put(st.find("operator_plans", "id", offer.getString("plan_id")));
            }
        }
        return new JSONObject().put("RESPONSE", true).put("MNO_RESP", new JSONObject()
                .put("operators_plan_api_datasroffers", offers).put("operators_plan_api_datas", all));
    }
}

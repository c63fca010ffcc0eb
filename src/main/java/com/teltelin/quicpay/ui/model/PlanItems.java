/*
 * Carries one plan entry as eighteen string fields. Each field is assigned once by the constructor
 * and can then be read or replaced through its own getter and setter. Every value, including
 * price, validity, the commission fields and the is_ flags, stays a String. The class never parses
 * or checks them, so a non-numeric price or a null flag is kept exactly as given.
 */
package com.teltelin.quicpay.ui.model;

public class PlanItems {

    /**
     * The fields have package-private access, so other classes in the same package can read or
     * overwrite them directly, without going through the setters.
     */
    String id,operator_id,operatorcircle_id,pl_recieved_commission,pl_deliverable_commission;
    /**
     * The pl_ and pb_ groups mirror each other: each holds a received commission, a deliverable
     * commission and a commission type. Nothing in this class ties one group's values to the
     * other's.
     */
    String pb_recieved_commission,pb_deliverable_commission,pl_commission_type,pb_commission_type;
    /**
     * is_recharge and is_pin are text rather than booleans, so testing them means comparing
     * strings. modified and created are also kept as unparsed strings.
     */
    String price,talktime,validity,plantype_id,description,is_recharge,is_pin,modified,created;

    /**
     * The eighteen String parameters are assigned to the fields of the same names. Because they
     * all share one type, a call that swaps two arguments, such as price and talktime, compiles
     * and stores each value in the other's field.
     */
    public PlanItems(String id, String operator_id, String operatorcircle_id, String pl_recieved_commission, String pl_deliverable_commission, String pb_recieved_commission, String pb_deliverable_commission, String pl_commission_type, String pb_commission_type, String price, String talktime, String validity, String plantype_id, String description, String is_recharge, String is_pin, String modified, String created) {
        this.id = id;
        this.operator_id = operator_id;
        this.operatorcircle_id = operatorcircle_id;
        this.pl_recieved_commission = pl_recieved_commission;
        this.pl_deliverable_commission = pl_deliverable_commission;
        this.pb_recieved_commission = pb_recieved_commission;
        this.pb_deliverable_commission = pb_deliverable_commission;
        this.pl_commission_type = pl_commission_type;
        this.pb_commission_type = pb_commission_type;
        this.price = price;
        this.talktime = talktime;
        this.validity = validity;
        this.plantype_id = plantype_id;
        this.description = description;
        this.is_recharge = is_recharge;
        this.is_pin = is_pin;
        this.modified = modified;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getOperatorcircle_id() {
        return operatorcircle_id;
    }

    public void setOperatorcircle_id(String operatorcircle_id) {
        this.operatorcircle_id = operatorcircle_id;
    }

    /**
     * Returns the stored value unchanged. The spelling "recieved" is part of the public method
     * name, so correcting it changes the signature every caller uses.
     */
    public String getPl_recieved_commission() {
        return pl_recieved_commission;
    }

    public void setPl_recieved_commission(String pl_recieved_commission) {
        this.pl_recieved_commission = pl_recieved_commission;
    }

    public String getPl_deliverable_commission() {
        return pl_deliverable_commission;
    }

    public void setPl_deliverable_commission(String pl_deliverable_commission) {
        this.pl_deliverable_commission = pl_deliverable_commission;
    }

    public String getPb_recieved_commission() {
        return pb_recieved_commission;
    }

    public void setPb_recieved_commission(String pb_recieved_commission) {
        this.pb_recieved_commission = pb_recieved_commission;
    }

    public String getPb_deliverable_commission() {
        return pb_deliverable_commission;
    }

    public void setPb_deliverable_commission(String pb_deliverable_commission) {
        this.pb_deliverable_commission = pb_deliverable_commission;
    }

    public String getPl_commission_type() {
        return pl_commission_type;
    }

    public void setPl_commission_type(String pl_commission_type) {
        this.pl_commission_type = pl_commission_type;
    }

    public String getPb_commission_type() {
        return pb_commission_type;
    }

    public void setPb_commission_type(String pb_commission_type) {
        this.pb_commission_type = pb_commission_type;
    }

    /**
     * The price comes back as text. A caller that sums prices has to convert them first, because +
     * on two Strings concatenates: "10" + "20" gives "1020", not 30.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPlantype_id() {
        return plantype_id;
    }

    public void setPlantype_id(String plantype_id) {
        this.plantype_id = plantype_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the flag text exactly as stored, and null if null was passed to the constructor or
     * setter.
     */
    public String getIs_recharge() {
        return is_recharge;
    }

    public void setIs_recharge(String is_recharge) {
        this.is_recharge = is_recharge;
    }

    public String getIs_pin() {
        return is_pin;
    }

    public void setIs_pin(String is_pin) {
        this.is_pin = is_pin;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}

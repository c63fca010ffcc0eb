/*
 * Holds one reward configuration as seventeen string fields. Each field is assigned by the
 * constructor and then exposed through a plain getter and setter pair. Amounts, modes, dates and
 * the banner are all kept as unparsed text, so the class never validates values or checks whether
 * one field agrees with another.
 */
package com.teltelin.quicpay.ui.model;

public class RewardsListData {

    /**
     * The fields are package-private, so classes in the same package can change them without the
     * setters. Both reward_config_id and reward_id are kept, and no relation between the two is
     * enforced.
     */
    String reward_config_id,reward_id,operator_id,service_id,operator_title,service_title;
    /**
     * target_amount is a String next to its separate mode string, so the meaning of the amount
     * depends on reading both fields together. No numeric conversion happens in this class.
     */
    String target_amount,target_amount_mode,compensation_details,reward_title,reward_mode;
    /**
     * start and end are plain strings, with no date parsing and no check that start comes before
     * end. A reversed or malformed range is stored unchanged.
     */
    String recurring_mode,start,end,tnc,banner,compensation_mode;

    /**
     * Assigns each of the seventeen String arguments to the field of the same name. Since every
     * parameter shares one type, swapping two arguments, such as start and end, compiles and
     * stores them reversed.
     */
    public RewardsListData(String reward_config_id, String reward_id, String operator_id, String service_id, String operator_title, String service_title, String target_amount, String target_amount_mode, String compensation_details, String reward_title, String reward_mode, String recurring_mode, String start, String end, String tnc, String banner, String compensation_mode) {
        this.reward_config_id = reward_config_id;
        this.reward_id = reward_id;
        this.operator_id = operator_id;
        this.service_id = service_id;
        this.operator_title = operator_title;
        this.service_title = service_title;
        this.target_amount = target_amount;
        this.target_amount_mode = target_amount_mode;
        this.compensation_details = compensation_details;
        this.reward_title = reward_title;
        this.reward_mode = reward_mode;
        this.recurring_mode = recurring_mode;
        this.start = start;
        this.end = end;
        this.tnc = tnc;
        this.banner = banner;
        this.compensation_mode = compensation_mode;
    }

    public String getReward_config_id() {
        return reward_config_id;
    }

    public void setReward_config_id(String reward_config_id) {
        this.reward_config_id = reward_config_id;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getOperator_title() {
        return operator_title;
    }

    public void setOperator_title(String operator_title) {
        this.operator_title = operator_title;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    /**
     * Returns the target amount as text. Arithmetic on it needs conversion first; for example,
     * comparing "100" with "20" as strings puts "100" first.
     */
    public String getTarget_amount() {
        return target_amount;
    }

    public void setTarget_amount(String target_amount) {
        this.target_amount = target_amount;
    }

    public String getTarget_amount_mode() {
        return target_amount_mode;
    }

    public void setTarget_amount_mode(String target_amount_mode) {
        this.target_amount_mode = target_amount_mode;
    }

    public String getCompensation_details() {
        return compensation_details;
    }

    public void setCompensation_details(String compensation_details) {
        this.compensation_details = compensation_details;
    }

    public String getReward_title() {
        return reward_title;
    }

    public void setReward_title(String reward_title) {
        this.reward_title = reward_title;
    }

    public String getReward_mode() {
        return reward_mode;
    }

    public void setReward_mode(String reward_mode) {
        this.reward_mode = reward_mode;
    }

    public String getRecurring_mode() {
        return recurring_mode;
    }

    public void setRecurring_mode(String recurring_mode) {
        this.recurring_mode = recurring_mode;
    }

    /**
     * Returns the start text as stored, with no date handling.
     */
    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * Returns the compensation mode. It is a separate field from compensation_details, and neither
     * one is checked against the other.
     */
    public String getCompensation_mode() {
        return compensation_mode;
    }

    public void setCompensation_mode(String compensation_mode) {
        this.compensation_mode = compensation_mode;
    }
}

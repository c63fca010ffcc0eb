/*
 * Holds seven strings for one report row: id, name, profit, failed recharge, recharge, issued pins
 * and transfer. Each field has a getter and setter that store and return the value unchanged.
 */
package com.teltelin.quicpay.ui.model;

public class XoutReportListData {

    /**
     * Profit, Recharge and the other totals are strings, so they must be converted before they can
     * be added or compared as numbers.
     */
    String id,name,Profit,FailRecharge,Recharge,IssuePins,Transfer;

    /**
     * Takes the seven values in field order. A call that swaps two String arguments still compiles
     * and stores them in the wrong fields.
     */
    public XoutReportListData(String id, String name, String profit, String failRecharge, String recharge, String issuePins, String transfer) {
        this.id = id;
        this.name = name;
        // The capitalised fields need no "this." prefix because the lower-case parameters do not
        // shadow them. id and name do share names with their parameters, which is why those two
        // lines use "this.".
        Profit = profit;
        FailRecharge = failRecharge;
        Recharge = recharge;
        IssuePins = issuePins;
        Transfer = transfer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfit() {
        return Profit;
    }

    public void setProfit(String profit) {
        Profit = profit;
    }

    public String getFailRecharge() {
        return FailRecharge;
    }

    public void setFailRecharge(String failRecharge) {
        FailRecharge = failRecharge;
    }

    public String getRecharge() {
        return Recharge;
    }

    public void setRecharge(String recharge) {
        Recharge = recharge;
    }

    public String getIssuePins() {
        return IssuePins;
    }

    public void setIssuePins(String issuePins) {
        IssuePins = issuePins;
    }

    public String getTransfer() {
        return Transfer;
    }

    public void setTransfer(String transfer) {
        Transfer = transfer;
    }
}

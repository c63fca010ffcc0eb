/*
 * Holds six strings for one operator entry. All six are set by the single constructor, and each
 * can be read or replaced through its own getter and setter. Nothing is checked or transformed, so
 * nulls and empty strings are stored as given, and a getter returns exactly what was last stored.
 */
package com.teltelin.quicpay.ui.model;

public class OperatorItems {

    private String op_name;

    /**
     * Copies each argument into the field of the same name. All six parameters are String, so a
     * call that swaps two arguments still compiles and silently stores each value in the other's
     * field.
     */
    public OperatorItems(String op_name, String selected_op_id, String selected_op_code, String selected_op_url, String selected_op_instruction, String selected_op_voucher_url) {
        this.op_name = op_name;
        this.selected_op_id = selected_op_id;
        this.selected_op_code = selected_op_code;
        this.selected_op_url = selected_op_url;
        this.selected_op_instruction = selected_op_instruction;
        this.selected_op_voucher_url = selected_op_voucher_url;
    }

    public String getOp_name() {
        return op_name;
    }

    public void setOp_name(String op_name) {
        this.op_name = op_name;
    }

    public String getSelected_op_id() {
        return selected_op_id;
    }

    public void setSelected_op_id(String selected_op_id) {
        this.selected_op_id = selected_op_id;
    }

    public String getSelected_op_code() {
        return selected_op_code;
    }

    public void setSelected_op_code(String selected_op_code) {
        this.selected_op_code = selected_op_code;
    }

    public String getSelected_op_url() {
        return selected_op_url;
    }

    public void setSelected_op_url(String selected_op_url) {
        this.selected_op_url = selected_op_url;
    }

    public String getSelected_op_instruction() {
        return selected_op_instruction;
    }

    public void setSelected_op_instruction(String selected_op_instruction) {
        this.selected_op_instruction = selected_op_instruction;
    }

    public String getSelected_op_voucher_url() {
        return selected_op_voucher_url;
    }

    public void setSelected_op_voucher_url(String selected_op_voucher_url) {
        this.selected_op_voucher_url = selected_op_voucher_url;
    }

    /**
     * These five fields are declared after the accessors, which changes nothing: Java fields are
     * visible throughout the class, and none has an initializer whose order could matter.
     */
    private String selected_op_id;
    private String selected_op_code;
    private String selected_op_url;
    private String selected_op_instruction ;
    private String selected_op_voucher_url;


}

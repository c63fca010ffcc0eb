/*
 * Holds one user record that Gson maps to and from JSON. Each field's @SerializedName gives its
 * JSON key, the constructor fills all fourteen fields at once, and a getter and setter pair
 * exposes each field unchanged. Nothing here validates or derives values; the object only carries
 * what it is given.
 */
package com.teltelin.quicpay.appUtils;

import com.google.gson.annotations.SerializedName;

/**
 * This class has no no-argument constructor, so Gson allocates the object without running the
 * constructor below and fills fields directly from matching JSON keys.
 */
public class UserLogin {

    /**
     * The annotation string, not the Java field name, is the JSON key read and written, so a field
     * can be renamed freely, but changing the string changes which key is used.
     */
    @SerializedName("id")
    private Integer id;

    /**
     * Arguments are positional and most are String, so swapping two of them still compiles
     * without error. Keep this order in step with every caller.
     */
    public UserLogin(Integer id, String user_parent_id, String membership_plan_id, String username, String email, String name, String firm_name, String icon, String pos_key, String mobile, String currency, Integer is_sales_mngr, String address, Integer is_pos_user) {
        // Each argument is stored exactly as given, with no null or format check.
        this.id = id;
        this.user_parent_id = user_parent_id;
        this.membership_plan_id = membership_plan_id;
        this.username = username;
        this.email = email;
        this.name = name;
        this.firm_name = firm_name;
        this.icon = icon;
        this.pos_key = pos_key;
        this.mobile = mobile;
        this.currency = currency;
        this.is_sales_mngr = is_sales_mngr;
        this.address = address;
        this.is_pos_user = is_pos_user;
    }

    /**
     * Every field uses an object type, so a key missing from the JSON leaves the field null rather
     * than 0 or false. Callers of these getters must expect null.
     */
    @SerializedName("user_parent_id")
    private String user_parent_id;
    @SerializedName("membership_plan_id")
    private String membership_plan_id;
    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    @SerializedName("name")
    private String name;
    @SerializedName("firm_name")
    private String firm_name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("pos_key")
    private String pos_key;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("currency")
    private String currency;
    /**
     * The two role flags are Integer rather than boolean, so JSON numbers such as 0 or 1 map
     * straight in, while a JSON true or false for these keys fails to parse.
     */
    @SerializedName("is_sales_mngr")
    private Integer is_sales_mngr;
    @SerializedName("address")
    private String address;
    @SerializedName("is_pos_user")
    private Integer is_pos_user;

    /**
     * Getters and setters read and write the field directly, so a value set here is what Gson
     * writes back out when this object is serialized.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUser_parent_id() {
        return user_parent_id;
    }

    public void setUser_parent_id(String user_parent_id) {
        this.user_parent_id = user_parent_id;
    }

    public String getMembership_plan_id() {
        return membership_plan_id;
    }

    public void setMembership_plan_id(String membership_plan_id) {
        this.membership_plan_id = membership_plan_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirm_name() {
        return firm_name;
    }

    public void setFirm_name(String firm_name) {
        this.firm_name = firm_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPos_key() {
        return pos_key;
    }

    public void setPos_key(String pos_key) {
        this.pos_key = pos_key;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns null when the key was absent; unboxing the result, as in getIs_sales_mngr() == 1,
     * then throws NullPointerException.
     */
    public Integer getIs_sales_mngr() {
        return is_sales_mngr;
    }

    public void setIs_sales_mngr(Integer is_sales_mngr) {
        this.is_sales_mngr = is_sales_mngr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Same null rule as the sales flag: check for null before unboxing this value.
     */
    public Integer getIs_pos_user() {
        return is_pos_user;
    }

    public void setIs_pos_user(Integer is_pos_user) {
        this.is_pos_user = is_pos_user;
    }

}

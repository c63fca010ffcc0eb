/*
 * Gson maps the common envelope's RESPONSE key to status, and RESPONSE_MSG, whatever its JSON
 * shape, to response.
 */
package com.teltelin.quicpay.appUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultResponse {
    //Common Response
    @Expose
    @SerializedName("RESPONSE")
    public String status;

    @Expose
    @SerializedName("RESPONSE_MSG")
    private Object response = null;


}

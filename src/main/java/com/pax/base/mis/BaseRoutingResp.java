/*
 * Holds one routing response: numeric code, message text and raw payload bytes.
 */
package com.pax.base.mis;

public class BaseRoutingResp {

    public int respCode;
    public String respMsg;
    public byte[] respData;
}

package com.pax.base.mis;

/**
 * Generic reply whose fields start unset: respCode is 0, and respMsg and respData are null.
 */
public class Resp<T> {
	public short respCode; //错误码
	public String respMsg; /*< 消息描述 */
	public T respData; /*< 响应数据 */
}

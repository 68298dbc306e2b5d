package com.pax.baselink.api;

/**
 * respData can carry data even when respCode is not success.
 */
public class BaseResp<T> {
	public short respCode; //错误码
	public String respMsg; /*< 消息描述 */
	public T respData; /*< 响应数据 */
}

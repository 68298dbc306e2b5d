package com.pax.base.listener;

/**
 * The ping outcome arrives as one result string rather than as parsed fields.
 */
public interface BaseLanPingListener {

    void onSucc(String pingResult);

    /**
     * 回调onError时errCode的值详细说明可参考{@link com.pax.base.mis.BaseRespCode}中的定义
     * @param errCode 错误码
     * @param errMsg 错误描述信息
     */
    void onError(int errCode, String errMsg);
}

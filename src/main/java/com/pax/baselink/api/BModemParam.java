/*
 * Collects modem dialling and link settings: sync or async mode, dial code type and timings, retry
 * count, timeouts, line and tone detection flags, a PPP setting and a connection format. The
 * nested enums supply the allowed values for communication mode, call mode, dial coding and PPP
 * authentication. Numeric settings are boxed Integers that start as null, so an unset value is
 * distinct from 0.
 */
package com.pax.baselink.api;

public class BModemParam {

    /** 设置同步或异步 */
    public enum ECommMode {
        MODEM_COMM_SYNC, // 同步
        MODEM_COMM_ASYNC // 异步
    };

    /** 呼叫模式 */
    public enum ECallMode {
        MODEM_PRE_DIAL, // 预拨号
        MODEM_DIAL, // 拨号
    	MODEM_WAIT_CALL,  //等待呼入
    };

    /** 字符编码 */
    public enum ECodeType {
        MODEM_CODE_DTMF, // DTMF
        MODEM_CODE_PULSE1, // 10PPS
        MODEM_CODE_PULSE2 // 20PPS
    };

    /*PPP认证方法*/
    public enum EPppAuth {
        PPP_ALG_PAP, //PAP
        PPP_ALG_CHAP,//CHAP
        PPP_ALG_MSCHAPV1,//  MS CHAPV1
        PPP_ALG_MSCHAPV2,//  MS CHAPV2
        /**
         * PPP_ALG_ALL is a separate enum constant alongside the four single methods, not a bit
         * combination of them.
         */
        PPP_ALG_ALL,//所有
    }

    /* 通信方式 */
    private ECommMode    commMode;

    /* 格式参数 */
    /** 各种码的字符编码方式 */
    private ECodeType    codeType;

    /** 双音、语音呼叫时间 */
    private Integer      codeDuration;

    /** 双音、语音呼叫间隔间隔 */
    private Integer      codeSpacing;

    /** 拨号音超时 */
    private Integer      dialToneTimeout;

    /** 逗号暂停时间 */
    private Integer      commaPauseTime;

    /* 异步参数 */


    /** 连接速率 */
    private String       connectRate;

    /* 自定义参数 */

    /** 拨号次数 */
    private Integer      dialTimes;

    /** 空闲超时 */
    private Integer      idleTimeout;

    /** 线路电压检测 */
    private Integer      detectLineVoltage;

    /** 拨号音检测 */
    private Integer      detectDialTone;
	
	/** PPP认证 */
    private Integer      pppom;
	
	/** 无PPP下的连接格式 */
    private String       connectFormat;
	

    public ECommMode getCommMode() {
        return commMode;
    }

    /**
     * Setters store values as given; nothing checks that the async-only connectRate matches the
     * chosen commMode.
     */
    public void setCommMode(ECommMode commMode) {
        this.commMode = commMode;
    }

    public ECodeType getCodeType() {
        return codeType;
    }

    public void setCodeType(ECodeType codeType) {
        this.codeType = codeType;
    }

    /**
     * Returns null when unset; unboxing null into an int throws NullPointerException, so a null
     * check must come first.
     */
    public Integer getCodeDuration() {
        return codeDuration;
    }

    public void setCodeDuration(Integer codeDuration) {
        this.codeDuration = codeDuration;
    }

    public Integer getCodeSpacing() {
        return codeSpacing;
    }

    public void setCodeSpacing(Integer codeSpacing) {
        this.codeSpacing = codeSpacing;
    }

    public Integer getDialToneTimeout() {
        return dialToneTimeout;
    }

    public void setDialToneTimeout(Integer dialToneTimeout) {
        this.dialToneTimeout = dialToneTimeout;
    }

    public Integer getCommaPauseTime() {
        return commaPauseTime;
    }

    public void setCommaPauseTime(Integer commaPauseTime) {
        this.commaPauseTime = commaPauseTime;
    }

    public String getConnectRate() {
        return connectRate;
    }

    public void setConnectRate(String connectRate) {
        this.connectRate = connectRate;
    }

    /**
     * dialTimes and idleTimeout have no unit or range checks; null means the value was never set.
     */
    public Integer getDialTimes() {
        return dialTimes;
    }

    public void setDialTimes(Integer dialTimes) {
        this.dialTimes = dialTimes;
    }

    public Integer getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(Integer idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public Integer getDetectLineVoltage() {
        return detectLineVoltage;
    }

    public void setDetectLineVoltage(Integer detectLineVoltage) {
        this.detectLineVoltage = detectLineVoltage;
    }

    public Integer getDetectDialTone() {
        return detectDialTone;
    }

    public void setDetectDialTone(Integer detectDialTone) {
        this.detectDialTone = detectDialTone;
    }
	
	/**
	 * pppom holds a plain Integer rather than one of the EPppAuth constants, and this class makes
	 * no conversion between the two.
	 */
	public Integer getPppom() {
        return pppom;
    }

    public void setPppom(Integer pppom) {
        this.pppom = pppom;
    }
	
	/**
	 * connectFormat is a free string for the connection format without PPP, and it starts as null.
	 */
	public String getConnectFormat() {
        return connectFormat;
    }

    public void setConnectFormat(String connectFormat) {
        this.connectFormat = connectFormat;
    }
}

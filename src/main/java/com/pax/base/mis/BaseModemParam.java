/*
 * Groups modem dial settings in twelve Integer fields and two String fields, each with a getter
 * and a setter. Because the numbers are boxed Integer rather than int, a field that is never set
 * reads null rather than 0. Unboxing such a null value into an int throws NullPointerException.
 */
package com.pax.base.mis;

public class BaseModemParam {
	/**
	 * This class fixes no units or ranges; the timing and count fields hold whatever numbers the
	 * caller passes.
	 */
	private  Integer callMode, commMode, codeType, codeDuration, codeSpacing,
			dialToneTimeout, commaPauseTime,dialTimes,idleTimeout,detectLineVoltage,detectDialTone,pppom;
	/**
	 * Kept as text rather than numbers, so their format is whatever the caller supplies.
	 */
	private  String connectRate,connectFormat;
	
	public Integer getCallMode() {
		return callMode;
	}

	/**
	 * The setters accept null, which puts a value back into the unset state.
	 */
	public void setCallMode(Integer callMode) {
		this.callMode = callMode;
	}

	public Integer getCommMode() {
		return commMode;
	}

	public void setCommMode(Integer commMode) {
		this.commMode = commMode;
	}

	public Integer getCodeType() {
		return codeType;
	}

	public void setCodeType(Integer codeType) {
		this.codeType = codeType;
	}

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

	public Integer getPppom() {
		return pppom;
	}

	public void setPppom(Integer pppom) {
		this.pppom = pppom;
	}

	public String getConnectFormat() {
		return connectFormat;
	}

	public void setConnectFormat(String connectFormat) {
		this.connectFormat = connectFormat;
	}
}

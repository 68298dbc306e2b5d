package com.pax.baselink.api;

/**
 * Mixes start-up modes, applied at boot, with one-off operations such as open, close and a single
 * AP reset.
 */
public enum EWifiManageType {
	/*
	 * 自动启动ap & 自动配置 开机启用
	 */
	WIFI_MODE_AP_AUTO_START,

	/*
	 * 自动启动ap & 手动配置 开机启用
	 */
	WIFI_MODE_AP_MANUAL_START,

	/*
	 * 自动连接ap & 自动配置 开机启用
	 */
	WIFI_MODE_CLIENT_AUTO_CONNECT,

	/*
	 * 自动连接ap & 手动配置 开机启用
	 */
	WIFI_MODE_CLIENT_MANUAL_CONNECT,

	/*
	 * 手动打开
	 */
	WIFI_OPERATION_OPEN,

	/*
	 * 手动关闭
	 */
	WIFI_OPERATION_CLOSE,

	/*
	 * 重启ap模式一次
	 */
	WIFI_OPERATION_AP_RESET,
}

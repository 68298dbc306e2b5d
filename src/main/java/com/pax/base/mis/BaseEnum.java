package com.pax.base.mis;

/**
 * Namespace for the enums shared across this package.
 */
public class BaseEnum {
	public static enum ComPortType {
		PINPAD, COM1, COM2, LAN, USB1, USB2, MODEM,USBCOM
	}

	public static enum PortType {
		COM, USB
	}

	/**
	 * Transport choice stored in BaseLanAddress.
	 */
	public static enum lanProtoType {
		TCP, UDP, SSL
	}

	/**
	 * The byte codes live in BaseCmd.cmdTable, not in ordinal(). A new constant therefore also
	 * needs a table entry, or its lookup returns null.
	 */
	public static enum CmdType {
		// 80小票打印
		D820_PRINT_IMAGE,
		// 80rj开钱箱
		D820_OPEN_CASHBOX,
		// 80扫描头
		D820_SCAN,
		// 固件升级
		UPDATE_FIRMWARE,
		// 获取设备信息
		GET_DEVICE_INFO,
		/**
		 * Restarts the OS. RESET below restarts the Pinpad.
		 */
		REBOOT,
		// 重启Pinpad
		RESET,
		// 配置POSSET模式的路由
		SET_ROUTE_PARAM,
		/**
		 * Reads back the route written by SET_ROUTE_PARAM.
		 */
		GET_ROUTE_PARAM,
		// 域名解析
		LAN_DOMAIN_RESOLVE,
		// Ping检测
		LAN_PING,
		// 建立网络连接
		LAN_CONNECT,
		// 关闭网络
		LAN_CLOSE_SOCKET,
		// 80文本打印
		D820_PRINT_STRING,
		// U盘文件管理
		OPERATE_DISK,
		// 网络请求
		OPERATE_NET,
		// 单独发票打印
		INVOICE_PRINT,
		// Wifi配置
		WIFI_CONFIG,

		// BT配置
		BT_CONFIG,
		// FISCAL 影响打印纠错
		FISCAL_IMPACT_PRINT_CORRECT,
		// 读取USBH 根目录文件列表
		READ_USB_FILE_LIST,
		// 读取USBH的文件
		READ_USB_FILE_CONTENT,
		// 写USBH文件
		WRITE_USB_FILE_CONTENT,
		// 删除USBH文件
		DELETE_USB_FILE,
		// MODEM连接
		MODEM_CONNECT,
		// MODEM挂机
		MODEM_HANGUP,
		// MODEM登录
		MODEM_LOGIN,
		// MODEM注销
		MODEM_LOGOUT,
		//端口映射（POS和平台交换数据专用）
		PORT_MAPPING
	}

	public enum FileType {
		PROLIN_APP, PROLIN_APP_PARAM, PROLIN_SYS_LIB, PROLIN_AUP,PROLIN_OS_BUNDLE
	}
	
}

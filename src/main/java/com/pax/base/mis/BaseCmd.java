/*
 * Maps each command type to a fixed pair of header bytes, a class byte and an instruction byte,
 * kept in one static lookup table. The table is null until initCmdTable runs, so that method must
 * be called before any lookup. After that, cmdTable.get(type) returns the BaseCmd whose two bytes
 * identify that command. Every entry shares the class byte 0x7E and differs only in the
 * instruction byte.
 */
package com.pax.base.mis;

import java.util.Hashtable;

public class BaseCmd {

	/**
	 * Class byte, set to 0x7E in every entry the table builds.
	 */
	public byte CLA;
	/**
	 * Instruction byte that tells commands apart, with a different value in each table entry: for
	 * example 0x11 for GET_DEVICE_INFO and 0x80 for PORT_MAPPING.
	 */
	public byte INS;

	public BaseCmd(byte CLA,byte INS){
		this.CLA=CLA;
		this.INS=INS;
	}
	
	/**
	 * Stays null until initCmdTable runs, so a lookup made before that throws
	 * NullPointerException. Hashtable also rejects null keys, so get(null) throws as well.
	 */
	public static Hashtable<BaseEnum.CmdType, BaseCmd> cmdTable = null;
	/**
	 * Registers one entry for each of the 29 CmdType constants, so after it runs every command
	 * type finds a BaseCmd and none looks up to null.
	 */
	public static void initCmdTable() {
		// Builds a new table on each call instead of clearing the old one, so a second call drops
		// anything put into the previous table, while code still holding the old reference keeps
		// seeing it.
		cmdTable = new Hashtable<BaseEnum.CmdType, BaseCmd>();
		//80小票打印
		cmdTable.put(BaseEnum.CmdType.D820_PRINT_IMAGE, new BaseCmd((byte) 0x7E,(byte) 0x20));
		//80rj开钱箱
		cmdTable.put(BaseEnum.CmdType.D820_OPEN_CASHBOX, new BaseCmd((byte) 0x7E,(byte) 0x21));
		//80扫描头
		cmdTable.put(BaseEnum.CmdType.D820_SCAN, new BaseCmd((byte) 0x7E,(byte) 0x22));
		//80文本打印
		cmdTable.put(BaseEnum.CmdType.D820_PRINT_STRING, new BaseCmd((byte) 0x7E,(byte) 0x23));
		//固件升级
		cmdTable.put(BaseEnum.CmdType.UPDATE_FIRMWARE, new BaseCmd((byte) 0x7E,(byte) 0x30));
		//获取设备信息
		cmdTable.put(BaseEnum.CmdType.GET_DEVICE_INFO, new BaseCmd((byte) 0x7E,(byte) 0x11));
		// 重启Pinpad
        cmdTable.put(BaseEnum.CmdType.RESET, new BaseCmd((byte) 0x7E, (byte) 0x2E));
        //重启OS
        cmdTable.put(BaseEnum.CmdType.REBOOT, new BaseCmd((byte) 0x7E, (byte) 0x2F));
        
		//配置POSSET模式的路由
		cmdTable.put(BaseEnum.CmdType.SET_ROUTE_PARAM, new BaseCmd((byte) 0x7E,(byte) 0x2D));
		//获取POSSET模式的路由
		cmdTable.put(BaseEnum.CmdType.GET_ROUTE_PARAM, new BaseCmd((byte) 0x7E,(byte) 0x2C));
		//域名解析
		cmdTable.put(BaseEnum.CmdType.LAN_DOMAIN_RESOLVE, new BaseCmd((byte) 0x7E,(byte) 0x2B));
		//Ping检测
		cmdTable.put(BaseEnum.CmdType.LAN_PING, new BaseCmd((byte) 0x7E,(byte) 0x2A));
		//关闭网络
		cmdTable.put(BaseEnum.CmdType.LAN_CLOSE_SOCKET, new BaseCmd((byte) 0x7E,(byte) 0x29));
		//建立网络连接
		cmdTable.put(BaseEnum.CmdType.LAN_CONNECT, new BaseCmd((byte) 0x7E,(byte) 0x28));
		//U盘文件管理
		cmdTable.put(BaseEnum.CmdType.OPERATE_DISK, new BaseCmd((byte) 0x7E,(byte)0x40));
		//网络请求
		cmdTable.put(BaseEnum.CmdType.OPERATE_NET, new BaseCmd((byte) 0x7E,(byte)0x41));
		//单独发票打印
		cmdTable.put(BaseEnum.CmdType.INVOICE_PRINT, new BaseCmd((byte) 0x7E,(byte)0x42));
		//Wifi配置
		cmdTable.put(BaseEnum.CmdType.WIFI_CONFIG, new BaseCmd((byte) 0x7E,(byte)0x50));
		//BT配置
		cmdTable.put(BaseEnum.CmdType.BT_CONFIG, new BaseCmd((byte) 0x7E,(byte)0x51));
		//FISCAL 影响打印纠错
		cmdTable.put(BaseEnum.CmdType.FISCAL_IMPACT_PRINT_CORRECT, new BaseCmd((byte) 0x7E,(byte)0x43));
		//读取USBH 根目录文件列表
		cmdTable.put(BaseEnum.CmdType.READ_USB_FILE_LIST, new BaseCmd((byte) 0x7E,(byte)0x60));
		//读取USBH的文件
		cmdTable.put(BaseEnum.CmdType.READ_USB_FILE_CONTENT, new BaseCmd((byte) 0x7E,(byte)0x61));
		//写USBH文件
		cmdTable.put(BaseEnum.CmdType.WRITE_USB_FILE_CONTENT, new BaseCmd((byte) 0x7E,(byte)0x62));
		//删除USBH文件
		cmdTable.put(BaseEnum.CmdType.DELETE_USB_FILE, new BaseCmd((byte) 0x7E,(byte)0x63));
		//MODEM连接
		cmdTable.put(BaseEnum.CmdType.MODEM_CONNECT, new BaseCmd((byte) 0x7E,(byte)0x70));
		//MODEM挂机
		cmdTable.put(BaseEnum.CmdType.MODEM_HANGUP, new BaseCmd((byte) 0x7E,(byte)0x72));
		//MODEM登录
		cmdTable.put(BaseEnum.CmdType.MODEM_LOGIN, new BaseCmd((byte) 0x7E,(byte)0x73));
		//MODEM注销
		cmdTable.put(BaseEnum.CmdType.MODEM_LOGOUT, new BaseCmd((byte) 0x7E,(byte)0x74));
		//端口映射（POS和平台交换数据专用）
		cmdTable.put(BaseEnum.CmdType.PORT_MAPPING, new BaseCmd((byte) 0x7E,(byte)0x80));
	}
}

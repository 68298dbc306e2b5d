package com.pax.base.mis;

public class BaseEnum {

    public enum PortType { COM, USB }

    /**
     * Pinpad表示内置密码键盘,COM1、COM2表示串口,LAN表示网口,USB1、USB2表示USB口
     */
    public enum EComPortType { PINPAD, COM1, COM2, LAN, USB1, USB2 }

    /**
     * ELanProtoType表示网络连接使用TCP、UDP还是SSL
     */
    public enum ELanProtoType { TCP, UDP, SSL }

    /**
     * CmdType表示向终端发送的命令类型,对应的CLA/INS见BaseCmd
     */
    public enum CmdType {
        D820_PRINT_IMAGE,//打印图片
        D820_OPEN_CASHBOX,//打开钱箱
        D820_SCAN,//扫码
        UPDATE_FIRMWARE,//更新固件
        GET_DEVICE_INFO,//获取设备信息
        REBOOT,
        RESET,
        SET_ROUTE_PARAM,//设置路由参数
        GET_ROUTE_PARAM,//获取路由参数
        LAN_DOMAIN_RESOLVE,//域名解析
        LAN_PING,
        LAN_CLOSE_SOCKET,//关闭网络连接
        D820_PRINT_STRING//D820格式打印文本

    }

    /**
     * FileType表示文件类型
     */
    public enum FileType {
        PROLIN_APP,//Prolin组件
        PROLIN_APP_PARAM,//Prolin组件参数
        PROLIN_SYS_LIB,//系统库文件
        PROLIN_AUP,//AUP包
        PROLIN_OS_BUNDLE//OS包
    }
}

/*
 * Maps numeric response codes to Chinese error texts through one shared static table, which
 * initRespCodeTable must fill before getRespCodeMsg is called.
 */
package com.pax.base.mis;

import java.util.Hashtable;

public class BaseRespCode {
    /**
     * As a short, (short)0x9000 holds -28672, so it matches the int key 0x9000 only after masking
     * with 0xFFFF.
     */
    public static short SUCCESS = (short)0x9000;

    /**
     * Stays null until initRespCodeTable runs; a lookup before that throws NullPointerException.
     */
    public static Hashtable<Integer, String> respcodeArry;

    /**
     * Each call builds a fresh table. Keys fall in blocks: 0x7Fxx for printer errors, 0x8Fxx for
     * network routing and 0xD0xx for terminal link errors.
     */
    public static void initRespCodeTable() {
        respcodeArry = new Hashtable<>();
        respcodeArry.put(0x9000,"正确执行");
        respcodeArry.put(0x6581,"内存错误");
        respcodeArry.put(0x9000,"正确执行");
        respcodeArry.put(0x6700,"命令长度错误");
        respcodeArry.put(0x6900,"不能处理");
        respcodeArry.put(0x6985,"使用条件不满足");
        respcodeArry.put(0x6A80,"数据域有误");
        respcodeArry.put(0x6A81,"功能不支持");
        respcodeArry.put(0x6A86,"P1P2参数有误");
        respcodeArry.put(0x6D00,"INS不支持或错误");
        respcodeArry.put(0x6E00,"无效CLA");
        respcodeArry.put(0x6F00,"数据无效");
        respcodeArry.put(0x6F01,"未输入PIN");
        respcodeArry.put(0x6F02,"用户取消");
        respcodeArry.put(0x6F03,"操作超时");
        respcodeArry.put(0x6F04,"FALLBACK");
        respcodeArry.put(0x6F05,"加密处理失败");
        respcodeArry.put(0x6FF0,"指令执行异常");
        respcodeArry.put(0x6FFE,"交易拒绝");
        respcodeArry.put(0x6FFF,"交易失败");
        respcodeArry.put(0x9403,"密钥索引不支持");
        respcodeArry.put(0x7F01,"打印机忙");
        respcodeArry.put(0x7F02,"打印机缺纸");
        respcodeArry.put(0x7F03,"数据包格式错误");
        respcodeArry.put(0x7F04,"打印机过热");
        respcodeArry.put(0x7F05,"打印数据过大");
        respcodeArry.put(0x8F00,"错误的路由设置");
        respcodeArry.put(0x8F01,"无目的端口信息，无法转发");
        respcodeArry.put(0x8F02,"域名无法解析");
        respcodeArry.put(0x8F03,"域名解析超时");
        respcodeArry.put(0x8F04,"链路不可用");
        respcodeArry.put(0x8F05,"DHCP尚未成功");
        respcodeArry.put(0x8F06,"连接目的网络地址失败");
        respcodeArry.put(0x8F07,"链路已断开");
        respcodeArry.put(0x8F08,"关闭网络连接失败");
        respcodeArry.put(0x8F09,"达到最大连接数，拒绝连接请求");
        respcodeArry.put(0xD001,"连接终端失败");
        respcodeArry.put(0xD002,"与终端通讯失败");
        respcodeArry.put(0xD003,"终端应答无数据域");
        respcodeArry.put(0xD004,"文件不存在");
        respcodeArry.put(0xD005,"终端未连接");
        respcodeArry.put(0xD006,"终端无应答");
        respcodeArry.put(0xD007,"未收到足够的数据");
        respcodeArry.put(0xD008,"无效数据帧");
        respcodeArry.put(0xD009,"数据校验错误");
        respcodeArry.put(0xD00A,"参数错误");
    }

    /**
     * Returns the table's text for key, or the default unknown-message text when the key is
     * absent. For example, 0x7F02 yields the out-of-paper entry and 0x1234 yields the default.
     */
    public static String getRespCodeMsg(int key) {
        String respCodeMsg = "未知消息";
        if(respcodeArry.get(key) != null)
            respCodeMsg = respcodeArry.get(key);
        return respCodeMsg;
    }

}

/*
 * Maps numeric response codes to short English messages held in one shared static Hashtable.
 * initRespCodeTable must run before getRespCodeMsg, because the table field starts as null and the
 * lookup uses it directly. Codes are grouped by high byte: 0x9000 is success, 0x6xxx are command
 * and transaction results, 0x7Fxx printer, 0x8Fxx routing and network, 0x9Dxx port forwarding,
 * 0x9Exx busy, 0x9Fxx Wi-Fi and USB, and 0xD0xx general link errors.
 */
package com.pax.base.mis;

import java.util.Hashtable;

public class RespCode {
	/**
	 * Stored as a signed short, so its value is -28672 rather than 36864; getRespCodeMsg folds
	 * such negatives back into the table's unsigned keys.
	 */
	public static short SUCCESS = (short) 0x9000;

	/**
	 * Null until initRespCodeTable runs; keys are unsigned 16-bit codes held as ints.
	 */
	public static Hashtable<Integer, String> respcodeArry = null;
	
	public static void initRespCodeTable(){
		// Each call builds a fresh table and replaces the previous one, so any entries put into
		// the public field from elsewhere are dropped.
		respcodeArry = new Hashtable<Integer, String>();
		
		respcodeArry.put(0x9000, "success");
		
		respcodeArry.put(0x6581, "memory error");
		respcodeArry.put(0x6700, "command length error");
		respcodeArry.put(0x6900, "unable to process");
		respcodeArry.put(0x6985, "condition not satisfied");
		respcodeArry.put(0x6a80, "invalid data field");
		respcodeArry.put(0x6a81, "unsupport");
		respcodeArry.put(0x6a86, "invalid P1/P2");
		
		respcodeArry.put(0x6d00, "instruction unsupported");
		respcodeArry.put(0x6e00, "invalid CLA");
		respcodeArry.put(0x6f00, "invalid data");
		respcodeArry.put(0x6f01, "file dose not exist");
		
		respcodeArry.put(0x6f02, "cancel");
		respcodeArry.put(0x6f03, "timeout");
		respcodeArry.put(0x6F04, "FALLBACK");
		respcodeArry.put(0x6f05, "encryption failure");
		respcodeArry.put(0x6f06, "write file failure");
		
		respcodeArry.put(0x6ff0, "instruction exception");
		
		respcodeArry.put(0x6ffe, "decline");
		respcodeArry.put(0x6fff, "transaction failure");

		respcodeArry.put(0x7f01, "printer is busy");
		respcodeArry.put(0x7f02, "out of paper");
		respcodeArry.put(0x7f03, "data format error");
		respcodeArry.put(0x7f04, "printer overheating");
		respcodeArry.put(0x7f05, "data length exceeds the limit.");
		respcodeArry.put(0x7f06, "printer homing error");
		respcodeArry.put(0x7f07, "printer is printing");
		
		respcodeArry.put(0x8F00, "rout setting error");
		respcodeArry.put(0x8F01, "data cannot be forwarded");
		respcodeArry.put(0x8F02, "domain name cannot be resolved");
		respcodeArry.put(0x8F03, "DNS timeout");
		respcodeArry.put(0x8F04, "invalid communication path");
		respcodeArry.put(0x8F05, "DHCP failure");
		respcodeArry.put(0x8F06, "connection failure");
		respcodeArry.put(0x8F07, "connection disconnected");
		respcodeArry.put(0x8F08, "disconnection failure");
		respcodeArry.put(0x8F09, "reach the maximum limit");
		respcodeArry.put(0x8F0A, "ping timeout");
		
		respcodeArry.put(0x9f01, "AP start failure");
		respcodeArry.put(0x9f02, "open wifi failed");
		respcodeArry.put(0x9f03, "no AP");
		respcodeArry.put(0x9f04, "failed to connect AP");
		respcodeArry.put(0x9f05, "invalid password");
		respcodeArry.put(0x9f06, "authentication/encryption mode error");
		respcodeArry.put(0x9f07, "no usb device");
		
		respcodeArry.put(0xD000, "common error");
		respcodeArry.put(0xD001, "connection failed");
		respcodeArry.put(0xD002, "communication failure");
		respcodeArry.put(0xD003, "no data field");
		respcodeArry.put(0xD004, "file does not exist");
		respcodeArry.put(0xD005, "unconnected");
		respcodeArry.put(0xD006, "no response");
		respcodeArry.put(0xD007, "not enough data");
		respcodeArry.put(0xD008, "invalid data frame");
		respcodeArry.put(0xD009, "check error");
		respcodeArry.put(0xD00A, "parameter error");
		respcodeArry.put(0xD00B, "decoding/coding exception");
		// Key 0x6f01 was already put above; Hashtable.put replaces the earlier value, so lookups
		// of 0x6f01 return this later text.
		respcodeArry.put(0x6f01, "file is not exist");
		respcodeArry.put(0xD00C, "exceed the maximum limit");
		respcodeArry.put(0x9e01, "device busy");
		
		respcodeArry.put(0x9d00, "build net fail");
		respcodeArry.put(0x9d01, "invalid internal or external port");
		respcodeArry.put(0x9d02, "port is exist");
		respcodeArry.put(0x9d03, "invalid ip");
		respcodeArry.put(0x9d04, "invalid protocal");
		respcodeArry.put(0x9d05, "forward rule is no exist");
	}

	public static String getRespCodeMsg(int respCode){
		String msg = "unknown message";
		
		// Turns a sign-extended short back into its unsigned value: -28672 becomes 0xffff - 28672
		// + 1 = 36864 (0x9000). Positive codes pass through unchanged, while 0 becomes 0x10000 and
		// so is never found.
		int index = (respCode > 0 ? respCode : (0xffff + respCode + 1));
		// Any code missing from the table leaves the default "unknown message" in place.
		if(respcodeArry.get(index) != null){
			msg = respcodeArry.get(index);
		}
		
		return  msg;
	}
}

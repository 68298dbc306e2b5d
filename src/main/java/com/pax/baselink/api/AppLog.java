/*
 * Formats and writes Android log lines. The tag is built as "IPP_" plus a module name and an
 * optional caller tag, and each message is prefixed with a local timestamp. The gl* and dal*
 * helpers fix the module to GL or DAL and forward to d, w or e, which call the matching
 * android.util.Log level.
 */
package com.pax.baselink.api;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

class AppLog {
	public enum ELogModule{
		GL,
		DAL,
		EMV,
		IPPI,
		IPPS,
		IPPSI
	}
	
	public static String getDebugInfo(Exception e){
		 StackTraceElement[] trace = e.getStackTrace();  
		 // Reads the second stack frame, so the exception's trace must hold at least two elements
		 // or an ArrayIndexOutOfBoundsException is thrown; the result looks like
		 // "File.java_method_42".
		 StackTraceElement current = trace[1];
	        
	    return (current.getFileName() + "_" + current.getMethodName() + "_" + current.getLineNumber());  	
	}
	
	public static String buildTag(Exception e){
		StringBuffer buffer = new StringBuffer();
		buffer.append("IPP").append("_").append(getDebugInfo(e));
		return buffer.toString();
	}
	
	public static String buildTag(ELogModule module){
		StringBuffer buffer = new StringBuffer();
		buffer.append("IPP").append("_").append(module.name());
		return buffer.toString();
	}
	
	public static String buildTag(ELogModule module, String tag){
		StringBuffer buffer = new StringBuffer();
		buffer.append("IPP").append("_").append(module.name()).append("_").append(tag);
		return buffer.toString();
	}
	
	public static String buildMsg(String msg){
		StringBuffer buffer = new StringBuffer();
		// A new SimpleDateFormat is built on each call, so no formatter state is shared between
		// threads; the result is the MM-dd HH:mm:ss.SSS time, a space, then msg.
		buffer.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date())).append(" ").append(msg);
		return buffer.toString();
	}
	
	public static void gld(String tag, String msg){
		d(ELogModule.GL, tag, msg);
	}
	
	public static void glw(String tag, String msg){
		w(ELogModule.GL, tag, msg);
	}
	
	public static void gle(String tag, String msg){
		e(ELogModule.GL, tag, msg);
	}
	
	public static void dald(String tag, String msg){
		d(ELogModule.DAL, tag, msg);
	}
	
	public static void dalw(String tag, String msg){
		w(ELogModule.DAL, tag, msg);
	}
	
	public static void dale(String tag, String msg){
		e(ELogModule.DAL, tag, msg);
	}
	
	public static void d(ELogModule module, String tag, String msg){
		String t = buildTag(module, tag);
		String m = buildMsg(msg);
		Log.d(t,m);
	}
	
	public static void w(ELogModule module, String tag, String msg){
		String t = buildTag(module, tag);
		String m = buildMsg(msg);
		Log.w(t,m);
	}

	public static void e(ELogModule module, String tag, String msg){
		String t = buildTag(module, tag);
		String m = buildMsg(msg);
		Log.e(t,m);
	}
		
	/**
	 * StringBuffer appends a null exception message as the text "null"; the tag comes from the
	 * exception's stack rather than from a module.
	 */
	public static void e(Exception e){
		String t = buildTag(e); 
		String m = buildMsg(e.getMessage());
		Log.e(t,m);
	}
}

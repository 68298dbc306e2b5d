package com.pax.baselink.api;

/**
 * Names file kinds only; the constants carry no path or data.
 */
public enum EFileType {
    /*
     * ProLin应用
     */
    PROLIN_APP,
    
    /*
     * ProLin应用参数
     */
    PROLIN_APP_PARAM,
    
    /*
     * ProLin的system_lib
     */
    PROLIN_SYS_LIB, 
    
    /*
     * AUP文件   
     */
    PROLIN_AUP,
    
    /*
     * ProLin OS bundle
     */
    PROLIN_OS_BUNDLE
}

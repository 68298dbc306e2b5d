/*
 * Selects how written data is placed: replacing the file, appending at its end or start, or
 * writing at an offset.
 */
package com.pax.baselink.api;

public enum EFileWriteType {
    /*
     * overwrite文件
     */
    OVERWRITING,
    
    /*
     * 追加到尾部
     */
    APPEND_TAIL,
    
    /*
     * 追加到头部
     */
    APPEND_HEADER,
    
    /*
     * 根据偏移量追加
     */
    APPEND_ACCORDING_OFFSET
}

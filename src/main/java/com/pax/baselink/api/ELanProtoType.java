/*
 * Lists the transport protocols a LAN endpoint can use.
 */
package com.pax.baselink.api;

public enum ELanProtoType {
    /*
     * TCP
     */
    TCP,

    /*
     * UDP
     */
    UDP,
    
    /*
     * SSL
     */
    SSL
}

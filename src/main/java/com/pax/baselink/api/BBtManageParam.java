/*
 * Carries a single pairing-password string that starts as null; the setter stores it without
 * checks.
 */
package com.pax.baselink.api;

public class BBtManageParam {
    /*
     * btPairPwd
     */
    private String pairPwd;

    public String getPairPwd() {
        return pairPwd;
    }

    public void setPairPwd(String pairPwd) {
        this.pairPwd = pairPwd;
    }
}

/*
 * Callbacks for reporting an update's progress as two counts, an error code with a message, or
 * success.
 */
package com.pax.baselink.listener;

public interface BUpdateFirmwareListener {
    void onProgress(int cur, int total);

    void onError(int ret,String msg);

    void onSucc();
}

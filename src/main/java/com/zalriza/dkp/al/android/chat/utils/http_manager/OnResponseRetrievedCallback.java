/*
 * Receives either a result of type T or the failure from an HTTP task.
 */
package com.zalriza.dkp.al.android.chat.utils.http_manager;

public interface OnResponseRetrievedCallback<T> {

    void onSuccess(T data);
    void onError(Exception ex);
}

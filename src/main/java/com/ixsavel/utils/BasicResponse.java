/*
 * Callback pair reporting success, or failure with an error message.
 */
package com.ixsavel.utils;

public interface BasicResponse {
    public void onSuccess();
    public void onFail(String error);
}

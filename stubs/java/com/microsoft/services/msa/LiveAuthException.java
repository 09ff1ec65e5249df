/*
 * Stand-in for the Microsoft account auth library's LiveAuthException (com.microsoft.services.msa), which
 * no registry serves: the error LiveAuthClient.login reports.
 */
package com.microsoft.services.msa;

public class LiveAuthException extends RuntimeException {

    public LiveAuthException(String errorMessage) {
        super(errorMessage);
    }
}

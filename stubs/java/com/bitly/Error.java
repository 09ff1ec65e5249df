/*
 * Stand-in for the Bitly Android SDK's Error, which no registry serves: carries the message handed to
 * the Bitly callback when no link could be handled.
 */
package com.bitly;

public class Error {

    private final String errorMessage;

    Error(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

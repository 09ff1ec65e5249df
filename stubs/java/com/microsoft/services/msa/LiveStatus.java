/*
 * Stand-in for the Microsoft account auth library's LiveStatus (com.microsoft.services.msa), which no
 * registry serves: the status a completed login reports.
 */
package com.microsoft.services.msa;

public enum LiveStatus {
    CONNECTED
}

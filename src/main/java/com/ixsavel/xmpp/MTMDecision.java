/*
 * Holds one of four decision codes in state, which starts at DECISION_INVALID.
 */
package com.ixsavel.xmpp;

class MTMDecision {
    int state;
    public static final int DECISION_INVALID = 0;
    public static final int DECISION_ABORT = 1;
    public static final int DECISION_ONCE = 2;
    public static final int DECISION_ALWAYS = 3;

    MTMDecision() {
        state = DECISION_INVALID;
    }
}

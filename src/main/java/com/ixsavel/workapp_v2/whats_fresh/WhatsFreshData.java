/*
 * Pairs one What's Fresh result with a BillBoard as a single Serializable item whose two public
 * fields are set only by the constructor.
 */
package com.ixsavel.workapp_v2.whats_fresh;

import com.ixsavel.classes.BillBoard;

import java.io.Serializable;

public class WhatsFreshData implements Serializable {
    public WhatsFreshResult whatsFreshResult;
    public BillBoard billBoard;

    public WhatsFreshData(WhatsFreshResult whatsFreshResult, BillBoard billBoard) {
        this.whatsFreshResult = whatsFreshResult;
        this.billBoard = billBoard;
    }
}

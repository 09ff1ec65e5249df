package com.ixsavel.classes;

/**
 * One item of the v1 What's Fresh list: a search result or a billboard, the other one null.
 * workapp_v2.whats_fresh.WhatsFreshData is the v2 form, which holds a WhatsFreshResult instead.
 */
public class WhatsFreshData {
    public SearchResultInfo searchResultInfo;
    public BillBoard billBoard;

    public WhatsFreshData(SearchResultInfo searchResultInfo, BillBoard billBoard) {
        this.searchResultInfo = searchResultInfo;
        this.billBoard = billBoard;
    }
}

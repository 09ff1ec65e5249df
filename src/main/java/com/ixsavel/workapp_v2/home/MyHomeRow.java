/*
 * Describes one row of a home list: a section header flag with its section kind, an expanded
 * state, and nullable data fields, one for each kind of item the row can carry.
 */
package com.ixsavel.workapp_v2.home;

import com.ixsavel.classes.ItemCart;
import com.ixsavel.classes.OrderDetail;
import com.ixsavel.classes.Rating;
import com.ixsavel.classes.RecentlyShare;
import com.ixsavel.classes.Search;
import com.ixsavel.classes.UserInfo;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

public class MyHomeRow {
	
	/**
	 * Rows start as non-header rows of kind eNone, expanded, with every data field null.
	 */
	public boolean isSection = false;
	public sectionType eSectionType = sectionType.eNone;
	public boolean isExpanded = true;
	public ItemCart itemCart = null;
	public GroupInfo groupInfo = null;
	public UserInfo userInfo = null;
	public Search search = null;
	public RecentlyShare recentlyShare = null;
	public OrderDetail orderDetail = null;
	public Rating ratingRow = null;
	public MyListing myListing = null;
	
	/**
	 * The kinds of section a row can belong to; eNone is the default value.
	 */
	public enum sectionType {
		eUserInfo, eItemCart, eProfile, ePost, eGroup, eRecentSearch, eSavedSearch, eRecentlyShare, eSellerHistory, ePurchaseHistory, eRatings, eListing, eNone
	}
}

/*
 * Maps listing kinds to OptionType pairs of an AppConstants id and a localized label, resolves
 * loose ids and search-screen paths into those options, and builds explicit Intents that open the
 * view or edit screen for a listing. Every factory builds a new OptionType from the given
 * Context's resources, and the resolver and intent builders compare ids case-insensitively against
 * those factories' csOptionID, in a fixed order where the first match wins. An instance can also
 * ask the server on a worker thread whether a listing name exists; the reply travels as a Message
 * to a Handler, which turns it into a boolean for the registered listener. The listener has to be
 * set before checkListingName is called, because the handler calls it without a null check.
 */
package com.ixsavel.workapp_v2.listing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AddAutoActivity;
import com.ixsavel.workapp_v2.listing.auto.view_auto.ViewAutoActivity;
import com.ixsavel.workapp_v2.listing.business.add_business.AddBusinessActivity;
import com.ixsavel.workapp_v2.listing.business.edit_business.EditBusinessActivity;
import com.ixsavel.workapp_v2.listing.business.view_business.ViewBusinessActivity;
import com.ixsavel.workapp_v2.listing.classified.add_classified.AddClassifiedActivity;
import com.ixsavel.workapp_v2.listing.classified.view_classified.ViewClassifiedActivity;
import com.ixsavel.workapp_v2.listing.community.add_community.AddCommunityActivity;
import com.ixsavel.workapp_v2.listing.community.view_community.ViewCommunityActivity;
import com.ixsavel.workapp_v2.listing.event.add_event.AddEventActivity;
import com.ixsavel.workapp_v2.listing.event.view_event.ViewEventActivity;
import com.ixsavel.workapp_v2.listing.job.add_job.AddJobActivity;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;
import com.ixsavel.workapp_v2.listing.product.view_product.ViewProductActivity;
import com.ixsavel.workapp_v2.listing.property.add_property.AddPropertyActivity;
import com.ixsavel.workapp_v2.listing.property.view_property.ViewPropertyActivity;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.AddRVAutoActivity;
import com.ixsavel.workapp_v2.listing.rv_auto.view_rv_auto.ViewRVAutoActivity;
import com.ixsavel.workapp_v2.listing.task.add_task.AddTaskActivity;
import com.ixsavel.workapp_v2.listing.task.view_task.ViewTaskActivity;
import com.ixsavel.workapp_v2.listing.wanted.add_wanted.AddWantedActivity;
import com.ixsavel.workapp_v2.listing.wanted.view_wanted.ViewWantedActivity;
import com.ixsavel.workapp_v2.listing.worker.add_worker.AddWorkerActivity;
import com.ixsavel.workapp_v2.listing.worker.view_worker.ViewWorkerActivity;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ListingOptions {

	public static OptionType getSelectOPtion(Context contextRef) {
		// Pairs an empty id with the select prompt label, for use as a placeholder entry in
		// pickers.
		OptionType option = new OptionType("", contextRef.getResources().getString(R.string.id_select));
		return option;
	}

	public static OptionType getBusinessOption(Context contextRef) {
		// Each factory builds a fresh OptionType on every call, pairing an AppConstants id with a
		// label read from the Context's resources, so labels follow the current locale and the
		// matching code in this class compares csOptionID strings rather than instances.
		OptionType option = new OptionType(AppConstants.BUSINESS, contextRef.getResources().getString(R.string.id_business_small));
		return option;
	}

	public static OptionType getJobOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.JOB, contextRef.getResources().getString(R.string.id_job_small));
		return option;
	}

	public static OptionType getSalePostOption(Context contextRef) {
		// Shares the SALE id with getClassifiedOption, so the two differ only in label and every
		// id comparison in this class treats them alike.
		OptionType option = new OptionType(AppConstants.SALE, contextRef.getResources().getString(R.string.id_sale_post));
		return option;
	}

	public static OptionType getClassifiedOptionForSearch(Context contextRef) {
		// Uses the CLASSIFIEDS id, unlike getClassifiedOption's SALE; the intent builders compare
		// against SALE, so this id reaches a classified screen there only if the two constants are
		// equal.
		OptionType option = new OptionType(AppConstants.CLASSIFIEDS, contextRef.getResources().getString(R.string.id_classifieds));
		return option;
	}

	public static OptionType getClassifiedOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.SALE, contextRef.getResources().getString(R.string.id_classifieds));
		return option;
	}

	public static OptionType getClassifiedSearchOption(Context contextRef) {
		// Same CLASSIFIEDS id as getClassifiedOptionForSearch, with a different label.
		OptionType option = new OptionType(AppConstants.CLASSIFIEDS, contextRef.getResources()
				.getString(R.string.whatsfresh_classifieds));
		return option;
	}

	public static OptionType getWorkerOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.WORKER, contextRef.getResources().getString(R.string.id_view_worker));
		return option;
	}

	public static OptionType getPropertyOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.REAL_ESTATE, contextRef.getResources().getString(R.string.id_real_estate));
		return option;
	}

	public static OptionType getAutoOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.AUTO, contextRef.getResources().getString(R.string.id_auto));
		return option;
	}

	public static OptionType getCommunityOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.COMMUNITY, contextRef.getResources().getString(R.string.id_view_community));
		return option;
	}

	public static OptionType getEventOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.EVENT, contextRef.getResources().getString(R.string.id_event_small));
		return option;
	}

	public static OptionType getWantedOptionForSearch(Context contextRef) {
		// Wanted ids come in two forms: this option and getWantedPostOption use WANTED, while
		// getWantedOption uses WANTED_SEARCH; the view and edit builders accept either id for the
		// wanted screens.
		OptionType option = new OptionType(AppConstants.WANTED, contextRef.getResources().getString(R.string.id_wanted));
		return option;
	}

	public static OptionType getWantedOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.WANTED_SEARCH, contextRef.getResources().getString(R.string.id_wanted));
		return option;
	}

	public static final OptionType getWantedPostOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.WANTED, contextRef.getResources().getString(R.string.id_wanted_post));
		return option;
	}

	public static OptionType getTaskOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.TASK, contextRef.getResources().getString(R.string.id_task));
		return option;
	}

	public static OptionType getRvAutoOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.RV_POST, contextRef.getResources().getString(R.string.id_rv));
		return option;
	}

	public static OptionType getProfileOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.Profile, contextRef.getResources().getString(R.string.id_profile));
		return option;
	}

	public static OptionType getProductOption(Context contextRef) {
		OptionType option = new OptionType(AppConstants.PRODUCT, contextRef.getResources().getString(R.string.id_product));
		return option;
	}

	public static OptionType getAllOption(Context contextRef) {
		// Also the fallback of getListingType and SearchingScreenFor; none of the intent builders
		// has a branch of its own for it.
		OptionType option = new OptionType(AppConstants.All, contextRef.getResources().getString(R.string.id_all));
		return option;
	}

	public static OptionType getListingType(String listingID, Context contextRef) {
		// Branches are tried top to bottom and the first match wins; each compares
		// case-insensitively with the option's own id plus short aliases, so "VJO" returns
		// getJobOption. A null listingID throws NullPointerException.
		if (listingID.equalsIgnoreCase(getPropertyOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("realestate")) {
			return getPropertyOption(contextRef);
		}

		else if (listingID.equalsIgnoreCase(getJobOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vjo")
				|| listingID.equalsIgnoreCase("job")) {
			return getJobOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getWorkerOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vwp")
				|| listingID.equalsIgnoreCase("worker")) {
			return getWorkerOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getBusinessOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vbp")
				|| listingID.equalsIgnoreCase("business")) {
			return getBusinessOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getClassifiedOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vis")
				|| listingID.equalsIgnoreCase("classified")) {
			return getClassifiedOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getTaskOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vtk") || listingID.equalsIgnoreCase("task")) {
			return getTaskOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getCommunityOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vcp")
				|| listingID.equalsIgnoreCase("community")) {
			return getCommunityOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getProductOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vsi")
				|| listingID.equalsIgnoreCase("product")) {
			return getProductOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getRvAutoOption(contextRef).csOptionID) || listingID.equalsIgnoreCase(AppConstants.RV_POST)) {
			return getRvAutoOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getAutoOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("auto")) {
			return getAutoOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getRvAutoOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("RVPost")) {
			return getRvAutoOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getEventOption(contextRef).csOptionID) || listingID.equalsIgnoreCase("vev")
				|| listingID.equalsIgnoreCase("event")) {
			return getEventOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getProfileOption(contextRef).csOptionID)) {
			return getProfileOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getWantedPostOption(contextRef).csOptionID)) {
			return getWantedPostOption(contextRef);
		} else if (listingID.equalsIgnoreCase(getWantedOption(contextRef).csOptionID)) {
			return getWantedOption(contextRef);
		} else if (listingID.equalsIgnoreCase("Rating")) {
			return new OptionType("Rating", "Rating");
		} else {
			// Anything unmatched becomes the All option, so this method never returns null.
			return new OptionType(AppConstants.All, contextRef.getResources().getString(R.string.id_all));
		}

	}

	/**
	 * Matching is by case-sensitive suffix only, so "/app/Job" and "/app/job?x=1" both give false,
	 * while "/app/job" gives true.
	 */
	public static boolean isForSearchScreen(String sourceActivity) {
		if (sourceActivity.endsWith("/add")) {
			return false;
		}

		if (sourceActivity.endsWith("/business")) {
			return true;
		}
		if (sourceActivity.endsWith("/job")) {
			return true;
		}
		if (sourceActivity.endsWith("/task")) {
			return true;
		}
		if (sourceActivity.endsWith("/worker")) {
			return true;
		}
		if (sourceActivity.endsWith("/classifieds")) {
			return true;
		}
		if (sourceActivity.endsWith("/realestate")) {
			return true;
		}
		if (sourceActivity.endsWith("/auto")) {
			return true;
		}
		if (sourceActivity.endsWith("/community")) {
			return true;
		}
		if (sourceActivity.endsWith("/event")) {
			return true;
		}
		if (sourceActivity.endsWith("/wanted")) {
			return true;
		}
		if (sourceActivity.endsWith("/people")) {
			return true;
		}
		// A "/search" path counts as a search screen here, but SearchingScreenFor has no "/search"
		// branch, so that path maps to the All option there.
		if (sourceActivity.endsWith("/search")) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same suffix list as isForSearchScreen to pick the option a search screen starts on;
	 * "/classifieds" gives the SALE-id classified option and "/wanted" the WANTED_SEARCH one. Any
	 * other path, "/search" included, gets All.
	 */
	public static OptionType SearchingScreenFor(String sourceActivity, Context contextRef) {
		if (sourceActivity.endsWith("/business")) {
			return getBusinessOption(contextRef);
		}
		if (sourceActivity.endsWith("/job")) {
			return getJobOption(contextRef);
		}
		if (sourceActivity.endsWith("/task")) {
			return getTaskOption(contextRef);
		}
		if (sourceActivity.endsWith("/worker")) {
			return getWorkerOption(contextRef);
		}
		if (sourceActivity.endsWith("/classifieds")) {
			return getClassifiedOption(contextRef);
		}
		if (sourceActivity.endsWith("/realestate")) {
			return getPropertyOption(contextRef);
		}
		if (sourceActivity.endsWith("/auto")) {
			return getAutoOption(contextRef);
		}
		if (sourceActivity.endsWith("/community")) {
			return getCommunityOption(contextRef);
		}
		if (sourceActivity.endsWith("/event")) {
			return getEventOption(contextRef);
		}
		if (sourceActivity.endsWith("/wanted")) {
			return getWantedOption(contextRef);
		}
		if (sourceActivity.endsWith("/people")) {
			return getProfileOption(contextRef);
		}

		return getAllOption(contextRef);

	}

	/**
	 * Chooses the view screen by comparing option.csOptionID case-insensitively against each
	 * kind's id in order, and puts the listing id under a per-screen extra key the target activity
	 * reads by that exact name; auto, RV, task and profile screens also get listingName. Returns
	 * null when no kind matches, such as All or the Rating option from getListingType, so callers
	 * must check before starting it.
	 */
	public static Intent getViewListingIntent(String listingID, String listingName, OptionType option, Context contextRef) {
		Intent intent = null;
		if (option.csOptionID.equalsIgnoreCase(getBusinessOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewBusinessActivity.class);
			intent.putExtra("csBusinessID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getJobOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewJobActivity.class);
			intent.putExtra("csJobID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getClassifiedOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewClassifiedActivity.class);
			intent.putExtra("csSaleItemID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getWorkerOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewWorkerActivity.class);
			intent.putExtra("csWorkerID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getPropertyOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewPropertyActivity.class);
			intent.putExtra("csPropertyId", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getAutoOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewAutoActivity.class);
			intent.putExtra("csAutoId", listingID);
			intent.putExtra("csAutoName", listingName);
		} else if (option.csOptionID.equalsIgnoreCase(getRvAutoOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewRVAutoActivity.class);
			intent.putExtra("csRvAutoId", listingID);
			intent.putExtra("csAutoName", listingName);
		} else if (option.csOptionID.equalsIgnoreCase(getCommunityOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewCommunityActivity.class);
			intent.putExtra("csCommunityID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getWantedOption(contextRef).csOptionID)
				|| option.csOptionID.equalsIgnoreCase(getWantedPostOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewWantedActivity.class);
			intent.putExtra("csWantedId", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getEventOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewEventActivity.class);
			intent.putExtra("csEventID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getTaskOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewTaskActivity.class);
			intent.putExtra("csTaskID", listingID);
			intent.putExtra("csTaskName", listingName);

		} else if (option.csOptionID.equalsIgnoreCase(getProductOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewProductActivity.class);
			intent.putExtra("csProductId", listingID);

		} else if (option.csOptionID.equalsIgnoreCase(getProfileOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewProfileActivity.class);
			intent.putExtra("csProfileId", listingID);
			intent.putExtra("csProfileName", listingName);
			// The profile screen is always opened as someone else's profile from here.
			intent.putExtra("isMyOwnProfile", false);
		}

		return intent;
	}

	/**
	 * Picks the screen for changing an existing listing. Only business consults listingStatus:
	 * eDraft reopens AddBusinessActivity, any other status goes to EditBusinessActivity. Every
	 * other kind reuses its Add screen with the id extra set, plus listingName for RV, auto and
	 * task. There are no product or profile branches, so those options, like All, yield null.
	 */
	public static Intent getEditListingIntent(String listingID, String listingName, OptionType option, Context contextRef, CommonMethods.ListingStatus listingStatus) {
		Intent intent = null;
		if (option.csOptionID.equalsIgnoreCase(getBusinessOption(contextRef).csOptionID)) {
			if (listingStatus == CommonMethods.ListingStatus.eDraft) {
				intent = new Intent(contextRef, AddBusinessActivity.class);
			} else {
				intent = new Intent(contextRef, EditBusinessActivity.class);
			}
			intent.putExtra("csBusinessID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getJobOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddJobActivity.class);
			intent.putExtra("csJobID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getClassifiedOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddClassifiedActivity.class);
			intent.putExtra("csSaleItemID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getWorkerOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddWorkerActivity.class);
			intent.putExtra("csWorkerID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getPropertyOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddPropertyActivity.class);
			intent.putExtra("csPropertyId", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getRvAutoOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddRVAutoActivity.class);
			intent.putExtra("csRvAutoId", listingID);
			intent.putExtra("csAutoName", listingName);
		} else if (option.csOptionID.equalsIgnoreCase(getAutoOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddAutoActivity.class);
			intent.putExtra("csAutoId", listingID);
			intent.putExtra("csAutoName", listingName);
		} else if (option.csOptionID.equalsIgnoreCase(getCommunityOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddCommunityActivity.class);
			intent.putExtra("csCommunityID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getWantedOption(contextRef).csOptionID)
				|| option.csOptionID.equalsIgnoreCase(getWantedPostOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddWantedActivity.class);
			intent.putExtra("csWantedId", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getWantedPostOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddWantedActivity.class);
			intent.putExtra("csWantedId", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getEventOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddEventActivity.class);
			intent.putExtra("csEventID", listingID);
		} else if (option.csOptionID.equalsIgnoreCase(getTaskOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, AddTaskActivity.class);
			intent.putExtra("csTaskID", listingID);
			intent.putExtra("csTaskName", listingName);
		}

		return intent;
	}

	/**
	 * Same mapping and extra names as getViewListingIntent, but keyed by a raw type string instead
	 * of an OptionType. It has no RV branch, so an RV type yields null unless it matches another
	 * kind; a null listingType throws NullPointerException.
	 */
	public static Intent getViewListingIntentForBillboard(String listingID, String listingName, String listingType, Context contextRef) {
		Intent intent = null;
		if (listingType.equalsIgnoreCase(getBusinessOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewBusinessActivity.class);
			intent.putExtra("csBusinessID", listingID);
		} else if (listingType.equalsIgnoreCase(getJobOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewJobActivity.class);
			intent.putExtra("csJobID", listingID);
		} else if (listingType.equalsIgnoreCase(getClassifiedOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewClassifiedActivity.class);
			intent.putExtra("csSaleItemID", listingID);
		} else if (listingType.equalsIgnoreCase(getWorkerOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewWorkerActivity.class);
			intent.putExtra("csWorkerID", listingID);
		} else if (listingType.equalsIgnoreCase(getPropertyOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewPropertyActivity.class);
			intent.putExtra("csPropertyId", listingID);
		} else if (listingType.equalsIgnoreCase(getAutoOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewAutoActivity.class);
			intent.putExtra("csAutoId", listingID);
			intent.putExtra("csAutoName", listingName);
		} else if (listingType.equalsIgnoreCase(getCommunityOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewCommunityActivity.class);
			intent.putExtra("csCommunityID", listingID);
		} else if (listingType.equalsIgnoreCase(getWantedOption(contextRef).csOptionID)
				|| listingType.equalsIgnoreCase(getWantedPostOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewWantedActivity.class);
			intent.putExtra("csWantedId", listingID);
		} else if (listingType.equalsIgnoreCase(getEventOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewEventActivity.class);
			intent.putExtra("csEventID", listingID);
		} else if (listingType.equalsIgnoreCase(getTaskOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewTaskActivity.class);
			intent.putExtra("csTaskID", listingID);
			intent.putExtra("csTaskName", listingName);
		} else if (listingType.equalsIgnoreCase(getProductOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewProductActivity.class);
			intent.putExtra("csProductId", listingID);
		} else if (listingType.equalsIgnoreCase(getProfileOption(contextRef).csOptionID)) {
			intent = new Intent(contextRef, ViewProfileActivity.class);
			intent.putExtra("csProfileId", listingID);
			intent.putExtra("csProfileName", listingName);
			intent.putExtra("isMyOwnProfile", false);
		}

		return intent;
	}

	/**
	 * Numeric codes equal declaration order (0, 1, 2), so getValue and fromInteger round-trip for
	 * every constant.
	 */
	public enum StatisticsOptions {
		eInsight(0), eEnquiry(1), eRating(2);

		private final int value;

		private StatisticsOptions(int value) {
			this.value = value;
		}

		/**
		 * Any code outside 0 to 2, for example 7 or -1, falls back to eInsight instead of failing.
		 */
		public static StatisticsOptions fromInteger(int val) {
			switch (val) {
				case 0:
					return eInsight;
				case 1:
					return eEnquiry;
				case 2:
					return eRating;
				default:
					return eInsight;
			}
		}

		/**
		 * A static overload, not an override: calling toString() on a constant still returns its
		 * Java name such as eEnquiry, and only this form gives the lowercase plural, so eRating
		 * gives "ratings". Passing null throws NullPointerException from the switch.
		 */
		public static String toString(StatisticsOptions type) {
			switch (type) {
				case eEnquiry:
					return "enquiries";
				case eInsight:
					return "insights";
				case eRating:
					return "ratings";
				default:
					return "";
			}
		}

		public int getValue() {
			return value;
		}
	}

	public interface CheckListingNameListener extends EventListener {
		/**
		 * Receives the outcome of checkListingName on the handler's thread; false covers both a
		 * reply whose status is not success and a failed request.
		 */
		public abstract void isNameExists(boolean isExist);
	}

	/**
	 * Stays null until setCheckListingNameListener is called; the handler dereferences it
	 * directly, so it must be set before any reply can arrive.
	 */
	CheckListingNameListener checkListingNameListener = null;

	public void setCheckListingNameListener(CheckListingNameListener checkListingNameListener) {
		this.checkListingNameListener = checkListingNameListener;
	}

	/**
	 * Built with the no-argument Handler constructor, which binds it to the Looper of the thread
	 * constructing this ListingOptions, so the instance must be created on a Looper thread, and
	 * listener calls run on that thread.
	 */
	Handler checkListingNameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 carries the parsed reply. The -1 sent on a failed request is reported
			// to the listener as the name not existing.
			switch (msg.what) {
				case -1:
					checkListingNameListener.isNameExists(false);
					break;
				case 1:
					try {
						// msg.obj is the JSONObject parsed on the request thread; a JSONException
						// while reading it is swallowed and the listener is not called at all.
						JSONObject jsonResponse = (JSONObject) msg.obj;

						// The listener is called only when both result and status are present:
						// {"result":{"status":"success"}} gives true,
						// {"result":{"status":"failed"}} gives false, and {"result":{}} or a reply
						// without result gives no callback.
						if (jsonResponse.has("result")) {
							JSONObject jsonResult = jsonResponse.getJSONObject("result");
							if (jsonResult.has("status")) {
								if (jsonResult.getString("status").equalsIgnoreCase("success")) {
									checkListingNameListener.isNameExists(true);
								} else {
									checkListingNameListener.isNameExists(false);
								}
							}
						}

					} catch (JSONException e) {
					}

					break;
			}
		}
	};

	/**
	 * Runs the request on a new thread because Android forbids network calls on the main thread.
	 * The result comes back through checkListingNameHandler. If the request or parsing throws, a
	 * -1 message is sent instead.
	 */
	public void checkListingName(final String csName, final String listingType) {
		// Each call starts its own thread with no cancellation, so overlapping calls can deliver
		// their callbacks in any order.
		new Thread(new Runnable() {

			public void run() {
				HttpAppRequest httpRequest = new HttpAppRequest();
				try {
					// Request body shape:
					// {"data":{"name":csName,"type":listingType},"lang":language code from
					// CommonMethods}.
					JSONObject jsonRequest = new JSONObject();

					JSONObject paramsObject = new JSONObject();
					paramsObject.put("name", csName);
					paramsObject.put("type", listingType);
					jsonRequest.put("data", paramsObject);
					jsonRequest.put("lang", CommonMethods.getLangCode());

					Logger.errorLog("Get Worker Param = " + jsonRequest.toString());

					// Sends the body with PUT to the checklisting path under the base URL of the
					// current release mode.
					AppResponse response = httpRequest.putJSONData(
							(WorkAppApplication.RELEASE_MODE.getBaseURL()) + "/checklisting", jsonRequest.toString(), true);
					// Only status 200 counts as a reply; any other code, such as 404 or 500, sends
					// -1, which the listener sees as false.
					if (response.getStatusCode() == 200) {

						String responseJson = response.getContentData();
						Logger.errorLog(responseJson);
						JSONObject jsonResonse = new JSONObject(responseJson);
						// Hands the parsed reply to the handler thread. A body that is not valid
						// JSON throws before this line, so -1 is sent from the catch instead.
						checkListingNameHandler.obtainMessage(1, jsonResonse).sendToTarget();

					} else {
						checkListingNameHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// Any exception, a JSON parse failure of the reply body included, ends in the
					// same -1 and thus a false callback instead of ending this thread with an
					// uncaught error.
					e.printStackTrace();
					checkListingNameHandler.sendEmptyMessage(-1);
				}
			}

		}).start();
	}

}

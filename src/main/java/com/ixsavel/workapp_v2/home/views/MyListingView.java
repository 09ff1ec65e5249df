/*
 * Binds one MyListing record to a row layout on the owner's home screen: its status label, type,
 * price, view and enquiry counts, image, rating and expiry text, plus the buttons, hidden side
 * panel and swipe gestures that act on it. init must run first, because it finds every child view,
 * fills them, copies the listing's status and expiry minutes into working fields, and attaches the
 * listeners that the other methods rely on. Actions that change the listing (refresh, activate or
 * deactivate, new job or event dates) show a blocking progress dialog, send a JSON PUT from a
 * background thread, and pass the parsed reply to a Handler that redraws the labels and reports
 * back through MyListingListener. setListener must be called before the user can interact, since
 * every callback path calls the listener directly.
 */
package com.ixsavel.workapp_v2.home.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.ProfileInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.ListingOperations;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.OnSwipeTouchListener;
import com.ixsavel.utils.OpenCloseDatePicker;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.listing.CommonViews.MyHomeActionPopup;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.settings.enquiry.EnquiryActivity;
import com.ixsavel.workapp_v3.insight.ListingStatisticsActivity;

import java.util.Date;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one row view. The shared onClick serves the fixed set of views registered in
 * init, while the left, right and promotion buttons get their own listeners because what they do
 * depends on the current status and listing type.
 */
public class MyListingView implements View.OnClickListener {
    /**
     * Read by init and by the row's tap handler, so it must be set before init. When true, init
     * hides the status strip and the buttons row, and a tap hands the listing's id, name and type
     * to the listener instead of opening the listing.
     */
    public boolean isForPopup = false;
    private final View listingView;
    private final Context myContext;
    private MyListing myListing;
    private RelativeLayout profileView;
    private TextView textPrice, draftText, text_type, textName, text_right_button, text_left_button,
            textDeActivate;
    private TextView textExpire, textViewsNumber, textEnquiriesNumber;
    private ImageView listing_image, img_refresh, star_1, star_2, star_3, star_4, star_5;
    private LinearLayout EnquiriesLayout;
    private ImageView draftEditIcon, draftDeleteIcob;
    private LinearLayout swipeLayout, statusLayout, left_button, deleteLayout, right_button,
            deActivateLayout, editLayout, refreshLayout, ratingLayout;
    private RelativeLayout insightButton, promotion_button;
    private RelativeLayout buttons_row, draft_edit_delete_layout;
    private RelativeLayout ViewEnquryRow;
    private View btn_separator;
    private ProgressBar img_progress_bar;
    private ProgressDialog progressDialog;
    private LinearLayout separater;
    /**
     * Working copy of the listing status, which most methods read instead of myListing.eStatus.
     * Activate paths change it before the request goes out and flip it back when the request
     * fails. Only the refresh reply also writes a new status into myListing; the activate paths
     * change this field alone.
     */
    private CommonMethods.ListingStatus eStatus = CommonMethods.ListingStatus.eActivate;
    /**
     * Minutes until the listing expires, as the formatting in init and updateExpiresList treats
     * it: below 60 it is shown as minutes, and zero or less counts as expired.
     */
    private int nExpires = 0;
    /**
     * Screen width in pixels, taken in init. It is both the width given to the side panel and the
     * distance the panel slides when shown or hidden.
     */
    private int nScreenWidth = 0;

    private MyListingListener myListingListener = null;

    /**
     * Created in init only for job and event listings. The right button reaches it only for those
     * two types, and each type installs its own callback on it.
     */
    private DateTimePicker dateTimePicker;
    private OpenCloseDatePicker openCloseDatePicker;
    /**
     * Two-step event date state, in seconds. Zero means that end of the range has not been picked
     * yet; the event picker callback fills the start first, then the end, and cancel or a rejected
     * end date clears both.
     */
    private long startEventTimeStamp = 0;
    private long endEventTimeStamp = 0;

    /**
     * Only stores the row view and context; no child views are looked up until init is called.
     */
    public MyListingView(View listingView, Context myContext) {
        this.listingView = listingView;
        this.myContext = myContext;
    }

    public void setListener(MyListingListener myListingListener) {
        this.myListingListener = myListingListener;
    }
    /**
     * Fills the row from the given listing and wires all its interaction. The layout must contain
     * every id looked up below, since the found views are used without checks.
     */
    public void init(MyListing myListing) {
        this.myListing = myListing;
        // With a null listing the method returns before any lookup, so no views are filled and no
        // listeners are attached.
        if (this.myListing == null) {
            return;
        }
        this.profileView = (RelativeLayout) this.listingView.findViewById(R.id.profileView);
        this.listing_image = (ImageView) this.listingView.findViewById(R.id.listing_image);
        this.img_progress_bar = (ProgressBar) this.listingView.findViewById(R.id.img_progress_bar);
        this.text_type = this.listingView.findViewById(R.id.text_type);
        this.textPrice = (TextView) this.listingView.findViewById(R.id.textPrice);
        this.textName = (TextView) this.listingView.findViewById(R.id.textName);
        this.draftText = (TextView) this.listingView.findViewById(R.id.draftText);
        this.textDeActivate = (TextView) this.listingView.findViewById(R.id.textDeActivate);
        this.textExpire = (TextView) this.listingView.findViewById(R.id.textExpire);
        this.textViewsNumber = (TextView) this.listingView.findViewById(R.id.textViewsNumber);
        this.textEnquiriesNumber = (TextView) this.listingView.findViewById(R.id.textEnquiriesNumber);
        this.img_refresh = (ImageView) this.listingView.findViewById(R.id.img_refresh);
        this.draftEditIcon =  this.listingView.findViewById(R.id.edit_icon_draft);
        this.draftDeleteIcob =  this.listingView.findViewById(R.id.delete_icon_draft);
        this.text_left_button = (TextView) this.listingView.findViewById(R.id.text_left_button);
        this.text_right_button = (TextView) this.listingView.findViewById(R.id.text_right_button);
        this.btn_separator = (View) this.listingView.findViewById(R.id.btn_separator);
        this.swipeLayout = (LinearLayout) this.listingView.findViewById(R.id.swipeLayout);
        this.statusLayout = (LinearLayout) this.listingView.findViewById(R.id.statusLayout);
        this.left_button = (LinearLayout) this.listingView.findViewById(R.id.left_button);
        this.right_button = (LinearLayout) this.listingView.findViewById(R.id.right_button);
        this.deleteLayout = (LinearLayout) this.listingView.findViewById(R.id.deleteLayout);
        this.deActivateLayout = (LinearLayout) this.listingView.findViewById(R.id.deActivateLayout);
        this.editLayout = (LinearLayout) this.listingView.findViewById(R.id.editLayout);
        this.refreshLayout = (LinearLayout) this.listingView.findViewById(R.id.refreshLayout);
        this.ratingLayout = (LinearLayout) this.listingView.findViewById(R.id.ratingLayout);
        this.star_1 = (ImageView) this.listingView.findViewById(R.id.star_1);
        this.star_2 = (ImageView) this.listingView.findViewById(R.id.star_2);
        this.star_3 = (ImageView) this.listingView.findViewById(R.id.star_3);
        this.star_4 = (ImageView) this.listingView.findViewById(R.id.star_4);
        this.star_5 = (ImageView) this.listingView.findViewById(R.id.star_5);
        this.EnquiriesLayout = (LinearLayout) this.listingView.findViewById(R.id.EnquiriesLayout);
        this.separater = (LinearLayout) this.listingView.findViewById(R.id.separater);
        this.buttons_row = (RelativeLayout) this.listingView.findViewById(R.id.buttons_row);
        this.draft_edit_delete_layout = (RelativeLayout) this.listingView.findViewById(R.id.draft_edit_delete_layout);
        this.ViewEnquryRow = (RelativeLayout) this.listingView.findViewById(R.id.ViewEnquryRow);
        this.promotion_button = (RelativeLayout) this.listingView.findViewById(R.id.promotion_button);
        this.insightButton = (RelativeLayout) this.listingView.findViewById(R.id.insightButton);

        View videoIcon = this.listingView.findViewById(R.id.videoIcon);
        // The video badge shows only when the listing's description image type is a video.
        videoIcon.setVisibility(myListing.isImageTypeDescVideo() ? View.VISIBLE : View.GONE);

        this.textName.setText(this.myListing.csName);
        // The separator starts visible; only the draft and under-review branches below hide it.
        this.separater.setVisibility(View.VISIBLE);
        // The status picks the label text and which rows show. Draft and under-review rows swap
        // the buttons row, enquiry row and separator for the edit and delete icons and hide the
        // rating; deactivated and expired rows keep the buttons row and show a red label.
        if (this.myListing.eStatus == CommonMethods.ListingStatus.eDraft) {
            this.draftText.setText(myContext.getResources().getString(R.string.draft));
            this.draftText.setTextColor(ContextCompat.getColor(myContext, R.color.required_color));
            this.buttons_row.setVisibility(View.GONE);
            this.ViewEnquryRow.setVisibility(View.GONE);
            this.separater.setVisibility(View.GONE);
            this.draft_edit_delete_layout.setVisibility(View.VISIBLE);
            this.ratingLayout.setVisibility(View.GONE); //Hide rating when in draft

        } else if (this.myListing.eStatus == CommonMethods.ListingStatus.eActivate) {
            //Show last refreshed date for these listing types
            if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)
                    || myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
                    || myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)
                    || myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)) {

                // getLastRefreshedDate is evaluated for each use here. A result that already
                // contains the refreshed word, such as the over-30-days text, is shown unchanged;
                // any other result gets a "REFRESHED " prefix.
                if (getLastRefreshedDate(myListing.updateDate).contains(myContext.getResources().getString(R.string.id_refreshed))) {
                    this.draftText.setText(getLastRefreshedDate(myListing.updateDate));
                } else {
                    this.draftText.setText("REFRESHED " + getLastRefreshedDate(myListing.updateDate));
                }
                this.draftText.setVisibility(View.VISIBLE);
                this.draftText.setTextColor(ContextCompat.getColor(myContext, R.color.home_refresh_color));
            } else {
                // Active listings of the other types keep the layout's own label text, made
                // visible here; the expiry block further down may replace it.
                this.draftText.setVisibility(View.VISIBLE);
            }
            this.buttons_row.setVisibility(View.VISIBLE);
        } else if (this.myListing.eStatus == CommonMethods.ListingStatus.eDeActive) {
            this.draftText.setText(myContext.getResources().getString(R.string.id_de_activated));
            this.draftText.setTextColor(ContextCompat.getColor(myContext, R.color.required_color));
            this.buttons_row.setVisibility(View.VISIBLE);
        } else if (this.myListing.eStatus == CommonMethods.ListingStatus.eExpire) {
            this.draftText.setText(myContext.getResources().getString(R.string.id_expired));
            this.draftText.setTextColor(ContextCompat.getColor(myContext, R.color.required_color));
            this.buttons_row.setVisibility(View.VISIBLE);
        } else if (this.myListing.eStatus == CommonMethods.ListingStatus.eUnderReview) {
            this.draftText.setText(myContext.getResources().getString(R.string.id_under_review));
            this.draftText.setTextColor(ContextCompat.getColor(myContext, R.color.required_color));
            this.buttons_row.setVisibility(View.GONE);
            this.ViewEnquryRow.setVisibility(View.GONE);
            this.separater.setVisibility(View.GONE);
            this.draft_edit_delete_layout.setVisibility(View.VISIBLE);
            this.ratingLayout.setVisibility(View.GONE);
        }

        //Show The Type of Listing
        if (this.myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
            this.text_type.setText(ListingOptions.getWantedOption(myContext).csOptionName);
        } else if (this.myListing.listingType.csOptionID.equals(ListingOptions.getAutoOption(myContext).csOptionID) ||
                this.myListing.listingType.csOptionID.equals(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
            if (this.myListing.isAutoFor.equals(AutoInformation.SALE)) {
                text_type.setText(this.myListing.listingType.csOptionName + " - " + myContext.getString(R.string.id_sale));
            } else if (this.myListing.isAutoFor.equals(AutoInformation.RENT)) {
                text_type.setText(this.myListing.listingType.csOptionName + " - " + myContext.getString(R.string.id_rent));
            } else {
                text_type.setText(this.myListing.listingType.csOptionName + " - " + myContext.getString(R.string.id_lease));
            }
        } else {
            this.text_type.setText(this.myListing.listingType.csOptionName);
        }

        //For Fixing Layout Params
        nScreenWidth = CommonMethods.getScreenWidth(myContext);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                this.swipeLayout.getLayoutParams();

        params.width = nScreenWidth;
        params.setMargins(nScreenWidth - CommonMethods.dpToPx(0, myContext), 0,
                ((nScreenWidth - CommonMethods.dpToPx(0, myContext))) * -1, 0);
        //Change Swiping view height
        if (this.myListing.eStatus == CommonMethods.ListingStatus.eDraft ||
                myListing.eStatus == CommonMethods.ListingStatus.eUnderReview) {
            // Draft and under-review rows hide the buttons row, so the panel's height is cut by 60
            // dp from the height currently in its layout params.
            params.height = this.swipeLayout.getLayoutParams().height - CommonMethods.dpToPx(60, myContext);
        }
        this.swipeLayout.setLayoutParams(params);

        // From here on the working copies drive the display; later status changes update these
        // fields rather than the listing.
        this.eStatus = this.myListing.eStatus;
        this.nExpires = this.myListing.nExpires;
        if (isForPopup) {
            this.statusLayout.setVisibility(View.GONE);
            this.buttons_row.setVisibility(View.GONE);
        }
        // Job closing-date picker. The dialog is dismissed before the choice is checked, so a
        // rejected date means the user has to open the picker again from the right button.
        if (this.myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
            dateTimePicker = new DateTimePicker(myContext);
            dateTimePicker.isShowTitle = true;
            dateTimePicker.csTitleText = myContext.getResources().getString(R.string.id_enter_job_closing_date_time);
            dateTimePicker.setListener(new DateTimePicker.DateTimePickerListener() {
                @Override
                public void onGetDateTimeFromPicker(long nDateTime, Dialog dialog) {
                    dialog.dismiss();
                    // futureDate is now plus 30 days in seconds (2,592,000), used only in the
                    // error text. days is the whole number of days ahead, truncated: a date 29.9
                    // days ahead gives 29 and is accepted, while one 30 days ahead gives 30 and is
                    // rejected, as is any time at or before now.
                    long futureDate = (System.currentTimeMillis() / 1000) + (60 * 60 * 24 * 30);
                    long days = (nDateTime - (System.currentTimeMillis() / 1000)) / 60 / 60 / 24;
                    if (nDateTime <= (System.currentTimeMillis() / 1000)) {
                        CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_job_closing_date_greater_than_current), myContext);
                    } else if (days >= 30) {
                        CommonMethods.showMessageBox("",
                                String.format(myContext.getResources().getString(R.string.id_job_closing_date_max_30_from_current),
                                        CommonMethods.getDateTimeInString(futureDate, true)), myContext);
                    } else {
                        dialog.dismiss();
                        updateJobOpenDate(nDateTime);
                    }
                }

                @Override
                public void onCancelDateTimePicker() {

                }
            });
        }

        // Event picker, used twice in a row: the first accepted pick is the start, then the same
        // picker is retitled and reopened for the end, and only when both pass are they sent. On a
        // fresh instance startEventTimeStamp is zero, so the start title is set first.
        if (this.myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
            dateTimePicker = new DateTimePicker(myContext);
            dateTimePicker.isShowTitle = true;
            if (startEventTimeStamp == 0) {
                dateTimePicker.csTitleText = myContext.getResources().getString(R.string.id_enter_event_start_date_time);
            } else {
                dateTimePicker.csTitleText = myContext.getResources().getString(R.string.id_enter_event_end_date_time);
            }
            dateTimePicker.setListener(new DateTimePicker.DateTimePickerListener() {
                @Override
                public void onGetDateTimeFromPicker(long nDateTime, Dialog dialog) {
                    // Which timestamp a pick fills depends only on whether a start has been stored
                    // yet.
                    if (startEventTimeStamp == 0) {
                        startEventTimeStamp = nDateTime;
                    } else {
                        endEventTimeStamp = nDateTime;
                    }
                    dialog.dismiss();

                    // An end before the start is rejected while both values stay set; the right
                    // button clears them before the next attempt.
                    if (endEventTimeStamp != 0 && startEventTimeStamp > endEventTimeStamp) {
                        CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_event_end_date_should_be_greater), myContext);
                    } else if (!CommonMethods.isDateGreaterOrEqual(new Date(nDateTime), new Date(System.currentTimeMillis() / 1000), false)) {
                        if (endEventTimeStamp == 0) {
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_event_starting_date_greater_than_current), myContext);
                        } else {
                            startEventTimeStamp = 0;
                            endEventTimeStamp = 0;
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_event_closing_date_greater_than_current), myContext);
                        }
                    } else {
                        dialog.dismiss();
                        // After a valid start the end picker opens from the current time; after a
                        // valid end both seconds values go to updateEventOpenCloseDate.
                        if (endEventTimeStamp == 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            dateTimePicker.csTitleText = myContext.getResources().getString(R.string.id_enter_event_end_date_time);
                            dateTimePicker.showDateTimePicker(currentTime, false);
                        } else {
                            updateEventOpenCloseDate(startEventTimeStamp, endEventTimeStamp);
                        }
                    }
                }

                @Override
                public void onCancelDateTimePicker() {
                    // Cancelling at either step clears both timestamps, so the next attempt always
                    // begins at the start date.
                    startEventTimeStamp = 0;
                    endEventTimeStamp = 0;
                }
            });
        }


        // Active listings with time left show a countdown in the status label, replacing any
        // refreshed text set above. A value of 1 gives the singular minute text and 45 gives the
        // plural minute text with 45; from 60 minutes on the value goes through
        // getHoursFromMinutes, and once that reaches 24 or more it goes through
        // getDaysFromMinutes, each with its own singular text for exactly 1.
        if (this.nExpires > 0 && eStatus == CommonMethods.ListingStatus.eActivate) {
            this.draftText.setVisibility(View.VISIBLE);
            String csExpiredMsg;
            if (nExpires < 60) {
                if (nExpires == 1) {
                    csExpiredMsg = myContext.getResources().getString(R.string.id_expires_in_one_minute);
                } else {
                    csExpiredMsg = String.format(myContext.getResources().getString(R.string.id_expires_in_x_minutes),
                            nExpires);
                }
            } else {
                int nHours = CommonMethods.getHoursFromMinutes(nExpires);
                if (nHours < 24) {
                    if (nHours == 1) {
                        csExpiredMsg = myContext.getResources().getString(R.string.id_expires_in_one_hour);
                    } else {
                        csExpiredMsg = String.format(myContext.getResources().getString(R.string.id_expires_in_x_hours),
                                nHours);
                    }
                } else {
                    int nDays = CommonMethods.getDaysFromMinutes(nExpires);
                    if (nDays == 1) {
                        csExpiredMsg = myContext.getResources().getString(R.string.id_expires_in_one_day);
                    } else {
                        csExpiredMsg = String.format(myContext.getResources().getString(R.string.id_expires_in_x_days),
                                nDays);
                    }
                }
            }
            this.draftText.setText(csExpiredMsg);
        }

        // setBottomButtonsText also redraws the expiry strip and the rating, so one call brings
        // the whole status area up to date.
        this.setPrice();
        this.setViews();
        this.setEnquires();
        this.setListingImage();
        this.setBottomButtonsText();
        this.setDeActivateView();

        // These views all go to the shared onClick, which chooses the action by view id.
        this.deleteLayout.setOnClickListener(this);
        this.deActivateLayout.setOnClickListener(this);
        this.editLayout.setOnClickListener(this);
        this.refreshLayout.setOnClickListener(this);
        this.EnquiriesLayout.setOnClickListener(this);
        this.draftEditIcon.setOnClickListener(this);
        this.draftDeleteIcob.setOnClickListener(this);
        this.insightButton.setOnClickListener(this);


        // Deactivated listings, and expired task, job and event listings, open the edit screen,
        // matching the Edit label setBottomButtonsText gives them. Every other status, including
        // active and under review, starts a refresh request.
        this.left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eStatus == CommonMethods.ListingStatus.eDeActive) {
                    myListingListener.updateRefresh();
                    openListing();
                } else {

                    if (eStatus == CommonMethods.ListingStatus.eExpire &&
                            (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID) ||
                                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID))) {
                        myListingListener.updateRefresh();
                        openListing();
                    } else {
                        // Logs an action event for the home screen before the refresh request
                        // starts.
                        CommonMethods.addActionPerformedEventSectionOnFlurry("MY_HOME", "My_Profile", "Refreshed");
                        refreshToBoost();

                    }

                }

            }
        });
        // Active listings open the action popup. Deactivated or expired jobs get a new closing
        // date through the picker, and events reset both timestamps and ask for a start date.
        // Other types flip the working status and send it; draft and under-review rows do nothing
        // here.
        this.right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (eStatus == CommonMethods.ListingStatus.eActivate) {
                    ActivateDeActivateListingPopup();
                } else if (eStatus == CommonMethods.ListingStatus.eDeActive ||
                        eStatus == CommonMethods.ListingStatus.eExpire) {

                    if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        dateTimePicker.showDateTimePicker(currentTime, false);
                    } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        startEventTimeStamp = 0;
                        endEventTimeStamp = 0;
                        dateTimePicker.csTitleText = myContext.getResources().getString(R.string.id_enter_event_start_date_time);
                        dateTimePicker.showDateTimePicker(currentTime, false);
                    } else {
                        // The toggle maps eDeActive to eActivate and every other status to
                        // eDeActive. A deactivated classified is therefore sent as active, while
                        // an expired one is sent as deactivated.
                        eStatus = eStatus == CommonMethods.ListingStatus.eDeActive ? CommonMethods.ListingStatus.eActivate : CommonMethods.ListingStatus.eDeActive;
                        activateListing("", "", false);

                    }
                }
            }
        });
        // Only an active listing opens its billboard link in the browser; any other status first
        // asks whether to activate it.
        this.promotion_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListing.eStatus == CommonMethods.ListingStatus.eActivate) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(createPromotionLink()));
                    myContext.startActivity(browserIntent);
                } else {
                    ShowPromotionMessage();
                }

            }
        });

        // Vertical swipes go to the listener, horizontal ones open or close the side panel, and a
        // plain tap opens the listing or, in popup mode, reports it to the listener.
        this.listingView.setOnTouchListener(new OnSwipeTouchListener(this.myContext) {
            public void onSwipeTop() {
                myListingListener.onSwipeUp();
            }

            public void onSwipeRight() {
                hideSidePanel();
            }

            public void onSwipeLeft() {
                Log.d("ABCD", "onSwipeLeft: ");
                showSidePanel();
            }

            public void onSwipeBottom() {
                myListingListener.onSwipeDown();
            }

            @Override
            public void onClick() {
                if (isForPopup) {
                    myListingListener.getListingInfo(myListing.csID, myListing.csName, myListing.listingType);
                } else {
                    ViewListing();
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The horizontal drag is also tracked here: the down event records the start x,
                // every move more than 20 px away opens or closes the panel and stops the
                // enclosing scroll view from scrolling, and lifting the finger lets it scroll
                // again.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        LockableScrollView.setScrollingEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x2 = event.getX();

                        if (Math.abs(x2 - x1) > 20) {
                            updateViewParams();
                            LockableScrollView.setScrollingEnabled(false);
                            // A rightward drag closes the panel. A leftward drag opens it, first
                            // dimming the deactivate and refresh actions to half opacity for draft
                            // and under-review rows; for drafts onClick also ignores those two
                            // views.
                            if (x2 > x1) {
                                hideSidePanel();
                            } else {
                                if (myListing.eStatus == CommonMethods.ListingStatus.eDraft ||
                                        myListing.eStatus == CommonMethods.ListingStatus.eUnderReview) {
                                    deActivateLayout.setAlpha(0.5f);
                                    refreshLayout.setAlpha(0.5f);
                                } else {
                                    deActivateLayout.setAlpha(1);
                                    refreshLayout.setAlpha(1);
                                }
                                Log.d("ABCD", "onTouch: Line 855");
                                onSwipeLeft();
                            }

                        }
                        break;
                }

                // The event is still passed to the superclass so its swipe and tap detection, and
                // the callbacks above, keep working.
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * Does anything only for an active listing. The popup reports deletion, which goes straight to
     * the listener, and pausing, which marks the row deactivated, redraws the buttons and label,
     * and notifies the listener; a status-change report is ignored.
     */
    public void ActivateDeActivateListingPopup() {
        if (eStatus == CommonMethods.ListingStatus.eActivate) {
            MyHomeActionPopup myHomeActionPopup = new MyHomeActionPopup(myContext, (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            myHomeActionPopup.setListener(new MyHomeActionPopup.OnMyHomeActionListener() {
                @Override
                public void onListingDeleted() {
                    myListingListener.onListingRemove();
                }

                @Override
                public void onListingStatusChange() {

                }

                @Override
                public void onListingPause() {
                    eStatus = CommonMethods.ListingStatus.eDeActive;
                    setBottomButtonsText();
                    setDeActivateView();
                    myListingListener.onActivateDeActivateListing(eStatus);
                    myListingListener.updateRefresh();
                }

            });
            myHomeActionPopup.initPopup(myListing);
        }
    }

    /**
     * Builds the billboard URL from the release mode's base address, the listing type id, the
     * listing's encrypted id and the current user's encrypted id, joined with slashes in that
     * order. The raw type id is used here, so RV listings are not mapped to the auto type as the
     * requests do.
     */
    public String createPromotionLink() {
        String csURL = "";
        String csUserEncryptedId = AppConstants.appContact.csUserEncryptedId;
        csURL = WorkAppApplication.RELEASE_MODE.getBillBoardURL() + "/" +
                myListing.listingType.csOptionID + "/" + myListing.csEncryptedId + "/" + csUserEncryptedId;
        return csURL;
    }

    /**
     * Asks whether to activate before promoting. On Yes, jobs and events go to the edit screen;
     * other types set the status to active and call activateListing with the promotion flag, so
     * the billboard link opens only after the server's reply has been handled.
     */
    public void ShowPromotionMessage() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            alertDialogBuilder.setMessage(myContext.getResources().getString(R.string.id_promotion_de_active_message));
            // set positive button: Yes message
            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                            myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
                        EditListing();
                    } else {
                        eStatus = CommonMethods.ListingStatus.eActivate;
                        activateListing("", "", true);
                    }
                    dialog.cancel();
                }
            });
            // set negative button: No message
            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the views registered in init, chosen by id. The side-panel actions close the panel
     * once they have started their own work.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_icon_draft:
                // The removal, with its own message, is left to ListingOperations; only a
                // completed removal tells the listener to drop this row.
                ListingOperations listingOperations = new ListingOperations(myContext);
                listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
                    @Override
                    public void onOperationDone(boolean isDone) {
                        if (isDone) {
                            myListingListener.onListingRemove();
                        }
                    }
                });
                listingOperations.RemoveListingMessage(myListing.listingType.csOptionID, myListing.csID, myListing.eListingType);
                break;
            case R.id.img_refresh:
                EditListing();
                break;
            case R.id.edit_icon_draft:
                EditListing();
                break;
            case R.id.refreshLayout:
                // Drafts ignore refresh and return without closing the panel.
                if (myListing.eStatus == CommonMethods.ListingStatus.eDraft) {
                    return;
                }
                refreshToBoost();
                hideSidePanel();
                break;
            case R.id.editLayout:
                hideSidePanel();
                EditListing();
                break;
            case R.id.deleteLayout:
                // Reuses the variable declared in the draft-delete case, since switch cases share
                // one scope. Behaves like that case, then closes the panel.
                listingOperations = new ListingOperations(myContext);
                listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
                    @Override
                    public void onOperationDone(boolean isDone) {
                        if (isDone) {
                            myListingListener.onListingRemove();
                        }
                    }
                });
                listingOperations.RemoveListingMessage(myListing.listingType.csOptionID, myListing.csID, myListing.eListingType);
                hideSidePanel();
                break;
            case R.id.EnquiriesLayout:
                enquireListing();
                break;
            case R.id.deActivateLayout:
                // Drafts ignore this action. An active listing goes through the action popup; any
                // other status is toggled (deactivated becomes active, everything else
                // deactivated) and sent at once.
                if (myListing.eStatus == CommonMethods.ListingStatus.eDraft) {
                    return;
                }
                if (eStatus == CommonMethods.ListingStatus.eActivate) {
                    ActivateDeActivateListingPopup();
                } else {
                    eStatus = eStatus == CommonMethods.ListingStatus.eDeActive ? CommonMethods.ListingStatus.eActivate : CommonMethods.ListingStatus.eDeActive;
                    activateListing("", "", false);
                }
                hideSidePanel();
                break;
            case R.id.insightButton:
                // The statistics screen receives the id, the name, the option type and the numeric
                // listing kind. RV listings are passed as the plain auto option.
                Intent intent = new Intent(myContext, ListingStatisticsActivity.class);
                intent.putExtra("csListingId", myListing.csID);
                intent.putExtra("csListingName", myListing.csName);

                OptionType listingType = myListing.listingType;
                if (listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
                    listingType = ListingOptions.getAutoOption(myContext);
                }
                intent.putExtra("listingType", listingType);
                intent.putExtra("eListingType", myListing.eListingType.getValue());
                myContext.startActivity(intent);
                break;
        }
    }

    /**
     * Makes the panel visible and animates its horizontal translation from one screen width to
     * zero over one second. When the animation ends, the margins that init used to hold the panel
     * off to the right are cleared, so from then on the panel is placed by translation and
     * visibility alone.
     */
    public void showSidePanel() {
        swipeLayout.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(swipeLayout, View.TRANSLATION_X, nScreenWidth, 0);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        swipeLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                swipeLayout.setLayoutParams(params);
            }
        });
        objectAnimator.start();
    }

    /**
     * Applies the panel's own params again; setLayoutParams asks for a new layout pass before the
     * panel is moved.
     */
    public void updateViewParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                swipeLayout.getLayoutParams();
        swipeLayout.setLayoutParams(params);
    }

    /**
     * Slides the panel from its resting place one screen width to the right over one second, then
     * clears its margins and removes it from layout. It also allows the row's parent to intercept
     * touch events again, so the list can take over scrolling gestures.
     */
    public void hideSidePanel() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(swipeLayout, View.TRANSLATION_X, 0, nScreenWidth);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        swipeLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                swipeLayout.setLayoutParams(params);
                swipeLayout.setVisibility(View.GONE);
            }
        });
        objectAnimator.start();
        profileView.getParent().requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Opens the enquiry screen with the listing's id, name and option type as extras.
     */
    public void enquireListing() {
        Intent intent = new Intent(myContext, EnquiryActivity.class);
        intent.putExtra("csListingId", myListing.csID);
        intent.putExtra("csListingName", myListing.csName);
        intent.putExtra("listingType", myListing.listingType);
        myContext.startActivity(intent);
    }

    /**
     * The edit intent comes from ListingOptions and can be null, in which case nothing opens.
     * Drafts carry the draft flag so the edit screen treats them as unfinished.
     */
    public void EditListing() {
        Intent editIntent = ListingOptions.getEditListingIntent(myListing.csID, myListing.csName,
                myListing.listingType, myContext, myListing.eStatus);
        if (myListing.eStatus == CommonMethods.ListingStatus.eDraft) {
            if (editIntent != null) {
                editIntent.putExtra(AppConstants.isDraft, true);
            }
        }
        if (editIntent != null) {
            myContext.startActivity(editIntent);
        }
    }

    /**
     * Drafts have no viewing screen here and go to the edit screen instead. For other listings a
     * null intent from ListingOptions means nothing opens.
     */
    public void ViewListing() {
        if (myListing.eStatus == CommonMethods.ListingStatus.eDraft) {
            EditListing();
            return;
        }
        Intent viewIntent = ListingOptions.getViewListingIntent(myListing.csID, myListing.csName, myListing.listingType, myContext);
        if (viewIntent != null) {
            myContext.startActivity(viewIntent);
        }
    }

    /**
     * Only property, auto, RV and classified listings show a price; every other type clears the
     * text. A zero or empty price shows the property's sale-type code for property listings and
     * nothing for the others.
     */
    public void setPrice() {
        String csPrice = "";
        if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ||
                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)
                || myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            if (CommonMethods.isPriceZero(myListing.csPrice) || CommonMethods.isEmpty(myListing.csPrice)) {
                if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                    csPrice = myListing.csPropertySaleTypeCode;
                }
            } else {
                // Only the whole part before the decimal point is shown. For a price of
                // "150000.00", a maximum of "200000.50" and a symbol of "$", "150000" and "200000"
                // each go through regexCommafy and are joined as a range with the symbol in front
                // of each; without a non-zero maximum only the first amount is shown.
                String[] csArray = myListing.csPrice.split("\\.");
                if (!CommonMethods.isEmpty(myListing.csPostPriceMaxAmt) && !CommonMethods.isPriceZero(myListing.csPostPriceMaxAmt)) {
                    String csPostPriceMaxAmt = myListing.csPostPriceMaxAmt.split("\\.")[0];
                    csPrice = myListing.csCurrencySymbol + CommonMethods.regexCommafy(csArray[0]) + " - "
                            + myListing.csCurrencySymbol + CommonMethods.regexCommafy(csPostPriceMaxAmt);
                } else {
                    csPrice = myListing.csCurrencySymbol + CommonMethods.regexCommafy(csArray[0]);
                }
            }
        }
        this.textPrice.setText(csPrice);
    }

    /**
     * The count is shown as a plain integer with no grouping.
     */
    public void setViews() {
        String csViewsno = String.valueOf(myListing.nViews);
        this.textViewsNumber.setText(csViewsno);
    }

    public void setEnquires() {
        String csEnquiresno = String.valueOf(myListing.nEnquiries);
        this.textEnquiriesNumber.setText(csEnquiresno);
    }

    /**
     * A non-empty URL is loaded with the avatar as placeholder; an empty one shows the avatar
     * directly and hides the loading spinner. The URL must not be null, since its length is read.
     */
    public void setListingImage() {
        String csImageURL = myListing.csImageURL;
        if (csImageURL.length() > 0) {
            CommonMethods.ShowImageWithPlaceHolder(myContext,
                    this.listing_image, csImageURL, CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
        } else {
            this.listing_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
            img_progress_bar.setVisibility(View.GONE);
        }
    }

    /**
     * The side-panel action reads "activate" only for a deactivated listing; every other status,
     * expired included, shows the deactivate wording.
     */
    public void setDeActivateView() {
        if (eStatus == CommonMethods.ListingStatus.eDeActive) {
            this.textDeActivate.setText(myContext.getResources().getString(R.string.id_activate));
        } else {
            this.textDeActivate.setText(myContext.getResources().getString(R.string.id_de_active));
        }
    }

    /**
     * Picks both button labels from the working status and listing type. Active rows get refresh
     * or boost on the left and a type-specific closing action on the right, and types not listed
     * leave the right label empty. Expired rows default to refresh and deactivate, with Edit on
     * the left for events, jobs and tasks and list-again on the right for jobs and events. Draft
     * rows match no branch and get two empty labels.
     */
    public void setBottomButtonsText() {
        String leftText = "", rightText = "";
        if (this.eStatus == CommonMethods.ListingStatus.eActivate) {
            leftText = myContext.getResources().getString(R.string.id_refresh_boost);
            if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
            ) {
                rightText = myContext.getResources().getString(R.string.id_de_active);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_unavailable);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_sold_it);
                // Classified listings, and property listings for sale, get the blue outlined style
                // for their sold button.
                right_button.setBackgroundResource(R.drawable.home_row_blue_bg_v3_empty);
                text_right_button.setTextColor(myContext.getResources().getColor(R.color.blue_button_color));
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                if (myListing.isSale) {
                    rightText = myContext.getResources().getString(R.string.id_sold_it);
                    right_button.setBackgroundResource(R.drawable.home_row_blue_bg_v3_empty);
                    text_right_button.setTextColor(myContext.getResources().getColor(R.color.blue_button_color));
                } else {
                    rightText = myContext.getResources().getString(R.string.id_leased_it);
                }
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_vacancy_filled);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_event_closed);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_task_assigned);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_got_it);
            }
        } else if (this.eStatus == CommonMethods.ListingStatus.eExpire) {
            leftText = myContext.getResources().getString(R.string.id_refresh_boost);
            rightText = myContext.getResources().getString(R.string.id_de_active);
            if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
                leftText = myContext.getResources().getString(R.string.id_edit);
            }
            if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_list_again);
            }
        } else if (this.eStatus == CommonMethods.ListingStatus.eDeActive) {
            // Community listings match the list-again branch first, so the later branch that also
            // names community gives it activate only in theory; business, property, auto and RV
            // listings get activate.
            leftText = myContext.getResources().getString(R.string.id_edit);
            if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_available);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)
                    || myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)
                    || myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
                rightText = myContext.getResources().getString(R.string.id_list_again);
            } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ||
                    myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
            ) {
                rightText = myContext.getResources().getString(R.string.id_activate);
            }
        } else if (this.eStatus == CommonMethods.ListingStatus.eUnderReview) {
            leftText = myContext.getResources().getString(R.string.id_refresh_boost);
            rightText = myContext.getResources().getString(R.string.id_under_review);
        }

        // An Edit label on the left switches that button to the blue outlined style.
        if (leftText.equalsIgnoreCase(myContext.getResources().getString(R.string.id_edit))) {
            left_button.setBackgroundResource(R.drawable.home_row_blue_bg_v3_empty);
            text_left_button.setTextColor(myContext.getResources().getColor(R.color.blue_button_color));
        }

        this.text_right_button.setText(rightText);
        this.text_left_button.setText(leftText);
        // Redraws the expiry strip and rating as well, so callers that change eStatus only need
        // this one call.
        this.updateExpiresList();
        updateRating(this.eStatus);
    }

    /**
     * Sends new event start and end times in seconds to the update-event-dates endpoint. A modal
     * progress dialog that cannot be cancelled blocks the screen until refreshProfileHandler
     * dismisses it. A 200 reply is parsed and sent as what 1; any other status sends the server's
     * body text as what 0, or what -1 when the body is empty; an exception sends the
     * network-failure text as what 0.
     */
    public void updateEventOpenCloseDate(final long nOpeningDate, final long nClosingDate) {

        progressDialog = ProgressDialog.show(this.myContext, "",
                this.myContext.getResources().getString(R.string.id_activating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    String csURL = "";
                    JSONObject paramJsonObject = new JSONObject();

                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataJsonObject = new JSONObject();

                    csURL = "/updateeventdates";

                    dataJsonObject.put("id", myListing.csID);
                    dataJsonObject.put("event_start_date", nOpeningDate);
                    dataJsonObject.put("event_end_date", nClosingDate);
                    jsonObject.put("data", dataJsonObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "EventInfo Activate Param = " + jsonObject.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + csURL, jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        Log.e(AppConstants.TAG, "Refresh Result = " + csContentData);
                        JSONObject resultJsonObject = new JSONObject(csContentData);
                        refreshProfileHandler.obtainMessage(1, resultJsonObject).sendToTarget();
                    } else {

                        String csError = appResponse.getContentData();
                        if (csError != null && csError.length() > 0) {
                            refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                        } else {
                            refreshProfileHandler.sendEmptyMessage(-1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Same flow as the event update, sending only the new closing time in seconds to the
     * update-job-date endpoint; the reply goes through the same refresh handler.
     */
    public void updateJobOpenDate(final long nClosingDate) {

        progressDialog = ProgressDialog.show(this.myContext, "",
                this.myContext.getResources().getString(R.string.id_activating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    String csURL = "";
                    JSONObject paramJsonObject = new JSONObject();

                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataJsonObject = new JSONObject();

                    csURL = "/updatejobdate";

                    dataJsonObject.put("id", myListing.csID);
                    dataJsonObject.put("closing_date", nClosingDate);
                    jsonObject.put("data", dataJsonObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "JobInfo Refresh Param = " + jsonObject.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + csURL, jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        Log.e(AppConstants.TAG, "Refresh Result = " + csContentData);
                        JSONObject resultJsonObject = new JSONObject(csContentData);
                        refreshProfileHandler.obtainMessage(1, resultJsonObject).sendToTarget();
                    } else {

                        String csError = appResponse.getContentData();
                        if (csError != null && csError.length() > 0) {
                            refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                        } else {
                            refreshProfileHandler.sendEmptyMessage(-1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Refreshes the listing on the server: post listings use the refresh-post endpoint and other
     * listings the plain refresh endpoint, and RV listings are sent as the auto type. Unlike the
     * date updates, any non-200 status shows the generic network-failure text instead of the
     * server's body.
     */
    public void refreshToBoost() {
        progressDialog = ProgressDialog.show(this.myContext, "",
                this.myContext.getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    String csURL = "";
                    JSONObject paramJsonObject = new JSONObject();

                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataJsonObject = new JSONObject();

                    if (myListing.eListingType == listing.ListingType.ePost) {
                        csURL = "/refreshpost";
                    } else {
                        csURL = "/refresh";
                    }

                    dataJsonObject.put("id", myListing.csID);
                    String csListingType = myListing.listingType.csOptionID;
                    if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
                        csListingType = ListingOptions.getAutoOption(myContext).csOptionID;
                    }
                    dataJsonObject.put("type", csListingType);

                    jsonObject.put("data", dataJsonObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Refresh Param = " + jsonObject.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + csURL, jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        Log.e(AppConstants.TAG, "Refresh Result = " + csContentData);
                        JSONObject resultJsonObject = new JSONObject(csContentData);
                        refreshProfileHandler.obtainMessage(1, resultJsonObject).sendToTarget();
                    } else {
                        String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                        refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Created on the thread that builds this object, so its messages run on that thread's looper;
     * when the row is built on the main thread, the view updates below run there. It handles
     * replies for refresh and for the job and event date updates.
     */
    Handler refreshProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed first for every message, including what -1, which
            // then shows nothing.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The reply is read as an object under "result" with a "status" field. On
                    // success, auto, RV and property posts take the new update time; other posts
                    // take the new expiry in minutes and, if it is above zero, become active in
                    // both the working status and the listing; non-post listings take the update
                    // time. A failure with a code shows the server's reason, and a reply without
                    // "result" changes nothing.
                    if (jsonObject.has("result")) {
                        jsonObject = jsonObject.getJSONObject("result");
                        String csStatus = jsonObject.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            if (myListing.eListingType == listing.ListingType.ePost) {
                                if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ||
                                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                                    long updateDate = jsonObject.getLong("updatedate");
                                    myListing.updateDate = updateDate;
                                    myListingListener.updateRefresh();
                                } else {
                                    nExpires = jsonObject.getInt("expires");
                                    myListing.nExpires = nExpires;
                                    if (nExpires > 0) {
                                        eStatus = CommonMethods.ListingStatus.eActivate;
                                        myListing.eStatus = CommonMethods.ListingStatus.eActivate;
                                        setBottomButtonsText();
                                    }

                                    updateExpiresList();
                                    myListingListener.updateRefresh();
                                }
                            } else {
                                long updateDate = jsonObject.getLong("updatedate");
                                myListing.updateDate = updateDate;
                                myListingListener.updateRefresh();
                            }
                            setBottomButtonsText();
                        } else if (jsonObject.has("code")) {
                            String csCode = jsonObject.getString("code");
                            String csMessage = jsonObject.getString("reason");
                            CommonMethods.showMessageBox("", csMessage, myContext);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete reply shows the parser's message in a dialog.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * Confirmation dialog with a type-specific message. OK sends the current working status;
     * Cancel toggles eStatus, undoing a toggle made before the dialog was shown.
     */
    public void DeActivateListingAlert() {
        try {
            String csMessage = this.getDeActivateAlertMsgString();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            alertDialogBuilder.setMessage(csMessage);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_confirmation_msg));
            // set positive button: Yes message
            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    activateListing("", "", false);
                    dialog.cancel();
                }
            });
            // set negative button: No message
            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    eStatus = eStatus == CommonMethods.ListingStatus.eDeActive ? CommonMethods.ListingStatus.eActivate : CommonMethods.ListingStatus.eDeActive;
                    dialog.cancel();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the confirmation text by listing type. Property, auto and RV listings match no
     * branch and get an empty message. Classified and task listings fill a shared template with a
     * name and a quoted title, for example the item word and the sold word wrapped in single
     * quotes.
     */
    public String getDeActivateAlertMsgString() {
        String csMessage = "";
        if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)) {
            csMessage = myContext.getResources().getString(R.string.id_de_activate_business_alert_msg);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)) {
            csMessage = myContext.getResources().getString(R.string.id_deactivate_community_alert_msg);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID)) {
            csMessage = myContext.getResources().getString(R.string.id_de_activate_worker_alert_msg);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
            csMessage = myContext.getResources().getString(R.string.id_deactivate_job_alert_msg);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
            csMessage = myContext.getResources().getString(R.string.id_deactivate_event_alert_msg);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            String csTitle = "'" + myContext.getResources().getString(R.string.id_sold) + "'";
            String csName = myContext.getResources().getString(R.string.id_item);
            csMessage = String.format(myContext.getResources().getString(R.string.id_deactivate_alert_msg),
                    csName, csTitle);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
            String csTitle = "'" + myContext.getResources().getString(R.string.id_assigned) + "'";
            String csName = myContext.getResources().getString(R.string.id_task_post);
            csMessage = String.format(myContext.getResources().getString(R.string.id_deactivate_alert_msg),
                    csName, csTitle);
        } else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
            csMessage = myContext.getResources().getString(R.string.id_de_activate_wanted_alert_msg);
        }
        return csMessage;
    }

    /**
     * Sends the working status as the listing's new status, so callers must set eStatus to the
     * target value before calling. Most callers pass empty amount and quantity. The progress text
     * is the deactivating one only when the target is deactivated. A 200 reply goes to the handler
     * as what 2 when the promotion link should follow, else as what 1; any other status sends what
     * -1, and an exception sends what 0 with the network-failure text.
     */
    public void activateListing(String csQuantity, String csPrice, final boolean isOpenPromotion) {
        String csMessage = myContext.getResources().getString(R.string.id_activating);
        if (eStatus == CommonMethods.ListingStatus.eDeActive) {
            csMessage = myContext.getResources().getString(R.string.id_deactivating);
        }

        progressDialog = ProgressDialog.show(this.myContext, "",
                csMessage, true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject paramJsonObject = new JSONObject();

                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("id", myListing.csID);
                    String csListingType = myListing.listingType.csOptionID;
                    // RV listings are sent under the AppConstants auto code, compared without
                    // regard to case.
                    if (csListingType.equalsIgnoreCase(AppConstants.RV_POST)) {
                        csListingType = AppConstants.AUTO;
                    }
                    dataJsonObject.put("type", csListingType);
                    dataJsonObject.put("status", eStatus.getValue());
                    dataJsonObject.put("amount", csPrice);
                    dataJsonObject.put("qty", csQuantity);
                    jsonObject.put("data", dataJsonObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Param", jsonObject.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate", jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        JSONObject resultJsonObject = new JSONObject(csContentData);
                        Logger.errorLog(csContentData);

                        if (isOpenPromotion) {
                            activateDeActivateListingHandler.obtainMessage(2, resultJsonObject).sendToTarget();
                        } else {
                            activateDeActivateListingHandler.obtainMessage(1, resultJsonObject).sendToTarget();
                        }
                    } else {
                        activateDeActivateListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    activateDeActivateListingHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        });
        thread.start();
    }


    /**
     * Applies the activate reply on the handler's thread after dismissing the progress dialog. A
     * top-level success keeps the new status, takes any new expiry minutes, redraws and notifies
     * the listener. Otherwise, if there is a "result" object, the status is toggled back, redrawn
     * and reported, and a coded failure shows the server's reason.
     */
    Handler activateDeActivateListingHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1 || msg.what == 2) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String csSuccess = jsonObject.optString("status");
                    if (csSuccess.equalsIgnoreCase("success")) {
                        if (jsonObject.has("expires")) {
                            nExpires = jsonObject.getInt("expires");
                        }
                        setBottomButtonsText();
                        setDeActivateView();
                        myListingListener.onActivateDeActivateListing(eStatus);
                        myListingListener.updateRefresh();
                    } else if (jsonObject.has("result")) {
                        eStatus = eStatus == CommonMethods.ListingStatus.eDeActive ? CommonMethods.ListingStatus.eActivate : CommonMethods.ListingStatus.eDeActive;
                        setBottomButtonsText();
                        setDeActivateView();
                        myListingListener.onActivateDeActivateListing(eStatus);
                        jsonObject = jsonObject.getJSONObject("result");
                        csSuccess = jsonObject.getString("status");
                        if (!csSuccess.equalsIgnoreCase("success")) {
                            if (jsonObject.has("code")) {
                                String csCode = jsonObject.getString("code");
                                String csMessage = jsonObject.getString("reason");
                                CommonMethods.showMessageBox("", csMessage, myContext);
                            }
                        }
                    }

                    // For what 2 the billboard link opens once the reply has been handled, in the
                    // browser.
                    if (msg.what == 2) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(createPromotionLink()));
                        myContext.startActivity(browserIntent);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else {
                // A non-200 reply (what -1) or an exception (what 0) toggles the working status
                // back; only what 0 carries text to show.
                eStatus = eStatus == CommonMethods.ListingStatus.eDeActive ? CommonMethods.ListingStatus.eActivate : CommonMethods.ListingStatus.eDeActive;
                if (msg.what == 0) {
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                }
            }
        }
    };

    /**
     * Colours and fills the expiry strip. The first block colours strip and text by time left: red
     * at zero or less, orange up to 120 minutes, gray above. The strip is then set to green, and
     * only the deactivated (red) and expired (orange) branches below change it again; active
     * business, worker, community, RV, auto and property listings get gray text.
     */
    public void updateExpiresList() {
        if (this.nExpires <= 0) {

            this.statusLayout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.holo_red_dark, myContext));
            this.textExpire.setTextColor(CommonMethods.getAppColor(android.R.color.holo_red_dark, myContext));
        } else if (this.nExpires <= 120) {
            this.statusLayout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.holo_orange_dark, myContext));
            this.textExpire.setTextColor(CommonMethods.getAppColor(android.R.color.holo_orange_dark, myContext));
        } else {
            this.statusLayout.setBackgroundColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
            this.textExpire.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        }
        this.statusLayout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.holo_green_dark, myContext));
        if (this.eStatus == CommonMethods.ListingStatus.eDeActive) {
            String csExpiredMsg = myContext.getResources().getString(R.string.id_de_activated);
            this.statusLayout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.holo_red_dark, myContext));
            this.textExpire.setTextColor(CommonMethods.getAppColor(android.R.color.holo_red_dark, myContext));
        } else if (this.eStatus == CommonMethods.ListingStatus.eActivate &&
                (myListing.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionName) ||
                        myListing.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionName) ||
                        myListing.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionName)
                        || myListing.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionName)
                        || myListing.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionName)
                        || myListing.listingType.csOptionName.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionName))) {
            String csRefreshedAgo = getLastRefreshedDate(myListing.updateDate);
            this.textExpire.setTextColor(myContext.getResources().getColor(R.color.text_gray_color));
        } else if (this.eStatus == CommonMethods.ListingStatus.eExpire) {
            String csExpireAgo = myContext.getResources().getString(R.string.id_expired);
            this.statusLayout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.holo_orange_dark, myContext));
            this.textExpire.setTextColor(CommonMethods.getAppColor(android.R.color.holo_orange_dark, myContext));
        }

        // Same countdown rules as in init, except that zero or less shows the expired text in
        // gray. For example, 90 minutes is converted by getHoursFromMinutes and, if that gives
        // under 24, is shown with the hours text.
        String csExpiredMsg;
        if (nExpires <= 0) {
            csExpiredMsg = myContext.getResources().getString(R.string.id_expired);
            this.textExpire.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else if (nExpires < 60) {
            if (nExpires == 1) {
                csExpiredMsg = myContext.getResources().getString(R.string.id_expires_in_one_minute);
            } else {
                csExpiredMsg = String.format(myContext.getResources().getString(R.string.id_expires_in_x_minutes),
                        nExpires);
            }
        } else {
            int nHours = CommonMethods.getHoursFromMinutes(nExpires);
            if (nHours < 24) {
                if (nHours == 1) {
                    csExpiredMsg = myContext.getResources().getString(R.string.id_expires_in_one_hour);
                } else {
                    csExpiredMsg = String.format(myContext.getResources().getString(R.string.id_expires_in_x_hours),
                            nHours);
                }
            } else {
                int nDays = CommonMethods.getDaysFromMinutes(nExpires);
                if (nDays == 1) {
                    csExpiredMsg = myContext.getResources().getString(R.string.id_expires_in_one_day);
                } else {
                    csExpiredMsg = String.format(myContext.getResources().getString(R.string.id_expires_in_x_days),
                            nDays);
                }
            }
        }
        this.textExpire.setText(csExpiredMsg);
    }

    /**
     * Asks the listener to refresh the list.
     */
    public void openProfileListing(ProfileInfo profileInfo) {
        myListingListener.updateRefresh();
    }

    /**
     * Asks the listener to refresh, logs an edit event for the home screen, then opens the edit
     * screen.
     */
    public void openListing() {
        myListingListener.updateRefresh();

        CommonMethods.addActionPerformedEventSectionOnFlurry("MY_HOME", "My_Listing", "Edited");
        this.EditListing();
    }

    /**
     * Dialog asking for a quantity and price before activating. Save sends the trimmed entries as
     * amount and quantity; the second button activates with both empty; the close icon dismisses
     * without any request. Each activating path sends the current working status.
     */
    public void popupForAmountAndPrice() {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addAmountPriceView = inflater.inflate(R.layout.popup_amount_price, null);

        ImageView cancel_image = (ImageView) addAmountPriceView.findViewById(R.id.btn_popup_cancel);
        TextView popup_title = (TextView) addAmountPriceView.findViewById(R.id.popup_title);
        EditText edit_quantity = (EditText) addAmountPriceView.findViewById(R.id.edit_quantity);
        EditText edit_price = (EditText) addAmountPriceView.findViewById(R.id.edit_price);
        LinearLayout btn_save = (LinearLayout) addAmountPriceView.findViewById(R.id.btn_save);
        LinearLayout btnCancel = (LinearLayout) addAmountPriceView.findViewById(R.id.btnCancel);


        final Dialog addAmountPriceDialog = new Dialog(myContext);
        addAmountPriceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addAmountPriceDialog.setContentView(addAmountPriceView);
        addAmountPriceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Exit");
                addAmountPriceDialog.dismiss();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Save_The_Cart");

                String quantity = edit_quantity.getText().toString().trim();
                String price = edit_price.getText().toString().trim();
                activateListing(quantity, price, false);
                addAmountPriceDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Proceed_To_Checkout");

                activateListing("", "", false);
                addAmountPriceDialog.dismiss();
            }
        });

        addAmountPriceDialog.show();
    }

    /**
     * Works from myListing.updateDate in seconds, converted to milliseconds. The age in days is
     * the gap divided by 86,400,000 as a float, taken as 0 below one day and rounded otherwise:
     * 30.4 days rounds to 30 and still gets the TimeDifference text, while 30.6 rounds to 31 and
     * gets the over-xx-days text.
     */
    private String getLastRefreshedDate(long updateDate) {
        long today = System.currentTimeMillis();
        long tempCreatedDate = myListing.updateDate * 1000;
        float dayTime = (1000 * 60 * 60 * 24);
        float refreshDate = today - tempCreatedDate;
        float diffrence = refreshDate / dayTime;
        long daysDifferenceInGmt = Math.round(diffrence < 1 ? 0 : diffrence);


        if (daysDifferenceInGmt > 30) {
            return myContext.getResources().getString(R.string.id_refreshed) + " " +
                    myContext.getResources().getString(R.string.id_over_xx_days_ago);
        }
        TimeDifference timeDifference = new TimeDifference(today, tempCreatedDate, false, myContext);
        String refreshedTime = String.format(myContext.getResources().getString(R.string.id_refreshed_ago),
                timeDifference.getDifferenceString().toLowerCase());
        return refreshedTime;
    }

    /**
     * Hides the rating row and all stars, then for a rating above zero shows the row unless the
     * listing is under review and reveals one star for each whole point up to five; a rating of 3
     * shows the first three stars.
     */
    private void updateRating(CommonMethods.ListingStatus eStatus) {
        ratingLayout.setVisibility(View.GONE);
        this.star_1.setVisibility(View.GONE);
        this.star_2.setVisibility(View.GONE);
        this.star_3.setVisibility(View.GONE);
        this.star_4.setVisibility(View.GONE);
        this.star_5.setVisibility(View.GONE);

        if (myListing.nRating > 0) {

            if (eStatus != CommonMethods.ListingStatus.eUnderReview) {
                ratingLayout.setVisibility(View.VISIBLE);
            }

            if (myListing.nRating >= 1) {
                this.star_1.setVisibility(View.VISIBLE);
            }
            if (myListing.nRating >= 2) {
                this.star_2.setVisibility(View.VISIBLE);
            }
            if (myListing.nRating >= 3) {
                this.star_3.setVisibility(View.VISIBLE);
            }
            if (myListing.nRating >= 4) {
                this.star_4.setVisibility(View.VISIBLE);
            }
            if (myListing.nRating >= 5) {
                this.star_5.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fling thresholds used by MyGestureDetector: positions are in pixels and velocity in pixels
     * per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Start and latest horizontal touch positions of the current drag.
     */
    private float x1, x2;

    /**
     * Fling handler that ignores gestures drifting more than 250 px vertically and shows a toast
     * for a leftward fling longer than 120 px and faster than 200 px/s; the rightward branch does
     * nothing. It always returns false, so it never consumes the event, and any exception, such as
     * from a missing first event, is swallowed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Toast.makeText(myContext, "Left", Toast.LENGTH_LONG).show();

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                }
            } catch (Exception e) {
            }
            return false;
        }

    }

    /**
     * Callbacks the owning screen implements: removal after a delete, vertical swipes passed up,
     * popup-mode taps with the listing's id, name and type, the new status after an activate or
     * deactivate, and a general refresh whenever the row's data may have changed.
     */
    public interface MyListingListener extends EventListener {
        void onListingRemove();

        void onSwipeUp();

        void onSwipeDown();

        void getListingInfo(String csListingId, String csListingName, OptionType listingType);

        void onActivateDeActivateListing(CommonMethods.ListingStatus eListingStatus);

        void updateRefresh();
    }

}

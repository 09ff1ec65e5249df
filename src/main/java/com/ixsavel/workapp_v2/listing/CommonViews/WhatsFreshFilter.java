/*
 * Runs a dialog where the user picks which categories to include, keeping the chosen category tags
 * as strings in filterList. openWhatsFreshDialog inflates the layout, wires each category row to
 * toggle, shows the dialog, then asks WhatsFreshApiCall for the saved filter, whose reply repaints
 * the check icons through getAllChild. Tapping apply sends the list through whatsFreshCall, which
 * replaces it with the single tag "0" when every category is chosen; on success it closes the
 * dialog and notifies the listener. The all-selected state lives in isAllSelected, and toggle
 * keeps it in step with the list's size.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.whats_fresh.WhatsFreshApiCall;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class WhatsFreshFilter implements View.OnClickListener {
    Context myContext;
    private Dialog whatsFreshFilerDialog;
    /**
     * Selected category tags, one entry per row tag. "0" is added with the full set by
     * FillAllList, and whatsFreshCall sends it alone when all categories are chosen.
     */
    private List<String> filterList = new ArrayList<>();
    /**
     * Starts null. setListener must be called before an apply succeeds, because the success
     * callback calls this field without a null check.
     */
    private WhatsFreshFilterListener whatsFreshFilterListener = null;
    /**
     * The two row containers whose children getAllChild repaints; they are bound again each time
     * the dialog opens.
     */
    private LinearLayout parentLayout1, parentLayout2;
    private ImageView allSelectIcon;
    /**
     * True when every category is chosen. The all row and toggle flip it, and whatsFreshCall reads
     * it to reduce the request to "0".
     */
    private boolean isAllSelected = false;
    private LayoutInflater Inflater;

    // Constructor for use this class
    public WhatsFreshFilter(Context context) {
        myContext = context;
        // The inflater is obtained once from the context and reused each time the dialog opens.
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // region - Listener used to send status to parent
    public interface WhatsFreshFilterListener extends EventListener
    {
        void onSuccess();
    }

    public void setListener(WhatsFreshFilterListener whatsFreshFilterListener)
    {
        this.whatsFreshFilterListener = whatsFreshFilterListener;
    }

    // endregion
    public void openWhatsFreshDialog() {

        // null parent view because it goes in the dialog layout
        View mainView = Inflater.inflate(R.layout.whatsfresh_filter_layout, null);
        ImageView cancelIcon = mainView.findViewById(R.id.cancelIcon);

        allSelectIcon = mainView.findViewById(R.id.allSelectIcon);
        ImageView businessSelectIcon = mainView.findViewById(R.id.businessSelectIcon);
        ImageView jobsSelectIcon = mainView.findViewById(R.id.jobsSelectIcon);
        ImageView rvAutoSelectIcon = mainView.findViewById(R.id.rvAutoSelectIcon);
        ImageView workersSelectIcon = mainView.findViewById(R.id.workersSelectIcon);
        ImageView classifiedsSelectIcon = mainView.findViewById(R.id.classifiedsSelectIcon);
        ImageView realEstateSelectIcon = mainView.findViewById(R.id.realEstateSelectIcon);
        ImageView autoSelectIcon = mainView.findViewById(R.id.autoSelectIcon);
        ImageView communitySelectIcon = mainView.findViewById(R.id.communitySelectIcon);
        ImageView eventsSelectIcon = mainView.findViewById(R.id.eventsSelectIcon);
        ImageView wantedSelectIcon = mainView.findViewById(R.id.wantedSelectIcon);

        RelativeLayout allLayout = mainView.findViewById(R.id.allLayout);
        RelativeLayout businessLayout = mainView.findViewById(R.id.businessLayout);
        RelativeLayout communityLayout = mainView.findViewById(R.id.communityLayout);
        RelativeLayout rvAutoLayout = mainView.findViewById(R.id.rvAutoLayout);
        RelativeLayout eventLayout = mainView.findViewById(R.id.eventLayout);
        RelativeLayout jobsLayout = mainView.findViewById(R.id.jobsLayout);
        RelativeLayout realEstateLayout = mainView.findViewById(R.id.realEstateLayout);
        RelativeLayout wantedLayout = mainView.findViewById(R.id.wantedLayout);
        RelativeLayout workerLayout = mainView.findViewById(R.id.workerLayout);
        RelativeLayout classifiedLayout = mainView.findViewById(R.id.classifiedLayout);
        RelativeLayout autoLayout = mainView.findViewById(R.id.autoLayout);

        parentLayout1 = mainView.findViewById(R.id.parentLayout1);
        parentLayout2 = mainView.findViewById(R.id.parentLayout2);

        RelativeLayout applyFilterLayout = mainView.findViewById(R.id.layoutApplyFilter);


        TextView allText = mainView.findViewById(R.id.allText);
        TextView businessText = mainView.findViewById(R.id.businessText);
        TextView communityText = mainView.findViewById(R.id.communityText);
        TextView jobsText = mainView.findViewById(R.id.jobsText);
        TextView autoText = mainView.findViewById(R.id.autoText);
        TextView realEstateText = mainView.findViewById(R.id.realEstateText);
        TextView wantedText = mainView.findViewById(R.id.wantedtext);
        TextView workerText = mainView.findViewById(R.id.workerText);
        TextView classifiedText = mainView.findViewById(R.id.classifiedText);
        TextView rvAutoText = mainView.findViewById(R.id.rvAutoText);
        TextView eventText = mainView.findViewById(R.id.eventText);
        // This class handles the cancel and apply clicks in onClick; the rows use their own
        // listeners.
        cancelIcon.setOnClickListener(this);
        applyFilterLayout.setOnClickListener(this);

        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting all clears the list before refilling it, because FillAllList only
                // appends and would otherwise duplicate tags; getAllChild then repaints the row
                // icons. Deselecting leaves the list empty and also resets the all icon directly.
                if (!isAllSelected) {
                    filterList.clear();
                    FillAllList();
                    getAllChild(filterList);
                    isAllSelected = true;
                } else {
                    allSelectIcon.setImageResource(R.drawable.ic_wf_filter_unselect);
                    filterList.clear();
                    getAllChild(filterList);
                    isAllSelected = false;
                }
            }
        });
        businessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each category row toggles its own tag. A row must be a ViewGroup whose first
                // child is its check ImageView and whose tag is its category id.
                toggle(view);
            }
        });
        communityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        rvAutoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        workerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        wantedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        realEstateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        jobsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });
        classifiedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(view);
            }
        });

        whatsFreshFilerDialog = new Dialog(myContext);
        whatsFreshFilerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        whatsFreshFilerDialog.setContentView(mainView);
        // The dialog is not cancelable, so back or outside taps do not close it. Only the cancel
        // icon, a successful apply or an API error dismisses it.
        whatsFreshFilerDialog.setCancelable(false);
        whatsFreshFilerDialog.show();
        // The saved filter is requested after parentLayout1 and parentLayout2 are bound, because
        // the reply repaints their rows.
        getWhatsFreshFIlterCall();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the two clicks registered with this class; any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.cancelIcon:
                whatsFreshFilerDialog.dismiss();
                break;

            case R.id.layoutApplyFilter:
                // An empty selection sends nothing and shows a prompt instead.
                if (filterList.size() > 0) {
                    whatsFreshCall(filterList);

                } else {
                    CommonMethods.showMessageBox("", myContext.getString(R.string.filter_select_text), myContext);
                }
                break;
        }
    }

    public void toggle(View view) {
        // The icon is the row's first child; a row without a tag throws on toString.
        ImageView linearLayoutContainer = (ImageView) ((ViewGroup) view).getChildAt(0);
        String filterItem = view.getTag().toString();

        if (filterList.contains(filterItem)) {
            filterList.remove(filterItem);
            linearLayoutContainer.setImageResource(R.drawable.ic_wf_filter_unselect);
        } else {
            filterList.add(filterItem);
            linearLayoutContainer.setImageResource(R.drawable.ic_wf_filter_select);
        }

        // Trace: with all selected the list holds 11 tags, and tapping a row removes one, leaving
        // 10. This branch then drops "0" (leaving 9) and turns the all state off. It runs before
        // the next test, so the 10-item list just cut from 11 is not marked as all again.
        if (isAllSelected && filterList.size() <= 10){
            filterList.remove("0");
            isAllSelected = false;
            allSelectIcon.setImageResource(R.drawable.ic_wf_filter_unselect);
        }

        // Ten tags equals the ten tags other than "0" in FillAllList, reached by choosing rows one
        // at a time, so the all state turns on. "0" itself is not added here, because
        // whatsFreshCall supplies it.
        if (filterList.size() == 10){
            isAllSelected = true;
            allSelectIcon.setImageResource(R.drawable.ic_wf_filter_select);
        }
    }

    public void whatsFreshCall(List<String> filterList) {
        // This clears the given list, which is the field filterList when called from onClick, so
        // after an all-selected apply the field holds only "0".
        if (isAllSelected) {
            filterList.clear();
            filterList.add("0");
        }

        WhatsFreshApiCall whatsFreshApiCall = new WhatsFreshApiCall(myContext, filterList);
        // The save request leaves onGetSuccess empty. Success closes the dialog and notifies the
        // parent, and an error only closes it.
        whatsFreshApiCall.setListener(new WhatsFreshApiCall.WhatsFreshFilterInfoListener() {
            @Override
            public void onGetSuccess(List<String> filterList) {

            }


            @Override
            public void onSuccess() {
                whatsFreshFilerDialog.dismiss();
                whatsFreshFilterListener.onSuccess();
            }

            @Override
            public void onError() {
                whatsFreshFilerDialog.dismiss();

            }
        });
        whatsFreshApiCall.whatsFreshFilter();
    }

    public void getWhatsFreshFIlterCall() {
        // The current list is passed, but the reply replaces the field with the list the server
        // returns.
        WhatsFreshApiCall whatsFreshApiCall = new WhatsFreshApiCall(myContext, filterList);
        whatsFreshApiCall.setListener(new WhatsFreshApiCall.WhatsFreshFilterInfoListener() {
            @Override
            public void onGetSuccess(List<String> filterList) {
                WhatsFreshFilter.this.filterList = filterList;
                // An empty saved filter is read as all categories: FillAllList fills the field,
                // which is the same list just received, with 11 tags, and every row is marked.
                // Otherwise only the returned tags are marked, and the all state is off.
                if (filterList.size() == 0) {
                    FillAllList();
                    isAllSelected = true;
                    getAllChild(filterList);

                } else {
                    isAllSelected = false;
                    getAllChild(filterList);
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // A failed load closes the dialog without changing the selection.
                whatsFreshFilerDialog.dismiss();
            }
        });
        whatsFreshApiCall.getWhatsFreshFilter();
    }

    /**
     * Repaints both row containers: a row's icon shows selected exactly when its tag is in the
     * given list. Every child must be a ViewGroup with a tag and an ImageView first, or the cast
     * or toString throws.
     */
    public void getAllChild(List<String> receiveFilterList) {

//    ---------- for change the UI in parentLayout 1----------------------
        int parentLayout1Count = parentLayout1.getChildCount();
        for (int i = 0; i < parentLayout1Count; i++) {
            View childAt = parentLayout1.getChildAt(i);
            ImageView tittleImageView = (ImageView) ((ViewGroup) childAt).getChildAt(0);

            String currentTag = childAt.getTag().toString();

            if (receiveFilterList.contains(currentTag)) {
                tittleImageView.setImageResource(R.drawable.ic_wf_filter_select);

            } else {
                tittleImageView.setImageResource(R.drawable.ic_wf_filter_unselect);

            }
        }

//       ---------- for change the UI in parentLayout 2----------------------

        int parentLayout2Count = parentLayout2.getChildCount();
        for (int i = 0; i < parentLayout2Count; i++) {
            View childAt = parentLayout2.getChildAt(i);
            ImageView tittleImageView = (ImageView) ((ViewGroup) childAt).getChildAt(0);

            String currentTag = childAt.getTag().toString();

            if (receiveFilterList.contains(currentTag)) {
                tittleImageView.setImageResource(R.drawable.ic_wf_filter_select);

            } else {
                tittleImageView.setImageResource(R.drawable.ic_wf_filter_unselect);

            }
        }
    }

    public void FillAllList() {
//    For fill the all tag
        filterList.add("0");
        filterList.add("1");
        filterList.add("2");
        filterList.add("4");
        filterList.add("5");
        filterList.add("7");
        filterList.add("8");
        filterList.add("17");
        filterList.add("20");
        filterList.add("18");
        filterList.add("19");

    }
}

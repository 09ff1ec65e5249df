/*
 * Shows a picker of listing kinds and opens the matching add screen for the one the user taps.
 * onCreate wires the rows, the cancel button, the side drawer and the result launcher. Each resume
 * rebinds the shared bottom bar, and each pause unregisters its receiver. A row tap turns the view
 * id into a ListingOptions option id, and openActivity turns that id back into a screen class.
 * When the launched screen returns RESULT_OK, the back stack is cleared and the app restarts at
 * MyHomeActivity.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AddAutoActivity;
import com.ixsavel.workapp_v2.listing.business.add_business.AddBusinessActivity;
import com.ixsavel.workapp_v2.listing.classified.add_classified.AddClassifiedActivity;
import com.ixsavel.workapp_v2.listing.community.add_community.AddCommunityActivity;
import com.ixsavel.workapp_v2.listing.event.add_event.AddEventActivity;
import com.ixsavel.workapp_v2.listing.job.add_job.AddJobActivity;
import com.ixsavel.workapp_v2.listing.property.add_property.AddPropertyActivity;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.AddRVAutoActivity;
import com.ixsavel.workapp_v2.listing.task.add_task.AddTaskActivity;
import com.ixsavel.workapp_v2.listing.wanted.add_wanted.AddWantedActivity;
import com.ixsavel.workapp_v2.listing.worker.add_worker.AddWorkerActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class AddActivity extends GoogleLoginBaseActivity implements View.OnClickListener {

    /**
     * Set to this in init and used as the Context for every helper, dialog and intent, so it is
     * null until init has run.
     */
    AddActivity myContext;
    /**
     * One tappable row per listing kind; all rows share this activity as their click listener.
     */
    LinearLayout add_business_layout, add_jobs_layout, add_workers_layout, add_tasks_layout, add_classifieds_layout, add_auto_layout, add_Community_layout, add_events_layout, add_real_estate_layout, add_wanted_layout, add_feebie_layout;
    ImageView btn_cancel;
    /**
     * Taken from the launching intent; when null or empty the cancel button is hidden.
     */
    String csAddType = "";

    xRefTable xRefTableObject;

    DrawerLayout drawer;
    View menu_navigation;
    MenuNavigationPanel menuNavigationPanel;
    View navigation;
    /**
     * Assigned in navigationBarInit on each resume; onPause dereferences it, so it relies on
     * onResume having run first.
     */
    BottomNavigationBar bottomNavigationBar = null;

    /**
     * Registered during onCreate and reused for every listing screen, so one callback handles
     * results from all of them.
     */
    ActivityResultLauncher<Intent> listingActivityResult = null;

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
        // Repeats the reset already done inside navigationBarInit, so the Add tab never asks to
        // save on return.
        bottomNavigationBar.setRequiredSave(false);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView, or the inflated views would
        // not pick up the Holo theme on old builds.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // Expects the launching intent to carry extras with an "addType" string; a missing extra
        // yields null, which init treats like empty.
        csAddType = getIntent().getExtras().getString("addType");
        init();
        // Runs after init, so the drawer fields are not yet set while init registers click
        // listeners; clicks only arrive later, once both are set.
        MenuNavigationInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other id falls through to the base
        // class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only when this activity is the root of its task does Back ask for confirmation, since
        // finishing it would leave the app; otherwise Back behaves normally.
        if (myContext.isTaskRoot()) {
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    public void exitMessage() {
        try {

            // The dialog is built on a ContextThemeWrapper, so it uses the light device-default
            // dialog theme whatever the activity theme is.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int whichButton) {

                    // Yes finishes the activity; No only dismisses the dialog and leaves the user
                    // on this screen.
                    myContext.finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // Must be the first step, because every listener and helper below receives myContext.
        myContext = this;
        add_business_layout = (LinearLayout) findViewById(R.id.add_business_layout);
        add_jobs_layout = (LinearLayout) findViewById(R.id.add_jobs_layout);
        add_workers_layout = (LinearLayout) findViewById(R.id.add_workers_layout);
        // This field is bound to the add_rv_layout view, so onClick sees its clicks under that id.
        add_tasks_layout = (LinearLayout) findViewById(R.id.add_rv_layout);
        add_classifieds_layout = (LinearLayout) findViewById(R.id.add_classifieds_layout);
        add_auto_layout = (LinearLayout) findViewById(R.id.add_auto_layout);
        add_Community_layout = (LinearLayout) findViewById(R.id.add_Community_layout);
        add_events_layout = (LinearLayout) findViewById(R.id.add_events_layout);
        add_real_estate_layout = (LinearLayout) findViewById(R.id.add_real_estate_layout);
        add_wanted_layout = (LinearLayout) findViewById(R.id.add_wanted_layout);
        add_feebie_layout = (LinearLayout) findViewById(R.id.add_feebie_layout);

        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        btn_cancel.setOnClickListener(this);
        add_business_layout.setOnClickListener(myContext);
        add_jobs_layout.setOnClickListener(myContext);
        add_workers_layout.setOnClickListener(myContext);
        add_real_estate_layout.setOnClickListener(myContext);
        add_tasks_layout.setOnClickListener(myContext);
        add_classifieds_layout.setOnClickListener(myContext);
        add_auto_layout.setOnClickListener(myContext);
        add_Community_layout.setOnClickListener(myContext);
        add_events_layout.setOnClickListener(myContext);
        add_wanted_layout.setOnClickListener(myContext);
        add_feebie_layout.setOnClickListener(myContext);


        // Without an addType there is nothing to cancel back to, so the cancel button is removed
        // from the layout (GONE, taking no space).
        if (csAddType == null || csAddType.length() <= 0) {
            btn_cancel.setVisibility(View.GONE);
        }

        xRefTableObject = new xRefTable(myContext);
        // The callback stores a country list only when the response contains the country type key;
        // other responses are ignored here.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {

                if (response.has(xRefTable.TYPE_COUNTRY))
                    xRefTable.updateCountryList(myContext, response);

            }
        });

        // Must follow setListener, otherwise a request made here would have no listener to receive
        // its response.
        populateCountryList();

        MyInfo myinfo = new MyInfo(myContext);
        myinfo.getMyInfo();

        // AndroidX requires registerForActivityResult before the activity reaches STARTED, which
        // is why this runs from onCreate rather than on click.
        registerActivityResults();
    }

    /**
     * Requests country data only when xRefTable reports the stored list is not yet updated, so
     * repeat visits make no request.
     */
    public void populateCountryList() {


        if (!xRefTable.isCountryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        }

    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        // The bar is obtained through the Application, then attached to this screen's navigation
        // view and marked on its Add button.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eClickedOption) {
                // Not required
            }

            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // LOCKED_CLOSED stops the user from swiping the drawer open but still allows openDrawer
        // from code, as onMenuClick does.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click first closes the drawer, so a row tapped while the menu is open does not leave
        // the menu showing over the next screen.
        drawer.closeDrawer(menu_navigation);

        // Maps each row to an option id, e.g. add_jobs_layout gives getJobOption(...).csOptionID,
        // which openActivity matches to AddJobActivity with an empty csJobID extra.
        switch (id) {
            case R.id.add_Community_layout:
                openActivity(ListingOptions.getCommunityOption(myContext).csOptionID);
                break;
            case R.id.add_auto_layout:
                openActivity(ListingOptions.getAutoOption(myContext).csOptionID);
                break;
            case R.id.add_business_layout:
                openActivity(ListingOptions.getBusinessOption(myContext).csOptionID);
                break;
            case R.id.add_classifieds_layout:
                openActivity(ListingOptions.getClassifiedOption(myContext).csOptionID);
                break;
            case R.id.add_events_layout:
                openActivity(ListingOptions.getEventOption(myContext).csOptionID);
                break;
            case R.id.add_feebie_layout:
                // The add_feebie_layout row is sent to the task option, so it opens
                // AddTaskActivity.
                openActivity(ListingOptions.getTaskOption(myContext).csOptionID);
                break;
            case R.id.add_jobs_layout:
                openActivity(ListingOptions.getJobOption(myContext).csOptionID);
                break;
            case R.id.add_real_estate_layout:
                openActivity(ListingOptions.getPropertyOption(myContext).csOptionID);
                break;
            case R.id.add_rv_layout:
                // The add_rv_layout id (bound to add_tasks_layout in init) is sent to the RV auto
                // option.
                openActivity(ListingOptions.getRvAutoOption(myContext).csOptionID);
                break;
            case R.id.add_wanted_layout:
                openActivity(ListingOptions.getWantedOption(myContext).csOptionID);
                break;
            case R.id.add_workers_layout:
                openActivity(ListingOptions.getWorkerOption(myContext).csOptionID);
                break;
            case R.id.btnCancel:
                // Cancel simply finishes, returning to whichever screen launched this one.
                finish();
                break;
        }

    }

    /**
     * Compares optionId against each option's id ignoring case, in order, so the first matching
     * branch wins; most branches pass an empty ID extra under that screen's own key.
     */
    public void openActivity(String optionId) {
        Intent intent = null;
        if (optionId.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddBusinessActivity.class);
            intent.putExtra("csBusinessID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddWorkerActivity.class);
            intent.putExtra("csWorkerID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddCommunityActivity.class);
            intent.putExtra("csCommunityID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddJobActivity.class);
            intent.putExtra("csJobID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddEventActivity.class);
            intent.putExtra("csEventID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddClassifiedActivity.class);
            intent.putExtra("csSaleItemID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddTaskActivity.class);
            intent.putExtra("csTaskID", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddAutoActivity.class);
            intent.putExtra("csAutoId", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddPropertyActivity.class);
            intent.putExtra("csPropertyId", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddTaskActivity.class);
        } else if (optionId.equalsIgnoreCase(ListingOptions.getWantedOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddWantedActivity.class);
            intent.putExtra("csWantedId", "");
        } else if (optionId.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
            intent = new Intent(myContext, AddRVAutoActivity.class);
            intent.putExtra("csRvAutoId", "");
        }
        // Launching through the registered launcher, rather than startActivity, is what routes the
        // screen's result back to registerActivityResults.
        listingActivityResult.launch(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the rebinding in onResume, so the bar's receiver is registered only while
        // this screen is in front.
        bottomNavigationBar.unRegisterBroadCastReciver();
    }

    public void registerActivityResults() {

        listingActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK triggers navigation; a cancel or any other code leaves
                        // the user on this picker.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent i = new Intent(myContext, MyHomeActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity in the task, this
                            // one included, so home becomes the only screen and Back from it
                            // exits.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            myContext.startActivity(i);
                            // Finishing here as well makes sure this activity does not stay around
                            // once home has started.
                            myContext.finish();
                        }
                    }
                });

    }

}

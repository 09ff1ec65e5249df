/*
 * Shows an about-us HTML text in a WebView, with an OK button that closes the screen and a bottom
 * bar chosen by whether a user ID is stored. The text comes from xRefTable: if the language text
 * is already updated it is read at once, otherwise language data is requested and the listener
 * registered in init loads the text when the response arrives. Back presses close the menu drawer
 * first, and on the task's root activity they ask before exiting. init must run before the
 * navigation setup and populateAboutUs, since it sets myContext and xRefTableObject.
 */
package com.ixsavel.workapp_v2.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class AboutUsActivity extends GoogleLoginBaseActivity implements View.OnClickListener{
    /**
     * Set to this activity in init; the dialog, the navigation bars and the xRefTable calls all
     * use it.
     */
    AboutUsActivity myContext;
    TextView text_ok;
    /**
     * Stays null when no user ID is stored, because MenuNavigationInit is then skipped;
     * onBackPressed checks for that.
     */
    DrawerLayout drawer;
    WebView webView_aboutUs;
    xRefTable xRefTableObject = null;

    /**
     * Empty until text is read; an empty value means nothing is loaded into the WebView.
     */
    String csAboutUs="";

    View navigation;
    View small_navigation;
    View menu_navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_v2);

        init();

        // A non-null, non-empty user ID gets the full bar plus drawer; otherwise only the small
        // bar is shown and no drawer exists.
        if (AppConstants.appContact.csUserID!=null && AppConstants.appContact.csUserID.length()>0) {
            navigationBarInit();
            MenuNavigationInit();
        }else{
            smallNavigationBarInit();
        }

        populateAboutUs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: the first back press only closes it.
        if (drawer!=null && drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        }else {
            // With no activity beneath this one, the default back action would leave the app, so
            // the user is asked first.
            if (myContext.isTaskRoot()) {
                Logger.errorLog("This is root activity");
                this.exitMessage();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void exitMessage(){
        try {
            // The wrapper gives the dialog the light device-default dialog theme whatever the
            // activity's theme is.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder1.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder1.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder1.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    });

            builder1.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadWebView(String csAboutUs){
        // No base URL is given, so the string is rendered as UTF-8 HTML content rather than
        // fetched from a page.
        webView_aboutUs.loadDataWithBaseURL(null, csAboutUs, "text/html", "utf-8", null);
        webView_aboutUs.getSettings().setJavaScriptEnabled( true );
        webView_aboutUs.getSettings().setSaveFormData( true );
        webView_aboutUs.setWebViewClient(new MyWebViewClient());
    }

    // Keeps link navigation inside the WebView
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    public void init(){
        myContext = this;

        webView_aboutUs = (WebView) findViewById(R.id.webView_aboutUs);
        // Transparent so the layout's background shows behind the HTML.
        webView_aboutUs.setBackgroundColor(Color.TRANSPARENT);

        text_ok = (TextView) findViewById(R.id.text_ok);
        text_ok.setOnClickListener(this);

        xRefTableObject = new xRefTable(myContext);
        // The listener is registered here, before populateAboutUs can call getXRefData.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {
                // Responses without language data are ignored and the WebView stays empty.
                if (response.has(xRefTable.TYPE_LANGUAGE)) {
                    xRefTable.updateLanguageText(myContext, response);

                    // The text is read again after the update; an empty result loads nothing.
                    csAboutUs = xRefTable.getAboutUsText(myContext);
                    if (csAboutUs.length()>0) {
                        loadWebView(csAboutUs);
                    }
                }
            }
        });
    }

    public void navigationBarInit(){
        navigation = (View)findViewById(R.id.navigation);
        navigation.setVisibility(View.VISIBLE);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("SETTINGS");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {}

            @Override
            public void onMenuClick() {
                // drawer is assigned by MenuNavigationInit, which always runs directly after this
                // method in onCreate.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    public void smallNavigationBarInit(){
        small_navigation = (View)findViewById(R.id.small_navigation);
        small_navigation.setVisibility(View.VISIBLE);
        SmallBottomNavigationBar smallbottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
        smallbottomNavigationBar.navigationBarInit(myContext,small_navigation);
        // The small bar is shown only to users without an ID, and no button is selected on it.
        smallbottomNavigationBar.setEventName("NEW_USER_WELCOME");
        smallbottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    public void MenuNavigationInit(){
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View)findViewById(R.id.menu_navigation_panel);
        // Locked closed, the drawer cannot be opened by a swipe; openDrawer from the menu button
        // still opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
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
        // The keyboard is hidden before any click is handled.
        CommonMethods.hideSoftKeyboard(myContext);

        switch (id){
            // text_ok is the only view given this listener, so this is the only case.
            case R.id.text_ok:
                this.finish();
                break;
        }
    }

    public void populateAboutUs() {
        // When the text is not yet updated, the fetch is asynchronous and loading happens in the
        // listener set in init; otherwise the stored text is loaded right away.
        if (!xRefTable.isLanguageTextUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
        } else {
            csAboutUs = xRefTable.getAboutUsText(myContext);
            if (csAboutUs.length()>0) {
                loadWebView(csAboutUs);
            }
        }
    }


}

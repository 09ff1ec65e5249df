/*
 * Runs a multi-page sign-up wizard: a ViewPager whose adapter builds one fragment per step, and
 * each step gets a listener that writes the user's answers into this activity's fields and then
 * picks the next page. Navigation goes through signUpFragment and changePage, which use the enum's
 * number as the pager position. The same enum value therefore lands on a different page depending
 * on whether an FB id came in the intent, because that drops the password page and leaves 7 pages
 * instead of 8. Intent extras prefill names, email, password, gender and social ids, a geolocation
 * lookup fills the shared addressInfo, and a background thread downloads a social profile image.
 * Camera or gallery pictures pass a runtime permission check, are copied to the cache, cropped
 * square and handed to the profile picture page for upload, and a successful finish opens
 * WhatsFreshActivity on a cleared task.
 */
package com.ixsavel.workapp_v2.signup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyGeoLocationListener so the lookup started in onCreate reports back through
 * onGetGeoLocation or onGetGeoLocationFailed.
 */
public class SignUpActivity extends AppCompatActivity implements MyGeoLocation.MyGeoLocationListener {


    /**
     * sign_up_pager is declared as a plain ViewPager, but init assigns it the CustomViewPager from
     * the layout.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager sign_up_pager;

    /**
     * csFBImageURL comes from the "url" extra. csFBDownloadImagePath stays empty until
     * downloadFBImage's worker thread finishes a successful download, and the profile picture page
     * reads it as its starting image.
     */
    String csFBImageURL = "", csFBDownloadImagePath = "";

    /**
     * A non-empty csFBId switches the adapter to the 7-page layout and changes several step
     * targets. Names, email and password are prefilled from extras and overwritten by each page's
     * continue callback.
     */
    String csFBId = "", csAppleId = "", csGoogleId = "", csFirstName = "", csLastName = "", csEmailAddress = "", csPassword = "";


    /**
     * The country name comes from the geolocation response; code, dial code and number come from
     * the mobile number page.
     */
    String csCountryName = "";
    String csCountryCode = "";
    String csPhoneNumber = "";
    String csDialCode = "";


    String csLocation = "", csLatitude = "", csLongitude = "", csCountry = "", csCity = "", csState = "", csArea = "", csPostalCode = "";

    /**
     * One address object is shared by the geolocation callback, the phone and city/country pages
     * and the create-account call. Callbacks copy fields into it rather than replacing it, so the
     * object handed to the city and country page stays the one this activity updates.
     */
    AddressInfo addressInfo = new AddressInfo();


    //ProfilePicture File Path Variables
    String csUserProfilePicture = "";
    /**
     * Set by the description page and passed together with the picture path to the finalise page.
     */
    String csUserDescription = "";


    /**
     * The birth year stays 0 unless the birth year page reports one; it and isMale go to the
     * create-account page as they stand.
     */
    int current_selected_year = 0;
    boolean isMale = true;


    ProgressDialog progressDialog;


    /**
     * Set to this in init. The geolocation helper, keyboard, permission and dialog helpers and the
     * home intents all use it, so it must be set before any of them run.
     */
    SignUpActivity myContext;
    LocationManager mLocationManager;
    //region FRAGMENT VARIABLES
    TermsFragment termsFragment = null;
    /**
     * Each page field is assigned when the adapter's getItem builds that page and is null until
     * then. Callbacks on one page call into another page through these fields, so that other page
     * must already be built.
     */
    NameFragment nameFragment = null;

    EmailFragment emailFragment = null;


    MobileNumberFragment phoneNumberFragment = null;

    PasswordFragment passwordFragment = null;

    CityCountryFragment cityCountryFragment = null;

    GenderFragment genderFragment = null;
    BirthYearFragment birthYearFragment = null;
    CreateAccountFragment createAccountFragment = null;


    ProfilePictureFragment profilePictureFragment = null;
    SignUpDescriptionFragment signUpDescriptionFragment = null;
    FinaliseAccountFragment finaliseAccountFragment = null;
    

    //endregion


    //region VARIABLES FOR IMAGE PICK


    String csTempCameraImagePath = "";
    //endregion

    public enum eSignUpFragment {
        /**
         * Values are pager positions in the 8-page layout (no FB id). In the 7-page layout the
         * same number points one step later in the flow: 3 opens city and country, 4 create
         * account, 5 profile picture and 6 finalise.
         */
        eName(0),

        eEmail(1),

        eMobileNumber(2),
        eCreatePassword(3),
        eCityCountry(4),

        eCreateAccount(5),

        eProfilePicture(6),

        eFinalise(7);


        /**
         * Maps 0 to 7 onto the matching value; any other number, negative or above 7, falls back
         * to eName.
         */
        public static eSignUpFragment fromInteger(int value) {
            switch (value) {
                case 0:
                    return eName;
                case 1:
                    return eEmail;
                case 2:
                    return eMobileNumber;
                case 3:
                    return eCreatePassword;
                case 4:
                    return eCityCountry;
                case 5:
                    return eCreateAccount;
                case 6:
                    return eProfilePicture;
                case 7:
                    return eFinalise;

            }
            return eName;
        }


        private final int value;

        private eSignUpFragment(int value) {
            this.value = value;
        }

        /**
         * This number is what changePage passes to the pager as the target position.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Target step for the next changePage call. Each continue callback normally sets it first, and
     * a callback that leaves it unchanged makes changePage scroll to the value set last.
     */
    eSignUpFragment signUpFragment = eSignUpFragment.eName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        // Extras may be absent, in which case every field keeps its empty default and the flow
        // starts with blank pages in the 8-page layout.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The keys mix styles ("FBId", "csGoogleId", "appleid"), so callers must send these
            // exact names. getString with a default returns "" when a key is missing.
            csFBId = extras.getString("FBId", "");

            csGoogleId = extras.getString("csGoogleId", "");

            csAppleId = extras.getString("appleid", "");

            csEmailAddress = extras.getString("csEmailAddress", "");
            csPassword = extras.getString("csPassword", "");

            csFirstName = extras.getString("first_name", "");
            csLastName = extras.getString("last_name", "");

            csFBImageURL = extras.getString("url", "");

            // isMale already starts true. A female value sets it false, and any other gender
            // value leaves it true.
            String getGender = extras.getString("gender", "");
            if (getGender != null && getGender.equalsIgnoreCase("male")) {
                isMale = true;
            } else if (getGender != null && getGender.equalsIgnoreCase("female")) {
                isMale = false;
            }

        }

        // On recreation the fragment manager restores the old pages, and FragmentPagerAdapter
        // reuses a page it finds by tag without calling getItem. Removing them all makes getItem
        // build new pages, which sets the page fields and their listeners again.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // findFragmentById also finds the pages the pager detached (off screen), which getFragments leaves out
            for (Fragment f; (f = fm.findFragmentById(R.id.sign_up_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init must run before the geolocation lookup because it sets myContext, which the lookup
        // is created with.
        init();

        MyGeoLocation geoLocation = new MyGeoLocation(myContext);
        geoLocation.setListener(this);
        geoLocation.getGeoLocation();

        // A Facebook or Google sign-up with an image URL starts the download. Each true condition
        // starts its own thread.
        if (csFBId.length() > 0 && csFBImageURL.length() > 0) {
            downloadFBImage();

        }

        if (csGoogleId.length() > 0 && csFBImageURL.length() > 0) {
            downloadFBImage();

        }

    }

    @Override
    public void onBackPressed() {


        // At position 0 the default back action finishes the activity; from any later page, back
        // moves one page left, except at position 6.
        if (sign_up_pager.getCurrentItem() > 0) {

            int selectedPage = sign_up_pager.getCurrentItem();
            // Both halves reduce to selectedPage != 6. Position 6 is the finalise page in the
            // 7-page layout and the profile picture page in the 8-page layout, so back does
            // nothing there and the account created earlier is not revisited.
            if ((csFBId != null && csFBId.length() > 0 && selectedPage != 6)
                    || ((csFBId == null || csFBId.length() <= 0) && selectedPage != 6)) {

                sign_up_pager.setCurrentItem(sign_up_pager.getCurrentItem() - 1, true);
            }

        } else {


            super.onBackPressed();
        }
    }

    public void init() {

        // Assigned first because everything below it and every later callback reads myContext.
        myContext = this;

        //region INIT OBJECTS

        //region INITIALISE VIewPager FOR NAVIGATING BETWEEN FRAGMENTS
        imageVideoPicker = new ImageVideoPicker(this);
        // The picker exists before its listener is attached, and the listener is in place before
        // any camera or gallery request can start.
        initPhotoImagePicker();
        sign_up_pager = (CustomViewPager) findViewById(R.id.sign_up_pager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Setting the adapter is what first calls getItem, so the page fields fill from here on.
        sign_up_pager.setAdapter(mSectionsPagerAdapter);


        //endregion


        CommonMethods.hideSoftKeyboard(myContext);

        //endregion
    }


    @Override
    public void onGetGeoLocation(JSONObject response) {

        // Expects either a "location" object or an "Error" entry, and a response with neither is
        // ignored. A missing key inside location raises JSONException, whose message is shown
        // instead.
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (response.has("location")) {


                JSONObject location_data = response.getJSONObject("location");


                Log.d("mLogs", "onGetGeoLocation: " + location_data.toString());
                csCountryName = location_data.getString("countryname");

                String code = location_data.getString("country");
                String city = location_data.getString("city");
                String state = location_data.getString("state");

                String completeAddress = location_data.getString("formatted_address");

                // Joins city, state and country with commas; for example city "Pune", state
                // "Maharashtra" and country "India" give "Pune, Maharashtra, India".
                addressInfo.csLocation = city + ", " + state + ", " + csCountryName;

                // The coordinates come from AppConstants' static latitude and longitude, not from
                // this response, so they are whatever was stored there when this callback runs.
                addressInfo.csLatitude = String.valueOf(AppConstants.latitude);
                addressInfo.csLongitude = String.valueOf(AppConstants.longitude);


                Logger.errorLog(code);


            } else if (response.has("Error")) {


                // An error response must also carry "code". Without it getString throws, and the
                // catch shows the exception message instead of the server's Error text.
                String code = response.getString("code");


                CommonMethods.showMessageBox("", response.getString("Error"), myContext);
            }


        } catch (JSONException e) {

            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }


    @Override
    public void onGetGeoLocationFailed(String message) {
        // A dialog can only be dismissed here if one was assigned and is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // A non-empty failure message is shown in a dialog; an empty one is dropped without
        // notice.
        if (message.length() > 0) {

            CommonMethods.showMessageBox("", message, myContext);
        }
    }


    //region LOCATION CONFIGURATION


    private void getLastLocationNewMethod() {

        // Returns without asking for location when neither fine nor coarse permission is granted;
        // this method does not request them.
        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // The last known location can be null, and the success listener skips it. Otherwise it
        // reverse-geocodes to at most one address, and an IOException from the geocoder is only
        // printed.
        locationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {

                    @Override

                    public void onSuccess(Location location) {
                        if (location != null) {
                            TimeZone tz = TimeZone.getDefault();

                            Geocoder geocoder = new Geocoder(getApplicationContext());
                            try {
                                if (location != null) {
                                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                    if (addresses != null && (addresses.size() > 0)) {
                                        String getCountry = addresses.get(0).getCountryName();
                                    }

                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    @Override

                    public void onFailure(Exception e) {
                        Log.d("MapDemoActivity", "Error trying to get last GPS location");
                        e.printStackTrace();
                    }
                });
    }


    //endregion


    //region SHOW FRAGMENTS
    public Fragment loadTermsFragment() {

        // Not one of the adapter's pages. Its continue sets the name step and scrolls to position
        // 0.
        termsFragment = new TermsFragment();
        termsFragment.setArguments(getIntent().getExtras());
        termsFragment.setListener(new TermsFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed() {

                CommonMethods.hideSoftKeyboard(myContext);
                signUpFragment = eSignUpFragment.eName;
                changePage();

            }
        });
        return termsFragment;
    }

    public Fragment loadNameFragment() {

        nameFragment = new NameFragment();

        // The flag tells the page whether the sign-up came with an FB id. The names come from
        // extras or from an earlier pass through this page.
        nameFragment.setInitValues(csFirstName, csLastName, csFBId != null && csFBId.length() > 0);
        nameFragment.setListener(new NameFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {

            }


            @Override
            public void changeSoftKeyBoardStatus(boolean hideKeyboard) {

                if (hideKeyboard) {
                    CommonMethods.hideSoftKeyboard(myContext);
                } else {
                    CommonMethods.showSoftKeyboard(myContext);
                }
            }

            @Override
            public void continueButtonPressed(String firstName, String lastName) {


                // Answers are stored before changePage so that pages filled afterwards see them.
                csFirstName = firstName;
                csLastName = lastName;
                CommonMethods.hideSoftKeyboard(myContext);

                // Email is position 1 in both layouts.
                signUpFragment = eSignUpFragment.eEmail;
                changePage();

            }
        });
        nameFragment.setArguments(getIntent().getExtras());
        return nameFragment;
    }

    public Fragment loadEmailFragment() {

        emailFragment = new EmailFragment();
        emailFragment.setInitValues(csEmailAddress, (csFBId != null && csFBId.length() > 0));
        emailFragment.setListener(new EmailFragment.OnFragmentInteractionListener() {

            public void onFragmentInteraction(Uri uri) {

            }


            @Override
            public void changeSoftKeyBoardStatus(boolean hideKeyboard) {
                if (hideKeyboard) {
                    CommonMethods.hideSoftKeyboard(myContext);
                } else {
                    CommonMethods.showSoftKeyboard(myContext);
                }
            }

            @Override
            public void continueButtonPressed(String emailAddress) {

                csEmailAddress = emailAddress;

                CommonMethods.hideSoftKeyboard(myContext);

                // Mobile number is position 2 in both layouts, and changePage also refreshes that
                // page with addressInfo.
                signUpFragment = eSignUpFragment.eMobileNumber;
                changePage();

            }
        });
        emailFragment.setArguments(getIntent().getExtras());
        return emailFragment;
    }

    public Fragment loadPhoneNumberFragment() {

        phoneNumberFragment = new MobileNumberFragment();
        // csCountryName may already be filled by the geolocation callback when this page is built;
        // changePage pushes later address updates through updateScreenData.
        phoneNumberFragment.setInitValues(csCountryName, csCountryCode, csDialCode, csPhoneNumber);
        phoneNumberFragment.setListener(new MobileNumberFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }


            @Override
            public void changeSoftKeyBoardStatus(boolean hideKeyboard) {
                if (hideKeyboard) {
                    CommonMethods.hideSoftKeyboard(myContext);
                } else {
                    CommonMethods.showSoftKeyboard(myContext);
                }
            }


            @Override
            public void continueButtonPressed(AddressInfo addressInfo, String countryCode, String dialCode, String phoneNumber) {


                csCountryCode = countryCode;
                csDialCode = dialCode;
                csPhoneNumber = phoneNumber;
                // Only the location text and coordinates are copied from the phone page's address.
                // Country, state, city, area and postal code keep their earlier values.
                SignUpActivity.this.addressInfo.csLocation = addressInfo.csLocation;
                SignUpActivity.this.addressInfo.csLongitude = addressInfo.csLongitude;
                SignUpActivity.this.addressInfo.csLatitude = addressInfo.csLatitude;
                CommonMethods.hideSoftKeyboard(myContext);
                // Value 3 is the password page without an FB id and the city and country page with
                // one, which is how an FB sign-up skips the password step.
                signUpFragment = eSignUpFragment.eCreatePassword;
                changePage();

            }
        });
        phoneNumberFragment.setArguments(getIntent().getExtras());
        return phoneNumberFragment;
    }

    public Fragment loadPasswordFragment() {

        passwordFragment = new PasswordFragment();
        passwordFragment.setInitValues(csPassword);
        passwordFragment.setListener(new PasswordFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }


            @Override
            public void changeSoftKeyBoardStatus(boolean hideKeyboard) {

                if (hideKeyboard) {
                    CommonMethods.hideSoftKeyboard(myContext);
                } else {
                    CommonMethods.showSoftKeyboard(myContext);
                }
            }

            @Override
            public void continueButtonPressed(String password) {


                csPassword = password;

                CommonMethods.hideSoftKeyboard(myContext);

                // The password page exists only in the 8-page layout, where value 4 is the city
                // and country page.
                signUpFragment = eSignUpFragment.eCityCountry;
                changePage();

            }
        });
        passwordFragment.setArguments(getIntent().getExtras());
        return passwordFragment;
    }

    public Fragment loadCityCountryFragment() {

        cityCountryFragment = new CityCountryFragment();
        // Gets the shared addressInfo so the page starts from the geolocated or phone-entered
        // location.
        cityCountryFragment.setInitValues(addressInfo);
        cityCountryFragment.setListener(new CityCountryFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }


            @Override
            public void changeSoftKeyBoardStatus(boolean hideKeyboard) {

                if (hideKeyboard) {
                    CommonMethods.hideSoftKeyboard(myContext);
                } else {
                    CommonMethods.showSoftKeyboard(myContext);
                }
            }

            @Override
            public void continueButtonPressed(AddressInfo addressInfo, String countryDetail) {


                // All eight address fields are copied into the shared object before anything else
                // reads it.
                SignUpActivity.this.addressInfo.csLocation = addressInfo.csLocation;
                SignUpActivity.this.addressInfo.csLatitude = addressInfo.csLatitude;
                SignUpActivity.this.addressInfo.csLongitude = addressInfo.csLongitude;
                SignUpActivity.this.addressInfo.csCountry = addressInfo.csCountry;
                SignUpActivity.this.addressInfo.csState = addressInfo.csState;
                SignUpActivity.this.addressInfo.csCity = addressInfo.csCity;
                SignUpActivity.this.addressInfo.csArea = addressInfo.csArea;
                SignUpActivity.this.addressInfo.csPostalCode = addressInfo.csPostalCode;


                CommonMethods.hideSoftKeyboard(myContext);
                // The create-account page is filled here, before the scroll to it, so the adapter
                // must already have built it. countryDetail comes from this page and is passed
                // straight through.
                createAccountFragment.setInitValues(csFBId, csGoogleId, csAppleId, csFirstName, csLastName, csEmailAddress, csPassword, csCountryName, csCountryCode, csPhoneNumber, csDialCode, SignUpActivity.this.addressInfo.csLocation, SignUpActivity.this.addressInfo.csLatitude, SignUpActivity.this.addressInfo.csLongitude, countryDetail, current_selected_year, isMale, SignUpActivity.this.addressInfo);
                // startProgress is called on the page before it is brought on screen.
                createAccountFragment.startProgress();
                // Without the password page (an FB id) the create-account page sits at position 4.
                signUpFragment = (csFBId != null && csFBId.length() > 0) ? eSignUpFragment.eCityCountry : eSignUpFragment.eCreateAccount;
                changePage();
            }

            @Override
            public void updateAddress(AddressInfo addressInfo) {
                // The same copy as on continue, but with no navigation, so addressInfo stays
                // current while the user edits.
                SignUpActivity.this.addressInfo.csLocation = addressInfo.csLocation;
                SignUpActivity.this.addressInfo.csLatitude = addressInfo.csLatitude;
                SignUpActivity.this.addressInfo.csLongitude = addressInfo.csLongitude;
                SignUpActivity.this.addressInfo.csCountry = addressInfo.csCountry;
                SignUpActivity.this.addressInfo.csState = addressInfo.csState;
                SignUpActivity.this.addressInfo.csCity = addressInfo.csCity;
                SignUpActivity.this.addressInfo.csArea = addressInfo.csArea;
                SignUpActivity.this.addressInfo.csPostalCode = addressInfo.csPostalCode;

            }
        });
        cityCountryFragment.setArguments(getIntent().getExtras());
        return cityCountryFragment;
    }


    public Fragment loadGenderFragment() {

        genderFragment = new GenderFragment();
        // Not one of the adapter's pages. Its continue stores the choice and calls changePage
        // without changing signUpFragment, so the pager moves to the step set last.
        genderFragment.setInitValues(isMale);
        genderFragment.setListener(new GenderFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void hideSoftKeyBoard() {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void continueButtonPressed(boolean isMale) {

                SignUpActivity.this.isMale = isMale;
                CommonMethods.hideSoftKeyboard(myContext);
                changePage();

            }
        });
        genderFragment.setArguments(getIntent().getExtras());
        return genderFragment;
    }

    public Fragment loadBirthYearFragment() {


        // Not one of the adapter's pages. Continue stores the year and fills the create-account
        // page as the city page does, then with an FB id scrolls to the step set last and
        // otherwise to position 5.
        birthYearFragment = new BirthYearFragment();
        birthYearFragment.setInitValues(current_selected_year);
        birthYearFragment.setListener(new BirthYearFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void hideSoftKeyBoard() {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void continueButtonPressed(int selectedYear, String countryDetail) {


                current_selected_year = selectedYear;
                CommonMethods.hideSoftKeyboard(myContext);

                createAccountFragment.setInitValues(csFBId, csGoogleId, csAppleId, csFirstName, csLastName, csEmailAddress, csPassword, csCountryName, csCountryCode, csPhoneNumber, csDialCode, addressInfo.csLocation, addressInfo.csLatitude, addressInfo.csLongitude, countryDetail, current_selected_year, isMale, addressInfo);

                createAccountFragment.startProgress();

                if (csFBId != null && csFBId.length() > 0) {
                    changePage();
                } else {

                    signUpFragment = eSignUpFragment.eCreateAccount;
                    changePage();

                }


            }
        });
        birthYearFragment.setArguments(getIntent().getExtras());
        return birthYearFragment;
    }

    public Fragment createAccountFragment() {


        // This page is filled by the city and country page before it is shown; only its result
        // handler is set here.
        createAccountFragment = new CreateAccountFragment();
        createAccountFragment.setListener(new CreateAccountFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void hideSoftKeyBoard() {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void continueButtonPressed(boolean success, String message) {


                CommonMethods.hideSoftKeyboard(myContext);
                // On success the flow moves to the profile picture step (position 5 with an FB id,
                // which is eCreateAccount's value). On failure it goes back to the city and country
                // step, showing the server message only when it is not empty.
                if (success) {
                    signUpFragment = (csFBId != null && csFBId.length() > 0) ? eSignUpFragment.eCreateAccount : eSignUpFragment.eProfilePicture;
                    changePage();
                } else {

                    if (message.length() > 0) {
                        CommonMethods.showMessageBox("", message, myContext);
                    }

                    // Value 3 in the 7-page layout and value 4 in the 8-page layout are both the
                    // city and country page.
                    signUpFragment = (csFBId != null && csFBId.length() > 0) ? eSignUpFragment.eCreatePassword : eSignUpFragment.eCityCountry;
                    changePage();

                }
            }
        });
        createAccountFragment.setArguments(getIntent().getExtras());
        return createAccountFragment;
    }

    //Profile Picture
    public Fragment PickProfilePictureFragment() {


        profilePictureFragment = new ProfilePictureFragment();

        // Prefers a picture the user already chose. Otherwise it uses the downloaded social image
        // path, which is still empty if that download has not finished or did not succeed.
        if (csUserProfilePicture != null && csUserProfilePicture.length() > 0) {
            profilePictureFragment.setInitValues(csUserProfilePicture);
        } else {
            profilePictureFragment.setInitValues(csFBDownloadImagePath);

        }


        profilePictureFragment.setListener(new ProfilePictureFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void hideSoftKeyBoard() {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void continueButtonPressed(String imagePath) {


                // The chosen path is stored so that a rebuilt page starts with it and the finalise
                // page receives it.
                csUserProfilePicture = imagePath;
                // Value 6 is the finalise page in the 7-page layout and 7 in the 8-page layout.
                // Both branches fill the finalise page before scrolling, so it must already be
                // built.
                if (csFBId != null && csFBId.length() > 0) {
                    signUpFragment = eSignUpFragment.eProfilePicture;
                    finaliseAccountFragment.setInitValues(csUserProfilePicture, csUserDescription);
                    finaliseAccountFragment.startProgress();
                    changePage();
                } else {
                    signUpFragment = eSignUpFragment.eFinalise;
                    finaliseAccountFragment.setInitValues(csUserProfilePicture, csUserDescription);
                    finaliseAccountFragment.startProgress();

                    changePage();
                }


            }

            @Override
            public void openCamera() {
                TakePhotoPermission();
            }

            @Override
            public void openGallery() {

                // Below Android 13 the gallery goes through the storage permission, and from 13 on
                // through the media permission; either path ends in TakePhotoFromGallery once
                // granted.
                if (CommonMethods.isBuildBelowAndroid13())
                    TakeStoragePermission();
                else {
                    PickPhotoPermission();
                }
            }

            @Override
            public void openBitmapCropper() {

                // Crops the downloaded social image in place, without first copying it to the
                // cache as picked images are.
                final File photoFile = new File(csFBDownloadImagePath);
                Uri imageUri = Uri.fromFile(photoFile);
                beginCrop(imageUri);
            }

            @Override
            public void moveToMyHome() {

                // NEW_TASK with CLEAR_TASK removes this activity and everything below it, so back
                // cannot return to sign-up.
                Intent intent = new Intent(myContext, WhatsFreshActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myContext.startActivity(intent);
            }

        });
        profilePictureFragment.setArguments(getIntent().getExtras());
        return profilePictureFragment;
    }


    public Fragment loadDescriptionFragment() {

        // Not one of the adapter's pages. Its callbacks either finish through the finalise page or
        // go straight home.
        signUpDescriptionFragment = new SignUpDescriptionFragment();
        signUpDescriptionFragment.setInitValues(csUserDescription);

        signUpDescriptionFragment.setListener(new SignUpDescriptionFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void hideSoftKeyBoard() {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void continueButtonPressed(String userDescription) {


                csUserDescription = userDescription;
                CommonMethods.hideSoftKeyboard(myContext);
                // With neither a description nor a picture there is nothing to finalise, so the
                // flow goes straight home. Otherwise the finalise page gets both values before the
                // scroll.
                if (csUserDescription.length() > 0 || csUserProfilePicture.length() > 0) {
                    finaliseAccountFragment.setInitValues(csUserProfilePicture, csUserDescription);
                    finaliseAccountFragment.startProgress();
                    // With an FB id the scroll uses the step set last.
                    if (csFBId != null && csFBId.length() > 0) {
                        changePage();
                    } else {
                        signUpFragment = eSignUpFragment.eFinalise;
                        changePage();

                    }
                } else {
                    Intent intent = new Intent(myContext, WhatsFreshActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myContext.startActivity(intent);
                }

            }

            @Override
            public void moveToMyHome() {

                Intent intent = new Intent(myContext, WhatsFreshActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myContext.startActivity(intent);
            }


        });
        signUpDescriptionFragment.setArguments(getIntent().getExtras());
        return signUpDescriptionFragment;
    }

    public Fragment finaliseAccountFragment() {


        // The finalise page is filled by the profile picture page before it is shown; only its
        // result handler is set here.
        finaliseAccountFragment = new FinaliseAccountFragment();
        finaliseAccountFragment.setListener(new FinaliseAccountFragment.OnFragmentInteractionListener() {


            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void hideSoftKeyBoard() {
            }

            @Override
            public void continueButtonPressed(boolean success, String message) {


                // On success, sign-up ends on a cleared task in WhatsFreshActivity.
                if (success) {
                    Intent intent = new Intent(myContext, WhatsFreshActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myContext.startActivity(intent);

                } else {

                    if (message.length() > 0) {
                        CommonMethods.showMessageBox("", message, myContext);
                    }
                    // Both branches choose value 6, which is the profile picture page in the
                    // 8-page layout and the finalise page itself in the 7-page layout.
                    if (csFBId != null && csFBId.length() > 0) {

                        signUpFragment = eSignUpFragment.eProfilePicture;
                        changePage();

                    } else {
                        signUpFragment = eSignUpFragment.eProfilePicture;
                        changePage();

                    }
                }
            }
        });
        finaliseAccountFragment.setArguments(getIntent().getExtras());
        return finaliseAccountFragment;
    }

    //endregion

    public void changePage() {

        // Smooth-scrolls, using the enum number as the position. ViewPager clamps a number at or
        // past getCount to the last page, so eFinalise (7) in the 7-page layout lands on position
        // 6.
        sign_up_pager.setCurrentItem(signUpFragment.getValue(), true);


        // The phone page is refreshed on every arrival, so an address found after the page was
        // built still reaches it; this needs phoneNumberFragment to be built.
        if (signUpFragment == eSignUpFragment.eMobileNumber) {
            phoneNumberFragment.updateScreenData(addressInfo);
        }
    }

    //Methods for RunTime Permission


    public void TakePhotoPermission() {

        // When permission is missing, only a request is made. The photo is then taken from
        // onRequestPermissionsResult once the user answers.
        if (!PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {


            TakePhoto();
        }
    }

    //Permission for Media
    public void PickPhotoPermission() {

        // Android 13 and later gallery path: proceeds at once if the media permission is held,
        // otherwise requests it.
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            PermissionUtils.requestMediaPermission(myContext);
        } else {

            TakePhotoFromGallery();
        }
    }

    //Permission for Storage
    public void TakeStoragePermission() {

        // Pre-Android 13 gallery path: proceeds at once if the storage permission is held,
        // otherwise requests it.
        if (!PermissionUtils.checkStoragePermission(myContext)) {
            PermissionUtils.requestStoragePermission(myContext);
        } else {

            TakePhotoFromGallery();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case checks the permission again rather than reading grantResults: the camera
        // case checks the camera permission, the other two the media permission.
        switch (requestCode) {

            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE: {

                if (PermissionUtils.checkCameraPermission(myContext)) {
                    TakePhoto();
                } else {
                    showPermissionPopup();
                }
                break;
            }

            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE: {

                if (PermissionUtils.checkMediaPermission(myContext)) {
                    TakePhotoFromGallery();
                } else {
                    showPermissionPopup();
                }

                break;
            }

            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE: {

                if (PermissionUtils.checkMediaPermission(myContext)) {
                    TakePhotoFromGallery();
                } else {
                    showPermissionPopup();
                }

                break;
            }
        }
    }

    public void showPermissionPopup() {

        // The denial message lists camera and media, plus storage before Android 13, whichever
        // permission was refused. Both callbacks are empty, so nothing follows the dialog.
        ArrayList<String> mediaList = new ArrayList<>();
        mediaList.add("CAMERA");
        mediaList.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13())
            mediaList.add("STORAGE");
        PermissionUtils.showDeniedMessage(mediaList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {

            }
        });
    }


    //region IMAGE PICKER
    public void initPhotoImagePicker() {
        // Single picks and camera captures share one path into the crop flow; multi-image and
        // video results are ignored.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onSingleImagePick(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onImagePick(ArrayList<String> paths) {

            }

            @Override
            public void onVideoPick(ArrayList<String> paths) {

            }

            @Override
            public void onRecordVideo(String path) {

            }

            @Override
            public void onCaptureImage(String path) {

                parseImageCameraResponse(path);
            }
        });
    }


    /**
     * Copies the image into the cache directory under its own file name, deletes the original,
     * then crops the copy. For example, /storage/DCIM/IMG_1.jpg becomes <cacheDir>/IMG_1.jpg. Any
     * exception, including one from the copy, is printed and no crop starts.
     */
    public void parseImageCameraResponse(String path) {
        try {
            File file = new File(path);
            String sFilePath = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();
            CommonMethods.copyFile(myContext, path, sFilePath);
            file.delete();


            beginCrop(Uri.fromFile(new File(sFilePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in init; TakePhoto and TakePhotoFromGallery both need it.
     */
    ImageVideoPicker imageVideoPicker = null;

    public void TakePhotoFromGallery() {

        imageVideoPicker.pickSingleImage();
    }

    // Take a photo with the camera

    public void TakePhoto() {


        try {
            // The picker writes the camera image to this path and returns it through
            // onCaptureImage. A failure is only logged.
            File file = CommonMethods.getPathForCameraImage(myContext);
            imageVideoPicker.TakePhoto(file.getAbsolutePath());

        } catch (Exception ex) {
            Logger.errorLog("R.id.rlHomeCamera :" + ex.getMessage());

        }
    }


    private void beginCrop(Uri source) {


        // Every crop writes the same cacheDir/cropped.png, overwriting the previous one. The
        // square result returns through onActivityResult with Crop.REQUEST_CROP.
        Crop.of(source, Uri.fromFile(new File(getCacheDir(), "cropped.png"))).asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any other request code is handled only by the superclass call.
        if (requestCode == Crop.REQUEST_CROP)
            handleCrop(resultCode, result);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop matches neither branch and is ignored. The cropped image is shown and
        // uploaded only when the profile picture page and its image view exist.
        if (resultCode == RESULT_OK) {


            Uri uCrop = Crop.getOutput(result);
            if (profilePictureFragment != null) {


                if (profilePictureFragment.reg_profile_image != null) {
                    profilePictureFragment.reg_profile_image.setImageURI(uCrop);
                    profilePictureFragment.uploadProfileImage(uCrop);

                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public void downloadFBImage() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The path is published only after downloadPicture
                // returns true, so a failed download leaves csFBDownloadImagePath empty.
                String destPath = myContext.getCacheDir() + File.separator + csFBId + ".jpg";
                if (CommonMethods.downloadPicture(csFBImageURL, destPath)) {

                    // Keep the downloaded image path for later use
                    csFBDownloadImagePath = destPath;
                }
            }
        });
        thread.start();


    }


    //endregion

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when it holds no fragment for a position. So
         * each load method runs once per page unless the page is rebuilt, and that is where the
         * page fields and listeners get set.
         */
        @Override
        public Fragment getItem(int position) {

            // With an FB id the password page is left out and the later pages shift down one
            // position. Positions outside the range return null.
            if (csFBId != null && csFBId.length() > 0) {
                switch (position) {
                    case 0:
                        return loadNameFragment();
                    case 1:
                        return loadEmailFragment();
                    case 2:
                        return loadPhoneNumberFragment();
                    case 3:
                        return loadCityCountryFragment();
                    case 4:
                        return createAccountFragment();
                    case 5:
                        return PickProfilePictureFragment();
                    case 6:
                        return finaliseAccountFragment();
                }
            } else {
                switch (position) {

                    case 0:
                        return loadNameFragment();
                    case 1:
                        return loadEmailFragment();
                    case 2:
                        return loadPhoneNumberFragment();
                    case 3:
                        return loadPasswordFragment();
                    case 4:
                        return loadCityCountryFragment();
                    case 5:
                        return createAccountFragment();
                    case 6:
                        return PickProfilePictureFragment();
                    case 7:
                        return finaliseAccountFragment();
                }
            }


            return null;
        }

        @Override
        public int getCount() {
            // Must match the switch in getItem: 7 pages with an FB id, 8 without.
            if (csFBId != null && csFBId.length() > 0) {
                return 7;
            } else {
                return 8;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}

/*
 * Shows one location on a Google map. The coordinates and address come as string extras on the
 * launching Intent; once the map is ready, a titled marker is placed and the camera zooms in, and
 * the my-location layer is enabled only when a location permission is held. The back icon closes
 * the screen. The map icon asks for confirmation and then passes the point to an external map app
 * as a geo: URI. The shared bottom navigation bar is bound with the search button selected.
 */
package com.ixsavel.workapp_v2.listings_location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;

public class MapsActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Holds this activity and serves as the Context for the permission checks, the dialog and the
     * navigation bar.
     */
    private MapsActivity myContext;

    private double csLongitude = 0.0;
    private double csLatitude = 0.0;
    private String csAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps_activity);
        initialize();
    }

    public void initialize(){

        myContext = this;
        Intent mIntent = getIntent();
        // The key is spelled "csLattitude", so the sender must use exactly that key; a missing
        // extra makes parseDouble throw NullPointerException, and a non-numeric one throws
        // NumberFormatException.
        csLatitude = Double.parseDouble(mIntent.getStringExtra("csLattitude"));
        csLongitude = Double.parseDouble(mIntent.getStringExtra("csLongitude"));
        csAddress = mIntent.getStringExtra("csAddress");

        View mapView = findViewById(R.id.map);
        ImageView btn_back = findViewById(R.id.btn_back);
        ImageView ic_googlemap = findViewById(R.id.ic_googlemap);
        btn_back.setOnClickListener(this);
        ic_googlemap.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, after the fields above have already been parsed, so the marker
        // uses the Intent's values and not the 0.0 defaults.
        mapFragment.getMapAsync(this);

        navigationBarInit();

        // Get the my-location button view
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        // and place it on the bottom right
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                locationButton.getLayoutParams();
        // position on right bottom
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // The top rule is cleared first, because otherwise the view would be anchored to both the
        // top and bottom of its parent.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Margins are in pixels: 30 on the right and 30 on the bottom.
        rlp.setMargins(0, 0, 30, 30);

    }

    public void navigationBarInit(){

        View navigationBar = findViewById(R.id.navigation);

        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigationBar);

        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        // Both listener callbacks below are empty, so menu and save events from the bar do nothing
        // on this screen.
        bottomNavigationBar.setRequiredSave(false);

        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener()
        {
            @Override
            public void onMenuClick()
            {

            }
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions offSet)
            {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only btn_back and ic_googlemap register this activity as their listener.
        switch (v.getId()){

            case R.id.btn_back:
                finish();
                break;

            case R.id.ic_googlemap:
                dialogAlert();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        LatLng sydney = new LatLng(csLatitude, csLongitude);
        googleMap.addMarker(new MarkerOptions().position(sydney).title(csAddress));

        // Zoom 18 is a close, street-level view centred on the marker.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sydney, 18));

        // Enable the my-location layer only when a location permission is granted.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returning here also skips the toolbar call below, so the map toolbar keeps its
            // default state when neither permission is granted.
            return;
        }

        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false); //remove google navigation button at right bottom

    }

    public void dialogAlert(){

        // The positive button opens an external map app and the negative one only closes the
        // dialog.
        new AlertDialog.Builder(myContext,
                android.R.style.Theme_Material_Dialog_Alert)
                .setMessage(R.string.id_google_maps_alert_title)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The q form pins the given point and puts the label in brackets, and 0,0
                        // is not used as the centre. For example, lat 51.5, lng -0.12 and address
                        // "Main St" give the query "51.5,-0.12 (Main St)", which is URI-encoded.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(csLatitude + "," + csLongitude + (csAddress == null ? "" : " (" + csAddress + ")")));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // If no installed app handles geo: URIs, startActivity throws
                        // ActivityNotFoundException.
                        startActivity(mapIntent);
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}

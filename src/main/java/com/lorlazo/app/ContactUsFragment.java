/*
 * Shows the congregation's contact card from activity.syncData.info: the name, a postal address
 * built from several fields, and phone, email and website lines, each hidden when its value is
 * empty. An embedded Google map is centred on the stored coordinates. createView creates the
 * MapView and initialises the maps library. onViewReady fills the text and requests the map
 * asynchronously, and the lifecycle overrides forward each event to the MapView. One shared click
 * listener turns taps on the phone, email, website and directions lines into the matching
 * IntentUtils call.
 */
package com.lorlazo.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrirex.app.CoreFragment.ViewState;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.Utils;
import com.lorlazo.app1086.R;

public class ContactUsFragment extends BaseFragment {


    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView emailView;
    private TextView websiteView;
    private TextView directionsView;
    /**
     * Created in createView rather than initViews, so it is bound on every view creation and the
     * lifecycle forwards below can reach it.
     */
    private MapView mapView;


    /**
     * Called only when the view state is not marked restored; on a restored pass these fields keep
     * whatever views they were given before.
     */
    private void initViews() {
        nameView = (TextView) findView(R.id.tvName);
        addressView = (TextView) findView(R.id.tvAddress);
        phoneView = (TextView) findView(R.id.tvPhone);
        emailView = (TextView) findView(R.id.tvEmail);
        websiteView = (TextView) findView(R.id.tvWebSite);
        directionsView = (TextView) findView(R.id.tvDirections);
    }


    @NonNull
    @Override
    public String getName() {
        return "FragmentContactUs";
    }


    @Override
    public String getTitle(Context cxt) {
        return cxt.getString(R.string.contact_us);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);
        mapView = (MapView) v.findViewById(R.id.mapView);
        // The MapView needs its own onCreate before any other lifecycle call reaches it; no saved
        // bundle is passed, so the camera is set again once the map is ready.
        mapView.onCreate(null);
        // Initialising the maps library here lets CameraUpdateFactory be used later in the ready
        // callback.
        MapsInitializer.initialize(getActivity());
        return v;
    }


    @Override
    protected void onViewReady(Bundle savedInstanceState, ViewState viewState) {
        super.onViewReady(savedInstanceState, viewState);
        // Text and click listeners are set only for a fresh view, while the map request after this
        // block runs on every pass.
        if (!viewState.restored) {
            initViews();
            final ContactClickListener cl = new ContactClickListener();
            phoneView.setOnClickListener(cl);
            emailView.setOnClickListener(cl);
            websiteView.setOnClickListener(cl);
            directionsView.setOnClickListener(cl);

            if (TextUtils.isEmpty(activity.syncData.info.congregationName))
                nameView.setVisibility(View.GONE);
            else
                nameView.setText(activity.syncData.info.congregationName);

            // The address is built line by line: the street, then street2 on a new line, then a
            // city line. With no street lines, the text starts with the city line's break.
            String addr = "";
            if (!TextUtils.isEmpty(activity.syncData.info.street)) {
                addr += activity.syncData.info.street;
            }
            if (!TextUtils.isEmpty(activity.syncData.info.street2)) {
                addr += "\n" + activity.syncData.info.street2;
            }
            // A city line needs city, state and zip to be non-null, and the country is added only
            // when it is also present, with GBR shown as UK. For example, city Leeds, state WY,
            // zip LS1 and country GBR give "Leeds, WY LS1 UK". Only null is tested here, so empty
            // strings still produce the line.
            if (activity.syncData.info.city != null && activity.syncData.info.state != null
                    && activity.syncData.info.zip != null && activity.syncData.info.country != null) {
                String country = Utils.isEqual(activity.syncData.info.country, "GBR")
                        ? "UK" : activity.syncData.info.country;
                addr += "\n" + activity.syncData.info.city + ", " +
                        activity.syncData.info.state + " " + activity.syncData.info.zip +
                        " " + country;
            } else if (activity.syncData.info.city != null && activity.syncData.info.state != null
                    && activity.syncData.info.zip != null) {
                addr += "\n" + activity.syncData.info.city + ", " +
                        activity.syncData.info.state + " " + activity.syncData.info.zip;
            }
            // Hidden only when there are no street lines and no complete city line.
            if (TextUtils.isEmpty(addr))
                addressView.setVisibility(View.GONE);
            else
                addressView.setText(addr);

            if (TextUtils.isEmpty(activity.syncData.info.phone)) {
                phoneView.setVisibility(View.GONE);
            } else {
                phoneView.setText(activity.syncData.info.phone);
            }

            if (TextUtils.isEmpty(activity.syncData.info.email)) {
                emailView.setVisibility(View.GONE);
            } else {
                emailView.setText(activity.syncData.info.email);
            }

            if (TextUtils.isEmpty(activity.syncData.info.website)) {
                websiteView.setVisibility(View.GONE);
            } else {
                websiteView.setText(activity.syncData.info.website);
            }
        }

        // getMapAsync calls back on the main thread once the map is ready, so activity.syncData is
        // read at that moment and not when the request is made.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);
                // The my-location layer is turned on only when both fine and coarse location
                // permissions are already granted; this code never requests them.
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                // Latitude and longitude arrive as strings; without numbers for both the map
                // is left without camera move and marker.
                double lat, lon;
                try {
                    lat=Double.valueOf(activity.syncData.info.latitude);
                    lon=Double.valueOf(activity.syncData.info.longitude);
                } catch (NullPointerException | NumberFormatException e) {
                    return;
                }
                LatLng synagogueLoc=new LatLng(lat,lon);
                // Zoom level 12 frames the area around the point, and the marker is titled with
                // the congregation name, which may be empty.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(synagogueLoc, 12));
                googleMap.addMarker(new MarkerOptions().position(synagogueLoc)
                        .title(activity.syncData.info.congregationName));
            }
        });
    }


    @Override
    public void onResume() {
        // The map must resume before or with the fragment so it starts drawing; onPause, onDestroy
        // and onLowMemory forward after super instead.
        mapView.onResume();
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onDestroy() {
        // These forwards rely on mapView having been assigned in createView.
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * One instance serves all four tappable lines and tells them apart by view id. The name and
     * address lines get no listener, and any other id does nothing.
     */
    private class ContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvDirections: {
                    // Gets the latitude and longitude strings exactly as stored, unparsed,
                    // together with the congregation name and null as the last argument.
                    IntentUtils.openDirections(activity, activity.syncData.info.latitude, activity.syncData.info.longitude,
                            activity.syncData.info.congregationName, null);
                    break;
                }
                case R.id.tvEmail: {
                    // The single stored address is the only recipient, and the congregation name
                    // and an empty string fill the remaining two arguments.
                    IntentUtils.sendEmail(activity, new String[]{activity.syncData.info.email},
                            activity.syncData.info.congregationName, "");
                    break;
                }
                case R.id.tvPhone: {
                    IntentUtils.dial(activity, activity.syncData.info.phone);
                    break;
                }
                case R.id.tvWebSite: {
                    IntentUtils.openUrl(activity, activity.syncData.info.website);
                    break;
                }
            }
        }
    }

}

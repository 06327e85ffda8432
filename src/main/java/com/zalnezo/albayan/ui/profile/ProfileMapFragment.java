/*
 * Shows a map centred on the session's stored location, or on AppUtils' default location when none
 * is stored or its latitude is 0, and lets the user tap a new delivery point. onActivityCreated
 * requests the map from the child map fragment, and onMapReady does the setup once the map
 * arrives. Each tap clears the map, places a marker and installs a Done toolbar option. Pressing
 * Done stores the tapped point in sessionManager as an Address and returns to the profile screen,
 * flagging the profile as edited unless it is in first-time creation mode.
 */
package com.zalnezo.albayan.ui.profile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.common.PermissionUtils;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class ProfileMapFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Set on each map tap before the Done option is installed, so it is non-null when Done is
     * pressed.
     */
    private LatLng selectedLatLng;

    public static ProfileMapFragment newInstance() {
        return new ProfileMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_map, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R.string.title_your_location), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        Address location;

        // A stored location whose latitude is exactly 0 is treated like no location.
        if (sessionManager.getLocation() != null && sessionManager.getLocation().getLatitude() != 0)
            location = sessionManager.getLocation();
        else
            location = AppUtils.getDefaultLocation();

        // A null location leaves the map with no camera move, marker or tap handling.
        if (location != null) {
            try {
                final LatLng userAddressLocation = new LatLng(location.getLatitude(), location.getLongitude());

                // The runtime permission check runs from API 23. Without permission it requests
                // it and returns before the camera, marker or tap handling are set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.requestLocationPermission(getActivity());
                        return;
                    }

                    map.setMyLocationEnabled(true);
                } else
                    map.setMyLocationEnabled(true);

                // Zoom level 15 centres on the starting point, where the first marker is placed.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(userAddressLocation, 15));
                map.addMarker(new MarkerOptions().title("Your delivery location").position(userAddressLocation));

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Clearing first keeps a single marker on the map, which replaces the
                        // starting one.
                        map.clear();
                        map.addMarker(new MarkerOptions().position(latLng).title("Your new delivery location").draggable(true));
                        selectedLatLng = latLng;
                        ((BaseActivity) getActivity()).setRightOption(getResources().getString(R.string.right_option_done),
                                new BaseActivity.RightOptionListener() {
                            @Override
                            public void onRightOptionClicked() {
                                // Only the coordinates are set, plus the LatLng's string form in
                                // the country name field.
                                Address address = new Address(Locale.ENGLISH);
                                address.setLatitude(selectedLatLng.latitude);
                                address.setLongitude(selectedLatLng.longitude);
                                address.setCountryName(selectedLatLng.toString());
                                sessionManager.setLocation(address);
                                // Passing true asks returnToProfile to flag the profile as edited.
                                returnToProfile(true);
                            }
                        }, false);
                    }
                });
            } catch (IllegalStateException e) {
                AppUtils.showConfirmDialog(getString(R.string.unknown_error), getString(R.string.ok), false, getActivity(), new AppUtils.DialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Dismissing the error returns to the profile without the edit flag.
                        returnToProfile(false);
                    }
                });
                AppLogger.error("Map error", "Illegal state");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    private void returnToProfile(boolean shouldChangeToEditMode) {
        String mProfileMode = PreferenceStore.getString(getActivity(), "PROFILE_MODE");

        // The edit flag is set only when it is asked for, a profile mode is stored, and that mode
        // is not first-time creation.
        if (shouldChangeToEditMode && mProfileMode != null && !mProfileMode.equals("PROFILE_FIRST_TIME_GENERATE"))
            PreferenceStore.putString(getActivity(), "PROFILE_EDIT_MODE", "PROFILE_EDIT");

        ProfileFragment profileFragment = ProfileFragment.newInstance();
        // Unlike ProfileAddressFragment, this replaces the fragment without clearing the back
        // stack.
        interactionListener.showFragment(profileFragment, profileFragment.getClass().getName(), 0, 0,
                BaseFragment.FragmentTransactionType.REPLACE);
    }
}

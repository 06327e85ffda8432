// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment. Google Maps is a Play
// services host service that no registry serves here. Its view is a plain, empty view (the map
// draws nothing) that passes taps on to its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A support Fragment that shows a {@link GoogleMap}.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every lift of the finger counts as a tap, even after a drag, where the real map
                // pans instead of reporting a click.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.tap(event.getX() - v.getWidth() / 2f, event.getY() - v.getHeight() / 2f,
                            v.getResources().getDisplayMetrics().density);
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Hands the map to the callback on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}

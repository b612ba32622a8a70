/*
 * Hosts the image pager in the container and shows or hides the camera preview whenever the pager
 * fragment calls back through its listener interface. The image loader is set up before the layout
 * is inflated, and the URIs come from the launching intent.
 */
package com.commonsware.cwac.cam2.playground;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Starts the app: the image pager over the camera preview, which it shows and hides as the pager
 * asks.
 */
public class MainActivity extends FragmentActivity implements PagerFragment.OnCameraVisibilityListener {
    public static final String EXTRA_URIS = "uris";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the pager fragment
        // itself, and adding another would put two in the container. A missing extra becomes an
        // empty list.
        if (savedInstanceState == null) {
            ArrayList<String> uris = getIntent().getStringArrayListExtra(EXTRA_URIS);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PagerFragment.newInstance(uris != null ? uris : new ArrayList<String>()))
                    .commit();
        }
    }

    @Override
    public void showCamera() {
        findViewById(R.id.camera_preview).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCamera() {
        findViewById(R.id.camera_preview).setVisibility(View.INVISIBLE);
    }
}

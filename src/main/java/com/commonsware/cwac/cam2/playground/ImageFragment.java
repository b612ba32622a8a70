/*
 * Shows one image, from a URI string in its arguments, in a zoomable view, or hides that view when
 * built as an empty instance. onCreate reads the arguments, onCreateView inflates the layout, and
 * init either starts an asynchronous load through the shared ImageLoader or hides the view.
 * onResume runs init again, so the image is requested on every resume. The URI and empty flag are
 * written to the saved state and read back when the view state is restored.
 */
package com.commonsware.cwac.cam2.playground;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageFragment extends Fragment {
    public static final String ARG_SRC = "arg_src";
    public static final String ARG_EMPTY = "arg_empty";
    private static final String PER_URI = "per_uri";
    private static final String PER_EMPTY = "per_empty";

    /**
     * One options object for all instances: it caches in memory and on disk, honours EXIF
     * orientation, and scales the image exactly to the view.
     */
    private static final DisplayImageOptions DISPLAY_OPS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private Uri mImageUri;
    private TouchImageView mTouchImg;
    /**
     * When true, init hides the image view instead of loading anything.
     */
    private boolean mEmpty=false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param imageuri Image parameter.
     * @return A new instance of fragment ImageFragment.
     */
    public static ImageFragment newInstance(String imageuri) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SRC, imageuri);
        args.putBoolean(ARG_EMPTY,false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No ARG_SRC is stored here, so mImageUri stays null; the empty flag is what keeps init from
     * using it.
     */
    public static ImageFragment newEmptyInstance() {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EMPTY,true);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Empty instances have no source string, so parsing is skipped and the URI stays null.
            if(getArguments().getString(ARG_SRC)!=null) {
                mImageUri = Uri.parse(getArguments().getString(ARG_SRC));
            }
            mEmpty=getArguments().getBoolean(ARG_EMPTY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root= inflater.inflate(R.layout.fragment_image, container, false);
        init(root);
        return root;
    }

    private void init(View root){
        mTouchImg= root.findViewById(R.id.image_fragment_view);
        // A non-empty instance needs mImageUri set, because init calls toString on it.
        if(!mEmpty) {
            ImageLoader.getInstance().displayImage(mImageUri.toString(), mTouchImg, DISPLAY_OPS);
        }
        else {
            mTouchImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // mTouchImg was assigned in onCreateView, which runs before resume.
        mTouchImg.setZoom(0.99f);
        init(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle savedstate){
        super.onSaveInstanceState(savedstate);
        if(savedstate!=null){
            if(mImageUri!=null) {
                savedstate.putString(PER_URI, mImageUri.toString());
            }
            savedstate.putBoolean(PER_EMPTY,mEmpty);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedstate){
        super.onViewStateRestored(savedstate);
        if(savedstate!=null){
            // The URI is replaced only if one was saved; a missing empty flag reads as false.
            if(savedstate.getString(PER_URI,null)!=null) {
                mImageUri=Uri.parse(savedstate.getString(PER_URI,null));
            }
            mEmpty=savedstate.getBoolean(PER_EMPTY,false);
        }
    }


}

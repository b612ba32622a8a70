package com.commonsware.cwac.cam2.playground;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PagerFragment extends Fragment {
    private static final String ARG_URIS = "param1";

    private ArrayList<Uri> mUris;

    private GalleryPager pagerAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param uris A list of image uris as String.
     * @return A new instance of fragment PagerFragment.
     */
    public static PagerFragment newInstance(ArrayList<String> uris) {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_URIS, uris);
        fragment.setArguments(args);
        return fragment;
    }

    public PagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUris=new ArrayList<>();
            for(String s:getArguments().getStringArrayList(ARG_URIS)){
                mUris.add(Uri.parse(s));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root= inflater.inflate(R.layout.fragment_pager, container, false);
        init(root);
        return root;
    }

    OnCameraVisibilityListener mCallback;

    // Container Activity must implement this interface
    public interface OnCameraVisibilityListener {
        public void showCamera();
        public void hideCamera();
    }

    private void init(View root){
       final ViewPager vp= root.findViewById(R.id.gallery_pager);
        // Held in an array so the anonymous listener can read it: two empty pages plus one per
        // image. With 3 images it is 5, pages 0 to 4, the last image at 3 and the trailing empty
        // page at 4.
        final int[] pagecount={2};
        pagerAdapter=new GalleryPager(getFragmentManager());
        // Leading empty page at index 0; the matching trailing one is added after the images.
        pagerAdapter.addFrag(ImageFragment.newEmptyInstance(),"IMG1");
        if(mUris!=null){
            pagecount[0]+=mUris.size();
            for(Uri u:mUris){
                pagerAdapter.addFrag(ImageFragment.newInstance(u.toString()), u.toString());
            }
        }
        pagerAdapter.addFrag(ImageFragment.newEmptyInstance(), "IMG1");
        vp.setAdapter(pagerAdapter);
        // Opens on the first image; with no images this is the trailing empty page.
        vp.setCurrentItem(1);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int alpha=0;
                if (position == 0) {                                                        //Fading in from the leading empty page
                    // Doubling makes the backdrop fully dark halfway through the swipe: offset
                    // 0.25 gives 128, anything past 0.5 is clamped to 255 below.
                    alpha = (int)(positionOffset * 512f);
                    // The camera stays shown until the empty page is less than half visible.
                    if(positionOffset<0.5){
                        mCallback.showCamera();
                    }
                    else{
                        mCallback.hideCamera();
                    }
                } else if (position == pagecount[0]-2) {                                             //Fading out last view. (scrolling back, close transition)
                    // Mirror of the leading fade: offset 0.75 gives 128.
                    alpha = (int)((1f - positionOffset) * 512f);
                    if(positionOffset>0.5){
                        mCallback.showCamera();
                    }
                    else{
                        mCallback.hideCamera();
                    }
                } else if(position < pagecount[0]-1){                                                        //in between two image pages
                    alpha = 255;
                } else {                                                                    //no Image to be displayed (only camera preview)
                    mCallback.showCamera();
                }

                alpha = Math.min(255, alpha); // values up to 512 might occur, so set a max
                vp.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }

            @Override
            public void onPageSelected(int position) {
                // Only the trailing page clears the backdrop on landing; the leading page does
                // not.
                if (position ==pagecount[0]-1) {
                    vp.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The scroll listener calls mCallback without a null check, so this must succeed
            // before any paging.
            mCallback = (OnCameraVisibilityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCameraVisibilityListener");
        }
    }

}

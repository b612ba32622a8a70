/*
 * Drives MainActivity under Robolectric with a local image. It checks page counts for given URI
 * lists, that recreation keeps a single pager fragment, and that a host without the listener is
 * refused. It also checks how the backdrop alpha and camera visibility follow a drag, and the
 * image's fit and pinch scale. Helpers build the intent, wait for the loader's decode and
 * synthesise multi-touch events.
 */
package com.commonsware.cwac.cam2.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String IMAGE = "file://" + new File("src/test/resources/wide.png").getAbsolutePath();

    private static ActivityController<MainActivity> start(String... uris) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With no URIs no extra is put at all, so start() reaches the activity's missing-extra
        // branch.
        if (uris.length > 0) {
            intent.putStringArrayListExtra(MainActivity.EXTRA_URIS, new ArrayList<>(Arrays.asList(uris)));
        }
        // setup takes the activity through create, start and resume and makes it visible, so views
        // are laid out with real sizes.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.gallery_pager);
    }

    /** Page 1's view, once the loader's threads have handed it the decoded image. */
    private static TouchImageView loadedImage(MainActivity activity) throws InterruptedException {
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gallery_pager + ":1").getView();
        TouchImageView view = page.findViewById(R.id.image_fragment_view);
        // Up to 200 rounds of 25 ms, about five seconds, idling the main looper each round so
        // results posted from the loader threads are delivered.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        return view;
    }

    @Test
    public void startsOnFirstImageOverCamera() throws Exception {
        MainActivity activity = start(IMAGE, IMAGE).get();
        // Two images give four pages, an empty page before and after them, with the first image
        // current.
        assertEquals(4, pager(activity).getAdapter().getCount());
        assertEquals(1, pager(activity).getCurrentItem());
        loadedImage(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
    }

    @Test
    public void startsWithoutExtraOnTwoEmptyPages() {
        MainActivity activity = start().get();
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
    }

    @Test
    public void recreateKeepsPagesAndImage() throws Exception {
        ActivityController<MainActivity> controller = start(IMAGE, IMAGE);
        // recreate rebuilds the activity from saved state; a container that still holds one child
        // shows the pager fragment was restored and not added twice.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
        assertEquals(4, pager(controller.get()).getAdapter().getCount());
        loadedImage(controller.get());
    }

    @Test
    public void hostWithoutListenerIsRefused() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassCastException e = assertThrows(ClassCastException.class, () -> {
            host.getSupportFragmentManager().beginTransaction()
                    .add(PagerFragment.newInstance(new ArrayList<String>()), null).commit();
            // Runs the add now, inside the lambda, so the listener check throws where assertThrows
            // can catch it.
            host.getSupportFragmentManager().executePendingTransactions();
        });
        assertTrue(e.getMessage().contains("OnCameraVisibilityListener"));
    }

    @Test
    public void swipingToAnEmptyPageFadesBackdropAndShowsCamera() {
        MainActivity activity = start(IMAGE, IMAGE).get();
        ViewPager pager = pager(activity);
        View camera = activity.findViewById(R.id.camera_preview);
        int width = pager.getWidth();
        // Starting from page 1, the expected backdrop stays opaque with the camera hidden while
        // the empty page is only partly in view, then turns to alpha 128 with the camera shown.
        pager.beginFakeDrag();
        pager.fakeDragBy(width * 0.25f); // page 0 at offset 0.75
        assertEquals(255, backdropAlpha(pager));
        assertEquals(View.INVISIBLE, camera.getVisibility());
        pager.fakeDragBy(width * 0.5f); // page 0 at offset 0.25
        assertEquals(128, backdropAlpha(pager));
        assertEquals(View.VISIBLE, camera.getVisibility());
        pager.endFakeDrag();

        // Same check mirrored, from the last image towards the trailing empty page; once settled
        // on page 3 the backdrop is fully transparent.
        pager.setCurrentItem(2, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-width * 0.25f); // last image at offset 0.25
        assertEquals(255, backdropAlpha(pager));
        assertEquals(View.INVISIBLE, camera.getVisibility());
        pager.fakeDragBy(-width * 0.5f); // last image at offset 0.75
        assertEquals(128, backdropAlpha(pager));
        assertEquals(View.VISIBLE, camera.getVisibility());
        pager.endFakeDrag();
        pager.setCurrentItem(3, false);
        assertEquals(0, backdropAlpha(pager));
    }

    private static int backdropAlpha(ViewPager pager) {
        return Color.alpha(((ColorDrawable) pager.getBackground()).getColor());
    }

    @Test
    public void imageShowsJustUnderFitAndPinchZoomsUpToThreeTimes() throws Exception {
        TouchImageView view = loadedImage(start(IMAGE).get());
        // The ratio that fit computes before applying mZoom; the test expects the view to start at
        // 0.99 of it.
        float fit = Math.min(view.getWidth() / (float) view.getDrawable().getIntrinsicWidth(),
                view.getHeight() / (float) view.getDrawable().getIntrinsicHeight());
        assertEquals(0.99f * fit, scale(view), 1e-4f);
        pinch(view, 90, 120);
        assertTrue(scale(view) > fit);
        // Spreading from 90 to 400 asks for more than three times, so onScale clamps: from 0.99
        // the step is 3 / 0.99, landing exactly on 3 fit.
        pinch(view, 90, 400);
        assertEquals(3 * fit, scale(view), 1e-4f);
    }

    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on a line through the view's centre, spread from fromHalf to toHalf each side. */
    private static void pinch(View view, float fromHalf, float toHalf) {
        float centre = view.getWidth() / 2f;
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, centre - fromHalf));
        // Pointer index 1 is shifted into the action so that the second finger is the one going
        // down.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre - fromHalf, centre + fromHalf));
        for (int step = 1; step <= 20; step++) {
            // Twenty evenly spaced moves; at step 10 of a 90 to 120 pinch the half-spread is 105.
            float half = fromHalf + (toHalf - fromHalf) * step / 20;
            view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, centre - half, centre + half));
        }
    }

    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        // All pointers sit at y 0 with zero times, unit precision and default state and flags; the
        // pinch varies only x.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

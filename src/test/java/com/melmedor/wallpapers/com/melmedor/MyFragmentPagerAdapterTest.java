package com.melmedor.wallpapers.com.melmedor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melmedor.wallpapers.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.com.newwallpapers.AppTestSupport.startApi;
import static com.com.newwallpapers.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFragmentPagerAdapterTest {

    /** The top row of the image shown in the page's imageView is the catalog colour of its photo. */
    private static boolean shows(View page, int color) {
        ImageView imageView = page.findViewById(R.id.imageView);
        if (!(imageView.getDrawable() instanceof GlideBitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((GlideBitmapDrawable) imageView.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, 0);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    /** Shows a pager of the two catalog photos in the activity, as its content. */
    private static ViewPager showPager(FragmentActivity activity, String api) {
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.vpPager);
        activity.setContentView(pager);
        pager.setAdapter(new MyFragmentPagerAdapter(activity.getSupportFragmentManager(), 2, 0, R.layout.fragment, activity,
                Arrays.asList(new ArrayItems(api + "photos/1/original.jpg"), new ArrayItems(api + "photos/2/original.jpg"))));
        return pager;
    }

    private static void waitForBothImages(final ViewPager pager) throws Exception {
        waitFor("both pages' images", () -> pager.getChildCount() == 2
                && shows(pager.getChildAt(0), Color.parseColor("#5ddd91")) && shows(pager.getChildAt(1), Color.parseColor("#3847c2")));
    }

    @Test
    public void pagesAreTitledNOfTotalAndShowTheImagesOfTheirItemsAlsoWhenTheSystemMakesThemAgain() throws Exception {
        String api = startApi();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ViewPager pager = showPager(controller.get(), api);
        assertEquals("1/2", pager.getAdapter().getPageTitle(0));
        assertEquals("2/2", pager.getAdapter().getPageTitle(1));
        waitForBothImages(pager);

        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class).create(state);
        pager = showPager(again.get(), api);
        again.start().resume().visible();
        waitForBothImages(pager);
    }
}

/*
 * Robolectric tests of the full-screen viewer, each entering it the way a user does: a thumbnail
 * of New is tapped in the grid from startMain, and the intent Main2Activity started is used to
 * build FullPhotosActivity. They cover fetching the next page while swiping, keeping the photo
 * across recreation, the download and set-as flows behind Dexter's storage permission request, the
 * denied case, and the menu and back behaviour with the interstitial timer. Expected orders come
 * from the served catalog through catalogIds, and saved files are found on disk through the names
 * FileUtils builds. Native graphics mode lets bitmaps hold real pixels that can be compared.
 */
package com.com.newwallpapers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.newwallpapers.activity.FullPhotosActivity;
import com.com.newwallpapers.activity.Main2Activity;
import com.com.newwallpapers.fragment.FragmentNewPhotos;
import com.com.newwallpapers.model.Photos;
import com.karumi.dexter.DexterActivity;
import com.melmedor.wallpapers.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import utils.FileUtils;

import static com.com.newwallpapers.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullPhotosActivityTest {
    /**
     * controller, activity and photo are all set by open; activity is replaced after recreate so
     * that helpers such as text and shownPixel read the live instance.
     */
    private ActivityController<FullPhotosActivity> controller;
    private FullPhotosActivity activity;
    private Photos.Item photo;

    /** Taps the thumbnail at that position of New and opens the full-screen view that it starts. */
    private void open(int position) throws Exception {
        Main2Activity main = startMain();
        RecyclerView grid = main.findViewById(R.id.recycler_photos);
        // findViewHolderForAdapterPosition only finds laid-out rows, so the positions used are
        // near the top of the first page.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent that Main2Activity started carries the position and paging extras, so the
        // viewer is built exactly as the tap would start it.
        controller = Robolectric.buildActivity(FullPhotosActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        // The static list of New holds the page the grid showed, so it gives the photo at the
        // tapped position.
        photo = FragmentNewPhotos.photoArrayList.get(position);
    }

    /** Taps the button and answers the storage permission request that Dexter makes. */
    private void tapWithPermission(int button, boolean granted) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dexter asks for the permission through its own activity, which Robolectric only records;
        // building that activity from the intent runs the request so it can be answered here.
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        ActivityController<DexterActivity> controller = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            if (granted) {
                // Granting in the shadow application before answering makes later permission
                // checks see it as granted too.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so this drains the queue and a test's
        // next call sees only activities started after the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request that DexterActivity made
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String megabytes(long size) {
        // Bytes over 1,024,000, cut to the first three characters: 2,048,000 gives 2.0 and so
        // "2.0MB", while 1,536,000 gives "1.5MB".
        return (size / (1024 * 1000.0) + "").substring(0, 3) + "MB";
    }

    private Point screen() {
        Point screen = new Point();
        // getRealSize includes the system bars, giving the full pixel size that a screen-size
        // image is compared against.
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        return screen;
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipingToTheEighthFromTheEndFetchesTheNextPage() throws Exception {
        open(5);
        ViewPager pager = activity.findViewById(R.id.vpPager);
        assertEquals(5, pager.getCurrentItem());
        final List<Photos.Item> photos = ReflectionHelpers.getField(activity, "photoArrayList");
        // With thirty photos loaded, 40 is past the end and the pager clamps it to 29, the last
        // index.
        pager.setCurrentItem(40);
        assertEquals(photos.size() - 1, pager.getCurrentItem());
        // The fetch triggered next gets an error status; the wait below expects the activity to
        // log it under the tag fail.
        failNextCall(activity);
        pager.setCurrentItem(photos.size() - 8);
        waitFor("the error", () -> !ShadowLog.getLogsForTag("fail").isEmpty());
        // Moving off the eighth from the end and back onto it must ask again after the failure,
        // and this time the real API answers.
        pager.setCurrentItem(photos.size() - 7);
        pager.setCurrentItem(photos.size() - 8);
        waitFor("the next page", () -> photos.size() == 60);
        // The second page must follow the first in date order, with nothing repeated or lost.
        assertEquals(catalogIds(DATE, 0).subList(0, 60), ids(photos));
    }

    /** The top middle pixel of the image that the page at that position shows, once it is loaded. */
    private int shownPixel(int position) throws Exception {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which is
        // how the page's fragment is found.
        final View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + position).getView();
        waitFor("the page's image", () -> page.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The top middle pixel serves as a cheap fingerprint of which photo is shown.
        return bitmap.getPixel(bitmap.getWidth() / 2, 0);
    }

    @Test
    public void aFullScreenViewMadeAgainShowsTheSamePhoto() throws Exception {
        open(3);
        int shown = shownPixel(3);
        // recreate destroys and rebuilds the activity; the same pager position and pixel show that
        // both the list and the position come back.
        activity = controller.recreate().get();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpPager)).getCurrentItem());
        assertEquals(shown, shownPixel(3));
    }

    /**
     * 360 x 640 dp at xxhdpi, which is 3x, gives 1080 x 1920 px, the size the labels and the saved
     * file are checked against.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void downloadAtScreenSizeSavesAJpegOfTheScreenSize() throws Exception {
        open(0);
        tapWithPermission(R.id.btnDownload, true);
        Point screen = screen();
        Photos.Variations variations = photo.getVariations();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_resolution).getVisibility());
        assertEquals("Full HD", text(R.id.tvFullHD));
        // The adapted variation is the one requested at screen size, so its file size is shown
        // beside the screen resolution.
        assertEquals("1080 x 1920 (" + megabytes(variations.getAdapted().getSize()) + ")", text(R.id.tvResolution));
        assertEquals(variations.getOriginal().getResolution().getWidth() + " x " + variations.getOriginal().getResolution().getHeight()
                + " (" + megabytes(variations.getOriginal().getSize()) + ")", text(R.id.tvOriginResolution));

        activity.findViewById(R.id.buttonFullHD).performClick();
        waitForSnackbar(activity.findViewById(R.id.main_layout), "Photo saved");
        // getEmptyFile only builds the path, so this reads the file the activity saved under that
        // name.
        File file = FileUtils.getEmptyFile("image_" + photo.getId() + "_" + screen.x + "_" + screen.y + ".jpg");
        BufferedImage saved = ImageIO.read(file);
        assertEquals(screen.x, saved.getWidth());
        assertEquals(screen.y, saved.getHeight());
        // The saved path must also have gone to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void downloadOfTheOriginalSavesItUnderWidthAndHeightAndASecondDownloadFetchesNothing() throws Exception {
        open(1);
        Photos.Resolution original = photo.getVariations().getOriginal().getResolution();
        tapWithPermission(R.id.btnDownload, true);
        activity.findViewById(R.id.buttonOrigin).performClick();
        waitForSnackbar(activity.findViewById(R.id.main_layout), "Photo saved");
        // The original is saved under its own width and height, not the screen's.
        File file = FileUtils.getEmptyFile("image_" + photo.getId() + "_" + original.getWidth() + "_" + original.getHeight() + ".jpg");
        BufferedImage saved = ImageIO.read(file);
        assertEquals(original.getWidth(), saved.getWidth());
        assertEquals(original.getHeight(), saved.getHeight());

        // The file now exists, so the second tap must report it without showing the downloading
        // view.
        tapWithPermission(R.id.btnDownload, true);
        activity.findViewById(R.id.buttonOrigin).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_downloading).getVisibility());
        waitForSnackbar(activity.findViewById(R.id.main_layout), "Photo already downloaded");
    }

    @Test
    public void setAsHandsTheSavedFileToAChooserAndAResultOkShowsSetAs() throws Exception {
        open(2);
        Point screen = screen();
        tapWithPermission(R.id.btnSet, true);
        // With the default screen qualifiers, the screen-size option is labelled HD instead of
        // Full HD.
        assertEquals("HD", text(R.id.tvFullHD));
        activity.findViewById(R.id.buttonFullHD).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can take it next.
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The file is shared through a content URI with a read grant rather than through a file
        // path.
        assertEquals("content://com.melmedor.wallpapers.provider/pictures/Wallpapers/image_" + photo.getId() + "_"
                + screen.x + "_" + screen.y + ".jpg", attach.getData().toString());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A second set-as reuses the saved file; answering its started-for-result intent with
        // RESULT_OK must show Wallpaper set.
        tapWithPermission(R.id.btnSet, true);
        activity.findViewById(R.id.buttonFullHD).performClick();
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) again.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null);
        waitForSnackbar(activity.findViewById(R.id.main_layout), "Wallpaper set");
    }

    @Test
    public void deniedPermissionShowsPermissionDeniedAndNoPicker() throws Exception {
        open(0);
        tapWithPermission(R.id.btnDownload, false);
        waitForSnackbar(activity.findViewById(R.id.main_layout), "Storage permission denied");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_resolution).getVisibility());
    }

    @Test
    public void backClosesThePickerFirstThenLeavesThroughTheInterstitialOnlyAfterRequestTimeAndTheMenuRatesAndAsksForFeedback() throws Exception {
        open(0);
        // Rate opens the store page, and feedback opens a chooser around a mailto intent.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.melmedor.wallpapers", rate.getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        assertEquals("mailto", ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());

        tapWithPermission(R.id.btnDownload, true);
        // With the picker open, back only closes it.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_resolution).getVisibility());
        assertFalse(activity.isFinishing());
        // One second ago is within the 60-second requestTime, so leaving now skips the
        // interstitial and keeps the stamp.
        long recent = System.currentTimeMillis() - 1000;
        Main2Activity.lastTimeShowInterstitialAd = recent;
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(recent, Main2Activity.lastTimeShowInterstitialAd);
        // Zero puts the last showing far beyond requestTime, so this back shows one and stamps a
        // newer time.
        Main2Activity.lastTimeShowInterstitialAd = 0;
        activity.onBackPressed();
        assertTrue(Main2Activity.lastTimeShowInterstitialAd > recent);
    }
}

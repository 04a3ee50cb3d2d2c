/*
 * Shows a swipeable full-screen pager of wallpaper photos, seeded from the list that one of
 * several list fragments already loaded, and lets the user save a photo or hand it to a "Set as"
 * chooser. settingView picks the source list by the "from" extra, builds the pager and wires every
 * listener. It also requests more pages from the API as the user nears the end of the list. The
 * download and set buttons share one path: a permission check, then a resolution panel, then
 * either an existing file is reused or getBitmap fetches the image and chains into
 * savePhotoToDevice. Both tasks read fields that the click handlers set first. Interstitial ads on
 * exit and after saving are spaced out by a timestamp kept in Main2Activity.
 */
package com.com.newwallpapers.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.com.newwallpapers.adapter.PhotoContentAdapter;
import com.com.newwallpapers.fragment.FragmentCategoryPhotos;
import com.com.newwallpapers.fragment.FragmentNewPhotos;
import com.com.newwallpapers.fragment.FragmentRandomPhotos;
import com.com.newwallpapers.fragment.FragmentTopDownloadPhotos;
import com.com.newwallpapers.fragment.FragmentTrendingPhotos;
import com.com.newwallpapers.model.Photos;
import com.com.newwallpapers.retroclient.ApiService;
import com.com.newwallpapers.retroclient.RetrofitClient;
import com.com.newwallpapers.util.FitsSystemWindowConstraintLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.melmedor.wallpapers.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.vaoday.mylibrary.activity.AloAppContentActivity;
import net.vaoday.mylibrary.util.BannerAdsUtils;
import net.vaoday.mylibrary.util.InterstitialUtils;
import net.vaoday.mylibrary.util.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.FileUtils;

public class FullPhotosActivity extends AloAppContentActivity {
    @BindView(R.id.vpPager)
    ViewPager mPager;
    @BindView(R.id.btnDownload)
    RelativeLayout btnDownload;
    @BindView(R.id.btnSet)
    RelativeLayout btnSet;
    @BindView(R.id.layout_downloading)
    RelativeLayout layout_downloading;
    @BindView(R.id.layout_resolution)
    LinearLayout layout_resolution;
    @BindView(R.id.buttonFullHD)
    RelativeLayout buttonFullHD;
    @BindView(R.id.buttonOrigin)
    RelativeLayout buttonOrigin;
    @BindView(R.id.tvFullHD)
    TextView tvFullHD;
    @BindView(R.id.tvResolution)
    TextView tvFullHDResolution;
    @BindView(R.id.tvOriginResolution)
    TextView tvOriginResolution;
    @BindView(R.id.tvDownloading)
    TextView tvDownloading;
    @BindView(R.id.main_layout)
    FitsSystemWindowConstraintLayout main_layout;
    /**
     * Guards the load-more trigger. It is cleared while a request is being started and set back
     * right after the call is queued, not when the response arrives.
     */
    private boolean isLoading = true;

    /**
     * Index of the page now shown. Every button handler reads photoArrayList at this index, so it
     * must follow onPageSelected.
     */
    private int currentPosition;
    /**
     * Page to open first, taken from the "position" extra.
     */
    private int position;
    /**
     * Page counter. It is raised by one for each load-more request and lowered again when that
     * request fails.
     */
    private int currentPage = 1;
    private int totalPage;
    /**
     * Page size sent with each request and added to offset per load, e.g. offset 0, then 30, then
     * 60.
     */
    private int limit = 30;
    private int offset = 0;
    /**
     * Screen size in portrait terms, filled by getResolution. Width is always the smaller side;
     * both values are sent to the API and used for HD crops and file names.
     */
    private int mRealSizeWidth;
    private int mRealSizeHeight;

    /**
     * Source key ("editorial", "trending", "random", "top_download" or "cate"). It selects both
     * the starting list and the API call used to load more.
     */
    private String from;
    /**
     * URL of the variation chosen in the resolution panel. getBitmap reads it on a background
     * thread.
     */
    private String photoUrl;
    /**
     * Absolute path of the JPEG for the current choice. It is set by the resolution buttons before
     * any task runs, and read by savePhotoToDevice.
     */
    private String savePhotoPath;
    private String collectionId;
    /**
     * Request code for the chooser started when the file already exists; onActivityResult only
     * reacts to this code.
     */
    private int SET_WALLPAPER_CODE = 100;
    private ArrayList<Photos.Item> photoArrayList;
    /**
     * Total count passed to the adapter; it falls back to 28 when the extra is missing.
     */
    private int totalPhotos;
    private PhotoContentAdapter adapter;
    private ApiService apiService;
    /**
     * Bitmap fetched by getBitmap in the background and written to disk by savePhotoToDevice.
     */
    private Bitmap mainBitmap = null;
    /**
     * Success flag of the last fetch. onPostExecute uses it to either chain the save or show an
     * error.
     */
    private boolean isBitmapLoad = false;
    /**
     * True after the original button, false after the HD button. It decides how getBitmap sizes
     * the image.
     */
    private boolean isOriginal;
    /**
     * True when the flow started from the download button, false from the set button. It decides
     * what happens once the file exists.
     */
    private boolean isDownload;
    /**
     * Category id, read from the intent only when from is "cate" and sent with each category
     * request.
     */
    private int cate_id;


    @Override
    protected int getLayoutID() {
        return R.layout.activity_full_photos;
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void settingView() {
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On Lollipop and later, the translucent status flag is cleared and the status bar is
        // colored. The toolbar then gets a top margin equal to the status bar height so it sits
        // below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent_status_color));
            setMargins(toolbar, 0, getStatusBarHeight(), 0, 0);
        }
        getResolution();
        apiService = RetrofitClient.getApiService();

        photoArrayList = new ArrayList<>();
        // Paging state is carried over from the calling list so that load-more continues where
        // that list stopped. Each extra has a default for when it is absent.
        from = getIntent().getStringExtra("from");
        position = getIntent().getIntExtra("position", 0);
        currentPage = getIntent().getIntExtra("current_page", 1);
        totalPage = getIntent().getIntExtra("total_page", 1);
        offset = getIntent().getIntExtra("offset", 0);
        totalPhotos = getIntent().getIntExtra("totalPhotos", 28);
        currentPosition = position;

        // Copies the static list of the fragment matching "from" into this activity's own list. An
        // unknown key leaves the list empty.
        if (from.equals("editorial")) {
            photoArrayList.addAll(FragmentNewPhotos.photoArrayList);
        } else if (from.equals("trending")) {
            photoArrayList.addAll(FragmentTrendingPhotos.photoArrayList);
        } else if (from.equals("random")) {
            photoArrayList.addAll(FragmentRandomPhotos.photoArrayList);
        } else if (from.equals("top_download")) {
            photoArrayList.addAll(FragmentTopDownloadPhotos.photoArrayList);
        } else if (from.equals("cate")) {
            photoArrayList.addAll(FragmentCategoryPhotos.photoArrayList);
            cate_id = getIntent().getIntExtra("cate_id", 0);
        }

        // totalPhotos is passed twice, along with the start position and the shared photo list.
        adapter = new PhotoContentAdapter(getSupportFragmentManager(), totalPhotos, position, R.layout.fragment, FullPhotosActivity.this, photoArrayList, totalPhotos);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(position);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Closes the resolution panel on a page change, so its sizes never describe a
                // photo other than the one shown.
                if (layout_resolution.getVisibility() == View.VISIBLE) {
                    layout_resolution.setVisibility(View.GONE);
                }
                currentPosition = position;
                // Fires only when the selected index equals size minus 8. With 30 photos that is
                // index 22, so a jump that skips that index starts no request.
                if (position == photoArrayList.size() - 8) {
                    if (isLoading) {
                        isLoading = false;
                        // Offset and page are advanced before the request, e.g. offset 30 to 60
                        // and page 2 to 3. loadMorePhotos reads the new offset.
                        if (currentPage <= totalPage) {
                            currentPage += 1;
                            offset = offset + limit;

                            if (from.equals("editorial")) {
                                loadMorePhotos("editorial");
                                // Set back right after loadMorePhotos returns. The next trigger
                                // therefore does not wait for this response.
                                isLoading = true;
                            } else if (from.equals("trending")) {
                                loadMorePhotos("trending");
                                isLoading = true;
                            } else if (from.equals("random")) {
                                loadMorePhotos("random");
                                isLoading = true;
                            } else if (from.equals("top_download")) {
                                loadMorePhotos("top_download");
                                isLoading = true;
                            } else if (from.equals("cate")) {
                                loadMorePhotos("cate");
                                isLoading = true;
                            }


                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Write permission is checked each time before the panel opens, because both save
                // paths write a file to storage.
                Dexter.withActivity(FullPhotosActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Marks the flow as save only. savePhotoToDevice and the
                                // resolution buttons then report instead of opening the chooser.
                                isDownload = true;
                                tvDownloading.setText(getResources().getString(R.string.downloading));
                                // The panel only opens when neither it nor the progress overlay is
                                // showing, so taps during a download do nothing.
                                if (layout_resolution.getVisibility() == View.GONE && layout_downloading.getVisibility() == View.GONE) {
                                    getResolution();
                                    // The first option is labeled "HD" when the screen is narrower
                                    // than 1080 pixels, otherwise "Full HD".
                                    if (mRealSizeWidth < 1080) {
                                        tvFullHD.setText("HD");
                                    } else {
                                        tvFullHD.setText("Full HD");
                                    }

                                    double adaptedSize = photoArrayList.get(currentPosition).getVariations().getAdapted().getSize();
                                    // Bytes are divided by 1024*1000 and the text is cut to three
                                    // characters. For example, 5,000,000 bytes gives 4.8828125 and
                                    // shows "4.8", while 12,000,000 gives 11.71875 and shows
                                    // "11.".
                                    String adaptedMegabytes = adaptedSize / (1024 * 1000) + "";

                                    double originalSize = photoArrayList.get(currentPosition).getVariations().getOriginal().getSize();
                                    String originalMegabytes = originalSize / (1024 * 1000) + "";

                                    // The first row shows the screen size, which is what the HD
                                    // download is cropped to, with the adapted variation's file
                                    // size. The second row shows the original resolution and size.
                                    tvFullHDResolution.setText(mRealSizeWidth + " x " + mRealSizeHeight + " (" + adaptedMegabytes.substring(0, 3) + "MB)");
                                    tvOriginResolution.setText(photoArrayList.get(currentPosition).getVariations().getOriginal().getResolution().getWidth() + " x " + photoArrayList.get(currentPosition).getVariations().getOriginal().getResolution().getHeight() + " (" + originalMegabytes.substring(0, 3) + "MB)");
                                    layout_resolution.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Snackbar.make(main_layout, getResources().getString(R.string.permission_denied), Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Lets the system permission dialog go ahead without showing a
                                // rationale of its own.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(FullPhotosActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Marks the flow as set wallpaper, so once a file exists the
                                // chooser is opened instead of a message.
                                isDownload = false;
                                tvDownloading.setText(getResources().getString(R.string.preparing));

                                if (layout_resolution.getVisibility() == View.GONE && layout_downloading.getVisibility() == View.GONE) {
                                    getResolution();
                                    if (mRealSizeWidth < 1080) {
                                        tvFullHD.setText("HD");
                                    } else {
                                        tvFullHD.setText("Full HD");
                                    }

                                    double adaptedSize = photoArrayList.get(currentPosition).getVariations().getAdapted().getSize();
                                    String adaptedMegabytes = adaptedSize / (1024 * 1000) + "";

                                    double originalSize = photoArrayList.get(currentPosition).getVariations().getOriginal().getSize();
                                    String originalMegabytes = originalSize / (1024 * 1000) + "";

                                    tvFullHDResolution.setText(mRealSizeWidth + " x " + mRealSizeHeight + " (" + adaptedMegabytes.substring(0, 3) + "MB)");
                                    tvOriginResolution.setText(photoArrayList.get(currentPosition).getVariations().getOriginal().getResolution().getWidth() + " x " + photoArrayList.get(currentPosition).getVariations().getOriginal().getResolution().getHeight() + " (" + originalMegabytes.substring(0, 3) + "MB)");
                                    layout_resolution.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Snackbar.make(main_layout, getResources().getString(R.string.permission_denied), Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });
        // The file name is built from the photo id plus the screen width and height. A save at one
        // screen size is therefore reused for that size only.
        buttonFullHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOriginal = false;
                File photoFile = FileUtils.getEmptyFile("image_" + photoArrayList.get(currentPosition).getId() + "_" + mRealSizeWidth + "_" + mRealSizeHeight + ".jpg");
                savePhotoPath = photoFile.getAbsolutePath();

                // If the file already exists, nothing is fetched. A download reports that the
                // photo is already saved, and a set opens the chooser on the existing file.
                if (photoFile.exists()) {
                    if (isDownload) {
                        Snackbar.make(main_layout, getResources().getString(R.string.photo_downloaded), Snackbar.LENGTH_LONG).show();
                    } else {
                        // Wraps the file in a FileProvider content URI and grants read access, so
                        // the receiving app can open it. It is started for a result so that
                        // onActivityResult can confirm.
                        Uri contentUri = FileProvider.getUriForFile(FullPhotosActivity.this, "com.melmedor.wallpapers.provider", photoFile);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("mimeType", "image/*");
                        startActivityForResult(Intent.createChooser(intent, "Set as:"), SET_WALLPAPER_CODE);
                    }
                } else {
                    // Otherwise the adapted URL is stored, the panel is hidden, and getBitmap
                    // takes over. getBitmap shows the progress overlay and later chains into the
                    // save.
                    photoUrl = photoArrayList.get(currentPosition).getVariations().getAdapted().getUrl();
                    layout_resolution.setVisibility(View.GONE);

                    new getBitmap().execute();
                }

            }
        });


        buttonOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOriginal = true;
                // The name uses the original resolution, so the HD and original copies of a photo
                // get separate files unless the original matches the screen size.
                File photoFile = FileUtils.getEmptyFile("image_" + photoArrayList.get(currentPosition).getId() + "_" + photoArrayList.get(currentPosition).getVariations().getOriginal().getResolution().getWidth() + "_" + photoArrayList.get(currentPosition).getVariations().getOriginal().getResolution().getHeight() + ".jpg");
                savePhotoPath = photoFile.getAbsolutePath();

                if (photoFile.exists()) {
                    if (isDownload) {
                        Snackbar.make(main_layout, getResources().getString(R.string.photo_downloaded), Snackbar.LENGTH_LONG).show();
                    } else {
                        Uri contentUri = FileProvider.getUriForFile(FullPhotosActivity.this, "com.melmedor.wallpapers.provider", photoFile);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("mimeType", "image/*");
                        startActivityForResult(Intent.createChooser(intent, "Set as:"), SET_WALLPAPER_CODE);
                    }
                } else {
                    photoUrl = photoArrayList.get(currentPosition).getVariations().getOriginal().getUrl();
                    layout_resolution.setVisibility(View.GONE);

                    new getBitmap().execute();
                }
            }
        });

        InterstitialUtils.getSharedInstance().init(this);
        BannerAdsUtils.getSharedInstance().showBannerAdsLayout(this, R.id.adsBanner);


    }

    /**
     * Sets or clears the given bits in the window's layout flags, then applies them. With on
     * false, flags &= ~bits removes only those bits and leaves the rest.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * Only views whose layout params support margins are changed; for any other view this does
     * nothing.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * The sort key sent depends on the source screen: editorial uses date, trending uses rating,
     * and top_download uses download. Random and cate use their own endpoints. New items are
     * appended to the adapter. On an error response or a network failure, the error is logged and
     * the page is asked for again the next time the trigger position is reached.
     */
    private void loadMorePhotos(String from) {
        // The from value must be one of the five keys handled below so that call is assigned
        // before enqueue.
        Call<Photos> call = null;

        if (from.equals("editorial")) {
            call = apiService.getImages(mRealSizeWidth, mRealSizeHeight, "date", limit, offset);
        } else if (from.equals("trending")) {
            call = apiService.getImages(mRealSizeWidth, mRealSizeHeight, "rating", limit, offset);
        } else if (from.equals("random")) {
            call = apiService.getRandomImages(mRealSizeWidth, mRealSizeHeight, limit, offset);
        } else if (from.equals("top_download")) {
            call = apiService.getImages(mRealSizeWidth, mRealSizeHeight, "download", limit, offset);
        } else if (from.equals("cate")) {
            call = apiService.getImagesByCategories(mRealSizeWidth, mRealSizeHeight, cate_id, limit, offset);
        }

        call.enqueue(new Callback<Photos>() {
            @Override
            public void onResponse(Call<Photos> call, Response<Photos> response) {
                if (response.isSuccessful()) {
                    // New items are handed to the adapter on the main thread, where Retrofit
                    // delivers its callbacks on Android.
                    adapter.addPhotos(response.body().getItems());
                } else {
                    Log.e("fail", "Khong get duoc JSON");
                    // Undoes the step taken in onPageSelected, e.g. offset 60 back to 30 and page
                    // 3 back to 2.
                    offset = offset - limit; currentPage--;
                }

            }

            @Override
            public void onFailure(Call<Photos> call, Throwable t) {
                Log.e("onFailure", t.getMessage() + "");
                offset = offset - limit; currentPage--;
            }
        });
    }

    /**
     * On KitKat and later, the real size including system bars is used; earlier versions use
     * getSize. The larger side is always stored as height, so a landscape 2340x1080 gives width
     * 1080 and height 2340.
     */
    private void getResolution() {
        Display display = ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realResolution = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realResolution);
        } else {
            display.getSize(realResolution);
        }

        if (realResolution.y > realResolution.x) {
            mRealSizeHeight = realResolution.y;
            mRealSizeWidth = realResolution.x;
        } else {
            mRealSizeHeight = realResolution.x;
            mRealSizeWidth = realResolution.y;
        }
    }

    /**
     * The first back press closes an open resolution panel. Otherwise the activity finishes, after
     * an interstitial if the device is online and the ad interval has passed.
     */
    @Override
    public void onBackPressed() {
        if (layout_resolution.getVisibility() == View.VISIBLE) {
            layout_resolution.setVisibility(View.GONE);
        } else {
            if (Tools.isConnectingToInternet(FullPhotosActivity.this)) {
                long currentTime = System.currentTimeMillis();
                Log.e("TIME", (currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 + "");
                // Elapsed milliseconds are divided by 1000 using whole numbers before the compare.
                // For example, 95,400 ms counts as 95 seconds against requestTime.
                if ((currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 >= Main2Activity.requestTime) {
                    // The shared timestamp is updated before the ad shows, so other screens that
                    // read it also wait a full interval.
                    Main2Activity.lastTimeShowInterstitialAd = currentTime;
                    InterstitialUtils.getSharedInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
                } else {

                    finish();
                }
            } else {

                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser opened for an existing file arrives here. The chooser opened after a
        // fresh save uses startActivity and never reports a result.
        if (requestCode == SET_WALLPAPER_CODE) {
            if (resultCode == RESULT_OK) {

                long currentTime = System.currentTimeMillis();
                Log.e("TIME", (currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 + "");
                // Unlike the back and home paths, no connectivity check comes before the ad here.
                if ((currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 >= Main2Activity.requestTime) {
                    Main2Activity.lastTimeShowInterstitialAd = currentTime;
                    InterstitialUtils.getSharedInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            Snackbar.make(main_layout, getResources().getString(R.string.set_as), Snackbar.LENGTH_LONG).show();

                        }
                    });
                } else {

                    Snackbar.make(main_layout, getResources().getString(R.string.set_as), Snackbar.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles rate, email feedback and the toolbar home button. Home follows the same
     * ad-then-finish rule as back but does not first close the resolution panel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_rate) {
            rateApp(getPackageName());
        } else if (id == R.id.action_feedback) {
            try {
                // feedback by email
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "Feedback from " + getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(intent, "Input Title"));
            } catch (Exception e) {
                Log.e("catch in feedback", e.getMessage() + " error");
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (Tools.isConnectingToInternet(FullPhotosActivity.this)) {
                long currentTime = System.currentTimeMillis();
                Log.e("TIME", (currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 + "");
                if ((currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 >= Main2Activity.requestTime) {
                    Main2Activity.lastTimeShowInterstitialAd = currentTime;
                    InterstitialUtils.getSharedInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
                } else {

                    finish();
                }
            } else {

                finish();
            }
        }

        // Every item, handled or not, also goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes mainBitmap to savePhotoPath off the main thread, then asks the media scanner to index
     * the file. onPostExecute, on the main thread, hides the overlay and finishes the chosen flow.
     */
    public class savePhotoToDevice extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            // Runs before the scan so the scanner sees the finished file; write errors are only
            // printed inside saveBitmap.
            saveBitmap(mainBitmap, savePhotoPath);
            try {
                File photoFile = new File(savePhotoPath);

                // track the file with media scan
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{photoFile.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("Scan file", "Scanned");
                            }
                        });

            } catch (Exception e) {
                Log.e("catch in scan new file", e.getMessage() + "error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            layout_downloading.setVisibility(View.GONE);

            // For a download, a snackbar confirms the save, after an interstitial if one is due.
            // When offline, nothing further is shown.
            if (isDownload) {
                if (Tools.isConnectingToInternet(FullPhotosActivity.this)) {
                    long currentTime = System.currentTimeMillis();
                    Log.e("TIME", (currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 + "");
                    if ((currentTime - Main2Activity.lastTimeShowInterstitialAd) / 1000 >= Main2Activity.requestTime) {
                        Main2Activity.lastTimeShowInterstitialAd = currentTime;
                        InterstitialUtils.getSharedInstance().showInterstitialAd(new InterstitialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                Snackbar.make(main_layout, getResources().getString(R.string.saved), Snackbar.LENGTH_LONG).show();

                            }
                        });
                    } else {

                        Snackbar.make(main_layout, getResources().getString(R.string.saved), Snackbar.LENGTH_LONG).show();
                    }

                }
            } else {
                // For set wallpaper, the newly written file goes to the chooser through the
                // FileProvider URI. Any failure, such as a path outside the provider's roots, is
                // logged.
                try {
                    File photoFile = new File(savePhotoPath);

                    Uri contentUri = FileProvider.getUriForFile(FullPhotosActivity.this, "com.melmedor.wallpapers.provider", photoFile);
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    startActivity(Intent.createChooser(intent, "Set as:"));

                } catch (Exception e) {
                    Log.e("catch when open set wal", e.getMessage() + " err");
                }
            }

        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into the path, replacing any file already
     * there. Open and write errors are printed and not rethrown, so callers cannot tell a failed
     * save from a good one.
     */
    public static void saveBitmap(Bitmap bmp, String path) {
        File photoFile = new File(path);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the chosen variation with a blocking Glide get, which must stay off the main thread.
     * onPreExecute shows the overlay before the work starts. onPostExecute either chains into
     * savePhotoToDevice or reports failure.
     */
    public class getBitmap extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout_downloading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... v) {
            try {
                // Cleared first so a failed load leaves no earlier photo in the field for a later
                // save.
                mainBitmap = null;
                if (!isOriginal) {
                    // HD path: the image is center-cropped to exactly the screen width and height,
                    // matching the size used in its file name.
                    mainBitmap = Glide.with(FullPhotosActivity.this)
                            .load(photoUrl)
                            .asBitmap()
                            .centerCrop()
                            .into(mRealSizeWidth, mRealSizeHeight)
                            .get();
                } else {
                    // Original path: requested with into(-1, -1) and no crop.
                    mainBitmap = Glide.with(FullPhotosActivity.this)
                            .load(photoUrl)
                            .asBitmap()
                            .into(-1, -1)
                            .get();
                }
                isBitmapLoad = true;

            } catch (Exception e) {
                isBitmapLoad = false;
                Log.e("catch in getBitmap", e.getMessage() + " Err");
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the save task starts and later hides the overlay. On failure the overlay
            // is hidden here and a not-ready message is shown.
            if (isBitmapLoad) {
                new savePhotoToDevice().execute();
            } else {
                Snackbar.make(main_layout, getResources().getString(R.string.not_ready), Snackbar.LENGTH_LONG).show();
                layout_downloading.setVisibility(View.GONE);
            }

        }
    }


}

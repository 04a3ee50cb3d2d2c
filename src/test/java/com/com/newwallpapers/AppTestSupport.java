package com.com.newwallpapers;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.com.newwallpapers.activity.Main2Activity;
import com.com.newwallpapers.model.Photos;
import com.com.newwallpapers.retroclient.ApiService;
import com.melmedor.wallpapers.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import stubhost.WallpaperApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub API server for the tests, waits on the main looper, and reads the catalog that
 * the server serves.
 */
public final class AppTestSupport {
    /**
     * Column indexes in catalog.csv. Column 0 is the id and column 1 the category.
     */
    public static final int DATE = 2, RATING = 3, DOWNLOADS = 4;
    private static WallpaperApiServer server;

    /**
     * Starts the stub API server once and points RetrofitClient at it through api.url. Glide is
     * made anew for each test: a load that an earlier test left unfinished would hold its URL.
     */
    public static synchronized String startApi() throws IOException {
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        // Also clears the retriever's application-wide manager, so the next request builds one on
        // the new Glide.
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        if (server == null) {
            // Port 0 takes a free port. The server and api.url stay for the whole run, because
            // RetrofitClient reads api.url only once.
            server = WallpaperApiServer.start(0);
            System.setProperty("api.url", server.baseUrl());
        }
        return server.baseUrl();
    }

    /** Idles the main looper while HTTP, Glide and AsyncTask work arrives from other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 30 seconds before the wait fails.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs callbacks posted to the main looper. The sleep lets the HTTP and image threads
            // make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Starts the app and waits for the first page of New. */
    public static Main2Activity startMain() throws Exception {
        startApi();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // 30 is one page.
        waitForGrid(activity, 30);
        return activity;
    }

    /** Waits for the shown grid, after any pending fragment change, to hold that many items. */
    public static RecyclerView waitForGrid(Main2Activity activity, final int items) throws Exception {
        // Runs a pending fragment commit first. Otherwise the lookup could find the previous
        // section's grid.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView grid = activity.findViewById(R.id.recycler_photos);
        waitFor(items + " thumbnails", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items);
        return grid;
    }

    /** Scrolls the grid up and then down to its end until it holds that many items. */
    public static void scrollGridUntil(final RecyclerView grid, final int items) throws Exception {
        waitFor(items + " thumbnails", () -> {
            if (grid.getAdapter().getItemCount() == items) {
                return true;
            }
            // Scrolling up first makes the scroll to the end a real move. Scrolling at the end
            // already would fire no scroll event, so the next page would never be asked for.
            grid.scrollBy(0, -1000);
            grid.scrollBy(0, 100000);
            return false;
        });
    }

    /** The next request through the screen's apiService gets an error status; the ones after it go to the API. */
    public static void failNextCall(final Object screen) {
        // The screen must hold its client in a field named apiService.
        final ApiService api = ReflectionHelpers.getField(screen, "apiService");
        // Requests under "missing/" get an error status from the stub.
        final ApiService missing = new Retrofit.Builder().baseUrl(System.getProperty("api.url") + "missing/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        ReflectionHelpers.setField(screen, "apiService", Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, (proxy, method, args) -> {
                    // The real client is restored before the failing call, so exactly one request
                    // fails and a retry reaches the API.
                    ReflectionHelpers.setField(screen, "apiService", api);
                    return method.invoke(missing, args);
                }));
    }

    public static void waitForSnackbar(final View view, final String text) throws Exception {
        waitFor("snackbar " + text, () -> {
            // Looked up on each poll, because the snackbar is added to the root only when shown.
            TextView snackbar = view.getRootView().findViewById(R.id.snackbar_text);
            return snackbar != null && text.equals(snackbar.getText().toString());
        });
    }

    public static List<Integer> ids(List<Photos.Item> items) {
        return items.stream().map(Photos.Item::getId).collect(Collectors.toList());
    }

    /** Ids of the catalog's photos (of one category, or all for 0), highest value of the column first. */
    public static List<Integer> catalogIds(final int column, int category) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WallpaperApiServer.class.getResourceAsStream("catalog.csv"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] row = line.split(",");
                // The "#" test comes first, so comment lines never reach parseInt. A category of 0
                // keeps every row.
                if (!line.startsWith("#") && (category == 0 || Integer.parseInt(row[1]) == category)) {
                    rows.add(row);
                }
            }
        }
        // Dates compare as text and the other columns as numbers. The sort is stable, so ties keep
        // file order.
        Comparator<String[]> order = column == DATE
                ? Comparator.comparing((String[] row) -> row[column])
                : Comparator.comparingDouble((String[] row) -> Double.parseDouble(row[column]));
        return rows.stream().sorted(order.reversed()).map(row -> Integer.valueOf(row[0])).collect(Collectors.toList());
    }
}

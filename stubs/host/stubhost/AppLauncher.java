/*
 * The app's start in its host here, Robolectric (not part of the test run): starts the stub
 * wallpaper API server, launches Main2Activity, idles the main looper until the first page of New
 * is in, saves a screenshot of the window to target/start.png and prints the toolbar title and the
 * number of thumbnails shown. Run with: mvn test-compile exec:exec@start
 */
package stubhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.com.newwallpapers.activity.Main2Activity;
import com.melmedor.wallpapers.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Start {

        @Test
        public void start() throws Exception {
            WallpaperApiServer server = WallpaperApiServer.start(0);
            System.setProperty("api.url", server.baseUrl());
            Main2Activity activity = Robolectric.setupActivity(Main2Activity.class);
            RecyclerView grid = activity.findViewById(R.id.recycler_photos);
            long end = System.currentTimeMillis() + 60000;
            while (shownThumbnails(grid) == 0 || shownThumbnails(grid) < grid.getChildCount()) {
                if (System.currentTimeMillis() > end) {
                    break;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View window = activity.getWindow().getDecorView();
            Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screenshot)); // starts the thumbnails' cross-fade
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            window.draw(new Canvas(screenshot));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
            System.out.println("Thumbnails shown: " + shownThumbnails(grid) + " of "
                    + (grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount()) + " loaded");
            System.out.println("Screenshot: target/start.png");
            server.stop();
        }

        /**
         * Thumbnails on screen whose image has arrived (Glide draws it as something other than the
         * placeholder bitmap drawable).
         */
        private static int shownThumbnails(RecyclerView grid) {
            int shown = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.photoThumbnail);
                if (thumbnail.getDrawable() != null && !(thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
                    shown++;
                }
            }
            return shown;
        }
    }
}

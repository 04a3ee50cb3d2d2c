package utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The file of that name in the app's pictures folder. The folder is made, the file is not, so
     * an existing file means it was saved before.
     */
    public static File getEmptyFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Wallpapers");
        // mkdirs returns false both when the folder exists and when it cannot be made. The result
        // is ignored, so a failure shows only on writing.
        folder.mkdirs();
        return new File(folder, name);
    }
}

package ph.talrolor.photoslideshowwithmusic.utils;

import java.io.File;

/**
 * The app's folders under AppUtils.appDir, and deletion helpers.
 */
public class FileUtils {
    /** Copies of the picked photos. */
    public static String tempFolderPath;
    /** Where video.txt (the encoder's frame list) is written. */
    public static File videoDir;

    public static void ensureDirectories() {
        tempFolderPath = AppUtils.appDir + "/.temp";
        videoDir = new File(AppUtils.appDir, ".video");
        new File(AppUtils.appDir).mkdirs();
        new File(AppUtils.appDir, ".tempM").mkdirs();
        new File(tempFolderPath).mkdirs();
        videoDir.mkdirs();
    }

    /** The frames folder of a theme, created. */
    public static File getThemeDir(String themeName) {
        File dir = new File(AppUtils.appDir, ".frames/" + themeName);
        dir.mkdirs();
        return dir;
    }

    public static void deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }

    /** A full path is deleted as it is; anything else names a theme whose frames are deleted. */
    public static void deletePath(String path) {
        if (path.startsWith("/")) {
            deleteDirectory(new File(path));
        } else {
            deleteDirectory(new File(AppUtils.appDir, ".frames/" + path));
        }
    }

    /** Called with the theme being left: removes its frames. */
    public static void deleteThemeFrames(String themeName) {
        deletePath(themeName);
    }
}

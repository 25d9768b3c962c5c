package quanomex.utils;

public class PathUtils {
    /**
     * The last segment of the path.
     */
    public static String getFolderName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

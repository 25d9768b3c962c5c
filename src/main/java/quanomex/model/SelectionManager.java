package quanomex.model;

import java.util.ArrayList;

/**
 * The grid's images and the picked paths. The grid adapter holds the images list itself, so it
 * is only ever changed in place.
 */
public class SelectionManager {
    public static ArrayList<ImageItem> images = new ArrayList<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static boolean limitReached = false;

    public static void addImage(ImageItem item) {
        images.add(item);
    }

    public static void reset() {
        images.clear();
        selectedPaths.clear();
        limitReached = false;
    }
}

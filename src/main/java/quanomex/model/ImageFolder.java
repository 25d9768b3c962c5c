package quanomex.model;

import java.util.ArrayList;

/**
 * A directory of images; the "all" folder has an empty path.
 */
public class ImageFolder {
    public String name;
    public String path;
    public String coverImagePath;
    public ArrayList<ImageItem> images = new ArrayList<>();

    public ImageFolder(String name, String path, String coverImagePath) {
        this.name = name;
        this.path = path;
        this.coverImagePath = coverImagePath;
    }

    public void addImage(ImageItem item) {
        images.add(item);
    }
}

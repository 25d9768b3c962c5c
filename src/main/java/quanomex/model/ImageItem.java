package quanomex.model;

/**
 * One MediaStore image; time is DATE_ADDED in seconds.
 */
public class ImageItem {
    public String name;
    public String path;
    public String id;
    public long time;

    public ImageItem(String name, String path, long time, String id) {
        this.name = name;
        this.path = path;
        this.time = time;
        this.id = id;
    }
}

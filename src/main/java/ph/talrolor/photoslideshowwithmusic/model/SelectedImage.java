package ph.talrolor.photoslideshowwithmusic.model;

/** A picked photo: the file shown and edited. */
public class SelectedImage {
    public String path;

    public SelectedImage(String path) {
        this.path = path;
    }
}

package ph.talrolor.photoslideshowwithmusic.helper;

/** A cell told when a drag picks it up and puts it down. */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}

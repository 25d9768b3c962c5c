package ph.talrolor.photoslideshowwithmusic.helper;

/** An adapter whose items can be moved or dismissed by touch. */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

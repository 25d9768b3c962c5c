package ph.talrolor.photoslideshowwithmusic.callbacks;

import android.support.v7.widget.RecyclerView;

/** Starts a drag of the given cell. */
public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder holder);
}

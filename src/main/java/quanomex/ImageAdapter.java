/*
 * Shows the picker's images as a grid of square thumbnails and turns each tap into a selection
 * change. Binding sizes each cell, loads the file with Glide and shows the tick when the path is
 * in SelectionManager.selectedPaths. A tap runs toggle, which keeps four shared static lists in
 * step: SelectionManager.selectedPaths and AppUtils' selectedImages, selectedImageItems and
 * selectedImageIds. It then redraws that cell and calls the listener. The adapter keeps a
 * reference to the images list it is given, so that list must be changed in place.
 */
package quanomex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import quanomex.model.ImageItem;
import quanomex.model.SelectionManager;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

/**
 * The picker grid. A tap selects or unselects the image in SelectionManager and the AppUtils
 * lists; at SelectorConfig.maxImageNumber it sets SelectionManager.limitReached instead.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private final Context context;
    private final List<ImageItem> images;
    private final ImageSelectListener listener;
    /**
     * Cell edge in pixels, a third of the screen width, so three square cells fill a row; for
     * example, a 1080-pixel screen gives 360.
     */
    private final int side;

    public ImageAdapter(Context context, List<ImageItem> images, ImageSelectListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        this.side = AppUtils.getScreenWidth(context) / 3;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_image_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImageItem item = images.get(position);
        // The size is set again on every bind, so a recycled holder still gets the square size.
        ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        params.width = side;
        params.height = side;
        holder.thumbnail.setLayoutParams(params);
        Glide.with(context).load(item.path).apply(new RequestOptions().centerCrop()).into(holder.thumbnail);
        // This is set on every bind, so a recycled holder never keeps the tick of the image it
        // showed before.
        holder.indicator.setVisibility(SelectionManager.selectedPaths.contains(item.path) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
                // Uses the holder's current position, not the captured bind position, which can be
                // stale once the list has changed.
                notifyItemChanged(holder.getAdapterPosition());
                // Runs after the shared lists are updated, even when the tap was refused, so the
                // listener can read limitReached.
                listener.onImageSelected(item);
            }
        });
    }

    /** limitReached tells of this tap only: it is set when the tap is refused. */
    private void toggle(ImageItem item) {
        SelectionManager.limitReached = false;
        if (SelectionManager.selectedPaths.contains(item.path)) {
            SelectionManager.selectedPaths.remove(item.path);
            // Each add creates a new SelectedImage, so entries are matched by path, and only the
            // first match is removed.
            for (int i = 0; i < AppUtils.selectedImages.size(); i++) {
                if (AppUtils.selectedImages.get(i).path.equals(item.path)) {
                    AppUtils.selectedImages.remove(i);
                    break;
                }
            }
            AppUtils.selectedImageItems.remove(item);
            AppUtils.selectedImageIds.remove(item.id);
        } else if (SelectionManager.selectedPaths.size() >= SelectorConfig.maxImageNumber) {
            SelectionManager.limitReached = true;
        } else {
            SelectionManager.selectedPaths.add(item.path);
            AppUtils.selectedImages.add(new SelectedImage(item.path));
            AppUtils.selectedImageItems.add(item);
            AppUtils.selectedImageIds.add(item.id);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView indicator;

        ViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.image_thumbnail);
            indicator = (ImageView) v.findViewById(R.id.image_indicator);
        }
    }
}

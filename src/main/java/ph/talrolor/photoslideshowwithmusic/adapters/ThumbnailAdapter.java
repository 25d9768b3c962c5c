/*
 * Shows a list of path strings as square thumbnails and highlights the one whose index equals
 * AppUtils.selectedThumbPosition. Tapping a cell moves that shared index to the tapped row,
 * redraws the old and new rows, and asks SlideMakerActivity.instance to load the preview frame for
 * that index. The selection is tracked only by position, so it follows the index rather than a
 * particular path.
 */
package ph.talrolor.photoslideshowwithmusic.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.SlideMakerActivity;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;
    /**
     * The caller's list is stored by reference, and each string is parsed as a Uri when it is
     * bound.
     */
    ArrayList<String> paths;

    public ThumbnailAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        Glide.with(context).load(Uri.parse(paths.get(position)))
                .into(thumbnailViewHolder.thumbnail);

        // Selection is compared by index only, so changing the list without resetting
        // selectedThumbPosition moves the highlight to whatever path is now at that index.
        if (AppUtils.selectedThumbPosition == position)
            thumbnailViewHolder.cellLayout.setBackgroundColor(Color.parseColor("#159453"));
        else
            thumbnailViewHolder.cellLayout.setBackgroundColor(Color.parseColor("#6b6363"));

        thumbnailViewHolder.cellLayout.setTag(thumbnailViewHolder);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.flGridRowCell) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) view.getTag();

            // The rebind runs on a later layout pass, after the field has been updated below, so
            // the old row is redrawn grey.
            notifyItemChanged(AppUtils.selectedThumbPosition);   /// Refresh previously clicked

            // Read at tap time, so the value reflects the row's current place in the adapter.
            AppUtils.selectedThumbPosition = holder.getAdapterPosition();

            notifyItemChanged(AppUtils.selectedThumbPosition);   /// Refresh changed position

            SlideMakerActivity.instance.loadPreviewFrame(AppUtils.selectedThumbPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, parent, false);
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(itemView);

        viewHolder.cellLayout = (FrameLayout) itemView.findViewById(R.id.flGridRowCell);
        viewHolder.thumbnail = (ImageView) itemView.findViewById(R.id.mcThummb);

        int size = AppUtils.toPixels(70);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);

        viewHolder.cellLayout.setLayoutParams(params);
        // One listener, the adapter itself, serves every cell and recovers the row from the cell's
        // tag.
        viewHolder.cellLayout.setOnClickListener(this);

        return viewHolder;
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cellLayout;
        ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

        }
    }
}

/*
 * RecyclerView adapter that previews each filter of a list on one shared thumbnail. Rows are
 * labelled "Filter n", counting from 1. A tap sends the row's position to the editor's
 * selectFilter, so row order is the index the editor gets.
 */
package ph.talrolor.photoslideshowwithmusic.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import ph.talrolor.photoslideshowwithmusic.ImageEditingActivity;
import ph.talrolor.photoslideshowwithmusic.R;

/**
 * One row per filter, showing its look on the thumbnail. A tap applies that filter in the editor.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {
    private final Context context;
    /**
     * The list is kept by reference, and rows index into it by position.
     */
    private final ArrayList<GPUImageFilter> filters;
    /**
     * Every row's preview is rendered from this one bitmap.
     */
    private final Bitmap thumbnail;

    public FilterListAdapter(Context context, ArrayList<GPUImageFilter> filters, Bitmap thumbnail) {
        this.context = context;
        this.filters = filters;
        this.thumbnail = thumbnail;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(this.context).inflate(R.layout.filter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, int position) {
        // A fresh GPUImage is made on each bind and the filter is applied there, so a row that
        // scrolls back into view is filtered again.
        GPUImage gpuImage = new GPUImage(this.context);
        gpuImage.setFilter(this.filters.get(position));
        gpuImage.setImage(this.thumbnail);
        holder.imgFilter.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        holder.txtFilter.setText("Filter " + (position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read at tap time rather than bind time, so it follows rows that
                // have shifted. It is NO_POSITION (-1) during a pending layout change.
                ImageEditingActivity.instance.selectFilter(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.filters.size();
    }

    /**
     * Holds each row's preview image and label.
     */
    static class FilterHolder extends RecyclerView.ViewHolder {
        ImageView imgFilter;
        TextView txtFilter;

        FilterHolder(View itemView) {
            super(itemView);
            this.imgFilter = (ImageView) itemView.findViewById(R.id.imgFilter);
            this.txtFilter = (TextView) itemView.findViewById(R.id.txtFilter);
        }
    }
}

/*
 * Shows the images in AppUtils.selectedImages as a numbered grid of square thumbnails, each with
 * edit and delete buttons. Rows can be reordered by dragging and removed by swiping through the
 * ItemTouchHelperAdapter callbacks. The adapter keeps no list of its own. AppUtils.selectedImages
 * and AppUtils.selectedImageIds are parallel lists, and every removal or move is applied to both
 * at the same index so their entries stay paired. A long press hands the holder to the
 * DragStartListener. The edit button stores the position and opens the editor on
 * ArrangeImageScreen.instance, and deleting the last image makes that screen show its empty state.
 */
package ph.talrolor.photoslideshowwithmusic.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.util.Collections;

import ph.talrolor.photoslideshowwithmusic.ArrangeImageScreen;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.callbacks.DragStartListener;
import ph.talrolor.photoslideshowwithmusic.helper.ItemTouchHelperAdapter;
import ph.talrolor.photoslideshowwithmusic.helper.ItemTouchViewHolder;
import ph.talrolor.photoslideshowwithmusic.customview.CustomTextView;
import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

public class SelectedImageAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    /**
     * Receives the holder on a long press so that the touch helper can start dragging that row.
     */
    private final DragStartListener dragStarter;
    private Context context;

    public SelectedImageAdapter(Context context, DragStartListener dragStarter) {
        this.context = context;
        this.dragStarter = dragStarter;
    }

    public SelectedImageViewHolder createImageViewHolder(ViewGroup viewGroup,
                                                         int i) {

        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_custom_image,
                        viewGroup, false);
        return new SelectedImageViewHolder(v);
    }

    @Override
    public void onItemDismiss(int position) {
        // Both lists drop the same index, so images and ids stay aligned. notifyItemRemoved shifts
        // the rows that follow.
        AppUtils.selectedImages.remove(position);
        AppUtils.selectedImageIds.remove(position);
        notifyItemRemoved(position);
    }


    public void bindViewHolder(final
                               SelectedImageViewHolder viewHolder, int i) {
        final SelectedImage item = AppUtils.selectedImages.get(i);
        // Numbers are 1-based, so position 0 shows "1".
        viewHolder.numberText.setText(i + 1 + "");
        // Each cell is a square one third of the screen wide. For example, a 1080 px screen gives
        // 360 x 360.
        int width = AppUtils.getScreenWidth(context) / 3;
        Log.d("Width", width + "");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        // The signature uses the file's last-modified time, so Glide's cache key changes when the
        // file on disk is rewritten and the new pixels load instead of a cached thumbnail.
        RequestOptions options = new RequestOptions().centerCrop().override(width, width).signature(
                new MediaStoreSignature("", new File(item.path).lastModified(), 0)).
                placeholder(R.drawable.default_image)
                .error(R.drawable.error);

        Glide.with(context).
                load(item.path).apply(options)
                .into(viewHolder.thumbnail);

        viewHolder.cellLayout.setLayoutParams(params);

        viewHolder.editButton.setTag(viewHolder);
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time rather than the bind-time index, so
                // moves and removals since binding are taken into account.
                int position = viewHolder.getPosition();
                AppUtils.selectedImagePosition = position;
                ArrangeImageScreen.instance.openImageEditor();


            }
        });

        viewHolder.deleteButton.setTag(viewHolder);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getPosition();
                // Removes the same index from both parallel lists, matching onItemDismiss.
                AppUtils.selectedImages.remove(position);
                AppUtils.selectedImageIds.remove(position);
                Log.d("selected image Size", AppUtils.selectedImages.size() + "");
                notifyItemRemoved(position);
                // Once the last image is gone, the screen swaps the grid for its empty state.
                if (AppUtils.selectedImages.size() <= 0) {
                    ArrangeImageScreen.instance.showEmptyState();
                }

            }
        });

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A short tap only shows a hint, because reordering starts from a long press.
                Toast.makeText(context, "Long press to change position", Toast.LENGTH_SHORT).show();
            }
        });

        viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragStarter.startDrag(viewHolder);
                // Returning false leaves the long press unconsumed after the drag has started.
                return false;
            }
        });
    }

    /**
     * Moves one item by swapping neighbours one step at a time, so the items in between shift by
     * one. For example, moving from 1 to 3 swaps (1,2) and then (2,3): the item at 1 ends at 3,
     * and the old items at 2 and 3 move to 1 and 2.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(AppUtils.selectedImages, i, i + 1);
                Collections.swap(AppUtils.selectedImageIds, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(AppUtils.selectedImages, i, i - 1);
                Collections.swap(AppUtils.selectedImageIds, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the touch helper that the move was accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return AppUtils.selectedImages.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder(
                (SelectedImageViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                      int i) {
        return createImageViewHolder(viewGroup, i);
    }


    public static class SelectedImageViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchViewHolder {
        FrameLayout dragHandle;
        CustomTextView numberText;
        Button deleteButton, editButton;
        public ImageView thumbnail;
        /**
         * Public so that code outside the holder can reach these layouts.
         */
        public FrameLayout cellLayout, managerLayout, containerLayout, viewLayout;

        public SelectedImageViewHolder(final View itemView) {
            super(itemView);


            cellLayout = (FrameLayout) itemView.findViewById(R.id.flGridRowCell);
            dragHandle = (FrameLayout) itemView.findViewById(R.id.drag);
            // The drag handle, manager and container layouts are forced visible on every holder
            // this adapter creates.
            dragHandle.setVisibility(View.VISIBLE);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            numberText = (CustomTextView) itemView.findViewById(R.id.number);
            deleteButton = (Button) itemView.findViewById(R.id.imgedelete);
            editButton = (Button) itemView.findViewById(R.id.imgedit);

            managerLayout = (FrameLayout) itemView.findViewById(R.id.fl_tmanager);
            managerLayout.setVisibility(View.VISIBLE);

            containerLayout = (FrameLayout) itemView.findViewById(R.id.flcontainer);
            containerLayout.setVisibility(View.VISIBLE);

            viewLayout = (FrameLayout) itemView.findViewById(R.id.fl_view);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is being dragged or swiped, and onItemClear removes the
            // highlight.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A colour of 0 is fully transparent, so the row's background becomes empty.
            itemView.setBackgroundColor(0);
        }
    }


}

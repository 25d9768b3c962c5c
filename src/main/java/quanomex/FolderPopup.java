/*
 * Builds a drop-down list of image folders from the shared FolderManager.folders, showing each
 * folder's cover, name and image count. initPopupWindow must be called before the popup is shown,
 * because it inflates the layout, sizes the window and wires up the list. A tap stores the
 * position in FolderManager.selectedIndex and passes the folder to the activity, which must
 * implement FolderSelectListener or the cast fails.
 */
package quanomex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import quanomex.model.FolderManager;
import quanomex.model.ImageFolder;

import ph.talrolor.photoslideshowwithmusic.R;

/**
 * Drop-down list of FolderManager.folders; a pick sets FolderManager.selectedIndex and tells the
 * activity, which must be a FolderSelectListener.
 */
public class FolderPopup extends PopupWindow {

    public void initPopupWindow(final Activity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.folder_popup, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Two thirds of the screen height, so 1920 px gives 1280 px.
        setHeight(activity.getResources().getDisplayMetrics().heightPixels * 2 / 3);
        setFocusable(true);
        // Focusable, outside-touchable and with a background, so touches outside the popup dismiss
        // it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView list = (ListView) content.findViewById(R.id.folder_list);
        list.setAdapter(new FolderListAdapter(activity));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before the callback, so the listener already sees the new
                // selection.
                FolderManager.selectedIndex = position;
                ((FolderSelectListener) activity).onFolderSelected(FolderManager.folders.get(position));
            }
        });
    }

    private static class FolderListAdapter extends BaseAdapter {
        private final Activity activity;

        FolderListAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // The adapter keeps no copy, so its count and rows come straight from
            // FolderManager.folders.
            return FolderManager.folders.size();
        }

        @Override
        public Object getItem(int position) {
            return FolderManager.folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new row only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.folder_row, parent, false);
            }
            ImageFolder folder = FolderManager.folders.get(position);
            ImageView cover = (ImageView) convertView.findViewById(R.id.folder_cover);
            // Glide loads the cover asynchronously and center-crops it to the view.
            Glide.with(activity).load(folder.coverImagePath).apply(new RequestOptions().centerCrop()).into(cover);
            ((TextView) convertView.findViewById(R.id.folder_name)).setText(folder.name);
            ((TextView) convertView.findViewById(R.id.folder_size)).setText(String.valueOf(folder.images.size()));
            return convertView;
        }
    }
}

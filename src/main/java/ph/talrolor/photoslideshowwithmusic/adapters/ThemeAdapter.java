/*
 * Lists every ThemeType constant as a square thumbnail and highlights the one equal to
 * app.themeType. Tapping a different theme deletes the old theme's frame files on a background
 * thread and clears app.renderedFrames. It then saves the new theme and starts ImageCreatorService
 * with the saved theme name. It refreshes the previously and newly selected rows tracked by
 * AppUtils.selectedThemePosition, and restarts the preview on SlideMakerActivity.instance. The
 * adapter itself is the click listener for every cell, and it finds the row through the holder
 * stored in the cell's tag.
 */
package ph.talrolor.photoslideshowwithmusic.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import ph.talrolor.photoslideshowwithmusic.ExApplication;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.Service.ImageCreatorService;
import ph.talrolor.photoslideshowwithmusic.SlideMakerActivity;
import ph.talrolor.photoslideshowwithmusic.themes.ThemeType;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.FileUtils;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;
    private ArrayList<ThemeType> themes;
    /**
     * The application object holding the current theme, the rendered frames and the saved theme
     * name.
     */
    private ExApplication app = ExApplication.getInstance();

    public ThemeAdapter(Context context) {
        this.context = context;
        // The list follows declaration order, so position i holds ThemeType.values()[i].
        themes = new ArrayList<ThemeType>
                (Arrays.asList(ThemeType.values()));
    }


    /**
     * Runs on a new thread that is never joined, so this returns before the frames are deleted.
     */
    private void deleteFramesInBackground(final String name) {
        new Thread() {
            @Override
            public void run() {
                FileUtils.deleteThemeFrames(name);
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeType theme = themes.get(position);
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        Glide.with(this.context).load(theme.getThumbnailRes()).into(themeViewHolder.thumbnail);

        // Identity comparison is enough because enum constants are singletons.
        if (themes.get(position) == app.themeType)
            themeViewHolder.cellLayout.setBackgroundColor(Color.parseColor("#159453"));
        else
            themeViewHolder.cellLayout.setBackgroundColor(Color.parseColor("#6b6363"));

        // The tag lets onClick get back from the tapped cell to its holder and current adapter
        // position.
        themeViewHolder.cellLayout.setTag(themeViewHolder);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.flGridRowCell) {
            ThemeViewHolder holder = (ThemeViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            Log.d("Theme", String.valueOf(themes.get(position)));
            Log.d("Selected Theme", "" + app.themeType);

            // Tapping the theme that is already selected does nothing, so no frames are deleted
            // and nothing is rebuilt.
            if (themes.get(position) == app.themeType)
                return;

            // This must run before themeType is reassigned below, because the name passed in is
            // the outgoing theme's.
            deleteFramesInBackground(app.themeType.toString());
            app.renderedFrames.clear();

            Log.d("current Theme", "" + app.getSavedTheme());
            app.themeType = themes.get(position);
            app.saveTheme(app.themeType.toString());

            Intent intent = new Intent(app, ImageCreatorService.class);
            // The service receives the name read back after saveTheme, not the enum value.
            intent.putExtra("selected_theme", app.getSavedTheme());
            app.startService(intent);

            notifyItemChanged(AppUtils.selectedThemePosition);   /// Refresh previously clicked

            // Because app.themeType was already changed, rebinding the old index turns it grey,
            // and the new index turns green.
            AppUtils.selectedThemePosition = position;

            notifyItemChanged(AppUtils.selectedThemePosition);   /// Refresh changed position

            SlideMakerActivity.instance.restartPreview();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, parent, false);
        ThemeViewHolder viewHolder = new ThemeViewHolder(itemView);

        viewHolder.cellLayout = (FrameLayout) itemView.findViewById(R.id.flGridRowCell);
        viewHolder.thumbnail = (ImageView) itemView.findViewById(R.id.mcThummb);

        // Cells are a fixed square from AppUtils.toPixels(70), the same size ThumbnailAdapter uses
        // with the same row layout.
        int size = AppUtils.toPixels(70);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);

        viewHolder.cellLayout.setLayoutParams(params);
        viewHolder.cellLayout.setOnClickListener(this);

        return viewHolder;
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cellLayout;
        ImageView thumbnail;

        public ThemeViewHolder(View itemView) {
            super(itemView);

        }
    }
}

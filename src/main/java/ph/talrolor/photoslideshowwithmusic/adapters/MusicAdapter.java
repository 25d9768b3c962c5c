/*
 * Binds a list of MusicItem records to rows that show a name, a formatted duration, and play and
 * add buttons, and sends button taps either to a registered MusicItemClickListener or to
 * AddMusicActivity.instance. An online item's add tap goes to the listener. A local item's add tap
 * writes its path and name into AppUtils and asks the activity to confirm. markDownloaded turns an
 * online item into a local one in place and redraws only that row. setTracks swaps the whole list
 * and redraws everything. AddMusicActivity.instance must be set while rows can be tapped, because
 * both button handlers call it directly.
 */
package ph.talrolor.photoslideshowwithmusic.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ph.talrolor.photoslideshowwithmusic.AddMusicActivity;
import ph.talrolor.photoslideshowwithmusic.R;
import ph.talrolor.photoslideshowwithmusic.customview.CustomTextView;
import ph.talrolor.photoslideshowwithmusic.model.MusicItem;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

/**
 * Lists tracks. When online is true, the row shows DOWNLOAD and play only toasts. When it is
 * false, the row shows ADD and play uses item.path.
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;

    /**
     * Holds the caller's list itself, not a copy, so changes made to it elsewhere appear at the
     * next bind.
     */
    ArrayList<MusicItem> tracks;

    public MusicAdapter(Context context, ArrayList<MusicItem> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    /**
     * Turns milliseconds into H:MM:SS. For example, 3,725,000 ms becomes 3725 s, which is 1 hour
     * and 62 total minutes, and 3725 - 3720 leaves 5 s, giving "01:02:05" when leadingZeroForHours
     * is true. Hours are not wrapped, so 100 hours prints as "100:...".
     */
    public static String formatDuration(long duration, boolean leadingZeroForHours) {
        long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        long hours = TimeUnit.SECONDS.toHours(durationSeconds);
        // This is the total number of minutes, not minutes within the hour, which is why the
        // format below applies % 60 to it.
        long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds);
        // Subtracting every whole minute leaves 0 to 59 seconds for non-negative input.
        long seconds = durationSeconds - TimeUnit.MINUTES.toSeconds(minutes);

        return (hours < 10 && leadingZeroForHours ? "0" : "") + hours + ":" +
                (minutes % 60 < 10 ? "0" : "") + minutes % 60 + ":" +
                (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Changes the stored item in place, so the redraw shows ADD and play uses the new path. An
     * invalid position throws from tracks.get.
     */
    public void markDownloaded(int position,String path) {
        MusicItem item = tracks.get(position);
        item.online = false;
        item.path = path;

        notifyItemChanged(position);
    }

    public void setTracks(ArrayList<MusicItem> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds MusicViewHolder instances.
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;

        if (tracks.get(position).name != null)
            musicViewHolder.nameText.setText(tracks.get(position).name);

        if (tracks.get(position).online) {
            musicViewHolder.addButton.setText("DOWNLOAD");
        } else
            musicViewHolder.addButton.setText("ADD");

        String duration = formatDuration(tracks.get(position).duration,
                true);
        if (duration != null)
            musicViewHolder.durationText.setText(duration);

        musicViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again when the tap happens, so a markDownloaded call after
                // binding is already reflected here.
                MusicItem item = tracks.get(position);
                if (!item.online)
                    AddMusicActivity.instance.playMusic(item.path);
                else
                    Toast.makeText(context, "Download & Play!", Toast.LENGTH_SHORT).show();
            }
        });

        musicViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicItem item = tracks.get(position);

                if (item.online) {
                    // With no listener registered, tapping an online item does nothing.
                    if (listener != null)
                        listener.onItemClick(v, position);
                } else {
                    // These shared fields are written before confirmSelection is called, so they
                    // hold this track while it runs.
                    AppUtils.selectedMusicPath = item.path;
                    AppUtils.selectedMusicName = item.name;

                    AddMusicActivity.instance.confirmSelection();
                }

            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.sel_music_customrow, parent, false);
        MusicViewHolder viewHolder = new MusicViewHolder(itemView);

        viewHolder.nameText = (CustomTextView) itemView.findViewById(R.id.txtMname);
        viewHolder.durationText = (CustomTextView) itemView.findViewById(R.id.txtMdurattion);
        viewHolder.addButton = (Button) itemView.findViewById(R.id.btnAMusic);
        viewHolder.playButton = (Button) itemView.findViewById(R.id.btnMPlay);

        // The white tint is applied once per created holder, not on each bind, and SRC_ATOP keeps
        // the background's own shape.
        viewHolder.playButton.getBackground().setColorFilter(context.getResources().
                getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        return viewHolder;
    }

    /**
     * Static, so it is shared by every MusicAdapter. Calling setListener on any instance replaces
     * the listener for all of them.
     */
    static MusicItemClickListener listener;

    public interface MusicItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(MusicItemClickListener listener) {
        this.listener = listener;
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        Button addButton, playButton;
        CustomTextView nameText, durationText;

        public MusicViewHolder(View itemView) {
            super(itemView);

        }
    }
}

/*
 * RecyclerView adapter over font asset paths. Each row shows the file name, without folder or
 * extension, drawn in the typeface loaded from that asset. A tap sends the row's position to the
 * editor's setFont, so indexes follow fontPaths order.
 */
package ph.talrolor.photoslideshowwithmusic.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.ImageEditingActivity;
import ph.talrolor.photoslideshowwithmusic.R;

/**
 * One row per font asset, showing the font's file name in that typeface. A tap sets the sticker
 * text's font in the editor.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontHolder> {
    private final Context context;
    private final ArrayList<String> fontPaths;

    public FontListAdapter(Context context, ArrayList<String> fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(this.context).inflate(R.layout.font_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final FontHolder holder, int position) {
        String path = this.fontPaths.get(position);
        // "font/gigi.ttf" shows as "gigi".
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Testing for > 0 instead of >= 0 keeps a name that starts with its only dot. For example,
        // ".ttf" stays ".ttf" instead of becoming empty.
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        holder.txtFont.setText(name);
        // The typeface is loaded from the asset again on every bind.
        holder.txtFont.setTypeface(Typeface.createFromAsset(this.context.getAssets(), path));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read at tap time, so it stays right after rows shift. It is -1
                // during a pending layout change.
                ImageEditingActivity.instance.setFont(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.fontPaths.size();
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        TextView txtFont;

        FontHolder(View itemView) {
            super(itemView);
            this.txtFont = (TextView) itemView.findViewById(R.id.txtFont);
        }
    }
}

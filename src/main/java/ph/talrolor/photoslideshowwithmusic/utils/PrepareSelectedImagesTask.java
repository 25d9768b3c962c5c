/*
 * Copies each picked photo into the temporary folder on a background thread and repoints matching
 * entries of AppUtils.selectedImages at the copies. Once every copy has been attempted, the
 * listener fires on the main thread. FileUtils.ensureDirectories must have run first so that
 * tempFolderPath is set. When a copy fails, the error is logged and its entries keep the original
 * path.
 */
package ph.talrolor.photoslideshowwithmusic.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ph.talrolor.photoslideshowwithmusic.model.SelectedImage;
import quanomex.model.ImageItem;

/**
 * Copies each picked photo into FileUtils.tempFolderPath and points its entry in
 * AppUtils.selectedImages at the copy, so the editor never overwrites the user's photo.
 */
public class PrepareSelectedImagesTask extends AsyncTask<Void, Void, Void> {
    public interface OnCompleteListener {
        void onComplete();
    }

    private final ArrayList<ImageItem> items;
    private OnCompleteListener listener;

    public PrepareSelectedImagesTask(Context context, ArrayList<ImageItem> items) {
        this.items = items;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File dir = new File(FileUtils.tempFolderPath);
        dir.mkdirs();
        for (int i = 0; i < items.size(); i++) {
            String path = items.get(i).path;
            // The index prefix keeps names unique when two photos share a file name, such as
            // 0_a.jpg and 1_a.jpg.
            File copy = new File(dir, i + "_" + new File(path).getName());
            try {
                copyFile(new File(path), copy);
            } catch (IOException e) {
                Log.e("PrepareSelectedImages", "copy failed: " + path, e);
                continue;
            }
            // Every entry holding this source path is repointed, so if a photo appears twice the
            // first copy wins, because on the later pass no entry matches.
            for (SelectedImage image : AppUtils.selectedImages) {
                if (path.equals(image.path)) {
                    image.path = copy.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onComplete();
        }
    }
}

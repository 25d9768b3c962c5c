/*
 * Keeps the file names of downloaded online tracks as a string set under one key in a private
 * preferences file; isDownloaded reads the set and registerDownload adds to it.
 */
package ph.talrolor.photoslideshowwithmusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which online tracks were downloaded (their file names), in SharedPreferences.
 */
public class MusicFileManager {
    private static final String KEY = "downloaded";
    private final SharedPreferences prefs;

    public MusicFileManager(Context context) {
        prefs = context.getSharedPreferences("music", Context.MODE_PRIVATE);
    }

    public boolean isDownloaded(String fileName) {
        return prefs.getStringSet(KEY, new HashSet<String>()).contains(fileName);
    }

    public void registerDownload(String fileName) {
        // The stored set is copied before the add, since SharedPreferences' returned set must not
        // be changed in place; duplicate names collapse.
        Set<String> names = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
        names.add(fileName);
        prefs.edit().putStringSet(KEY, names).apply();
    }
}

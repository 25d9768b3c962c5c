package ph.talrolor.photoslideshowwithmusic.utils;

// The analytics tracker type that ExApplication holds.
public class AppTracker {
}

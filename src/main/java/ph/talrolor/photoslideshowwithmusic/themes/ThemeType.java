package ph.talrolor.photoslideshowwithmusic.themes;

import ph.talrolor.photoslideshowwithmusic.R;

/**
 * Slide show themes; the name of each is also the folder of its frames. Mix cycles through every
 * transition.
 */
public enum ThemeType {
    Mix(R.drawable.theme_mix, null),
    Shine(R.drawable.theme_shine, TransitionType.Shine),
    Fade(R.drawable.theme_fade, TransitionType.Fade),
    Slide(R.drawable.theme_slide, TransitionType.SlideLeft),
    Zoom(R.drawable.theme_zoom, TransitionType.Zoom),
    Wipe(R.drawable.theme_wipe, TransitionType.Wipe);

    private final int thumbnailRes;
    private final TransitionType transition;

    ThemeType(int thumbnailRes, TransitionType transition) {
        this.thumbnailRes = thumbnailRes;
        this.transition = transition;
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    /**
     * The transition after photo index (to photo index + 1).
     */
    public TransitionType getTransition(int index) {
        if (transition != null) return transition;
        TransitionType[] all = TransitionType.values();
        return all[index % all.length];
    }
}

package ph.talrolor.photoslideshowwithmusic.model;

/** A music track: on the device, or in the online catalogue (path is then its URL). */
public class MusicItem {
    public String id, name, path;
    public long duration;
    public boolean downloaded;

    public MusicItem(String id, String name, String path, long duration, boolean downloaded) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.downloaded = downloaded;
    }
}

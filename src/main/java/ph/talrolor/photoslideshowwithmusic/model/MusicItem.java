package ph.talrolor.photoslideshowwithmusic.model;

/** A music track: on the device, or in the online catalogue (path is then its URL). */
public class MusicItem {
    public String id, name, path;
    public long duration;
    public boolean online;

    public MusicItem(String id, String name, String path, long duration, boolean online) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.online = online;
    }
}

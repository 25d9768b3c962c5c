package quanomex.model;

import java.util.ArrayList;

/**
 * The folders found by the picker's query and the one shown in the grid.
 */
public class FolderManager {
    public static ArrayList<ImageFolder> folders = new ArrayList<>();
    public static int selectedIndex = 0;

    public static void addFolder(ImageFolder folder) {
        folders.add(folder);
    }

    /**
     * Returns null when no folder has that path.
     */
    public static ImageFolder findFolderByPath(String path) {
        for (ImageFolder folder : folders) {
            if (folder.path.equals(path)) {
                return folder;
            }
        }
        return null;
    }

    public static ImageFolder getSelectedFolder() {
        return folders.get(selectedIndex);
    }

    public static void reset() {
        folders.clear();
        selectedIndex = 0;
    }
}

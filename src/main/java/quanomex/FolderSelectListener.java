/*
 * Callback that the folder popup's activity implements to receive the tapped folder.
 */
package quanomex;

import quanomex.model.ImageFolder;

public interface FolderSelectListener {
    void onFolderSelected(ImageFolder folder);
}

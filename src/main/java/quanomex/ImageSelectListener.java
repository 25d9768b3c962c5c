/*
 * Called by the picker grid after it has handled each image tap.
 */
package quanomex;

import quanomex.model.ImageItem;

public interface ImageSelectListener {
    void onImageSelected(ImageItem item);
}

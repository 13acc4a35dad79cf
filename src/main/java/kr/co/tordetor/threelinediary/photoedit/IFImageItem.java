/*
 * Serializable, so any picker item (image, folder or action cell) can be written out as one
 * object.
 */
package kr.co.tordetor.threelinediary.photoedit;

import java.io.Serializable;

/**
 * An item of the image pickers. getType tells the kind of item (0 local image, 1 store image or
 * background, 2 color, negative values folders and action cells).
 */
public interface IFImageItem extends Serializable {
    int getType();

    boolean isNoCrop();

    String getDisplayName();

    long getSeq();
}

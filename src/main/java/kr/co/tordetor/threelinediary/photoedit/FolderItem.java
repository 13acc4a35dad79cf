/*
 * Collects image items under a title. The title serves as both the display name and toString, and
 * the fixed type -1 lets the pickers tell the folder cell from image cells.
 */
package kr.co.tordetor.threelinediary.photoedit;

import java.util.ArrayList;

/**
 * A named folder of images, shown as one cell (type -1) in the image pickers.
 */
public class FolderItem implements IFImageItem {

    private final String folderTitle;
    private final ArrayList<IFImageItem> imageList = new ArrayList<>();

    public FolderItem(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public void addImageItem(IFImageItem item) {
        imageList.add(item);
    }

    public ArrayList<IFImageItem> getImageList() {
        // Returns the field itself, so changes made through the returned list change the folder.
        return imageList;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    @Override
    public String getDisplayName() {
        return folderTitle;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public boolean isNoCrop() {
        return false;
    }

    @Override
    public long getSeq() {
        return -1;
    }

    /**
     * The folder selecting dialog lists folders by this text.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
}

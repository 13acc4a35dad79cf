/*
 * Fills the IFImageItem contract with fixed values for a cell that is not an image: isNoCrop is
 * false, there is no display name and the sequence is -1. Only the type given at construction
 * tells cells apart.
 */
package kr.co.tordetor.threelinediary.photoedit;

/**
 * An action cell of the image pickers (back, search, color pick, random...), known only by its
 * negative type.
 */
public class DummyItem implements IFImageItem {

    private final int type;

    public DummyItem(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isNoCrop() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public long getSeq() {
        return -1;
    }
}

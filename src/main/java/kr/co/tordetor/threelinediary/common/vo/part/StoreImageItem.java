/*
 * Supplies the seq and display name that IFImageItem exposes, on top of FirebaseVo's key. The
 * class is abstract, so only subclasses are created.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import kr.co.tordetor.threelinediary.photoedit.IFImageItem;

/**
 * Base of the store images, backgrounds and colors offered in the image pickers.
 */
public abstract class StoreImageItem extends FirebaseVo implements IFImageItem {

    /**
     * Public because the ObjectBox cursor reads them directly.
     */
    public long seq;
    public String displayName;

    @Override
    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}

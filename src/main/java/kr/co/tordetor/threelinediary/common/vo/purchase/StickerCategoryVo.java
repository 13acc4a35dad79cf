/*
 * Store category record mapped from Firebase, holding a source type, title, cover image path, hide
 * flag and seq. The inherited key identifies it.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

/**
 * A sticker category of the store. type tells where its stickers come from (0 Firebase,
 * 1 Stipop, whose package id is the key).
 */
@IgnoreExtraProperties
public class StickerCategoryVo extends FirebaseVo {
    /**
     * Kept as a raw int with no check here, so any stored number is accepted.
     */
    private int type;
    private String title;
    private String imagePath;
    /**
     * Mapped as the property "hide" through isHide and setHide under the bean naming rules
     * Firebase follows.
     */
    private boolean hide;
    private long seq;

    public StickerCategoryVo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}

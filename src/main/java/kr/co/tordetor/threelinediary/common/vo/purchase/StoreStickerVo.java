/*
 * Holds one sticker as a Firebase-mapped value. The image path, order number, placement and upload
 * time are stored fields. getPxSize and setPxSize convert between the stored dp size and pixels of
 * the current screen, and both are excluded from the two database mappings.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

/**
 * A sticker of the store, and a sticker placed on a page. posX/posY are the offset of its centre
 * from the centre of the page, relative to half the page size; size is in dp of the 360 dp base
 * screen.
 */
@IgnoreExtraProperties
public class StoreStickerVo extends FirebaseVo {
    /**
     * Used by getPxSize when size is 0 or negative, so a sticker saved without a size still draws
     * at 100 dp.
     */
    private static final int DEFAULT_SIZE_DP = 100;

    private String imagePath;
    private long seq;
    private double posX;
    private double posY;
    /**
     * Kept in dp rather than pixels, so the saved value does not depend on the screen; 0 means
     * unset.
     */
    private double size;
    private long uploaded;

    public StoreStickerVo() {
    }

    public StoreStickerVo(String key, String imagePath) {
        setKey(key);
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public double getPosX() {
        return posX;
    }

    public void setPosX(double posX) {
        this.posX = posX;
    }

    public double getPosY() {
        return posY;
    }

    public void setPosY(double posY) {
        this.posY = posY;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * The size in pixels of this screen; a sticker without a size gets the default one.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    public int getPxSize() {
        // Example: a stored size of 0 falls back to 100, and that dp value goes through
        // RESOLUTION.dp2px to give this screen's pixels.
        return DiaryUtils.RESOLUTION.dp2px(size > 0 ? size : DEFAULT_SIZE_DP);
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public void setPxSize(int pxSize) {
        // Setting a pixel size overwrites size through px2dp; a result of 0 or less makes
        // getPxSize fall back to the default.
        this.size = DiaryUtils.RESOLUTION.px2dp(pxSize);
    }
}

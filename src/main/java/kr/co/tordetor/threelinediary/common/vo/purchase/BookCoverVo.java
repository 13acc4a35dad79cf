/*
 * Book cover entry ordered by seq, with a localized title and four image references: thumb, full,
 * front and back. The hardcover flag and the category title exist only in memory and are excluded
 * from both Firebase databases. The hardcover flag changes the id that getCoverId returns.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;
import kr.co.tordetor.threelinediary.common.vo.part.Sequenced;

public class BookCoverVo extends FirebaseVo implements Sequenced {

    /**
     * Prefix that getCoverId puts before the key of a hardcover cover.
     */
    public static final String ID_PREFIX_HARDCOVER = "H";

    public static final String DB_KEY_TITLE = "title";
    public static final String DB_KEY_THUMB = "thumb";
    public static final String DB_KEY_FULL = "full";
    public static final String DB_KEY_FRONT = "front";
    public static final String DB_KEY_BACK = "back";

    private long seq;
    private LangPackVo title;
    private String thumb;
    private String full;
    private String front;
    private String back;


    @Override
    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public LangPackVo getTitle() {
        return title;
    }

    public void setTitle(LangPackVo title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getFront() {
        return front;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public boolean isHardcover() {
        return isHardcover;
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public void setHardcover(boolean hardcover) {
        this.isHardcover = hardcover;
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public String getCoverId() {
        // Hardcover covers get the H prefix, so a key of abc gives Habc; otherwise the key comes
        // back unchanged.
        return isHardcover ? (ID_PREFIX_HARDCOVER + getKey()) : getKey();
    }

    /**
     * The field carries the Exclude annotations too, so neither Firebase mapper reads or writes
     * it.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    private boolean isHardcover;
    @Exclude @com.google.firebase.firestore.Exclude
    public LangPackVo getCategoryTitle() {
        return categoryTitle;
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public void setCategoryTitle(LangPackVo categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    /**
     * Category title kept only in memory; like isHardcover, it is never sent to Firebase.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    private LangPackVo categoryTitle;
}

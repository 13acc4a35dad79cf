/*
 * Topic tag record shared by Firebase and a local ObjectBox store, holding a title, score, image
 * and sequence number. Its ObjectBox metadata lives in TopicTagVo_, and TopicTagVoCursor writes it
 * by reading the getters here. langCode is kept out of Firebase but still written locally.
 * Identity is the title alone, so equals and hashCode ignore key, score and seq.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class TopicTagVo extends FirebaseVo implements Serializable, Sequenced, IFSearchResult {
    public static final String DB_KEY_SCORE = "score";
    public static final String DB_KEY_IMAGE = "image";
    public static final String DB_KEY_TITLE = "title";

    /**
     * Local ObjectBox id, assigned by TopicTagVoCursor.put after each write; it is separate from
     * the Firebase key.
     */
    public long id;

    private long seq;
    private long score;
    private String title;
    private String image;
    /**
     * Excluded from both Firebase databases, but TopicTagVoCursor still stores it in the local
     * box.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    private String langCode;

    public TopicTagVo() {
    }

    public TopicTagVo(String title) {
        setTitle(title);
    }

    @Override
    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    /**
     * Two tags match when their titles are equal, whatever their key, score or seq.
     */
    @Exclude @com.google.firebase.firestore.Exclude @Override
    public boolean equals(Object obj) {
        return obj instanceof TopicTagVo && this.title.equals(((TopicTagVo)obj).title);
    }

    /**
     * Hashes the title only, which keeps it consistent with equals; a null title hashes to 0.
     */
    @Exclude @com.google.firebase.firestore.Exclude @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }

    @Exclude @com.google.firebase.firestore.Exclude @Override
    public int getSearchType() {
        return 0;
    }

    /**
     * Search results show the tag title as their secondary text.
     */
    @Exclude @com.google.firebase.firestore.Exclude @Override
    public String getSearchResultSecondary() {
        return getTitle();
    }

    @Exclude @com.google.firebase.firestore.Exclude @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(", key:").append(getKey());
        builder.append(", score:").append(getScore());
        builder.append(", title:").append(getTitle());
        builder.append(", seq:").append(getSeq());
        builder.append(", img:").append(getImage());
        return builder.toString();
    }
}

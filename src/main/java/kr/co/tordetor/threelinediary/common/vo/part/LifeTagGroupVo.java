/*
 * Group of diary tags with a title, a sequence and a language. The tags are kept both as the keyed
 * map the database stores and as a sorted list. setTags and getTagList rebuild the list from the
 * map, while getTags never returns null.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object class contains life tag definitions<br/>
 */
@IgnoreExtraProperties
public class LifeTagGroupVo implements Serializable, Sequenced {

    public long id;

    // relative VO fields
    public static final String DB_KEY_TITLE = "title";
    public static final String DB_KEY_TAGS  = "tags";

    // fields
    private long    seq;
    private String  title;
    private Map<String, DiaryTagVo> tags;

    /**
     * Derived view of the map's values; it is not refreshed when the map returned by getTags is
     * edited in place.
     */
    private List<DiaryTagVo> tagList;

    /**
     * Excluded from both Firebase mappings, so the object mappers never read it from or write it
     * to the database.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String langCode;

    @Override
    public long getSeq() {
        return seq;
    }

    public void setSeq( final long seq ) {
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle( final String title ) {
        this.title = title;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode( final String langCode ) {
        this.langCode = langCode;
    }

    public Map<String, DiaryTagVo> getTags() {
        if (tags == null) {
            tags = new HashMap<>();
        }
        return tags;
    }

    /**
     * Rebuilds the sorted list at once; a null map is replaced by an empty one inside sortTags,
     * leaving an empty list.
     */
    public void setTags( final Map<String, DiaryTagVo> tags ) {
        this.tags = tags;
        sortTags();
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<DiaryTagVo> getTagList() {
        if (this.tagList == null) {
            sortTags();
        }
        return tagList;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setTagList( final List<DiaryTagVo> taglist ) {
        this.tagList = taglist;
    }

    /**
     * Copies the map's values, dropping the keys, and sorts them in DiaryTagVo's natural order,
     * since HashMap iteration order is arbitrary.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private void sortTags() {
        this.tagList = new ArrayList<>();
        final Map<String, DiaryTagVo> tags = getTags();
        for (Map.Entry<String, DiaryTagVo> map : tags.entrySet()) {
            tagList.add( map.getValue() );
        }
        Collections.sort(tagList);
    }
}

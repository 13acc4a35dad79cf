/*
 * Serializable pair of an index and a text whose natural order is by ascending index.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import java.io.Serializable;

public class IndexedTextVo implements Serializable, Comparable<IndexedTextVo> {

    public static final String DB_KEY_INDEX = "idx";
    public static final String DB_KEY_TEXT  = "txt";

    private long   idx;
    private String txt;

    public IndexedTextVo() {
    }

    public IndexedTextVo( final long idx, final String txt ) {
        this.idx = idx;
        this.txt = txt;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx( final long idx ) {
        this.idx = idx;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt( final String txt ) {
        this.txt = txt;
    }


    /**
     * Compares with explicit branches instead of subtracting, which could overflow for longs. For
     * example, idx 3 against 7 gives -1, and equal indexes give 0 whatever the text.
     */
    @Override
    public int compareTo( final IndexedTextVo other ) {
        if (this.idx < other.idx) {
            return -1;
        } else if (this.idx == other.idx) {
            return 0;
        } else {
            return 1;
        }
    }

}

/*
 * Firebase-mapped tag with a seq and a title. It takes part in diary lists through the Diary
 * interface and sorts by seq.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

/**
 * A life tag (or purpose of use). It is also shown as a tag tile among the diaries.
 */
@IgnoreExtraProperties
public class DiaryTagVo extends FirebaseVo implements Diary, Sequenced, Comparable<DiaryTagVo> {
    private long seq;
    private String title;

    public DiaryTagVo() {
    }

    @Override
    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Exclude @com.google.firebase.firestore.Exclude @Override
    public int getDiaryType() {
        // A constant that is never stored: both Exclude annotations keep it out of the Realtime
        // Database and Firestore mappings.
        return 92005;
    }

    @Override
    public int compareTo(DiaryTagVo other) {
        // Orders by seq only, so two tags with the same seq compare as 0 even when their keys
        // differ.
        return DiaryUtils.compareLong(seq, other.seq);
    }
}

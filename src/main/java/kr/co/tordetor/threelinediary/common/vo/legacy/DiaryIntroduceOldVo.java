/*
 * Legacy diary introduction holding a title plus interest and notice lists of IndexedTextVo, shown
 * as a page through the Page interface. The setters sort incoming lists, and toMap writes the raw
 * fields for Firebase. convert flattens the lists into plain strings for DiaryIntroduceVo.
 */
package kr.co.tordetor.threelinediary.common.vo.legacy;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryIntroduceVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.part.IndexedTextVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

public class DiaryIntroduceOldVo extends FirebaseVo implements Page, FirebaseUpdatable{
    public static final String DB_KEY_TITLE = "title";
    public static final String DB_KEY_INTEREST = "interest";
    public static final String DB_KEY_NOTICE = "notice";

    private String title;
    private List<IndexedTextVo> interest;
    private List<IndexedTextVo> notice;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<IndexedTextVo> getInterest() {
        // Created lazily so convert can loop without null checks.
        if(interest == null){
            interest = new ArrayList<>();
        }
        return interest;
    }

    public void setInterest(List<IndexedTextVo> interest) {
        if(interest != null){
            // Sorts the caller's list in place by IndexedTextVo's natural order, and convert keeps
            // that order when it reduces items to text.
            Collections.sort(interest);
        }
        this.interest = interest;
    }

    public List<IndexedTextVo> getNotice() {
        if(notice == null){
            notice = new ArrayList<>();
        }
        return notice;
    }

    public void setNotice(List<IndexedTextVo> notice) {
        if(notice != null){
            Collections.sort(notice);
        }
        this.notice = notice;
    }

    @Override
    public FBHashMap toMap() {
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_TITLE, title);
        // Reads the fields directly rather than the getters, so an unset title or list goes out as
        // null, not empty.
        map.put(DB_KEY_INTEREST, interest);
        map.put(DB_KEY_NOTICE, notice);
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof DiaryIntroduceOldVo)){
            return false;
        }
        // The type check comes first, then the FirebaseVo comparison decides.
        return super.equals(obj);
    }

    public DiaryIntroduceVo convert(){
        DiaryIntroduceVo vo = new DiaryIntroduceVo();
        vo.setTitle(getTitle());
        List<String> interest = new ArrayList<>();
        // Only each item's text is kept; the index is dropped and list position stands in for it.
        for(IndexedTextVo item : getInterest()){
            interest.add(item.getTxt());
        }
        vo.setInterest(interest);
        List<String> notice = new ArrayList<>();
        for(IndexedTextVo item : getNotice()){
            notice.add(item.getTxt());
        }
        vo.setNotice(notice);
        return vo;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getPageType() {
        // Fixed page values: this page type, index 0 and never locked.
        return -200;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public boolean isLock() {
        return false;
    }
}

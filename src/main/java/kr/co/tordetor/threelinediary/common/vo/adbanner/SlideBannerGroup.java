/*
 * Collects AdBannerItems into one Diary entry. Every constructor gives it the fixed key
 * "SlideBannerGroup", which also serves as its title.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

@IgnoreExtraProperties
public class SlideBannerGroup extends FirebaseVo implements Diary {
    private List<AdBannerItem> list;

    /**
     * A no-arg constructor, as a Firebase mapper needs, that starts with an empty list.
     */
    public SlideBannerGroup() {
        this(new ArrayList<>());
    }

    public SlideBannerGroup(List<AdBannerItem> list) {
        super.setKey("SlideBannerGroup");
        this.list = list;
    }

    public List<AdBannerItem> getList() {
        // Replaces null with a new list, so getList never returns null, even after setList(null).
        if(list==null) list = new ArrayList<>();
        return list;
    }

    public void setList(List<AdBannerItem> list) {
        this.list = list;
    }

    @Override
    public String getTitle() {
        return getKey();
    }

    @Override
    public int getDiaryType() {
        return 92201;
    }
}

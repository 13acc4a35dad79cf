/*
 * Holds an introduction page's title plus two string lists, interest and notice. toMap writes all
 * three. update sets only the keys present in the data, converting the lists through
 * DiaryUtils.parseStringList. As a Page it reports index 0, type -200, and is never locked.
 */
package kr.co.tordetor.threelinediary.common.vo.diary;

import com.google.firebase.database.Exclude;

import java.util.List;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

public class DiaryIntroduceVo extends FirebaseVo implements Page, FirebaseUpdatable {
    public static final String DB_KEY_TITLE = "title";
    public static final String DB_KEY_INTEREST = "interest";
    public static final String DB_KEY_NOTICE = "notice";

    private String title;
    private List<String> interest;
    private List<String> notice;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getInterest() {
        return interest;
    }

    public void setInterest(List<String> interest) {
        this.interest = interest;
    }

    public List<String> getNotice() {
        return notice;
    }

    public void setNotice(List<String> notice) {
        this.notice = notice;
    }

    @Override
    public FBHashMap toMap() {
        FBHashMap data = new FBHashMap();

        data.put(DB_KEY_TITLE, title);
        data.put(DB_KEY_INTEREST, interest);
        data.put(DB_KEY_NOTICE, notice);

        return data;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void update(FBHashMap data) {
        // Only a null map is skipped here. An empty map passes through, and then each
        // containsKeyValue check simply fails.
        if (data == null)
            return;

        if (data.containsKeyValue(DB_KEY_TITLE)) setTitle(data.getString(DB_KEY_TITLE));
        // Stored list values go through parseStringList instead of a direct cast, so whatever
        // shape the data holds becomes a List<String>.
        if (data.containsKeyValue(DB_KEY_INTEREST)) setInterest(DiaryUtils.parseStringList(data.get(DB_KEY_INTEREST)));
        if (data.containsKeyValue(DB_KEY_NOTICE)) setNotice(DiaryUtils.parseStringList(data.get(DB_KEY_NOTICE)));

    }

    @Override
    public boolean equals(Object obj) {
        // Objects of any other type are never equal. Same-typed objects are compared by
        // FirebaseVo's equals, not by title or lists.
        if (!(obj instanceof DiaryIntroduceVo))
            return false;

        return super.equals(obj);
    }







    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getPageType() {
        // A fixed page type of -200 distinguishes this page from the book page type of -100.
        return -200;
    }

    @Override
    public boolean isLock() {
        return false;
    }
}

/*
 * Holds one banner entry as it is read from Firebase. Its start, end and update dates are kept as
 * text and parsed into Calendars on demand with the pattern yyyyMMdd_HHmmss. isShowing combines
 * the lock flag with the start–end window, checked against ServerTime. All the computed getters
 * are marked Exclude, so only the stored fields are mapped. It also implements Diary, so one
 * banner can sit in the same list as diary entries and is told apart by its fixed type code.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Calendar;
import java.util.List;

import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.vo.part.HasTimeZoneVo;
import kr.co.tordetor.threelinediary.common.vo.part.Sequenced;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Lockable;

/**
 * Lets the Firebase mapper skip stored fields that have no matching property here instead of
 * reporting them.
 */
@IgnoreExtraProperties
public class AdBannerItem extends HasTimeZoneVo implements Diary, Lockable, Sequenced {
    public static final String DB_KEY_START_DATE = "startDate";
    public static final String DB_KEY_END_DATE = "endDate";
    public static final String DB_KEY_UPDATE_DATE = "updateDate";
    public static final String DB_KEY_IMAGE = "image";
    public static final String DB_KEY_LINK_URL = "link";
    public static final String DB_KEY_TYPE = "type";

    public static final String TYPE_BANNER_TOPIC_SLIDE = "topic_slide_banner";
    public static final String TYPE_BANNER_PEOPLE_SLIDE = "people_slide_banner";
    public static final String TYPE_BANNER_TOPIC_AD = "topic_ad_banner";

    /**
     * Date fields hold text in the yyyyMMdd_HHmmss pattern; the calendar getters below parse them
     * and may yield null.
     */
    private String startDate;
    private String endDate;
    private String updateDate;
    private String image;
    private String link;
    private boolean lock;

    /**
     * Held as a list, so one banner can carry several type tags at once, such as the TYPE_BANNER
     * values above.
     */
    private List<String> type;
    private long seq;

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Both Exclude annotations keep this computed getter out of what the Realtime Database and
     * Firestore mappers write; the same pair guards each derived getter below.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getTitle() {
        return getLink();
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getStartCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", startDate);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getEndCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", endDate);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getUpdateCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", updateDate);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isShowing() {
        // The lock takes priority, so a locked banner stays hidden whatever its dates are.
        if(isLock()) return false;

        Calendar checkCalendar = ServerTime.currentCalendar();
        Calendar startCalendar = getStartCalendar();
        Calendar endCalendar = getEndCalendar();

        // A null bound leaves that side open, and both ends are exclusive. If the current time
        // equals the start exactly, before() is false and the banner is not shown yet. With no
        // start and an end already past, after() is false and the banner is hidden.
        return (startCalendar==null || startCalendar.before(checkCalendar)) &&
               (endCalendar==null || endCalendar.after(checkCalendar));
    }

    /**
     * Fixed code that tells this entry apart from the other Diary types here: 92201, 92203 and
     * 93000.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getDiaryType() {
        return 92202;
    }
}

/*
 * Holds one campaign's title and its open and close times as "yyyyMMdd_HHmmss" text. Each setter
 * for a time also parses it with the inherited parseDateText and caches the resulting Calendar.
 * getStatus compares those cached calendars with ServerTime.currentCalendar(). The cached
 * calendars and the derived status carry both Exclude annotations, so Firebase never stores them.
 */
package kr.co.tordetor.threelinediary.common.vo.coupon;

import com.google.firebase.database.Exclude;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.vo.part.HasTimeZoneVo;

public class CampaignVo extends HasTimeZoneVo {
    public static final String DB_KEY_TITLE = "title";
    public static final String DB_KEY_OPEN = "open";
    public static final String DB_KEY_CLOSE = "close";

    public enum Status {
        NONE, PREPARE, OPEN, CLOSED
    }

    private String title;
    private String open;
    private String close;

    /**
     * Kept in step with open only through setOpen; assigning the open field any other way leaves
     * this cache stale.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private Calendar openCalendar;

    @Exclude
    @com.google.firebase.firestore.Exclude
    private Calendar closeCalendar;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
        // Parsing here, once per assignment, lets getStatus compare calendars without re-parsing
        // the text on every call.
        openCalendar = super.parseDateText("yyyyMMdd_HHmmss", open);
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
        closeCalendar = super.parseDateText("yyyyMMdd_HHmmss", close);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getOpenCalendar() {
        return openCalendar;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getCloseCalendar() {
        return closeCalendar;
    }


    @Exclude
    @com.google.firebase.firestore.Exclude
    public Status getStatus() {
        Calendar now = ServerTime.currentCalendar();
        // Calendar.before returns false for a null argument, so a campaign without an open
        // calendar is never reported as PREPARE.
        if (now.before(openCalendar)) {
            return Status.PREPARE;
        } else if (closeCalendar != null && now.after(closeCalendar)) {
            return Status.CLOSED;
        } else {
            return Status.OPEN;
        }
    }
}

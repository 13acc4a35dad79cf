/*
 * Adds a timezone id to the language layer and uses it to turn calendars into text and back. Dates
 * are read and written in the object's own zone rather than the device's. getTimeZone resolves the
 * id, filling it from the device when it is empty, and every formatter and calendar built here
 * goes through it. toMap and update extend the parent's with the timezone id.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public abstract class HasTimeZoneVo extends HasLangCodeVo {

    // utility date formats
    public static final String DATEFORMAT_BIRTH_DATE    = "yyyyMMdd";
    public static final String DATEFORMAT_DATE_TIME     = "yyyyMMdd_HHmmss";

    // relative VO fields
    public static final String DB_KEY_TIME_ZONE_ID = "timezoneId";

    protected String timezoneId = FBCommon.getDefaultTimezoneId();

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId( final String timezoneId ) {
        this.timezoneId = timezoneId;
    }

    /**
     * Writes the device id back into the field when it is empty, so later toMap calls store that
     * id instead of the empty one.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public TimeZone getTimeZone() {
        if (DiaryUtils.isEmpty(timezoneId)) {
            timezoneId = FBCommon.getDeviceTimezoneId();
        }
        return TimeZone.getTimeZone( timezoneId );
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setTimeZone( final TimeZone timeZone ) {
        timezoneId = timeZone.getID();
    }

    /**
     * Formats the calendar's instant in this object's zone and ignores the calendar's own zone:
     * 23:30 UTC comes out as 08:30 the next day when timezoneId is a UTC+9 zone.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String buildDateText( final String format, final Calendar calendar ) {
        final SimpleDateFormat sdf = buildTimeZoneSimpleDateFormat( format );
        return sdf.format( calendar.getTime() );
    }

    /**
     * Returns null for empty text, for text the pattern cannot parse, or on any exception, which
     * is logged; a non-null result is a calendar in this object's zone.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar parseDateText( final String format, final String dateText ) {
        try {
            if (DiaryUtils.isFilled(dateText)) {
                final SimpleDateFormat sdf = buildTimeZoneSimpleDateFormat(format);
                final Date date = sdf.parse(dateText);
                if (date != null) {
                    return getTimeZoneCalendar(date.getTime());
                }
            }
        } catch (Exception e) {
            TLog.e( e );
        }
        return null;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getTimeZoneCalendar( final long millis ) {
        final Calendar calendar = Calendar.getInstance( getTimeZone() );
        calendar.setTimeInMillis( millis );
        return calendar;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        final FBHashMap result = super.toMap();
        result.put( DB_KEY_TIME_ZONE_ID,  this.timezoneId,    FBCommon.getDefaultTimezoneId() );
        return result;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void update( final HasTimeZoneVo source ) {
        super.update( source );
        this.timezoneId = source.timezoneId;
    }

    /**
     * A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
     * state; the device locale sets its digits and names.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    protected SimpleDateFormat buildTimeZoneSimpleDateFormat( final String format ) {
        final SimpleDateFormat result = new SimpleDateFormat(format, Locale.getDefault());
        result.setTimeZone( getTimeZone() );
        return result;
    }
}

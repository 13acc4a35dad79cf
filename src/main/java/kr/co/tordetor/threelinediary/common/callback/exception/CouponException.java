/*
 * Checked exceptions for coupon failures, built around one string that the base class stores and
 * reports in its message. The concrete type names the failure: a missing code, or a coupon that is
 * expired, consumed or enrolled, where the string is an owner and a Calendar records when.
 * getMessage puts the runtime class name first, and the timestamp branch appends the formatted
 * date.
 */
package kr.co.tordetor.threelinediary.common.callback.exception;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

public class CouponException extends Exception {

    protected final String value;

    public CouponException(String code) {
        super(code);
        this.value = code;
    }


    @Override
    public String getMessage() {
        // getClass() resolves to the runtime subclass, so new CouponNotExistException("A1")
        // reports "CouponNotExistException : A1".
        return getClass().getSimpleName() + " : " + value;
    }

    public static class CouponNotExistException extends CouponException {
        public CouponNotExistException(String code) {
            super(code);
        }


        public String getCode() {
            return value;
        }
    }

    /**
     * Abstract, so only the three concrete timestamp kinds can be thrown, and each of their
     * getters returns this one shared Calendar.
     */
    public static abstract class CouponTimestampException extends CouponException {
        protected final Calendar mCalendar;

        public CouponTimestampException(String owner, Calendar calendar) {
            super(owner);
            mCalendar = calendar;
        }


        public String getOwner() {
            return value;
        }


        @Override
        public String getMessage() {
            // Extends the base text, so the message reads "<Class> : <owner> on <date and time>".
            return super.getMessage() + " on " + DiaryUtils.makeLongDateShortTimeString(mCalendar);
        }
    }

    public static class CouponExpiredException extends CouponTimestampException {
        public CouponExpiredException(String owner, Calendar calendar) {
            super(owner, calendar);
        }


        public Calendar getExpiredTimestamp() {
            return mCalendar;
        }
    }

    public static class CouponConsumedException extends CouponTimestampException {
        public CouponConsumedException(String owner, Calendar calendar) {
            super(owner, calendar);
        }


        public Calendar getConsumedTimestamp() {
            return mCalendar;
        }
    }

    public static class CouponEnrolledException extends CouponTimestampException {
        public CouponEnrolledException(String owner, Calendar calendar) {
            super(owner, calendar);
        }


        public Calendar getEnrolledTimestamp() {
            return mCalendar;
        }
    }
}

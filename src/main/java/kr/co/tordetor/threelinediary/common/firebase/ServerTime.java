/*
 * Estimates server time by adding a cached offset to the device clock, where the offset is read
 * once from the Realtime Database's .info/serverTimeOffset node. getTime fetches and caches the
 * offset. currentTimeMillis and currentCalendar use it when it is present; otherwise they fall
 * back to the raw device clock and start a fetch.
 */
package kr.co.tordetor.threelinediary.common.firebase;

import com.google.firebase.database.DataSnapshot;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class ServerTime {

    /**
     * Null until the first read succeeds, then kept for the life of the process and never
     * refreshed.
     */
    private static Long timeCorrectionOffset;


    public static long currentTimeMillis() {
        if (timeCorrectionOffset != null) {
            return System.currentTimeMillis() + timeCorrectionOffset;
        } else {
            // Starts a fetch with no callback, so only later calls see the corrected time.
            ServerTime.getTime(null);
            return System.currentTimeMillis();
        }
    }

    public static Calendar currentCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }

    public synchronized static void getTime(final SingleItemCallback<Long> callback) {
        TLog.d("ServerTime", "getTime.call", DiaryUtils.makeFullTimeStamp(System.currentTimeMillis()));

        if (timeCorrectionOffset != null) {
            if (callback != null)
                callback.getItem(System.currentTimeMillis() + timeCorrectionOffset);

        } else {
            TLDValueEventListener valueEventListener = new TLDValueEventListener(callback) {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Corrected time is device time plus this offset: with an offset of -1500, a
                    // device reading of 10000 becomes 8500.
                    timeCorrectionOffset = DiaryUtils.parseLong(dataSnapshot.getValue());

                    TLog.d("ServerTime", "getTime.onDataChange", "timeCorrection", timeCorrectionOffset);

                    if (callback != null)
                        callback.getItem(System.currentTimeMillis() + timeCorrectionOffset);
                }
            };

            FBCommon.getDBInstance()
                    .getReference(".info/serverTimeOffset")
                    .addListenerForSingleValueEvent(valueEventListener);
        }
    }
}

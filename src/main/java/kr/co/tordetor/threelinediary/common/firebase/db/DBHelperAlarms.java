/*
 * Stores and reads alarm messages at alarms2/<receiver id>/<push key> through one lazily created
 * singleton. push writes a message with a server timestamp in "time". queryAlarms and
 * addAlarmsObserver both order by that field: the query fetches the last four weeks once, and the
 * observer streams entries from the moment it registers. The per-message update, check and remove
 * calls address a node by receiver and key, and do nothing when either is blank.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import android.text.format.DateUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import kr.co.tordetor.threelinediary.common.callback.ItemObserverCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbBaseHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;

public class DBHelperAlarms extends DbBaseHelper {

    private static DBHelperAlarms mInstance;
    /**
     * Built from mDbRootRef inherited from DbBaseHelper when the instance is constructed.
     */
    final DatabaseReference alarms2Ref = mDbRootRef.child("alarms2");

    DBHelperAlarms() {}

    static synchronized DBHelperAlarms getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelperAlarms();
        }
        return mInstance;
    }

    public static void release() {
        mInstance = null;
    }

    // Sender
    //////////////////////////////////////////////////////////////////////////////

    public void push(AlarmMessageVo vo, SingleItemCallback<String> callback) {
        if (DiaryUtils.isEmpty(vo.getReceiver())) {
            callback.invalidParams("receiver");
            return;
        }

        // push() creates a client-side unique key before anything is written. That key is what the
        // success callback returns.
        DatabaseReference childRef = alarms2Ref.child(vo.getReceiver()).push();
        String key = childRef.getKey();
        if (DiaryUtils.isEmpty(key)) {
            callback.invalidParams("key");
            return;
        }
        // ServerValue.TIMESTAMP lets the server fill in "time", the field the receiver queries
        // order and filter on. The key is stored on vo only after the write succeeds.
        childRef.updateChildren(vo.toMap().put("time", ServerValue.TIMESTAMP), new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference ref) {
                vo.setKey(key);
                callback.getItem(key);
            }

            @Override
            public void onException(Exception e) {
                callback.onException(e);
            }
        });
    }

    // Receiver
    //////////////////////////////////////////////////////////////////////////////

    public void queryAlarms(String userId, MultipleItemCallback<AlarmMessageVo> callback) {
        if (DiaryUtils.isEmpty(userId)) {
            callback.invalidParams("userId");
            return;
        }

        // The window starts 4 weeks back (4 × 604,800,000 = 2,419,200,000 ms before now), and
        // limitToLast(100) keeps the 100 most recent entries within it.
        alarms2Ref.child(userId)
                .orderByChild("time")
                .startAt(ServerTime.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 4)
                .limitToLast(100)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        for (DataSnapshot msgItem : ds.getChildren()) {
                            AlarmMessageVo vo = DBUtils.getClassValue(msgItem, AlarmMessageVo.class);
                            if (vo == null) continue;
                            // The receiver comes from the queried path's userId rather than from
                            // the stored message.
                            vo.setReceiver(userId);
                            callback.addItem(vo);
                        }
                        // getChildrenCount counts every fetched child, including ones skipped as
                        // null, so the size can exceed the number of items added.
                        callback.size(ds.getChildrenCount());

                        // write the fetched alarms back to the user's node
                        ds.getRef().setValue(ds.getValue());
                    }
                });
    }

    public void addAlarmsObserver(String userId, ItemObserverCallback<AlarmMessageVo> callback) {
        if (DiaryUtils.isEmpty(userId)) {
            callback.invalidParams("userId");
            return;
        }

        // Starting at the current time means only alarms timed at or after registration reach the
        // observer. The callback is passed in directly as the child listener.
        alarms2Ref.child(userId)
                .orderByChild("time")
                .startAt(ServerTime.currentTimeMillis())
                .limitToLast(100)
                .addChildEventListener(callback);
    }

    public void updatePennameAndTitle(AlarmMessageVo vo) {
        if (invalidAlarmMessage(vo)) return;

        // A partial update that touches only the fields in toUpdateMap, with no completion
        // callback.
        alarms2Ref.child(vo.getReceiver())
                .child(vo.getKey())
                .updateChildren(vo.toUpdateMap());
    }

    public void setCheck(AlarmMessageVo vo) {
        if (invalidAlarmMessage(vo)) return;
        // Already-checked messages cause no write.
        if (vo.isCheck()) return;

        alarms2Ref.child(vo.getReceiver())
                .child(vo.getKey())
                .child("check")
                .setValue(true);
        // The local flag is set at once, without waiting for the write to finish.
        vo.setCheck(true);
    }

    public void removeAlarm(AlarmMessageVo vo) {
        if (invalidAlarmMessage(vo)) return;

        alarms2Ref.child(vo.getReceiver())
                .child(vo.getKey())
                .removeValue();
    }

    /**
     * Both receiver and key are needed to address a single message node.
     */
    private boolean invalidAlarmMessage(AlarmMessageVo vo) {
        return vo == null || DiaryUtils.isEmpty(vo.getReceiver()) || DiaryUtils.isEmpty(vo.getKey());
    }
}

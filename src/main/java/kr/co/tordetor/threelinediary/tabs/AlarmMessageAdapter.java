/*
 * Shows alarm messages in a RecyclerView and keeps each row's sender details current. New alarms
 * are announced at the top, and some alarm types also make the DB helpers refresh the current user
 * or reload the related diary. Rows look up their sender in a per-adapter map, which also stops
 * duplicate requests, and previews are fetched from Firestore the first time they are needed.
 * Binding draws the row at once from the alarm's stored fields, then redraws if the fetched pen
 * name differs. A view tag makes recycled rows ignore results meant for their previous alarm, and
 * clicks go to the callback given at construction.
 */
package kr.co.tordetor.threelinediary.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class AlarmMessageAdapter extends RecyclerView.Adapter<AlarmMessageAdapter.AlarmMessageViewHolder> {
    private final TLDCopyOnWriteArrayList<AlarmMessageVo> list;
    /**
     * Sender previews keyed by user id. A null value means a fetch is still in flight, and a
     * failed fetch stores an UnknownUser so it is not retried.
     */
    private final Map<String, UserPreviewVo> mUserMap;

    private final AlarmMessageCallback mCallbackListener;

    public interface AlarmMessageCallback {
        void onProfileClick(UserPreviewVo userPreviewVo);
        void onItemClick(AlarmMessageVo alarmMessageVo);
        void onItemLongClick(AlarmMessageVo alarmMessageVo);
    }

    public AlarmMessageAdapter(final AlarmMessageCallback callback) {
        mUserMap = new HashMap<>();

        mCallbackListener = callback;
        list = new TLDCopyOnWriteArrayList<>();
    }

    public AlarmMessageVo getItem(final int position) {
        return list.get(position);
    }

    public void insertItem(final AlarmMessageVo alarm) {
        list.insert(alarm);
        // The row is announced at position 0, so the inserted alarm is shown as the first row.
        notifyItemInserted(0);

        // Some alarm types also refresh the current user before reloading the diary
        switch (alarm.getType()) {
            // These cases have no break, so they fall through and also reload the diary. Type 12
            // runs both calls, type 9 runs only the reload, and any type not listed runs neither.
            case 7:
            case 12:
            case 13:
            case 15:
                DBUtils.getUserHelper().forceQueryCurrentUserInfo();
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 16:
                DBUtils.getDiaryHelper().forceReloadDiary(alarm.getDiaryId());
                break;
        }
    }

    public void updateItem(AlarmMessageVo alarmMessageVo) {
        list.update(alarmMessageVo);
        // The whole list is redrawn because the updated item's position is never looked up.
        notifyDataSetChanged();
    }

    public void removeItem(final AlarmMessageVo alarm) {
        int pos = list.indexOf(alarm);

        // indexOf gives -1 when the alarm is not in the list, and then nothing is removed or
        // notified.
        if (pos < 0) {
            return;
        }

        list.remove(pos);
        notifyItemRemoved(pos);
    }

    public void deleteAlarm(final String key) {
        if (DiaryUtils.isEmpty(key)) {
            return;
        }

        // Only the first alarm with the key is deleted, first from the DB and then from the list.
        // Returning right after the removal keeps the loop from running on shifted indexes.
        for (int i = 0; i < list.size(); i++) {
            final AlarmMessageVo alarmMessage = getItem(i);

            if (key.equals(alarmMessage.getKey())) {
                // Remove from DB
                DBUtils.getAlarmHelper().removeAlarm(list.get(i));

                // Remove from list
                list.remove(i);

                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Searches the list by key and returns null when no alarm matches.
     */
    AlarmMessageVo getAlarm(final String key) {
        for (AlarmMessageVo alarmMessageVo : list) {
            if (key.equals(alarmMessageVo.getKey())) {
                return alarmMessageVo;
            }
        }
        return null;
    }

    @Override
    public AlarmMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_alarm_message, parent, false));
    }

    @Override
    public void onBindViewHolder(AlarmMessageViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Reads the cache only. It returns null both for a user never requested and for one whose
     * fetch is still pending.
     */
    public UserPreviewVo getDiaryUser(final String uId) {
        return mUserMap.get(uId);
    }

    /**
     * Resolves a sender preview, calling back at once on a cache hit or after a Firestore fetch.
     * While a fetch is pending, later callers for the same id get no callback, and their row keeps
     * what it drew from the alarm's stored fields.
     */
    private void getDiaryUser(final String uId, final SingleItemCallback<UserPreviewVo> callback) {
        if (mUserMap.containsKey(uId)) {
            UserPreviewVo user = mUserMap.get(uId);
            if (user != null) {
                callback.getItem(user);
            }
        } else {
            // Mark as pending so the same user is not requested twice
            mUserMap.put(uId, null);

            FirestoreUtils.getFSHelper().getUserPreview(uId, new SingleItemCallback<UserPreviewVo>() {
                @Override
                public void getItem(UserPreviewVo vo) {
                    mUserMap.put(uId, vo);
                    callback.getItem(vo);
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);
                    // A failed fetch becomes an UnknownUser passed through getItem. That caches it
                    // and hands it to the caller like a normal result.
                    getItem(new UnknownUser(uId));
                }
            });
        }
    }

    public class AlarmMessageViewHolder extends RecyclerView.ViewHolder {
        private final String STRING_UNKNOWN;
        private final ImageView ivMessageProfile, ivMessageTypeIcon;
        private final TextView tvMessageContents, tvMessageTime;

        AlarmMessageViewHolder(View view) {
            super(view);

            // Fallback pen name shown when the sender could not be loaded.
            STRING_UNKNOWN = view.getContext().getString(R.string.penname_unknown);

            ivMessageProfile = view.findViewById(R.id.imageview_alarm_message_user_profile);

            tvMessageContents = view.findViewById(R.id.textview_alarm_message_contents);
            tvMessageTime = view.findViewById(R.id.textview_alarm_message_time);

            ivMessageTypeIcon = view.findViewById(R.id.imageview_alarm_message_type_icon);

            TypeFaceUtils.setSystemFont(view);
        }

        void setData(final AlarmMessageVo alarm) {
            // 읽음, 안읽음 배경 설정
            if (alarm.isCheck()) {
                itemView.setBackgroundResource(R.color.alarm_message_checked);
            } else {
                itemView.setBackgroundResource(R.color.alarm_message_unchecked);
            }

            // The tag records which sender this row is waiting for. Rebinding a recycled holder to
            // another alarm changes the tag, so a late result for the old sender fails the check
            // below and is dropped.
            tvMessageContents.setTag(alarm.getSender());
            getDiaryUser(alarm.getSender(), new SingleItemCallback<UserPreviewVo>() {
                @Override
                public void getItem(UserPreviewVo vo) {
                    if (alarm.getSender().equals(tvMessageContents.getTag())) {
                        tvMessageContents.setTag(null);

                        if (vo instanceof UnknownUser) {
                            alarm.setSenderPenname(STRING_UNKNOWN);
                            fillHolder(alarm);

                        } else {
                            StorageHelper.loadImage(ivMessageProfile, vo.getProfileThumbPath(), vo.getCacheSignature(), R.drawable.pic_user_profile);

                            // The alarm is persisted and redrawn only when the pen name changed,
                            // so a preview that matches the stored name causes no write.
                            if (!vo.getPenName().equals(alarm.getSenderPenname())) {
                                alarm.setSenderPenname(vo.getPenName());
                                DBUtils.getAlarmHelper().updatePennameAndTitle(alarm);
                                fillHolder(alarm);
                            }
                        }
                    }
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);

                    if (alarm.getSender().equals(tvMessageContents.getTag())) {
                        tvMessageContents.setTag(null);
                    }
                }
            });

            // Draws at once from the alarm's stored fields. On a cache hit the callback above has
            // already run synchronously before this line.
            fillHolder(alarm);

            ivMessageProfile.setOnClickListener((v) -> {
                final UserPreviewVo diaryUser = getDiaryUser(alarm.getSender());

                // Null covers a preview not yet loaded or still pending. Clicks on those, and on
                // unknown users, do nothing.
                if (diaryUser == null || diaryUser instanceof UnknownUser) {
                    return;
                }

                mCallbackListener.onProfileClick(diaryUser);
            });
            itemView.setOnClickListener((v) -> mCallbackListener.onItemClick(alarm));
            itemView.setOnLongClickListener((v) -> {
                mCallbackListener.onItemLongClick(alarm);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            });
        }

        private void fillHolder(AlarmMessageVo alarm) {
            // Contents are written only when both pen name and title are present. Otherwise the
            // text view is cleared.
            if(!DiaryUtils.isEmpty(alarm.getSenderPenname()) && !DiaryUtils.isEmpty(alarm.getDiaryTitle())) {
                // The message text is built from resources only when the alarm has none yet.
                if (DiaryUtils.isEmpty(alarm.getMessage())) {
                    alarm.buildMessage(itemView.getContext().getResources());
                }

                final String message = DiaryUtils.convertSingleline(alarm.getMessage());
                DiaryUtils.applyBoldString(tvMessageContents, message, alarm.getSenderPenname(), DiaryUtils.convertSingleline(alarm.getDiaryTitle()));
            } else {
                tvMessageContents.setText("");
            }

            // The icon and the timestamp are set even when the contents were cleared.
            ivMessageTypeIcon.setImageResource(alarm.getMessageIconRes());
            tvMessageTime.setText(DiaryUtils.makeRecentTimeStampString(itemView.getContext(), alarm.getTime()));
        }
    }
}

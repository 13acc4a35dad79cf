package kr.co.tordetor.threelinediary.diaries.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.newdiary.EditCoWriterListActivity;

/**
 *  공동저작자 목록을 보는 액티비티
 */
public class WriterListActivity extends TLDBaseActivity {

    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_exchange_diary";
    public static final String EXTRA_KEY_COWRITERS_VO_LIST = "extra_user_list_cowriters";
    public static final String EXTRA_KEY_BOOLEAN_SHOW_REQUESTS = "extra_key_boolean_show_requests";
    private static final int REQUEST_CODE_EDIT_COWRITER_LIST = 1201;
    private static final String RESULT_KEY_OBJECT_DIARY = "result_extra_key_object_diary";
    private static final String RESULT_USER_LIST_COWRITERS = "result_extra_user_list_cowriters";

    View btnEditList;
    TextView tvTitle;
    TextView tvWriterCount;
    View tabWriters;
    View dividerRequests;
    TextView tvRequestCount;
    View tabRequests;
    TLDRecyclerView rvUsers;
    View btnShareSns;

    View layoutAcceptAuto;
    SwitchCompat swAcceptAuto;
    SwitchCompat swOpenRequest;

    DiarySharedVo mEditingDiaryShared;
    String diaryOwnerId;

    private WriterAdapter activeAdapter;
    private WriterAdapter requestAdapter;

    public static DiarySharedVo getResultDiary(Intent data) {
        return ExtraUtils.getInstance().getClassExtra(RESULT_KEY_OBJECT_DIARY, DiarySharedVo.class);
    }

    public static List<UserPreviewVo> getResultCowriterList(Intent data) {
        return ExtraUtils.getInstance().getClassListExtra(RESULT_USER_LIST_COWRITERS, UserPreviewVo.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cowriters_list);

        initLayout();

        if (parseIntent()) {
            finish();
        }
    }

    void initLayout() {
        View btnBack = findViewById(R.id.act_cowriters_btn_back);

        rvUsers = findViewById(R.id.act_cowriters_recyclerview);
        tvTitle = findViewById(R.id.act_cowriters_tv_title);
        tabWriters = findViewById(R.id.act_cowriters_btn_writes);
        tvWriterCount = findViewById(R.id.act_cowriters_tv_writer_size);
        dividerRequests = findViewById(R.id.act_cowriters_divider_requests);
        tabRequests = findViewById(R.id.act_cowriters_btn_requests);
        tvRequestCount = findViewById(R.id.act_cowriters_tv_request_size);
        swOpenRequest = findViewById(R.id.act_cowriters_switch_open_request);
        layoutAcceptAuto = findViewById(R.id.act_cowriters_layout_accept_auto);
        swAcceptAuto = findViewById(R.id.act_cowriters_switch_accept_auto);
        btnEditList = findViewById(R.id.act_cowriters_btn_edit_list);
        btnShareSns = findViewById(R.id.act_cowriters_btn_share);

        setSystemFont(findViewById(R.id.activity_root));

        btnBack.setOnClickListener((view) -> onBackPressed());

        // This toggles the diary's stored flag, not the switch's checked state, because the click
        // has already flipped the switch. showSharedDiarySettings then redraws the switch from the
        // stored value.
        swOpenRequest.setOnClickListener((view) -> setSharedDiaryOpenRequest(!mEditingDiaryShared.isOpenRequest()));

        layoutAcceptAuto.setOnClickListener((view) -> {
            if (!mEditingDiaryShared.isAcceptAddAuto()) {
                showMessageDialog(
                        R.string.dialog_title_topic_diary_set_accept_add_auto,
                        R.string.dialog_message_topic_diary_set_accept_add_auto,
                        (dialog) -> swAcceptAuto.setChecked(false),
                        (dialog, button) -> {
                            // Pending requests are accepted before auto-accept is switched on, so
                            // no one is left waiting once new requests start being accepted
                            // automatically. acceptRequests does nothing unless the open-request
                            // switch is checked. The auto-accept row can only be clicked while it
                            // is checked.
                            acceptRequests(requestAdapter.getList());
                            setSharedDiaryAcceptAddAuto(true);
                });

            } else {

                showMessageDialog(
                        R.string.dialog_title_topic_diary_unset_accept_add_auto,
                        R.string.dialog_message_topic_diary_unset_accept_add_auto,
                        (dialog) -> swAcceptAuto.setChecked(true),
                        (dialog, button) -> setSharedDiaryAcceptAddAuto(false));
            }
        });

        btnShareSns.setOnClickListener((view) ->
                callInviteTo3lineDiaryLinkShare(FBCommon.getCurrentDiaryUser(), mEditingDiaryShared, null));
    }

    /**
     * 현재 공동 일기의 설정을 반영하여 UI에 표시한다.
     */
    private void showSharedDiarySettings() {
        swAcceptAuto.setChecked(mEditingDiaryShared.isAcceptAddAuto());

        // While requests are closed, the request list and auto-accept row are dimmed to 0.4 and
        // disabled. The accept and refuse handlers also check the open-request switch, so rows do
        // nothing in this state.
        if (mEditingDiaryShared.isOpenRequest()) {
            swOpenRequest.setChecked(true);

            layoutAcceptAuto.setClickable(true);
            layoutAcceptAuto.setAlpha(1.0f);
            rvUsers.setAlpha(1.0f);
            rvUsers.setEnabled(true);

        } else {
            swOpenRequest.setChecked(false);

            layoutAcceptAuto.setClickable(false);
            layoutAcceptAuto.setAlpha(0.4f);
            rvUsers.setAlpha(0.4f);
            rvUsers.setEnabled(false);
        }

        swOpenRequest.setVisibility(View.VISIBLE);
        layoutAcceptAuto.setVisibility(View.VISIBLE);
    }

    /**
     * 공동 일기 참여 신청의 허용 여부를 정한다.
     * 참여 신청을 받지 않게 하면 자동 수락 여부 설정도 꺼 버린다.
     * @param openRequest 참여 신청 허용 여부.
     */
    private void setSharedDiaryOpenRequest(boolean openRequest) {
        if (openRequest) {
            DBUtils.getDiaryHelper().setSharedDiaryOpenRequest(mEditingDiaryShared, true);

        } else {
            // Closing requests also turns auto-accept off in the same write, so auto-accept is
            // never left on while requests are closed.
            DBUtils.getDiaryHelper().setSharedDiaryOpenRequestAcceptAuto(mEditingDiaryShared, false, false);
        }

        showSharedDiarySettings();
    }

    /**
     * 공동 일기 참여 신청 자동 수락 여부를 정한다.
     * @param acceptAuto 참여 신청 자동 수락 여부.
     */
    private void setSharedDiaryAcceptAddAuto(boolean acceptAuto) {
        DBUtils.getDiaryHelper().setSharedDiaryAcceptAuto(mEditingDiaryShared, acceptAuto);

        showSharedDiarySettings();
    }

    /**
     * @return true 면 오류가 있어서 activity 종료해야 한다.
     */
    boolean parseIntent() {
        ExtraUtils extraUtils = ExtraUtils.getInstance();

        mEditingDiaryShared = extraUtils.getClassExtra(EXTRA_KEY_OBJECT_DIARY, DiarySharedVo.class);
        if (mEditingDiaryShared == null) {
            return true;
        }

        diaryOwnerId = mEditingDiaryShared.getWriter();
        if (DiaryUtils.isEmpty(diaryOwnerId)) {
            return true;
        }

        List<UserPreviewVo> cowriters = extraUtils.getClassListExtra(EXTRA_KEY_COWRITERS_VO_LIST, UserPreviewVo.class);
        // A missing diary, an empty owner id, or an empty co-writer list all make onCreate finish
        // the activity before anything is shown.
        if (cowriters.isEmpty()) {
            return true;
        }

        tvWriterCount.setText(String.valueOf(cowriters.size()));
        activeAdapter = new WriterAdapter(false, diaryOwnerId, cowriters);
        activeAdapter.registerAdapterDataObserver(new AdapterDataChangeObserver() {
            @Override
            public void onChanged() {
                tvWriterCount.setText(String.valueOf(activeAdapter.getItemCount()));
            }
        });

        btnEditList.setOnClickListener((view) -> callEditCoWritesActivity());

        // Sharing is offered only for a diary that is not locked and is writable.
        if (!mEditingDiaryShared.isLock() && mEditingDiaryShared.isWritable()) {
            btnShareSns.setVisibility(View.VISIBLE);
        }

        if (mEditingDiaryShared.isMine()) {
            btnEditList.setVisibility(View.VISIBLE);

            ArrayList<String> requests = new ArrayList<>();
            List<UserPreviewVo> requestVos = new ArrayList<>();

            tabWriters.setSelected(true);
            // Only writers in the waiting state become requests. Each one starts as an id-only
            // placeholder, and the lookups below fill it in.
            for (Map.Entry<String, Integer> entry : mEditingDiaryShared.getWriterMap().entrySet()) {
                if (DiarySharedVo.WriterState.STATE_WAITING.equals(entry.getValue())) {
                    requests.add(entry.getKey());
                    // 초기에는 펜네임을 알 수 없으므로 아이디만으로 VO 를 설정한다.
                    requestVos.add(new UserPreviewVo(entry.getKey(), ""));
                }
            }

            tvRequestCount.setText(String.valueOf(requestVos.size()));
            requestAdapter = new WriterAdapter(true, diaryOwnerId, requestVos);
            requestAdapter.registerAdapterDataObserver(new AdapterDataChangeObserver() {
                @Override
                public void onChanged() {
                    tvRequestCount.setText(String.valueOf(requestAdapter.getItemCount()));
                }
            });

            // The request tab may have dimmed and disabled the shared RecyclerView, so switching
            // back restores it and hides the request settings.
            tabWriters.setOnClickListener((view) -> {
                tabRequests.setSelected(false);
                tabWriters.setSelected(true);

                swOpenRequest.setVisibility(View.GONE);
                layoutAcceptAuto.setVisibility(View.GONE);
                rvUsers.setAlpha(1.0f);
                rvUsers.setEnabled(true);

                rvUsers.setAdapter(activeAdapter);
            });

            if (!mEditingDiaryShared.isLock()) {
                tabRequests.setOnClickListener((view) -> {
                    tabWriters.setSelected(false);
                    tabRequests.setSelected(true);

                    showSharedDiarySettings();

                    rvUsers.setAdapter(requestAdapter);
                });

                tabRequests.setVisibility(View.VISIBLE);
                dividerRequests.setVisibility(View.VISIBLE);
            }

            for (String request : requests) {
                // Each preview result replaces its placeholder through update. If a lookup fails,
                // the request is dropped from the list by id.
                FirestoreUtils.getFSHelper().getUserPreview(request, new SingleItemCallback<UserPreviewVo>() {
                    @Override
                    public void getItem(UserPreviewVo item) {
                        requestAdapter.update(item);
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        requestAdapter.remove(request);
                    }
                });
            }
        }

        // The request tab is visible only for the owner of an unlocked diary, so the show-requests
        // extra is ignored otherwise. Boolean.TRUE.equals treats a missing extra as false.
        if (tabRequests.getVisibility() == View.VISIBLE
                && Boolean.TRUE.equals(extraUtils.getClassExtra(EXTRA_KEY_BOOLEAN_SHOW_REQUESTS, Boolean.class))) {
            tabRequests.performClick();

        } else {
            rvUsers.setAdapter(activeAdapter);
        }

        return false;
    }

    /**
     * 공동 저작자를 수정할 수 있는 액티비티로 넘어간다.
     */
    private void callEditCoWritesActivity() {

        // Only the diary owner can open the edit screen. A copy of the current writer list is
        // passed along.
        if (mEditingDiaryShared.isMine()) {
            Intent intent = makeIntent(EditCoWriterListActivity.class);

            ExtraUtils extraUtils = ExtraUtils.getInstance();
            extraUtils.putExtra("extra_key_object_diary", mEditingDiaryShared);
            extraUtils.putExtra(EXTRA_KEY_COWRITERS_VO_LIST, activeAdapter.getList());
            startActivityForResult(intent, REQUEST_CODE_EDIT_COWRITER_LIST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_EDIT_COWRITER_LIST :
                    mEditingDiaryShared = EditCoWriterListActivity.getResultDiary(data);
                    // The edit screen returns its results through ExtraUtils. Clearing the store
                    // after reading them stops them from being picked up later as extras.
                    activeAdapter.reset(EditCoWriterListActivity.getResultCowriterList(data));
                    ExtraUtils.getInstance().clear();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result travels through the ExtraUtils singleton, not intent extras. The store is
        // cleared first, so only this screen's diary and writer list are left for the caller to
        // read. The result is always RESULT_OK.
        Intent resultIntent = ExtraUtils.resultIntent();
        ExtraUtils extraUtils = ExtraUtils.getInstance().clear();
        extraUtils.putExtra(RESULT_KEY_OBJECT_DIARY, mEditingDiaryShared);
        extraUtils.putExtra(RESULT_USER_LIST_COWRITERS, activeAdapter.getList());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A single requester is wrapped in a list and goes through the same path as the bulk accept.
     */
    private void acceptRequests(UserPreviewVo requester) {
        if (swOpenRequest.isChecked()) {
            ArrayList<UserPreviewVo> requesters = new ArrayList<>();
            requesters.add(requester);
            acceptRequests(requesters);
        }
    }

    /**
     * 공동 작성자 요청을 수락한다. {@link #swOpenRequest} 체크를 점검하므로
     * 이 메소드를 호출하는 UI 요소에서는 visibility 설정 로직이 있다고 가정하고 따로 체크하지 않는다.
     * @param requesters 목록.
     */
    private void acceptRequests(ArrayList<UserPreviewVo> requesters) {
        if (swOpenRequest.isChecked()) {

            // Each requester is marked active, moved from the request list to the writer list, and
            // then written to the users' own-diary lists, the diary's accepted writers and the
            // writer states. A notification is sent last.
            FBHashMap acceptedWriters = new FBHashMap();
            for (UserPreviewVo requester : requesters) {
                acceptedWriters.put(requester.getKey(), DiarySharedVo.WriterState.STATE_ACTIVE);
                requestAdapter.remove(requester);
                activeAdapter.update(requester);
            }

            DBUtils.getUserHelper().applyExchangeDiaryOwnList(mEditingDiaryShared, requesters, new ArrayList<>());
            DBUtils.getDiaryHelper().applyAcceptWritersDiaryShared(mEditingDiaryShared, acceptedWriters.keySet());
            DBUtils.getDiaryHelper().updateSharedDiaryWriterStatus(mEditingDiaryShared, acceptedWriters);
            CloudMessageHelper.sendSharedDiaryAcceptRequest(requesters, mEditingDiaryShared);
        }
    }

    /**
     * 공동 작성자 요청을 거절한다. {@link #swOpenRequest} 체크를 점검하므로
     * 이 메소드를 호출하는 UI 요소에서는 visibility 설정 로직이 있다고 가정하고 따로 체크하지 않는다.
     * @param requester 참여 신청한 유저.
     */
    private void refuseRequests(UserPreviewVo requester) {
        // A refused requester is removed from the list, recorded as quit, and notified.
        if (swOpenRequest.isChecked()) {
            requestAdapter.remove(requester);
            deleteWriterFromSharedDiary(mEditingDiaryShared, requester);
            CloudMessageHelper.sendSharedDiaryRefuseRequest(requester, mEditingDiaryShared);
        }
    }

    /**
     * 공동 저작자에서 유저를 제거한다.
     * @param diaryShared 공동 저작 일기 정보.
     * @param writer 사용자.
     */
    private void deleteWriterFromSharedDiary(DiarySharedVo diaryShared, UserPreviewVo writer) {
        // The writer's state is set to quit rather than the key being removed, and the user's own
        // record is updated as well.
        FBHashMap refusedWriters = new FBHashMap();
        refusedWriters.put(writer.getKey(), DiarySharedVo.WriterState.STATE_QUIT);

        DBUtils.getUserHelper().applyQuitFromSharedDiary(diaryShared, writer);
        DBUtils.getDiaryHelper().updateSharedDiaryWriterStatus(diaryShared, refusedWriters);
    }

    @Override
    protected String getScreenName() {
        return "cowriter_list";
    }

    class WriterAdapter extends RecyclerView.Adapter<WriterViewHolder> {
        private final boolean isRequestMode;
        private final String ownerId;
        private final List<UserPreviewVo> list;

        WriterAdapter(boolean isRequestMode, String ownerId, List<UserPreviewVo> list) {
            this.isRequestMode = isRequestMode;
            this.ownerId = ownerId;
            this.list = list;
        }

        @Override
        public WriterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both modes use the same item layout. Request mode only adds the accept/refuse
            // controls through RequesterViewHolder.
            if (isRequestMode) {
                return new RequesterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_item_cowriter_list, parent, false));

            } else {
                return new WriterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_item_cowriter_list, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(WriterViewHolder holder, int position) {
            holder.setData(ownerId, list.get(position));
        }

        /**
         * This replaces the contents of the list passed to the constructor, not a new list. Any
         * outside reference to that list sees the change.
         */
        void reset(List<UserPreviewVo> users) {
            list.clear();
            list.addAll(users);
            notifyDataSetChanged();
        }

        /**
         * 새 유저를 추가한다. 이미지가 바뀌었을 수 있으니 같은 유저라도 bind 해 주도록 한다.
         * @param userPreviewVo 새 유저.
         * @return 같은 사람이 있어서 추가하지 않고 업데이트만 한 경우에는 true, 새로 추가했으면 false.
         */
        boolean update(UserPreviewVo userPreviewVo) {
            // The lookup depends on UserPreviewVo.equals. A placeholder from parseIntent (empty
            // pen name) or an UnknownUser built from an id finds its entry only if equality does
            // not compare the pen name.
            int index = list.indexOf(userPreviewVo);

            if (index < 0) {
                list.add(userPreviewVo);
                notifyItemInserted(list.size() - 1);
                return false;

            } else {
                // The entry is replaced in place rather than skipped, so the row is rebound with
                // the newer preview, for example a changed profile image. The position stays the
                // same, and only notifyItemChanged fires.
                list.remove(index);
                list.add(index, userPreviewVo);
                notifyItemChanged(index);
                return true;
            }
        }

        /**
         * 유저를 지운다.
         * @param userPreviewVo 지울 유저.
         * @return 목록에 있어서 정상 삭제되었으면 true.
         */
        boolean remove(UserPreviewVo userPreviewVo) {
            int index = list.indexOf(userPreviewVo);
            if (index >= 0) {
                list.remove(index);
                notifyItemRemoved(index);
                return true;
            }

            return false;
        }

        /**
         * @param writerId 지울 유저의 아이디.
         * @return 목록에 있어서 정상 삭제되었으면 true.
         */
        boolean remove(String writerId) {
            return remove(new UnknownUser(writerId));
        }

        /**
         * This returns a copy, so callers can keep or change the list without affecting the
         * adapter. reset instead changes the list the adapter was built with.
         */
        ArrayList<UserPreviewVo> getList() {
            return new ArrayList<>(list);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class WriterViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivUserProfile;
        final TextView tvUserPenName;
        final View btnBadgeOwner;

        WriterViewHolder(View itemView) {
            super(itemView);
            ivUserProfile = itemView.findViewById(R.id.view_item_cowriter_list_iv_profile);
            tvUserPenName = itemView.findViewById(R.id.view_item_cowriter_list_tv_penname);
            btnBadgeOwner = itemView.findViewById(R.id.view_item_cowriter_list_badge_owner);

            TypeFaceUtils.setSystemFont(itemView);
        }

        boolean setData(UserPreviewVo writer) {

            if (writer == null) {
                // unexpected situation...
                return false;
            }

            // Unknown users get a fixed label and no image load. They can be opened only when
            // ClientProperties allows it.
            if (writer instanceof UnknownUser) {
                tvUserPenName.setText(R.string.penname_unknown);
                if (ClientProperties.isAllowShowUnknownUser()) {
                    itemView.setOnClickListener((view) -> openWriterActivity(writer));
                }

            } else {
                tvUserPenName.setText(writer.getPenName());
                StorageHelper.loadImage(ivUserProfile, writer.getProfileThumbPath(),
                        writer.getCacheSignature(), R.drawable.pic_user_profile);
                itemView.setOnClickListener((view) -> openWriterActivity(writer));
            }

            return true;
        }

        boolean setData(String ownerId, UserPreviewVo writer) {

            if (setData(writer)) {
                // The owner badge is shown only on the row whose key matches the diary owner's id.
                if (writer != null && ownerId.equals(writer.getKey())) {
                    btnBadgeOwner.setVisibility(View.VISIBLE);
                }

                return true;
            }

            return false;
        }
    }

    class RequesterViewHolder extends WriterViewHolder {
        private final View layoutAcceptRefuse;
        private final View btnAccept;
        private final View btnRefuse;

        RequesterViewHolder(View itemView) {
            super(itemView);

            layoutAcceptRefuse = itemView.findViewById(R.id.view_item_cowriter_layout_accept_refuse);
            btnAccept = itemView.findViewById(R.id.view_item_cowriter_btn_accept);
            btnRefuse = itemView.findViewById(R.id.view_item_cowriter_btn_refuse);
        }

        @Override
        boolean setData(String ownerId, UserPreviewVo writer) {

            // Request rows reuse the writer binding and add accept and refuse buttons bound to
            // this requester.
            if (setData(writer)) {
                btnAccept.setOnClickListener((view) -> acceptRequests(writer));
                btnRefuse.setOnClickListener((view) -> refuseRequests(writer));

                layoutAcceptRefuse.setVisibility(View.VISIBLE);
                return true;
            }

            return false;
        }
    }

    /**
     * {@link WriterAdapter#update(UserPreviewVo)}, {@link WriterAdapter#remove(UserPreviewVo)} 등 개별 아이템에 대한 조작이 일어났을 때도
     * 리스너를 두어서 어댑터의 데이터에 대한 반응을 따로 정의할 수 있도록 하기 위한 -_-... 클래스.
     */
    abstract static class AdapterDataChangeObserver extends RecyclerView.AdapterDataObserver {
        public abstract void onChanged();

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }
}

/*
 * Lets the writer of a shared diary add co-writers found by pen-name search and remove existing
 * ones, then hands the diary and writer list back to the caller. Input arrives through the shared
 * ExtraUtils store as the diary and its current writers, from which the owner and the existing
 * co-writers are picked out. One SearchedWriterAdapter first lists the current writers; a search
 * clears it, refills it with results, and switches the screen from the existing-writer list to the
 * result list. Tapping an eligible result toggles it in SelectedWriterAdapter, and the done button
 * then saves the additions and sends invites. Removing an existing writer goes to the server right
 * after a confirm dialog.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ApiHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.firebase.functions.FunctionHelper;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.ui.dialog.OptionDialogOnClickListener;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.HistoryUtils;
import kr.co.tordetor.threelinediary.common.utils.history.SearchHistoryViewHolder;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.common.vo.part.SearchedUser;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Screen state lives in two adapters and two lists: mPrefixedCowriterList holds the writers the
 * diary already had, and SelectedWriterAdapter holds the writers picked during this visit. The row
 * rendering and the done button both read these lists.
 */
public class EditCoWriterListActivity extends TLDBaseActivity {

    /**
     * Input keys, read from the ExtraUtils singleton rather than from the launching Intent's own
     * extras, so callers must store values there before starting this screen.
     */
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";
    public static final String EXTRA_USER_LIST_COWRITERS = "extra_user_list_cowriters";
    /**
     * Result keys written by onBackPressed and updateDiary just before finish, and read back by
     * the two static getters.
     */
    private static final String RESULT_KEY_OBJECT_DIARY = "result_extra_key_object_diary";
    private static final String RESULT_USER_LIST_COWRITERS = "result_extra_user_list_cowriters";

    private View btnBack;
    private View ivCheckBtn;
    private TextView tvTitle, tvDiarySize;
    private EditText etKeywordInput;
    private View ivDoSearchBtn;
    private LinearLayout layoutActiveList;
    private RecyclerView rvPrefixedWriters;
    private LinearLayout layoutRecentlySearchedPenname;
    private RecyclerView rvSelectedCowriters;
    private TLDRecyclerView rvSearchedUsers;
    private View mEmptyView;

    /**
     * Diary being edited. Its getWriter value is the owner's key, used to find mUserOwner in the
     * incoming list.
     */
    private DiarySharedVo mDiaryBook;
    private UserPreviewVo mUserOwner;
    /**
     * Owner key handed to SearchedWriterAdapter so rows can show the owner badge instead of a
     * check mark.
     */
    private String diaryOwnerId;
    /**
     * Writers the diary already had, including the owner but excluding UnknownUser placeholders.
     * It shrinks when a removal succeeds and is returned as-is on back.
     */
    private ArrayList<UserPreviewVo> mPrefixedCowriterList;

    private SelectedWriterAdapter selectedWriterAdapter;
    private SearchedWriterAdapter searchedUsersAdapter;

    /**
     * Search history store. Entries are kept under the "penname" category, written by the search
     * button and listed by loadRecentlySearchedPenname.
     */
    private final HistoryUtils historyUtils = HistoryUtils.getInstance();

    /**
     * Reads the diary from the shared ExtraUtils store, where this screen put it before finishing,
     * not from the extras of data.
     */
    public static DiarySharedVo getResultDiary(Intent data){
        return ExtraUtils.getInstance().getClassExtra(RESULT_KEY_OBJECT_DIARY, DiarySharedVo.class);
    }

    /**
     * Returns the writer list stored under the result key: the prefixed list after back, or
     * prefixed plus added after done.
     */
    public static List<UserPreviewVo> getResultCowriterList(Intent data){
        return ExtraUtils.getInstance().getClassListExtra(RESULT_USER_LIST_COWRITERS, UserPreviewVo.class);
    }

    @Override
    protected String getScreenName() {
        return "edit_cowriter_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_cowriters);

        mPrefixedCowriterList = new ArrayList<>();

        ExtraUtils extras = ExtraUtils.getInstance();

        // Without a diary there is no owner key to work from, so the screen closes before any view
        // is set up.
        mDiaryBook = extras.getClassExtra(EXTRA_KEY_OBJECT_DIARY, DiarySharedVo.class);
        if (mDiaryBook == null) {
            finish();
            return;
        }
        diaryOwnerId = mDiaryBook.getWriter();

        // The adapter is created before the loop so the incoming writers become its first rows,
        // shown in the existing-writer list.
        searchedUsersAdapter = new SearchedWriterAdapter(diaryOwnerId);
        List<UserPreviewVo> cowriterList = extras.getClassListExtra(EXTRA_USER_LIST_COWRITERS, UserPreviewVo.class);
        for (UserPreviewVo previewVo : cowriterList) {
            // The owner is matched by key against the diary's writer id, so an owner entry missing
            // from the incoming list leaves mUserOwner null.
            if (mDiaryBook.getWriter().equals(previewVo.getKey())) {
                mUserOwner = previewVo;
            }
            // UnknownUser entries are still shown as rows but are left out of the prefixed list,
            // so they do not count toward the co-writer limit.
            if (!(previewVo instanceof UnknownUser)) {
                mPrefixedCowriterList.add(previewVo);
            }
            searchedUsersAdapter.add(previewVo);
        }

        // Both toggleWriter and SelectedWriterAdapter.add call mUserOwner.equals, so the screen
        // closes when the owner was not among the incoming writers.
        if (mDiaryBook == null || mUserOwner == null) {
            finish();
            return;
        }

        selectedWriterAdapter = new SelectedWriterAdapter();

        initLayout();

        initListener();

        // A non-null owner shows the existing-writer list and hides the search results.
        // searchWriters later passes null to flip this.
        showPrefixedWriterList(mUserOwner);

        loadRecentlySearchedPenname();

        // The counter shows only writers added during this visit, so it starts at zero even when
        // the diary already has co-writers.
        tvDiarySize.setText("0");
    }

    private void initLayout() {

        btnBack = findViewById(R.id.select_cowriters_btn_back);
        ivCheckBtn = findViewById(R.id.select_cowriters_btn_done);
        tvTitle = (TextView) findViewById(R.id.select_cowriters_tv_title);
        tvTitle.setText(R.string.activity_title_select_cowriters_add_friend);
        tvDiarySize = (TextView) findViewById(R.id.select_cowriters_tv_writer_size);

        etKeywordInput = (EditText) findViewById(R.id.select_cowriters_layout_et_searching_keyword);
        ivDoSearchBtn = findViewById(R.id.select_cowriters_iv_do_search);

        layoutActiveList = (LinearLayout) findViewById(R.id.select_cowriters_layout_active_list);

        rvPrefixedWriters = (RecyclerView) findViewById(R.id.select_cowriters_recyclerview_active_list);
        // The same adapter instance backs both this list and rvSearchedUsers. Only one of them is
        // visible at a time, and a search replaces the adapter's rows.
        rvPrefixedWriters.setAdapter(searchedUsersAdapter);

        rvSelectedCowriters = (RecyclerView) findViewById(R.id.select_cowriters_recyclerview_selected);
        rvSelectedCowriters.setRecycledViewPool(DiaryUtils.makeDefaultPool());
        rvSelectedCowriters.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvSelectedCowriters.setAdapter(selectedWriterAdapter);

        layoutRecentlySearchedPenname = (LinearLayout) findViewById(R.id.select_cowriters_layout_recently_searched_penname);

        mEmptyView = findViewById(R.id.select_cowriters_nodata);

        rvSearchedUsers = (TLDRecyclerView) findViewById(R.id.select_cowriters_recyclerview);
        // TLDRecyclerView shows mEmptyView itself when the adapter has no rows. searchWriters
        // hides it while a request is running.
        rvSearchedUsers.setEmptyView(mEmptyView);
        rvSearchedUsers.setAdapter(searchedUsersAdapter);

        setSystemFont(findViewById(R.id.activity_root));
        setNotoSerifFont(etKeywordInput);
    }

    private void initListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is activated by applyCheckBtnStatus after the first successful
                // toggle. Until then a tap does nothing.
                if (ivCheckBtn.isActivated()) {
                    updateDiary();
                }
            }
        });

        etKeywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reuses the button click, so both paths go through
                // the same empty check, history entry and search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ivDoSearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        ivDoSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves the caret to the end of the text, which matters when the text was just
                // filled in from a history entry.
                etKeywordInput.setSelection(etKeywordInput.length());

                // The keyword is trimmed first, so input made only of whitespace counts as empty,
                // shows a toast and starts no search.
                final String inputText = DiaryUtils.trim(etKeywordInput.getText().toString());
                if (inputText.length() < 1) {
                    showToastCenter(R.string.search_keyword_is_empty);
                    return;
                }

                // The keyword is saved to history before the search starts, whatever the search
                // returns.
                historyUtils.add("penname", inputText);

                hideKeyboard(view);

                searchWriters(inputText);

                // Once a search has run, the recent-keyword chips stay hidden for the rest of this
                // screen's life.
                layoutRecentlySearchedPenname.setVisibility(View.GONE);
            }
        });
    }

    private void loadRecentlySearchedPenname() {
        // Builds one chip view per stored keyword in the order HistoryUtils returns them. The
        // listener below is shared by all chips.
        List<OBHistoryItem> historyList = historyUtils.getList("penname");
        SearchHistoryViewHolder.OnHistoryItemClickListener listener = new SearchHistoryViewHolder.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemClick(OBHistoryItem historyItem) {
                // Tapping a chip fills the input and triggers the search button, which records the
                // keyword again and runs the search.
                etKeywordInput.setText(historyItem.value);
                ivDoSearchBtn.performClick();
            }

            @Override
            public void onDeleteHistoryItemClick(View layoutItem, OBHistoryItem historyItem) {
                // Deleting removes both the chip view and the stored entry, so the keyword does
                // not come back on the next visit.
                layoutRecentlySearchedPenname.removeView(layoutItem);
                historyUtils.remove(historyItem);
            }
        };
        for (OBHistoryItem historyItem : historyList) {
            SearchHistoryViewHolder holder = new SearchHistoryViewHolder(EditCoWriterListActivity.this, listener);
            holder.setData(historyItem);
            layoutRecentlySearchedPenname.addView(holder.itemView);
        }
    }

    /**
     * Runs a pen-name search from offset 0 and streams results into the shared adapter. The
     * progress indicator is hidden when the size callback arrives.
     */
    private void searchWriters(String penname) {
        showProgress();
        mEmptyView.setVisibility(View.GONE);

        // Clearing drops the existing-writer rows as well, since both lists share this adapter.
        // After the first search they are not shown again.
        searchedUsersAdapter.clear();
        showPrefixedWriterList(null);

        // Results come through addItem one at a time. size only ends the progress indicator and is
        // skipped once the activity is finishing.
        FunctionHelper.searchUserPenname(penname, 0, new MultipleItemCallback<IFSearchResult>() {
            @Override
            public void size(long size) {
                if (isFinishing()) return;
                hideProgress();
            }

            @Override
            public void addItem(final IFSearchResult item) {
                // Results already in preview form are added directly, while bare SearchedUser hits
                // need their preview fetched by key first.
                if (item instanceof UserPreviewVo) {
                    searchedUsersAdapter.add((UserPreviewVo) item);
                }
                else if (item instanceof SearchedUser) {
                    // The row for this result is appended when the preview callback delivers it,
                    // so its position depends on when that happens.
                    FirestoreUtils.getFSHelper().getUserPreview(item.getKey(), new SingleItemCallback<UserPreviewVo>() {
                        @Override
                        public void getItem(UserPreviewVo writer) {
                            // 서브 결과 목록
                            searchedUsersAdapter.add(writer);
                        }
                    });
                }
            }
        });
    }

    /**
     * Passing null switches to the search-result list. Any non-null writer switches back to the
     * existing-writer list.
     */
    private void showPrefixedWriterList(UserPreviewVo owner) {
        if (owner == null) {
            layoutActiveList.setVisibility(View.GONE);
            rvSearchedUsers.setVisibility(View.VISIBLE);
        }
        else {
            layoutActiveList.setVisibility(View.VISIBLE);
            rvSearchedUsers.setVisibility(View.GONE);
        }
    }

    /**
     * After an existing writer is removed, the row is dropped while the existing-writer list is
     * showing. In the result list it is rebound instead, so it changes from the selected-existing
     * look to a normal selectable row.
     */
    private void togglePrefixedWriter(UserPreviewVo writer) {
        if (layoutActiveList.getVisibility() == View.VISIBLE) {
            searchedUsersAdapter.remove(writer);
        }
        else {
            searchedUsersAdapter.update(writer);
        }
    }

    /**
     * Membership is decided by UserPreviewVo.equals, the same test used by the adapters' indexOf
     * and contains calls.
     */
    private boolean isPrefixedWriter(UserPreviewVo writer) {
        return mPrefixedCowriterList.contains(writer);
    }

    private boolean isSelectedWriter(UserPreviewVo writer) {
        return selectedWriterAdapter != null && selectedWriterAdapter.contains(writer);
    }

    /**
     * Tapping a row adds the writer if absent and removes it if present. The owner is ignored
     * because they cannot be selected.
     */
    private void toggleWriter(UserPreviewVo writer) {
        if (mUserOwner.equals(writer)) {
            return;
        }

        if (selectedWriterAdapter != null) {

            // Removal is tried first. Only when nothing was removed is an add tried, and add can
            // still refuse the owner, an existing writer, a duplicate or a writer past the limit.
            boolean actionResult = selectedWriterAdapter.remove(writer);
            if (!actionResult) {
                actionResult = selectedWriterAdapter.add(writer);
            }

            if (actionResult) {
                // All result rows are rebound so the check mark of the toggled writer updates
                // wherever it appears.
                searchedUsersAdapter.notifyDataSetChanged();
                applyCheckBtnStatus();
            }
        }
    }

    /**
     * Updates the counter to the number of added writers and enables the done button. It is called
     * after every successful toggle, including removals.
     */
    private void applyCheckBtnStatus() {
        tvDiarySize.setText(String.valueOf(selectedWriterAdapter.getItemCount()));
        ivCheckBtn.setActivated(true);
    }

    /**
     * Rows for both the existing-writer list and the search results. It looks up rows with
     * indexOf, so it relies on UserPreviewVo.equals.
     */
    class SearchedWriterAdapter extends RecyclerView.Adapter<SearchedWriterViewHolder> {

        private final List<UserPreviewVo> list = new ArrayList<>();
        private final String diaryOwnerId;

        SearchedWriterAdapter(String diaryOwnerId) {
            this.diaryOwnerId = diaryOwnerId;
        }

        @Override
        public SearchedWriterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.view_item_search_cowriters, parent, false);
            return new SearchedWriterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SearchedWriterViewHolder holder, int position) {
            holder.setData(list.get(position), diaryOwnerId);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends to the end, so the existing writers keep their incoming order and search results
         * keep their arrival order.
         */
        void add(UserPreviewVo writer) {
            list.add(writer);
            notifyItemInserted(list.size() - 1);
        }

        /**
         * Rebinds the writer's row so it shows fresh state without changing the list.
         */
        void update(UserPreviewVo writer) {
            notifyItemChanged(list.indexOf(writer));
        }

        /**
         * Finds the index before removing, because notifyItemRemoved needs the position the row
         * had. Writers not in the list are ignored.
         */
        void remove(UserPreviewVo writer) {
            int idx = list.indexOf(writer);
            if (idx >= 0) {
                list.remove(writer);
                notifyItemRemoved(idx);
            }
        }
    }

    /**
     * Writers picked during this visit, shown as a horizontal strip. Tapping an item calls
     * toggleWriter, which removes it again.
     */
    class SelectedWriterAdapter extends RecyclerView.Adapter<SelectedWriterViewHolder> {

        private final ArrayList<UserPreviewVo> addedUserList = new ArrayList<>();

        @Override
        public SelectedWriterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.view_item_selected_cowriters, parent, false);
            return new SelectedWriterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SelectedWriterViewHolder holder, int position) {
            holder.setData(addedUserList.get(position));
        }

        @Override
        public int getItemCount() {
            return addedUserList.size();
        }

        void clear() {
            addedUserList.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns whether the writer was added, and toggleWriter refreshes the views only when
         * this returns true.
         */
        boolean add(UserPreviewVo writer) {
            if (addedUserList.contains(writer) || mUserOwner.equals(writer) || mPrefixedCowriterList.contains(writer)) {
                return false;
            }

            // 기존 공동 저자와 추가된 공동 저자의 합이 최대 인원에 도달한 경우.
            if (mPrefixedCowriterList.size() + addedUserList.size() == 1000) {
                // The cap counts existing and newly added writers together. For example, 998
                // existing writers plus 2 added makes 1000, so the next add shows this alert and
                // returns false.
                showMessageAlertDialog(R.string.select_cowriters_inform_max_limit_of_cowriters);
                return false;
            }

            // New picks go to the front, so the most recent one is first in the strip and first in
            // the list updateDiary saves.
            addedUserList.add(0, writer);
            notifyItemInserted(0);
            return true;
        }

        /**
         * Returns whether the writer was present. toggleWriter uses a false result to try adding
         * the writer instead.
         */
        boolean remove(UserPreviewVo writer) {
            int idx = addedUserList.indexOf(writer);
            if (idx >= 0) {
                addedUserList.remove(writer);
                notifyItemRemoved(idx);
                return true;
            }
            return false;
        }

        boolean contains(UserPreviewVo writer) {
            return addedUserList.contains(writer);
        }

        /**
         * Returns the adapter's own list. updateDiary reads it directly to build the saved changes
         * and the invites.
         */
        ArrayList<UserPreviewVo> getAddedCowriterList() {
            return addedUserList;
        }
    }

    /**
     * Renders one writer row with its eligibility state and sets what a tap on it does.
     */
    class SearchedWriterViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivProfile, vChecked;
        private final ImageView ivBadge;
        private final TextView tvPenname, tvUnsupported, tvRefuse;

        SearchedWriterViewHolder(View itemView) {
            super(itemView);

            ivProfile = (ImageView) itemView.findViewById(R.id.item_search_cowriters_circleimageview);
            tvPenname = (TextView) itemView.findViewById(R.id.item_search_cowriters_tv_penname);
            tvUnsupported = (TextView) itemView.findViewById(R.id.item_search_cowriters_tv_unsupported_shared_diary);
            tvRefuse = (TextView) itemView.findViewById(R.id.item_search_cowriters_tv_refuse_shared_diary);
            vChecked = (ImageView) itemView.findViewById(R.id.item_search_cowriters_iv_checked);
            ivBadge = (ImageView) itemView.findViewById(R.id.view_item_cowriter_list_badge_owner);

            setSystemFont(tvPenname, tvUnsupported, tvRefuse);
        }

        /**
         * Rows are recycled, so every visual property is reset before the branch below sets the
         * state for this writer.
         */
        void setData(final UserPreviewVo writer, String diaryOwnerId) {

            // Clears the previous image before the async load so a recycled row does not briefly
            // show another writer's picture.
            ivProfile.setImageDrawable(null);
            StorageHelper.loadImage(ivProfile, writer.getProfileThumbPath(), writer.getCacheSignature(), R.drawable.pic_user_profile);
            tvPenname.setText(writer.getPenName());

            // The owner gets a badge instead of the check area, and that is the only per-row use
            // of diaryOwnerId.
            if (diaryOwnerId.equals(writer.getKey())) {
                ivBadge.setVisibility(View.VISIBLE);
                vChecked.setVisibility(View.GONE);
            }
            else {
                ivBadge.setVisibility(View.GONE);
                vChecked.setVisibility(View.VISIBLE);
            }

            tvUnsupported.setVisibility(View.GONE);
            tvRefuse.setVisibility(View.GONE);
            itemView.setAlpha(1.0F);
            vChecked.setImageDrawable(null);

            // There are four cases: writers without shared-diary support are dimmed, existing
            // writers are marked selected, writers who refuse exchange diaries are dimmed, and
            // everyone else can be toggled.
            if (writer.supportSharedDiary2()) {

                // Existing writers are checked before the refuse flag, so a current co-writer who
                // refuses exchange diaries still gets the remove-on-tap row.
                if (isPrefixedWriter(writer)) {
                    vChecked.setImageResource(R.drawable.friendssearch_btn_ico_selected);
                    itemView.setBackgroundResource(R.color.alarm_message_unchecked);

                    // The owner's row gets no click action, while any other existing writer opens
                    // the removal confirmation.
                    if (writer.equals(mUserOwner)) {
                        itemView.setOnClickListener(null);
                    }
                    else {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteWriterConfirm(writer);
                            }
                        });
                    }
                }
                else if (writer.isRefuseExchangeDiary()) {
                    // Dimmed to half opacity with a refusal label, and marked not clickable.
                    itemView.setBackgroundResource(R.color.alarm_message_unchecked);
                    itemView.setAlpha(0.5F);
                    tvRefuse.setVisibility(View.VISIBLE);
                    itemView.setClickable(false);
                }
                else {
                    // The check icon reflects whether the writer is currently picked in
                    // SelectedWriterAdapter, and toggleWriter's full rebind keeps it in sync.
                    if (isSelectedWriter(writer)) {
                        vChecked.setImageResource(R.drawable.icon_cowriter_check_black);
                    }
                    else {
                        vChecked.setImageDrawable(null);
                    }

                    itemView.setBackground(null);
                    itemView.setAlpha(1.0F);
                    tvRefuse.setVisibility(View.GONE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleWriter(writer);
                        }
                    });
                }
            }
            else {
                // Writers without shared-diary support get the same dimmed, not clickable look as
                // those who refuse, but with the unsupported label.
                itemView.setBackgroundResource(R.color.alarm_message_unchecked);
                itemView.setAlpha(0.5F);
                tvUnsupported.setVisibility(View.VISIBLE);
                itemView.setClickable(false);
            }
        }
    }

    /**
     * Item in the picked-writers strip. Tapping it calls toggleWriter, which removes the writer
     * from the strip.
     */
    class SelectedWriterViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivProfile;
        private final TextView tvPenname;
        private final View btnCancel;

        SelectedWriterViewHolder(View itemView) {
            super(itemView);

            ivProfile = (ImageView) itemView.findViewById(R.id.item_selected_cowriters_circleimageview);
            tvPenname = (TextView) itemView.findViewById(R.id.item_selected_cowriters_tv_penname);
            btnCancel = itemView.findViewById(R.id.item_selected_cowriters_btn_cancel);

            setSystemFont(tvPenname);
        }

        /**
         * No image reset here, unlike the search row, so the thumbnail is replaced only when the
         * load completes.
         */
        void setData(final UserPreviewVo writer) {
            StorageHelper.loadImage(ivProfile, writer.getProfileThumbPath(), writer.getCacheSignature(), R.drawable.pic_user_profile);
            tvPenname.setText(writer.getPenName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleWriter(writer);
                }
            });
        }
    }

    /**
     * Going back returns the diary and the existing-writer list. Removals already applied on the
     * server are reflected, and picks not confirmed with done are dropped.
     */
    @Override
    public void onBackPressed() {

        Intent resultIntent = ExtraUtils.resultIntent();

        // The shared store is cleared before the results are written, so input extras from launch
        // do not linger next to the results.
        ExtraUtils extras = ExtraUtils.getInstance().clear();
        extras.putExtra(RESULT_KEY_OBJECT_DIARY, mDiaryBook);
        extras.putExtra(RESULT_USER_LIST_COWRITERS, mPrefixedCowriterList);

        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Saves the picked writers: it marks each one active on the diary, adds the diary to their own
     * lists, sends invites, and returns the combined writer list.
     */
    private void updateDiary() {
        FBHashMap userListChangeValue = new FBHashMap();

        ArrayList<UserPreviewVo> addedCowriterList = selectedWriterAdapter.getAddedCowriterList();
        for (UserPreviewVo userPreviewVo : addedCowriterList) {
            // Maps each added writer's key to the active state. This map is the only change passed
            // to updateSharedDiaryWriterStatus.
            userListChangeValue.put(userPreviewVo.getKey(), DiarySharedVo.WriterState.STATE_ACTIVE);
        }

        // The third argument is an empty list of removed writers, because removals are handled one
        // at a time by deleteWriterConfirm.
        DBUtils.getUserHelper().applyExchangeDiaryOwnList(mDiaryBook, addedCowriterList, new ArrayList<UserPreviewVo>());

        DBUtils.getDiaryHelper().updateSharedDiaryWriterStatus(mDiaryBook, userListChangeValue);

        // Invites go only to the writers added now, not to those already in the diary.
        CloudMessageHelper.sendSharedDiaryInviteWriter(addedCowriterList, mDiaryBook);

        // Existing writers come first, then the new ones in strip order, newest first.
        ArrayList<UserPreviewVo> cowriterList = new ArrayList<UserPreviewVo>();
        cowriterList.addAll(mPrefixedCowriterList);
        cowriterList.addAll(addedCowriterList);

        Intent resultIntent = ExtraUtils.resultIntent();
        ExtraUtils extras = ExtraUtils.getInstance().clear();
        extras.putExtra(RESULT_KEY_OBJECT_DIARY, mDiaryBook);
        extras.putExtra(RESULT_USER_LIST_COWRITERS, cowriterList);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Asks before removing an existing co-writer. The dialog's option check state is passed to
     * exitDiaryApp as isChecked, and local state changes only after the server reports success.
     */
    private void deleteWriterConfirm(final UserPreviewVo writer) {
        String dialogTitle = getString(R.string.dialog_title_confirm_delete_writer_topic_diary, writer.getPenName());
        String dialogMessage = getString(R.string.dialog_msg_confirm_delete_writer_topic_diary, writer.getPenName());
        String dialogOptionMessage = getString(R.string.dialog_msg_confirm_delete_writer_topic_diary_delete_pages);
        showMessageDialog(dialogTitle, dialogMessage, dialogOptionMessage, R.string.dialog_btn_delete, new OptionDialogOnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                showProgress();

                // Progress stays visible until the server answers. On failure only an error toast
                // is shown, and the writer stays in every list.
                ApiHelper.getInstance().exitDiaryApp(writer, mDiaryBook, isChecked, isSuccess -> {
                    hideProgress();

                    if (isSuccess) {
                        // Local copies are updated to match the server: the writer leaves the
                        // diary, and the diary leaves the writer's own-diary list.
                        mDiaryBook.exit(writer.getKey());
                        writer.getOwnDiary().remove(mDiaryBook.getKey());
                        CloudMessageHelper.sendSharedDiaryBanishWriter(writer, mDiaryBook);
                        // The row is updated before the writer is taken out of
                        // mPrefixedCowriterList. A rebind caused by notifyItemChanged happens on a
                        // later layout pass, when isPrefixedWriter already returns false.
                        togglePrefixedWriter(writer);
                        mPrefixedCowriterList.remove(writer);
                    }
                    else {
                        showDatabaseErrorToast();
                    }
                });
            }
        });
    }
}

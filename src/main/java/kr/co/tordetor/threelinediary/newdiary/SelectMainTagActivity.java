/*
 * Lets the user pick one main tag from a two-column grid of tags fetched from Firestore for the
 * device language, and returns the chosen title to the caller. onCreate reads the has-changed
 * flag, builds the views, then starts the asynchronous fetch. When the list arrives, the first tag
 * passed in by the caller is preselected. The selection lives only in mSelectedTag and is compared
 * by title, and every bind reads it to mark the selected tile. Back and close ask for confirmation
 * when the earlier step had changes or a tag is selected.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerViewAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;

public class SelectMainTagActivity extends TLDBaseActivity {

    protected String getScreenName() {
        return "select_main_topic";
    }

    private RecyclerView rvTopic;
    private TagAdapter tagAdapter;

    private View btnDone;
    private String mSelectedTag;
    private boolean mHasChanged;

    /** in boolean,
     * 이 이전 단계에서 이미 입력한 내용이 변경되었거나 있어서 back하면 경고 메시지를 보여 줄 것인지. */
    public static final String EXTRA_KEY_BOOL_HAS_CHANGED = "extra_key_has_changed";
    /** in List String, 현재 일기에 선택한 tag 전체 */
    public static final String EXTRA_KEY_STR_LIST_TAGS = "extra_key_topictag_list";
    /** out String */
    private static final String RESULT_KEY_STR_SELECTED_TAG = "result_key_object_selected_topic_tag";

    /**
     * Returns null when Done was pressed with nothing selected, because the extra is then left out
     * of the result intent.
     */
    public static String getResultTopicTag(Intent intent) {
        return intent.getStringExtra(RESULT_KEY_STR_SELECTED_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_diary_topic);

        mHasChanged = getIntent().getBooleanExtra(EXTRA_KEY_BOOL_HAS_CHANGED, false);

        initLayout();
        initList();
    }

    private void initLayout() {
        View btnClose = findViewById(R.id.act_select_topic_btn_close);
        btnDone = findViewById(R.id.act_select_topic_btn_next);
        // Done is marked activated from the start and is never disabled here, so it returns a
        // result with or without a selection.
        btnDone.setActivated(true);

        rvTopic = findViewById(R.id.act_select_topic_recyclerview);
        rvTopic.setRecycledViewPool(DiaryUtils.makeDefaultPool());
        rvTopic.setLayoutManager(new GridLayoutManager(this, 2));

        setSystemFont(findViewById(R.id.activity_root));

        btnClose.setOnClickListener(v -> onBackPressed());
        btnDone.setOnClickListener(v -> {
            Intent i = ExtraUtils.resultIntent();
            // With no selection the result is still RESULT_OK, just without the tag extra.
            if (mSelectedTag != null) {
                i.putExtra(RESULT_KEY_STR_SELECTED_TAG, mSelectedTag);
            }
            setResult(RESULT_OK, i);
            finish();
        });
    }

    private void initList() {
        showProgress();
        tagAdapter = new TagAdapter();
        rvTopic.setAdapter(tagAdapter);

        ArrayList<String> selectedTags = getIntent().getStringArrayListExtra(EXTRA_KEY_STR_LIST_TAGS);
        // Only the first element of the incoming tag list is used as the preselection; when
        // DiaryUtils.isEmpty reports the list empty or absent, nothing is preselected.
        TopicTagVo tag = DiaryUtils.isEmpty(selectedTags) ? null : new TopicTagVo(selectedTags.get(0));

        String lang = FBCommon.Langcode.getSupportedDeviceLangCode();
        FirestoreUtils.getFSHelper().getPickedTagList(lang, new SingleItemCallback<List<TopicTagVo>>() {
            @Override
            public void getItem(List<TopicTagVo> item) {
                tagAdapter.addAll(item);
                hideProgress();
                // The preselection runs after addAll so the refresh in selectTopicVo redraws the
                // loaded tiles. mSelectedTag is still null at this point, so the toggle always
                // selects rather than clears.
                if (tag != null) {
                    selectTopicVo(tag);
                }
            }
        });
    }

    /**
     * Toggles by title. For example, if mSelectedTag is "Travel", tapping "Travel" clears it to
     * null, while tapping any other tile replaces it. The whole list is refreshed because the
     * previously selected tile must also lose its selected state.
     */
    private void selectTopicVo(TopicTagVo vo) {
        if (vo.getTitle().equals(mSelectedTag)) {
            mSelectedTag = null;

        } else {
            mSelectedTag = vo.getTitle();
        }
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (mHasChanged || DiaryUtils.isFilled(mSelectedTag)) {
            showCancelConfirmDialog();
            return;
        }
        super.onBackPressed();
    }

    public class TagAdapter extends TLDRecyclerViewAdapter<TopicTagVo, TopicViewHolder> {

        @NonNull @Override
        public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.view_holder_diary_topic, parent, false);
            return new TopicViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
            // list is the item storage inherited from TLDRecyclerViewAdapter and is filled by
            // addAll in initList.
            holder.setData(list.get(position));
        }
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final ImageView ivImage;

        TopicViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.holder_diary_topic_tv_title);
            ivImage = itemView.findViewById(R.id.holder_diary_topic_iv_image);
            setSystemFont(tvTitle);
            // Keeps each tile square by setting its height to the laid-out width (right - left)
            // after every layout. For example, a 540px-wide column gives a 540px-tall tile.
            itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> itemView.getLayoutParams().height = right - left);
        }

        public void setData(TopicTagVo vo) {
            tvTitle.setText(vo.getTitle());
            StorageHelper.cacheImage(ivImage, vo.getImage());

            // Selection is recomputed on every bind because holders are recycled across positions.
            itemView.setSelected(vo.getTitle().equals(mSelectedTag));
            itemView.setOnClickListener(v -> selectTopicVo(vo));
        }
    }
}

/*
 * Lets the user build a list of up to three tags, either by tapping suggestions fetched from
 * Firestore or by typing new ones, and returns the list under the same key it was given.
 * SelectedTopictagAdapter's list is the single record of the selection. Its add and remove methods
 * also update the matching suggestion view through viewMap, enable or disable Done, and show or
 * hide the selected row. showTagViews lays the suggestions out in a RelativeLayout, reusing one
 * cached view per title. Every text change re-filters the suggestions with HangulUtils matching.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.HangulUtils;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;

public class SelectTagListActivity extends TLDBaseActivity {

    protected String getScreenName() {
        return "select_topictag";
    }

    private RecyclerView rvSelectedTopictag;
    private RelativeLayout rlListRoot;
    private View btnDone;

    private ArrayList<TopicTagVo> rcmTagList;
    private SelectedTopictagAdapter selectedTopictagAdapter;
    /**
     * Maps a tag title to its suggestion view. Both showTagViews and the adapter use it, so a
     * selection change reaches a suggestion view even while it is filtered out of the layout.
     */
    private HashMap<String, View> viewMap = new HashMap<>();

    /** out ArrayList<String> */
    public static final String EXTRA_KEY_STR_LIST_TAG = "extra_key_tag_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_topictag);

        initLayout();

        selectedTopictagAdapter = new SelectedTopictagAdapter();
        rvSelectedTopictag.setAdapter(selectedTopictagAdapter);

        // These tags are added before initList fetches suggestions, while viewMap is still empty.
        // Their suggestion views get the selected state later, when showTagViews checks contains.
        // Incoming tags go through the same three-tag limit, and adding any of them enables Done.
        ArrayList<String> selectedTags = getIntent().getStringArrayListExtra(EXTRA_KEY_STR_LIST_TAG);
        if (DiaryUtils.isFilled(selectedTags)) {
            for (String tag : selectedTags) {
                selectedTopictagAdapter.add(tag);
            }
        }

        initList();
    }

    private void initLayout() {
        View btnBack = findViewById(R.id.select_topictag_btn_back);
        btnDone = findViewById(R.id.select_topictag_btn_done);
        // Done starts disabled. add enables it, and remove disables it again once the list becomes
        // empty.
        btnDone.setEnabled(false);
        EditText etInput = findViewById(R.id.select_topictag_et_input);
        View btnAdd = findViewById(R.id.select_topictag_btn_add);

        rvSelectedTopictag = findViewById(R.id.select_topictag_recyclerview_selected);
        rvSelectedTopictag.setRecycledViewPool(DiaryUtils.makeDefaultPool());
        rvSelectedTopictag.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rlListRoot = findViewById(R.id.select_topictag_rl_items);

        setSystemFont(findViewById(R.id.activity_root));

        btnBack.setOnClickListener(v -> onBackPressed());
        btnDone.setOnClickListener(v -> {
            if (selectedTopictagAdapter != null) {
                Intent i = ExtraUtils.resultIntent();
                // The adapter's own backing list is put into the intent directly, not a copy.
                i.putExtra(EXTRA_KEY_STR_LIST_TAG, selectedTopictagAdapter.getSelectedList());
                setResult(RESULT_OK, i);
                finish();
            }
        });
        btnAdd.setOnClickListener(v -> {
            // Typed text goes through the same add, so empty, duplicate and over-limit tags are
            // refused. The field is cleared whenever the input was not empty, even if add refused
            // the tag. Clearing also fires afterTextChanged and re-filters the suggestions.
            if (!DiaryUtils.isEmpty(etInput)) {
                selectedTopictagAdapter.add(etInput.getText().toString());
                etInput.setText(null);
            }
        });

        etInput.setOnEditorActionListener((v, actionId, event) -> {
            // Treats the keyboard's Done action as a tap on add and consumes it by returning true;
            // other actions fall through.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnAdd.performClick();
                return true;
            }
            return false;
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the suggestion layout from the subset of rcmTagList whose
                // titles match the typed text.
                List<TopicTagVo> filtered = filterList(s.toString());
                showTagViews(filtered);
            }
        });
    }

    private void initList() {
        rcmTagList = new ArrayList<>();
        // A fresh map means views from any earlier load are not reused.
        viewMap = new HashMap<>();

        String lang = FBCommon.Langcode.getSupportedDeviceLangCode();
        FirestoreUtils.getFSHelper().getAllTagList(lang, new SingleItemCallback<List<TopicTagVo>>() {
            @Override
            public void getItem(List<TopicTagVo> item) {
                rcmTagList.addAll(item);
                showTagViews(rcmTagList);
            }
        });
    }

    /**
     * A suggestion tap removes the tag if it is selected; otherwise it tries to add it, and add
     * may refuse at the three-tag limit with a dialog.
     */
    private void toggleTopicTag(@NonNull String tag) {
        if (selectedTopictagAdapter.contains(tag)) {
            selectedTopictagAdapter.remove(tag);
        } else {
            selectedTopictagAdapter.add(tag);
        }
    }

    private List<TopicTagVo> filterList(String filter) {
        List<TopicTagVo> list = new ArrayList<>();
        for (TopicTagVo vo : rcmTagList) {
            if (HangulUtils.matchString(vo.getTitle(), filter)) {
                list.add(vo);
            }
        }
        return list;
    }

    private void showTagViews(List<TopicTagVo> list) {
        // Child ids are assigned one after another starting just past the container's id. For
        // example, a container id of N gives the shown views N+1, N+2 and so on in list order.
        // Cached views are given a new id on each rebuild because filtering changes their order.
        new DiaryUtils.RelativeLayoutAligner(rlListRoot) {
            @Override
            public void buildChildViews() {
                int lastId = rlListRoot.getId();
                for (TopicTagVo vo : list) {
                    View tagView = viewMap.get(vo.getTitle());
                    if (tagView == null) {
                        TopictagViewHolder holder = new TopictagViewHolder(vo);
                        tagView = holder.itemView;
                        viewMap.put(vo.getTitle(), tagView);
                    }
                    // Re-syncs the view's selected state with the adapter's list on every rebuild.
                    tagView.setSelected(selectedTopictagAdapter.contains(vo.getTitle()));
                    lastId++;
                    tagView.setId(lastId);
                    addChildView(tagView);
                }
            }
        };
    }

    class TopictagViewHolder {
        private final View itemView;

        public TopictagViewHolder(TopicTagVo tag) {
            itemView = getLayoutInflater().inflate(R.layout.view_item_searched, null);
            TextView tvTag = itemView.findViewById(R.id.item_searched_tv_title);
            setSystemFont(tvTag);
            tvTag.setText(DiaryUtils.makeHashTagText(tag.getTitle()));
            // The click toggles by title, the same key used in viewMap and the selected list.
            itemView.setOnClickListener(v -> toggleTopicTag(tag.getTitle()));
        }
    }


    class SelectedTopictagAdapter extends RecyclerView.Adapter<SelectedTopictagViewHolder> {
        private final ArrayList<String> list = new ArrayList<>();

        @Override
        public SelectedTopictagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedTopictagViewHolder(getLayoutInflater().inflate(R.layout.view_item_searched,parent,false));
        }

        @Override
        public void onBindViewHolder(SelectedTopictagViewHolder holder, int position) {
            holder.setData( getItem(position) );
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        String getItem(int position) {
            return list.get(position);
        }

        /**
         * Checks run in this order: an empty or duplicate tag is refused silently, and a fourth
         * tag is refused with a dialog. For example, with ["a","b","c"] selected, adding "d" shows
         * the limit message formatted with 3 and returns false. A successful add notifies the
         * insert at the end, marks the suggestion view, enables Done and shows the row.
         */
        boolean add(String tag) {
            if (DiaryUtils.isEmpty(tag) || list.contains(tag))
                return false;
            if (list.size() == 3) {
                showMessageAlertDialog(getString(R.string.message_max_tags_limit, 3));
                return false;
            }

            list.add(tag);
            notifyItemInserted(list.size() - 1);

            View tagView = viewMap.get(tag);
            if (tagView != null) {
                tagView.setSelected(true);
            }
            btnDone.setEnabled(true);

            rvSelectedTopictag.setVisibility(View.VISIBLE);

            return true;
        }

        boolean remove(String tag) {
            // The index is taken before removal so that notifyItemRemoved receives the old
            // position.
            int position = list.indexOf(tag);
            if (position < 0)
                return false;

            // Removes the first occurrence, which is the same item as position because add never
            // stores duplicates.
            list.remove(tag);
            notifyItemRemoved(position);

            View tagView = viewMap.get(tag);
            if (tagView != null) {
                tagView.setSelected(false);
            }

            // Only an empty list disables Done and hides the selected row.
            if (list.isEmpty()) {
                btnDone.setEnabled(false);
                rvSelectedTopictag.setVisibility(View.GONE);
            }

            return true;
        }

        boolean contains(String tag) {
            return list.contains(tag);
        }

        ArrayList<String> getSelectedList() {
            return list;
        }
    }

    class SelectedTopictagViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTagTitle;

        public SelectedTopictagViewHolder(View itemView) {
            super(itemView);

            tvTagTitle = itemView.findViewById(R.id.item_searched_tv_title);
            View btnDelete = itemView.findViewById(R.id.item_searched_btn_delete);

            // The delete icon is only shown; the removal listener in setData is on the whole item,
            // not on this button.
            btnDelete.setVisibility(View.VISIBLE);

            setSystemFont(tvTagTitle);
        }

        void setData(String keyword) {
            tvTagTitle.setText(DiaryUtils.makeHashTagText(keyword));
            // Removes by the tag string rather than by holder position.
            itemView.setOnClickListener(v -> selectedTopictagAdapter.remove(keyword));
        }
    }

}

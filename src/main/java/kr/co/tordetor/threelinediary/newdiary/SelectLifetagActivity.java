/*
 * Screen for picking up to three life tags, either from groups loaded through the preference
 * helper or by typing new titles. The chosen titles live only in SelectedLifetagAdapter's list,
 * which is shown in a horizontal RecyclerView. The suggested tags are laid out as toggle views in
 * a RelativeLayout and cached in viewMap by title, so add and remove can flip the selected state
 * of the matching view. Typing filters the groups and rebuilds that layout. Done returns the
 * chosen titles under the same extra key used to pass the initial ones in.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.HangulUtils;
import kr.co.tordetor.threelinediary.common.vo.part.DiaryTagVo;
import kr.co.tordetor.threelinediary.common.vo.part.LifeTagGroupVo;

public class SelectLifetagActivity extends TLDBaseActivity {
    @Override
    protected String getScreenName() {
        return "select_lifetag";
    }

    public static final String EXTRA_KEY_LIFETAG_LIST = "extra_key_lifetag_list";
    /**
     * Cache of suggested-tag views keyed by title: a title that appears in two groups shares one
     * view, and the views survive rebuilds of the layout.
     */
    private HashMap<String, View> viewMap = new HashMap<>();
    /**
     * This first value from DiaryUtils is replaced in onCreate by the dimension resource, before
     * any layout uses it.
     */
    private int DIMEN_SIZE_20DP = DiaryUtils.RESOLUTION.dp2px(20.0);

    private TextView tvTagCount;
    private RelativeLayout rlListRoot;
    private View btnDone;
    private RecyclerView rvSelectedLifetag;
    private ArrayList<LifeTagGroupVo> rcmLifetagGroupList;

    private SelectedLifetagAdapter selectedLifetagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DIMEN_SIZE_20DP = getResources().getDimensionPixelSize(R.dimen.common_size_20dp);

        setContentView(R.layout.activity_select_lifetag);
        initLayout();

        // The adapter is created after initLayout because add updates tvTagCount, btnDone and
        // rvSelectedLifetag, which are looked up there.
        selectedLifetagAdapter = new SelectedLifetagAdapter();
        rvSelectedLifetag.setAdapter(selectedLifetagAdapter);

        ArrayList<String> selectedLifetagList = getIntent().getStringArrayListExtra(
                EXTRA_KEY_LIFETAG_LIST);
        // Preloaded titles pass through add, so empty titles and duplicates are dropped and a
        // fourth title triggers the limit dialog. viewMap is still empty at this point; the
        // selected states are set later by showLifeTagViews.
        if(DiaryUtils.isFilled(selectedLifetagList)) {
            for(String item : selectedLifetagList) {
                selectedLifetagAdapter.add(item);
            }
        }

        initList();
    }

    private void initLayout() {

        final View btnClose = findViewById(R.id.select_lifetag_btn_close);
        tvTagCount = findViewById(R.id.select_lifetag_tv_size);
        btnDone = findViewById(R.id.select_lifetag_btn_done);

        final EditText etInput = findViewById(R.id.select_lifetag_et_input);
        final View btnAdd = findViewById(R.id.select_lifetag_btn_add);

        rvSelectedLifetag = findViewById(R.id.select_lifetag_recyclerview_selected);
        rvSelectedLifetag.setRecycledViewPool(DiaryUtils.makeDefaultPool());
        rvSelectedLifetag.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        rlListRoot = (RelativeLayout)findViewById(R.id.select_lifetag_rl_items);

        setSystemFont(findViewById(R.id.activity_root));

        btnClose.setOnClickListener(v -> onBackPressed());
        btnDone.setOnClickListener(v -> {
            // Done does nothing while nothing is selected, which matches btnDone's activated state
            // kept by add and remove.
            if(selectedLifetagAdapter != null && selectedLifetagAdapter.isSelectSomeone()) {
                Intent intent = ExtraUtils.resultIntent();
                // The adapter's own list goes into the intent, not a copy.
                intent.putExtra(EXTRA_KEY_LIFETAG_LIST, selectedLifetagAdapter.getSelectedList());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnAdd.setOnClickListener(v -> {
            // Blank input is ignored. After a non-blank add the field is cleared even when add
            // refused the title, and the clear fires the text watcher, which rebuilds the layout
            // with an empty filter.
            if(!DiaryUtils.isEmpty(etInput)) {
                selectedLifetagAdapter.add(etInput.getText().toString());
                etInput.setText(null);
            }
        });

        etInput.setOnEditorActionListener((v, actionId, event) -> {
            // Routing the keyboard's done action through btnAdd gives both ways of adding the same
            // empty check and clearing.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                btnAdd.performClick();
                return true;
            }
            return false;
        });

        etInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the suggestion layout from a filtered copy of the loaded
                // groups.
                showLifeTagViews(filterList(s.toString()));
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

    } // end of initLayout().

    private void initList() {
        showProgress();

        // Both the list and the view cache are replaced, so views from an earlier load are not
        // reused.
        rcmLifetagGroupList = new ArrayList<>();
        viewMap = new HashMap<>();

        // Only size hides the progress indicator and draws the groups. addList ends by calling
        // size, but addItem only appends, so items delivered one by one appear only once size is
        // called.
        DBUtils.getPreferenceHelper().queryDiaryLifeTag(new MultipleItemCallback<LifeTagGroupVo>(){

            @Override
            public void addItem(LifeTagGroupVo item) { rcmLifetagGroupList.add(item); }

            @Override
            public void addList(List<LifeTagGroupVo> list) {
                rcmLifetagGroupList.addAll(list);
                size(list.size());
            }

            @Override
            public void size(long size) {
                hideProgress();
                showLifeTagViews(rcmLifetagGroupList);
            }
        });
    }

    private void toggleLifetag(String title) {
        // Tapping a suggested tag selects it if it is absent and unselects it otherwise; the limit
        // of three still applies through add.
        if(selectedLifetagAdapter.contains(title)) {
            selectedLifetagAdapter.remove(title);
        } else {
            selectedLifetagAdapter.add(title);
        }
    }

    /**
     * Builds new group objects with the same seq and title that hold only the matching tags,
     * leaving the loaded groups untouched. For example, a group with tags A and B where only B
     * matches yields a copy holding just B, and a group with no match is left out. This relies on
     * a fresh LifeTagGroupVo having an empty, mutable tag list.
     */
    private List<LifeTagGroupVo> filterList(String filter) {
        final List<LifeTagGroupVo> list = new ArrayList<>();
        for(LifeTagGroupVo groupVo : rcmLifetagGroupList) {
            LifeTagGroupVo item = new LifeTagGroupVo();
            item.setSeq(groupVo.getSeq());
            item.setTitle(groupVo.getTitle());

            for(DiaryTagVo tagVo : groupVo.getTagList()) {
                if(HangulUtils.matchString(tagVo.getTitle(), filter)) {
                    item.getTagList().add(tagVo);
                }
            }
            if(!item.getTagList().isEmpty()) list.add(item);
        }
        return list;
    }

    private void showLifeTagViews(List<LifeTagGroupVo> list) {
        new DiaryUtils.RelativeLayoutAligner(rlListRoot) {
            @Override
            public void buildChildViews() {
                // View ids count up from the container's own id: with container id R and a group
                // of two tags, the tags get R+1 and R+2 and the line break after the group gets
                // R+3.
                int viewId = rlListRoot.getId();
                for(LifeTagGroupVo groupVo : list) {
                    for(DiaryTagVo tagVo : groupVo.getTagList()) {
                        View view = viewMap.get(tagVo.getTitle());
                        if(view == null) {
                            view = new LifetagViewHolder(tagVo).itemView;
                            viewMap.put(tagVo.getTitle(), view);
                        }
                        // Cached views are reused across rebuilds, so their selected state is
                        // refreshed from the adapter each time instead of being trusted.
                        view.setSelected(selectedLifetagAdapter.contains(tagVo.getTitle()));
                        view.setId(++viewId);
                        addChildView(view);
                    }
                    addLineFeedView(++viewId, DIMEN_SIZE_20DP);
                }
            }
        };
    }

    /**
     * Not a RecyclerView holder: it inflates one standalone tag view without a parent and wires a
     * tap on it to toggleLifetag.
     */
    class LifetagViewHolder {
        private final View itemView;

        public LifetagViewHolder(DiaryTagVo tagVo) {
            itemView = getLayoutInflater().inflate(R.layout.view_item_searched, null);

            TextView tvTitle = itemView.findViewById(R.id.item_searched_tv_title);
            setSystemFont(tvTitle);

            tvTitle.setText(getString(R.string.diary_cover_name_of_life, tagVo.getTitle()));
            itemView.setOnClickListener(v -> toggleLifetag(tagVo.getTitle()));
        }
    }

    /**
     * Its list is the only record of the selection. add and remove also keep the count text, the
     * done button, the list's visibility and the cached view states in step with it.
     */
    class SelectedLifetagAdapter extends RecyclerView.Adapter<SelectedLifetagViewHolder> {
        private final ArrayList<String> list = new ArrayList<>();

        @Override
        public SelectedLifetagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedLifetagViewHolder(
                    getLayoutInflater().inflate(R.layout.view_item_searched, parent, false));
        }

        @Override
        public void onBindViewHolder(SelectedLifetagViewHolder holder, int position) {
            holder.setData(getItem(position));
        }

        @Override
        public int getItemCount() { return list.size(); }

        String getItem(int index) { return list.get(index); }

        boolean add(String title) {
            // Empty and duplicate titles are refused silently. Once three are held, the dialog is
            // shown and the new title is refused, so the list never grows past three.
            if(DiaryUtils.isEmpty(title) || list.contains(title)) return false;
            if(list.size() == 3) {
                showMessageAlertDialog(getString(R.string.select_lifetag_inform_max_limit, 3));
                return false;
            }
            list.add(title);
            // The item is appended first, so the inserted position is the new last index.
            notifyItemInserted(list.size() - 1);

            final View view = viewMap.get(title);
            if(view != null) {
                view.setSelected(true);
            }

            tvTagCount.setText(DiaryUtils.parseString(list.size()));

            btnDone.setActivated(true);
            rvSelectedLifetag.setVisibility(View.VISIBLE);
            return true;
        }

        boolean remove(String title) {
            int index = list.indexOf(title);
            // An unknown title returns false and changes nothing.
            if(index < 0) return false;
            list.remove(title);
            notifyItemRemoved(index);

            final View view = viewMap.get(title);
            if(view != null) {
                view.setSelected(false);
            }

            tvTagCount.setText(DiaryUtils.parseString(list.size()));

            // The done button and the list are only switched off once the last title is gone; they
            // were switched on by add.
            if(list.isEmpty()) {
                btnDone.setActivated(false);
                rvSelectedLifetag.setVisibility(View.GONE);
            }
            return true;
        }

        boolean contains(String title) { return list.contains(title); }

        boolean isSelectSomeone() {
            return !list.isEmpty();
        }

        /**
         * Returns the live list, so changes made to it later would show in this adapter.
         */
        ArrayList<String> getSelectedList() { return list; }
    }

    /**
     * Holder for a chosen tag with its delete button shown; a tap anywhere on the item removes
     * that title.
     */
    class SelectedLifetagViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTagTitle;

        public SelectedLifetagViewHolder(View itemView) {
            super(itemView);

            tvTagTitle = itemView.findViewById(R.id.item_searched_tv_title);
            View btnDelete = itemView.findViewById(R.id.item_searched_btn_delete);
            btnDelete.setVisibility(View.VISIBLE);

            setSystemFont(tvTagTitle);
        }

        void setData(final String title){
            DiaryUtils.applyHtmlStyleTextView(tvTagTitle, getString(R.string.diary_cover_name_of_life, title));
            // The listener is set again on every bind, so a recycled holder always removes the
            // title it currently shows.
            itemView.setOnClickListener(v -> selectedLifetagAdapter.remove(title));
        }
    }
}

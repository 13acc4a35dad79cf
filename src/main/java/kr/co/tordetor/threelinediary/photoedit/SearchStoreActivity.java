/*
 * Shows a searchable list of store collection names or hashtags and returns the one the user taps
 * to the calling activity. onCreate reads the strings and title from the intent extras and builds
 * the list and listeners. The full list is then shown as views inside a RelativeLayout. Each text
 * change filters the full list again and rebuilds the views. Tapping an item sets RESULT_OK with
 * that item's raw title and closes the screen.
 */
package kr.co.tordetor.threelinediary.photoedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.HangulUtils;

public class SearchStoreActivity extends TLDBaseActivity {

    /**
     * A boolean; it defaults to true, in which case titles are shown as hashtag text.
     */
    public static final String EXTRA_KEY_BOOLEAN_IS_HASHTAGS = "extra_key_boolean_is_hashtags";
    public static final String EXTRA_KEY_INT_TITLE_RES_ID = "extra_key_int_title_res_id";
    public static final String EXTRA_KEY_STRING_LIST = "extra_key_string_list";
    public static final String RESULT_KEY_STRING_SELECTED_ITEM = "result_key_string_selected_item";

    private static final int VIEW_ID_BASE = R.id.search_store_rl_items;
    private boolean mIsHashTagMode = true;
    private List<StoreSearchItem> mItemList;

    private RelativeLayout rlListRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_store);

        Intent mIntent = getIntent();
        // If the caller passes no title, the collection-tag title string is used.
        int titleStringRes = mIntent.getIntExtra(EXTRA_KEY_INT_TITLE_RES_ID,
                R.string.title_search_store_collection_tag);

        List<String> searchStringList = ExtraUtils.getInstance().getClassListExtra(EXTRA_KEY_STRING_LIST, String.class);
        // With no strings to show, the screen closes before any layout or listener is set up.
        if (DiaryUtils.isEmpty(searchStringList)) {
            finish();
            return;
        }

        mIsHashTagMode = mIntent.getBooleanExtra(EXTRA_KEY_BOOLEAN_IS_HASHTAGS, true);

        // mItemList is created before setLayout registers the text watcher, so filterList never
        // sees a null list.
        mItemList = new ArrayList<>();
        setLayout(titleStringRes);

        // Empty strings are skipped; the rest keep their order and share the one hashtag flag.
        for (int i = 0; i < searchStringList.size(); i++) {
            if (DiaryUtils.isEmpty(searchStringList.get(i))) {
                continue;
            }
            mItemList.add(new StoreSearchItem(mIsHashTagMode, searchStringList.get(i)));
        }

        showSearchItemViews(mItemList);
    }

    private void setLayout(int titleStringRes) {

        final View closeBtn = findViewById(R.id.iv_search_store_close_btn);
        final TextView titleTv = findViewById(R.id.tv_search_store_title);
        final EditText searchEt = findViewById(R.id.search_store_et_keyword);
        final View doSearchIv = findViewById(R.id.search_store_iv_do_search);
        rlListRoot = findViewById(R.id.search_store_rl_items);

        titleTv.setText(titleStringRes);
        setSystemFont(titleTv);
        setNotoSerifFont(searchEt);

        // The close button behaves like the back button, so the caller gets no RESULT_OK from it.
        closeBtn.setOnClickListener(v -> onBackPressed());

        // The search button only hides the keyboard, because filtering already happens on every
        // text change.
        doSearchIv.setOnClickListener(v -> hideKeyboard(v));

        // Only the IME search action is consumed, and it is routed through the search button.
        // Other actions return false and keep their default handling.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearchIv.performClick();
                handled = true;
            }
            return handled;
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit rebuilds the shown views from the full item list. An empty keyword gives
            // whatever HangulUtils.matchString returns for it.
            @Override
            public void afterTextChanged(Editable s) {
                showSearchItemViews(filterList(s.toString()));
            }
        });
    }

    private List<StoreSearchItem> filterList(String keyword) {
        List<StoreSearchItem> filteredList = new ArrayList<>();
        for (StoreSearchItem item : mItemList) {
            if (HangulUtils.matchString(item.title, keyword)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    /**
     * At most 90 items get views; the rest are left out until a filter narrows the list.
     */
    private void showSearchItemViews(final List<StoreSearchItem> itemList) {
        new DiaryUtils.RelativeLayoutAligner(rlListRoot) {
            @Override
            public void buildChildViews() {
                // Child ids count up from the root's own id. Example: root id N gives children
                // N+1, N+2 and so on.
                int lastChildId = rlListRoot.getId();
                for (StoreSearchItem item : itemList.subList(0, Math.min(90, itemList.size()))) {
                    StoreSearchItemViewHolder tempHolder = new StoreSearchItemViewHolder(item);
                    tempHolder.itemView.setId(++lastChildId);
                    addChildView(tempHolder.itemView);
                }
            }
        };
    }

    /**
     * Returns the plain title without hashtag formatting, as a string extra, then finishes.
     */
    private void selectStoreItem(String title) {

        Intent resultIntent = ExtraUtils.resultIntent();
        resultIntent.putExtra(RESULT_KEY_STRING_SELECTED_ITEM, title);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "search_image_store_collection";
    }

    static class StoreSearchItem {
        final boolean isHashtag;
        final String title;

        StoreSearchItem(boolean isHashtag, String title) {
            this.isHashtag = isHashtag;
            this.title = title;
        }
    }

    /**
     * Each holder inflates a new view with no parent; addChildView attaches it to rlListRoot.
     */
    class StoreSearchItemViewHolder {
        private final View itemView;

        public StoreSearchItemViewHolder(StoreSearchItem item) {
            itemView = getLayoutInflater().inflate(R.layout.view_item_searched, null);
            TextView itemTitleTv = itemView.findViewById(R.id.item_searched_tv_title);
            setSystemFont(itemTitleTv);
            // Only the shown text gets hashtag formatting; the click still reports item.title
            // unchanged.
            if (item.isHashtag) {
                itemTitleTv.setText(DiaryUtils.makeHashTagText(item.title));
            } else {
                itemTitleTv.setText(item.title);
            }
            itemView.setOnClickListener(v -> selectStoreItem(item.title));
        }
    }
}

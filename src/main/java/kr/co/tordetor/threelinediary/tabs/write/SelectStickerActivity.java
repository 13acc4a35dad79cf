/*
 * Shows sticker categories in a horizontal strip and the stickers of the chosen category in a
 * three-column grid, and returns the tapped sticker to the caller as an activity result. onCreate
 * builds the layout and starts the category load. When the category list's size callback fires, a
 * category view is clicked in code, and that click loads either the locally stored sticker history
 * or that category's store stickers into a fresh grid adapter. Tapping a sticker stores it in
 * mSelectedImage and calls makeResultIntent. That method finishes right away for friends, and
 * otherwise shows the subscription flow, whose success path (callback or onActivityResult)
 * finishes with the same sticker.
 */
package kr.co.tordetor.threelinediary.tabs.write;

import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.FriendsWannabeViewHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.vo.purchase.StickerCategoryVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;

public class SelectStickerActivity extends TLDBaseActivity {

    private static final int REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING = 1000;
    private static final int IMAGE_GRID_COLUMN_COUNT = 3;
    public static final String RESULT_KEY_OBJECT_STICKER = "result_extra_key_object_sticker";
    /**
     * Colour matrix for unselected categories: each of the R, G and B rows takes the same weighted
     * sum 0.213R + 0.715G + 0.072B, which turns the image gray, and the last row halves alpha,
     * which dims it.
     */
    private static final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(new float[]{
            0.213f, 0.715f, 0.072f, 0.0f, 0.0f,
            0.213f, 0.715f, 0.072f, 0.0f, 0.0f,
            0.213f, 0.715f, 0.072f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.5f, 0.0f});

    /**
     * Square cell edge for the sticker grid, read once when the activity is constructed. For
     * example, a 1080 px wide screen divided by 3 columns gives 360 px cells.
     */
    private final int mViewSize = DiaryUtils.RESOLUTION.SCREEN_WIDTH_PX / IMAGE_GRID_COLUMN_COUNT;

    private RecyclerView mRvCategory;
    private RecyclerView mRvStickers;
    private TextView mTvEmptyView;

    /**
     * Set by a tap in the sticker grid and read by makeResultIntent. It still holds the tapped
     * sticker when the billing screen returns through onActivityResult.
     */
    private StoreStickerVo mSelectedImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sticker);

        // The history store must be initialised before anything reads or writes it: the Recent
        // category reads it and makeResultIntent adds to it.
        PreferenceUtils.STICKER_HISTORY.initInstance(this);
        initLayout();

        loadStoreStickerCategories();
    }

    private void initLayout() {
        final View mTopBarCloseButton = findViewById(R.id.select_sticker_topbar_btn_close);
        mRvCategory = findViewById(R.id.select_sticker_category);
        mRvCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mTvEmptyView = findViewById(R.id.select_sticker_gridview_emptyview);

        mRvStickers = findViewById(R.id.select_sticker_gridview_recyclerview);
        mRvStickers.setLayoutManager(new GridLayoutManager(this, IMAGE_GRID_COLUMN_COUNT));

        setSystemFont(findViewById(R.id.activity_root));

        mTopBarCloseButton.setOnClickListener(v -> onBackPressed());
    }

    private void loadStoreStickerCategories() {

        showProgress(R.string.progress_dialog_message_get_sticker_list);

        // A new adapter already holds the Recent marker at position 0, so store categories always
        // start at position 1.
        final StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter();
        mRvCategory.setAdapter(categoryAdapter);

        DBUtils.getStoreHelper().getStickerCategories(new MultipleItemCallback<StickerCategoryVo>() {
            @Override
            public void addItem(@NonNull final StickerCategoryVo item) {
                categoryAdapter.add(item);
            }

            @Override
            public void addList(@NonNull final List<StickerCategoryVo> list) {
                categoryAdapter.addAll(list);
                size(list.size());
            }

            @Override
            public void size(final long size) {
                // Posting defers the click until the RecyclerView has laid out its children;
                // before layout, getChildAt would return null.
                mRvCategory.post(() -> {
                    hideProgress();
                    // Prefers the first store category at child 1. If only one child view is
                    // attached, meaning just Recent, it opens Recent at child 0 instead.
                    if (1 < mRvCategory.getChildCount()) {
                        mRvCategory.getChildAt(1).performClick();
                    } else {
                        mRvCategory.getChildAt(0).performClick();
                    }
                });
            }
        });
    }

    private void loadRecentlyUsedStickers() {

        showProgress(R.string.progress_dialog_message_get_sticker_list);
        mTvEmptyView.setVisibility(View.GONE);
        // Each load swaps in a brand-new adapter, so stickers from the previously chosen category
        // never mix with the new ones. The empty view stays hidden until a size of zero is
        // reported.
        final StickerViewAdapter mStickerViewAdapter = new StickerViewAdapter();
        mRvStickers.setAdapter(mStickerViewAdapter);
        PreferenceUtils.STICKER_HISTORY.getHistoryList(new MultipleItemCallback<StoreStickerVo>() {

            @Override
            public void addItem(@NonNull final StoreStickerVo item) {
                mStickerViewAdapter.add(item);
            }

            @Override
            public void addList(@NonNull final List<StoreStickerVo> list) {
                mStickerViewAdapter.addAll(list);

                size(list.size());
            }

            @Override
            public void size(final long size) {
                // A zero count shows the no-data text. The progress dialog is hidden whatever the
                // count.
                if (0 == size) {
                    mTvEmptyView.setText(R.string.select_sticker_nodata);
                    mTvEmptyView.setVisibility(View.VISIBLE);
                }

                hideProgress();
            }
        });
    }

    private void loadStoreStickers(@NonNull final StickerCategoryVo stickerCategory) {

        showProgress(R.string.progress_dialog_message_get_sticker_list);
        mTvEmptyView.setVisibility(View.GONE);
        final StickerViewAdapter mStickerViewAdapter = new StickerViewAdapter();
        mRvStickers.setAdapter(mStickerViewAdapter);

        // The store helper is asked by the category's key and type, and it answers through the
        // same item, list and size callbacks.
        DBUtils.getStoreHelper().getStickersList(stickerCategory.getKey(),
                stickerCategory.getType(),
                new MultipleItemCallback<StoreStickerVo>() {

                    @Override
                    public void addItem(@NonNull final StoreStickerVo item) {
                        // Single items and the final size are pushed onto the UI thread, because
                        // adapter changes and view updates must happen on the main thread.
                        runOnUiThread(() -> mStickerViewAdapter.add(item));
                    }

                    @Override
                    public void addList(@NonNull final List<StoreStickerVo> list) {
                        mStickerViewAdapter.addAll(list);

                        size(list.size());
                    }

                    @Override
                    public void size(final long size) {
                        runOnUiThread(() -> {
                            if (0 == size) {
                                mTvEmptyView.setText(R.string.select_sticker_nodata);
                                mTvEmptyView.setVisibility(View.VISIBLE);
                            }

                            hideProgress();
                        });
                    }
                });

    }

    /**
     * Holds the category list and remembers which bound holder is highlighted. That holder is the
     * one whose highlight is removed on the next click.
     */
    class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryHolder> {

        final TLDCopyOnWriteArrayList<StickerCategoryVo> list = new TLDCopyOnWriteArrayList<>();
        StickerCategoryHolder selected = null;

        StickerCategoryAdapter() {
            list.add(new Recent());
        }

        @NonNull
        @Override
        public StickerCategoryHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            return new StickerCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_sticker_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final StickerCategoryHolder holder, final int position) {
            final StickerCategoryVo item = list.get(position);
            holder.setData(item);

            // The first holder bound while nothing is selected becomes the highlighted one. Every
            // later bind starts unhighlighted.
            if (null == selected) {
                holder.setSelected(true);
                selected = holder;
            } else {
                holder.setSelected(false);
            }

            // A click moves the highlight from the previous holder to this one. It then routes by
            // type: the Recent marker loads history, and any other category loads store stickers.
            holder.itemView.setOnClickListener(v -> {

                selected.setSelected(false);
                holder.setSelected(true);
                selected = holder;

                if (item instanceof Recent) {
                    loadRecentlyUsedStickers();
                } else {
                    loadStoreStickers(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        void add(@NonNull final StickerCategoryVo item) {
            list.add(item);
            notifyItemInserted(list.indexOf(item));
        }

        void addAll(@NonNull final List<StickerCategoryVo> list) {
            if (DiaryUtils.isEmpty(list)) {
                return;
            }

            this.list.addAll(list);
            // The notify range starts at the index of the first appended element. For example,
            // with [Recent, A] present and [B, C] appended, indexOf(B) is 2, so positions 2–3 are
            // reported as inserted.
            notifyItemRangeInserted(this.list.indexOf(list.get(0)), list.size());
        }
    }

    static class StickerCategoryHolder extends RecyclerView.ViewHolder {

        final ImageView iv_Image;

        StickerCategoryHolder(@NonNull final View itemView) {
            super(itemView);

            iv_Image = itemView.findViewById(R.id.holder_sticker_category_imageview);
        }

        /**
         * The Recent marker has no image path, so it shows a bundled drawable. Real categories
         * load their image from storage by path.
         */
        void setData(@NonNull StickerCategoryVo categoryVo) {
            if (categoryVo instanceof Recent) {
                iv_Image.setImageResource(R.drawable.sticker_category_my);
            } else {
                StorageHelper.cacheImage(iv_Image, categoryVo.getImagePath());
            }
        }

        /**
         * The selected category shows in full colour. Every other category gets the gray,
         * half-transparent filter.
         */
        void setSelected(final boolean isSelected) {
            itemView.setSelected(isSelected);

            if (isSelected) {
                iv_Image.clearColorFilter();
            } else {
                iv_Image.setColorFilter(cf);
            }
        }
    }

    private class StickerViewAdapter extends RecyclerView.Adapter<StickerHolder> {

        final TLDCopyOnWriteArrayList<StoreStickerVo> list = new TLDCopyOnWriteArrayList<>();
        /**
         * The "new" cutoff is fixed when the adapter is created: server time minus one week. For
         * example, at 1,000,000,000 ms the cutoff is 395,200,000 ms, and only stickers uploaded
         * after it get the badge.
         */
        final long timestamp = ServerTime.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;

        @NonNull
        @Override
        public StickerHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_sticker_item, parent, false);
            // Forces every grid cell to a mViewSize × mViewSize square.
            rootView.setLayoutParams(new AbsListView.LayoutParams(mViewSize, mViewSize));

            return new StickerHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull final StickerHolder holder, final int position) {
            final StoreStickerVo stickerImage = list.get(position);
            holder.setData(stickerImage, (stickerImage.getUploaded() > timestamp));

            // The tap records the sticker before calling makeResultIntent, which reads it from the
            // field rather than taking a parameter.
            holder.itemView.setOnClickListener(v -> {
                mSelectedImage = stickerImage;
                makeResultIntent();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Null items are dropped, so the list never holds null entries for onBindViewHolder to
         * read.
         */
        void add(@Nullable final StoreStickerVo item) {
            if (null == item) {
                return;
            }
            list.add(item);
            notifyItemInserted(list.indexOf(item));
        }

        void addAll(@NonNull final List<StoreStickerVo> list) {
            if (DiaryUtils.isEmpty(list)) {
                return;
            }

            this.list.addAll(list);
            notifyItemRangeInserted(this.list.indexOf(list.get(0)), list.size());
        }
    }

    static class StickerHolder extends RecyclerView.ViewHolder {

        final ImageView ivSticker;
        final TextView tvDisplay;
        final View ivBadgeNew;

        StickerHolder(@NonNull final View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.view_item_sticker_item_image);
            tvDisplay = itemView.findViewById(R.id.view_item_sticker_item_textview);
            ivBadgeNew = itemView.findViewById(R.id.view_item_sticker_item_new);
        }

        void setData(@Nullable final StoreStickerVo stickerVo, final boolean isNew) {
            if (null == stickerVo) {
                return;
            }

            StorageHelper.cacheImage(ivSticker, stickerVo.getImagePath(), R.drawable.store_loading_image, R.drawable.fab_item_close);

            ivBadgeNew.setVisibility(isNew ? View.VISIBLE : View.GONE);

            // The sticker key is shown only when extra info is allowed. Otherwise the text view
            // keeps the visibility set in the layout.
            if (ClientProperties.allowExtraInfo()) {
                tvDisplay.setText(stickerVo.getKey());
                tvDisplay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing if no sticker has been tapped. Friends get the selection logged, added to
     * history and returned with RESULT_OK, and the activity then finishes. Other users see the
     * subscription prompt, and only a callback reporting a purchase runs those same steps.
     */
    protected void makeResultIntent() {
        if (null != mSelectedImage) {
            if (FBCommon.Friends.is3LineFriends()) {
                FBAnalytics.logSelectSticker(getApplicationContext(), mSelectedImage);
                PreferenceUtils.STICKER_HISTORY.addHistory(mSelectedImage);

                final Intent intent = ExtraUtils.resultIntent();
                intent.putExtra(RESULT_KEY_OBJECT_STICKER, mSelectedImage);
                setResult(RESULT_OK, intent);
                SelectStickerActivity.this.finish();

            } else {
                FriendsWannabeViewHelper.show(SelectStickerActivity.this, "Sticker", REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING, isPurchased -> {
                    if (isPurchased) {
                        FBAnalytics.logSelectSticker(getApplicationContext(), mSelectedImage);
                        PreferenceUtils.STICKER_HISTORY.addHistory(mSelectedImage);

                        final Intent intent = ExtraUtils.resultIntent();
                        intent.putExtra(RESULT_KEY_OBJECT_STICKER, mSelectedImage);
                        setResult(RESULT_OK, intent);
                        SelectStickerActivity.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Empty marker type for the "recently used" category. It is recognised by instanceof in both
     * the adapter and the holder.
     */
    private static class Recent extends StickerCategoryVo {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the subscription request retries the selection. Retrying
        // calls makeResultIntent again, which re-checks friend status for the sticker still held
        // in mSelectedImage.
        if (RESULT_OK == resultCode && REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING == requestCode) {
            makeResultIntent();
        }
    }

    /** ++ ANALYTICS **/
    @Override
    protected String getScreenName() {
        return "select_sticker";
    }
    /** -- ANALYTICS **/
}

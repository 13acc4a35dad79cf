/*
 * Lets the user pick a background from a store collection of images, a solid color or a custom
 * picked color, and returns the pick to the calling screen. initialize fills one cached
 * CollectionImageViewAdapter through three chained database fetches (categories, then hashtags,
 * then images), each started from the previous fetch's size callback. One click listener routes
 * every list item by its type to methods that either swap the list to a single folder's
 * ImageItemAdapter or show the item in the preview. The clickable state of mTvTitleName marks
 * which list is showing, and onBackPressed relies on it. Returning a result needs 3Line Friends
 * status, so a subscription prompt may come first.
 */
package kr.co.tordetor.threelinediary.photoedit;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.FriendsWannabeViewHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBgColorVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;

public class SelectGalleryImageActivity extends BaseSelectImageActivity {

    private static final int REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING = 3000;
    private static final int REQUEST_SELECT_COLLECTION_TAG = 2001;

    /**
     * Indexed by the "extra_key_is_cover_image" int extra, so that extra must be 0 to 3; it
     * defaults to 0 when absent.
     */
    private static final String[] SCREEN_NAME_LIST = new String[] {
        "select_image_store_collection",
        "select_image_store_collection_cover",
        "select_image_store_collection_page",
        "select_image_store_collection_profile"
    };

    @Override
    protected String getScreenName() {
        int image_type = getIntent().getIntExtra("extra_key_is_cover_image", 0);
        return SCREEN_NAME_LIST[image_type];
    }

    private ImageView mIvContent;
    private View btnImageInformation;

    private TextView tvImageInformation;

    /**
     * Holds either a StoreImageVo or a StoreBgColorVo; while it is null, makeResultIntent does
     * nothing.
     */
    private IFImageItem mSelectedImage = null;

    /**
     * Kept across initialize calls so that going back from a folder reuses the loaded collection
     * instead of fetching it again.
     */
    private CollectionImageViewAdapter mCollectionImageAdapter = null;

    /**
     * Works only for store images: it flips noCrop on the selected object itself, so the returned
     * item carries the choice, then reloads the preview with the new scale type.
     */
    @Override
    protected void toggleFitCrop() {
        if (mSelectedImage instanceof StoreImageVo) {
            StoreImageVo storeImageVo = (StoreImageVo) mSelectedImage;
            storeImageVo.setNoCrop(!storeImageVo.isNoCrop());
            mIvContent.setScaleType(DiaryUtils.getScaleType(storeImageVo.isNoCrop()));
            StorageHelper.cacheImage(mIvContent, storeImageVo.getImageResizePath());
        }
    }

    @Override
    protected void makeResultIntent() {
        if (this.mSelectedImage != null) {
            if (FBCommon.Friends.is3LineFriends()) {
                Intent resultIntent = ExtraUtils.resultIntent();
                resultIntent.putExtra("result_extra_key_image_item", this.mSelectedImage);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                // Non-members see the subscription prompt; addPhoto is its callback, and a billing
                // result also returns through onActivityResult.
                FriendsWannabeViewHelper.show(SelectGalleryImageActivity.this, "Gallery", REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING, this::addPhoto);
            }
        }
    }

    /**
     * A false status leaves the screen open with the selection kept.
     */
    private void addPhoto(boolean is3LineFriends) {
        if (is3LineFriends) {
            Intent resultIntent = ExtraUtils.resultIntent();
            resultIntent.putExtra("result_extra_key_image_item", mSelectedImage);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        mIvContent = (findViewById(R.id.select_image_iv_content));
        btnImageInformation = (findViewById(R.id.select_image_btn_information));
        tvImageInformation = (findViewById(R.id.select_image_tv_information));
    }

    @Override
    protected void initListener() {
        super.initListener();

        // The information text replaces both the crop toggle and this button, and only store
        // images have information; tapping the text restores the two buttons.
        btnImageInformation.setOnClickListener(
            v -> {
                if (mSelectedImage instanceof StoreImageVo) {
                    tvImageInformation.setVisibility(View.VISIBLE);
                    btnToggleCropMode.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }
            }
        );

        tvImageInformation.setOnClickListener(v -> {
            btnImageInformation.setVisibility(View.VISIBLE);
            btnToggleCropMode.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
        });
    }

    /**
     * Routes each tile by its type: folders open a folder list, colors and images go to the
     * preview, and the dummy tiles open the color picker, the tag search, a random pick or the way
     * back. A random pick in the collection view chooses a folder and then an image from it; in a
     * folder view it chooses an image directly.
     */
    private final ImageItemAdapter.OnImageItemClickListener mOnImageItemClickListener = imageItem -> {
        switch (imageItem.getType()) {
            case -1:
                selectHashTag((StoreFolderItem) imageItem);
                break;
            case 2:
                selectStoreColor((StoreBgColorVo) imageItem);
                break;
            case 1:
                selectStoreImage((StoreImageVo) imageItem);
                break;
            case -3:
                selectCustomColorPick();
                break;
            case -4:
                selectInnerSearch();
                break;
            case -2:
                if (mRvImageList != null) {
                    RecyclerView.Adapter adapter = mRvImageList.getAdapter();
                    if (adapter instanceof CollectionImageViewAdapter) {
                        CollectionImageViewAdapter collectionImageViewAdapter = (CollectionImageViewAdapter) adapter;
                        selectHashTagRandom(collectionImageViewAdapter.pickRandomFolderItem());
                    } else if (adapter instanceof ImageItemAdapter) {
                        ImageItemAdapter imageItemAdapter = (ImageItemAdapter) adapter;
                        selectStoreImage(imageItemAdapter.pickRandomImage());
                    }
                }
                break;
            case -6:
                onBackPressed();
                break;
        }
    };

    @Override
    protected void initialize() {
        // Detaching the current adapter first lets a folder list be swapped back to the
        // collection; the clickable title marks the collection view for onBackPressed.
        mRvImageList.setAdapter(null);
        mTvTitleName.setText(R.string.tab_item_store_collection_image);
        mTvTitleName.setClickable(true);

        if (mCollectionImageAdapter != null) {
            mRvImageList.setAdapter(mCollectionImageAdapter);
        } else {
            // The progress dialog stays up until the image fetch reports its size at the end of
            // the chain.
            showProgress(R.string.progress_dialog_message_get_store_image_list);

            mCollectionImageAdapter = new CollectionImageViewAdapter(mViewSize, mOnImageItemClickListener);
            mRvImageList.setAdapter(mCollectionImageAdapter);
            // The search, custom color and random tiles are added before any data arrives.
            mCollectionImageAdapter.add(new DummyItem(-4));
            mCollectionImageAdapter.add(new DummyItem(-3));
            mCollectionImageAdapter.add(new DummyItem(-2));

            // Categories and hashtags are fetched before images so the adapter can map keys to
            // display names when selectStoreImage builds the information text.
            DBUtils.getStoreHelper().getCategoryList(new MultipleItemCallback<LangPackVo>() {
                @Override
                public void addItem(LangPackVo item) {
                    mCollectionImageAdapter.addCategoryLangPack(item);
                }

                @Override
                public void size(long size) {
                    DBUtils.getStoreHelper().getHashtagList(new MultipleItemCallback<LangPackVo>() {
                        @Override
                        public void addItem(LangPackVo item) {
                            mCollectionImageAdapter.addHashtagLangPack(item);
                        }

                        @Override
                        public void size(long size) {
                            DBUtils.getStoreHelper().getCollectionsList(new MultipleItemCallback<StoreImageVo>() {
                                @Override
                                public void addItem(StoreImageVo item) {
                                    mCollectionImageAdapter.addImage(item);
                                }

                                @Override
                                public void size(long size) {
                                    hideProgress();
                                }

                                @Override
                                public void addList(List<StoreImageVo> imageItems) {
                                    // A batch of items is moved to the UI thread and fed through
                                    // addItem and size. For example, a list of 40 images gives 40
                                    // addImage calls and then one hideProgress.
                                    runOnUiThread(() -> {
                                        for (StoreImageVo item : imageItems) {
                                            addItem(item);
                                        }
                                        size(imageItems.size());
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and data is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_COLLECTION_TAG:
                    String hashtag = data.getStringExtra("result_key_string_selected_item");
                    if (!DiaryUtils.isEmpty(hashtag)) {
                        // The folder switch is posted to the list's queue so it runs after the
                        // result handling returns; the adapter null check covers a cache that was
                        // never built.
                        mRvImageList.post(() -> {
                           if (mCollectionImageAdapter != null) {
                               selectHashTag(mCollectionImageAdapter.getStoreFolderItem(hashtag));
                           }
                        });
                    }
                    break;
                case REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING:
                    // After a subscription purchase, the confirm button is clicked again so the
                    // pending selection is returned without another tap.
                    btnCheck.performClick();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A non-clickable title means a folder is showing, so back rebuilds the collection view
        // instead of closing the screen.
        if (mTvTitleName.isClickable()) {
            super.onBackPressed();
        } else {
            initialize();
        }
    }

    private void selectInnerSearch() {
        if (mCollectionImageAdapter != null) {
            Intent intent = makeIntent(SearchStoreActivity.class);
            intent.putExtra("extra_key_int_title_res_id", R.string.title_search_store_collection_tag);
            // The tag list travels through the ExtraUtils singleton rather than the Intent;
            // clearing it first keeps values from an earlier call out of this one.
            ExtraUtils.getInstance()
                    .clear()
                    .putExtra("extra_key_string_list", mCollectionImageAdapter.getTagsList());
            intent.putExtra("extra_key_boolean_is_hashtags", true);
            startActivityForResult(intent, REQUEST_SELECT_COLLECTION_TAG);
        }
    }

    private void selectCustomColorPick() {
        // The picker opens on the current color when a color is selected, and otherwise on the
        // note background default.
        int defaultColor = FBCommon.COLOR.note_background;
        if (mSelectedImage instanceof StoreBgColorVo) {
            StoreBgColorVo bgColorVo = (StoreBgColorVo) mSelectedImage;
            defaultColor = bgColorVo.getColor();
        }

        callColorPicker(defaultColor, new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                StoreBgColorVo bgColorVo = new StoreBgColorVo(color);
                selectStoreColor(bgColorVo);
            }

            @Override
            public void onDialogDismissed(int dialogId) {
            }
        });
    }

    /**
     * Builds a new adapter on every call, with the back tile inserted at the front, then the
     * random tile, then the folder's images. It returns null for an unknown folder, which
     * selectHashTagRandom checks.
     */
    private ImageItemAdapter selectHashTag(StoreFolderItem folderItem) {
        if (folderItem == null) {
            return null;
        }

        mTvTitleName.setClickable(false);
        mTvTitleName.setText(DiaryUtils.makeHashTagText(folderItem.getDisplayName()));
        ImageItemAdapter adapter= new ImageItemAdapter(mViewSize, mOnImageItemClickListener);
        adapter.insert(new DummyItem(-6));
        adapter.add(new DummyItem(-2));
        adapter.addAll(folderItem.getImageList());
        mRvImageList.setAdapter(adapter);
        return adapter;
    }

    private void selectHashTagRandom(StoreFolderItem folderItem) {
        ImageItemAdapter adapter = selectHashTag(folderItem);
        if (adapter != null) {
            selectStoreImage(adapter.pickRandomImage());
        }
    }

    private void selectStoreImage(StoreImageVo imageVo) {
        // A null image comes from a random pick on an empty list and changes nothing.
        if (imageVo == null) return;

        applyReturnImageSize();

        // Selecting the image already shown skips the reload, but the confirm button is still
        // shown below.
        if (!imageVo.equals(mSelectedImage)) {
            mSelectedImage = imageVo;

            // Each new selection starts in crop mode, whatever was toggled on an earlier visit to
            // the same object.
            imageVo.setNoCrop(false);
            mIvContent.setScaleType(DiaryUtils.getScaleType(imageVo.isNoCrop()));

            // The text is every category, then every hashtag, each passed through makeHashTagText
            // and followed by a space, then the source on its own line if present. For example,
            // one category, two hashtags and a source give three tagged names, a newline and the
            // source.
            StringBuffer uploadInformation = new StringBuffer();
            for (String category : imageVo.getCategories().keySet()) {
                uploadInformation.append(DiaryUtils.makeHashTagText(mCollectionImageAdapter.getCategoryDisplayName(category)));
                uploadInformation.append(" ");
            }
            for (String hashtag : imageVo.getHashtags()) {
                uploadInformation.append(DiaryUtils.makeHashTagText(mCollectionImageAdapter.getHashTagDisplayName(hashtag)));
                uploadInformation.append(" ");
            }
            if (!DiaryUtils.isEmpty(imageVo.getSource())) {
                uploadInformation.append("\n");
                uploadInformation.append(imageVo.getSource());
            }
            tvImageInformation.setText(uploadInformation);

            StorageHelper.cacheImage(mIvContent, imageVo.getImageResizePath(),
                    R.drawable.tld_progress,
                    R.drawable.fab_item_close);

            // If the information text is open it stays open, and the buttons it replaced stay
            // hidden.
            if (tvImageInformation.getVisibility() != View.VISIBLE) {
                btnToggleCropMode.setVisibility(View.VISIBLE);
                btnImageInformation.setVisibility(View.VISIBLE);
            }
        }
        btnCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Always replaces the selection, even with an equal color, because colors have no reload cost
     * to skip.
     */
    private void selectStoreColor(StoreBgColorVo storeBgColorVo) {
        applyReturnImageSize();
        mSelectedImage = storeBgColorVo;

        mIvContent.setScaleType(DiaryUtils.getScaleType(storeBgColorVo.isNoCrop()));
        StorageHelper.loadColorValue(mIvContent, storeBgColorVo.getColorValue());

        // Cropping and information only apply to store images, so these controls are hidden for
        // colors.
        btnToggleCropMode.setVisibility(View.GONE);
        btnImageInformation.setVisibility(View.GONE);
        tvImageInformation.setVisibility(View.GONE);
        btnCheck.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_select_image_gallery;
    }
}

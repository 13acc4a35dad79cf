/*
 * Renders one diary page from the PageVo stored in the fragment arguments, or a padlock cover when
 * the viewer may not see it. applyPage passes the page read in onCreate to setPageInfo, which
 * binds the image, text, colors, theme images, stickers, buttons and writer footer. The result of
 * the image load goes to loadBlurBackground, and getBackgroundBitmap later reads back whichever
 * bitmap ended up on screen. On resume, the owner's older-format pages have their visible line
 * breaks written into the contents and saved through the page helper.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BigImageViewerActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.ui.StickerDrawer;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.ViewFootageActivity;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageFragment;

public class DefaultPageFragment extends DiaryPageFragment {

    /**
     * Page being shown, read from the "extra_key_object_page" argument in onCreate; it stays null
     * when there are no arguments, and setPageInfo then binds nothing.
     */
    private PageVo mPageObject;

    /**
     * Package-private so ImagePageFragment can attach its tap handler to ivPageImage and show
     * ivContentBackground.
     */
    ImageView ivContentBackground, ivPageImage;
    private ImageView ivPageImageBg;
    private ImageView ivPageOverlap;
    private FrameLayout layoutStickers;
    private TextView tvPageContents;
    private TextView tvPageDatePlace;
    private TextView tvPageWriter;
    private View btnViewFootage;
    private View btnOpenLinkUri;
    private View btnLock;
    private View btnPageWriterLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            mPageObject = (PageVo) args.getSerializable("extra_key_object_page");
        }
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_diary_page, container, false);
    }

    @Override
    protected void applyPage() {
        setPageInfo(mPageObject);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        ivPageImageBg = view.findViewById(R.id.frag_page_iv_image_background);
        ivPageImage = view.findViewById(R.id.frag_page_iv_image);
        layoutStickers = view.findViewById(R.id.frag_page_layout_stickers);

        ivContentBackground = view.findViewById(R.id.frag_page_iv_contents_background);
        ivPageOverlap = view.findViewById(R.id.frag_page_iv_overlap);
        tvPageContents = view.findViewById(R.id.frag_page_tv_contents);
        DiaryUtils.RESOLUTION.applyLongScreenLineSpacing(tvPageContents);
        btnViewFootage = view.findViewById(R.id.frag_page_btn_footage);
        btnOpenLinkUri = view.findViewById(R.id.frag_page_btn_link_uri);
        btnLock = view.findViewById(R.id.frag_page_iv_locked);
        tvPageDatePlace = view.findViewById(R.id.frag_page_tv_date_place);
        tvPageWriter = view.findViewById(R.id.frag_page_tv_writer);
        btnPageWriterLink = view.findViewById(R.id.frag_page_v_writer_link);
    }

    @Override
    protected void setListener(View v) {
        super.setListener(v);

        // The listener returns true whether or not an image exists, so the long press is always
        // consumed. The viewer gets both the original and the resized path plus the cache
        // signature.
        ivPageImage.setOnLongClickListener(v1 -> {
            if(!DiaryUtils.isEmpty(mPageObject.getImage())) {
                Intent intent = new Intent(getContext(), BigImageViewerActivity.class);
                intent.putExtra("extra_image_path", mPageObject.getPageOriginalPath());
                intent.putExtra("extra_resize_path", mPageObject.getPageResizePath());
                intent.putExtra("extra_signature", mPageObject.getCacheSignature());
                startActivity(intent);
            }
            return true;
        });

        btnViewFootage.setOnClickListener(v1 -> {
            Intent intent = new Intent(getContext(), ViewFootageActivity.class);
            intent.putExtra("extra_key_footage", mPageObject.getFootage());
            intent.putExtra("extra_key_font_name", mPageObject.getFontname());
            startActivity(intent);
        });
        // setPageInfo hides this button when the page has no uri, so a visible button always has
        // one to open.
        btnOpenLinkUri.setOnClickListener(v1 -> openLinkUri(mPageObject.getUri()));
    }

    /**
     * Any exception thrown while binding is logged by the catch at the end. The views after the
     * failing step keep whatever state they had.
     */
    void setPageInfo(PageVo data) {
        if (data == null) {
            return;
        }
        try {
            DiaryPreviewVo diaryBook = mDiaryHostable.getDiaryBook(data);
            // A locked page gets only a white padlock overlay when the viewer is not its owner and
            // either the diary book is unknown or the viewer is not involved in it. For example,
            // lock=true, mine=false and a null book gives the padlock. The return skips every
            // other binding step.
            if(data.isLock() && !data.isMine() && (diaryBook == null || !diaryBook.isInvolved())) {
                ivPageOverlap.setBackgroundResource(R.color.white);
                ivPageOverlap.setImageResource(R.drawable.locked_padlock_opacity_50);
                ivPageOverlap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                return;
            }

            ivPageImage.setScaleType(data.getScaleType());
            // Both callbacks return false, so Glide still sets the drawable or the error image on
            // ivPageImage. A failed load passes null, which clears any blurred background left
            // from an earlier bind.
            StorageHelper.loadImage(ivPageImage, data.getPageResizePath(), data.getCacheSignature(), R.drawable.tld_progress, R.drawable.default_page_image, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadBlurBackground(null);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadBlurBackground(resource);
                    return false;
                }
            });

            TypeFaceUtils.setFont(data.getFontname(), tvPageContents, tvPageWriter, tvPageDatePlace);
            // The stored size is an offset from step 5, so a stored 0 gives step 5 and a stored 2
            // gives step 7.
            DiaryUtils.applyTextsizeDimenFromStep(tvPageContents, 5 + data.getContentsTextsize());

            // Pages below format version 11 that have raw text show that raw text instead of the
            // contents, so the explicit line breaks written by onResume are not displayed for
            // them.
            if(11 > mPageObject.getFormatVer() && DiaryUtils.isFilled(data.getRaw())) {
                data.setContents(data.getRaw());
            }
            tvPageContents.setText(data.getContents());
            // Runs after the text and the size step are applied, so it works from the values just
            // set.
            DiaryUtils.adjustTextSizeForLimitedLine(tvPageContents, 3);
            if (!DiaryUtils.isEmpty(data.getPageFgColor())) {
                // Color.parseColor throws IllegalArgumentException for a malformed string. The
                // outer catch then skips every later step, including stickers, buttons and the
                // writer footer.
                tvPageContents.setTextColor(Color.parseColor(data.getPageFgColor()));
            }
            if (!DiaryUtils.isEmpty(data.getPageBgColor())) {
                mLayoutCapture.setBackgroundColor(Color.parseColor(data.getPageBgColor()));
            }

            StorageHelper.loadThemeImage(ivContentBackground, data.getPageBgImage());
            StorageHelper.loadThemeImage(ivPageOverlap, data.getPageOverImage());

            // Stickers are centred on ivPageImage's size, so they are drawn only once the sticker
            // layer has a non-zero width different from its previous one, that is, after a real
            // layout or a resize.
            layoutStickers.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (right != 0 && oldRight != right) {
                    initStickers();
                }
            });

            if (DiaryUtils.isEmpty(data.getFootage())) {
                btnViewFootage.setVisibility(View.GONE);
            } else {
                btnViewFootage.setVisibility(View.VISIBLE);
            }

            if (DiaryUtils.isEmpty(data.getUri())) {
                btnOpenLinkUri.setVisibility(View.GONE);
            } else {
                btnOpenLinkUri.setVisibility(View.VISIBLE);
            }

            if (data.isLock()) {
                btnLock.setVisibility(View.VISIBLE);
            } else {
                btnLock.setVisibility(View.GONE);
            }

            tvPageDatePlace.setText(DiaryUtils.getLocalePageDatePlace(getContext(), data));
            // The footer starts hidden and only the writer callback can reveal it. That callback
            // exists only when the host is a DiaryActivity.
            tvPageWriter.setVisibility(View.GONE);
            btnPageWriterLink.setVisibility(View.GONE);
            if(mDiaryHostable instanceof DiaryActivity) {
                ((DiaryActivity) mDiaryHostable).getDiaryWriterForPenname(data.getWriter(), new SingleItemCallback<UserPreviewVo>() {
                    @Override
                    public void getItem(final UserPreviewVo item) {
                        // An unknown writer clears the text but leaves the footer and its link
                        // hidden.
                        if (item instanceof UnknownUser) {
                            tvPageWriter.setText(null);
                        } else {
                            tvPageWriter.setText(getString(R.string.page_footer_writer, item.getPenName()));
                            tvPageWriter.setVisibility(View.VISIBLE);
                            btnPageWriterLink.setVisibility(View.VISIBLE);
                            btnPageWriterLink.setOnClickListener(view -> openWriterActivity(item));
                        }
                    }

                    @Override
                    public void onException(final Exception e) {
                        tvPageWriter.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            TLog.e("setPageInfo", e);
        }
    }

    /**
     * Removes the sticker views before redrawing, so a relayout does not stack duplicates. Each
     * sticker is drawn relative to the centre of ivPageImage, so a 1080x1440 image gives the point
     * (540, 720). Nothing is drawn while the fragment is detached and getContext() is null.
     */
    private void initStickers() {
        if (mPageObject != null && getContext() != null) {
            layoutStickers.removeAllViews();

            for (StoreStickerVo sticker : mPageObject.getStickers()) {
                Point center = new Point(ivPageImage.getWidth() / 2, ivPageImage.getHeight() / 2);
                StickerDrawer.draw(getContext(), center, layoutStickers, sticker);
            }
        }
    }

    /**
     * Draws a blurred copy of the loaded image only when the load succeeded, the page is NoCrop,
     * and the laboratory flag is on. In every other case it clears the view so no earlier blur
     * stays behind.
     */
    void loadBlurBackground(Drawable resource) {
        if (resource == null || !mPageObject.isNoCrop() || !PreferenceUtils.LABORATORY.isActivated("NoCrop 이미지에 자동 배경 적용")) {
            ivPageImageBg.setImageDrawable(null);
            return;
        }
        StorageHelper.loadBlurDrawable(ivPageImageBg, resource);
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        if (ivPageImageBg != null && ivPageImageBg.getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ivPageImageBg.getDrawable()).getBitmap();
        }
        if (ivPageImage != null) {
            if (ivPageImage.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ivPageImage.getDrawable()).getBitmap();
            } else {
                ivPageImage.buildDrawingCache();
                return ivPageImage.getDrawingCache();
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the owner's pages are rewritten, and only when the format version is below 11 or no
        // raw text is stored yet.
        if(mPageObject.isMine()) {
            // 이전 형식의 페이지: 화면에 보이는 줄바꿈을 내용에 명시적으로 저장
            if(11 > mPageObject.getFormatVer() || DiaryUtils.isEmpty(mPageObject.getRaw())) {
                DiaryUtils.processCRLF(tvPageContents, true, rowString -> {
                    // The rows are joined with "\n", so ["ab", "cd"] becomes "ab\ncd". An empty
                    // row list leaves builder null, and then nothing is changed or saved.
                    StringBuilder builder = null;
                    for (String token : rowString) {
                        if (builder == null) {
                            builder = new StringBuilder();
                        } else {
                            builder.append("\n");
                        }
                        builder.append(token);
                    }
                    if (builder != null) {
                        // The raw text is kept only the first time, so the original unbroken
                        // contents survive later rewrites.
                        if(DiaryUtils.isEmpty(mPageObject.getRaw())) {
                            mPageObject.setRaw(mPageObject.getContents());
                        }
                        mPageObject.setContents(builder.toString());

                        DBUtils.getPageHelper().updatePageContentExplicitNewLine(mPageObject);
                    }
                });
            }
        }
    }

    @Override
    public String getSummaryText() {
        // Returns an empty string before initViews has run.
        return tvPageContents != null ? tvPageContents.getText().toString() : "";
    }

    @Override
    protected boolean isCapturable() {
        return true;
    }
}

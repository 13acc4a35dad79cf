/*
 * Sets up the common frame of the image pickers and leaves the rest to subclasses. onCreate
 * inflates the base layout, places the subclass's layout inside its content area and computes the
 * cell size. It then calls initLayout, initListener and initialize, in that order. The confirm and
 * crop buttons call makeResultIntent and toggleFitCrop, and applyReturnImageSize resizes the
 * content area to the shape of the returned image.
 */
package kr.co.tordetor.threelinediary.photoedit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

/**
 * Image picker screen: a header (close, title, crop toggle, confirm), the subclass's preview
 * area, and a grid of square cells below it.
 */
public abstract class BaseSelectImageActivity extends TLDBaseActivity {

    private static final int GRID_SPAN = 4;

    protected TextView mTvTitleName;
    protected RecyclerView mRvImageList;
    protected View btnCheck;
    protected View btnToggleCropMode;
    protected int mViewSize;

    private ViewGroup layoutContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_base);
        layoutContent = findViewById(R.id.select_image_base_layout_content);
        // Attached to layoutContent, so the subclass's views exist before initLayout and
        // initialize look them up.
        getLayoutInflater().inflate(getContentViewLayout(), layoutContent, true);

        // The side of one cell in pixels: the screen width split over 4 columns, so 1080 px gives
        // 270.
        mViewSize = getResources().getDisplayMetrics().widthPixels / GRID_SPAN;

        initLayout();
        initListener();
        // initialize runs last, after the shared views and listeners exist.
        initialize();
    }

    protected abstract int getContentViewLayout();

    protected abstract void initialize();

    protected abstract void makeResultIntent();

    protected abstract void toggleFitCrop();

    protected void initLayout() {
        mTvTitleName = findViewById(R.id.select_image_base_tv_title);
        mRvImageList = findViewById(R.id.select_image_base_rv_image_list);
        btnCheck = findViewById(R.id.select_image_base_btn_check);
        btnToggleCropMode = findViewById(R.id.select_image_base_btn_toggle_crop);

        mRvImageList.setLayoutManager(new GridLayoutManager(this, GRID_SPAN));
    }

    protected void initListener() {
        findViewById(R.id.select_image_base_btn_close).setOnClickListener(v -> onBackPressed());
        btnCheck.setOnClickListener(v -> makeResultIntent());
        btnToggleCropMode.setOnClickListener(v -> toggleFitCrop());
    }

    /**
     * Gives the preview the shape of the image being returned: the height of the caller's image
     * view when it passed one, otherwise a square (profile images are always square).
     */
    protected void applyReturnImageSize() {
        int height = getIntent().getIntExtra("extra_key_int_image_height", 0);
        if (height <= 0 || getIntent().getBooleanExtra("extra_key_is_cover_image", false)) {
            // Before layout the content width is 0, so the screen width is used instead; either
            // way the height becomes equal to the width.
            height = layoutContent.getWidth() > 0 ? layoutContent.getWidth() : getResources().getDisplayMetrics().widthPixels;
        }
        ViewGroup.LayoutParams params = layoutContent.getLayoutParams();
        // Only the height changes; the width stays as laid out.
        params.height = height;
        layoutContent.setLayoutParams(params);
    }
}

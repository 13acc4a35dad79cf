/*
 * Image-first variant of the default page. Tapping the image slides the text panel down out of
 * view or back up. setListener builds hide and show animators on translationY, and the tap handler
 * and onResume reuse them with a range taken from the panel's current height. setPageInfo forces
 * NoCrop on the page and shows the content background, and the blurred backdrop is switched off.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.vo.PageVo;

public class ImagePageFragment extends DefaultPageFragment {

    private ObjectAnimator animHide, animShow;
    private View vPageText;

    @Override
    public void onResume() {
        super.onResume();
        // The animShow check tells whether setListener has run. Each resume slides a visible panel
        // away.
        if(vPageText != null && animShow != null) {
            if (vPageText.getVisibility() == View.VISIBLE) {
                animHide.setFloatValues(0, vPageText.getHeight());
                animHide.start();
            }
        }
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_diary_page_image, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        vPageText = view.findViewById(R.id.frag_page_layout_contents);
    }

    @Override
    protected void setListener(View v) {
        super.setListener(v);

        // Both animators start with a single value of 0, and the real range is set just before
        // each start. For a 300 px panel, hide runs 0 to 300 and then sets GONE; show sets VISIBLE
        // and runs 300 to 0.
        animHide = ObjectAnimator.ofFloat(vPageText, "translationY", 0);
        animHide.setInterpolator(new AccelerateDecelerateInterpolator());
        animHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                vPageText.setVisibility(View.GONE);
            }
        });

        animShow = ObjectAnimator.ofFloat(vPageText, "translationY", 0);
        animShow.setInterpolator(new AccelerateDecelerateInterpolator());
        animShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                vPageText.setVisibility(View.VISIBLE);
            }
        });

        ivPageImage.setOnClickListener(view -> {
            // Taps are ignored while either animation runs, so a hide and a show never overlap.
            if(!animHide.isRunning() && !animShow.isRunning()) {
                if (vPageText.getVisibility() == View.VISIBLE) {
                    animHide.setFloatValues(0, vPageText.getHeight());
                    animHide.start();
                } else {
                    animShow.setFloatValues(vPageText.getHeight(), 0);
                    animShow.start();
                }
            }
        });
    }

    @Override
    protected void setPageInfo(PageVo data) {
        // This changes the passed PageVo itself, so isNoCrop stays true for any other holder of
        // the same object.
        data.setNoCrop(true);
        super.setPageInfo(data);

        ivContentBackground.setVisibility(View.VISIBLE);
    }

    /**
     * No blur is ever drawn here, so getBackgroundBitmap falls back to the page image.
     */
    @Override
    void loadBlurBackground(Drawable bitmap) {
        return;
    }
}

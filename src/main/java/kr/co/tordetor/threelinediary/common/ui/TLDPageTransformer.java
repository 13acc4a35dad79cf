/*
 * Returns a new DepthTransformation on each call, so pagers never share an instance.
 */
package kr.co.tordetor.threelinediary.common.ui;

import androidx.viewpager.widget.ViewPager;

import kr.co.tordetor.threelinediary.common.ui.pagetransformer.DepthTransformation;

/**
 * ViewPager 페이지 전환 애니메이션
 */
public class TLDPageTransformer {

    public static ViewPager.PageTransformer getTransformer() {
        return new DepthTransformation();
    }
}

/*
 * Binds the asset views of a NativeAdView layout to a NativeAd. The constructor finds the media,
 * headline, body and call-to-action views by ID and registers each one it finds with the
 * NativeAdView. setData then fills those views from an ad and attaches the ad last. Each view is
 * optional, so a layout that lacks one simply skips it.
 */
package kr.co.tordetor.threelinediary.common.ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

public class NativeAdViewHolder {

    private final NativeAdView nativeAdView;

    private final MediaView mvMedia;
    private final TextView tvHeadline;
    private final TextView tvBody;
    private final Button btnCallToAction;

    public NativeAdViewHolder(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;

        mvMedia = (MediaView) nativeAdView.findViewById(R.id.fragment_ad_media);
        tvHeadline = (TextView) nativeAdView.findViewById(R.id.fragment_ad_headline);
        tvBody = (TextView) nativeAdView.findViewById(R.id.fragment_ad_body);
        btnCallToAction = (Button) nativeAdView.findViewById(R.id.fragment_ad_call_to_action);

        if (mvMedia != null) {
            nativeAdView.setMediaView(mvMedia);

            mvMedia.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (tvHeadline != null) {
            nativeAdView.setHeadlineView(tvHeadline);
        }
        if (tvBody != null) {
            nativeAdView.setBodyView(tvBody);
        }
        if (btnCallToAction != null) {
            nativeAdView.setCallToActionView(btnCallToAction);
        }
    }

    /**
     * A null ad leaves all views untouched. An empty headline or body leaves that view's text and
     * visibility as they were, so a reused holder keeps what it showed before.
     */
    public void setData(NativeAd ad) {
        if (ad == null) return;

        if (tvHeadline != null) {
            if (!DiaryUtils.isEmpty(ad.getHeadline())) {
                tvHeadline.setText(ad.getHeadline());
                tvHeadline.setVisibility(View.VISIBLE);
            }
        }

        if (tvBody != null) {
            if (!DiaryUtils.isEmpty(ad.getBody())) {
                tvBody.setText(ad.getBody());
                tvBody.setVisibility(View.VISIBLE);
            }
        }

        if (btnCallToAction != null) {
            btnCallToAction.setText(ad.getCallToAction());
            // A click anywhere on the ad view is forwarded to the call-to-action button.
            nativeAdView.setOnClickListener((view) -> btnCallToAction.performClick());
        }
        // This runs after the asset views have been registered and filled.
        nativeAdView.setNativeAd(ad);
    }
}

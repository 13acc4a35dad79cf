/*
 * Sells the friends subscription through a paged gallery of benefit images with a dot indicator, a
 * terms checkbox and a purchase button. On open it asks TLDBilling whether the user already has
 * the membership. A promotion or a confirmed membership shows a dialog that finishes with
 * RESULT_OK; the two handled unidentified codes show a dialog that finishes without setting a
 * result here. Purchase starts only when the terms box is checked; success reveals the completion
 * layout, and failure shows a toast unless the user canceled.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.TLDBilling;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;
import kr.co.tordetor.threelinediary.terms.FriendsTermsActivity;

public class FriendsSubscribeBillingActivity extends TLDBaseActivity {

    /**
     * Wraps one inflated gallery card whose image view shows a single benefit drawable.
     */
    static class BenefitGalleryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivImage;

        /**
         * Inflates without attaching to the parent, because the adapter adds the view to the
         * container itself.
         */
        public BenefitGalleryViewHolder(Context context, ViewGroup viewGroup) {
            this(
                    LayoutInflater.from(context).inflate(R.layout.card_friends_gallery, viewGroup, false)
            );
        }

        public BenefitGalleryViewHolder(View itemView) {
            super(itemView);

            this.ivImage = itemView.findViewById(R.id.view_holder_friends_benefit_gallery);
        }

        public void setData(@DrawableRes int drawableRes) {
            this.ivImage.setImageResource(drawableRes);
        }
    }

    /**
     * Pages through the drawables in FBCommon.DrawableArray.FRIENDS_BENEFIT_GALLERY, one card for
     * each entry.
     */
    static class BenefitGalleryAdapter extends PagerAdapter {

        private final Context mContext;

        public BenefitGalleryAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return FBCommon.DrawableArray.FRIENDS_BENEFIT_GALLERY.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The holder is not kept; only its root view is added and returned, and that view
            // serves as the page key.
            BenefitGalleryViewHolder holder = new BenefitGalleryViewHolder(mContext, container);
            holder.setData(FBCommon.DrawableArray.FRIENDS_BENEFIT_GALLERY[position]);
            container.addView(holder.itemView);

            return holder.itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key returned by instantiateItem is the page view, so it can be cast back and
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // An identity check is enough because the key and the page view are the same object.
            return view == object;
        }
    }
    /**
     * One indicator image for each gallery page, created in onCreate before any page change can
     * call updateIndicator.
     */
    private ImageView[] indicators;
    private int selectedPosition;

    private View layoutComplete;
    private CheckBox cbTermsAgreement;

    /**
     * Deselects the previous dot and selects the new one, so exactly one stays selected; for
     * example, moving from page 0 to page 1 clears dot 0 and sets dot 1.
     */
    private void updateIndicator(int position) {
        indicators[selectedPosition].setSelected(false);
        indicators[position].setSelected(true);
        selectedPosition = position;
    }

    private final TLDBilling.OnBillingListener onBillingListener = new TLDBilling.OnBillingListener() {
        @Override
        public void onBillingSuccess(Purchase purchase) {
            TLog.d("Billing.purchaseSubs.onBillingSuccess", purchase);
            // Shows the completion layout, but the screen stays open and no result is set.
            layoutComplete.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBillingFailure(int code, String errorMessage) {
            TLog.d("Billing.purchaseSubs.onBillingFailure", code, errorMessage);
            showSubsPurchaseFailure(code, errorMessage);
        }
    };

    private void showSubsPurchaseFailure(int resCode, String errorMessage) {
        // 1: the user canceled the purchase, no message needed
        if (1 != resCode) {
            showToastCenter(getString(R.string.error_msg_failure_for_purchase, getString(R.string.app_cs_email) + "\n" + resCode + ":" + errorMessage));
        }
    }

    private final TLDBilling.OnFriendsListener onFriendsListener = new TLDBilling.OnFriendsListener() {
        @Override
        public void onFriendsPromotion(MembershipVo membership) {
            showMessageDialog(
                    getString(R.string.friends_promotion_expire_date,
                            membership.getPromotionTitle(FriendsSubscribeBillingActivity.this),
                            DiaryUtils.makeLongDateOnlyString(membership.getSince())),
                    (dialog, which) -> finish(true)
            );
            layoutComplete.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFriendsConfirmed(MembershipVo membership) {
            showMessageDialog(R.string.text_error_message_friends_already_subscribes, (dialog, which) -> finish(true));
            layoutComplete.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFriendsUnidentified(int resCode, String errorMessage) {
            // Code -10000 shows the Play services message and -9999 shows the other-account
            // message with the given text; any other code shows nothing and leaves the screen
            // open.
            switch (resCode) {
                case -10000:
                    showMessageDialog(getString(R.string.common_google_play_services_enable_text, getString(R.string.activity_title_friends_subscribe_billing)), (dialog, which) -> finish());
                    break;
                case -9999:
                    showMessageDialog(getString(R.string.text_error_message_friends_subscribes_other_account, errorMessage), (dialog, which) -> finish());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_subscribe_billing);

        TLDBilling billing = TLDBilling.getInstance(this);

        this.layoutComplete = findViewById(R.id.act_friends_subscribe_billing_layout_complete);
        // Hidden until a purchase succeeds or an existing membership is found.
        this.layoutComplete.setVisibility(View.GONE);

        View btnClose = findViewById(R.id.act_friends_subscribe_billing_btn_close);
        ViewPager vpGallery = findViewById(R.id.act_friends_subscribe_billing_viewpager_gallery);
        LinearLayout galleryIndicatorLayout = findViewById(R.id.act_friends_subscribe_billing_viewpager_layout_gallery_indicator);
        ImageView galleryIndicatorSample = findViewById(R.id.act_friends_subscribe_billing_viewpager_layout_gallery_indicator__sample);

        ViewGroup.LayoutParams layoutParams = vpGallery.getLayoutParams();
        // Gives each page a 300:380 width-to-height image area, based on the screen width minus
        // side padding, then adds the vertical padding back. For example, a width of 1080 with
        // side padding of 60 each gives 960*380/300 = 1216, plus the top and bottom padding.
        // Multiplying before dividing keeps integer precision.
        layoutParams.height = (DiaryUtils.RESOLUTION.SCREEN_WIDTH_PX - vpGallery.getPaddingLeft() - vpGallery.getPaddingRight()) * 380 / 300 + vpGallery.getPaddingTop() + vpGallery.getPaddingBottom();

        // Registered before the adapter is set and before setCurrentItem, so the first jump also
        // moves the indicator.
        vpGallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        // The space between pages is half of the left padding.
        vpGallery.setPageMargin(vpGallery.getPaddingLeft() / 2);

        BenefitGalleryAdapter adapter = new BenefitGalleryAdapter(this);

        vpGallery.setAdapter(adapter);

        // selectedPosition starts at 0, so the first updateIndicator call deselects dot 0.
        this.indicators = DiaryUtils.initPagerIndicator(galleryIndicatorLayout, galleryIndicatorSample, adapter.getCount());
        this.selectedPosition = 0;

        // Opens on the second page rather than the first; the page change listener moves the
        // indicator from 0 to 1.
        vpGallery.setCurrentItem(1);

        TextView tvTermsAgreement = findViewById(R.id.act_friends_subscribe_billing_tv_terms_agreement);
        this.cbTermsAgreement = findViewById(R.id.act_friends_subscribe_billing_cb_terms_agreement);
        View btnPurchase = findViewById(R.id.act_friends_subscribe_billing_btn_purchase);

        // The terms box always starts unchecked, so each visit needs a fresh agreement before
        // purchase.
        this.cbTermsAgreement.setChecked(false);

        setSystemFont(findViewById(R.id.activity_root));
        setDiaryFont(
                findViewById(R.id.act_friends_subscribe_billing_tv_gallery_desc),
                findViewById(R.id.act_friends_subscribe_billing_tv_sticker_desc),
                findViewById(R.id.act_friends_subscribe_billing_tv_font_desc),
                findViewById(R.id.act_friends_subscribe_billing_tv_print_desc),
                findViewById(R.id.act_friends_subscribe_billing_tv_pdf_desc),
                findViewById(R.id.act_friends_subscribe_billing_tv_ad_desc),
                findViewById(R.id.act_friends_subscribe_billing_tv_cancel_guide)
        );

        btnClose.setOnClickListener(v -> onBackPressed());
        tvTermsAgreement.setOnClickListener(v -> callActivity(FriendsTermsActivity.class));
        btnPurchase.setOnClickListener(v -> {
            // Without a checked box, only a toast appears and no billing flow starts.
            if (this.cbTermsAgreement.isChecked()) {
                // The subscription product id is passed as a fixed string, and the results arrive
                // at onBillingListener.
                billing.purchaseSubs(this, "tld_subscribe_three_line_diary_friends", this.onBillingListener);
            } else {
                showToastBottom(R.string.friends_toast_agree_terms);
            }
        });

        // Runs last, after layoutComplete is assigned, because the membership callbacks show that
        // layout.
        billing.is3LineFriends(this.onFriendsListener);
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED before finishing; only the two membership dialogs call it,
     * always with true.
     */
    private void finish(boolean isSuccess) {
        if (isSuccess) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected String getScreenName() {
        return "billing_3ld_friends";
    }


}

/*
 * Binds one coupon record into a recycler row: the constructors inflate or accept the row view and
 * cache its seven child views, and setData fills them from a CouponVo. The coupon type string
 * picks the labels, the value format, the qualify line and the icon. The enrolment status decides
 * whether the whole row is dimmed and disabled.
 */
package kr.co.tordetor.threelinediary.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class CouponViewHolder extends RecyclerView.ViewHolder {

	public static final int RES_LAYOUT = R.layout.view_holder_coupon;

	private final ImageView ivImage;
	private final TextView  tvType;
	private final TextView  tvCode;
	private final TextView  tvValue;
	private final TextView  tvEvent;
	private final TextView  tvPeriod;
	private final TextView  tvQualify;

	public CouponViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
		// Inflates with attachToRoot false, since RecyclerView attaches the row itself; the parent
		// is passed only so its layout params apply.
		this(layoutInflater.inflate(RES_LAYOUT, parent, false));
	}

	public CouponViewHolder(View itemView) {
		super(itemView);

		ivImage   = itemView.findViewById(R.id.holder_coupon_iv_image);
		tvType    = itemView.findViewById(R.id.holder_coupon_tv_type);
		tvCode    = itemView.findViewById(R.id.holder_coupon_tv_code);
		tvValue   = itemView.findViewById(R.id.holder_coupon_tv_value);
		tvEvent   = itemView.findViewById(R.id.holder_coupon_tv_event);
		tvPeriod  = itemView.findViewById(R.id.holder_coupon_tv_period);
		tvQualify = itemView.findViewById(R.id.holder_coupon_tv_qualify);

		TypeFaceUtils.setSystemFont(itemView);
	}

	public void setData(CouponVo vo) {

		// A null record leaves every view as the previous bind set it.
		if (vo != null) {

			tvCode.setText(vo.getKey());
			tvEvent.setText(vo.getCpTitle());
			// The period template takes two arguments, the issue date and then the expiry date,
			// each as a long date-only string.
			tvPeriod.setText(itemView.getContext()
									 .getString(R.string.text_coupon_period,
												DiaryUtils.makeLongDateOnlyString(vo.getIssueCalendar()),
												DiaryUtils.makeLongDateOnlyString(vo.getExpireCalendar())));

			// Only these five exact, case-sensitive type strings are handled: price types format
			// the value in won, percent types as a percent, and Friends as months with no qualify
			// line.
			switch (vo.getType()) {
				case "Friends":
					tvType.setText(R.string.text_coupon_type_friends);
					tvValue.setText(itemView.getContext().getString(R.string.text_coupon_months, vo.getValue()));
					tvQualify.setVisibility(View.GONE);

					ivImage.setImageResource(R.drawable.ic_coupon_friends);
					break;

				case "GoodsPrice":
					tvType.setText(R.string.text_coupon_type_goods);
					tvValue.setText(itemView.getContext().getString(R.string.text_coupon_price_won, vo.getValue()));
					applyQualify(R.string.text_coupon_qualify_price, vo.getQualify());
					break;

				case "PrintPrice":
					tvType.setText(R.string.text_coupon_type_printbook);
					tvValue.setText(itemView.getContext().getString(R.string.text_coupon_price_won, vo.getValue()));
					// Print price coupons state their threshold with the page template, while the
					// other qualifying types use the price template.
					applyQualify(R.string.text_coupon_qualify_page, vo.getQualify());

					ivImage.setImageResource(R.drawable.ic_coupon_print);
					break;

				case "GoodsPercent":
					tvType.setText(R.string.text_coupon_type_goods);
					tvValue.setText(itemView.getContext().getString(R.string.text_coupon_percents, vo.getValue()));
					applyQualify(R.string.text_coupon_qualify_price, vo.getQualify());
					break;

				case "PrintPercent":
					tvType.setText(R.string.text_coupon_type_printbook);
					tvValue.setText(itemView.getContext().getString(R.string.text_coupon_percents, vo.getValue()));
					applyQualify(R.string.text_coupon_qualify_price, vo.getQualify());

					ivImage.setImageResource(R.drawable.ic_coupon_print);
					break;
			}

			// Only the exact status ENROLLED gives an opaque, enabled row; any other status,
			// including null, gives alpha 0.5 and a disabled row.
			if ("ENROLLED".equals(vo.getStatus())) {
				itemView.setAlpha(1.f);
				itemView.setEnabled(true);
			}
			else {
				itemView.setAlpha(.5f);
				itemView.setEnabled(false);
			}

		}

	}

	/** Shows the qualifying condition only when it is positive. */
	private void applyQualify(@StringRes int typeResId, long qualify) {
		if (0 < qualify) {
			tvQualify.setText(itemView.getContext().getString(typeResId, qualify));
			tvQualify.setVisibility(View.VISIBLE);
		}
		else {
			tvQualify.setVisibility(View.GONE);
		}
	}
}

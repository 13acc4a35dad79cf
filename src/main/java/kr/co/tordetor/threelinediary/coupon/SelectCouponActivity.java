/*
 * Reuses the coupon list screen to pick one coupon: the caller's intent supplies the select type
 * and the current coupon, and the chosen CouponVo comes back under the RESULT_OK extra that parse
 * reads.
 */
package kr.co.tordetor.threelinediary.coupon;

import android.content.Intent;
import android.view.View;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class SelectCouponActivity extends CouponListActivity {

	public static final String EXTRA_KEY_STRING_SELECT_TYPE = "extra_key_string_select_type";
	public static final String EXTRA_KEY_OBJECT_COUPON      = "extra_key_object_coupon";

	public static final String RESULT_KEY_OBJECT_COUPON = "result_extra_key_object_coupon";

	/**
	 * Callers can pass onActivityResult data straight in; a null intent or a missing extra yields
	 * null.
	 */
	public static CouponVo parse(Intent data) {
		if (data != null) {
			return (CouponVo) data.getSerializableExtra(RESULT_KEY_OBJECT_COUPON);
		}
		return null;
	}

	private View btnSelect;

	@Override
	protected void initLayout() {
		super.initLayout();

		btnSelect = findViewById(R.id.act_coupons_list_btn_select);
	}

	@Override
	protected void initRecyclerView() {

		Intent intent = getIntent();

		// The adapter gets the btnSelect view found in initLayout and a callback that returns the
		// given coupon as the result and closes.
		mCouponAdapter = new CouponSelectAdapter(intent.getStringExtra(EXTRA_KEY_STRING_SELECT_TYPE),
												 (CouponVo) intent.getSerializableExtra(EXTRA_KEY_OBJECT_COUPON),
												 btnSelect, vo -> {
			Intent data = new Intent();
			data.putExtra(RESULT_KEY_OBJECT_COUPON, vo);
			setResult(RESULT_OK, data);
			finish();
		});

		mRecyclerView.setAdapter(mCouponAdapter);
	}

	@Override
	protected String getScreenName() {
		return "coupon_select";
	}
}

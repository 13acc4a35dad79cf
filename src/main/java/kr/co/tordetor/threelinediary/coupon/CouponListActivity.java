/*
 * Lists the current user's coupons and lets them add a new one through AddCouponActivity. onCreate
 * builds the layout, then the adapter, then starts the load, because loadMyCouponList needs the
 * adapter. Coupons arrive one by one through addItem, and the size callback marks the end of the
 * load. A coupon returned by the add screen is inserted directly, with no reload.
 */
package kr.co.tordetor.threelinediary.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class CouponListActivity extends TLDBaseActivity {

    /**
     * Request code for AddCouponActivity, checked in onActivityResult together with RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD_COUPON = 1000;


    protected TLDRecyclerView mRecyclerView;
    protected CouponAdapter mCouponAdapter;

    @Override
    protected String getScreenName() {return "coupon_list";}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_list);

        initLayout();
        initRecyclerView();

        loadMyCouponList();
    }

    protected void initLayout() {
        View btnBack = findViewById(R.id.act_coupons_list_btn_back);
        View btnAddCoupon = findViewById(R.id.act_coupons_list_btn_add_coupon);

        this.mRecyclerView = (TLDRecyclerView) findViewById(R.id.act_coupons_list_recyclerview);
        this.mRecyclerView.setEmptyView(findViewById(R.id.act_coupons_list_tv_nodata));

        setSystemFont(findViewById(R.id.activity_root));

        btnBack.setOnClickListener(view -> onBackPressed());
        btnAddCoupon.setOnClickListener(view -> callCouponAddActivity());
    }

    protected void initRecyclerView() {
        this.mCouponAdapter = new CouponAdapter();
        this.mRecyclerView.setAdapter(this.mCouponAdapter);
    }

    private void loadMyCouponList() {
        // Guards against being called before initRecyclerView has created the adapter.
        if (this.mCouponAdapter == null) {
            return;
        }

        showProgress();
        // Old rows are removed before the query, so a new load replaces the list instead of
        // merging into it.
        this.mCouponAdapter.clear();
        DBUtils.getCouponHelper().queryMyCouponList(new MultipleItemCallback<CouponVo>() {
            @Override public void addItem(final CouponVo vo) {
                mCouponAdapter.insert(vo);
            }

            @Override
            public void size(final long count) {
                hideProgress();
                mCouponAdapter.notifyDataSetChanged();
            }
        });
    }

    private void callCouponAddActivity() {
        callActivityForResult(AddCouponActivity.class, REQUEST_CODE_ADD_COUPON);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The new coupon is inserted through the adapter's update-or-add logic, so a coupon that
        // is already listed is updated rather than shown twice.
        if (RESULT_OK == resultCode && REQUEST_CODE_ADD_COUPON == requestCode) {
            final CouponVo coupon = AddCouponActivity.parse(data);
            if (this.mCouponAdapter != null && coupon != null) {
                this.mCouponAdapter.insert(coupon);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Shows one terms document on a shared screen. onCreate inflates the common layout, binds the
 * close button and two text views, then sets the subclass's title and asks the preference helper
 * for the provision matching the subclass's type key. A progress indicator stays up until the
 * callback reports success or failure.
 */
package kr.co.tordetor.threelinediary.terms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;

public abstract class BaseTermsActivity extends BaseCompatActivity {

    private TextView tvTitle;
    private TextView tvTerms;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);

        // initLayout must run before the title and terms are set, because tvTitle and tvTerms stay
        // null until it assigns them.
        initLayout();

        tvTitle.setText(getActivityTitle());
        loadTerms(getTermType());
    }

    private void initLayout() {
        View btnBack = findViewById(R.id.act_terms_base_iv_close_btn);
        tvTitle = findViewById(R.id.act_terms_base_tv_title);
        tvTerms = findViewById(R.id.act_terms_base_tv_terms);

        setSystemFont(findViewById(R.id.activity_root));

        btnBack.setOnClickListener((v) -> onBackPressed());
    }


    private void loadTerms(@NonNull String type) {
        showProgress();

        // The type key picks which provision text is fetched. On success the returned item
        // replaces the text in tvTerms and the progress indicator is hidden.
        DBUtils.getPreferenceHelper().getProvision(type, new SingleItemCallback<String>() {
            @Override
            public void getItem(String item) {
                tvTerms.setText(item);

                hideProgress();
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                // On failure tvTerms keeps whatever text it already had, the progress indicator
                // is hidden and the alert is shown.
                hideProgress();
                showNetworkErrorAlertDialog();
            }
        });
    }


    @StringRes
    protected abstract int getActivityTitle();

    /**
     * The key passed to getProvision. Each subclass returns a fixed string such as "location".
     */
    @NonNull
    protected abstract String getTermType();
}

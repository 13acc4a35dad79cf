/*
 * Collects the options for a printed diary book and runs its payment in an embedded WebView. On
 * creation it fetches the print service setting asynchronously. When that setting is active, it
 * fills a two-page ViewPager with the selection fragment at index 0 and the list fragment at index
 * 1; otherwise an alert closes the activity. callSweetBookBillingPage records a print request,
 * POSTs it to the setting's billing URL and shows the WebView. Its WebViewClient hands non-web
 * schemes to other apps and watches for the result URL, which hides the WebView and asks the
 * server to build the PDF. Between these steps the WebView's tag holds the pending request key, so
 * cancelling can mark that request "Canceled".
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.util.Base64Utils;

import java.net.URISyntaxException;
import java.util.Calendar;

import kr.co.tordetor.threelinediary.FriendsSubscribeBillingActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.restapi.RestCallback;
import kr.co.tordetor.threelinediary.common.restapi.RestManager;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.PrintBookVo;
import kr.co.tordetor.threelinediary.common.vo.service.print.ServicePrintBookVo;

/**
 * 인쇄용 PDF 생성을 위한 Extra PDF 관련정보를 사용자로 부터 수집하는 액티비티
 */
public class PrintBookActivity extends TLDBaseActivity {
    /**
     * Intent extra holding the DiaryBookVo to print; onCreate reads it and passes it to the
     * selection fragment.
     */
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";
    /**
     * Request code that onActivityResult matches to deliver file-chooser results back to the
     * WebView.
     */
    private static final int REQUEST_CODE_SELECT_ATTACH_FILE = 2000;
    private static final int REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING = 1000;
    private static final int TAB_INDEX_HOME = 0;
    private static final int TAB_INDEX_STORAGE = 1;
    private ListPrintBookFragment mListPrintBookFragment;
    private SelectPrintBookFragment mSelectPrintBookFragment;
    /**
     * Set only inside the setting callback in onCreate; callSweetBookBillingPage reads its version
     * and billing URL, so billing must not start before that callback has run.
     */
    private ServicePrintBookVo serviceSetting;
    /**
     * Pending WebView file-chooser callback, stored by onShowFileChooser and cleared once
     * onActivityResult has delivered the picked files.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private View tabHome;
    private View tabStorage;

    ViewPager vpFragment;
    private PrintBookPagerAdapter adapter;


    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printbook);
        initLayout();
        showProgress();

        // The fetch is asynchronous, so the progress shown above stays up until getItem runs,
        // either directly or through onException.
        DBUtils.getPreferenceHelper().getPrintbookServiceSetting(new SingleItemCallback<ServicePrintBookVo>() {
            @Override
            public void getItem(ServicePrintBookVo item) {
                PrintBookActivity.this.serviceSetting = item;

                if (serviceSetting.isActivated()) {
                    // Read only when the service is active, because the fragments that need the
                    // book are built only in this branch.
                    DiaryBookVo targetBook = (DiaryBookVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_DIARY);

                    mSelectPrintBookFragment = SelectPrintBookFragment.newInstance(targetBook, item);
                    mListPrintBookFragment = ListPrintBookFragment.newInstance(item);

                    adapter = new PrintBookPagerAdapter(getSupportFragmentManager(), mSelectPrintBookFragment, mListPrintBookFragment);
                    vpFragment.setAdapter(adapter);
                } else {
                    showMessageAlertDialog(R.string.service_under_inspections_pdf, (dialogInterface, i) -> finish());
                }

                hideProgress();
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                // Fallback setting used when the fetch fails. Calendar.MONTH is zero-based, so the
                // version becomes 1–12; for example, March gives 2 + 1 = 3.
                ServicePrintBookVo item = new ServicePrintBookVo();
                item.setVer(ServerTime.currentCalendar().get(Calendar.MONTH) + 1);



                item.setDefaultCoverThumb("/stores/images/bookCover/2002_thumb.jpg");

                // Routes the fallback through the same path as a successful fetch, so whether the
                // pages appear depends on this fresh object's isActivated().
                getItem(item);
            }
        });

    }

    private void initLayout() {
        setSystemFont(findViewById(R.id.activity_root));

        View btnClose = findViewById(R.id.printbook_topbar_btn_close);
        tabHome = findViewById(R.id.printbook_home);
        tabStorage = findViewById(R.id.printbook_storage);
        vpFragment = (ViewPager) findViewById(R.id.printbook_view_pager);
        webView = (WebView) findViewById(R.id.printbook_web_view);

        // With only two pages, a limit of 2 keeps both fragments attached while the user switches
        // tabs.
        vpFragment.setOffscreenPageLimit(2);
        vpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the home tab. Both tabs are set on every change, so exactly one of
                // them stays selected.
                if (i == 0) {
                    tabHome.setSelected(true);
                    tabStorage.setSelected(false);
                } else {
                    tabHome.setSelected(false);
                    tabStorage.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // onPageSelected is not called for the initial page, so the home tab is marked here to
        // match page 0.
        tabHome.setSelected(true);
        tabHome.setOnClickListener((v) -> {
            vpFragment.setCurrentItem(TAB_INDEX_HOME);
        });
        tabStorage.setOnClickListener((v) -> {
            vpFragment.setCurrentItem(TAB_INDEX_STORAGE);
        });

        btnClose.setOnClickListener((v) -> {
            onBackPressed();
        });
    }


    void callSweetBookBillingPage(DiaryBookVo targetBook, int pageSize, int pageCount, int couponPriceWon, BookCoverVo cover, CouponVo couponVo) {
        // Clears any earlier pending key first, so that if the early return below is taken,
        // cancelBillingWebView has no stale request to mark.
        webView.setTag(null);
        if (FBCommon.getCurrentDiaryUser() == null) {
            return;
        }
        // Creates the print request record. Its key is posted as ON and, at the end of this
        // method, stored as the WebView tag.
        PrintBookVo printBookVo = DBUtils.getStoreHelper().requestGeneratingBookPdf(serviceSetting.getVer(), FBCommon.getCurrentDiaryUser(), targetBook, pageSize, pageCount, couponPriceWon, cover, couponVo);
        TLog.d(1, "callSweetBookBillingPage", new Object[]{printBookVo.toString()});
        webView.getSettings().setJavaScriptEnabled(true);

        // Built in advance but shown only when no app handles the ispmobile scheme. Either button
        // finishes the activity.
        final AlertDialog alertIsp = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치", (dialog, which) -> {
                    webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                    finish();
                })
                .setNegativeButton("취소", (dialog, which) -> {
                    Toast.makeText(PrintBookActivity.this, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                }).create();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                TLog.d(1, "callSweetBookBillingPage", new Object[]{"URL : " + url});
                // An empty URL is left to the WebView's default handling.
                if (DiaryUtils.isEmpty(url)) {
                    return false;
                } else if (url.startsWith(serviceSetting.getBillingUrl())) {
                    TLog.d(1, "callSweetBookBillingPage", new Object[]{"SWEET_BILLING_URL"});
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector limit the
                        // launch to activities that accept browsable links, instead of a component
                        // named inside the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        TLog.d(1, "callSweetBookBillingPage", new Object[]{"intent getDataString : " + intent.getDataString()});
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException ex) {
                        TLog.e("callSweetBookBillingPage", new Object[]{"URI syntax error : " + url + ":" + ex.getMessage()});
                        return false;
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the link and it uses the ispmobile scheme, the
                        // pending order is cancelled and the install prompt is shown.
                        if (url.startsWith("ispmobile://")) {
                            cancelBillingWebView();
                            alertIsp.show();
                            return true;
                        } else if (url.startsWith("intent")) {
                            try {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                String packagename = intent.getDataString();
                                Intent next = new Intent(Intent.ACTION_VIEW);
                                next.setData(Uri.parse(packagename));
                                startActivity(next);
                                return true;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                try {
                                    Intent parsed = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                    marketIntent.setData(Uri.parse("market://details?id=" + parsed.getPackage()));
                                    startActivity(marketIntent);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                return true;
                            }
                        }
                    }
                } else {
                    // On the result URL, completeBillingWebView clears the tag before anything
                    // else, so this order is never later marked Canceled. The PDF build is
                    // requested only when result is "ok" or "pending"; for example, result=ok
                    // starts it, while any other value just closes the WebView.
                    if (url.startsWith("https://billing-result.example/sweetbookresult")) {
                        completeBillingWebView();
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            String bill_result = uri.getQueryParameter("result");
                            TLog.d(1, "DB_KEY_BILL_STATUS", new Object[]{bill_result});
                            if ("ok".equals(bill_result) || "pending".equals(bill_result)) {
                                callBuildPrintBookPdfRequest(targetBook, printBookVo);
                            }
                        }
                        return super.shouldOverrideUrlLoading(view, url);

                    } else if (url.equals("https://cloud.sweetbook.com/400.html")) {
                        cancelBillingWebView();
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only one chooser request is kept at a time, so an unanswered earlier callback is
                // answered with null before the new one replaces it.
                if (null != mFilePathCallback) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_SELECT_ATTACH_FILE);
                return true;
            }
        });


        // Form body built from the stored request record rather than directly from this method's
        // arguments.
        String postData =
                "UD=" + printBookVo.getRequesterId() +
                        "&ON=" + printBookVo.getKey() +
                        "&PN=" + printBookVo.getSize() +
                        "&coverid=" + printBookVo.getCover() +
                        "&DC=" + printBookVo.getDc();

        // The coupon discount fields are sent only when the request carries a coupon.
        if (DiaryUtils.isFilled(printBookVo.getCoupon())) {
            postData += ("&DCW=" + printBookVo.getDcWon() + "&coupon=" + DiaryUtils.parseString(printBookVo.getCoupon()));
        }

        // The formatted title is flattened to a single line and URL-safe Base64 encoded, so its
        // characters cannot mix with the form's & and = separators.
        postData += ("&DT=" + Base64Utils.encodeUrlSafe(DiaryUtils.convertSingleline(getString(R.string.diary_viewholder_title_diary, printBookVo.getDiaryTitle())).getBytes()));

        TLog.d(1, "callSweetBookBillingPage", new Object[]{serviceSetting.getBillingUrl(), postData});

        // postUrl sends the body as an HTTP POST, which loads the billing page with this order's
        // data.
        webView.postUrl(serviceSetting.getBillingUrl(), postData.getBytes());

        // The tag and visibility set here are what onBackPressed and cancelBillingWebView read to
        // find and cancel this order.
        webView.setTag(printBookVo.getKey());
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * PDF 파일 생성을 WAS에 요청도록 한다.
     *
     * @param printBookVo
     */
    private void callBuildPrintBookPdfRequest(DiaryBookVo book, PrintBookVo printBookVo) {
        showProgress();

        // The build request is sent only from PdfTextCR's completion callback, after it has been
        // given the two preview TextViews and the book.
        new DiaryUtils.PdfTextCR((TextView) findViewById(R.id.merge_pdf_preview_cover), (TextView) findViewById(R.id.merge_pdf_preview_page), book, () -> {
            // The REST callbacks switch to the UI thread through runOnUiThread before touching the
            // progress indicator, dialogs or pager.
            RestManager.getInstance().buildPrintBookPdf(printBookVo, new RestCallback() {
                @Override
                public void onFailure(Exception e) {
                    TLog.d(1, "onFailure : ", new Object[]{e});

                    runOnUiThread(() -> {
                        hideProgress();
                        showMessageAlertDialog(getString(R.string.error_msg_failure_to_load_user_info, getString(R.string.app_cs_email)) + "\n" + e.getMessage());
                    });
                }

                @Override
                public void onSuccess(String json) {
                    runOnUiThread(() -> {
                        hideProgress();
                        // After the server accepts the build, the user is taken to the storage
                        // page.
                        vpFragment.setCurrentItem(TAB_INDEX_STORAGE);
                    });
                }
            });
        });
    }


    @Override
    public void onBackPressed() {
        // While the billing WebView is showing, back asks for confirmation and only hides the
        // WebView and cancels the order; the activity itself stays open.
        if (webView.getVisibility() == View.VISIBLE) {
            showSimpleMessageDialog(R.string.temp_cancel_order_printing_book, (dialog, which) -> {
                cancelBillingWebView();
            });
        } else {
            super.onBackPressed();
        }
    }

    public void openFriendsSubscribeActivity() {
        FBAnalytics.logOpenFriendsBillingActivity(this, "Pdf");
        callActivityForResult(FriendsSubscribeBillingActivity.class, REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING);
    }

    @Override
    protected String getScreenName() {
        return "printbook";
    }

    private void cancelBillingWebView() {
        // Reads the pending request key. If it is present, that request's bill status is set to
        // "Canceled" before the WebView is hidden and the key is cleared.
        String requestId = String.valueOf(webView.getTag());
        TLog.d(1, "cancelBillingWebView :: requestId", new Object[]{requestId});
        if (!DiaryUtils.isEmpty(requestId)) {
            DBUtils.getStoreHelper().updatePrintBookBillStatus(requestId, "Canceled");
        }
        webView.setVisibility(View.GONE);
        webView.setTag(null);
    }

    private void completeBillingWebView() {
        TLog.d(1, "completeBillingWebView", new Object[0]);
        webView.setVisibility(View.GONE);
        webView.setTag(null);
        // performClick runs the storage tab's listener, which moves the pager to index 1.
        tabStorage.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        // Only successful file-chooser results that carry an intent are delivered to the WebView
        // here; every other result goes to the superclass.
        if (null != intent && resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_ATTACH_FILE) {
            // From Lollipop on, parseResult extracts the chosen URIs; older versions take only the
            // single data URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            } else {
                results = new Uri[]{intent.getData()};
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Fixed two-page adapter that returns the fragment instances passed in rather than creating
     * new ones. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
     * state.
     */
    static class PrintBookPagerAdapter extends FragmentPagerAdapter {
        final BaseV4Fragment fragment1;
        final BaseV4Fragment fragment2;

        PrintBookPagerAdapter(FragmentManager fm, BaseV4Fragment fragment1, BaseV4Fragment fragment2) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragment1 = fragment1;
            this.fragment2 = fragment2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 returns the first fragment; any other position returns the second.
            if (position == 0) {
                return fragment1;
            }

            return fragment2;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}

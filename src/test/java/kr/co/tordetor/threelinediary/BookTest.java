/*
 * Robolectric tests for the PDF download and print-book order screens. They seed diaries, pages,
 * covers, print settings and earlier PDF records through CouponTest.write, then start each screen
 * with a diary extra and drive its dialogs and tabs by clicking. A Play subscription is faked
 * through BillingClient.setTestPurchases and cleared after every test. startAsSubscriber resets
 * the billing singleton by reflection so the next launch reads the fake purchase. Work the screens
 * hand to background threads is awaited with await, which idles the main looper until a condition
 * holds.
 */
package kr.co.tordetor.threelinediary;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBilling;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.MakingBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.PrintBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.coupon.SelectCouponActivity;
import kr.co.tordetor.threelinediary.diaries.diary.pdf.DownloadPDFActivity;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.DetailCoverViewerActivity;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.PrintBookActivity;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.SelectBookCoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * The order id written into the fake purchase JSON in startAsSubscriber.
     */
    static final String ORDER_ID = "GPA.9999-0000";
    /**
     * Database address passed to CouponTest.read and write for book orders and cover groups.
     */
    static final String STORE_DB = "https://store-db.example";
    /**
     * Database address under which the print service settings are written, per language code.
     */
    static final String SETTINGS_DB = "https://settings-store.example";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. The L suffix makes the product a
     * long.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void noPurchases() {
        BillingClient.setTestPurchases(new ArrayList<>());
    }

    @Test
    public void pdfOfADiaryIsBuiltForAMemberDownloadedAndListedOnReopening() throws Exception {
        DiaryUserVo me = StartTest.signUp("pdf1@example.com", "secret12", "Pdf");
        DiaryBookVo diary = diaryWithPages(me, "Book days", 2);
        Activity main = startAsSubscriber();
        // Camera and external storage permissions are granted so the download is allowed to write
        // the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadPDFActivity pdf = pdfScreen(diary);

        requestPdf(pdf);
        ViewPager pager = pdf.findViewById(R.id.download_pdf_view_pager);
        await(() -> pager.getCurrentItem() == 1);
        ListView list = storageList(pdf);
        assertEquals(1, list.getAdapter().getCount());
        MakingBookVo book = (MakingBookVo) list.getAdapter().getItem(0);
        assertEquals("Done", book.getStatus());
        assertEquals("google", book.getProvider());
        assertEquals(me.getKey(), book.getRequesterId());
        list.getChildAt(0).findViewById(R.id.view_item_makingbook_button_download).performClick();
        NotificationManager notifications = (NotificationManager) pdf.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until a notification has been posted under id 2, which the download reports on.
        await(() -> shadowOf(notifications).getNotification(2) != null);

        Notification done = shadowOf(notifications).getNotification(2);
        assertEquals(pdf.getString(R.string.notification_message_download_completed), shadowOf(done).getContentTitle().toString());
        try (PDDocument file = Loader.loadPDF(new File(shadowOf(done).getContentText().toString()))) {
            assertEquals(2, file.getNumberOfPages());
            String text = new PDFTextStripper().getText(file);
            assertTrue(text, text.contains("Line 1") && text.contains("Line 2"));
        }

        // Opened again from the settings, it lists the earlier PDF, whose record comes before the tab's view.
        pdf = SettingsTest.open(SettingsTest.openSettings(main), R.id.act_setting_tv_download_pdf, DownloadPDFActivity.class);
        pdf.findViewById(R.id.download_pdf_storage).performClick();
        StartTest.idle();
        assertEquals(1, storageList(pdf).getAdapter().getCount());
    }

    @Test
    public void pdfIsRefusedToNonMembersAndBeyondTwoAMonth() throws Exception {
        DiaryUserVo me = StartTest.signUp("pdf3@example.com", "secret12", "Pdf");
        DiaryBookVo diary = diaryWithPages(me, "Free days", 2);
        AppStart.launch();
        DownloadPDFActivity pdf = pdfScreen(diary);
        pdf.findViewById(R.id.fragment_download_pdf_home_btn_create).performClick();
        StartTest.idle();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.merge_dialog_friends_wannabe_layout).getVisibility());
        assertNull(pdf.getSupportFragmentManager().findFragmentByTag("MessageDialog"));

        // seedPdf stamps records with the current user id, so it runs only after this second
        // sign-up.
        me = StartTest.signUp("pdf4@example.com", "secret12", "Pdf");
        diary = diaryWithPages(me, "Busy days", 2);
        startAsSubscriber();
        pdf = pdfScreen(diary);
        seedPdf("made-1", "Done", ServerTime.currentTimeMillis());
        seedPdf("made-2", "In Progress", ServerTime.currentTimeMillis());
        pdf.findViewById(R.id.fragment_download_pdf_home_btn_create).performClick();
        StartTest.idle();
        assertEquals(pdf.getString(R.string.description_for_download_pdf_limit, 2), CouponTest.dialogMessage(pdf, "MessageDialog"));
        assertTrue(ComplaintTest.ofDiary(CouponTest.read("", "stores/books/reservePdf"), diary.getKey()).isEmpty());
    }

    @Test
    public void failedBuildOfThePdfIsReported() throws Exception {
        DiaryUserVo me = StartTest.signUp("pdf5@example.com", "secret12", "Pdf");
        DiaryBookVo diary = diaryWithPages(me, "Lost days", 2);
        startAsSubscriber();
        DownloadPDFActivity pdf = pdfScreen(diary);
        CouponTest.write("", "pages/" + diary.getKey(), null); // the diary is gone by the time the server builds
        requestPdf(pdf);

        await(() -> CouponTest.dialogMessage(pdf, "NetworkErrorAlertDialog") != null);
        assertEquals(pdf.getString(R.string.network_failure_message), CouponTest.dialogMessage(pdf, "NetworkErrorAlertDialog"));
        assertEquals(0, ((ViewPager) pdf.findViewById(R.id.download_pdf_view_pager)).getCurrentItem());
    }

    /** Made again, as on a rotation, the PDF screen lists its books on the tab it shows; a download goes on after the screen is left. */
    @Test
    public void pdfScreenMadeAgainListsItsBooksAndADownloadOutlivesIt() throws Exception {
        // The screen is recreated after a PDF is made and still lists one book. The download is
        // started and the screen destroyed at once, and the test waits until a file named for the
        // diary appears in the document folder.
        DiaryUserVo me = StartTest.signUp("pdf6@example.com", "secret12", "Pdf");
        DiaryBookVo diary = diaryWithPages(me, "Kept days", 2);
        startAsSubscriber();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadPDFActivity.class)
                .putExtra(DownloadPDFActivity.EXTRA_KEY_OBJECT_DIARY, diary);
        ActivityController<DownloadPDFActivity> screen = Robolectric.buildActivity(DownloadPDFActivity.class, intent).setup();
        StartTest.idle();
        requestPdf(screen.get());
        ViewPager pager = screen.get().findViewById(R.id.download_pdf_view_pager);
        await(() -> pager.getCurrentItem() == 1);

        screen.recreate();
        StartTest.idle();
        ListView list = storageList(screen.get());
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.view_item_makingbook_button_download).performClick();
        File folder = new File(DiaryUtils.getDocumentFilePath());
        // Files from earlier runs with "Kept" in the name are removed, so the single file awaited
        // below must be written after this point, once the screen is gone.
        for (File earlier : folder.listFiles((dir, name) -> name.contains("Kept"))) earlier.delete();
        screen.pause().stop().destroy();
        await(() -> folder.exists() && folder.list((dir, name) -> name.contains("Kept")).length == 1);
    }

    @Test
    public void printBookIsOrderedWithCoverAndCouponAndBuiltByTheServerAfterPayment() throws Exception {
        DiaryUserVo me = StartTest.signUp("print1@example.com", "secret12", "Printer");
        DiaryBookVo diary = diaryWithPages(me, "Print days", 30);
        CouponTest.enrollCoupon("PRINT0000009", "PrintPrice", "ENROLLED");
        // The order window opened two days ago and closes a day from now, so ordering is allowed.
        seedPrintService(ServerTime.currentTimeMillis() + DAY);
        seedCover();
        AppStart.launch();
        PrintBookActivity print = printScreen(diary);

        print.findViewById(R.id.fragment_printbook_select_layout_page_range).performClick();
        StartTest.idle();
        CouponTest.click(print, "selectPageRangeDialogFragment", R.id.fragment_printbook_select_dlg_range_btn_confirm);
        print.findViewById(R.id.fragment_printbook_select_layout_cover_type).performClick();
        StartTest.idle();
        DialogFragment types = (DialogFragment) print.getSupportFragmentManager().findFragmentByTag("SelectDialogSimple");
        ((ListView) types.getDialog().findViewById(R.id.dialog_select_listview)).performItemClick(null, 1, 0); // softcover
        StartTest.idle();

        print.findViewById(R.id.fragment_printbook_select_layout_cover_design).performClick();
        // getNextStartedActivityForResult keeps the request, so receiveResult below can match the
        // covers screen's result to it.
        Intent coverIntent = shadowOf(print).getNextStartedActivityForResult().intent;
        SelectBookCoverActivity covers = Robolectric.buildActivity(SelectBookCoverActivity.class, coverIntent).setup().get();
        StartTest.idle();
        RecyclerView coverList = covers.findViewById(R.id.select_book_cover_recyclerview);
        // Laid out so getChildAt returns the cover rows.
        CouponTest.layout(coverList);
        coverList.getChildAt(1).findViewById(R.id.item_cover_thumb).performClick();
        Intent detailIntent = shadowOf(covers).getNextStartedActivity();
        DetailCoverViewerActivity detail = Robolectric.buildActivity(DetailCoverViewerActivity.class, detailIntent).setup().get();
        assertFalse(detail.isFinishing());
        // The detail viewer opened from the thumbnail stays open and pages through 3 images.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewer_cover_detail_viewpager)).getAdapter().getCount());
        coverList.getChildAt(1).performClick();
        covers.findViewById(R.id.select_book_cover_btn_done).performClick();
        shadowOf(print).receiveResult(coverIntent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());

        print.findViewById(R.id.fragment_printbook_select_layout_coupon).performClick();
        Intent couponIntent = shadowOf(print).getNextStartedActivityForResult().intent;
        SelectCouponActivity coupons = Robolectric.buildActivity(SelectCouponActivity.class, couponIntent).setup().get();
        StartTest.idle();
        RecyclerView couponList = coupons.findViewById(R.id.act_coupons_list_recyclerview);
        CouponTest.layout(couponList);
        couponList.getChildAt(0).performClick();
        coupons.findViewById(R.id.act_coupons_list_btn_select).performClick();
        shadowOf(print).receiveResult(couponIntent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        StartTest.idle();

        print.findViewById(R.id.fragment_printbook_select_btn_create).performClick();
        StartTest.idle();
        WebView web = print.findViewById(R.id.printbook_web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        String orderKey = (String) web.getTag();
        Map<?, ?> order = (Map<?, ?>) CouponTest.read(STORE_DB, "order/book/" + orderKey);
        assertEquals(me.getKey(), order.get("requesterId"));
        assertEquals("cover-1", order.get("cover"));
        assertEquals("PRINT0000009", order.get("coupon"));
        assertEquals(1L, order.get("dcWon"));
        assertEquals(10L, order.get("dc"));

        // The payment page ends by loading the result address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://billing-result.example/sweetbookresult?result=ok");
        ViewPager pager = print.findViewById(R.id.printbook_view_pager);
        await(() -> pager.getCurrentItem() == 1 && "Done".equals(CouponTest.read(STORE_DB, "order/book/" + orderKey + "/status")));
        assertEquals(View.GONE, web.getVisibility());
        print = printScreen(diary);
        print.findViewById(R.id.printbook_storage).performClick();
        StartTest.idle();
        ListView books = print.findViewById(R.id.fragment_printbook_storage_listview);
        assertEquals(1, books.getAdapter().getCount());
        assertEquals(orderKey, ((PrintBookVo) books.getAdapter().getItem(0)).getKey());
    }

    @Test
    public void printOrderNeedsThirtyPagesAnOpenOrderWindowAndPayment() throws Exception {
        DiaryUserVo me = StartTest.signUp("print2@example.com", "secret12", "Printer");
        DiaryBookVo thin = diaryWithPages(me, "Thin days", 29);
        seedPrintService(ServerTime.currentTimeMillis() + DAY);
        AppStart.launch();
        PrintBookActivity print = printScreen(thin);
        print.findViewById(R.id.fragment_printbook_select_layout_page_range).performClick();
        StartTest.idle();
        assertEquals(print.getString(R.string.dialog_message_printbook_minimum_size), CouponTest.dialogMessage(print, "SimpleMessageAlertDialog"));
        assertNull(print.getSupportFragmentManager().findFragmentByTag("selectPageRangeDialogFragment"));
        print.findViewById(R.id.fragment_printbook_select_btn_create).performClick();
        StartTest.idle();
        assertEquals(View.GONE, print.findViewById(R.id.printbook_web_view).getVisibility());

        seedPrintService(ServerTime.currentTimeMillis() - DAY);
        print = printScreen(thin);
        assertEquals(View.GONE, print.findViewById(R.id.fragment_printbook_select_layout_order).getVisibility());
        assertEquals(View.GONE, print.findViewById(R.id.fragment_printbook_select_btn_create).getVisibility());
        assertTrue(ComplaintTest.ofDiary(CouponTest.read(STORE_DB, "order/book"), thin.getKey()).isEmpty());
    }

    /** The print book screen as DiaryActivity opens it for one diary. */
    static PrintBookActivity printScreen(DiaryBookVo diary) {
        // The diary goes in as an extra under the screen's own key, which it reads on creation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintBookActivity.class)
                .putExtra(PrintBookActivity.EXTRA_KEY_OBJECT_DIARY, diary);
        PrintBookActivity print = Robolectric.buildActivity(PrintBookActivity.class, intent).setup().get();
        StartTest.idle();
        return print;
    }

    void seedPrintService(long closes) {
        // The window opens two days before now and closes at the given time. Calling it again
        // writes the same path, which is how the second half of the print order test closes the
        // window.
        Map<String, Object> service = new HashMap<>();
        service.put("activated", true);
        service.put("orderOpenTime", ServerTime.currentTimeMillis() - 2 * DAY);
        service.put("orderCloseTime", closes);
        service.put("ver", 7);
        service.put("billingUrl", "https://billing.example/pay");
        service.put("opt", Collections.singletonMap("hardcover", 5000));
        CouponTest.write(SETTINGS_DB, FBCommon.Langcode.getSupportedDeviceLangCode() + "/service/printbook", service);
    }

    static void seedCover() {
        // One cover group, "group-1", holding one cover, "cover-1". This is the key the order
        // records when that cover is chosen.
        Map<String, Object> cover = new HashMap<>();
        cover.put("seq", 1);
        cover.put("title", langPack("Blue"));
        cover.put("thumb", "covers/1-thumb.jpg");
        cover.put("full", "covers/1-full.jpg");
        cover.put("front", "covers/1-front.jpg");
        cover.put("back", "covers/1-back.jpg");
        Map<String, Object> group = new HashMap<>();
        group.put("seq", 1);
        group.put("title", langPack("Classic"));
        group.put("coverList", Collections.singletonMap("cover-1", cover));
        CouponTest.write(STORE_DB, "items/bookCover/group-1", group);
    }

    static Map<String, Object> langPack(String name) {
        // Wraps a name as {"map": {languageCode: name}} for the supported device language.
        return Collections.singletonMap("map", Collections.singletonMap(FBCommon.Langcode.getSupportedDeviceLangCode(), name));
    }

    /** The PDF screen as DiaryActivity opens it for one diary. */
    static DownloadPDFActivity pdfScreen(DiaryBookVo diary) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadPDFActivity.class)
                .putExtra(DownloadPDFActivity.EXTRA_KEY_OBJECT_DIARY, diary);
        DownloadPDFActivity pdf = Robolectric.buildActivity(DownloadPDFActivity.class, intent).setup().get();
        StartTest.idle();
        return pdf;
    }

    /** Starts the app, as a new process would, for the signed-in user who owns a Play subscription. */
    static Activity startAsSubscriber() throws Exception {
        // A single fake purchase of the friends subscription. purchaseToken and the signature are
        // only placeholders the fake accepts.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"" + ORDER_ID + "\",\"productId\":\"tld_subscribe_three_line_diary_friends\","
                        + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-9\"}", "sig")));
        // Clears the billing singleton so the launch below builds a new one that reads the fake
        // purchase.
        setStatic(TLDBilling.class, "mInstance", null);
        Activity main = AppStart.launch();
        // Fails early if the launch did not recognise the member.
        assertTrue(FBCommon.Friends.is3LineFriends());
        return main;
    }

    static ListView storageList(DownloadPDFActivity pdf) {
        // The list is laid out before being returned so tests can reach row views with getChildAt.
        ListView list = pdf.findViewById(R.id.fragment_download_pdf_storage_listview);
        CouponTest.layout(list);
        return list;
    }

    static void seedPdf(String key, String status, long time) {
        // A PDF record for the current user covering pages 1 to 2, with registration and
        // processing times both set to the given time. Times set to now count toward this month's
        // limit in the refusal test.
        Map<String, Object> book = new HashMap<>();
        book.put("requesterId", FBCommon.getCurrentUserId());
        book.put("provider", "google");
        book.put("status", status);
        book.put("diaryTitle", "Old days");
        book.put("diaryRangeStartPage", 1);
        book.put("diaryRangeEndPage", 2);
        book.put("path", "books/" + key + ".pdf");
        book.put("registTimemillis", time);
        book.put("processTimemillis", time);
        CouponTest.write("", "stores/books/reservePdf/" + key, book);
    }

    static DiaryBookVo diaryWithPages(DiaryUserVo user, String title, int count) {
        // Page keys are padded to three digits, for example i = 7 gives "p007" and i = 30 gives
        // "p030", so they sort as strings in page order. Each page's text is "Line i".
        DiaryBookVo diary = ComplaintTest.createDiary(user, title);
        for (int i = 1; i <= count; i++) {
            Map<String, Object> page = new HashMap<>();
            page.put("contents", "Line " + i);
            page.put("raw", "Line " + i);
            page.put("formatVer", 11);
            page.put("uploaded", 1700000000000L + i);
            page.put("writer", user.getKey());
            CouponTest.write("", String.format("pages/%s/p%03d", diary.getKey(), i), page);
        }
        return diary;
    }

    /** Runs the main looper until the condition holds (background requests post their results to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of idling and a 20 ms sleep, about 5 seconds of real waiting. A
        // condition already true ends the loop at once. The final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            StartTest.idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Reads a declared static field, even a private one, and sets it with a null receiver.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Confirms the page range dialog and the PDF request, as a member does on the home tab. */
    static void requestPdf(DownloadPDFActivity pdf) {
        // Opens the page range dialog and confirms its default range, then presses create and
        // confirms the MessageDialog that follows.
        pdf.findViewById(R.id.fragment_download_pdf_home_layout_page_range).performClick();
        StartTest.idle();
        CouponTest.click(pdf, "selectPageRangeDialogFragment", R.id.fragment_printbook_select_dlg_range_btn_confirm);
        pdf.findViewById(R.id.fragment_download_pdf_home_btn_create).performClick();
        StartTest.idle();
        CouponTest.confirm(pdf, "MessageDialog");
    }
}

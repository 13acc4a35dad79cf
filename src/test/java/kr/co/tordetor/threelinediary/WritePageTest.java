/*
 * Drives the page-writing screens end to end: writing, editing and deleting a page, and picking
 * its date, font, background, footage, sticker and images. It also checks the rules that refuse or
 * reshape input. Each screen is built with start() and clicked through. The intent it starts next
 * is taken with getNextStartedActivity and started by the test. A child screen's result is handed
 * back with receiveResult, because Robolectric only records started activities. Outcomes are read
 * back from pages/<diary> and diary2/<diary> through StartTest.read. freshStart and unpaid reset
 * the diary cache and test purchases around each test, and member() turns on membership where a
 * feature needs it.
 */
package kr.co.tordetor.threelinediary;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBilling;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.ViewFootageActivity;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;
import kr.co.tordetor.threelinediary.photoedit.SearchStoreActivity;
import kr.co.tordetor.threelinediary.photoedit.SelectGalleryImageActivity;
import kr.co.tordetor.threelinediary.photoedit.SelectLocalImageActivity;
import kr.co.tordetor.threelinediary.tabs.write.EditPageActivity;
import kr.co.tordetor.threelinediary.tabs.write.SelectStickerActivity;
import kr.co.tordetor.threelinediary.tabs.write.WriteContentPreviewActivity;
import kr.co.tordetor.threelinediary.tabs.write.WriteFootageActivity;
import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Snapshot values come back as Object and are cast to Map<String, Object> throughout.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class WritePageTest {

    /** Each test starts as a fresh process does, without the diaries cached by an earlier user (as MainActivity.finish leaves it). */
    @Before
    public void freshStart() {
        DBUtils.release(false);
    }

    @After
    public void unpaid() {
        // Otherwise membership granted by member() would carry into later tests, such as the
        // unpaid font test, which needs no purchases.
        BillingClient.setTestPurchases(Collections.<Purchase>emptyList());
    }

    @Test
    public void writeNewPageFromMainTab() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write1@example.com", "secret12", "WriterOne");
        DiaryBookVo diary = diaryOf(user, "My days");
        Activity main = AppStart.launch();
        main.findViewById(R.id.act_main_tab_btn_write).performClick();
        // The write tab only starts an intent, so the test builds EditPageActivity from that
        // intent.
        EditPageActivity write = start(EditPageActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        type(write, "first line\nsecond line");
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        Map<String, Object> pages = (Map<String, Object>) StartTest.read("pages/" + diary.getKey());
        assertEquals(1, pages.size());
        String key = pages.keySet().iterator().next();
        Map<String, Object> page = (Map<String, Object>) pages.get(key);
        assertEquals("first line\nsecond line", page.get("raw"));
        // raw keeps the text exactly as typed, while contents ends with an added newline. "first
        // line\nsecond line" is stored as "first line\nsecond line\n".
        assertEquals("first line\nsecond line\n", page.get("contents"));
        assertEquals(user.getKey(), page.get("writer"));
        // Saving also updates the diary record: lastPage holds the new page's key and pageNum
        // becomes 1.
        assertEquals(key, StartTest.read("diary2/" + diary.getKey() + "/lastPage"));
        assertEquals(1L, StartTest.read("diary2/" + diary.getKey() + "/pageNum"));
        // The editor finishes with RESULT_OK for whoever started it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(write).getResultCode());
    }

    @Test
    public void editPageFromDiaryKeepsItsKeyAndTime() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write2@example.com", "secret12", "WriterTwo");
        DiaryBookVo diary = diaryOf(user, "My days");
        // The page is stored one hour (3,600,000 ms) before now, so any rewrite of uploaded to the
        // time of the edit would show.
        PageVo page = DiaryTestSupport.page(diary, user, "old words", ServerTime.currentTimeMillis() - 3600000L);
        AppStart.launch();
        // The more menu's edit entry starts EditPageActivity, which opens with the page's old
        // words in the content field.
        DiaryActivity view = start(DiaryActivity.class, DiaryActivity.makePageIntent(app(), diary, page));
        view.findViewById(R.id.act_diary_btn_more_menu).performClick();
        view.findViewById(R.id.act_diary_bottom_sheet_btn_edit_page).performClick();
        EditPageActivity write = start(EditPageActivity.class, Shadows.shadowOf(view).getNextStartedActivity());
        assertEquals("old words", text(write, R.id.act_write_et_page_content));
        type(write, "new words");
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        String path = "pages/" + diary.getKey() + "/" + page.getKey();
        assertEquals("new words", StartTest.read(path + "/raw"));
        // Editing rewrites raw, keeps uploaded unchanged, and does not add to pageNum.
        assertEquals(page.getUploaded(), StartTest.read(path + "/uploaded"));
        assertEquals(1L, StartTest.read("diary2/" + diary.getKey() + "/pageNum"));
    }

    @Test
    public void deletePageFromDiary() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write3@example.com", "secret12", "WriterThree");
        DiaryBookVo diary = diaryOf(user, "My days");
        PageVo page = DiaryTestSupport.page(diary, user, "to be deleted", ServerTime.currentTimeMillis());
        AppStart.launch();
        DiaryActivity view = start(DiaryActivity.class, DiaryActivity.makePageIntent(app(), diary, page));
        view.findViewById(R.id.act_diary_btn_more_menu).performClick();
        view.findViewById(R.id.act_diary_bottom_sheet_btn_delete_page).performClick();
        // Deletion waits for the confirm dialog. After it, the page node is gone and pageNum drops
        // from 1 to 0.
        confirm();

        assertNull(StartTest.read("pages/" + diary.getKey() + "/" + page.getKey()));
        assertEquals(0L, StartTest.read("diary2/" + diary.getKey() + "/pageNum"));
    }

    @Test
    public void uploadDateAndTimeArePicked() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write4@example.com", "secret12", "WriterFour");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "a day in the past");
        // A click on the uploaded field opens the date picker, and a long click opens the time
        // picker.
        write.findViewById(R.id.act_write_tv_page_uploaded).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        write.findViewById(R.id.act_write_tv_page_uploaded).performLongClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        // The stored millis are read into a calendar from ServerTime.currentCalendar. Its fields
        // are then checked one by one against 14 March 2020, 07:30.
        Calendar uploaded = ServerTime.currentCalendar();
        uploaded.setTimeInMillis((Long) ((Map<String, Object>) onlyPage(diary)).get("uploaded"));
        assertEquals(2020, uploaded.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, uploaded.get(Calendar.MONTH));
        assertEquals(14, uploaded.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, uploaded.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, uploaded.get(Calendar.MINUTE));
    }

    @Test
    public void fontChosenInPreviewIsSaved() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write5@example.com", "secret12", "WriterFive");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        // Fonts need membership; without it the preview shows the membership offer instead (see
        // unpaidUserIsOfferedMembershipInsteadOfFont).
        member();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "in another font");
        write.findViewById(R.id.act_write_btn_page_font).performClick();
        Intent request = Shadows.shadowOf(write).getNextStartedActivity();
        WriteContentPreviewActivity preview = start(WriteContentPreviewActivity.class, request);
        RecyclerView fonts = preview.findViewById(R.id.activity_write_content_preview_recyclerview);
        // This is the first font row. Its label is what the page must store as fontname.
        View row = fonts.getChildAt(0);
        String font = text(row, R.id.write_content_preview_holder_tv_option_name);
        row.performClick();
        preview.findViewById(R.id.activity_write_content_preview_apply_btn).performClick();
        // The preview's result code and data are passed to the editor's onActivityResult by hand.
        // The idle lets the editor apply the font before saving.
        Shadows.shadowOf(write).receiveResult(request, Shadows.shadowOf(preview).getResultCode(), Shadows.shadowOf(preview).getResultIntent());
        StartTest.idle();
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        assertEquals(font, ((Map<String, Object>) onlyPage(diary)).get("fontname"));
    }

    @Test
    public void backgroundChosenInPreviewIsReturned() throws Exception {
        StartTest.signUp("page.write10@example.com", "secret12", "WriterTen");
        // Weather backgrounds are read from their own store database. Only one entry, rain, is
        // seeded, so it is the first row.
        FirebaseDatabase.getInstance("https://store-test-db.example").getReference("testStores/items/background/rain")
                .setValue(map("seq", 1, "bgColorValue", "#223344", "fgColorValue", "#EEEEEE", "imagePath", "backgrounds/rain.png"));
        AppStart.launch();
        member();
        // The intent EditPageActivity builds for its weather background entry.
        Intent request = new Intent(app(), WriteContentPreviewActivity.class)
                .putExtra("extra_key_content", "rainy day")
                .putExtra("extra_key_service_type", "WeatherBg");
        WriteContentPreviewActivity preview = start(WriteContentPreviewActivity.class, request);
        RecyclerView backgrounds = preview.findViewById(R.id.activity_write_content_preview_recyclerview);
        backgrounds.getChildAt(0).performClick();
        preview.findViewById(R.id.activity_write_content_preview_apply_btn).performClick();

        // The result passes the chosen entry's background colour, foreground colour and image path
        // through unchanged.
        Intent result = Shadows.shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(preview).getResultCode());
        assertEquals("#223344", result.getStringExtra("extra_key_bg_color"));
        assertEquals("#EEEEEE", result.getStringExtra("extra_key_fg_color"));
        assertEquals("backgrounds/rain.png", result.getStringExtra("extra_key_bg_image"));
    }

    @Test
    public void footageIsSavedAndShownUnderThePage() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write6@example.com", "secret12", "WriterSix");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "with a note");
        write.findViewById(R.id.act_write_btn_page_footage).performClick();
        Intent request = Shadows.shadowOf(write).getNextStartedActivity();
        WriteFootageActivity footage = start(WriteFootageActivity.class, request);
        ((EditText) footage.findViewById(R.id.write_footage_et_footage)).setText("the longer story");
        // The check button finishes the footage screen with its text, which receiveResult then
        // gives to the editor.
        footage.findViewById(R.id.write_footage_check_btn).performClick();
        Shadows.shadowOf(write).receiveResult(request, Shadows.shadowOf(footage).getResultCode(), Shadows.shadowOf(footage).getResultIntent());
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();
        // The saved page comes back in the editor's result extra, and that gives the key it was
        // stored under.
        PageVo page = (PageVo) Shadows.shadowOf(write).getResultIntent().getSerializableExtra(EditPageActivity.RESULT_KEY_OBJECT_PAGE);
        assertEquals("the longer story", StartTest.read("pages/" + diary.getKey() + "/" + page.getKey() + "/footage"));

        // Opening the page in DiaryActivity, its footage button leads to ViewFootageActivity
        // showing the same text.
        DiaryActivity view = start(DiaryActivity.class, DiaryActivity.makePageIntent(app(), diary, page));
        view.findViewById(R.id.frag_page_btn_footage).performClick();
        ViewFootageActivity shown = start(ViewFootageActivity.class, Shadows.shadowOf(view).getNextStartedActivity());
        assertEquals("the longer story", text(shown, R.id.view_footage_tv_footage));
    }

    @Test
    public void stickerFromTheStoreIsPlacedOnThePage() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write7@example.com", "secret12", "WriterSeven");
        DiaryBookVo diary = diaryOf(user, "My days");
        // Store stickers: category animals (type 0) holds one sticker, cat, in the database.
        // Category 7001 (type 1) is a package whose images are files in RestServer.STICKER_FOLDER.
        DatabaseReference store = FirebaseDatabase.getInstance("https://store-db.example").getReference("items/stickers");
        store.child("_categories/animals").setValue(map("type", 0, "seq", 1, "imagePath", "stickers/animals.png"));
        store.child("animals/cat").setValue(map("imagePath", "stickers/cat.png", "seq", 1));
        store.child("_categories/7001").setValue(map("type", 1, "seq", 2, "imagePath", "stickers/faces.png")); // a REST package
        // Two 8×8 PNG files give the 7001 package two stickers.
        File pack = new File(RestServer.STICKER_FOLDER, "7001");
        pack.mkdirs();
        for (String name : new String[]{"smile.png", "wink.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pack, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        AppStart.launch();
        member();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "with a sticker");
        write.findViewById(R.id.act_write_iv_page_image).performClick();
        // Entry 3 of the image menu leads to stickers. The other image tests pick 1 for device
        // photos and 2 for the store gallery.
        choose(3);
        Intent request = Shadows.shadowOf(write).getNextStartedActivity();
        SelectStickerActivity stickers = start(SelectStickerActivity.class, request);
        // The grid opens on the first category with only cat, and it fills in the background,
        // hence the wait.
        RecyclerView grid = filled(stickers.findViewById(R.id.select_sticker_gridview_recyclerview), 1);
        assertEquals(1, grid.getAdapter().getItemCount());
        ((RecyclerView) stickers.findViewById(R.id.select_sticker_category)).getChildAt(2).performClick();
        // After the third category row is clicked, the grid lists the package's two stickers. The
        // second one is chosen.
        filled(grid, 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        Intent picked = Shadows.shadowOf(stickers).getResultIntent();
        Shadows.shadowOf(write).receiveResult(request, Shadows.shadowOf(stickers).getResultCode(), picked);
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        StoreStickerVo sticker = (StoreStickerVo) picked.getSerializableExtra(SelectStickerActivity.RESULT_KEY_OBJECT_STICKER);
        Object saved = ((Map<String, Object>) onlyPage(diary)).get("stickers");
        // The stickers value is checked as text: the picked sticker's image path must appear
        // somewhere in it.
        assertTrue(String.valueOf(saved), String.valueOf(saved).contains(sticker.getImagePath()));
    }

    @Test
    public void storeImageFoundByTagSearchIsSaved() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write8@example.com", "secret12", "WriterEight");
        DiaryBookVo diary = diaryOf(user, "My days");
        DatabaseReference store = FirebaseDatabase.getInstance("https://store-db.example").getReference("items/collections");
        // Two tags with one image each: wave is under seaside and pine is under forest.
        store.child("hashtag/seaside").setValue(map("ver", 1));
        store.child("hashtag/forest").setValue(map("ver", 1));
        store.child("data/wave").setValue(map("image", "collections/wave.jpg", "seq", 1, "hashtags", list("seaside")));
        store.child("data/pine").setValue(map("image", "collections/pine.jpg", "seq", 2, "hashtags", list("forest")));
        AppStart.launch();
        member();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "by the sea");
        write.findViewById(R.id.act_write_iv_page_image).performClick();
        choose(2);
        Intent request = Shadows.shadowOf(write).getNextStartedActivity();
        SelectGalleryImageActivity gallery = start(SelectGalleryImageActivity.class, request);
        // Search, colour pick and random pick lead the folders.
        RecyclerView grid = filled(gallery.findViewById(R.id.select_image_base_rv_image_list), 4);
        // Row 0 is the search entry, and it starts SearchStoreActivity.
        grid.getChildAt(0).performClick();
        Intent search = Shadows.shadowOf(gallery).getNextStartedActivity();
        SearchStoreActivity tags = start(SearchStoreActivity.class, search);
        // The keyword is the first listed tag without its first character. Typing it must leave
        // exactly one tag listed, and the test clicks that tag's row.
        String tag = tags(tags).get(0).getText().toString();
        ((EditText) tags.findViewById(R.id.search_store_et_keyword)).setText(tag.substring(1));
        assertEquals(1, tags(tags).size());
        ((View) tags(tags).get(0).getParent()).performClick();
        // The chosen tag is returned to the gallery, whose title then shows it.
        Shadows.shadowOf(gallery).receiveResult(search, Shadows.shadowOf(tags).getResultCode(), Shadows.shadowOf(tags).getResultIntent());
        StartTest.idle();
        assertEquals(tag, text(gallery, R.id.select_image_base_tv_title));
        grid.getChildAt(2).performClick();
        gallery.findViewById(R.id.select_image_base_btn_check).performClick();
        Intent picked = Shadows.shadowOf(gallery).getResultIntent();
        Shadows.shadowOf(write).receiveResult(request, Shadows.shadowOf(gallery).getResultCode(), picked);
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        // The gallery returns the picked StoreImageVo under result_extra_key_image_item, and its
        // image path becomes the page's image.
        StoreImageVo image = (StoreImageVo) picked.getSerializableExtra("result_extra_key_image_item");
        assertEquals(image.getImagePath(), ((Map<String, Object>) onlyPage(diary)).get("image"));
    }

    @Test
    public void imageFromTheDeviceIsUploaded() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.write9@example.com", "secret12", "WriterNine");
        DiaryBookVo diary = diaryOf(user, "My days");
        // A 40×30 JPEG in the cache directory is the only photo the device offers.
        File photo = new File(app().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // MediaStore queries now reach Photos, which lists that file in the bucket Camera.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Photos(photo));
        // Grants the camera and storage permissions that the local image path may check for.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "at the beach");
        write.findViewById(R.id.act_write_iv_page_image).performClick();
        choose(1);
        Intent request = Shadows.shadowOf(write).getNextStartedActivity();
        SelectLocalImageActivity local = start(SelectLocalImageActivity.class, request);
        // Device photos load in the background, so the test waits for the one row.
        RecyclerView grid = filled(local.findViewById(R.id.select_image_base_rv_image_list), 1);
        grid.getChildAt(0).performClick();
        local.findViewById(R.id.select_image_base_btn_check).performClick();
        Shadows.shadowOf(write).receiveResult(request, Shadows.shadowOf(local).getResultCode(), Shadows.shadowOf(local).getResultIntent());
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();

        Map<String, Object> page = (Map<String, Object>) onlyPage(diary);
        // Both the image and its thumbnail must be set; their values are not checked.
        assertNotNull(page.get("image"));
        assertNotNull(page.get("imageThumb"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void bodyIsCutToThreeLines() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule1@example.com", "secret12", "RuleOne");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        // Five lines are typed, and the field keeps only the first three.
        type(write, "one\ntwo\nthree\nfour\nfive");
        assertEquals("one\ntwo\nthree", text(write, R.id.act_write_et_page_content));
    }

    @Test
    public void blankPageIsRefused() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule2@example.com", "secret12", "RuleTwo");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        // Spaces and a newline count as empty. Nothing is written under pages/<diary>, a toast
        // shows write_page_empty_contents, and the editor stays open.
        type(write, "   \n  ");
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();
        assertNull(StartTest.read("pages/" + diary.getKey()));
        assertEquals(app().getString(R.string.write_page_empty_contents), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
    }

    @Test
    public void newPageGoesAfterTheDaysLastPage() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule3@example.com", "secret12", "RuleThree");
        DiaryBookVo diary = diaryOf(user, "My days");
        // The page is at 23:00 today. Seconds and millis stay those of the current time, because
        // only the hour and minute are set.
        Calendar later = ServerTime.currentCalendar();
        later.set(Calendar.HOUR_OF_DAY, 23);
        later.set(Calendar.MINUTE, 0);
        PageVo last = DiaryTestSupport.page(diary, user, "late page", later.getTimeInMillis());
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "written now");
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();
        PageVo page = (PageVo) Shadows.shadowOf(write).getResultIntent().getSerializableExtra(EditPageActivity.RESULT_KEY_OBJECT_PAGE);
        // The new page takes the day's last page time plus 1000 ms, not the current time. For
        // example, 23:00:05.250 becomes 23:00:06.250.
        assertEquals(last.getUploaded() + 1000L, StartTest.read("pages/" + diary.getKey() + "/" + page.getKey() + "/uploaded"));
    }

    @Test
    public void pickingADayWithPagesAsksWhereTheNewPageGoes() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule9@example.com", "secret12", "RuleNine");
        DiaryBookVo diary = diaryOf(user, "My days");
        Calendar morning = ServerTime.currentCalendar();
        // The time is 10:00:00.000 on 14 March 2020. Millis are zeroed so the stored value can be
        // compared exactly.
        morning.set(2020, Calendar.MARCH, 14, 10, 0, 0);
        morning.set(Calendar.MILLISECOND, 0);
        DiaryTestSupport.page(diary, user, "that morning", morning.getTimeInMillis());
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "that evening");
        write.findViewById(R.id.act_write_tv_page_uploaded).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle();
        // Picking a date that already has a page shows InsertPageDialog. Confirming it places the
        // new page after that page.
        assertNotNull(write.getSupportFragmentManager().findFragmentByTag("InsertPageDialog"));
        confirm();
        write.findViewById(R.id.act_write_btn_done).performClick();
        StartTest.idle();
        PageVo page = (PageVo) Shadows.shadowOf(write).getResultIntent().getSerializableExtra(EditPageActivity.RESULT_KEY_OBJECT_PAGE);
        // Here the step is 1 ms, not the 1000 ms used for today's pages: 10:00:00.000 becomes
        // 10:00:00.001.
        assertEquals(morning.getTimeInMillis() + 1L, StartTest.read("pages/" + diary.getKey() + "/" + page.getKey() + "/uploaded"));
    }

    @Test
    public void unpaidUserIsOfferedMembershipInsteadOfFont() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule4@example.com", "secret12", "RuleFour");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        write.findViewById(R.id.act_write_btn_page_font).performClick();
        WriteContentPreviewActivity preview = start(WriteContentPreviewActivity.class, Shadows.shadowOf(write).getNextStartedActivity());
        RecyclerView fonts = preview.findViewById(R.id.activity_write_content_preview_recyclerview);
        // There is no member() call, and unpaid() cleared purchases, so choosing the second font
        // row (index 1) is refused.
        fonts.getChildAt(1).performClick();
        preview.findViewById(R.id.activity_write_content_preview_apply_btn).performClick();
        // Instead of returning a result, the preview shows its membership layout and stays open.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.merge_dialog_friends_wannabe_layout).getVisibility());
        assertFalse(preview.isFinishing());
        assertNull(Shadows.shadowOf(preview).getResultIntent());
    }

    @Test
    public void fourthStickerIsRefused() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule5@example.com", "secret12", "RuleFive");
        DiaryBookVo diary = diaryOf(user, "My days");
        PageVo page = DiaryTestSupport.page(diary, user, "three stickers", ServerTime.currentTimeMillis());
        // Three stickers are already on the page, the number that the limit message names.
        for (int i = 0; i < 3; i++) {
            StoreStickerVo sticker = new StoreStickerVo();
            sticker.setKey("s" + i);
            sticker.setImagePath("stickers/s" + i + ".png");
            page.addSticker(sticker);
        }
        AppStart.launch();
        Intent intent = writeIntent(diary).putExtra(EditPageActivity.EXTRA_KEY_OBJECT_PAGE, page);
        EditPageActivity write = start(EditPageActivity.class, intent);
        write.findViewById(R.id.act_write_iv_page_image).performClick();
        choose(3);
        // Choosing stickers starts nothing and shows message_stickers_of_page_limit filled with 3.
        assertNull(Shadows.shadowOf(write).getNextStartedActivity());
        assertEquals(app().getString(R.string.message_stickers_of_page_limit, 3), message());
    }

    @Test
    public void writingWithoutAnyDiaryAsksForOneFirst() throws Exception {
        // There is no diaryOf call here, so the user has no diary.
        StartTest.signUp("page.rule6@example.com", "secret12", "RuleSix");
        Activity main = AppStart.launch();
        main.findViewById(R.id.act_main_tab_btn_write).performClick();
        EditPageActivity write = start(EditPageActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        // With no diary, the editor at once starts NewDiaryActivity, and cancelling that finishes
        // the editor too.
        Intent request = Shadows.shadowOf(write).getNextStartedActivity();
        assertEquals(NewDiaryActivity.class.getName(), request.getComponent().getClassName());
        Shadows.shadowOf(write).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(write.isFinishing());
    }

    @Test
    public void onlyThePagesWriterMayDeleteIt() throws Exception {
        DiaryUserVo owner = StartTest.signUp("page.rule7@example.com", "secret12", "RuleSeven");
        DiaryBookVo diary = diaryOf(owner, "My days");
        PageVo page = DiaryTestSupport.page(diary, owner, "mine alone", ServerTime.currentTimeMillis());
        // signUp signs the owner out, so the page is viewed by a different user.
        StartTest.signUp("page.rule7b@example.com", "secret12", "Visitor");
        AppStart.launch();
        DiaryActivity view = start(DiaryActivity.class, DiaryActivity.makePageIntent(app(), diary, page));
        view.findViewById(R.id.act_diary_btn_more_menu).performClick();
        View delete = view.findViewById(R.id.act_diary_bottom_sheet_btn_delete_page);
        assertEquals(View.GONE, delete.getVisibility());
        // performClick runs the click listener even on a GONE view. So this checks the guard
        // behind the button: no DeleteDialog appears and the page stays stored.
        delete.performClick();
        StartTest.idle();
        assertNull(view.getSupportFragmentManager().findFragmentByTag("DeleteDialog"));
        assertNotNull(StartTest.read("pages/" + diary.getKey() + "/" + page.getKey()));
    }

    @Test
    public void leavingWithUnsavedWordsAsksFirst() throws Exception {
        DiaryUserVo user = StartTest.signUp("page.rule8@example.com", "secret12", "RuleEight");
        DiaryBookVo diary = diaryOf(user, "My days");
        AppStart.launch();
        EditPageActivity write = start(EditPageActivity.class, writeIntent(diary));
        type(write, "not saved yet");
        // Closing with typed, unsaved text keeps the editor open and shows a dialog.
        write.findViewById(R.id.act_write_btn_close).performClick();
        StartTest.idle();
        assertFalse(write.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, post-create and resume and makes it
     * visible. The idle then runs work it posted.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartTest.idle();
        return activity;
    }

    /** The intent DiaryActivity builds for writing a new page into the diary on screen. */
    static Intent writeIntent(DiaryBookVo diary) {
        return new Intent(app(), EditPageActivity.class).putExtra(EditPageActivity.EXTRA_KEY_OBJECT_DIARY, diary);
    }

    /**
     * Sets the page content field, then idles so work posted in reaction to the change runs before
     * any check.
     */
    static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.act_write_et_page_content)).setText(text);
        StartTest.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses the confirming button of the dialog on screen. */
    static void confirm() {
        // Idles first so the dialog is showing. getLatestDialog is the most recently shown dialog,
        // and the click fails if that dialog has no dialog_custom_footer_btn_confirm.
        StartTest.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_footer_btn_confirm).performClick();
        StartTest.idle();
    }

    /** The message of the dialog on screen. */
    static String message() {
        StartTest.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString();
    }

    /** Picks an entry of the selection dialog on screen. */
    static void choose(int index) {
        StartTest.idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_listview);
        // ListView positions count header views, so the index is shifted by getHeaderViewsCount,
        // and index 0 is always the first real entry. The view argument is null and the id is 0.
        list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
        StartTest.idle();
    }

    /** Waits for a list that background work (device photos, the local store cache) fills. */
    static RecyclerView filled(RecyclerView list, int rows) throws InterruptedException {
        // Makes up to 100 rounds of 20 ms, about 2 s. Each sleep gives background threads time,
        // and each idle delivers what they posted. The list is returned even if the rows never
        // arrive, and the caller's assertions then fail.
        for (int i = 0; i < 100 && list.getChildCount() < rows; i++) {
            Thread.sleep(20);
            StartTest.idle();
        }
        return list;
    }

    /** The tags the search screen lists. */
    static ArrayList<TextView> tags(Activity search) {
        ArrayList<TextView> found = new ArrayList<>();
        collect(search.findViewById(R.id.search_store_rl_items), found);
        return found;
    }

    /**
     * Walks the view tree depth-first and adds TextViews with id item_searched_tv_title in layout
     * order, so get(0) is the first tag shown.
     */
    private static void collect(View view, ArrayList<TextView> found) {
        if (view instanceof TextView && view.getId() == R.id.item_searched_tv_title) {
            found.add((TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Makes the signed-in user a member through the billing stand-in and the app's own membership check. */
    static void member() throws Exception {
        // The purchase is for the membership SKU, and its token includes the current user id.
        // is3LineFriends checks it with all three callbacks ignored; only the resulting
        // FBCommon.Friends flag is asserted after the idle.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1234\",\"productId\":\"" + FBCommon.Friends.IAP_SKU_MEMBERSHIP
                        + "\",\"purchaseTime\":1600000000000,\"purchaseToken\":\"token-" + FBCommon.getCurrentUserId() + "\"}", "sig")));
        TLDBilling.getInstance(app()).is3LineFriends(new TLDBilling.OnFriendsListener() {
            @Override
            public void onFriendsPromotion(MembershipVo membershipVo) {
            }

            @Override
            public void onFriendsConfirmed(MembershipVo membershipVo) {
            }

            @Override
            public void onFriendsUnidentified(int code, String message) {
            }
        });
        StartTest.idle();
        assertTrue(FBCommon.Friends.is3LineFriends());
    }

    static DiaryBookVo diaryOf(DiaryUserVo user, String title) {
        // The diary gets a new id from the diary helper and the user as writer. The idle makes it
        // stored before a launch reads it.
        DiaryBookVo diary = new DiaryBookVo(DBUtils.getDiaryHelper().generateNewDiaryId(), title);
        diary.setWriter(user.getKey());
        DBUtils.getDiaryHelper().createDiary(user, diary);
        StartTest.idle();
        return diary;
    }

    static Object onlyPage(DiaryBookVo diary) {
        // Fails unless the diary has exactly one page. A diary with no pages reads as null and
        // throws at size().
        Map<String, Object> pages = (Map<String, Object>) StartTest.read("pages/" + diary.getKey());
        assertEquals(1, pages.size());
        return pages.values().iterator().next();
    }


    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Takes keys and values in turn: map("seq", 1, "imagePath", p) gives {seq=1, imagePath=p}.
        // An odd count throws on the missing value, a non-String key fails the cast, and a
        // repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static ArrayList<String> list(String... items) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    /** The device's picture library holding one photo. */
    static class Photos extends ContentProvider {
        /**
         * The single file the provider lists.
         */
        private final File photo;

        Photos(File photo) {
            this.photo = photo;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.ORIENTATION});
            // Only the external images URI gets the row. Projection, selection, arguments and
            // order are ignored, and other URIs get an empty cursor with the same five columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // The row holds id 1, the file path, bucket Camera, the file name as display name,
                // and orientation 0.
                cursor.addRow(new Object[]{1, photo.getPath(), "Camera", photo.getName(), 0});
            }
            return cursor;
        }

        /**
         * Read-only: no MIME type, and insert, delete and update change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

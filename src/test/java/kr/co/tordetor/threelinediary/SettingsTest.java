/*
 * Drives each settings screen under Robolectric and checks what it saves and what it starts.
 * startMain signs up a user and launches MainActivity, and openSettings selects the my tab and
 * presses its setting button. open clicks a view, asserts the class of the activity started,
 * builds it from that intent, and records the intent in lastIntent for tests that pass results
 * back. Outcomes are checked through StartTest.read on the user's "users/<id>" record, toasts,
 * view state and PreferenceUtils. forgetAppSettings runs before and after every test, so a
 * settings object cached by one test never leaks into the next.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.BaseHistoryUtils;
import kr.co.tordetor.threelinediary.common.utils.HistoryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.setting.BusinessInformationActivity;
import kr.co.tordetor.threelinediary.setting.EditProfileActivity;
import kr.co.tordetor.threelinediary.setting.HomebaseSettingActivity;
import kr.co.tordetor.threelinediary.setting.LaboratoryActivity;
import kr.co.tordetor.threelinediary.setting.LanguageSettingActivity;
import kr.co.tordetor.threelinediary.setting.NoticeActivity;
import kr.co.tordetor.threelinediary.setting.ResumePageSettingActivity;
import kr.co.tordetor.threelinediary.setting.SecuritySettingActivity;
import kr.co.tordetor.threelinediary.setting.SettingActivity;
import kr.co.tordetor.threelinediary.setting.TermsListActivity;
import kr.co.tordetor.threelinediary.setting.TldSNSActivity;
import kr.co.tordetor.threelinediary.terms.PrivacyTermsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs up under its own email, so saved profile and security values belong to that
 * test's user.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // The app keeps its settings file in a static field; a fresh process starts without it.
    @Before
    @After
    public void forgetAppSettings() throws Exception {
        // The field is static, so reflection sets it on a null instance and clears the cached
        // settings.
        Field field = PreferenceUtils.APP_SETTINGS.class.getDeclaredField("mPrefAppSettings");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void editProfileSavesPenNameAndMyTabShowsIt() throws Exception {
        Activity main = startMain("profile@example.com", "OldName");
        SettingActivity setting = openSettings(main);
        // Each intent is saved right after its open, since the next open overwrites lastIntent.
        Intent settingIntent = lastIntent;
        EditProfileActivity edit = open(setting, R.id.act_setting_tv_edit_profile, EditProfileActivity.class);
        Intent editIntent = lastIntent;

        ((EditText) edit.findViewById(R.id.edittext_edit_profile_penname)).setText(" NewName ");
        ((EditText) edit.findViewById(R.id.edittext_edit_profile_introduce)).setText("Hello there");
        edit.findViewById(R.id.button_edit_profile_complete).performClick();
        StartTest.idle();

        // A valid save finishes the edit screen after writing both fields to the user's record.
        assertTrue(edit.isFinishing());
        assertEquals("NewName", StartTest.read("users/" + FBCommon.getCurrentUserId() + "/penName"));
        assertEquals("Hello there", StartTest.read("users/" + FBCommon.getCurrentUserId() + "/introduce"));

        // Feeds RESULT_OK back to the settings screen for the edit intent, as if the edit screen
        // had returned.
        shadowOf(setting).receiveResult(editIntent, Activity.RESULT_OK, null);
        // Going back sets the settings screen's own result, which is then passed on to main for
        // the settings intent so the my tab reloads the pen name.
        setting.onBackPressed();
        shadowOf(main).receiveResult(settingIntent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        StartTest.idle();
        assertEquals("NewName", ((TextView) main.findViewById(R.id.fragment_my_tv_pen_name)).getText().toString());
    }

    @Test
    public void editProfileRefusesEmptyAndTakenPenNames() throws Exception {
        // Another user takes the pen name first, so the second attempt below hits the duplicate
        // check.
        StartTest.signUp("taken-other@example.com", "secret12", "TakenInSettings");
        SettingActivity setting = openSettings(startMain("taken@example.com", "Mine"));
        EditProfileActivity edit = open(setting, R.id.act_setting_tv_edit_profile, EditProfileActivity.class);
        EditText penName = edit.findViewById(R.id.edittext_edit_profile_penname);

        // A blank pen name is refused with the empty-input toast, and the screen stays open.
        penName.setText("   ");
        edit.findViewById(R.id.button_edit_profile_complete).performClick();
        StartTest.idle();
        assertEquals(edit.getString(R.string.join_pen_name_empty_input), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        penName.setText("TakenInSettings");
        edit.findViewById(R.id.button_edit_profile_complete).performClick();
        StartTest.idle();
        assertEquals(edit.getString(R.string.join_pen_name_overlap), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Neither refused attempt changed the stored pen name.
        assertEquals("Mine", StartTest.read("users/" + FBCommon.getCurrentUserId() + "/penName"));
    }

    @Test
    public void securityRefusingPenNameSearchAlsoRefusesInvites() throws Exception {
        SettingActivity setting = openSettings(startMain("search@example.com", "Hidden"));
        SecuritySettingActivity security = open(setting, R.id.act_setting_tv_security, SecuritySettingActivity.class);
        SwitchCompat search = security.findViewById(R.id.security_setting_allow_search_penname);
        // Pen-name search starts allowed for a new user.
        assertTrue(search.isChecked());

        // Turning it off writes both lockSearchPenname and refuseExchangeDiary as true and
        // disables the invite switch.
        search.setChecked(false);
        StartTest.idle();

        String user = "users/" + FBCommon.getCurrentUserId();
        assertEquals(true, StartTest.read(user + "/lockSearchPenname"));
        assertEquals(true, StartTest.read(user + "/refuseExchangeDiary"));
        assertFalse(security.findViewById(R.id.security_setting_allow_shared_diary_invite).isEnabled());
    }

    @Test
    public void languageChoiceSetsTimelineLanguage() throws Exception {
        SettingActivity setting = openSettings(startMain("lang@example.com", "Polyglot"));
        LanguageSettingActivity language = open(setting, R.id.act_setting_tv_language, LanguageSettingActivity.class);
        ListView list = language.findViewById(R.id.act_setting_language_listview);
        // Before any choice, timeline queries use English.
        assertEquals("en", FBCommon.Langcode.getQueryLangcode());

        // Rows: all languages, Korean, English.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Choosing the row at index 1 switches the query language to Korean and marks only that
        // row as selected.
        StartTest.idle();

        assertEquals("ko", FBCommon.Langcode.getQueryLangcode());
        assertTrue(list.getChildAt(1).findViewById(R.id.view_item_select_locale_btn_selected).isSelected());
        assertFalse(list.getChildAt(2).findViewById(R.id.view_item_select_locale_btn_selected).isSelected());
    }

    @Test
    public void homeScreenChoiceOpensMainOnMyDiaries() throws Exception {
        SettingActivity setting = openSettings(startMain("home@example.com", "Homer"));
        HomebaseSettingActivity home = open(setting, R.id.layout_setting_homebase, HomebaseSettingActivity.class);

        // Tapping the row layout, not the radio button, checks the my-diaries button and unchecks
        // the timeline button.
        home.findViewById(R.id.act_set_homebase_layout_my_diaries).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.act_set_homebase_rb_my_diaries)).isChecked());
        assertFalse(((RadioButton) home.findViewById(R.id.act_set_homebase_rb_single_diaries_timeline)).isChecked());

        // Launching again opens MainActivity with the my-diaries tab selected instead of the
        // single-diaries tab.
        Activity main = AppStart.launch();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.findViewById(R.id.act_main_tab_btn_my_diaries).isSelected());
        assertFalse(main.findViewById(R.id.act_main_tab_btn_single_diaries).isSelected());
    }

    @Test
    public void resumePageChoiceIsKept() throws Exception {
        SettingActivity setting = openSettings(startMain("resume@example.com", "Reader"));
        ResumePageSettingActivity resume = open(setting, R.id.layout_setting_resume_page, ResumePageSettingActivity.class);
        // The popup choice is checked by default.
        assertTrue(((RadioButton) resume.findViewById(R.id.resume_page_rb_item_popup)).isChecked());

        resume.findViewById(R.id.resume_page_layout_always_first).performClick();
        assertFalse(((RadioButton) resume.findViewById(R.id.resume_page_rb_item_popup)).isChecked());

        // A second resume-page screen opened from the same settings screen shows the stored
        // choice, and PreferenceUtils reads it back.
        ResumePageSettingActivity again = open(setting, R.id.layout_setting_resume_page, ResumePageSettingActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.resume_page_rb_item_always_first)).isChecked());
        assertEquals(2, PreferenceUtils.APP_SETTINGS.getResumePageSetting(again));
    }

    @Test
    public void laboratoryListsFlagsAndClearsSearchHistory() throws Exception {
        Activity main = startMain("lab@example.com", "Tester");
        // Puts a pen-name keyword into the history so the clearing switch has something to remove.
        HistoryUtils.getInstance().add(BaseHistoryUtils.TYPE_USER_PENNAME, "Somebody");
        // A long press on the my tab opens it.
        main.findViewById(R.id.act_main_tab_btn_my_diaries).performLongClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LaboratoryActivity.class.getName(), started.getComponent().getClassName());
        LaboratoryActivity lab = Robolectric.buildActivity(LaboratoryActivity.class, started).setup().get();
        ListView list = lab.findViewById(R.id.setting_laboratory_listview);
        // The list shows one row per entry in LABORATORY_ITEMS.
        assertEquals(PreferenceUtils.LABORATORY.LABORATORY_ITEMS.length, list.getAdapter().getCount());

        int position = 11;
        assertEquals("검색 history 초기화", list.getAdapter().getItem(position));
        // Row 11 must be the history-clearing item, so it is scrolled into view and laid out, and
        // its child index is its position minus the first visible position.
        list.setSelection(position);
        StartTest.idle();
        // The row stores its SwitchCompat as the view's tag, so the test switches it without
        // locating the child view.
        SwitchCompat clear = (SwitchCompat) list.getChildAt(position - list.getFirstVisiblePosition()).getTag();
        clear.setChecked(true);

        // Checking the switch empties the pen-name history.
        assertTrue(HistoryUtils.getInstance().getList(BaseHistoryUtils.TYPE_USER_PENNAME).isEmpty());
    }

    @Test
    public void noticesListInOrderWithFirstOpen() throws Exception {
        Map<String, Object> notices = new HashMap<>();
        // The keys are in the reverse of the "order" values, so the expected list shows sorting by
        // "order" rather than by key.
        notices.put("n1", notice("Second notice", 2));
        notices.put("n2", notice("First notice", 1));
        // Notices are written under the device language code, the path the notice screen is
        // expected to read.
        FirebaseDatabase.getInstance("https://settings-store.example")
                .getReference(FBCommon.Langcode.getSupportedDeviceLangCode() + "/notice/android").setValue(notices);
        SettingActivity setting = openSettings(startMain("notice@example.com", "Noticer"));
        NoticeActivity notice = open(setting, R.id.act_setting_tv_notice, NoticeActivity.class);
        RecyclerView list = notice.findViewById(R.id.recyclerview_notice);
        StartTest.idle();

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("First notice", ((TextView) list.getChildAt(0).findViewById(R.id.textview_notice_title)).getText().toString());
        assertEquals("Second notice", ((TextView) list.getChildAt(1).findViewById(R.id.textview_notice_title)).getText().toString());
        // The first notice's content is shown expanded and the second is collapsed.
        assertTrue(list.getChildAt(0).findViewById(R.id.linearlayout_notice_content_container).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.linearlayout_notice_content_container).isShown());
    }

    @Test
    public void termsShowTheLatestDocumentFallingBackToKorean() throws Exception {
        Map<String, Object> docs = new HashMap<>();
        // Two documents under the Korean path only; the one with date 200 is newer than the one
        // with 100 and is the text expected on screen.
        docs.put("a", provision("Current privacy text", 200L));
        docs.put("b", provision("Old privacy text", 100L));
        FirebaseDatabase.getInstance("https://settings-store.example").getReference("ko/provision/personal_data").setValue(docs);
        SettingActivity setting = openSettings(startMain("terms@example.com", "Lawyer"));
        TermsListActivity terms = open(setting, R.id.act_setting_tv_provision_policy, TermsListActivity.class);
        // The privacy screen is reached through the terms list, whose privacy button starts
        // PrivacyTermsActivity.
        PrivacyTermsActivity privacy = open(terms, R.id.act_setting_terms_tv_btn_privacy, PrivacyTermsActivity.class);

        assertEquals(privacy.getString(R.string.eula_item_privacy_statements),
                ((TextView) privacy.findViewById(R.id.act_terms_base_tv_title)).getText().toString());
        assertEquals("Current privacy text", ((TextView) privacy.findViewById(R.id.act_terms_base_tv_terms)).getText().toString());
    }

    @Test
    public void socialLinksOpenTheirPages() throws Exception {
        SettingActivity setting = openSettings(startMain("sns@example.com", "Social"));
        TldSNSActivity sns = open(setting, R.id.act_setting_tv_3ld_sns, TldSNSActivity.class);

        // The social page link starts an ACTION_VIEW intent for the page address.
        sns.findViewById(R.id.sns_item_tld_facebook_link).performClick();
        Intent view = shadowOf(sns).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.facebook.com/sample.page", view.getDataString());

        // The mail link builds a mailto intent from the app_cs_email string.
        sns.findViewById(R.id.sns_item_tld_mailto_link).performClick();
        assertEquals("mailto:" + sns.getString(R.string.app_cs_email), shadowOf(sns).getNextStartedActivity().getDataString());
    }

    @Test
    public void businessInformationOpensAndCloses() throws Exception {
        SettingActivity setting = openSettings(startMain("biz@example.com", "Owner"));
        BusinessInformationActivity biz = open(setting, R.id.act_setting_tv_business_information, BusinessInformationActivity.class);

        // The back button finishes the business information screen.
        biz.findViewById(R.id.business_information_back_btn).performClick();
        assertTrue(biz.isFinishing());
    }

    static Activity startMain(String email, String penName) throws Exception {
        StartTest.signUp(email, "secret12", penName);
        Activity main = AppStart.launch();
        // Asserts that the launch opened MainActivity and not another start screen.
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Opens the settings as the my tab's setting button does. */
    static SettingActivity openSettings(Activity main) {
        // The setting button lives in the my tab's fragment, so that tab is selected and given
        // time to load before the button is pressed.
        main.findViewById(R.id.act_main_tab_btn_my_diaries).performClick();
        StartTest.idle();
        return open(main, R.id.fragment_my_btn_setting, SettingActivity.class);
    }

    /** The intent the last open() started its activity with. */
    static Intent lastIntent;

    /** Clicks the view and starts the activity it asked for, which must be of the expected class. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        StartTest.idle();
        // assertNotNull fails the test here when the click started no activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        lastIntent = next;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent itself keeps its extras, so the new screen sees what
        // the caller passed.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        StartTest.idle();
        return activity;
    }


    /**
     * A notice record whose contents are derived from its title and whose "order" value sets its
     * place in the list.
     */
    private static Map<String, Object> notice(String title, int order) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("contents", title + " contents");
        map.put("regDate", "2024-01-0" + order);
        map.put("order", order);
        return map;
    }

    /**
     * A terms document record with its text and a numeric date, where the larger date marks the
     * newer document.
     */
    private static Map<String, Object> provision(String document, long date) {
        Map<String, Object> map = new HashMap<>();
        map.put("document", document);
        map.put("date", date);
        return map;
    }
}

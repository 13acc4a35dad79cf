/*
 * Checks the two complaint flows: reporting another user's diary and a managed diary's owner
 * asking for review. Each test creates diaries through DBUtils, opens the complaint activity from
 * the intent the app would build, and fills its form. After StartTest.idle it reads the stored
 * records. Complaint records are read from a separate database address, while flags on the diary
 * itself are read from the default one. Records are filtered by diaryId because the complaint
 * nodes may hold entries from other tests.
 */
package kr.co.tordetor.threelinediary;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.complaint.ComplaintAccuseActivity;
import kr.co.tordetor.threelinediary.complaint.ComplaintRequestReviewActivity;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    /**
     * Base address handed to CouponTest.read for the complaint/accuse and complaint/review nodes;
     * the diary's accused flag is read with "" instead.
     */
    static final String DEV_DB = "https://development-db.example";

    @Test
    public void reportOfADiaryIsStoredAndTheDiaryMarkedAccused() throws Exception {
        DiaryUserVo owner = StartTest.signUp("accused@example.com", "secret12", "Accused");
        DiaryBookVo diary = createDiary(owner, "Dark days");
        CouponTest.startMain("reporter@example.com");
        ComplaintAccuseActivity accuse = Robolectric.buildActivity(ComplaintAccuseActivity.class, accuseIntent(diary, owner)).setup().get();

        // The report button stays disabled until a category is chosen.
        assertFalse(accuse.findViewById(R.id.complaint_accuse_btn_accuse).isEnabled());
        ((RadioButton) accuse.findViewById(R.id.complaint_accuse_rb_violent)).setChecked(true);
        ((EditText) accuse.findViewById(R.id.complaint_accuse_et_statement)).setText("Too violent");
        accuse.findViewById(R.id.complaint_accuse_btn_accuse).performClick();
        StartTest.idle();

        assertTrue(accuse.isFinishing());
        // onlyChild asserts that exactly one report exists for this diary, so a duplicate
        // submission would fail here.
        Map<String, Object> report = onlyChild(CouponTest.read(DEV_DB, "complaint/accuse"), diary.getKey());
        assertEquals("violent", report.get("category"));
        assertEquals("Too violent", report.get("statement"));
        assertEquals(diary.getKey(), report.get("diaryId"));
        // "page-1" is the page id that accuseIntent puts in the intent.
        assertEquals("page-1", report.get("pageId"));
        assertEquals(owner.getKey(), report.get("writerId"));
        // The requester is whoever startMain signed in, not the accused owner.
        assertEquals(FBCommon.getCurrentUserId(), report.get("requesterId"));
        // Besides the report record, the diary node itself gets accused set to true.
        assertEquals(true, CouponTest.read("", "diary2/" + diary.getKey() + "/accused"));
    }

    @Test
    public void reportWithReplyByEmailNeedsAValidAddressAndNeedsItsDiary() throws Exception {
        DiaryUserVo owner = StartTest.signUp("accused2@example.com", "secret12", "Accused");
        DiaryBookVo diary = createDiary(owner, "Other days");
        CouponTest.startMain("reporter2@example.com");
        ComplaintAccuseActivity accuse = Robolectric.buildActivity(ComplaintAccuseActivity.class, accuseIntent(diary, owner)).setup().get();

        ((RadioButton) accuse.findViewById(R.id.complaint_accuse_rb_etc)).setChecked(true);
        ((CheckBox) accuse.findViewById(R.id.complaint_accuse_cb_email)).setChecked(true);
        ((EditText) accuse.findViewById(R.id.complaint_accuse_et_email)).setText("not-an-address");
        // With the email reply checked, an invalid address stops the send: a toast is shown, the
        // screen stays open and no record is written.
        accuse.findViewById(R.id.complaint_accuse_btn_accuse).performClick();
        StartTest.idle();
        assertEquals(accuse.getString(R.string.join_check_email_patterns), ShadowToast.getTextOfLatestToast());
        assertFalse(accuse.isFinishing());
        assertTrue(ofDiary(CouponTest.read(DEV_DB, "complaint/accuse"), diary.getKey()).isEmpty());

        // Overwrites the owner extra with null, and without an owner the activity finishes as soon
        // as it is set up.
        Intent noOwner = accuseIntent(diary, owner).putExtra(ComplaintAccuseActivity.EXTRA_KEY_OBJECT_OWNER, (UserPreviewVo) null);
        assertTrue(Robolectric.buildActivity(ComplaintAccuseActivity.class, noOwner).setup().get().isFinishing());
    }

    /**
     * A managed diary's owner asks for review by turning on the public switch in its edit screen.
     * The first time, a confirm dialog leads to the review form; the second time, an in-progress
     * alert is shown instead.
     */
    @Test
    public void reviewOfAManagedDiaryIsRequestedOnceFromItsEditScreen() throws Exception {
        DiaryUserVo me = StartTest.signUp("managed@example.com", "secret12", "Managed");
        DiaryBookVo diary = new DiaryBookVo(DBUtils.getDiaryHelper().generateNewDiaryId(), "Hidden days");
        diary.setWriter(me.getKey());
        diary.setManaged(true);
        diary.setManagedCategory("suggestive");
        diary.setManagedReason("Pictures");
        DBUtils.getDiaryHelper().createDiary(me, diary);
        StartTest.idle();
        AppStart.launch();

        NewDiaryActivity edit = editScreen(diary);
        edit.findViewById(R.id.act_new_diary_sw_public_diary).performClick();
        StartTest.idle();
        // Confirming the MessageDialog is what starts ComplaintRequestReviewActivity, read from
        // the next started intent.
        CouponTest.confirm(edit, "MessageDialog");
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ComplaintRequestReviewActivity.class.getName(), next.getComponent().getClassName());

        ComplaintRequestReviewActivity review = Robolectric.buildActivity(ComplaintRequestReviewActivity.class, next).setup().get();
        // The request button is disabled until the agreement checkbox is ticked.
        assertFalse(review.findViewById(R.id.complaint_review_btn_request).isEnabled());
        ((CheckBox) review.findViewById(R.id.complaint_review_cb_agreement)).setChecked(true);
        ((EditText) review.findViewById(R.id.complaint_review_et_statement)).setText("They are paintings");
        review.findViewById(R.id.complaint_review_btn_request).performClick();
        StartTest.idle();

        assertTrue(review.isFinishing());
        Map<String, Object> request = onlyChild(CouponTest.read(DEV_DB, "complaint/review"), diary.getKey());
        assertEquals(diary.getKey(), request.get("diaryId"));
        // The managed reason and category set on the diary are copied into the review record.
        assertEquals("Pictures", request.get("managedReason"));
        assertEquals("suggestive", request.get("category"));
        assertEquals("They are paintings", request.get("statement"));

        NewDiaryActivity again = editScreen(diary);
        again.findViewById(R.id.act_new_diary_sw_public_diary).performClick();
        StartTest.idle();
        assertEquals(again.getString(R.string.dialog_complaint_request_review_inprogress_title),
                CouponTest.dialogMessage(again, "MessageAlertDialog"));
        // With a request already stored, the confirm dialog is not shown at all.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("MessageDialog"));
    }

    static NewDiaryActivity editScreen(DiaryBookVo diary) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDiaryActivity.class)
                .putExtra(NewDiaryActivity.EXTRA_KEY_OBJECT_DIARY, diary);
        // setup() runs the full create-start-resume cycle, and idle then lets the screen's loading
        // finish before the caller clicks.
        NewDiaryActivity edit = Robolectric.buildActivity(NewDiaryActivity.class, intent).setup().get();
        StartTest.idle();
        return edit;
    }

    /** The intent DiaryActivity.doAccuseDiary builds for a page of the diary. */
    static Intent accuseIntent(DiaryBookVo diary, DiaryUserVo owner) {
        return new Intent(RuntimeEnvironment.getApplication(), ComplaintAccuseActivity.class)
                .putExtra(ComplaintAccuseActivity.EXTRA_KEY_STR_PAGE_ID, "page-1")
                .putExtra("extra_key_object_diary", diary)
                .putExtra("extra_key_object_owner", new UserPreviewVo(owner.getKey(), owner.getPenName()));
    }

    static DiaryBookVo createDiary(DiaryUserVo user, String title) {
        DiaryBookVo diary = new DiaryBookVo(DBUtils.getDiaryHelper().generateNewDiaryId(), title);
        diary.setWriter(user.getKey());
        DBUtils.getDiaryHelper().createDiary(user, diary);
        StartTest.idle();
        return diary;
    }

    /**
     * Asserts exactly one record about the diary and returns it; zero or two fails the test.
     */
    static Map<String, Object> onlyChild(Object node, String diaryId) {
        List<Map<String, Object>> records = ofDiary(node, diaryId);
        assertEquals(1, records.size());
        return records.get(0);
    }

    /** The records under node that are about the diary. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> ofDiary(Object node, String diaryId) {
        List<Map<String, Object>> records = new ArrayList<>();
        if (node != null) {
            for (Object record : ((Map<String, Object>) node).values()) {
                if (diaryId.equals(((Map<String, Object>) record).get("diaryId"))) records.add((Map<String, Object>) record);
            }
        }
        return records;
    }
}

/*
 * Shared steps for the diary tests. Accounts are made through StartTest.signUp and the app is
 * started through AppStart.launch. Diaries and pages are stored through the app's own DBUtils
 * helpers, so their records match what the app writes. The view, dialog and activity helpers end
 * with idle so that database callbacks and UI updates settle before the next step. signIn,
 * signInAgain and owner use one fixed password, so an account made by one of them can be signed
 * into by another.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps for the diary tests: a signed-in user loaded as the app loads it, and database reads. */
public final class DiaryTestSupport {
    /**
     * Only static helpers, never instantiated.
     */
    private DiaryTestSupport() {
    }

    /** Signs up and starts the app, which loads the user record; returns the user the app holds. */
    public static DiaryUserVo signIn(String email, String penName) throws Exception {
        // The account must exist before the launch, because the launch loads the user record that
        // getCurrentDiaryUser then returns.
        StartTest.signUp(email, "secret12", penName);
        AppStart.launch();
        return FBCommon.getCurrentDiaryUser();
    }

    /** Signs an existing account in again and starts the app. */
    public static DiaryUserVo signInAgain(String email) throws Exception {
        // Signs out first so that the sign-in switches accounts instead of keeping the current
        // one.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret12");
        idle();
        // Clears the cached user so that the launch reloads the record of the account just signed
        // in, not the earlier one.
        FBCommon.clearCurrentTLDUser();
        AppStart.launch();
        return FBCommon.getCurrentDiaryUser();
    }

    /** Makes an account with its record (signed in, app not started), for a diary's owner. */
    public static DiaryUserVo owner(String email, String penName) {
        return StartTest.signUp(email, "secret12", penName);
    }

    /** A diary stored by the app's own diary helper, as NewDiaryActivity stores one. */
    public static DiaryBookVo diary(DiaryUserVo owner, String title, boolean shared, boolean lock) {
        // Stores a DiarySharedVo for a shared diary and a plain DiaryBookVo otherwise; the
        // overload below fills and saves it.
        return diary(owner, shared ? new DiarySharedVo() : new DiaryBookVo(), title, lock);
    }

    /** Stores the given new diary object, as above. */
    public static DiaryBookVo diary(DiaryUserVo owner, DiaryBookVo diary, String title, boolean lock) {
        // The key comes from the diary helper and stays on the returned object, so callers can
        // find the diary again through getKey.
        diary.setKey(DBUtils.getDiaryHelper().generateNewDiaryId());
        diary.setTitle(title);
        // Copying the one-tag singleton into an ArrayList gives a list that later code can add to
        // without an UnsupportedOperationException.
        diary.setTags(new ArrayList<>(Collections.singletonList("daily")));
        diary.setLangCode(FBCommon.Langcode.getDeviceLangCode());
        diary.setWriter(owner.getKey());
        diary.setLock(lock);
        DBUtils.getDiaryHelper().createDiary(owner, diary);
        idle();
        return diary;
    }

    /** A page stored by the app's own page helper, as EditPageActivity stores one. */
    public static PageVo page(DiaryBookVo diary, DiaryUserVo writer, String text, long uploaded) {
        PageVo page = new PageVo();
        page.setDiaryId(diary.getKey());
        // The page key is drawn for this diary's key, so the page must be built for the diary it
        // is added to.
        page.setKey(DBUtils.getPageHelper().getNewPageKey(diary.getKey()));
        page.setWriter(writer.getKey());
        page.setLangCode(FBCommon.Langcode.getDeviceLangCode());
        page.setTimezoneId(FBCommon.getDeviceTimezoneId());
        page.setRaw(text);
        page.setContents(text);
        page.setUploaded(uploaded);
        // The completion callback does nothing; the idle at the end waits for the write instead.
        DBUtils.getPageHelper().updatePage(page, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference ref) {
            }
        });
        // After the page is linked to the diary, the local pageNum is raised by one. A diary
        // object reused for three calls therefore goes from n to n+3 pages.
        DBUtils.getDiaryHelper().addPage(diary, page);
        diary.setPageNum(diary.getPageNum() + 1);
        idle();
        return page;
    }

    /** Moves the diary pager to position and lets its page settle. */
    public static void showPage(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.act_diary_viewpager);
        // Passing false turns off smooth scrolling, so the position is current at once.
        pager.setCurrentItem(position, false);
        idle();
    }

    /** The texts of every TextView with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // The root itself is checked before its children, so the list is in depth-first layout
        // order.
        if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** Starts the activity that from has just started (for a result), as Android would, and returns it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        // A start for a result is preferred, with a plain start as the fallback. Both peek calls
        // leave the entry queued, so returnTo can later take the same request.
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = request != null ? request.intent : shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void returnTo(Activity parent, Activity child) {
        // getNextStartedActivityForResult removes the request, so each child's result can be
        // returned only once. The child must have been started for a result.
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Clicks a button of the dialog fragment shown under tag. */
    public static void click(AppCompatActivity activity, String tag, int buttonId) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Taps the item at position in the select dialog the activity shows. */
    public static void pick(AppCompatActivity activity, int position) {
        idle();
        // Always looks for the dialog under the fixed tag SelectDialogSimple.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectDialogSimple");
        ListView list = dialog.getDialog().findViewById(R.id.dialog_select_listview);
        // The position doubles as the item id. getChildAt returns only rows that are laid out, so
        // only visible items can be tapped.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** A main (topic) tag as the server lists it for the device language. */
    public static void pickedTag(String title, long seq) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("title", title);
        tag.put("seq", seq);
        tag.put("langCode", FBCommon.Langcode.getSupportedDeviceLangCode());
        // The title is also the document id, so a second call with the same title replaces the
        // first tag.
        FirebaseFirestore.getInstance().collection("pickedTags").document(title).set(tag);
        idle();
    }

    public static void idle() {
        StartTest.idle();
    }

    /**
     * The cast is unchecked, so T is whatever the caller assigns to. A wrong type fails with
     * ClassCastException at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(String path) {
        return (T) StartTest.read(path);
    }
}

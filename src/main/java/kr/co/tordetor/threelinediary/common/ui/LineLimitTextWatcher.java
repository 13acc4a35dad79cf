/*
 * Keeps an EditText within a line limit by undoing input after it lands. beforeTextChanged saves
 * the old text and the insertion point. afterTextChanged compares the laid-out line count with the
 * limit and trims the text. Deletions and edits within the limit re-apply the original line
 * spacing and notify the optional callback. The fromUser flag stops the watcher's own deletes from
 * overwriting the saved position.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LineLimitTextWatcher implements TextWatcher {

    private final EditText TARGET_VIEW;
    private final int LIMIT_LINE_COUNT;
    private final OnTextChangedCallback CALLBACK;
    private final float mSpacingAdd;
    private final float mSpacingMulti;

    /**
     * Text before the current edit; if it is longer than the result, the edit was a deletion and
     * is passed through.
     */
    private String cache;
    /**
     * False while the watcher trims its own text, so the nested beforeTextChanged keeps the start
     * and count from the user's edit.
     */
    private boolean fromUser = true;
    private int iStart = 0;
    private int iAfter = 0;

    public interface OnTextChangedCallback {
        void onTextChanged();
    }

    /**
     * Uses the view's maxLines as the limit.
     */
    public LineLimitTextWatcher(EditText editText) {
        this(editText, editText.getMaxLines());
    }

    public LineLimitTextWatcher(EditText editText, int limitLineCount) {
        this(editText, limitLineCount, null);
    }

    public LineLimitTextWatcher(EditText editText, int limitLineCount, OnTextChangedCallback callback) {
        this.TARGET_VIEW = editText;
        this.LIMIT_LINE_COUNT = limitLineCount;
        this.CALLBACK = callback;
        this.mSpacingAdd = editText.getLineSpacingExtra();
        this.mSpacingMulti = editText.getLineSpacingMultiplier();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cache = s.toString();
        if (fromUser) {
            iStart = start;
            iAfter = after;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable e) {
        if (cache.length() > e.length()) {
            if (CALLBACK != null) CALLBACK.onTextChanged();
            return;
        }

        if (TARGET_VIEW.getLineCount() > LIMIT_LINE_COUNT) {
            // A single typed character is removed where it was inserted, e.g. a newline typed at
            // index 12 on the last allowed line deletes 12..13.
            if (iAfter == 1) {
                e.delete(iStart, iStart + 1);
            } else {
                // For multi-character input, everything from the first line past the limit is cut;
                // a newline just before that point is cut too, so no empty trailing line is left.
                int offset = TARGET_VIEW.getLayout().getLineStart(LIMIT_LINE_COUNT);
                if (offset > 0) {
                    if (e.charAt(offset - 1) == '\n') offset--; // 강제줄바꿈 포함
                    e.delete(offset, e.length());
                } else {
                    // With no usable line start, the last character of the inserted run is dropped
                    // and the cursor is placed after what remains.
                    fromUser = false;
                    --iAfter; // 삽입된 마지막 문자 제거
                    TARGET_VIEW.setSelection(iStart + iAfter + 1);
                    e.delete(iStart + iAfter, iStart + iAfter + 1);
                }
            }
        } else {
            // 입력 규격에 벗어나지 않고 들어가는 키값 처리하는 영역

            // 줄간격 다시 설정해주기
            TARGET_VIEW.setLineSpacing(0, 1);
            TARGET_VIEW.setLineSpacing(mSpacingAdd, mSpacingMulti);
            fromUser = true;
            if (CALLBACK != null) CALLBACK.onTextChanged();
        }
    }
}

/*
 * Keeps a short input history for each type (email, pen name, diary tag, diary title) as
 * OBHistoryItem rows in ObjectBox. getInstance lazily creates one shared HistoryUtils. add reuses
 * the id of an existing row with the same type and value, so the same value does not pile up as
 * duplicate rows. getList reads rows of one type, newest timestamp first.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import io.objectbox.Property;
import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem_;

public class BaseHistoryUtils {

	public static final String TYPE_USER_EMAIL = "email";
	public static final String TYPE_USER_PENNAME = "penname";

	public static final String TYPE_DIARY_TAG = "diaryTag";
	public static final String TYPE_DIARY_TITLE = "diaryTitle";

	protected static HistoryUtils mInstance;

	/**
	 * The instance is created on the first call and is then shared by every later caller.
	 */
	public static HistoryUtils getInstance() {
		if (mInstance == null) {
			mInstance = new HistoryUtils();
		}

		return mInstance;
	}

	public void add(@NonNull String type, @NonNull String value) {
		OBHistoryItem item = new OBHistoryItem(type, value);

		List<Pair<Property<OBHistoryItem>, String>> condition = new ArrayList<>();
		condition.add(new Pair<>(OBHistoryItem_.type, type));
		condition.add(new Pair<>(OBHistoryItem_.value, value));
		// Finds the newest row matching both type and value. Copying its id makes the put below
		// overwrite that row instead of inserting a second one.
		OBHistoryItem find = ObjectBox.findFirstMatchOrderDesc(OBHistoryItem.class, OBHistoryItem_.timestamp, condition);
		if (find != null) {
			item.id = find.id;
		}

		ObjectBox.put(OBHistoryItem.class, item);
	}

	@NonNull
	public List<OBHistoryItem> getList(@NonNull String type) {
		// When isFilled rejects the type, an empty list is returned without any query. Otherwise
		// rows are ordered by timestamp descending, with 0 and 5 passed as the range bounds.
		if (DiaryUtils.isFilled(type)) {
			return ObjectBox.findMatchOrderDesc(OBHistoryItem.class, OBHistoryItem_.type, type, OBHistoryItem_.timestamp, 0L, 5L);
		}
		return new ArrayList<>();
	}

	public void remove(@NonNull OBHistoryItem item) {
		ObjectBox.remove(OBHistoryItem.class, item);
	}

	public void remove(@Nullable Collection<OBHistoryItem> collection) {
		ObjectBox.remove(OBHistoryItem.class, collection);
	}

	public void clear() {
		ObjectBox.removeAll(OBHistoryItem.class);
	}
}

/*
 * Shows a comment's reply thread in a RecyclerView, with the parent comment as an optional header
 * row at position 0 and the replies after it, kept sorted in the list field. Binding each row goes
 * through ChatViewHolder. When the holder reports that the row is visible, the writer's profile is
 * looked up in writerMap. A uid missing from the map triggers a single Firestore fetch, and the
 * result is cached for later binds. ChatListActivity feeds replies through add, remove, updateItem
 * and clear, and reads getAllInvolvedUsers to choose who receives notifications.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {
	private static final int SIZE_HEADER = 1;

	private static final int INDEX_HEADER = 0;

	/**
	 * When non-null this comment is the header at position 0; when null there is no header and
	 * positions map straight onto list.
	 */
	private CommentVo mParentComment;
	private final boolean isPageOwnerMode;
	private final OnChatCallbackListener mCallbackListener;
    /**
     * Profile cache keyed by uid, seeded with the page owner and with the current diary user when
     * FBCommon returns one; a key mapped to null marks a fetch still pending.
     */
    private final Map<String, UserPreviewVo> writerMap;

    private final ArrayList<BaseCommentVo> list = new ArrayList<>();

	public ChatAdapter(UserPreviewVo pageOwner, CommentVo parentComment, boolean isPageOwnerMode, OnChatCallbackListener callbackListener) {
		this.mParentComment = parentComment;
		this.isPageOwnerMode = isPageOwnerMode;
		this.mCallbackListener = callbackListener;
		writerMap = new HashMap<>();
		writerMap.put(pageOwner.getKey(), pageOwner);
		UserPreviewVo me = FBCommon.getCurrentDiaryUser();
		if(me != null) {
			writerMap.put(me.getKey(), me);
		}
	}

	public void updateBaseComment(CommentVo parentComment) {
		this.mParentComment = parentComment;
	}

	@Override
	public int getItemCount() {
		// With a parent comment and 3 replies the count is 4: getItem(0) returns the parent and
		// getItem(3) reads list index 2.
		boolean hasHeader = mParentComment != null;
		return hasHeader ? list.size() + SIZE_HEADER : list.size();
	}

	public BaseCommentVo getItem(int position) {
		boolean hasHeader = mParentComment != null;
		if(hasHeader) {
			if (position == INDEX_HEADER) {
				return mParentComment;
			}
			return list.get(position - SIZE_HEADER);
		} else {
			return list.get(position);
		}
	}

	public void updateItem(BaseCommentVo item) {
		// Matching uses equals, so an updated copy finds its older instance; removing and
		// re-inserting at the same index swaps in the new object without re-sorting.
		int indexOf = list.indexOf(item);
		if(indexOf >= 0) {
			list.remove(item);
			list.add(indexOf , item);
			notifyDataSetChanged();
		}
	}

	public void add(BaseCommentVo item) {
		// ArrayList.add always returns true, so every add re-sorts the whole list by
		// BaseCommentVo's natural ordering and redraws all rows.
		if(list.add(item)) {
			sort();
		}
	}

	public void remove(BaseCommentVo item) {
		if(list.remove(item)) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void sort() {
		Collections.sort(list);
		notifyDataSetChanged();
	}

	@Override
	public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_comments, parent, false);
		return new ChatViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ChatViewHolder holder, int position) {
		BaseCommentVo item = getItem(position);
		// The header row is detected by equality with mParentComment. A false return means the row
		// was handed off for deletion or is hidden as locked, so no profile is loaded.
		boolean set = holder.setChatComment(item, item.equals(mParentComment), isPageOwnerMode, mCallbackListener);
		if(set) {
			applyUserProfile(item.getUid(), holder);
		}
	}

	void applyUserProfile(String uid, final ChatViewHolder holder) {
		boolean contains = writerMap.containsKey(uid);
		if(contains) {
			UserPreviewVo userPreviewVo = writerMap.get(uid);
			if(userPreviewVo != null) {
				holder.setUserProfile(userPreviewVo, mCallbackListener);
			}
		} else {
			// Mark as loading so the profile is requested only once
			writerMap.put(uid, null);

			// On success the profile is cached and the full redraw rebinds every row, so each
			// visible row, including a holder recycled since the request, picks up its own writer
			// from the map.
			FirestoreUtils.getFSHelper().getUserPreview(uid, new SingleItemCallback<UserPreviewVo>() {
				@Override
				public void getItem(UserPreviewVo object) {
					writerMap.put(uid, object);
					holder.setUserProfile(object, mCallbackListener);
					notifyDataSetChanged();
				}

				@Override
				public void onException(Exception e) {
					// A failed fetch caches an UnknownUser, so this and later binds show the
					// unknown-writer placeholder instead of retrying.
					super.onException(e);
					getItem(new UnknownUser(uid));
				}
			});
		}
	}

	public ArrayList<UserPreviewVo> getAllInvolvedUsers() {
		// Returns a new list of every cached writer; the values can include null for a fetch still
		// pending.
		return new ArrayList<>(writerMap.values());
	}
}

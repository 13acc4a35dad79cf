/*
 * Turns a list of CommentVo into comment rows and caches each writer's profile by uid, so that
 * many rows by the same person share one profile lookup. The cache starts with the page writer and
 * the current user. Binding first lets the row holder fill in the comment. Only if that succeeds
 * is the writer profile applied, either straight from the cache or after an asynchronous lookup
 * that redraws the whole list when it returns.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerViewAdapter;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

class CommentAdapter extends TLDRecyclerViewAdapter<CommentVo, CommentViewHolder> {

    /**
     * Maps uid to writer profile. A key with a null value means a lookup has already started, so
     * later binds for that uid wait for the redraw instead of fetching again.
     */
    private final Map<String, UserPreviewVo> writerMap;
    private final boolean isPageOwnerMode;
    private final OnCommentCallbackListener mCallbackListener;

    public CommentAdapter(UserPreviewVo pageWriter, OnCommentCallbackListener callbackListener) {
        super();
        // True when the signed-in diary user is the page writer; this flag is passed to every row
        // bound by this adapter.
        isPageOwnerMode = pageWriter.equals(FBCommon.getCurrentDiaryUser());
        this.mCallbackListener = callbackListener;

        writerMap = new HashMap<>();
        writerMap.put(pageWriter.getKey(), pageWriter);

        UserPreviewVo currentUser = FBCommon.getCurrentDiaryUser();
        if (currentUser != null) {
            writerMap.put(currentUser.getKey(), currentUser);
        }
    }

    int indexOf(CommentVo vo) {
        return list.indexOf(vo);
    }

    void showChat(CommentVo comment) {
        mCallbackListener.onShowChat(comment);
    }

    /**
     * Linear scan that skips null entries and returns -1 when no comment has that key.
     */
    int getCommentPosition(@NonNull String commentKey) {
        for (int i = 0; i < list.size(); i++) {
            CommentVo vo = list.get(i);
            if (vo != null && commentKey.equals(vo.getKey())) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_comments, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, final int position) {
        CommentVo vo = getItem(position);
        // The holder returns false when it did not fill the row, and then no profile is loaded for
        // it.
        if (vo != null && holder.setComment(vo, isPageOwnerMode, mCallbackListener)) {
            applyUserProfile(vo.getUid(), holder);
        }
    }

    /**
     * Cache hit with a null value (lookup pending) does nothing here; the pending callback's
     * notifyDataSetChanged rebinds the row later.
     */
    void applyUserProfile(String uid, final ChatViewHolder holder) {
        if (writerMap.containsKey(uid)) {
            final UserPreviewVo writer = writerMap.get(uid);
            if (writer != null) {
                holder.setUserProfile(writer, mCallbackListener);
            }
        } else {
            // Marks the uid as pending before the fetch, so rows bound while it runs do not start
            // a second request.
            writerMap.put(uid, null);
            FirestoreUtils.getFSHelper().getUserPreview(uid, new SingleItemCallback<UserPreviewVo>() {
                @Override
                public void getItem(UserPreviewVo element) {
                    writerMap.put(uid, element);
                    holder.setUserProfile(element, mCallbackListener);
                    // Redraws every row because this holder may show another position by now; the
                    // rebind then reads the profile from the cache.
                    notifyDataSetChanged();
                }

                @Override
                public void onException(Exception ex) {
                    super.onException(ex);
                    // On failure an UnknownUser for the uid is cached and shown, so that uid is
                    // not fetched again by this adapter.
                    getItem(new UnknownUser(uid));
                }
            });
        }
    }
}

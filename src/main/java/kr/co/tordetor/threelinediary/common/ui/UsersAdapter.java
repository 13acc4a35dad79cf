/*
 * Lists users by id string, showing each one's pen name and profile thumbnail. Binding first
 * checks an in-memory map of previews keyed by id. On a miss it asks Firestore for the preview,
 * caches the answer, and fills the holder only if that holder still shows the same id. A failed
 * lookup is cached as an UnknownUser, which renders with the fallback name and image. A click
 * reports the preview to the listener, and in owner mode a long click reports it as a deletion.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class UsersAdapter
        extends TLDRecyclerViewAdapter<String, UsersAdapter.UserViewHolder> {

    /**
     * Id-to-preview cache filled by the Firestore callbacks; entries are never removed here, so a
     * fetched preview or UnknownUser is reused for every later bind of that id.
     */
    private final HashMap<String, UserPreviewVo> userPreviewMap = new HashMap<>();

    private final boolean isDiaryOwnerMode;
    private final OnUsersCallbackListener mCallbackListener;

    public UsersAdapter(boolean isDiaryOwnerMode,
                        OnUsersCallbackListener callbackListener) {
        super();
        this.isDiaryOwnerMode = isDiaryOwnerMode;
        this.mCallbackListener = callbackListener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_item_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int i) {
        String userId = this.getItem(i);
        // On a cache hit, no request is made.
        UserPreviewVo cachedPreview = this.userPreviewMap.get(userId);
        if (cachedPreview != null) {
            holder.setUserInfo(cachedPreview);
        } else {
            FirestoreUtils.getFSHelper().getUserPreview(userId, new SingleItemCallback<UserPreviewVo>() {
                @Override
                public void getItem(UserPreviewVo userPreview) {
                    UsersAdapter.this.userPreviewMap.put(userId, userPreview);
                    // Holders are recycled while a request is pending, so the result is applied
                    // only if this holder still has a valid position and that position still holds
                    // userId; otherwise the result is only cached and is shown at the next bind.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION
                            && userId.equals(UsersAdapter.this.getItem(position))) {
                        holder.setUserInfo(userPreview);
                    }
                }

                @Override
                public void onException(Exception e) {
                    // Sends the failure through getItem above with an UnknownUser, so it is cached
                    // like a normal result and the holder shows the unknown-user fallback.
                    this.getItem(new UnknownUser(userId));
                }
            });
        }
    }

    class UserViewHolder
            extends RecyclerView.ViewHolder {

        private final ImageView ivUserProfile;
        private final TextView tvUserPenName;

        UserViewHolder(View itemView) {
            super(itemView);

            this.ivUserProfile = itemView.findViewById(R.id.imageview_users_list_user_profile);
            this.tvUserPenName = itemView.findViewById(R.id.textview_users_list_pen_name);

            TypeFaceUtils.setSystemFont(itemView);
        }

        private void setUserInfo(UserPreviewVo userPreview) {
            // A null preview leaves the holder's current content as it is.
            if (userPreview == null) {
                return;
            }

            // Unknown users get the fallback pen name and the default image. Any profile click
            // listener is cleared.
            if (userPreview instanceof UnknownUser) {
                this.tvUserPenName.setText(R.string.penname_unknown);
                this.ivUserProfile.setImageResource(R.drawable.pic_user_profile);
                this.itemView.setOnClickListener(null);
            } else {
                this.tvUserPenName.setText(userPreview.getPenName());

                StorageHelper.loadImage(this.ivUserProfile, userPreview.getProfileThumbPath(),
                        userPreview.getCacheSignature(), R.drawable.pic_user_profile);

                this.itemView.setOnClickListener((v) -> {
                    if (UsersAdapter.this.mCallbackListener != null) {
                        UsersAdapter.this.mCallbackListener.onUserProfileClick(userPreview);
                    }
                });
            }

            // The long-click listener is attached for UnknownUser previews too, so the listener
            // can receive an UnknownUser as the user to delete.
            if (UsersAdapter.this.isDiaryOwnerMode) {
                this.itemView.setOnLongClickListener((v) -> {
                    if (UsersAdapter.this.mCallbackListener != null) {
                        UsersAdapter.this.mCallbackListener.onUserDeleted(userPreview);
                    }
                    // Returning true consumes the long press, so no regular click follows it.
                    return true;
                });
            }
        }
    }

    public interface OnUsersCallbackListener {
        void onUserProfileClick(UserPreviewVo userPreview);

        void onUserDeleted(UserPreviewVo userPreview);
    }
}

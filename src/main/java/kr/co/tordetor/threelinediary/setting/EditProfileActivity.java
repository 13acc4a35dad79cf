/*
 * Lets the signed-in user edit their profile picture, pen name, introduction and representative
 * text, then saves them to the user record. onCreate fetches the current user, keeps a copy in
 * mEditingUserInfo, fills the form, and only then starts the postponed enter transition. A picture
 * chosen by camera or local picker comes back through onActivityResult and is held in imageItem
 * and, for device images, the decoded mBitmapProfile. The complete button checks that the pen name
 * is unused, then uploadUser uploads any new bitmap as a full image and then a thumbnail before
 * finishUpload writes the record and closes the screen with RESULT_OK.
 */
package kr.co.tordetor.threelinediary.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.exception.NoItemException;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.photoedit.IFImageItem;
import kr.co.tordetor.threelinediary.photoedit.SelectLocalImageActivity;
import kr.co.tordetor.threelinediary.photoedit.UploadImage;

@SuppressWarnings("ConstantConditions")
public class EditProfileActivity extends TLDBaseActivity {

    /**
     * Request codes that tell the two results apart in onActivityResult; a camera result is passed
     * on to the picker, so its final result arrives under REQUEST_CODE_SELECT_PHOTO.
     */
    private static final int REQUEST_TAKE_PHOTO = 1001;
    private static final int REQUEST_CODE_SELECT_PHOTO = 1002;

    private ImageView ivBackBtn;
    /**
     * Decoded device image owned by this activity; it is recycled whenever it is replaced or
     * cleared and on destroy, and a non-null value means a device photo is waiting to be uploaded.
     */
    private Bitmap mBitmapProfile;
    private ImageView ivProfile;
    private EditText etPenName, etIntroduce, etRepresentative;
    private Button btnComplete;

    /**
     * Last picked image; null makes uploadUser save the profile fields as they stand, type 1 is
     * read as a StoreImageVo and type 0 as an UploadImage.
     */
    private IFImageItem imageItem;
    /**
     * Working copy of the fetched user, so edits never touch the fetched object until saved; it
     * stays null until the fetch returns, and both click handlers return early while it is null.
     */
    DiaryUserVo mEditingUserInfo;

    @Override
    protected String getScreenName() {
        return "setting_edit_profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits for the profile data; startPostponedEnterTransition is called
        // only in the success callback below.
        ActivityCompat.postponeEnterTransition(this);
        setContentView(R.layout.activity_edit_profile);
        initLayout();
        DBUtils.getUserHelper().getCurrentUserInfo(new SingleItemCallback<DiaryUserVo>() {
            @Override
            public void getItem(DiaryUserVo item) {
                // A copy is edited so that a cancelled edit leaves the object returned by the user
                // helper unchanged.
                mEditingUserInfo = DiaryUtils.copy(DiaryUserVo.class, item);
                TLog.d(0, "CurrentUserInfo", mEditingUserInfo);
                setUserInfo(mEditingUserInfo);
                ActivityCompat.startPostponedEnterTransition(EditProfileActivity.this);
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                showDatabaseErrorAlertDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory as soon as the screen goes away.
        if (mBitmapProfile != null) {
            mBitmapProfile.recycle();
            mBitmapProfile = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored, so the previously shown picture and pending upload stay
        // as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQUEST_TAKE_PHOTO:
            // The captured file is handed to the picker activity, which returns the final choice
            // as a REQUEST_CODE_SELECT_PHOTO result.
            callSelectLocalImageActivity(getCaptureImageFile());
            break;
        case REQUEST_CODE_SELECT_PHOTO:
            // Stored profile paths and the old bitmap are dropped first, so the saved record
            // refers only to the image this result supplies.
            mEditingUserInfo.setProfile(null);
            mEditingUserInfo.setProfile_s(null);
            if (mBitmapProfile != null) {
                mBitmapProfile.recycle();
                mBitmapProfile = null;
            }
            Serializable item = intent.getSerializableExtra("result_extra_key_image_item");

            if (item instanceof IFImageItem) {
                imageItem = (IFImageItem) item;
                // Type 0 is decoded into a bitmap for upload, type 1 is a store image whose paths
                // are copied in uploadUser, and any other type falls back to the default picture
                // with nothing to upload.
                switch (imageItem.getType()) {
                case 0:
                    try {
                        // Decoded with 1080 as the size argument; if decoding throws, the error is
                        // logged and mBitmapProfile stays null, so uploadUser saves without a new
                        // picture.
                        mBitmapProfile = DiaryUtils.decodeSampledBitmapFromUri(((UploadImage) imageItem).getSelectedImageUri(),
                                                                               1080);
                        ivProfile.setImageBitmap(mBitmapProfile);
                    } catch (Exception e) {
                        TLog.e(e);
                    }
                    break;
                case 1:
                    StoreImageVo image = (StoreImageVo) imageItem;
                    // Only the thumbnail is displayed here; the full and thumbnail paths are
                    // written into the record later in uploadUser.
                    StorageHelper.cacheImage(ivProfile, image.getImageThumbPath());
                    break;

                default:
                    imageItem = null;
                    ivProfile.setImageResource(R.drawable.pic_user_profile);
                    break;
                }

            }
            break;

        default:
            break;
        }
    }

    private void initLayout() {
        ivBackBtn = findViewById(R.id.imageview_edit_profile_back_btn);
        TextView tvEditProfileTitle = findViewById(R.id.textview_edit_profile_title);
        ivProfile = findViewById(R.id.imageview_edit_profile_select);
        TextView tvEditProfilePenName = findViewById(R.id.textview_edit_profile_penname);
        etPenName = findViewById(R.id.edittext_edit_profile_penname);
        TextView tvEditProfileIntroduce = findViewById(R.id.textview_edit_profile_introduce);
        etIntroduce = findViewById(R.id.edittext_edit_profile_introduce);
        TextView tvEditProfileRepresentative = findViewById(R.id.textview_edit_profile_representative);
        etRepresentative = findViewById(R.id.edittext_edit_profile_representative);
        btnComplete = findViewById(R.id.button_edit_profile_complete);
        setSystemFont(tvEditProfileTitle, tvEditProfilePenName, tvEditProfileIntroduce, tvEditProfileRepresentative,
                      etRepresentative, btnComplete);
        setDiaryFont(etPenName, etIntroduce);
        setListener();
    }

    private void setUserInfo(DiaryUserVo userInfo) {
        if (userInfo == null) {
            return;
        }

        // Shows the stored thumbnail, with the default drawable passed for when no picture can be
        // shown.
        StorageHelper.loadImage(ivProfile, userInfo.getProfileThumbPath(), userInfo.getCacheSignature(),
                                R.drawable.pic_user_profile);

        etPenName.setText(userInfo.getPenName());
        etIntroduce.setText(userInfo.getIntroduce());
        etRepresentative.setText(userInfo.getRepresentative());
    }

    private void setListener() {
        etIntroduce.addTextChangedListener(new LineLimitTextWatcher(etIntroduce, 3));

        // 닉네임 중복검사
        final int currentTextColor = etPenName.getCurrentTextColor();
        etPenName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                etPenName.setTextColor(currentTextColor);
            } else {
                // On losing focus the trimmed name is written back and looked up; a match whose id
                // differs from the current user's turns the text red and shows the duplicate
                // toast, while a match owned by this user leaves it unchanged.
                final String penName = DiaryUtils.trim(etPenName.getText().toString());
                etPenName.setText(penName);

                FirestoreUtils.getFSHelper().checkUserByPenname(penName, new SingleItemCallback<String>() {
                    @Override
                    public void getItem(String item) {
                        if (!item.equals(FBCommon.getCurrentUserId())) {
                            etPenName.setTextColor(Color.RED);
                            showToastCenter(R.string.join_pen_name_overlap);
                        }
                    }
                });
            }
        });

        // 뒤로가기
        ivBackBtn.setOnClickListener(view -> onBackPressed());

        // 이미지 클릭
        ivProfile.setOnClickListener(view -> {
            if (mEditingUserInfo == null) {
                return;
            }
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add
            // would throw.
            List<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialog_selection_select_profile)));
            // The reset entry is offered only when a stored thumbnail or a freshly picked bitmap
            // exists; the switch below handles it as position 2.
            if (!DiaryUtils.isEmpty(mEditingUserInfo.getProfileThumbPath()) || mBitmapProfile != null) {
                items.add(getString(R.string.dialog_select_profile_default));
            }
            showSelectDialogSimple(R.string.dialog_select_profile_title, items, (position, value) -> {
                switch (position) {
                case 0:
                    checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // A null intent means no app can take the photo, so a toast is shown
                            // instead.
                            Intent intent = createCaptureIntent();
                            if (intent != null) {
                                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                            } else {
                                showToastBottom("Camera app is not found.");
                            }
                        }
                    });
                    break;
                case 1:
                    checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            callSelectLocalImageActivity();
                        }
                    });
                    break;
                case 2:
                    // Reset clears both paths, the bitmap and imageItem, so uploadUser takes its
                    // imageItem == null branch and saves the record with no picture.
                    mEditingUserInfo.setProfile(null);
                    mEditingUserInfo.setProfile_s(null);
                    if (mBitmapProfile != null) {
                        mBitmapProfile.recycle();
                        mBitmapProfile = null;
                    }
                    imageItem = null;
                    ivProfile.setImageResource(R.drawable.pic_user_profile);
                    break;
                default:
                    break;
                }
            });
        });

        // 작성완료
        btnComplete.setOnClickListener(view -> {
            if (mEditingUserInfo == null) {
                return;
            }
            // The pen name is trimmed and written back, and an empty name is rejected before any
            // network call.
            final String penName = DiaryUtils.trim(etPenName.getText().toString());
            etPenName.setText(penName);
            if (DiaryUtils.isEmpty(penName)) {
                showToastCenter(R.string.join_pen_name_empty_input);
                return;
            }

            // Progress is shown before the async check; each failure branch below hides it again,
            // and success ends in finish.
            showProgress(R.string.edit_profile_progress_overlap_check);
            // All three fields are copied into the working copy before the check, so they are
            // already set when uploadUser runs.
            mEditingUserInfo.setPenName(penName);

            final String introduce = DiaryUtils.trim(etIntroduce.getText().toString());
            etIntroduce.setText(introduce);
            mEditingUserInfo.setIntroduce(introduce);

            final String representative = DiaryUtils.trim(etRepresentative.getText().toString());
            etRepresentative.setText(representative);
            mEditingUserInfo.setRepresentative(representative);

            FirestoreUtils.getFSHelper().checkUserByPenname(penName, new SingleItemCallback<String>() {
                @Override
                public void getItem(final String item) {
                    // The name is accepted when it belongs to this user, here by matching id and
                    // below by NoItemException meaning no user has it; any other id is a
                    // duplicate.
                    if (item.equals(FBCommon.getCurrentUserId())) {
                        uploadUser(mEditingUserInfo);
                    } else {
                        hideProgress();
                        showToastCenter(R.string.join_pen_name_overlap);
                    }
                }

                @Override
                public void onException(Exception e) {
                    if (e instanceof NoItemException) {
                        uploadUser(mEditingUserInfo);
                    } else {
                        hideProgress();
                        showDatabaseErrorAlertDialog();
                        super.onException(e);
                    }
                }
            });
        });
    }

    /**
     * Saves the record along one of three paths: no picked image, a store image whose paths are
     * copied directly, or a device bitmap that is uploaded full size first and as a thumbnail only
     * after that succeeds, so finishUpload runs only once both paths are set.
     */
    final void uploadUser(DiaryUserVo userInfo) {
        showProgress(R.string.edit_profile_progress_edit);

        if (imageItem == null) {
            finishUpload(userInfo);
        } else if (1 == imageItem.getType()) {
            StoreImageVo image = (StoreImageVo) imageItem;
            userInfo.setProfile(image.getImage());
            userInfo.setProfile_s(image.getImageThumb());
            finishUpload(userInfo);
        } else {
            if (mBitmapProfile == null) {
                finishUpload(userInfo);
                return;
            }

            // One server-time salt is shared by both paths so the full image and thumbnail names
            // pair up, for example "_" followed by the current millis.
            final String fileNameSalt = "_" + ServerTime.currentTimeMillis();
            String profilePath = StorageHelper.makeProfilePath(fileNameSalt, userInfo.getKey());
            // The same bitmap is encoded twice: arguments 1080 and 100 for the full image here,
            // and 360 and 60 for the thumbnail below.
            byte[] img = DiaryUtils.bitmapToByteArray(mBitmapProfile, 1080, 100);
            uploadByteStream(profilePath, img, new UploadCallback() {
                @Override
                public void getItem(String cPath) {
                    userInfo.setProfile(cPath);
                    userInfo.setUpdated(ServerTime.currentTimeMillis());

                    String profileThumbPath = StorageHelper.makeProfileThumbPath(fileNameSalt, userInfo.getKey());
                    byte[] imgThumb = DiaryUtils.bitmapToByteArray(mBitmapProfile, 360, 60);
                    uploadByteStream(profileThumbPath, imgThumb, new UploadCallback() {
                        @Override
                        public void getItem(String tPath) {
                            userInfo.setProfile_s(tPath);

                            finishUpload(userInfo);
                        }
                    });
                }
            });
        }
    }

    /**
     * Writes the record through the user helper; success returns RESULT_OK and closes the screen,
     * while failure hides the progress and shows a network message, leaving the form open for
     * another try.
     */
    private void finishUpload(final DiaryUserVo userInfo) {
        DBUtils.getUserHelper().updateCurrentUserInfo(userInfo, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference dbRef) {
                userInfo.setUpdated(ServerTime.currentTimeMillis());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onException(Exception e) {
                hideProgress();
                showMessageDialog(R.string.network_failure_message);
            }
        });
    }

    /**
     * Used by the gallery option: opens the picker without a captured file.
     */
    final void callSelectLocalImageActivity() {
        callSelectLocalImageActivity(null);
    }

    private void callSelectLocalImageActivity(File capturedImageFile) {
        Intent intent = makeIntent(SelectLocalImageActivity.class);
        intent.putExtra("extra_key_is_cover_image", 3);
        intent.putExtra("extra_key_int_image_height", 0);
        intent.putExtra("extra_key_is_cover_image", true);
        // The captured file is added only on the camera path, so the picker receives it only when
        // a photo was just taken.
        if (capturedImageFile != null) {
            intent.putExtra("extra_key_file_capture_taken", capturedImageFile);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

}

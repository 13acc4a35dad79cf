/*
 * Lets the user pick a photo from the device's MediaStore, or edit one passed in as a File extra,
 * then pan, zoom, rotate and crop it and return it as the activity result. initialize either shows
 * the passed file at once or starts buildLocalImageFolderListTask. That task fills the shared
 * mFoldersList on a background thread and feeds its items back through a callback into
 * mLocalImageAdapter, while each thumbnail cell loads through ImageThumbnailTask. Tapping an item
 * runs selectUploadImage, which loads it into the zoomable view and records it in mSelectedImage.
 * makeResultIntent then turns the view's remaining pan and its orientation into a rotated, cropped
 * JPEG when needed.
 */
package kr.co.tordetor.threelinediary.photoedit;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class SelectLocalImageActivity extends BaseSelectImageActivity {

    // MediaStore 이미지 컬럼 이름
    private interface MediaStoreImagesMedia {
        String IMAGE_ID = MediaStore.Images.ImageColumns._ID;
        String BUCKET_DISPLAY_NAME = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
        String PATH = MediaStore.Images.ImageColumns.DATA;
        String DISPLAY_NAME = MediaStore.Images.ImageColumns.DISPLAY_NAME;
        String MIME_TYPE = MediaStore.Images.ImageColumns.MIME_TYPE;
        String ORIENTATION = MediaStore.Images.ImageColumns.ORIENTATION;
    }
    /**
     * Both arrays are indexed by the cover-image extra, so that extra is expected to be 0 to 3,
     * one value per entry.
     */
    private static final String[] SCREEN_NAME_LIST_EDIT = {"edit_image_file", "edit_image_file_cover", "edit_image_file_page", "edit_image_file_profile"};
    private static final String[] SCREEN_NAME_LIST_SELECT = {"select_image_local", "select_image_local_cover", "select_image_local_page", "select_image_local_profile"};
    private SubsamplingScaleImageView ssivContent;
    private View btnRotate;
    private final ArrayList<FolderItem> mFoldersList = new ArrayList<>();
    /**
     * Each thumbnail request starts its own background task, which first looks up a MediaStore
     * thumbnail and then loads it into the given cell.
     */
    private final ImageItemAdapter.ThumbnailPathCallback mThumbnailPathCallback = (uploadView, uploadImage) -> new ImageThumbnailTask(getContentResolver(), uploadView, uploadImage).execute();
    private FolderItem mCurrentFolderItem = null;
    private IFImageItem mSelectedImage = null;
    // 클릭
    private final ImageItemAdapter.OnImageItemClickListener mOnImageItemClickListener = item -> {
        // Type 0 is what UploadImage.getType returns, so local photos go to selectUploadImage; -6
        // closes the screen, and any other type is ignored.
        switch (item.getType()) {
            case 0: // 안드에서 올린 일반 이미지
                selectUploadImage((UploadImage) item);
                break;
            case -6:
                onBackPressed();
                break;
        }
    };
    // 이미지 파일
    public static final String EXTRA_KEY_FILE_CAPTURE_TAKEN = "extra_key_file_capture_taken";

    @Override
    protected String getScreenName() {
        // The same index picks the edit name when a captured File was passed in and the select
        // name otherwise.
        int intentIsCoverImage = getIntent().getIntExtra("extra_key_is_cover_image", 0);
        if (getIntent().getSerializableExtra(EXTRA_KEY_FILE_CAPTURE_TAKEN) instanceof File)
            return SCREEN_NAME_LIST_EDIT[intentIsCoverImage];
        return SCREEN_NAME_LIST_SELECT[intentIsCoverImage];
    }

    @Override
    protected void toggleFitCrop() {
        // Only an UploadImage can switch modes; with nothing selected the toggle does nothing.
        if (mSelectedImage instanceof UploadImage) {
            final UploadImage uploadImage = (UploadImage) mSelectedImage;
            uploadImage.setNoCrop(!uploadImage.isNoCrop());
            // CENTER_INSIDE lets the whole image fit inside the view with empty borders, while
            // CENTER_CROP makes it fill the view and cuts off the overflow.
            if (uploadImage.isNoCrop())
                ssivContent.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            else
                ssivContent.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            // Resetting applies the new minimum scale at once, so the image does not stay at a
            // zoom that the new mode would not allow.
            ssivContent.resetScaleAndCenter();
        }
    }

    // 편집정보로 만들기
    @Override
    protected void makeResultIntent() {
        // With no UploadImage selected nothing happens and the activity stays open.
        if ((mSelectedImage instanceof UploadImage)) try {
            showProgress(R.string.default_message_inprogress);
            UploadImage uploadImage = (UploadImage) mSelectedImage;
            RectF rectF = new RectF();
            ssivContent.getPanRemaining(rectF);
            // getPanRemaining gives, in view pixels, how much of the scaled image lies beyond each
            // edge; dividing by the scale turns that into source-image pixels. For example, 300 px
            // left over at scale 0.5 gives an inset of 600.
            int insetLeft = (int) (rectF.left / ssivContent.getScale());
            int insetTop = (int) (rectF.top / ssivContent.getScale());
            int insetRight = (int) (rectF.right / ssivContent.getScale());
            int insetBottom = (int) (rectF.bottom / ssivContent.getScale());
            Uri selectedImageUri = uploadImage.getLocalImageUri();
            // A new file is written only when the image carries a stored rotation, the user
            // rotated it, or part of it is cut off by the view; otherwise the original file URI is
            // returned unchanged.
            if ((uploadImage.getLocalOrientation() > 0) || (ssivContent.getOrientation() != uploadImage.getLocalOrientation()) || (insetLeft > 0) || (insetTop > 0) || (insetRight > 0) || (insetBottom > 0)) {
                // If decoding returns null, selectedImageUri keeps the original URI and that is
                // returned instead.
                Bitmap src = DiaryUtils.decodeSampledBitmapFromUri(uploadImage.getLocalImageUri(), 1080);
                if (src != null) {
                    Matrix m = new Matrix();
                    // The matrix rotates the cropped region by the view's orientation, so the
                    // saved JPEG is upright as displayed.
                    if (ssivContent.getOrientation() > 0)
                        m.postRotate(ssivContent.getOrientation());
                    // Each branch moves the four insets onto different variables for the displayed
                    // rotation; after this step the names no longer match edges, because
                    // createBitmap reads insetLeft and insetBottom as the x and y offsets and
                    // subtracts insetTop and insetRight from width and height.
                    if (ssivContent.getOrientation() == 90) {
                        int t = insetTop;
                        insetTop = insetBottom;
                        insetBottom = insetRight;
                        insetRight = insetLeft;
                        insetLeft = t;
                    } else if (ssivContent.getOrientation() == 180) {
                        int t = insetTop;
                        insetTop = insetLeft;
                        insetLeft = insetRight;
                        insetRight = t;
                    } else if (ssivContent.getOrientation() == 270) {
                        int t = insetLeft;
                        insetLeft = insetBottom;
                        insetBottom = t;
                    } else {
                        int t = insetRight;
                        insetRight = insetBottom;
                        insetBottom = insetTop;
                        insetTop = t;
                    }
                    // Insets are in source pixels, but the decoded bitmap can be narrower than the
                    // source; when it is, the insets are shrunk by the same ratio. For example, a
                    // 4000 px source decoded to 1000 px gives a ratio of 4, so an inset of 400
                    // becomes 100.
                    float widthScale = (float) ssivContent.getSWidth() / src.getWidth();
                    if (widthScale > 1.0f) {
                        insetLeft /= widthScale;
                        insetBottom /= widthScale;
                        insetTop /= widthScale;
                        insetRight /= widthScale;
                    }
                    // createBitmap crops and rotates in one call; it throws if the computed width
                    // or height is not positive, and the catch below handles that.
                    src = Bitmap.createBitmap(src, insetLeft, insetBottom, src.getWidth() - insetTop - insetLeft, src.getHeight() - insetRight - insetBottom, m, false);
                    // Each run overwrites the same ".resized" file in the external cache, so only
                    // the most recent crop is kept there.
                    File file = new File(getExternalCacheDir(), ".resized");
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    OutputStream os = new FileOutputStream(file);
                    src.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                    selectedImageUri = Uri.fromFile(file);
                }
            }
            // Progress is hidden before finishing, and the catch below hides it too, so the dialog
            // never stays up after a failure.
            hideProgress();
            if (selectedImageUri != null) {
                uploadImage.setSelectedImageUri(selectedImageUri);
                Intent i = ExtraUtils.resultIntent();
                i.putExtra("result_extra_key_image_item", mSelectedImage);
                setResult(RESULT_OK, i);
                finish();
            }
        } catch (Exception e) {
            // On any failure the error is only logged and the activity stays open for another try.
            TLog.e(e);
            hideProgress();
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        ssivContent = findViewById(R.id.select_image_ssiv_editor_content);
        SubsamplingScaleImageView.setPreferredBitmapConfig(android.graphics.Bitmap.Config.ARGB_8888);
        // PAN_LIMIT_INSIDE keeps the image covering the view, so the pan left over at each edge
        // can be read back as a crop.
        ssivContent.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
        // The maximum scale stays unlimited until applyMaxScale recomputes it from the loaded
        // image's size.
        ssivContent.setMaxScale(Float.MAX_VALUE);
        btnRotate = findViewById(R.id.select_image_btn_rotate);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // 클릭 리스너
        mTvTitleName.setOnClickListener(v -> {
            // While the photo list is still loading, the folder picker is not opened.
            if (isShowingProgress())
                return;
            showFolderSelectingDialog();
        });
        // 회전
        btnRotate.setOnClickListener(v -> {
            // Rotation adds 90 degrees to the applied orientation and wraps 270 back to 0; the
            // maximum scale is then recomputed because width and height trade places.
            ssivContent.setOrientation((ssivContent.getAppliedOrientation() + 90) % 360);
            TLog.d("rotate", ssivContent.getScale(), ssivContent.getOrientation(), ssivContent.getCenter());
            applyMaxScale();
        });
        // 원위치
        btnRotate.setOnLongClickListener(v -> {
            // A long press keeps the current scale and centres on the middle of the image,
            // swapping width and height for a quarter turn.
            float width = ssivContent.getSWidth();
            float height = ssivContent.getSHeight();
            if ((ssivContent.getOrientation() % 180) != 0) {
                width = ssivContent.getSHeight();
                height = ssivContent.getSWidth();
            }
            ssivContent.setScaleAndCenter(ssivContent.getScale(), new PointF(width / 2.0f, height / 2.0f));
            return true;
        });
    }

    @Override
    protected void initialize() {
        final Object fileObject = getIntent().getSerializableExtra(EXTRA_KEY_FILE_CAPTURE_TAKEN);
        // When a captured file is passed, the title turns into a fixed label, the folder picker is
        // disabled and the file is shown straight away; no photo list is built.
        if (fileObject instanceof File) {
            mTvTitleName.setText(R.string.join_profile_edit);
            mTvTitleName.setCompoundDrawables(null, null, null, null);
            mTvTitleName.setEnabled(false);
            applyImageFile((File) fileObject);
            return;
        }
        // 내 사진 리스트 처리
        mRvImageList.setAdapter(null);
        // A progress dialog still showing with an existing adapter means a load is already
        // running, so that adapter is reattached instead of starting a second task.
        if (isShowingProgress() && (mLocalImageAdapter != null)) {
            mRvImageList.setAdapter(mLocalImageAdapter);
        } else {
            mTvTitleName.setText(R.string.progress_dialog_message_get_my_photo_list);
            showProgress(R.string.progress_dialog_message_get_my_photo_list);
            mLocalImageAdapter = new ImageItemAdapter(mViewSize, mThumbnailPathCallback, mOnImageItemClickListener);
            mRvImageList.setAdapter(mLocalImageAdapter);
            // The task gets the activity's own mFoldersList, so once filled, a later run reuses it
            // and sends back the first folder's items again.
            new buildLocalImageFolderListTask(getContentResolver(), getString(R.string.default_folder_all_images), mFoldersList, new MultipleItemCallback<IFImageItem>() {
                @Override
                public void addItem(IFImageItem item) {
                    mLocalImageAdapter.add(item);
                    // Progress is hidden once 11 items are in the adapter, or in size() when there
                    // are fewer.
                    if (mLocalImageAdapter.getItemCount() == 11)
                        hideProgress();
                }
                @Override
                public void size(long size) {
                    // Index 0 is the all-images folder that the task inserts last, so it becomes
                    // the current folder and sets the title.
                    if (mFoldersList.size() > 0) {
                        mCurrentFolderItem = mFoldersList.get(0);
                        mTvTitleName.setText(mCurrentFolderItem.getFolderTitle());
                    }
                    hideProgress();
                }
                @Override
                public void onException(Exception e) {
                    super.onException(e);
                    hideProgress();
                    // The exception's own message is shown if it has one; otherwise a plain
                    // "Error".
                    if (DiaryUtils.isFilled(e.getMessage()))
                        showMessageAlertDialog(e.getMessage());
                    else
                        showMessageAlertDialog("Error");
                }
            }).execute();
        }
    }

    /**
     * Loads one grid cell's thumbnail: it looks up the thumbnail path in the background and loads
     * the image on the main thread.
     */
    private static class ImageThumbnailTask extends AsyncTask<Void, Void, Uri> {
        private final ContentResolver mContentResolver;
        private final ImageView uploadView;
        private final UploadImage uploadImage;
        public ImageThumbnailTask(ContentResolver cr, ImageView uv, UploadImage ui) {
            mContentResolver = cr;
            uploadView = uv;
            uploadImage = ui;
        }
        @Override
        protected Uri doInBackground(Void... none) {
            try {
                // MediaStore is queried only while the item has no thumbnail path, so a path found
                // once is not looked up again.
                if (uploadImage.hasNoThumbnail()) {
                    Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                    final String[] projection = { MediaStore.Images.Thumbnails.DATA };
                    final String[] selection = { uploadImage.getLocalId() };
                    // The lookup matches the thumbnail rows by image id, passed as a bound
                    // argument.
                    Cursor cursorCT = mContentResolver.query(uri, projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", selection, null);
                    if (cursorCT != null) {
                        if (cursorCT.moveToFirst()) {
                            String p = cursorCT.getString(0);
                            // A thumbnail row whose file no longer exists is deleted from
                            // MediaStore, and the item then keeps falling back to the full image.
                            if ((new File(p)).exists())
                                uploadImage.setLocalThumbPath(p);
                            else mContentResolver.delete(uri, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", selection);
                        }
                        cursorCT.close();
                    }
                }
            } catch (Exception e) {
                TLog.e(e);
            }
            // Returned even after an error; with no thumbnail path this is the full image's file
            // URI.
            return uploadImage.getLocalThumbUri();
        }
        @Override
        protected void onPostExecute(Uri uri) {
            try {
                if (uri != null) {
                    StorageHelper.loadImageUri(uploadView, uri);
                    // Below Android P the cell view is rotated by the stored orientation.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                        uploadView.setRotation(uploadImage.getLocalOrientation());
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * 내 사진 폴더 목록 불러오기
     */
    private static class buildLocalImageFolderListTask extends AsyncTask<Void, Void, FolderItem> {

        /**
         * mFoldersList is the activity's list and is changed here on the background thread; the
         * activity reads it only from callbacks that run after this finishes.
         */
        private final ContentResolver mContentResolver;
        private final String titleAllText;
        private final ArrayList<FolderItem> mFoldersList;
        private final MultipleItemCallback<IFImageItem> callback;
        /**
         * Set when the query fails, and read in onPostExecute on the main thread.
         */
        private Exception mException = null;

        public buildLocalImageFolderListTask(ContentResolver cr, String at, ArrayList<FolderItem> fl, MultipleItemCallback<IFImageItem> cb) {
            mContentResolver = cr;
            titleAllText = at;
            mFoldersList = fl;
            callback = cb;
        }

        @Override
        protected FolderItem doInBackground(Void... aVoid) {
            try {
                // A list that is already filled is reused, so MediaStore is queried only once per
                // activity instance.
                if (!DiaryUtils.isEmpty(mFoldersList))
                    return mFoldersList.get(0);
                // 목록 새로 만들기
                String rootPath = Environment.getExternalStorageDirectory().getPath();
                // The map finds a folder by title in constant time, while mFoldersList keeps the
                // order in which folders first appear.
                HashMap<String, FolderItem> folderMap = new HashMap<>();
                // The all-images folder collects every row and is placed at index 0 once the loop
                // is done.
                FolderItem folderItem = new FolderItem(titleAllText);
                // 이미지 파일 불러오기
                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Only the selected columns are read, and each is looked up by name for every row.
                String[] projection = { MediaStoreImagesMedia.IMAGE_ID, MediaStoreImagesMedia.PATH, MediaStoreImagesMedia.BUCKET_DISPLAY_NAME, MediaStoreImagesMedia.DISPLAY_NAME, MediaStoreImagesMedia.ORIENTATION };
                StringBuilder selection = new StringBuilder();
                // One excluded MIME type gives the clause "mime_type!=?"; each further type would
                // add " AND mime_type!=?", so GIFs never show up.
                String[] selectionArgs = { MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif") };
                for (int i=0; i<selectionArgs.length; i++) {
                    if (i > 0)
                        selection.append(" AND ");
                    selection.append(MediaStoreImagesMedia.MIME_TYPE).append("!=?");
                }
                // The rows come newest-modified first, and images are added to their folders in
                // that order.
                Cursor cursor = mContentResolver.query(images, projection, selection.toString(), selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(MediaStoreImagesMedia.IMAGE_ID));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStoreImagesMedia.PATH));
                        String title = cursor.getString(cursor.getColumnIndex(MediaStoreImagesMedia.DISPLAY_NAME));
                        int orientation = cursor.getInt(cursor.getColumnIndex(MediaStoreImagesMedia.ORIENTATION));
                        UploadImage uploadImage = new UploadImage(id, path, title, null, orientation);
                        // 폴더 나누기
                        String folderTitle = (path.startsWith(rootPath) ? "/" : "ext/")
                                + DiaryUtils.parseString(cursor.getString(cursor.getColumnIndex(MediaStoreImagesMedia.BUCKET_DISPLAY_NAME)), "");
                        // A folder title is "/" plus the bucket name for files under primary
                        // external storage and "ext/" plus the bucket name otherwise, so
                        // same-named buckets on other storage stay apart.
                        FolderItem fi = folderMap.get(folderTitle);
                        if (fi == null) {
                            fi = new FolderItem(folderTitle);
                            mFoldersList.add(fi);
                            folderMap.put(folderTitle, fi);
                        }
                        fi.addImageItem(uploadImage);
                        folderItem.addImageItem(uploadImage);
                    }
                    cursor.close();
                }
                // Inserting at 0 shifts the bucket folders down by one, which makes index 0 the
                // all-images entry that the activity selects.
                mFoldersList.add(0, folderItem);
                return folderItem;
            } catch (Exception e) {
                TLog.e(e);
                // The error is kept and reported in onPostExecute. Returning null makes
                // onPostExecute skip the item callbacks.
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(FolderItem folderItem) {
            // On error onException runs first, and since doInBackground then returns null, no
            // items are delivered.
            if (mException != null)
                callback.onException(mException);
            // Every item is passed to addItem one by one, then size reports the total, which the
            // activity treats as the end of loading.
            if (folderItem != null) {
                for (IFImageItem item : folderItem.getImageList())
                    callback.addItem(item);
                callback.size(folderItem.getImageList().size());
            }
        }
    }

    /**
     * 내 사진 어댑터
     */
    private ImageItemAdapter mLocalImageAdapter = null;


    /**
     * 폴더 선택 다이얼로그 호출
     */
    private void showFolderSelectingDialog() {
        // The callback gets either the chosen FolderItem or its index; an index outside the list
        // leaves the current folder as it was.
        showSelectDialog(0, mFoldersList, mCurrentFolderItem, true, (which, item) -> {
            // Choosing a folder sets a fresh adapter over that folder's images, in place of the
            // initial list adapter.
            if (item instanceof FolderItem)
                mCurrentFolderItem = (FolderItem) item;
            else if (which < mFoldersList.size())
                mCurrentFolderItem = mFoldersList.get(which);
            mTvTitleName.setText(mCurrentFolderItem.getDisplayName());
            mRvImageList.setAdapter(new ImageItemAdapter(mViewSize, mCurrentFolderItem.getImageList(), mThumbnailPathCallback, mOnImageItemClickListener));
        });
    }

    private void applyImageFile(final File imageFile) {
        // A null or missing file is ignored, so the view stays empty.
        if ((imageFile != null) && imageFile.exists()) {
            int orientation = 0;
            try {
                // The EXIF orientation tag is converted to degrees; if it cannot be read, the
                // image is shown unrotated at 0.
                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                int orientationTag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                orientation = DiaryUtils.exifToDegrees(orientationTag);
            } catch (Exception e) {
                TLog.e("EXIF", e);
            }
            // A captured file has no MediaStore id, so its file name is used as both id and
            // display name.
            UploadImage uploadImage = new UploadImage(imageFile.getName(), imageFile.getPath(), imageFile.getName(), null, orientation);
            selectUploadImage(uploadImage);
        }
    }




    /**
     * The maximum zoom is the larger of 10 and whatever scale makes the image fill the view's
     * width or height, with sides swapped at 90 or 270 degrees. For example, a 100x50 image in a
     * 1080x1920 view gives 10.8 and 38.4, so the result is 38.4.
     */
    private void applyMaxScale() {
        TLog.d("before maxScale", ssivContent.getMaxScale());
        float width = ssivContent.getSWidth();
        float height = ssivContent.getSHeight();
        if ((ssivContent.getOrientation() % 180) != 0) {
            width = ssivContent.getSHeight();
            height = ssivContent.getSWidth();
        }
        float scwh = (float) ssivContent.getWidth() / (float) width;
        float schh = (float) ssivContent.getHeight() / (float) height;
        TLog.d("calc x max scale! ", 10f, scwh + " = " + ssivContent.getWidth() + "/" + width);
        TLog.d("calc y max scale! ", 10f, schh + " = " + ssivContent.getHeight() + "/" + height);
        ssivContent.setMaxScale(Math.max(10, Math.max(scwh, schh)));
        TLog.d("maxScale", ssivContent.getMaxScale());
    }


    private void selectUploadImage(final UploadImage ui) {
        applyReturnImageSize();
        mSelectedImage = ui;
        // Every new selection starts in crop mode, whatever the item's noCrop flag says.
        ssivContent.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        ssivContent.setImage(ImageSource.uri(ui.getLocalImageUri()));
        // An orientation the view rejects is only logged, so the image still loads.
        try {
            ssivContent.setOrientation(ui.getLocalOrientation());
        } catch (IllegalArgumentException e) {
            TLog.e("selectUploadImage", e);
        }
        btnCheck.setVisibility(View.VISIBLE);
        // 이미지가 로딩된 후 액션
        ssivContent.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            // The source size is known only once loading is done, so the maximum scale is
            // recomputed here.
            @Override
            public void onImageLoaded() {
                TLog.d("onImageLoaded");
                applyMaxScale();
            }
        });
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_select_image_local;
    }
}

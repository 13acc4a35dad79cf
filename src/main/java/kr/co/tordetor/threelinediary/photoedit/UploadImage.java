/*
 * Holds one local photo for the picker: its MediaStore id, file path, name and stored rotation,
 * plus a thumbnail path filled in lazily, the crop-mode flag and the URI of the final edited file
 * set by the activity.
 */
package kr.co.tordetor.threelinediary.photoedit;

import android.net.Uri;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

/**
 * 내 사진 보기에서 이미지 표시용
 */
public class UploadImage implements IFImageItem {
    // 이미지 아이디
    private final String localId;
    //  이미지 경로
    private final String localPath;
    // 이미지 이름
    private final String displayName;
    // 썸네일 경로
    private String localThumbPath;
    // 방향 정보
    private final int localOrientation;
    // 선택된 이미지 uri
    private String selectedImageUriString;
    // 꽉 차게 선택안된 그냥 중앙 보여주는 부분 크롭 금지 여부
    private boolean noCrop;
    // 생성자
    public UploadImage(String id, String path, String name, String thumb, int orientation) {
        localId = id;
        localPath = path;
        displayName = name;
        localThumbPath = thumb;
        localOrientation = orientation;
    }


    // 이미지 uri
    public Uri getLocalImageUri() {
        return Uri.parse("file://" + getLocalPath());
    }

    public String getLocalId() {
        return localId;
    }

    // 썸네일 빈지 체크
    public boolean isEmptyLocalThumb() {
        // Same check as hasNoThumbnail; true for both null and empty.
        return DiaryUtils.isEmpty(localThumbPath);
    }
    // 썸네일 uri
    public Uri getLocalThumbUri() {
        return Uri.parse("file://" + getLocalThumbPath());
    }
    // 이미지 파일 경로
    public String getLocalPath() {
        return localPath;
    }
    // 썸네일 파일 경로
    public String getLocalThumbPath() {
        // With no thumbnail path, the full image path is used, so getLocalThumbUri always returns
        // a URI.
        if (DiaryUtils.isEmpty(localThumbPath))
            return localPath;
        return localThumbPath;
    }
    public void setLocalThumbPath(String thumbPath) {
        localThumbPath = thumbPath;
    }
    public int getLocalOrientation() {
        return localOrientation;
    }
    public Uri getSelectedImageUri() {
        // Stored as a string, and parsed again on each call; null means no result has been set
        // yet.
        if (selectedImageUriString == null)
            return null;
        return Uri.parse(selectedImageUriString);
    }
    public void setSelectedImageUri(Uri uri) {
        if (uri == null)
            selectedImageUriString = null;
        else selectedImageUriString = uri.toString();
    }
    @Override
    public boolean isNoCrop() {
        return noCrop;
    }
    public void setNoCrop(boolean set) {
        noCrop = set;
    }
    @Override
    public String getDisplayName() {
        return displayName;
    }
    @Override
    public long getSeq() {
        // Local photos have no sequence number, so -1 is returned.
        return -1;
    }
    @Override
    public int getType() {
        // The activity's click listener routes type 0 to selectUploadImage.
        return 0;
    }
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean hasNoThumbnail() {
        // Both Exclude annotations keep this derived flag out of Firebase Realtime Database and
        // Firestore serialization.
        return DiaryUtils.isEmpty(localThumbPath);
    }
    @Override
    public String toString() {
        // The thumbnail is reported only as present or absent, not as its path.
        return "id:"+localId+", path:"+localPath+", name:"+displayName+", thumb:"+!DiaryUtils.isEmpty(localThumbPath)+", orient:"+localOrientation+", noCrop:"+noCrop;
    }
}

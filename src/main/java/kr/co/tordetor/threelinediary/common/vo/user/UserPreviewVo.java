/*
 * Describes the public profile of a user, used both as a Firebase document model and as a search
 * result. Besides stored profile fields, it keeps a map of the user's own diaries keyed by diary
 * id and a sorted list derived from it, which is rebuilt by setOwnDiary or built lazily on first
 * use. Getters for derived values (profile paths, client info, birth calendar, next diary seq) are
 * excluded from both Realtime Database and Firestore serialization, so only the plain bean
 * properties round-trip. Separate map builders produce the full preview, the same plus a cleared
 * profileStamp, or only the meta fields.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.HasLocationVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;

@IgnoreExtraProperties
@com.google.firebase.firestore.IgnoreExtraProperties
public class UserPreviewVo extends HasLocationVo implements IFSearchResult {
    public static final String DB_KEY_OWN_DIARY = "ownDiary";
    public static final String DB_KEY_EMAIL = "email";
    public static final String DB_KEY_PROFILE = "profile";
    public static final String DB_KEY_PROFILE_THUMB = "profile_s";
    public static final String DB_KEY_INTRODUCE = "introduce";
    public static final String DB_KEY_PEN_NAME = "penName";
    public static final String DB_KEY_UPDATED = "updated";
    public static final String DB_KEY_BIRTH = "birth";
    public static final String DB_KEY_GENDER = "gender";
    public static final String DB_KEY_PURPOSE_OF_USE = "purposeOfUse";
    public static final String DB_KEY_REPRESENTATIVE = "representative";
    public static final String DB_KEY_LOCK_SEARCH_PENNAME = "lockSearchPenname";
    public static final String DB_KEY_REFUSE_EXCHANGE_DIARY = "refuseExchangeDiary";
    public static final String DB_KEY_LATEST_ACCESS_TIME = "latestAccessTime";
    public static final String DB_KEY_FORMAT_VERSION = "formatVer";
    /**
     * Excluded from storage, so it is never read from or written to the database. It keeps its
     * default of 3 until setSearchType changes it.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private int searchType = 3;
    //region Variables
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String mSecondaryResult;
    /**
     * Cache derived from ownDiary. It is not updated when the map returned by getOwnDiary is
     * changed directly, so call buildSortedDiaryList after such edits.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private List<OwnDiaryItem> sortedDiaryList;
    private boolean lockSearchPenname;
    private boolean refuseExchangeDiary;
    private String penName;
    private String email;
    private String introduce;
    private String representative;
    private String profile_s;
    private String profile;
    private long updated;
    private Map<String, OwnDiaryItem> ownDiary;
    private String birth;
    private String gender;
    private List<String> purposeOfUse;
    private long latestAccessTime;
    private int formatVer;
    //endregion

    //region Methods
    public UserPreviewVo() {
        // Do Nothing
    }

    /**
     * The key is the inherited field from the parent class; every other field keeps its Java
     * default.
     */
    public UserPreviewVo(String key, String pennName) {
        this();
        this.key = key;
        this.penName = pennName;
    }
    //endregion

    //region Getter/Setter
    public boolean isLockSearchPenname() {
        return lockSearchPenname;
    }

    public void setLockSearchPenname(boolean lockSearchPenname) {
        this.lockSearchPenname = lockSearchPenname;
    }

    public boolean isRefuseExchangeDiary() {
        return refuseExchangeDiary;
    }

    public void setRefuseExchangeDiary(boolean refuseExchangeDiary) {
        this.refuseExchangeDiary = refuseExchangeDiary;
    }

    public String getPenName() {
        return penName;
    }

    public void setPenName(String penName) {
        this.penName = penName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getRepresentative() {
        return representative;
    }

    public void setRepresentative(String representative) {
        this.representative = representative;
    }

    public String getProfile_s() {
        return profile_s;
    }

    public void setProfile_s(String profile_s) {
        this.profile_s = profile_s;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public Map<String, OwnDiaryItem> getOwnDiary() {
        // Created lazily so callers and buildSortedDiaryList can iterate without a null check,
        // even when the stored document had no diaries.
        if (ownDiary == null) {
            ownDiary = new HashMap<>();
        }
        return ownDiary;
    }

    public void setOwnDiary(Map<String, OwnDiaryItem> ownDiary) {
        this.ownDiary = ownDiary;
        // Rebuilt right away so getSortedDiaryList reflects the newly assigned map. Assigning null
        // is allowed, because getOwnDiary then replaces it with an empty map.
        buildSortedDiaryList();
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getGender() {
        // Normalizes the stored value: empty gives null, "male" or "female" is returned unchanged,
        // and any other text, for example "other", comes back as "none". The map builders write
        // the raw field, not this normalized value.
        if (DiaryUtils.isEmpty(gender)) {
            return null;
        }
        switch (gender) {
            case "male":
            case "female":
                return gender;
        }
        return "none";
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<String> getPurposeOfUse() {
        if (purposeOfUse == null) {
            purposeOfUse = new ArrayList<>();
        }
        return purposeOfUse;
    }

    public void setPurposeOfUse(List<String> purposeOfUse) {
        this.purposeOfUse = purposeOfUse;
    }

    public long getLatestAccessTime() {
        return latestAccessTime;
    }

    public void setLatestAccessTime(long latestAccessTime) {
        this.latestAccessTime = latestAccessTime;
    }

    public int getFormatVer() {
        return formatVer;
    }

    public void setFormatVer(int formatVer) {
        this.formatVer = formatVer;
    }
    //endregion

    //region Get Value by Key

    // 값이 부재일 경우 대체값을 사용함
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getProfilePath() {
        // Never returns null, so callers can pass the result straight on; an empty or missing
        // profile becomes "".
        if (DiaryUtils.isEmpty(profile)) {
            return "";
        }
        return profile;
    }

    // 값이 부재일 경우 일반 프로필값을 대신적용함
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getProfileThumbPath() {
        // Fallback chain: thumbnail, then full profile, then "". For example, profile_s empty and
        // profile "a.jpg" gives "a.jpg".
        if (DiaryUtils.isEmpty(profile_s)) {
            return getProfilePath();
        }
        return profile_s;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getClientInfo() {
        StringBuilder clientInfo = new StringBuilder();
        // langCode is inherited. A value of "en" yields "[en]", and an empty one yields "".
        if (!DiaryUtils.isEmpty(langCode)) {
            clientInfo.append("[")
                    .append(langCode)
                    .append("]");
        }
        return clientInfo.toString();
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public String toString() {
        return key + " : " + DBUtils.buildUserPennameDecorated(this) + " : " + getEmail();
    }
    //endregion

    //region build Map
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean supportSharedDiary2() {
        // Users whose stored formatVer is 13 or higher count as supporting it, for example 13
        // gives true and 12 gives false.
        return formatVer >= 13;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildPreviewMap() {
        // Starts from the parent's map so inherited fields are kept, then adds the profile fields.
        FBHashMap result = super.toMap();
        result.put(DB_KEY_PEN_NAME, penName);
        result.put(DB_KEY_EMAIL, email);
        result.put(DB_KEY_PROFILE, profile);
        result.put(DB_KEY_PROFILE_THUMB, profile_s);
        result.put(DB_KEY_INTRODUCE, introduce);
        result.put(DB_KEY_REPRESENTATIVE, representative);
        result.put(DB_KEY_UPDATED, updated);
        result.put(DB_KEY_BIRTH, birth);
        result.put(DB_KEY_GENDER, gender);
        result.put(DB_KEY_PURPOSE_OF_USE, purposeOfUse);
        // Writes the constant 13 instead of the formatVer field, so any profile written through
        // this map passes supportSharedDiary2 on the next read.
        result.put(DB_KEY_FORMAT_VERSION, 13);

        return result;
    }

    // profileStamp 는 값을 Null 로 지정하여 기록함
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        // Same as the preview map plus an explicit null entry for "profileStamp", so a save
        // through toMap also clears that key.
        return buildPreviewMap().putNull("profileStamp");
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMetaInformationMap() {
        // Only the parent's fields plus birth, gender and purpose of use. Name, email, profile
        // images and format version stay out, so an update with this map leaves them untouched.
        FBHashMap result = super.toMap();
        result.put(DB_KEY_BIRTH, birth);
        result.put(DB_KEY_GENDER, gender);
        result.put(DB_KEY_PURPOSE_OF_USE, purposeOfUse);
        return result;
    }

    // endregion

    //region Utils
    @Exclude
    @com.google.firebase.firestore.Exclude
    public void buildSortedDiaryList() {
        // Each diary id exists only as a map key, so it is copied into its item before the item
        // enters the list. Items stay shared with the map rather than being copied, so setKey also
        // changes the objects held in ownDiary.
        sortedDiaryList = new ArrayList<>();
        for (Map.Entry<String, OwnDiaryItem> item : getOwnDiary().entrySet()) {
            String diaryID = item.getKey();
            OwnDiaryItem ownDiaryItem = item.getValue();
            ownDiaryItem.setKey(diaryID);
            sortedDiaryList.add(ownDiaryItem);
        }
        // 순서대로 소팅한다.
        Collections.sort(sortedDiaryList);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<OwnDiaryItem> getSortedDiaryList() {
        // Lazy build for objects filled field by field, where the sorted list has not been derived
        // yet.
        if (sortedDiaryList == null) {
            buildSortedDiaryList();
        }
        return sortedDiaryList;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<OwnDiaryItem> getListPublicOwnDiaryItem() {
        List<OwnDiaryItem> result = new ArrayList<>();
        for (OwnDiaryItem ownDiaryItem : getSortedDiaryList()) {
            // Locked diaries are dropped; the rest keep their sorted order.
            if (ownDiaryItem.isLock()) {
                continue;
            }
            result.add(ownDiaryItem);
        }
        return result;
    }
    // endregion

    //region For UserSearch
    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getBirthCalendar() {
        // Reverses setBirthCalendar: birth is stored as eight digits in the form yyyyMMdd, and the
        // parent's parser turns it back into a Calendar.
        return parseDateText("yyyyMMdd", birth);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setBirthCalendar(Calendar birthCalendar) {
        // A null calendar clears the stored birth instead of formatting it.
        if (birthCalendar == null) {
            setBirth(null);
        } else {
            setBirth(buildDateText("yyyyMMdd", birthCalendar));
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getCacheSignature() {
        // Changes whenever updated changes, so caches keyed on it expire after each profile
        // update.
        return String.valueOf(updated);
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getSearchType() {
        return searchType;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getSearchResultSecondary() {
        return mSecondaryResult;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setSearchResultSecondary(String mSecondaryResult) {
        this.mSecondaryResult = mSecondaryResult;
    }
    //endregion

    //region 추가 다이어리 Seq 를 구한다
    @Exclude
    @com.google.firebase.firestore.Exclude
    public long getAdditionalOwnDiarySeq() {
        // Starting at 0 makes an empty diary list yield 1, and items with seq below 0 cannot lower
        // the result. For example, seqs 1, 3 and 2 give a max of 3 and a return value of 4.
        long maxSeq = 0;
        for (OwnDiaryItem ownDiaryItem : getSortedDiaryList()) {
            maxSeq = Math.max(maxSeq, ownDiaryItem.getSeq());
        }
        return maxSeq + 1;
    }
    //endregion
}

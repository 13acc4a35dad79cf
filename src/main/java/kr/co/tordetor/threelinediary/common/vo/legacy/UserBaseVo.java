/*
 * Holds a user's profile as mapped to and from Firebase Realtime Database and Cloud Firestore,
 * ignoring unknown stored properties and excluding cached helper fields from mapping. Each owned
 * diary id maps to a Long order value whose numeric band encodes the diary's kind (plain, exchange
 * or topic, each split into a public and a private half). The band getters read those values
 * through a sorted cache built from the map. convert() copies the profile into a UserPreviewVo and
 * turns the bands back into typed OwnDiaryItem entries. Format version 13 is the threshold for
 * shared-diary support, which also forces the exchange-refusal flag on older records.
 */
package kr.co.tordetor.threelinediary.common.vo.legacy;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.HasLocationVo;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.user.PushVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

@IgnoreExtraProperties
@com.google.firebase.firestore.IgnoreExtraProperties
public class UserBaseVo extends HasLocationVo {
    /**
     * Property names for the stored fields; each string equals the matching field's name (for
     * example profile_s), so renaming either side means changing the other too.
     */
    public static final String DB_KEY_PEN_NAME = "penName";
    public static final String DB_KEY_EMAIL = "email";
    public static final String DB_KEY_INTRODUCE = "introduce";
    public static final String DB_KEY_REPRESENTATIVE = "representative";
    public static final String DB_KEY_PROFILE_THUMB = "profile_s";
    public static final String DB_KEY_PROFILE = "profile";
    public static final String DB_KEY_PROFILE_STAMP = "profileStamp";
    public static final String DB_KEY_UPDATED = "updated";
    public static final String DB_KEY_PUSH = "push";
    public static final String DB_KEY_BIRTH = "birth";
    public static final String DB_KEY_GENDER = "gender";
    public static final String DB_KEY_PURPOSE_OF_USE = "purposeOfUse";
    public static final String DB_KEY_FORMAT_VERSION = "formatVer";
    public static final String DB_KEY_LIST_OWN_DIARIES = "listOwnDiaries";
    /**
     * Pattern for the birth string: four-digit year, then two-digit month and day, with no
     * separators.
     */
    public static final String DATEFORMAT_BIRTH = "yyyyMMdd";
    public static final String DB_KEY_LOCK_SEARCH_PENNAME = "lockSearchPenname";
    public static final String DB_KEY_REFUSE_EXCHANGE_DIARY = "refuseExchangeDiary";

    /**
     * Lower bounds of the order-value bands in listOwnDiaries. Each kind's public half spans
     * 5,000,000 values from its prefix, and its private half runs from there up to the next
     * prefix. For example, 50,000,123 is a public exchange diary and 55,000,123 is a private one.
     */
    static final long PREFIX_PUBLIC_DIARY = 0000000L;
    static final long PREFIX_PRIVATE_DIARY = 5000000L;
    static final long PREFIX_EXCHANGE_DIARY = 50000000L;
    static final long PREFIX_TOPIC_DIARY = 500000000L;
    static final long POSTFIX_LATEST_DIARY = 4999999L;


    private int formatVer;
    private long updated;
    private String userId;
    private long profileStamp;
    private String profile;
    private String profile_s;
    private String penName;
    private String email;
    private String introduce;
    private String representative;       // 대표글
    private String birth;
    private String gender;
    /**
     * Diary id to order value; the band the value falls in is the only record of the diary's kind
     * and visibility.
     */
    private Map<String, Long> listOwnDiaries;
    private List<String> purposeOfUse;

    private PushVo push;
    private boolean lockSearchPenname;
    private boolean refuseExchangeDiary;
    private boolean deleted;

    /**
     * Kept only in memory; the stored deletion time is deletedTimestamp.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String deletedTime;
    private long deletedTimestamp;

    /**
     * Cache of listOwnDiaries entries sorted for the band scans. It is rebuilt only by
     * setListOwnDiaries, or on first use while still null. Entries put into the map returned by
     * getListOwnDiaries after that are not seen by the list getters until the map is set again.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private List<DiaryOrderItem> sortedDiaryList;
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String mSecondaryResult;

    public UserBaseVo() {
    }

    /**
     * Assigns the key field inherited from HasLocationVo and leaves every other property at its
     * default.
     */
    public UserBaseVo(String key, String penName) {
        this();
        this.key = key;
        this.penName = penName;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getDeletedTime() {
        return deletedTime;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public long getDeletedTimestamp() {
        return deletedTimestamp;
    }

    public void setDeletedTimestamp(long deletedTimestamp) {
        this.deletedTimestamp = deletedTimestamp;
    }

    public boolean isLockSearchPenname() {
        return lockSearchPenname;
    }

    public void setLockSearchPenname(boolean lockSearchPenname) {
        this.lockSearchPenname = lockSearchPenname;
    }

    /**
     * True when the stored flag is set or the record predates shared-diary support. A record with
     * formatVer 12 therefore reports true even if refuseExchangeDiary is false.
     */
    public boolean isRefuseExchangeDiary() {
        return refuseExchangeDiary || !supportSharedDiary();
    }

    public void setRefuseExchangeDiary(boolean refuseExchangeDiary) {
        this.refuseExchangeDiary = refuseExchangeDiary;
    }

    public int getFormatVer() {
        return formatVer;
    }

    public void setFormatVer(int formatVer) {
        this.formatVer = formatVer;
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

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProfile_s() {
        return profile_s;
    }

    public void setProfile_s(String profile_s) {
        this.profile_s = profile_s;
    }

    public long getProfileStamp() {
        return profileStamp;
    }

    public void setProfileStamp(long profileStamp) {
        this.profileStamp = profileStamp;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    /**
     * Creates an empty map on first access, so callers never receive null and can add entries to
     * the returned map directly.
     */
    public Map<String, Long> getListOwnDiaries() {
        if (listOwnDiaries == null) {
            listOwnDiaries = new HashMap<>();
        }
        return listOwnDiaries;
    }

    /**
     * Rebuilds the sorted cache at once so the band getters reflect the new map.
     */
    public void setListOwnDiaries(Map<String, Long> listOwnDiaries) {
        this.listOwnDiaries = listOwnDiaries;
        buildSortedDiaryList();
    }

    public PushVo getPush() {
        if (push == null) {
            push = new PushVo();
        }
        return push;
    }

    public void setPush(PushVo push) {
        this.push = push;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getGender() {
        // Null or empty input yields null, as decided by DiaryUtils.isEmpty. Only "male" and
        // "female" pass through unchanged; anything else, such as "other", reads as "none". The
        // raw stored text is not returned.
        if (DiaryUtils.isEmpty(gender)) {
            return null;
        }
        switch (gender) {
            case "male":
            case "female":
                return gender;
        }
        // Any unrecognised value is reported as "none"
        return "none";
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Lazily created like the diary map, so convert() always passes a non-null list.
     */
    public List<String> getPurposeOfUse() {
        if (purposeOfUse == null) {
            purposeOfUse = new ArrayList<>();
        }
        return purposeOfUse;
    }

    public void setPurposeOfUse(List<String> purposeOfUse) {
        this.purposeOfUse = purposeOfUse;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getKey() {
        // The reported key comes from userId and the inherited key through DiaryUtils.parseString,
        // so it can differ from the value the constructor assigned.
        return DiaryUtils.parseString(userId, super.getKey());
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<String> getListPublicDiaries() {
        // Skips values below the band and stops at the first value at or above its end. This
        // relies on the cache being in ascending value order; otherwise entries after a break
        // would be missed. The same scan shape is used by every band getter below.
        List<String> publicDiaryList = new ArrayList<>();
        for (DiaryOrderItem diaryOrder : getSortedDiaryList()) {
            if (diaryOrder.value < PREFIX_PUBLIC_DIARY) continue;
            if (diaryOrder.value >= PREFIX_PRIVATE_DIARY) break;
            publicDiaryList.add(diaryOrder.diaryId);
        }
        return publicDiaryList;
    }
    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<String> getListPrivateDiaries() {
        List<String> privateDiaryList = new ArrayList<>();
        for (DiaryOrderItem diaryOrder : getSortedDiaryList()) {
            if (diaryOrder.value < PREFIX_PRIVATE_DIARY) continue;
            if (diaryOrder.value >= PREFIX_EXCHANGE_DIARY) break;
            privateDiaryList.add(diaryOrder.diaryId);
        }
        return privateDiaryList;
    }
    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<String> getListPublicExchangeDiaries() {
        List<String> publicExchangeDiaryList = new ArrayList<>();
        for (DiaryOrderItem diaryOrder : getSortedDiaryList()) {
            if (diaryOrder.value < PREFIX_EXCHANGE_DIARY) continue;
            // The public exchange band is 50,000,000 to 54,999,999; a value of 55,000,000 ends
            // this scan and starts the private exchange band.
            if (diaryOrder.value >= (PREFIX_EXCHANGE_DIARY + 5000000L)) break;
            publicExchangeDiaryList.add(diaryOrder.diaryId);
        }
        return publicExchangeDiaryList;
    }
    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<String> getListPrivateExchangeDiaries() {
        List<String> privateExchangeDiaryList = new ArrayList<>();
        for (DiaryOrderItem diaryOrder : getSortedDiaryList()) {
            if (diaryOrder.value < (PREFIX_EXCHANGE_DIARY + 5000000L)) continue;
            if (diaryOrder.value >= PREFIX_TOPIC_DIARY) break;
            privateExchangeDiaryList.add(diaryOrder.diaryId);
        }
        return privateExchangeDiaryList;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<String> getListPublicTopicDiaries() {
        List<String> publicTopicDiaryList = new ArrayList<>();
        for (DiaryOrderItem diaryOrder : getSortedDiaryList()) {
            // The public topic band is 500,000,000 to 504,999,999.
            if (diaryOrder.value < PREFIX_TOPIC_DIARY) continue;
            if (diaryOrder.value >= (PREFIX_TOPIC_DIARY + 5000000L)) break;
            publicTopicDiaryList.add(diaryOrder.diaryId);
        }
        return publicTopicDiaryList;
    }
    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<String> getListPrivateTopicDiaries() {
        List<String> privateTopicDiaryList = new ArrayList<>();
        for (DiaryOrderItem diaryOrder : getSortedDiaryList()) {
            if (diaryOrder.value < (PREFIX_TOPIC_DIARY + 5000000L)) continue;
            // The private topic band has no finite end. Every value from 505,000,000 upward is
            // included, and only a value equal to Long.MAX_VALUE stops the loop.
            if (diaryOrder.value >= Long.MAX_VALUE) break;
            privateTopicDiaryList.add(diaryOrder.diaryId);
        }
        return privateTopicDiaryList;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean supportSharedDiary() {
        // Records written with format version 13 or later support shared diaries; lower or default
        // (0) versions do not.
        return formatVer >= 13;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    void buildSortedDiaryList() {
        // Always replaces the cache with a new list rather than updating the old one. It reads the
        // map through getListOwnDiaries, so a null map yields an empty list.
        sortedDiaryList = new ArrayList<>();
        for (Map.Entry<String, Long> kv : getListOwnDiaries().entrySet()) {
            sortedDiaryList.add(new DiaryOrderItem(kv.getKey(), kv.getValue()));
        }
        Collections.sort(sortedDiaryList);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    List<DiaryOrderItem> getSortedDiaryList() {
        // The first read after deserialization builds the cache if the mapper never called
        // setListOwnDiaries.
        if (sortedDiaryList == null) {
            buildSortedDiaryList();
        }
        return sortedDiaryList;
    }

    /**
     * Builds a preview from the getters rather than the raw fields, so the preview receives the
     * normalised gender, the derived key and the computed exchange-refusal flag.
     */
    public UserPreviewVo convert() {
        UserPreviewVo result = new UserPreviewVo();
        result.setKey(getKey());
        result.setLangCode(getLangCode());
        result.setLockSearchPenname(isLockSearchPenname());
        result.setRefuseExchangeDiary(isRefuseExchangeDiary());
        result.setPenName(getPenName());
        result.setEmail(getEmail());
        result.setIntroduce(getIntroduce());
        result.setRepresentative(getRepresentative());
        result.setProfile_s(getProfile_s());
        result.setProfile(getProfile());
        result.setUpdated(getUpdated());
        result.setBirth(getBirth());
        result.setGender(getGender());
        result.setPurposeOfUse(getPurposeOfUse());
        result.setTimezoneId(getTimezoneId());
        result.setLocation(getLocation());
        result.setFormatVer(getFormatVer());

        // Type code 0 marks plain diaries, 2 exchange and 3 topic, with the boolean set for the
        // private half. Each id has one order value and so falls in at most one band; the loops
        // never overwrite each other, and their order does not matter. Ids with negative values
        // fall in no band and are left out of the preview.
        Map<String, OwnDiaryItem> ownDiaryList = new HashMap<>();
        for (String diaryKey : getListPublicDiaries()) {
            ownDiaryList.put(diaryKey,
                new OwnDiaryItem(
                    diaryKey,
                    DiaryUtils.parseLong(getListOwnDiaries().get(diaryKey)),
                    0, false)
            );
        }
        for (String diaryKey : getListPrivateDiaries()) {
            ownDiaryList.put(diaryKey,
                new OwnDiaryItem(
                    diaryKey,
                    DiaryUtils.parseLong(getListOwnDiaries().get(diaryKey)),
                    0, true)
            );
        }
        for (String diaryKey : getListPublicExchangeDiaries()) {
            ownDiaryList.put(diaryKey,
                new OwnDiaryItem(
                    diaryKey,
                    DiaryUtils.parseLong(getListOwnDiaries().get(diaryKey)),
                    2, false)
            );
        }
        for (String diaryKey : getListPublicTopicDiaries()) {
            ownDiaryList.put(diaryKey,
                new OwnDiaryItem(
                    diaryKey,
                    DiaryUtils.parseLong(getListOwnDiaries().get(diaryKey)),
                    3, false)
            );
        }
        for (String diaryKey : getListPrivateExchangeDiaries()) {
            ownDiaryList.put(diaryKey,
                new OwnDiaryItem(
                    diaryKey,
                    DiaryUtils.parseLong(getListOwnDiaries().get(diaryKey)),
                    2, true)
            );
        }
        // Each item keeps the raw order value read back from the map through DiaryUtils.parseLong,
        // so the band prefix stays part of the number handed to OwnDiaryItem.
        for (String diaryKey : getListPrivateTopicDiaries()) {
            ownDiaryList.put(diaryKey,
                new OwnDiaryItem(
                    diaryKey,
                    DiaryUtils.parseLong(getListOwnDiaries().get(diaryKey)),
                    3, true)
            );
        }
        result.setOwnDiary(ownDiaryList);
        return result;
    }
}

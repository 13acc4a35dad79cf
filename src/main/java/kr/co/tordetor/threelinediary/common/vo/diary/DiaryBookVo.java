/*
 * A diary book record built on DiaryPreviewVo. It adds upload time, raw text, badges,
 * recommendation and popularity flags, moderation fields, a subscriber map, cover styling, a link
 * and soft-delete fields. toMap extends the parent map with these fields and explicitly nulls
 * seven keys. update applies the same keys after the parent's update, but only the keys the data
 * holds. Writability reduces to isInvolved: not deleted and owned by the user. As a Page it
 * reports index 0 and type -100.
 */
package kr.co.tordetor.threelinediary.common.vo.diary;

import android.widget.ImageView;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.aws.HasRawText;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseDeletable;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

/**
 * Keys in stored data that have no matching property are ignored during mapping instead of being
 * reported.
 */
@IgnoreExtraProperties
@com.google.firebase.firestore.IgnoreExtraProperties
public class DiaryBookVo extends DiaryPreviewVo implements Page, HasRawText, FirebaseDeletable {
    public static final String DB_KEY_UPLOADED = "uploaded";
    public static final String DB_KEY_NO_CROP = "noCrop";
    public static final String DB_KEY_BADGE_MONTHLY = "badgeMonthly";
    public static final String DB_KEY_BADGE_YEARLY = "badgeYearly";
    public static final String DB_KEY_RECOMMENDED = "recommended";
    public static final String DB_KEY_POPULARITY = "popularity";
    public static final String DB_KEY_MANAGED = "managed";
    public static final String DB_KEY_MANAGED_CATEGORY = "managedCategory";
    public static final String DB_KEY_MANAGED_REASON = "managedReason";
    public static final String DB_KEY_MANAGED_REVIEWED_TIMEMILLIS = "managedReviewedTimemillis";
    public static final String DB_KEY_COVER_BG_IMAGE = "coverBgImage";
    public static final String DB_KEY_COVER_BG_COLOR = "coverBgColor";
    public static final String DB_KEY_COVER_OVERLAP_IMAGE = "coverOverImage";
    public static final String DB_KEY_COVER_FG_COLOR = "coverFgColor";

    public static final String DB_KEY_LINK_URI = "uri";
    public static final String DB_KEY_LINK_TEXT = "uriText";

    public static final String DB_KEY_SUBSCRIBES = "subscribes";

    private long uploaded;
    private String raw;
    private String badgeMonthly;
    private String badgeYearly;
    private boolean recommended;
    private boolean popularity;
    private boolean managed;
    private String managedCategory;
    private String managedReason;
    /**
     * Starts as an empty map, so a new book counts 0 subscribers. Setting it to null makes
     * getSubscribesnum fall back to the parent's count.
     */
    private HashMap<String, Long> subscribes = new HashMap<>();
    private boolean noCrop;
    private String coverBgImage;
    private String coverBgColor;
    private String coverOverImage;
    private String coverFgColor;
    private String uri;
    private String uriText;
    /**
     * Neither deleted nor deletedTimestamp is written by toMap or read by update in this class;
     * both reach the object only through the setters.
     */
    private boolean deleted;
    private long deletedTimestamp;

    /**
     * A client-side flag, excluded from Firebase mapping and untouched by toMap and update.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private boolean subscribe;

    /**
     * An excluded display string. Nothing here derives it from deletedTimestamp; callers must set
     * it.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String deletedTime;

    public DiaryBookVo() {
        // Every book is given diary type 0 at construction, before any key or title is assigned.
        setDiaryType(0);
    }

    public DiaryBookVo(String key, String title) {
        // Delegating to this() ensures the diary type is set before the key and title.
        this();
        setKey(key);
        setTitle(title);
    }

    public boolean isNoCrop() {
        return noCrop;
    }

    public void setNoCrop(boolean noCrop) {
        this.noCrop = noCrop;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public String getRaw() {
        return raw;
    }

    @Override
    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getBadgeMonthly() {
        return badgeMonthly;
    }

    public void setBadgeMonthly(String badgeMonthly) {
        this.badgeMonthly = badgeMonthly;
    }

    public String getBadgeYearly() {
        return badgeYearly;
    }

    public void setBadgeYearly(String badgeYearly) {
        this.badgeYearly = badgeYearly;
    }


    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isPopularity() {
        return popularity;
    }

    public void setPopularity(boolean popularity) {
        this.popularity = popularity;
    }


    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public String getManagedCategory() {
        return managedCategory;
    }

    public void setManagedCategory(String managedCategory) {
        this.managedCategory = managedCategory;
    }

    public String getManagedReason() {
        return managedReason;
    }

    public void setManagedReason(String managedReason) {
        this.managedReason = managedReason;
    }

    public HashMap<String, Long> getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(HashMap<String, Long> subscribes) {
        this.subscribes = subscribes;
    }


    public String getCoverBgImage() {
        return coverBgImage;
    }

    public void setCoverBgImage(String coverBgImage) {
        this.coverBgImage = coverBgImage;
    }

    public String getCoverBgColor() {
        return coverBgColor;
    }

    public void setCoverBgColor(String coverBgColor) {
        this.coverBgColor = coverBgColor;
    }

    public String getCoverOverImage() {
        return coverOverImage;
    }

    public void setCoverOverImage(String coverOverImage) {
        this.coverOverImage = coverOverImage;
    }

    public String getCoverFgColor() {
        return coverFgColor;
    }

    public void setCoverFgColor(String coverFgColor) {
        this.coverFgColor = coverFgColor;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUriText() {
        return uriText;
    }

    public void setUriText(String uriText) {
        this.uriText = uriText;
    }




    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isInvolved(String userKey) {
        // A deleted book involves no one, not even its owner; otherwise involvement is ownership
        // as decided by isMine.
        return !isDeleted() && isMine(userKey);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isWritable() {
        // Checks against the user id from FBCommon; the overload lets callers test any user key.
        return isWritable(FBCommon.getCurrentUserId());
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isWritable(String userKey) {
        return isInvolved(userKey);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getDeletedTimestamp() {
        return deletedTimestamp;
    }

    public void setDeletedTimestamp(long deletedTimestamp) {
        this.deletedTimestamp = deletedTimestamp;
    }

    @Override
    public long getSubscribesnum() {
        // The subscriber count is the size of the subscribes map. The parent's stored count is
        // used only when the map is null.
        if (subscribes != null) {
            return subscribes.size();
        } else {
            return super.getSubscribesnum();
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isSubscribe() {
        return subscribe;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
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

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        // Starts from the parent's map, so the keys added below extend or overwrite the shared
        // ones. "raw" is a literal key here; it must match the one used in update and
        // buildLineFeedMap.
        FBHashMap user = super.toMap();

        // noCrop and managed go through the three-argument put with false as the extra argument,
        // unlike the other booleans.
        user.put(DB_KEY_NO_CROP, noCrop, false);
        user.put(DB_KEY_UPLOADED, uploaded);
        user.put("raw", raw);
        user.put(DB_KEY_BADGE_MONTHLY, badgeMonthly);
        user.put(DB_KEY_BADGE_YEARLY, badgeYearly);
        user.put(DB_KEY_RECOMMENDED, recommended);
        user.put(DB_KEY_POPULARITY, popularity);
        user.put(DB_KEY_MANAGED, managed, false);
        user.put(DB_KEY_MANAGED_CATEGORY, managedCategory);
        user.put(DB_KEY_MANAGED_REASON, managedReason);
        user.put(DB_KEY_COVER_BG_IMAGE, coverBgImage);
        user.put(DB_KEY_COVER_BG_COLOR, coverBgColor);
        user.put(DB_KEY_COVER_OVERLAP_IMAGE, coverOverImage);
        user.put(DB_KEY_COVER_FG_COLOR, coverFgColor);

        user.put(DB_KEY_LINK_URI, uri);
        user.put(DB_KEY_LINK_TEXT, uriText);

        // These seven keys are placed in the map with no value; none of them has a field in this
        // class.
        user.putNull("hideWriter");
        user.putNull("hideTitle");
        user.putNull("category");
        user.putNull("borderColor");
        user.putNull("bulletin");
        user.putNull("imageType");
        user.putNull("coverStamp");

        return user;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildLineFeedMap() {
        // Only the title and raw text are included, using the same "title" and "raw" keys as the
        // full map.
        FBHashMap map = new FBHashMap();
        map.put("title", getTitle());
        map.put("raw", raw);

        return map;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public void update(FBHashMap data) {
        // Empty or missing data leaves the object untouched, including the parent's fields.
        if (DiaryUtils.isEmpty(data))
            return;

        // The parent's fields are applied first, then this class's own keys. Each key is applied
        // only when containsKeyValue finds it, so a partial map changes only the fields it names.
        // The subscribes map and the delete fields are not read here.
        super.update(data);

        if (data.containsKeyValue(DB_KEY_NO_CROP)) setNoCrop(data.getBoolean(DB_KEY_NO_CROP));
        if (data.containsKeyValue(DB_KEY_UPLOADED)) setUploaded(data.getLong(DB_KEY_UPLOADED));
        if (data.containsKeyValue("raw")) setRaw(data.getString("raw"));
        if (data.containsKeyValue(DB_KEY_BADGE_MONTHLY)) setBadgeMonthly(data.getString(DB_KEY_BADGE_MONTHLY));
        if (data.containsKeyValue(DB_KEY_BADGE_YEARLY)) setBadgeYearly(data.getString(DB_KEY_BADGE_YEARLY));
        if (data.containsKeyValue(DB_KEY_RECOMMENDED)) setRecommended(data.getBoolean(DB_KEY_RECOMMENDED));
        if (data.containsKeyValue(DB_KEY_POPULARITY)) setPopularity(data.getBoolean(DB_KEY_POPULARITY));
        if (data.containsKeyValue(DB_KEY_MANAGED)) setManaged(data.getBoolean(DB_KEY_MANAGED));
        if (data.containsKeyValue(DB_KEY_MANAGED_CATEGORY)) setManagedCategory(data.getString(DB_KEY_MANAGED_CATEGORY));
        if (data.containsKeyValue(DB_KEY_MANAGED_REASON)) setManagedReason(data.getString(DB_KEY_MANAGED_REASON));
        if (data.containsKeyValue(DB_KEY_COVER_BG_IMAGE)) setCoverBgImage(data.getString(DB_KEY_COVER_BG_IMAGE));
        if (data.containsKeyValue(DB_KEY_COVER_BG_COLOR)) setCoverBgColor(data.getString(DB_KEY_COVER_BG_COLOR));
        if (data.containsKeyValue(DB_KEY_COVER_OVERLAP_IMAGE)) setCoverOverImage(data.getString(DB_KEY_COVER_OVERLAP_IMAGE));
        if (data.containsKeyValue(DB_KEY_COVER_FG_COLOR)) setCoverFgColor(data.getString(DB_KEY_COVER_FG_COLOR));

        if (data.containsKeyValue(DB_KEY_LINK_URI)) setUri(data.getString(DB_KEY_LINK_URI));
        if (data.containsKeyValue(DB_KEY_LINK_TEXT)) setUriText(data.getString(DB_KEY_LINK_TEXT));
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public ImageView.ScaleType getScaleType() {
        // The image scale type depends only on noCrop.
        return DiaryUtils.getScaleType(noCrop);
    }

    @Override
    public String getDiaryId() {
        // Falls back to the book's own key when the parent's diary id is empty. For example, new
        // DiaryBookVo("k1", "t") with no diary id set reports "k1".
        if (DiaryUtils.isEmpty(super.getDiaryId()))
            return getKey();

        return super.getDiaryId();
    }












    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public int getPageType() {
        // A fixed page type of -100 marks a book page; the introduction page uses -200.
        return -100;
    }

}

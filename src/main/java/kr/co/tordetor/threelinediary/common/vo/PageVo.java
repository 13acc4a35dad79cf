/*
 * Models one diary page as stored in the database: its text, image paths at three sizes, layout
 * colors and font, stickers and counters, with location and time-zone handling inherited from
 * HasLocationVo. toMap builds the full stored map on top of the parent's map, while
 * buildLineFeedMap writes only the text-related subset. Color and background-image setters
 * normalize their input, storing empty or default values as null, and the color getters supply the
 * defaults again. Fields marked Exclude, such as the page index and the cached written date, exist
 * only in memory.
 */
package kr.co.tordetor.threelinediary.common.vo;

import android.widget.ImageView;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Calendar;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.vo.aws.HasRawText;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseDeletable;
import kr.co.tordetor.threelinediary.common.vo.part.HasLocationVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

/**
 * Stored keys without a matching property, such as the ones toMap writes as null, are ignored when
 * a page is read back.
 */
@IgnoreExtraProperties
public class PageVo extends HasLocationVo implements Page, HasRawText, FirebaseDeletable {

    private String diaryId;
    private String writer;
    private String contents;
    private String image;
    private String imageResize;
    private String imageThumb;
    private String place;
    private long uploaded;
    private long updated;
    private int contentsTextsize;
    private long commentnums;
    private long likenums;
    private long scrapnums;
    /**
     * -1 means not yet computed. getWrittenDate fills it once from uploaded and then keeps it, so
     * a later setUploaded does not change the cached value.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private int writtenDate = -1;
    private int formatVer;
    private String pageBgImage; // 배경 이미지
    private String pageBgColor;
    private String pageOverImage; // 전경 이미지
    private String pageFgColor;
    private String footage;
    private String fontname;
    /**
     * Defaults to 0 when the stored record has no pageType.
     */
    private int pageType = 0;
    private boolean noCrop;
    private long imageStamp;
    /**
     * May stay null after loading; getStickers creates it on first use.
     */
    private TLDCopyOnWriteArrayList<StoreStickerVo> stickers;
    private boolean lock;
    private String uri; // 링크
    private String badgeHanhwa;
    private String raw;
    /**
     * Position assigned by the caller, never stored, and used only in memory and in toString.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private int pageIndex;

    @Override
    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isMine() {
        // The empty check runs first, so a null writer returns false instead of throwing. The
        // result is true only when writer equals the current user id.
        return !DiaryUtils.isEmpty(writer) && writer.equals(FBCommon.getCurrentUserId());
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getContentsTextsize() {
        return contentsTextsize;
    }

    public void setContentsTextsize(int contentsTextsize) {
        this.contentsTextsize = contentsTextsize;
    }

    public int getFormatVer() {
        return formatVer;
    }

    public void setFormatVer(int formatVer) {
        this.formatVer = formatVer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageResize() {
        return imageResize;
    }

    public void setImageResize(String imageResize) {
        this.imageResize = imageResize;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public long getCommentnums() {
        return commentnums;
    }

    public void setCommentnums(long commentnums) {
        this.commentnums = commentnums;
    }

    public long getLikenums() {
        return likenums;
    }

    public void setLikenums(long likenums) {
        this.likenums = likenums;
    }

    public long getScrapnums() {
        return scrapnums;
    }

    public void setScrapnums(long scrapnums) {
        this.scrapnums = scrapnums;
    }

    public String getFootage() {
        return footage;
    }

    public void setFootage(String footage) {
        this.footage = footage;
    }

    @Override
    public String getFontname() {
        // An empty or missing stored font falls back to the parent's font name.
        if (DiaryUtils.isEmpty(fontname)) {
            return super.getFontname();
        }
        return fontname;
    }

    public void setFontname(String fontname) {
        this.fontname = fontname;
    }

    public TLDCopyOnWriteArrayList<StoreStickerVo> getStickers() {
        // Created lazily so that addSticker, updateSticker and removeSticker never act on null,
        // and this getter never returns null.
        if (stickers == null) {
            stickers = new TLDCopyOnWriteArrayList<>();
        }
        return stickers;
    }

    /**
     * Replaces the current list with a new TLDCopyOnWriteArrayList built from the argument.
     */
    public void setStickers(List<StoreStickerVo> stickers) {
        this.stickers = new TLDCopyOnWriteArrayList<>(stickers);
    }

    public boolean isNoCrop() {
        return noCrop;
    }

    public void setNoCrop(boolean noCrop) {
        this.noCrop = noCrop;
    }

    public long getImageStamp() {
        return imageStamp;
    }

    public void setImageStamp(long imageStamp) {
        this.imageStamp = imageStamp;
    }

    public String getPageOverImage() {
        return pageOverImage;
    }

    public void setPageOverImage(String pageOverImage) {
        this.pageOverImage = pageOverImage;
    }

    public String getPageBgImage() {
        return pageBgImage;
    }

    public void setPageBgImage(String pageBgImage) {
        // Empty input is stored as null, so an empty background image is never kept or written as
        // an empty string.
        if (DiaryUtils.isEmpty(pageBgImage)) {
            this.pageBgImage = null;
        } else {
            this.pageBgImage = pageBgImage;
        }
    }

    public String getPageFgColor() {
        // Returns the default color when nothing is stored, so callers always get a usable color
        // string.
        if (DiaryUtils.isEmpty(pageFgColor)) {
            return DEFAULT_FG_COLOR;
        }
        return pageFgColor;
    }

    public void setPageFgColor(String pageFgColor) {
        // Empty input and the default color, in any letter case, are stored as null; other values
        // are uppercased. For example, "#2c2c2c" becomes null and reads back as "#2C2C2C", while
        // "#ff0000" is stored as "#FF0000".
        if (DiaryUtils.isEmpty(pageFgColor) || pageFgColor.equalsIgnoreCase(DEFAULT_FG_COLOR)) {
            this.pageFgColor = null;
        } else {
            this.pageFgColor = pageFgColor.toUpperCase();
        }
    }

    public String getPageBgColor() {
        if (DiaryUtils.isEmpty(pageBgColor)) {
            return DEFAULT_BG_COLOR;
        }
        return pageBgColor;
    }

    public void setPageBgColor(String pageBgColor) {
        // Same rule as the foreground: "#fafafa" is stored as null and read back as "#FAFAFA", and
        // "#00aaff" is stored as "#00AAFF".
        if (DiaryUtils.isEmpty(pageBgColor) || pageBgColor.equalsIgnoreCase(DEFAULT_BG_COLOR)) {
            this.pageBgColor = null;
        } else {
            this.pageBgColor = pageBgColor.toUpperCase();
        }
    }

    @Override
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getBadgeHanhwa() {
        return badgeHanhwa;
    }

    public void setBadgeHanhwa(String badgeHanhwa) {
        this.badgeHanhwa = badgeHanhwa;
    }

    @Override
    public String getRaw() {
        return raw;
    }

    @Override
    public void setRaw(String raw) {
        this.raw = raw;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getPageIndex() {
        return pageIndex;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getWrittenDate() {
        // Computed once from the uploaded time in the inherited time zone, then cached in the
        // field.
        if (writtenDate < 0) {
            writtenDate = DiaryUtils.makeDateSequence(getUploadedCalendar());
        }
        return writtenDate;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        // Starts from the parent's map so that its inherited fields are written together with this
        // page's fields.
        FBHashMap map = super.toMap();
        map.put(DB_KEY_DIARY_ID, diaryId);
        map.put(DB_KEY_WRITER, writer);
        map.put(DB_KEY_CONTENTS, contents);
        map.put(DB_KEY_IMAGE, image);
        map.put(DB_KEY_IMAGE_RESIZE, imageResize);
        map.put(DB_KEY_IMAGE_THUMB, imageThumb);
        map.put(DB_KEY_PLACE, place);
        map.put(DB_KEY_UPLOADED, uploaded);
        map.put(DB_KEY_UPDATED, updated);
        map.put(DB_KEY_CONTENTS_TEXTSIZE, contentsTextsize);
        // The format version is written as the fixed value 12, not the value held in the formatVer
        // field.
        map.put(DB_KEY_FORMAT_VERSION, 12);
        map.put(DB_KEY_PAGE_BG_IMAGE, pageBgImage);
        // Color, font, image stamp and lock go through the three-argument put, with their default
        // value as the third argument.
        map.put(DB_KEY_PAGE_BG_COLOR, pageBgColor, DEFAULT_BG_COLOR);
        map.put(DB_KEY_PAGE_OVERLAP_IMAGE, pageOverImage);
        map.put(DB_KEY_PAGE_FG_COLOR, pageFgColor, DEFAULT_FG_COLOR);
        map.put(DB_KEY_PAGE_FOOTAGE, footage);
        map.put(DB_KEY_PAGE_FONTNAME, fontname, "DX 시인과 나");
        map.put(DB_KEY_PAGE_TYPE, pageType);
        map.put(DB_KEY_NO_CROP, noCrop);
        map.put(DB_KEY_IMAGE_STAMP, imageStamp, 0L);
        // The raw field is written as is; if getStickers was never called and no stickers were
        // loaded, this is null.
        map.put(DB_KEY_PAGE_STICKERS, stickers);
        map.put("lock", lock, false);
        map.put("raw", raw);
        // contentPdf and both deprecated keys are written through putNull on every full save.
        map.putNull("contentPdf");
        map.putNull(DEPRECATED_DB_KEY_PAGE_ID);
        // Deprecated
        map.putNull(DEPRECATED_DB_KEY_IMAGE_TYPE);
        return map;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildLineFeedMap() {
        // Builds a smaller map than toMap, carrying only contents, raw, the fixed format version
        // 12 and a null contentPdf, for updates that change only the page text.
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_CONTENTS, contents);
        map.put("raw", raw);
        map.put(DB_KEY_FORMAT_VERSION, 12);
        map.putNull("contentPdf");
        return map;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void addSticker(StoreStickerVo sticker) {
        // Goes through getStickers so the list exists before the add.
        getStickers().add(sticker);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void updateSticker(StoreStickerVo sticker) {
        // Delegates to the list's own update method on the lazily created list.
        getStickers().update(sticker);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void removeSticker(StoreStickerVo sticker) {
        // Removes from the lazily created list; if the page had no stickers, this acts on a new
        // empty list.
        getStickers().remove(sticker);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getPageOriginalPath() {
        // Returns "" instead of null, so the path getters below never return null.
        return image == null ? "" : image;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getPageResizePath() {
        // When the data-saving laboratory option is on and a thumbnail exists, the thumbnail is
        // used even for the resized view. Otherwise an empty imageResize falls back to the
        // original image path.
        if (PreferenceUtils.LABORATORY.isActivated("데이터 절약 모드 (썸네일 이미지 사용)") && !DiaryUtils.isEmpty(imageThumb)) {
            return imageThumb;
        }
        return DiaryUtils.isEmpty(imageResize) ? getPageOriginalPath() : imageResize;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getPageThumbPath() {
        // Falls back through resize to original. For example, with imageThumb and imageResize
        // empty and image "p.jpg", this returns "p.jpg"; with all three empty it returns "".
        return DiaryUtils.isEmpty(imageThumb) ? getPageResizePath() : imageThumb;
    }

    @Override
    public String toString() {
        // Debug text of page index, upload time and contents, for example "[3] 1700000000000 ::
        // hello".
        return "[" + pageIndex + "] " + uploaded + " :: " + contents;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public ImageView.ScaleType getScaleType() {
        // Derives the scale type from noCrop through DiaryUtils.
        return DiaryUtils.getScaleType(noCrop);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getCacheSignature() {
        // An imageStamp of 0 means none was set, so updated is used instead. With imageStamp 0 and
        // updated 1700 the signature is "1700"; with imageStamp 42 it is "42".
        if (0 == imageStamp) {
            return String.valueOf(updated);
        } else {
            return String.valueOf(imageStamp);
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getUploadedCalendar() {
        // Converts uploaded with the time-zone calendar inherited from the parent class.
        return super.getTimeZoneCalendar(uploaded);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality requires another PageVo and then defers to the parent's comparison.
        return obj instanceof PageVo && super.equals(obj);
    }

    public static final String DB_KEY_CONTENTS_TEXTSIZE = "contentsTextsize";
    public static final String DB_KEY_CONTENTS = "contents";
    public static final String DB_KEY_DIARY_ID = "diaryId";

    @Deprecated
    public static final String DEPRECATED_DB_KEY_PAGE_ID = "pageId";

    public static final String DB_KEY_WRITER = "writer";
    public static final String DB_KEY_IMAGE = "image";
    public static final String DB_KEY_IMAGE_RESIZE = "imageResize";
    public static final String DB_KEY_IMAGE_THUMB = "imageThumb";
    public static final String DB_KEY_PLACE = "place";
    public static final String DB_KEY_UPLOADED = "uploaded";
    public static final String DB_KEY_UPDATED = "updated";
    public static final String DB_KEY_COMMENTNUMS = "commentnums";
    public static final String DB_KEY_LIKENUMS = "likenums";
    public static final String DB_KEY_SCRAPNUMS = "scrapnums";
    public static final String DB_KEY_NO_CROP = "noCrop";
    public static final String DB_KEY_IMAGE_STAMP = "imageStamp";
    public static final String DB_KEY_FORMAT_VERSION = "formatVer";
    public static final String DB_KEY_PAGE_FOOTAGE = "footage";
    public static final String DB_KEY_PAGE_FONTNAME = "fontname";
    public static final String DB_KEY_PAGE_TYPE = "pageType";
    public static final String DB_KEY_PAGE_STICKERS = "stickers";
    public static final String DB_KEY_PAGE_BG_COLOR = "pageBgColor";
    public static final String DB_KEY_PAGE_FG_COLOR = "pageFgColor";
    public static final String DB_KEY_PAGE_BG_IMAGE = "pageBgImage";
    public static final String DB_KEY_PAGE_OVERLAP_IMAGE = "pageOverImage";
    public static final String DB_KEY_LINK_URI = "uri";
    public static final String DB_KEY_BADGE_HANHWA = "badgeHanhwa";

    /**
     * Both defaults are stored uppercase, and the color setters compare against them ignoring
     * case.
     */
    public static final String DEFAULT_FG_COLOR = "#2C2C2C";
    public static final String DEFAULT_BG_COLOR = "#FAFAFA";

    /**
     * Kept only so toMap can write this key as null.
     */
    @Deprecated
    public static final String DEPRECATED_DB_KEY_IMAGE_TYPE = "imageType";
}

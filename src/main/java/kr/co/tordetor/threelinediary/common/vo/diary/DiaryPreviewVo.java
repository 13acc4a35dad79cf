/*
 * DiaryPreviewVo holds a diary's summary fields and converts them to and from an FBHashMap.
 * buildPreviewMap, reached through toMap, adds these fields under the DB_KEY_* names on top of the
 * parent's map. update reads back only the keys present and leaves the other fields as they are.
 * Derived getters choose a cover path by falling back from one image to another, compute lastUdt
 * from the negated updated when it is unset, and test ownership and involvement against a user id,
 * which defaults to the current user's id. The search-result fields carry both Firebase Exclude
 * annotations.
 */
package kr.co.tordetor.threelinediary.common.vo.diary;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.part.HasLangCodeVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFHasLifetags;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Lockable;

@IgnoreExtraProperties
public class DiaryPreviewVo extends HasLangCodeVo implements Diary, Lockable, IFSearchResult, IFHasLifetags {

	/**
	 * Both buildPreviewMap and update use these names, so renaming one changes the stored field
	 * name for writing and reading alike. Data saved under the old name would then stop loading
	 * into this field. "diaryType", "lock" and "langCode" are written as literals instead.
	 */
	public static final String DB_KEY_WRITER = "writer";
	public static final String DB_KEY_TITLE = "title";
	public static final String DB_KEY_COVER = "cover";
	public static final String DB_KEY_COVER_RESIZE = "cover_r";
	public static final String DB_KEY_COVER_THUMB = "cover_s";
	public static final String DB_KEY_UPDATED = "updated";
	public static final String DB_KEY_TAGS = "tags";
	public static final String DB_KEY_SUBSCRIBESNUM = "subscribesnum";
	public static final String DB_KEY_PAGE_COUNT = "pageNum";
	public static final String DB_KEY_LAST_PAGE = "lastPage";
	public static final String DB_KEY_LAST_UPDATE = "lastUdt";
	public static final String DB_KEY_FORMAT_VERSION = "formatVer";
	public static final String DB_KEY_LOCK_FEEDBACK = "lockFeedback";
	public static final String DB_KEY_LOCK_DOWNLOAD_IMAGE = "lockDownloadImage";
	public static final String DB_KEY_IS_ACCUSED = "accused";
	public static final String DB_KEY_WRITER_LIST = "writerList";

	/**
	 * isSharedDiary counts values 2, 3 and 4 as shared, and DiarySharedVo's constructor sets 4.
	 */
	private int diaryType;
	private String writer;
	private String diaryId;
	private String title;
	private String cover;
	private String cover_r;
	private String cover_s;
	/**
	 * getLastUdt and toString both use this value negated, not as stored.
	 */
	private long updated;
	private List<String> tags;
	private long subscribesnum;
	private long pageNum;
	private boolean lock;
	private String lastPage;
	private long lastUdt;
	private int formatVer;
	private boolean lockFeedback;
	private boolean lockDownloadImage;
	private boolean accused;
	private List<String> writerList;

	/**
	 * Defaults to 2 and is only kept in memory, because neither Firebase mapper reads or writes
	 * it.
	 */
	@Exclude @com.google.firebase.firestore.Exclude
	private int searchType = 2;
	@Exclude @com.google.firebase.firestore.Exclude
	private String searchResultSecondary;

	@Override
	public int getDiaryType() {
		return diaryType;
	}

	public void setDiaryType(int diaryType) {
		this.diaryType = diaryType;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover_r() {
		return cover_r;
	}

	public void setCover_r(String cover_r) {
		this.cover_r = cover_r;
	}

	public String getCover_s() {
		return cover_s;
	}

	public void setCover_s(String cover_s) {
		this.cover_s = cover_s;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	@Override
	public List<String> getTags() {
		// The empty list is created lazily and kept, so callers and buildPreviewMap never see
		// null. Adding to the returned list changes this object.
		if (tags == null)
			tags = new ArrayList<>();
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public long getSubscribesnum() {
		return subscribesnum;
	}

	public void setSubscribesnum(long subscribesnum) {
		this.subscribesnum = subscribesnum;
	}

	public long getPageNum() {
		return pageNum;
	}

	public void setPageNum(long pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}

	public long getLastUdt() {
		// When lastUdt was never set, or was stored as 0, the negated updated is used instead; for
		// example, updated = -1000 gives 1000. buildPreviewMap writes the raw field, so a 0 is
		// saved back as 0.
		if (0 == lastUdt) // 기존 처리
			return updated * -1;
		return lastUdt;
	}

	public void setLastUdt(long lastUdt) {
		this.lastUdt = lastUdt;
	}

	public int getFormatVer() {
		return formatVer;
	}

	public void setFormatVer(int formatVer) {
		this.formatVer = formatVer;
	}

	public boolean isLockFeedback() {
		return lockFeedback;
	}

	public void setLockFeedback(boolean lockFeedback) {
		this.lockFeedback = lockFeedback;
	}

	public boolean isLockDownloadImage() {
		return lockDownloadImage;
	}

	public void setLockDownloadImage(boolean lockDownloadImage) {
		this.lockDownloadImage = lockDownloadImage;
	}

	public boolean isAccused() {
		return accused;
	}

	public void setAccused(boolean accused) {
		this.accused = accused;
	}

	public List<String> getWriterList() {
		// Created lazily like tags, so getWriterNum and isInvolved can count and search it without
		// a null check.
		if (writerList == null)
			writerList = new ArrayList<>();

		return writerList;
	}

	public void setWriterList(List<String> writerList) {
		this.writerList = writerList;
	}

	public String getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(String diaryId) {
		this.diaryId = diaryId;
	}

	@Override
	public String getKey() {
		// equals compares through this key, so changing how it is derived changes which diaries
		// compare equal.
		return DiaryUtils.parseString(diaryId, super.getKey());
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public String getCacheSignature() {
		// The signature is derived from updated alone, so it changes only when updated changes.
		return String.valueOf(getUpdated());
	}

	@Exclude @com.google.firebase.firestore.Exclude
	@Override
	public FBHashMap toMap() {
		return buildPreviewMap();
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public FBHashMap buildPreviewMap() {
		// Starts from the parent's map, and the keys here overwrite any of the same name. update
		// accepts the same key names, so a map built here can be fed straight back into it.
		FBHashMap mapEntry = super.toMap();
		mapEntry.put("diaryType", diaryType);
		mapEntry.put(DB_KEY_WRITER, writer);
		mapEntry.put(DB_KEY_TITLE, title);
		mapEntry.put(DB_KEY_COVER, cover);
		mapEntry.put(DB_KEY_COVER_RESIZE, cover_r);
		mapEntry.put(DB_KEY_COVER_THUMB, cover_s);
		mapEntry.put(DB_KEY_UPDATED, updated);
		// The getter is used so that a null tags field is written as an empty list, not null.
		mapEntry.put(DB_KEY_TAGS, getTags());
		mapEntry.put(DB_KEY_SUBSCRIBESNUM, subscribesnum);
		mapEntry.put(DB_KEY_PAGE_COUNT, pageNum);
		mapEntry.put("lock", lock);
		mapEntry.put(DB_KEY_LAST_PAGE, lastPage);
		mapEntry.put(DB_KEY_LAST_UPDATE, lastUdt);
		mapEntry.put(DB_KEY_FORMAT_VERSION, formatVer);
		mapEntry.put(DB_KEY_LOCK_FEEDBACK, lockFeedback);
		mapEntry.put(DB_KEY_LOCK_DOWNLOAD_IMAGE, lockDownloadImage, false);
		mapEntry.put(DB_KEY_IS_ACCUSED, accused);

		return mapEntry;
	}

	@Override
	public boolean equals(Object obj) {
		// Any Diary implementation compares equal when its key matches. A null key on this side
		// never equals anything.
		if (obj instanceof Diary)
			return getKey() != null && getKey().equals(((Diary) obj).getKey());

		return false;
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public int getSearchType() {
		return searchType;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public String getSearchResultSecondary() {
		return searchResultSecondary;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public void setSearchResultSecondary(String searchResultSecondary) {
		this.searchResultSecondary = searchResultSecondary;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public long getWriterNum() {
		// Counts entries of writerList, creating it if null; DiarySharedVo overrides this to count
		// only active writers.
		return getWriterList().size();
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public void update(final FBHashMap mapData) {
		// Nothing changes when DiaryUtils.isEmpty reports the map empty. Each later field is set
		// only when containsKeyValue finds its key, so a partial map patches just those fields.
		if (DiaryUtils.isEmpty(mapData))
			return;

		if (mapData.containsKeyValue("diaryType"))
			setDiaryType(mapData.getInt("diaryType"));

		if (mapData.containsKeyValue(DB_KEY_WRITER))
			setWriter(mapData.getString(DB_KEY_WRITER));

		if (mapData.containsKeyValue("langCode"))
			setLangCode(mapData.getString("langCode"));

		if (mapData.containsKeyValue(DB_KEY_TITLE))
			setTitle(mapData.getString(DB_KEY_TITLE));

		if (mapData.containsKeyValue(DB_KEY_COVER))
			setCover(mapData.getString(DB_KEY_COVER));

		if (mapData.containsKeyValue(DB_KEY_COVER_RESIZE))
			setCover_r(mapData.getString(DB_KEY_COVER_RESIZE));

		if (mapData.containsKeyValue(DB_KEY_COVER_THUMB))
			setCover_s(mapData.getString(DB_KEY_COVER_THUMB));

		if (mapData.containsKeyValue(DB_KEY_UPDATED))
			setUpdated(mapData.getLong(DB_KEY_UPDATED));

		if (mapData.containsKeyValue(DB_KEY_TAGS))
			setTags(DiaryUtils.parseStringList(mapData.get(DB_KEY_TAGS)));

		if (mapData.containsKeyValue(DB_KEY_SUBSCRIBESNUM))
			setSubscribesnum(mapData.getLong(DB_KEY_SUBSCRIBESNUM));

		if (mapData.containsKeyValue(DB_KEY_PAGE_COUNT))
			setPageNum(mapData.getLong(DB_KEY_PAGE_COUNT));

		if (mapData.containsKeyValue("lock"))
			setLock(mapData.getBoolean("lock"));

		if (mapData.containsKeyValue(DB_KEY_LAST_PAGE))
			setLastPage(mapData.getString(DB_KEY_LAST_PAGE));

		if (mapData.containsKeyValue(DB_KEY_LAST_UPDATE))
			setLastUdt(mapData.getLong(DB_KEY_LAST_UPDATE));

		if (mapData.containsKeyValue(DB_KEY_FORMAT_VERSION))
			setFormatVer(mapData.getInt(DB_KEY_FORMAT_VERSION));

		if (mapData.containsKeyValue(DB_KEY_LOCK_FEEDBACK))
			setLockFeedback(mapData.getBoolean(DB_KEY_LOCK_FEEDBACK));

		if (mapData.containsKeyValue(DB_KEY_LOCK_DOWNLOAD_IMAGE))
			setLockDownloadImage(mapData.getBoolean(DB_KEY_LOCK_DOWNLOAD_IMAGE));

		if (mapData.containsKeyValue(DB_KEY_IS_ACCUSED))
			setAccused(mapData.getBoolean(DB_KEY_IS_ACCUSED));

		if (mapData.containsKeyValue(DB_KEY_WRITER_LIST))
			setWriterList(DiaryUtils.parseStringList(mapData.get(DB_KEY_WRITER_LIST)));
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public String getCoverPath() {
		// Never returns null, so the cover getters below end in an empty string, not null.
		return null == cover ? "" : cover;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public String getCoverResizePath() {
		// While this laboratory setting is active and a thumbnail exists, the thumbnail is used
		// even for the resized slot. Otherwise the resized image is used, then the original. For
		// example, with the setting off, cover_r empty and cover "a", the result is "a".
		if (PreferenceUtils.LABORATORY.isActivated("데이터 절약 모드 (썸네일 이미지 사용)") && !DiaryUtils.isEmpty(getCover_s()))
			return getCover_s();

		return DiaryUtils.isEmpty(cover_r) ? getCoverPath() : cover_r;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public String getCoverThumbPath() {
		// Without a thumbnail this falls back through getCoverResizePath, which may in turn return
		// the original cover or "".
		if (DiaryUtils.isEmpty(getCover_s()))
			return getCoverResizePath();

		return getCover_s();
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public String toString() {
		// The text is built only for display; updated is negated here just as in getLastUdt.
		return getClass().getSimpleName() + "] "
				+ getLangCode() + " : "
				+ getKey() + " : "
				+ getDiaryType() + " : "
				+ DBUtils.buildDiaryPrefix(this) + DiaryUtils.showLinefeed(getTitle())
				+ ", lastUdt:" + DiaryUtils.makeShortDateShortTimeString(lastUdt)
				+ ", updated:" + DiaryUtils.makeShortDateShortTimeString(updated * -1);
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public boolean isMine() {
		return isMine(FBCommon.getCurrentUserId());
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public boolean isMine(String userId) {
		final String writer = getWriter();

		// This is a prefix match: any writer id that starts with userId counts as the owner. A
		// null userId makes startsWith throw NullPointerException.
		return !DiaryUtils.isEmpty(writer) && writer.startsWith(userId);
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public boolean isInvolved() {
		return isInvolved(FBCommon.getCurrentUserId());
	}

	@Exclude @com.google.firebase.firestore.Exclude
	// 작가들 목록에서 포함되어 있는가
	public boolean isInvolved(String userId) {
		// Checks only writerList, not writer; DiarySharedVo overrides this to check writerMap
		// states instead.
		return getWriterList().contains(userId);
	}

	public boolean isSharedDiary() {
		// Types 2, 3 and 4 count as shared; DiarySharedVo always sets 4.
		return (getDiaryType() == 2) || (getDiaryType() == 3) || (getDiaryType() == 4);
	}
}

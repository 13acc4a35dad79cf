/*
 * DiaryPromotionLinkVo is a promotion entry that can sit among diaries because it implements
 * Diary. It reports the fixed diary type 1003 and no title, and it carries a link URL, an optional
 * thumbnail and a sequence number. resCover is kept only in memory, excluded from both Firebase
 * mappers.
 */
package kr.co.tordetor.threelinediary.common.vo.diary;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.part.Sequenced;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Lockable;

@IgnoreExtraProperties
public class DiaryPromotionLinkVo extends FirebaseVo implements Diary, Lockable, Sequenced {

	public static final String DB_KEY_COVER_THUMB = "cover_s";
	public static final String DB_KEY_LINK_URL = "linkURL";
	public static final String DB_KEY_UPLOADED = "uploaded";

	private long seq;
	private boolean lock;
	private String cover_s;
	private String linkURL;
	private long uploaded;
	@Exclude @com.google.firebase.firestore.Exclude
	private int resCover;

	public DiaryPromotionLinkVo() {
		super();
	}

	/**
	 * Sets the key through the parent's setKey, because equals in DiaryPreviewVo matches any Diary
	 * by that key.
	 */
	public DiaryPromotionLinkVo(String key, int resCover, String linkURL) {
		this();
		setKey(key);
		this.resCover = resCover;
		this.linkURL = linkURL;
	}

	@Override
	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	@Override
	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public String getCover_s() {
		return cover_s;
	}

	public void setCover_s(String cover_s) {
		this.cover_s = cover_s;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public long getUploaded() {
		return uploaded;
	}

	public void setUploaded(long uploaded) {
		this.uploaded = uploaded;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public int getResCover() {
		return resCover;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public void setResCover(int resCover) {
		this.resCover = resCover;
	}

	@Override
	public int getDiaryType() {
		// Fixed, with no field behind it, so no stored value can change the type.
		return 1003;
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public String getTitle() {
		// Always null, so callers that show titles must handle a missing one.
		return null;
	}
}

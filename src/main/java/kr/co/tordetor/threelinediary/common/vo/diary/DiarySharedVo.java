/*
 * DiarySharedVo extends DiaryBookVo for diaries with several writers and records each user's state
 * in writerMap as waiting (100), active (200) or quit (300). setWriter registers the owner as
 * active, addWriters marks users active, and exit moves a non-owner to quit. These states drive
 * the overrides of isInvolved, isWritable and getWriterNum, and the writer id lists. toMap adds
 * the shared fields to the parent's map, and update rebuilds writerMap from stored data, keeping
 * only entries with String keys and Integer values.
 */
package kr.co.tordetor.threelinediary.common.vo.diary;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

@IgnoreExtraProperties
@com.google.firebase.firestore.IgnoreExtraProperties
public class DiarySharedVo extends DiaryBookVo {

	public static final String DB_KEY_WRITERS_MAP = "writerMap";
	public static final String DB_KEY_OPEN_REQUEST = "openRequest";
	public static final String DB_KEY_ACCEPT_ADD_AUTO = "acceptAddAuto";
	public static final String DB_KEY_PAGE_ORDER = "pageOrder";
	public static final String DB_KEY_INTRODUCE = "introduce";

	public static final String DEV_KEY_LOST_OWNER = "lostOwner";

	/**
	 * Keys are user ids and values are WriterState codes; a user absent from the map has no
	 * relation to the diary.
	 */
	private HashMap<String, Integer> writerMap = new HashMap<>();
	// 상태
	public interface WriterState {
		Integer STATE_WAITING = 100; // 대기
		Integer STATE_ACTIVE = 200; // 적극
		Integer STATE_QUIT = 300; // 탈퇴
	}
	// 가입을 누구나 받고 승인은 재집자 승인 필요
	private boolean openRequest = true;
	// 재집 승인 없이 가입시 자동으로 승인 처리
	private boolean acceptAddAuto = true;
	private int pageOrder; // 페이지 정렬 순서 - PageOrder 이넘 참조
	private DiaryIntroduceVo introduce; // 디어리 소개 정보
	private boolean lostOwner; // 소유자 없음 - 개발자 권한으로 수정 삭제 가능 Only

	// 페이지 정렬 순서
	public interface PageOrder {
		int ORDER_OLDEST = 0; // 오래된 순
		int ORDER_NEWEST = 1; // 최신 순
	}

	public DiarySharedVo() {
		super();
		// Type 4 is one of the values that isSharedDiary counts as shared.
		setDiaryType(4);
	}

	public HashMap<String, Integer> getWriterMap() {
		if (writerMap == null)
			writerMap = new HashMap<>();

		return writerMap;
	}

	public void setWriterMap(HashMap<String, Integer> writerMap) {
		this.writerMap = writerMap;
	}

	public boolean isOpenRequest() {
		return openRequest;
	}

	public void setOpenRequest(boolean openRequest) {
		this.openRequest = openRequest;
	}

	public boolean isAcceptAddAuto() {
		return acceptAddAuto;
	}

	public void setAcceptAddAuto(boolean acceptAddAuto) {
		this.acceptAddAuto = acceptAddAuto;
	}

	public int getPageOrder() {
		return pageOrder;
	}

	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
	}

	public DiaryIntroduceVo getIntroduce() {
		if (introduce == null)
			introduce = new DiaryIntroduceVo();

		return introduce;
	}

	public void setIntroduce(DiaryIntroduceVo introduce) {
		this.introduce = introduce;
	}

	public boolean isLostOwner() {
		return lostOwner;
	}

	public void setLostOwner(boolean lostOwner) {
		this.lostOwner = lostOwner;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public Integer getWriterState(String writerId) {
		return getWriterMap().get(writerId);
	}

	@Override
	public void setWriter(String writerId) {
		// The entry is added only when absent, so setting the same writer again keeps their
		// existing state; a quit owner stays quit.
		if (!writerMap.containsKey(writerId)) // 작가 등록
			writerMap.put(writerId, WriterState.STATE_ACTIVE);

		super.setWriter(writerId);
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public boolean isInvolved(String userId) {
		// Waiting users count as involved, quit users and unknown ids do not, and a deleted diary
		// involves nobody.
		return !isDeleted() && getWriterMap().containsKey(userId) && !WriterState.STATE_QUIT.equals(getWriterState(userId));
	}

	@Override
	public boolean isWritable(String userId) {
		// Only the active state allows writing, so waiting and quit users and unknown ids get
		// false.
		return !isDeleted() && WriterState.STATE_ACTIVE.equals(getWriterState(userId));
	}

	@Exclude @com.google.firebase.firestore.Exclude
	@Override
	public FBHashMap toMap() {
		// The introduce part is stored as a nested map produced by its own toMap.
		FBHashMap mapEntry = super.toMap();
		mapEntry.put(DB_KEY_WRITERS_MAP, getWriterMap());
		mapEntry.put(DB_KEY_OPEN_REQUEST, openRequest);
		mapEntry.put(DB_KEY_ACCEPT_ADD_AUTO, acceptAddAuto);
		mapEntry.put(DB_KEY_PAGE_ORDER, pageOrder);
		mapEntry.put(DB_KEY_INTRODUCE, getIntroduce().toMap());

		return mapEntry;
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public void update(FBHashMap mapEntry) {
		if (mapEntry == null)
			return;

		super.update(mapEntry);

		// The stored map replaces writerMap entirely. Any entry without a String key and an
		// Integer value is silently dropped, so such a writer loses their state.
		if (mapEntry.containsKeyValue(DB_KEY_WRITERS_MAP) && mapEntry.get(DB_KEY_WRITERS_MAP) instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) mapEntry.get(DB_KEY_WRITERS_MAP);
			HashMap<String, Integer> newMap = new HashMap<>();

			for (Map.Entry<?, ?> entry : map.entrySet()) {
				if (entry.getKey() instanceof String && entry.getValue() instanceof Integer)
					newMap.put((String) entry.getKey(), (Integer) entry.getValue());
			}

			setWriterMap(newMap);
		}

		if (mapEntry.containsKeyValue(DB_KEY_OPEN_REQUEST))
			setOpenRequest(mapEntry.getBoolean(DB_KEY_OPEN_REQUEST));

		if (mapEntry.containsKeyValue(DB_KEY_ACCEPT_ADD_AUTO))
			setAcceptAddAuto(mapEntry.getBoolean(DB_KEY_ACCEPT_ADD_AUTO));

		if (mapEntry.containsKeyValue(DB_KEY_PAGE_ORDER))
			setPageOrder(mapEntry.getInt(DB_KEY_PAGE_ORDER));

		if (mapEntry.containsKeyValue(DB_KEY_INTRODUCE))
			getIntroduce().update((FBHashMap) mapEntry.get(DB_KEY_INTRODUCE));
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public void addWriters(ArrayList<UserPreviewVo> previewVoList) {
		// Existing states are overwritten, so a waiting or quit user given here becomes active.
		for (UserPreviewVo vo : previewVoList) {
			writerMap.put(vo.getKey(), WriterState.STATE_ACTIVE);
		}
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public ArrayList<String> getActiveWriterIdList() {
		ArrayList<String> writerList = new ArrayList<>();
		// 작가 리스트 생성 - 이 땐 걍 getWriter를 쓰지 말고 active 중에 writer와 매칭되는 것 추가
		if (DiarySharedVo.WriterState.STATE_ACTIVE.equals(writerMap.get(getWriter())))
			writerList.add(getWriter());

		for (String writeId : getWriterMap().keySet()) {
			if (writeId.equals(getWriter()))
				continue;

			if (DiarySharedVo.WriterState.STATE_ACTIVE.equals(writerMap.get(writeId)))
				writerList.add(writeId);
		}

		return writerList;
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public ArrayList<String> getAllWriterIdList() {
		// 가입 수락 대기 상태 목록까지 준다
		ArrayList<String> writerList = new ArrayList<>();
		// The owner is always added first, even when absent from the map. Waiting and quit users
		// are listed after the owner as well.
		writerList.add(getWriter());

		for (String writeId : getWriterMap().keySet()) {
			if (writeId.equals(getWriter()))
				continue;

			writerList.add(writeId);
		}

		return writerList;
	}

	@Override
	@Exclude @com.google.firebase.firestore.Exclude
	public long getWriterNum() {
		// Unlike the parent's count, only active writers are counted here.
		return getActiveWriterIdList().size();
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public boolean amINotYet() {
		return amINotYet(FBCommon.getCurrentUserId());
	}

	@Exclude @com.google.firebase.firestore.Exclude
	public boolean amINotYet(String userId) {
		// The owner is never "not yet". A null userId throws NullPointerException on equals.
		return !userId.equals(getWriter())
				&& WriterState.STATE_WAITING.equals(getWriterMap().get(userId)); // 대기 상태로
	}

	public boolean exit(String userId) {
		// The owner cannot leave and users who are not in the map get false. A user who has
		// already quit is set to quit again and still gets true.
		if (!userId.equals(getWriter()) && writerMap.containsKey(userId)) {
			writerMap.put(userId, WriterState.STATE_QUIT);
			return true;
		}

		return false;
	}
}

/*
 * Extends the user preview with membership, push, token, subscription, scrap and client-device
 * fields, and keeps the user's own diary collection in step with diary changes. updateDiary and
 * removeDiary change the inherited own-diary map and then call buildSortedDiaryList, so the sorted
 * list matches the map. rebuildOwnDiaryMap renumbers that sorted list and turns it back into a map
 * for storage. The two filter methods pull items of given types out of the same sorted list. Lazy
 * getters return empty objects instead of null for push, subscribes and scraps.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;

/**
 * 앱에서 관리하는 모든 회원 정보와 설정을 아우르는 메인 클래스입니다
 */
@IgnoreExtraProperties
public class DiaryUserVo extends UserPreviewVo {

    public static final String _DB_KEY_AGENT_VERSION = "agentVersion";
    public static final String _DB_KEY_AGENT_VERSION_IOS = "agentVersionios";
    public static final String _DB_KEY_PURCHASED_HISTORY = "purchasedHistory";
    public static final String _DB_KEY_DEVICE_HISTORY = "deviceHistory";
    public static final String _DB_KEY_DEVICE_NAME = "deviceName";
    public static final String _DB_KEY_DEVICE_NAME_IOS = "deviceNameios";
    public static final String _DB_KEY_ACCOUNT_TYPE = "accountType";
    public static final String DB_KEY_TOKEN = "token";
    public static final String DB_KEY_PUSH = "push";

    public static final String _DB_KEY_GOOGLE_AD_ID = "googleAdId";
    @Deprecated
    public static final String _DB_KEY_FRIENDS_TRIAL = "trial";

    public static final String DB_KEY_BADGE_COUNT = "badgeCountios";
    public static final String DB_KEY_MEMBERSHIP = "membership";
    public static final String DB_KEY_MEMBERSHIP_IOS = "membershipIOS";
    public static final String DB_KEY_CREATE_JOIN = "createJoinStamp";
    public static final String DB_KEY_SCRAPS = "scraps";
    public static final String DB_KEY_SUBSCRIBES = "subscribes";

    /**
     * Presumably set at sign-up time, this is stored under createJoinStamp and defaults to 0 when
     * absent.
     */
    private long createJoinStamp;

    /**
     * May be null; hasMembership reports whether it is set, and getMembership returns it without
     * creating one.
     */
    private MembershipVo membership;
    private MembershipIOSVo membershipIOS;
    private PushVo push;
    private String token;

    /**
     * Created empty on first getSubscribes call, so callers can add to it directly; the same holds
     * for scraps.
     */
    private Map<String, Long> subscribes;
    private Map<String, String> scraps;

    private String agentVersion; // 안드로이드 버전
    private String agentVersionios; // IOS 버전
    private String deviceName;
    private String deviceNameios;

    private String accountType;

    /**
     * Creates and stores an empty PushVo on first call; toString calls this too, so printing a
     * user sets push as a side effect.
     */
    public PushVo getPush() {
        if (push == null) {
            push = new PushVo();
        }
        return push;
    }

    public void setPush(PushVo push) {
        this.push = push;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getCreateJoinStamp() {
        return createJoinStamp;
    }

    public void setCreateJoinStamp(long createJoinStamp) {
        this.createJoinStamp = createJoinStamp;
    }

    public Map<String, Long> getSubscribes() {
        if (subscribes == null) {
            subscribes = new HashMap<>();
        }
        return subscribes;
    }

    public void setSubscribes(Map<String, Long> subscribes) {
        this.subscribes = subscribes;
    }

    public Map<String, String> getScraps() {
        if (scraps == null) {
            scraps = new HashMap<>();
        }
        return scraps;
    }

    public void setScraps(Map<String, String> scraps) {
        this.scraps = scraps;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    public String getAgentVersionios() {
        return agentVersionios;
    }

    public void setAgentVersionios(String agentVersionios) {
        this.agentVersionios = agentVersionios;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNameios() {
        return deviceNameios;
    }

    public void setDeviceNameios(String deviceNameios) {
        this.deviceNameios = deviceNameios;
    }

    public MembershipVo getMembership() {
        return membership;
    }

    public void setMembership(MembershipVo membership) {
        this.membership = membership;
    }

    public MembershipIOSVo getMembershipIOS() {
        return membershipIOS;
    }

    public void setMembershipIOS(MembershipIOSVo membershipIOS) {
        this.membershipIOS = membershipIOS;
    }

    // =============================================================================================
    // 일기 정렬 및 업뎃

    /**
     * 정렬된 일기 목록에 1부터 번호를 매겨 맵으로 다시 만듭니다
     * @return 일기 키 : 항목 맵
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap rebuildOwnDiaryMap() {
        // Mutates each item's seq in place before serializing it, so for three sorted items A, B,
        // C the map gets A with seq 1, B with seq 2, C with seq 3, and the items in the sorted
        // list now carry those numbers too.
        FBHashMap ownDiaryMap = new FBHashMap();
        long index = 1;
        for (OwnDiaryItem eachItem: getSortedDiaryList()) {
            // 1부터 번호 매기기
            eachItem.setSeq(index);
            ownDiaryMap.put(eachItem.getKey(), eachItem.toMap());
            ++index;
        }
        return ownDiaryMap;
    }

    /**
     * 유저의 일기 타입 목록에 삽입하거나 업데이트합니다
     * 1. 일기 캐시 업데이트
     * 2. add & seq 넘버링
     * 3. build
     * @param diary 일기
     * @return 업뎃 유무
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean updateDiary(DiaryPreviewVo diary) {
        // Uses the inherited user key to ask whether the diary involves this user; if not, the
        // diary is dropped from the collection through removeDiary and that result is returned.
        String diaryKey = diary.getKey();
        if (diary.isInvolved(key)) {
            Map<String, OwnDiaryItem> ownDiaryMap = getOwnDiary();
            OwnDiaryItem diaryItem = ownDiaryMap.get(diaryKey);
            // A diary not yet in the map falls straight through to the insert below.
            if (diaryItem == null) {
                // 신규!
            } else {
                // 신규가 아닌 케이스 정리
                if (!diaryItem.update(diary)) {
                    // 변경 유무
                    return false;
                }
            }
            // Replaces any existing item with a new one, whose seq comes from
            // getAdditionalOwnDiarySeq on this user rather than from the old item.
            ownDiaryMap.put(diaryKey, new OwnDiaryItem(this, diary));
            // Must follow the put so the sorted list includes the new or changed entry.
            buildSortedDiaryList();
        } else {
            TLog.d("ownDiary", new Object[]{"updateDiary " + diary.getTitle() + " 세줄일기",
                    diary.getKey() + " remove!", diary});
            return removeDiary(diary);
        }
        return true;
    }

    /**
     * 유저의 일기 타입 목록에서 삭제합니다
     * @param diary 일기
     * @return 삭제 여부
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean removeDiary(DiaryPreviewVo diary) {
        // Returns false and skips the rebuild when the key is absent; otherwise removes it and
        // rebuilds the sorted list.
        String diaryKey = diary.getKey();
        Map<String, OwnDiaryItem> ownDiaryMap = getOwnDiary();
        if (ownDiaryMap.containsKey(diaryKey)) {
            ownDiaryMap.remove(diaryKey);
            buildSortedDiaryList();
        } else {
            return false;
        }
        return true;
    }

    // =============================================================================================

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public String toString() {
        // Calls getPush, which creates an empty push object if none was set; membership may print
        // as "null".
        return super.toString() + " // " + getMembership() +
                " /// " + getPush().toMap();
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean hasMembership() {
        return (membership != null);
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getClientInfo() {
        // Appends both Android and iOS values when both are set, with no separator: a parent
        // string "X", agentVersion "1.2" and deviceName "P" give "Xa_1.2\nP". The newline is
        // always added.
        StringBuilder client = new StringBuilder(super.getClientInfo());
        if (!DiaryUtils.isEmpty(agentVersion)) {
            client.append("a_").append(agentVersion);
        }
        if (!DiaryUtils.isEmpty(agentVersionios)) {
            client.append("i_").append(agentVersionios);
        }
        client.append("\n");
        if (!DiaryUtils.isEmpty(deviceName)) {
            client.append(deviceName);
        }
        if (!DiaryUtils.isEmpty(deviceNameios)) {
            client.append(deviceNameios);
        }
        return client.toString();
    }


    /**
     * 일기 목록 중 개인 타입만 arraylist로 추출합니다
     * @return 개인 타입 일기 arraylist
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<OwnDiaryItem> getSortedSingleDiaryList() {
        // Keeps only type 0 items, in the order of the sorted list.
        List<OwnDiaryItem> singleDiaryList = new ArrayList<>();
        for (OwnDiaryItem ownDiaryItem : getSortedDiaryList()) {
            if (ownDiaryItem.getType() == 0) {
                singleDiaryList.add(ownDiaryItem);
            }
        }
        return singleDiaryList;
    }

    /**
     * 일기 목록 중 공유, 공개 타입만 arraylist로 추출합니다
     * @return 공유, 공개 타입 일기 arraylist
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public List<OwnDiaryItem> getSortedSharedDiaryList() {
        // Keeps types 2, 3 and 4 in sorted order; type 1 and any other type appear in neither this
        // list nor the single list.
        List<OwnDiaryItem> sharedDiaryList = new ArrayList<>();
        for (OwnDiaryItem ownDiaryItem : getSortedDiaryList()) {
            int type = ownDiaryItem.getType();
            if (type == 2 ||
                    type == 3 ||
                    type == 4) {
                sharedDiaryList.add(ownDiaryItem);
            }
        }
        return sharedDiaryList;
    }
}

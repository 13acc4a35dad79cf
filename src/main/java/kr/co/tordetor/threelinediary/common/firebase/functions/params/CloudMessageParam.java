/*
 * Holds the parameters for one cloud message in two forms: Gson-serialized fields named by
 * @SerializedName, and a key map built by buildParamMap that uses the same key strings. One
 * constructor builds a plain push with its own title and body and type -1. The other copies the
 * receiver, type, diary data and sender pen name out of an AlarmMessageVo and leaves title and
 * body null. Both constructors take the alarm id aid separately from the message content.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions.params;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.SerializedName;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;

public class CloudMessageParam implements FunctionsParams {
    /**
     * These Gson names and the FCM_KEY_* constants below must stay identical, so the JSON form and
     * the buildParamMap form carry the same keys.
     */
    @SerializedName("uid")
    private String uid;
    @SerializedName("type")
    private int type;

    @SerializedName("aid")
    private String aid;
    @SerializedName("diaryId")
    private String diaryId;
    @SerializedName("diaryType")
    private int diaryType;
    @SerializedName("diary")
    private String diary;
    @SerializedName("sender")
    private String sender;

    @SerializedName("title")
    private String title = null;
    @SerializedName("body")
    private String body = null;

    public static final String FCM_KEY_RECEIVER_ID = "uid";

    public static final String FCM_KEY_TYPE = "type";
    public static final String FCM_KEY_MESSAGE_TITLE = "title";
    public static final String FCM_KEY_BODY = "body";

    // 공통 데이터
    public static final String FCM_KEY_DIARY_ID = "diaryId";
    public static final String FCM_KEY_DIARY_TYPE = "diaryType";
    public static final String FCM_KEY_DIARY_TITLE = "diary";
    public static final String FCM_KEY_SENDER_PENNAME = "sender";
    public static final String FCM_KEY_ALARM_ID = "aid";


    /**
     * Plain push form: diaryId, diary and sender stay null and diaryType stays 0.
     */
    public CloudMessageParam(String aid, String uid, String title, String body) {
        this.aid = aid;
        this.uid = uid;
        this.type = -1; // PUSH 메시지 타입인 경우. DEFAULT == -1
        this.title = title;
        this.body = body;
    }

    /**
     * Alarm form: title and body are left null, so buildParamMap sends only the diary and sender
     * fields for the receiving side to work with.
     */
    public CloudMessageParam(String aid, AlarmMessageVo alarmMessage) {
        this.aid = aid;

        this.uid = alarmMessage.getReceiver();
        this.type = alarmMessage.getType();
        this.diaryId = alarmMessage.getDiaryId();
        this.diaryType = alarmMessage.getDiaryType();
        this.diary = alarmMessage.getDiaryTitle();
        this.sender = alarmMessage.getSenderPenname();
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public int getDiaryType() {
        return diaryType;
    }

    public void setDiaryType(int diaryType) {
        this.diaryType = diaryType;
    }

    public String getDiary() {
        return diary;
    }

    public void setDiary(String diary) {
        this.diary = diary;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildParamMap() {
        // aid, uid, type and diaryType go through put, so their keys are written even when unset
        // (a plain push still carries diaryType 0). The other fields go through putExNull.
        FBHashMap paramMap = new FBHashMap();

        // default 및 공통 데이터
        paramMap.put(FCM_KEY_ALARM_ID, aid);
        paramMap.put(FCM_KEY_RECEIVER_ID, uid);
        paramMap.putExNull(FCM_KEY_MESSAGE_TITLE, title);
        paramMap.putExNull(FCM_KEY_BODY, body);
        paramMap.put(FCM_KEY_TYPE, type);
        paramMap.putExNull(FCM_KEY_DIARY_ID, diaryId);
        paramMap.put(FCM_KEY_DIARY_TYPE, diaryType);
        paramMap.putExNull(FCM_KEY_DIARY_TITLE, diary);
        paramMap.putExNull(FCM_KEY_SENDER_PENNAME, sender);

        return paramMap;
    }
}

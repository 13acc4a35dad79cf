/*
 * Notification record written to and read from Firebase. The constructors chain: each richer one
 * first fills sender, type and receiver, then the diary, page and comment fields. rawdata is
 * overwritten at each step, so it ends up holding the most specific text. toMap serialises the
 * keyed fields for a full write, and toUpdateMap serialises only a non-empty pen name and diary
 * title. buildMessage turns the type code into display text from string resources and caches it in
 * message, and getMessageIconRes picks an icon from the same type codes.
 */
package kr.co.tordetor.threelinediary.common.vo;

import android.content.res.Resources;

import androidx.annotation.DrawableRes;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class AlarmMessageVo extends FirebaseVo implements FirebaseUpdatable {

    /**
     * Free-text alarm: buildMessage shows rawdata unchanged, and getMessageIconRes returns the
     * transparent colour.
     */
    public static final int MESSAGE_TYPE_PLAIN_TEXT = -1;

    public static final int MESSAGE_TYPE_LIKE_DIARY_PAGE = 0;
    public static final int MESSAGE_TYPE_SUBSCRIBE_DIARY = 1;
    public static final int MESSAGE_TYPE_LEAVE_COMMENT = 2;
    /**
     * No constant uses code 3. Any type value without a case in buildMessage is shown as the
     * unknown-message string.
     */
    public static final int MESSAGE_TYPE_SCRAP_DIARY_PAGE = 4;
    public static final int MESSAGE_TYPE_LEAVE_RE_COMMENT = 5;
    public static final int MESSAGE_TYPE_LIKE_COMMENT = 6;
    /**
     * The deprecated exchange-diary codes still have cases in buildMessage and getMessageIconRes,
     * so stored alarms of these types still render text and an icon.
     */
    @Deprecated
    public static final int MESSAGE_TYPE_EXCHANGE_DIARY_INVITE = 7;
    @Deprecated
    public static final int MESSAGE_TYPE_EXCHANGE_DIARY_REFUSE = 8;
    @Deprecated
    public static final int MESSAGE_TYPE_EXCHANGE_DIARY_ACCEPT = 9;
    @Deprecated
    public static final int MESSAGE_TYPE_EXCHANGE_DIARY_EXITED = 10;
    public static final int MESSAGE_TYPE_EXCHANGE_DIARY_PAGE_ADDED = 11;

    public static final int MESSAGE_TYPE_TOPIC_DIARY_INVITE_WRITER = 12;
    public static final int MESSAGE_TYPE_TOPIC_DIARY_BANISH_WRITER = 13;
    public static final int MESSAGE_TYPE_TOPIC_DIARY_ACCEPT_REQUEST = 14;
    public static final int MESSAGE_TYPE_TOPIC_DIARY_REFUSE_REQUEST = 15;
    public static final int MESSAGE_TYPE_TOPIC_DIARY_REQUEST_JOIN = 16;

    /**
     * Field names of the Firebase record, shared by toMap and toUpdateMap.
     */
    public static final String DB_KEY_SENDER = "sender";
    public static final String DB_KEY_SENDER_PENNAME = "senderPenname";
    public static final String DB_KEY_DIARY_ID = "diaryId";
    public static final String DB_KEY_DIARY_TYPE = "diaryType";
    public static final String DB_KEY_DIARY_TITLE = "diaryTitle";
    public static final String DB_KEY_PAGE_ID = "pageId";
    public static final String DB_KEY_COMMENT_ID = "commentId";
    public static final String DB_KEY_TYPE = "type";
    public static final String DB_KEY_RAWDATA = "rawdata";
    public static final String DB_KEY_TIME = "time";
    public static final String DB_KEY_CHECK = "check";

    /** 발신자 */
    private String sender;
    /** 발신자 펜네임 */
    private String senderPenname;
    /** 수신자 */
    private String receiver;
    /** 다이어리 아이디 */
    private String diaryId;
    /**
     * buildMessage reads this: values 2, 3 and 4 select the "together diary" wording, and any
     * other value selects the plain diary wording.
     */
    private int diaryType;
    /** 다이어리 제목 */
    private String diaryTitle;
    /** 페이지 아이디 */
    private String pageId;
    /** 코멘트 아이디 */
    private String commentId;
    /** 메시지 타입 */
    private int type;
    /** 원본 데이터 */
    private String rawdata;
    /** 날짜(타임 스탬프) */
    private long time;
    private boolean check;
    /**
     * Text cached by the last buildMessage call. It stays null until buildMessage or setMessage
     * runs.
     */
    private String message;

    /**
     * No-argument constructor that Firebase needs to map stored data back into this object.
     */
    public AlarmMessageVo() {
    }

    /**
     * Shared base of every public constructor. It reads key and pen name from senderUser, so
     * senderUser must not be null.
     */
    private AlarmMessageVo(UserPreviewVo senderUser, int type, String receiver) {
        this.sender = senderUser.getKey();
        this.senderPenname = senderUser.getPenName();
        this.type = type;
        this.receiver = receiver;
    }

    public AlarmMessageVo(UserPreviewVo senderUser, int messageType, String receiverId, DiaryPreviewVo diaryPreviewVo) {
        this(senderUser, messageType, receiverId);

        this.diaryId = diaryPreviewVo.getKey();
        this.diaryType = diaryPreviewVo.getDiaryType();
        // The title is stored in the form returned by DiaryUtils.convertSingleline, and
        // buildMessage later inserts it as stored.
        this.diaryTitle = DiaryUtils.convertSingleline(diaryPreviewVo.getTitle());
    }

    /**
     * Free-text alarm: no diary, page or comment fields are set, and the text goes into rawdata.
     */
    public AlarmMessageVo(UserPreviewVo senderUser, String receiverId, String message) {
        this(senderUser, MESSAGE_TYPE_PLAIN_TEXT, receiverId);
        this.rawdata = message;
    }

    public AlarmMessageVo(UserPreviewVo senderUser, int messageType, String receiverId, DiaryPreviewVo diaryPreviewVo, PageVo pageVo) {
        this(senderUser, messageType, receiverId, diaryPreviewVo);

        this.pageId = pageVo.getKey();
        // rawdata holds the page contents here. The comment constructors below overwrite it.
        this.rawdata = pageVo.getContents();
    }

    public AlarmMessageVo(UserPreviewVo senderUser, int messageType, String receiverId, DiaryPreviewVo diaryPreviewVo, PageVo pageVo, CommentVo commentVo) {
        this(senderUser, messageType, receiverId, diaryPreviewVo, pageVo);
        // commentId and rawdata now describe the comment, replacing the page contents set by the
        // chained constructor.
        this.commentId = commentVo.getKey();
        this.rawdata = commentVo.getContents();
    }

    /**
     * Reply alarm: commentId keeps the parent comment's key, while rawdata takes the child
     * comment's contents. The child's own key is not stored.
     */
    public AlarmMessageVo(UserPreviewVo senderUser, int messageType, String receiverId, DiaryPreviewVo diaryPreviewVo, PageVo pageVo, CommentVo commentVo, BaseCommentVo childCommentVo) {
        this(senderUser, messageType, receiverId, diaryPreviewVo, pageVo);
        this.commentId = commentVo.getKey();
        this.rawdata = childCommentVo.getContents();
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getRawdata() {
        return rawdata;
    }

    public void setRawdata(String rawdata) {
        this.rawdata = rawdata;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public String getSenderPenname() {
        return senderPenname;
    }

    public void setSenderPenname(String senderPenname) {
        this.senderPenname = senderPenname;
    }

    public int getDiaryType() {
        return diaryType;
    }

    public void setDiaryType(int diaryType) {
        this.diaryType = diaryType;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public FBHashMap toMap() {
        // Writes every keyed field, including null ones. receiver, time, check and message are not
        // part of this map.
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_SENDER, sender);
        map.put(DB_KEY_SENDER_PENNAME, senderPenname);
        map.put(DB_KEY_DIARY_ID, diaryId);
        map.put(DB_KEY_DIARY_TYPE, diaryType);
        map.put(DB_KEY_DIARY_TITLE, diaryTitle);
        map.put(DB_KEY_PAGE_ID, pageId);
        map.put(DB_KEY_COMMENT_ID, commentId);
        map.put(DB_KEY_TYPE, type);
        map.put(DB_KEY_RAWDATA, rawdata);

        return map;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toUpdateMap() {
        // The result may be empty. Example: an empty pen name with diaryTitle "Spring" yields a
        // map holding only the diaryTitle entry.
        FBHashMap map = new FBHashMap();

        // 펜네임과 다이어리 이름만 업데이트한다.
        // 또한 값이 없으면 업데이트 하지 않는다.

        if (!DiaryUtils.isEmpty(senderPenname)) {
            map.put(DB_KEY_SENDER_PENNAME, senderPenname);
        }
        if (!DiaryUtils.isEmpty(diaryTitle)) {
            map.put(DB_KEY_DIARY_TITLE, diaryTitle);
        }

        return map;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String buildMessage(Resources resources) {
        // Free text skips resource lookup. It returns rawdata, or "" when DiaryUtils.isEmpty
        // reports rawdata empty, and caches that value in message.
        if (MESSAGE_TYPE_PLAIN_TEXT == type) {
            message = DiaryUtils.isEmpty(this.rawdata) ? "" : this.rawdata;
            return message;
        }

        // 0 marks "no case matched", because Android never assigns 0 as a resource ID.
        int messageResId = 0;

        switch (type) {
            case MESSAGE_TYPE_LEAVE_COMMENT:
                messageResId = R.string.service_msg_leave_comment;
                break;
            case MESSAGE_TYPE_LEAVE_RE_COMMENT:
                messageResId = R.string.service_msg_leave_re_comment;
                break;
            case MESSAGE_TYPE_LIKE_COMMENT:
                messageResId = R.string.service_msg_like_comment;
                break;
            case MESSAGE_TYPE_LIKE_DIARY_PAGE:
                messageResId = R.string.service_msg_like_page;
                break;
            case MESSAGE_TYPE_SCRAP_DIARY_PAGE:
                messageResId = R.string.service_msg_scrap_page;
                break;
            case MESSAGE_TYPE_SUBSCRIBE_DIARY:
                messageResId = R.string.service_msg_subscribe_diary;
                break;
            case MESSAGE_TYPE_EXCHANGE_DIARY_INVITE:
                messageResId = R.string.service_msg_exchange_diary_requested;
                break;
            case MESSAGE_TYPE_EXCHANGE_DIARY_REFUSE:
                messageResId = R.string.service_msg_exchange_diary_refused;
                break;
            case MESSAGE_TYPE_EXCHANGE_DIARY_ACCEPT:
                messageResId = R.string.service_msg_exchange_diary_accepted;
                break;
            case MESSAGE_TYPE_EXCHANGE_DIARY_EXITED:
                messageResId = R.string.service_msg_exchange_diary_exited;
                break;
            case MESSAGE_TYPE_EXCHANGE_DIARY_PAGE_ADDED:
                messageResId = R.string.service_msg_exchange_diary_page_added;
                break;

            case MESSAGE_TYPE_TOPIC_DIARY_INVITE_WRITER:
                messageResId = R.string.service_msg_topic_diary_invite_writer;
                break;
            case MESSAGE_TYPE_TOPIC_DIARY_BANISH_WRITER:
                messageResId = R.string.service_msg_topic_diary_banish_writer;
                break;

            case MESSAGE_TYPE_TOPIC_DIARY_ACCEPT_REQUEST:
                messageResId = R.string.service_msg_topic_diary_accept_request;
                break;

            case MESSAGE_TYPE_TOPIC_DIARY_REFUSE_REQUEST:
                messageResId = R.string.service_msg_topic_diary_refuse_request;
                break;

            case MESSAGE_TYPE_TOPIC_DIARY_REQUEST_JOIN:
                messageResId = R.string.service_msg_topic_diary_request_join;
                break;
        }

        // Example: type 3, or any unmapped code, yields service_msg_unknown, and senderPenname and
        // diaryTitle are ignored.
        if (0 == messageResId) {
            message = resources.getString(R.string.service_msg_unknown);
        } else {

            int diaryTypeResId;

            // 다이어리 타입 2, 3, 4는 함께 쓰는 다이어리
            switch (diaryType) {
                case 2:
                case 3:
                case 4:
                    diaryTypeResId = R.string.diary_viewholder_title_diary_together;
                    break;
                default:
                    diaryTypeResId = R.string.diary_viewholder_title_diary;
                    break;
            }

            // Nested formatting: the diary phrase is formatted with diaryTitle first, then passed
            // with senderPenname into the message string. Example: type 2 with diaryType 3 yields
            // service_msg_leave_comment filled with the pen name and the together-diary phrase. A
            // null argument prints as "null".
            message = resources.getString(messageResId, senderPenname, resources.getString(diaryTypeResId, diaryTitle));
        }

        return message;
    }

    @DrawableRes
    public int getMessageIconRes() {
        @DrawableRes int iconRes;
        switch (type) {

            case MESSAGE_TYPE_SUBSCRIBE_DIARY:
                iconRes = R.drawable.icon_alarm_subscribe;
                break;

            case MESSAGE_TYPE_LIKE_COMMENT:
            case MESSAGE_TYPE_LIKE_DIARY_PAGE:
                iconRes = R.drawable.icon_alarm_like;
                break;

            case MESSAGE_TYPE_SCRAP_DIARY_PAGE:
                iconRes = R.drawable.icon_alarm_scrap;
                break;

            case MESSAGE_TYPE_LEAVE_COMMENT:
            case MESSAGE_TYPE_LEAVE_RE_COMMENT:
                iconRes = R.drawable.icon_alarm_comment;
                break;

            case MESSAGE_TYPE_EXCHANGE_DIARY_INVITE:
            case MESSAGE_TYPE_EXCHANGE_DIARY_REFUSE:
            case MESSAGE_TYPE_EXCHANGE_DIARY_ACCEPT:
            case MESSAGE_TYPE_EXCHANGE_DIARY_EXITED:
            case MESSAGE_TYPE_EXCHANGE_DIARY_PAGE_ADDED:
            case MESSAGE_TYPE_TOPIC_DIARY_BANISH_WRITER:
            case MESSAGE_TYPE_TOPIC_DIARY_INVITE_WRITER:
            case MESSAGE_TYPE_TOPIC_DIARY_ACCEPT_REQUEST:
            case MESSAGE_TYPE_TOPIC_DIARY_REFUSE_REQUEST:
            case MESSAGE_TYPE_TOPIC_DIARY_REQUEST_JOIN:
                // All exchange-diary and topic-diary types share this one icon.
                iconRes = R.drawable.my_btn_cardlist_ico_topic_img;
                break;

            case MESSAGE_TYPE_PLAIN_TEXT:
            default:
                iconRes = R.color.transparent;
                break;
        }
        return iconRes;
    }

}

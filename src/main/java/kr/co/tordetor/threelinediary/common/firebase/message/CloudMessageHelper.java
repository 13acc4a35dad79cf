package kr.co.tordetor.threelinediary.common.firebase.message;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

import kr.co.tordetor.threelinediary.LangProperties;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.functions.FunctionHelper;
import kr.co.tordetor.threelinediary.common.firebase.functions.UpdateActionHelper;
import kr.co.tordetor.threelinediary.common.firebase.functions.params.CloudMessageParam;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Creates an alarm record, and its push, for each diary event. The sender is always the current
 * diary user, and alarms are skipped for that user.
 */
public class CloudMessageHelper {
    /**
     * Wraps a bare user key so the String overloads can reuse the UserPreviewVo checks. The second
     * constructor argument is null.
     */
    public static class User extends UserPreviewVo {
        public User(String uid) {
            super(uid, null);
        }
    }

    /**
     * 사용자 확인
     * 1. 나만 아니면 된다... 나를 제외한 구독자들에게 알림을 보내준다.
     * 2. CloudMessage 는 파라미터로, 공통으로 사용되므로 클라에서 null 체크를 해 주어야 한다.
     * 
     * @param user
     * @param diaryUser
     * @return
     */
    private static boolean validate(UserPreviewVo user, DiaryUserVo diaryUser) {
        // Fails when either side is null, when the receiver equals the sender, or when the
        // receiver is an UnknownUser. A missing current user therefore blocks every alarm.
        return user != null && diaryUser != null && !user.equals(diaryUser) && !(user instanceof UnknownUser);
    }
    /**
     * Key-only check for lists of writer ids. It compares the raw id with the sender's key and has
     * no UnknownUser case.
     */
    private static boolean validate(String uid, DiaryUserVo diaryUser) {
        return uid != null && diaryUser != null && !uid.equals(diaryUser.getKey());
    }


    /**
     *
     * 댓글 알림 메시지 보내기 (Comment, System Alarm)
     *
     * @param user
     * @param diary
     * @param page
     * @param comment
     */
    public static void sendLeaveCommentMessage(UserPreviewVo user, DiaryPreviewVo diary, PageVo page, CommentVo comment) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(user, senderVo)) {
            // 댓글 달기는 AUTHOR 가 Push 를 받아야 하므로, receiver(user) 는 AUTHOR 가 되어야 한다.
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 2, user.getKey(), diary, page, comment);
            sendMessage(alarmMessage);
        }
    }

    /**
     *
     * 답글 알림 메시지 보내기 (ReComment, System Alarm)
     *
     * @param user
     * @param diary
     * @param page
     * @param comment
     * @param recomment
     */
    public static void sendLeaveReCommentMessage(UserPreviewVo user, DiaryPreviewVo diary, PageVo page, CommentVo comment, BaseCommentVo recomment) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(user, senderVo)) {
            // user 는 댓글을 단 사람이거나 답글을 단 사람
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 5, user.getKey(), diary, page, comment, recomment);
            sendMessage(alarmMessage);
        }
    }

    public static void sendLikeCommentMessage(String userKey,
                                              DiaryPreviewVo diary,
                                              PageVo page,
                                              CommentVo comment) {
        // Wraps the key and delegates, so the same validation applies as for a full user object.
        CloudMessageHelper.sendLikeCommentMessage(new User(userKey), diary, page, comment);
    }

    /**
     * 커멘트 좋아요 알림 보내기
     *
     * @param receiver
     * @param diary
     * @param page
     * @param comment
     */
    public static void sendLikeCommentMessage(UserPreviewVo receiver,
                                              DiaryPreviewVo diary,
                                              PageVo page,
                                              CommentVo comment) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(receiver, senderVo)) {
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 6, receiver.getKey(), diary, page, comment);
            sendMessage(alarmMessage);
        }
    }

    public static void sendLikeDiaryPageMessage(String receiverKey, DiaryPreviewVo diary, PageVo page) {
        CloudMessageHelper.sendLikeDiaryPageMessage(new User(receiverKey), diary, page);
    }

    /**
     *
     * 글 좋아요 (추천) 알림 메시지 보내기
     * @param receiver
     * @param diary
     * @param page
     */
    public static void sendLikeDiaryPageMessage(UserPreviewVo receiver, DiaryPreviewVo diary, PageVo page) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(receiver, senderVo)) {
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 0, receiver.getKey(), diary, page);
            sendMessage(alarmMessage);
        }
    }

    /**
     * 글 스크랩 알림 메시지 보내기
     *
     * @param user
     * @param diaryPreview
     * @param page
     */
    public static void sendScrapDiaryPageMessage(UserPreviewVo user, DiaryPreviewVo diaryPreview, PageVo page) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(user, senderVo)) {
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 4, user.getKey(), diaryPreview, page);
            sendMessage(alarmMessage);
        }
    }

    /**
     * 일기 구독 요청 (멀티 Push)
     *
     * @param users
     * @param diary
     */
    public static void sendSubscribeMessage(List<UserPreviewVo> users, DiaryPreviewVo diary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        AlarmMessageVo alarmMessage;

        // Each user is checked separately. Null entries and the sender are skipped, and every
        // other user gets one alarm. A null list throws.
        for (UserPreviewVo user : users) {
            if (validate(user, senderVo)) {
                alarmMessage = new AlarmMessageVo(senderVo, 1, user.getKey(), diary);
                sendMessage(alarmMessage);
            }
        }
    }

    /**
     * 일기 구독 요청 알림 (Single Push)
     * @param user
     * @param diary
     */
    public static void sendSubscribeMessage(UserPreviewVo user, DiaryPreviewVo diary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(user, senderVo)) {
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 1, user.getKey(), diary);
            sendMessage(alarmMessage);
        }
    }

    /**
     * 일기 교환 추천(요청) 알림 보내기
     * @param prospects
     * @param sharedDiary
     */
    public static void sendExchangeDiaryRequest(List<UserPreviewVo> prospects, DiarySharedVo sharedDiary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        AlarmMessageVo alarmMessage;

        // Same per-user filtering as the subscribe loop: one alarm per valid prospect.
        for (UserPreviewVo user : prospects) {
            if (validate(user, senderVo)) {
                alarmMessage = new AlarmMessageVo(senderVo, 7, user.getKey(), sharedDiary);
                sendMessage(alarmMessage);
            }
        }
    }

    /**
     *
     * 일기에 글 추가
     * description : 공유일기에 글을 추가하면 활동중인 WRITER 들에게 Push 를 전송한다
     * @param diaryBook
     * @param page
     */
    public static void sendDiaryPageAdded(DiaryBookVo diaryBook, PageVo page) {

        // 일기의 글 쓰기 통계 항목 업데이트 처리
        UpdateActionHelper.writePage(diaryBook.getKey());

        // 글 추가 알림
        if (diaryBook instanceof DiarySharedVo) {
            // The write count above is updated for every diary. Only shared diaries go on to
            // alarms, and type 3 returns after the count has already been sent.
            DiarySharedVo sharedDiary = (DiarySharedVo) diaryBook;

            // 일기 타입 3 은 알림을 보내지 않는다
            if (3 == diaryBook.getDiaryType()) {
                return;
            }

            DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

            // 실제 작성에 참여(ON) 하고 있는 유저의 key 리스트를 가져온다.
            List<String> activeList = sharedDiary.getActiveWriterIdList();

            // 실제 활동중인 WRITER에게 Push 보내기
            AlarmMessageVo alarmMessage;

            // Writers come as ids, so the String validate is used and the sender's own id is
            // skipped.
            for (String uid : activeList) {
                if (validate(uid, senderVo)) {
                    // sender != 현재사용자
                    alarmMessage = new AlarmMessageVo(senderVo, 11, uid, diaryBook, page);
                    CloudMessageHelper.sendMessage(alarmMessage);
                }
            }
        }
    }

    /**
     *
     * 공유일기에 글추가 알림
     * @param writers
     * @param sharedDiary
     * @param page
     */
    public static void sendSharedDiaryPageAdded(List<UserPreviewVo> writers, DiarySharedVo sharedDiary, PageVo page) {
        // 공유일기의 글 쓰기 통계 항목 업데이트
        UpdateActionHelper.writePage(sharedDiary.getKey());

        // 일기 타입 3 은 알림을 보내지 않는다
        if (3 == sharedDiary.getDiaryType()) {
            // Returning here skips only the alarms; the write count has already been updated.
            return;
        }

        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        AlarmMessageVo alarmMessage;

        for (UserPreviewVo user : writers) {
            if (validate(user, senderVo)) {
                // sender != 현재사용자
                alarmMessage = new AlarmMessageVo(senderVo, 11, user.getKey(), sharedDiary, page);
                CloudMessageHelper.sendMessage(alarmMessage);
            }
        }
    }

    /**
     *
     * 작성자 초대 알림
     * 공유일기에 새로운 작성자를 초대했을때...
     *
     * @param invitee
     * @param sharedDiary
     */
    public static void sendSharedDiaryInviteWriter(List<UserPreviewVo> invitee, DiarySharedVo sharedDiary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        AlarmMessageVo alarmMessage;

        // Every valid invitee gets a separate alarm. Self and null entries are skipped.
        for (UserPreviewVo user : invitee) {
            if (validate(user, senderVo)) {
                // sender != 현재사용자
                alarmMessage = new AlarmMessageVo(senderVo, 12, user.getKey(), sharedDiary);
                CloudMessageHelper.sendMessage(alarmMessage);
            }
        }
    }

    /**
     *
     * 작성자 추방 알림
     * 공유일기에서 활동중인 작성자를 추방했을때...
     *
     * @param user
     * @param sharedDiary
     */
    public static void sendSharedDiaryBanishWriter(UserPreviewVo user, DiarySharedVo sharedDiary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        AlarmMessageVo alarmMessage;

        if (validate(user, senderVo)) {
            // sender != 현재사용자
            alarmMessage = new AlarmMessageVo(senderVo, 13, user.getKey(), sharedDiary);
            CloudMessageHelper.sendMessage(alarmMessage);
        }
    }

    /**
     *
     * 공유일기 신청 수락 알림
     * description : 공유일기에 신청이 수락된 유저에게 수락 알림 보내기
     *
     * @param applicants
     * @param sharedDiary
     */
    public static void sendSharedDiaryAcceptRequest(List<UserPreviewVo> applicants, DiarySharedVo sharedDiary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        AlarmMessageVo alarmMessage;

        for (UserPreviewVo user : applicants) {
            if (validate(user, senderVo)) {
                // sender != 현재사용자
                alarmMessage = new AlarmMessageVo(senderVo, 14, user.getKey(), sharedDiary);
                CloudMessageHelper.sendMessage(alarmMessage);
            }
        }
    }

    /**
     *
     * 공유일기 신청 거절 알림
     * description : 공유일기에 참여 신청이 거부된 사용자에게 거부 알림 보내기
     * @param user
     * @param sharedDiary
     */
    public static void sendSharedDiaryRefuseRequest(UserPreviewVo user, DiarySharedVo sharedDiary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(user, senderVo)) {
            // sender != 현재사용자
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 15, user.getKey(), sharedDiary);
            CloudMessageHelper.sendMessage(alarmMessage);
        }
    }

    /**
     *
     * 공유일기 참여 신청 알림
     * description : 공유일기에 사용자가 참여 신청 했을 때, OWNER에게 승인 요청 알림(Push 메시지) 보내기
     * @param applicant
     * @param sharedDiary
     */
    public static void sendSharedDiaryRequestJoin(UserPreviewVo applicant, DiarySharedVo sharedDiary) {
        DiaryUserVo senderVo = FBCommon.getCurrentDiaryUser();

        if (validate(applicant, senderVo)) {
            // sender == 현재사용자
            AlarmMessageVo alarmMessage = new AlarmMessageVo(senderVo, 16, applicant.getKey(), sharedDiary);
            sendMessage(alarmMessage);
        }
    }

    /**
     * Default path: store the alarm and also send its push.
     */
    private static void sendMessage(AlarmMessageVo alarmMessage) {
        sendMessage(alarmMessage, true);
    }

    /**
     * The alarm is stored first because the push needs the id it returns. The checks run in the
     * store callback, so they only decide whether the FCM push goes out.
     */
    private static void sendMessage(AlarmMessageVo alarmMessage, boolean pushIt) {
        DBUtils.getAlarmHelper().push(alarmMessage, new SingleItemCallback<String>() {
            @Override
            public void getItem(String alarmId) {
                // This laboratory setting turns off device pushes; the alarm has still been
                // stored.
                if (PreferenceUtils.LABORATORY.isActivated("FCM Push \ubcf4\ub0b4\uc9c0 \uc54a\uae30")) {
                    // Push 를 보내지 않는 옵션을 선택한 경우
                    return;
                }

                if (DiaryUtils.isEmpty(alarmId)) {
                    // Push Data 가 없는 경우
                    return;
                }

                // Push 메시지를 보낸다.
                if (pushIt) {
                    // The stored alarm's id becomes aid in the push parameters.
                    FunctionHelper.sendMessage(new CloudMessageParam(alarmId, alarmMessage));
                }
            }
        });
    }

    /**
     *
     * 푸시 메시지 수신 설정
     * description : 언어 코드 별로 Cloud Message 수신을 위한 Topic 을 구독/취소 처리한다.
     *
     * @param topic
     * @param subscribe
     */
    public static void setSubscribeWillimLangCode(String topic, boolean subscribe) {
        // The device language decides which language-suffixed topic is joined.
        String deviceLangCode = FBCommon.Langcode.getSupportedDeviceLangCode();
        TLog.d("setSubscribeWillimLangCode", deviceLangCode, topic, subscribe);

        // 언어코드를 포함한 세션으로 푸시 메시지 수신을 위해 기존 토픽 해제 처리
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Leaves the bare topic and every per-language topic first, so a language change does not
        // keep an old topic. Example: topic "notice" with ko and en supported leaves "notice",
        // "notice-ko" and "notice-en", then joins "notice-ko" on a Korean device.
        messaging.unsubscribeFromTopic(topic);
        for (Locale locale : LangProperties.supportedLocaleList) {
            messaging.unsubscribeFromTopic(topic + "-" + locale.getLanguage());
        }

        // With subscribe false, the device ends up on none of these topics.
        if (subscribe) { // SUBSCRIBE
            messaging.subscribeToTopic(topic + "-" + deviceLangCode);
        }
    }
}

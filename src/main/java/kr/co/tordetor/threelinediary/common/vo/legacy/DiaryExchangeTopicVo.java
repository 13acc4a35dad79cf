/*
 * Extends the exchange diary with an introduction and an automatic-accept flag, and marks itself
 * as diary type 3. Removing a member goes through the parent's exit logic, except for the current
 * writer. convert builds a DiarySharedVo from the parent's map plus the converted introduction.
 */
package kr.co.tordetor.threelinediary.common.vo.legacy;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;

public class DiaryExchangeTopicVo extends DiaryExchangeVo {
    //db key
    public static final String DB_KEY_INTRODUCE = "introduce";
    public static final String DB_KEY_ACCEPT_ADD_AUTO = "acceptAddAuto";

    //local key
    public static final String DEV_KEY_LOST_OWNER = "lostOwner";

    private DiaryIntroduceOldVo introduce;
    /**
     * Defaults to true, but convert always writes false for acceptAddAuto whatever this value is.
     */
    private boolean acceptAddAuto = true;

    public DiaryExchangeTopicVo(){
        super();
        setDiaryType(3);
    }

    public boolean isAcceptAddAuto() {
        return acceptAddAuto;
    }

    public void setAcceptAddAuto(boolean acceptAddAuto) {
        this.acceptAddAuto = acceptAddAuto;
    }

    public DiaryIntroduceOldVo getIntroduce() {
        // Created on first access, so convert can call getIntroduce().convert() without a null
        // check.
        if(introduce == null){
            introduce = new DiaryIntroduceOldVo();
        }
        return introduce;
    }

    public void setIntroduce(DiaryIntroduceOldVo introduce) {
        this.introduce = introduce;
    }

    //퇴출 - 해당 함수는 다이어리 관리자가 사용자를 퇴출하는 경우이다.
    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public void exit(String userId) {
        // The diary's writer cannot be removed this way; the call returns and leaves the writer
        // map unchanged.
        if(userId.equals(getWriter()))return;


        super.exit(userId);
    }

    //살아진 다이어리 고려하지 않음
    @Override
    public DiarySharedVo convert(){
        DiarySharedVo diarySharedVo = new DiarySharedVo();

        diarySharedVo.setKey(getKey());
        diarySharedVo.update(super.toMap());
        diarySharedVo.setWriterMap(getWriterMap());

        diarySharedVo.setOpenRequest(false);
        diarySharedVo.setAcceptAddAuto(false);
        // Page order is 1 here, where the parent's convert uses 0.
        diarySharedVo.setPageOrder(1);
        diarySharedVo.setIntroduce(getIntroduce().convert());

        return diarySharedVo;
    }
}

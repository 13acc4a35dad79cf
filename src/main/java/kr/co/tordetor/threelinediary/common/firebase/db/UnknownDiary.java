package kr.co.tordetor.threelinediary.common.firebase.db;

import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

/**
 * Substitute for a diary that could not be loaded. It carries the requested owner and key.
 */
public class UnknownDiary extends DiaryBookVo {

    /**
     * 조회되지 않은 다이어리 정보 대체용
     *
     * @param userId 해당 데이터를 조회하고자 했던 아이디
     */
    public UnknownDiary(String userId, String key) {
        super(userId, key);
    }
}

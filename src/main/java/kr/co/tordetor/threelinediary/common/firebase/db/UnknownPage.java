package kr.co.tordetor.threelinediary.common.firebase.db;

import kr.co.tordetor.threelinediary.common.vo.PageVo;

/**
 * Substitute for a page that could not be loaded. It keeps the diary id and the key that were
 * requested.
 */
public class UnknownPage extends PageVo {
    /**
     * 조회되지 않은 데이터 정보 대체용
     *
     * @param key 해당 데이터를 조회하고자 했던 아이디
     */
    public UnknownPage(String diaryId, String key) {
        super();

        this.setDiaryId(diaryId);
        this.setKey(key);
    }
}

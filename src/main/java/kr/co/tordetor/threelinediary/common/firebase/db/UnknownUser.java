package kr.co.tordetor.threelinediary.common.firebase.db;

import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Substitute for a member that could not be loaded. In the one-argument form the key is null.
 */
public class UnknownUser extends UserPreviewVo {

    /**
     * 조회되지 않은 멤버 정보 대체용
     *
     * @param userId 해당 데이터를 조회하고자 했던 아이디
     */
    public UnknownUser(String userId) {
        this(userId, null);
    }

    /**
     * 조회되지 않은 멤버 정보 대체용
     *
     * @param userId 해당 데이터를 조회하고자 했던 아이디
     */
    public UnknownUser(String userId, String key) {
        super(userId, key);
    }
}

/*
 * Builds search parameters with the "user" search type; only a pen-name search is provided.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions.params;

public class SearchParamUser extends SearchParam {
    private static final String SEARCH_TYPE_USER = "user";

    public SearchParamUser(String key, Object value, int limit) {
        super(SEARCH_TYPE_USER, key, value, limit);
    }

    /**
     *
     * 이름(필명)으로 조회하기 위한 파라미터 생성
     * @param key
     * @param limit
     * @return
     */
    public static SearchParamUser buildUserPenname(String key, int limit) {
        // The caller's key is the value matched against the "penName" field.
        return new SearchParamUser("penName", key, limit);
    }
}

/*
 * Builds search parameters with the "diary" search type. It reuses the parent's map and adds an
 * optional diaryType filter, which takes one of the DIARY_TYPE_* values.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions.params;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public class SearchParamDiary extends SearchParam {
    private static final String SEARCH_TYPE_DIARY = "diary";
    private static final String SEARCH_KEY_DIARY_TYPE = "diaryType";

    /**
     * Intended values for diarytype; the field is stored and sent as given, with no check against
     * these three.
     */
    public static final String DIARY_TYPE_ALL = "all";
    public static final String DIARY_TYPE_SINGLE = "normal";
    public static final String DIARY_TYPE_SHARED = "shared";

    private String diarytype = null;

    public SearchParamDiary(String diarytype, String key, Object value, int limit) {
        super(SEARCH_TYPE_DIARY, key, value, limit);
        this.diarytype = diarytype;
    }

    /**
     *
     * 일기 제목으로 조회하기 위한 파라미터 생성
     * @param key
     * @param limit
     * @return
     */
    public static SearchParamDiary buildSearchDiaryTitleParam(String diarytype, String key, int limit) {
        // "title" is the field being searched, and the caller's key becomes the value to match.
        return new SearchParamDiary(diarytype, "title", key, limit);
    }

    /**
     *
     * 일기 태그로 조회하기 위한 파라미터 생성
     * @param key
     * @param limit
     * @return
     */
    public static SearchParamDiary buildSearchDiaryTagParam(String diarytype, String key, int limit) {
        // Same as the title search, but matches against the "tags" field.
        return new SearchParamDiary(diarytype, "tags", key, limit);
    }

    public String getDiarytype() {
        return diarytype;
    }

    public void setDiarytype(String diarytype) {
        this.diarytype = diarytype;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildParamMap() {
        FBHashMap paramMap = super.buildParamMap();
        // Adds diaryType on top of the parent's keys, so the parent map must be complete before
        // this runs.
        paramMap.putExNull(SEARCH_KEY_DIARY_TYPE, diarytype);
        return paramMap;
    }
}

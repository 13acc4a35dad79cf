package kr.co.tordetor.threelinediary.common.vo.part;

/**
 * Defines VO objects as a interface, which used on searching<br/>
 */
public interface IFSearchResult {

    /**
     * JSON key holding the result id.
     */
    String KEY_ID = "id";

    /**
     * Search type codes: category is -1, the rest count up from 0.
     */
    int SEARCH_TYPE_CATEGORY        = -1;
    int SEARCH_TYPE_TAG             = 0;
    int SEARCH_TYPE_DIARY_TAG       = 1;
    int SEARCH_TYPE_DIARY_TITLE     = 2;
    int SEARCH_TYPE_WRITER_PENNAME  = 3;

    String getKey();

    String getLangCode();

    int getSearchType();

    String getSearchResultSecondary();

}

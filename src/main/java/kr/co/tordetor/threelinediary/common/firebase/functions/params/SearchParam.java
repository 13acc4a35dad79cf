package kr.co.tordetor.threelinediary.common.firebase.functions.params;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

/**
 * Parameters of the search function: what to search (searchType), the field (key), the text
 * (value) and the maximum number of results (limit).
 */
public abstract class SearchParam implements FunctionsParams {
    private static final String SEARCH_KEY_TYPE = "searchType";
    private static final String SEARCH_KEY_KEY = "key";
    private static final String SEARCH_KEY_VALUE = "value";
    private static final String SEARCH_KEY_LIMIT = "limit";

    private final String searchType;
    private final String key;
    private final Object value;
    private final int limit;

    protected SearchParam(String searchType, String key, Object value, int limit) {
        this.searchType = searchType;
        this.key = key;
        this.value = value;
        this.limit = limit;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildParamMap() {
        FBHashMap paramMap = new FBHashMap();
        paramMap.put(SEARCH_KEY_TYPE, searchType);
        paramMap.put(SEARCH_KEY_KEY, key);
        paramMap.putExNull(SEARCH_KEY_VALUE, value);
        paramMap.put(SEARCH_KEY_LIMIT, limit);
        return paramMap;
    }
}

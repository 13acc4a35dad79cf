/*
 * Turns the search function's reply into IFSearchResult items for a MultipleItemCallback. When the
 * code is success, each element of value.array is unwrapped if it has a single key. It is then
 * parsed as a SearchedUser for search type 3, or as a DiaryPreviewVo for any other type. Null
 * items are skipped, and value.total is reported through size after the loop. A non-success code
 * or a parsing exception reaches the callback's onException, possibly after some items were
 * already added.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.common.vo.part.SearchedUser;

public class SearchOnCompleteListener extends BaseFunctionOnCompleteListener {

    static final String KEY_VALUE_ARRAY = "array";
    static final String KEY_VALUE_TOTAL = "total";

    private final MultipleItemCallback<IFSearchResult> mCallback;

    /**
     * Set by FunctionHelper as 1 tag, 2 title or 3 user pen name. It chooses the parser and is
     * also stored on each diary preview.
     */
    private final int searchType;

    public SearchOnCompleteListener(int searchType, MultipleItemCallback<IFSearchResult> callback) {
        super();
        this.searchType = searchType;
        this.mCallback = callback;
    }

    @Override
    protected void processResultData(Object data) {
        JsonObject jsonRoot = new Gson().toJsonTree(data).getAsJsonObject();
        if (RESULT_CODE_SUCCESS == jsonRoot.get(KEY_RESULT).getAsInt()) {
            JsonObject jsonResult = jsonRoot.getAsJsonObject(KEY_VALUE);
            // A reply without "array" under "value" makes getAsJsonArray return null, and the loop
            // then throws. The base class turns that into onException.
            for (JsonElement childEl : jsonResult.getAsJsonArray(KEY_VALUE_ARRAY)) {
                IFSearchResult resultItem = buildResultItem(childEl);
                if (null != resultItem) {
                    mCallback.addItem(resultItem);
                }
            }
            // The total comes from the reply, not from counting the items added above.
            mCallback.size(jsonResult.get(KEY_VALUE_TOTAL).getAsLong());
        } else {
            this.onException(new Exception("function returns result code: " + jsonRoot.get(KEY_RESULT).getAsInt() + " - " + jsonRoot.get(KEY_VALUE).getAsString()));
        }
    }

    private IFSearchResult buildResultItem(JsonElement el) {
        JsonObject jsonData = el.getAsJsonObject();
        // 단일 키로 감싸진 항목은 내부 객체를 사용
        if (1 == jsonData.size()) {
            Iterator<String> keyItr = jsonData.keySet().iterator();
            if (keyItr.hasNext()) {
                String key = keyItr.next();
                jsonData = jsonData.get(key).getAsJsonObject();
            } else {
                jsonData = null;
            }
        }
        if (null == jsonData) return null;

        IFSearchResult searchResult = null;

        // 3: 유저 필명 검색
        if (searchType == 3) {
            SearchedUser searchedUser = SearchedUser.parse(searchType, jsonData);
            searchResult = searchedUser;
        } else {
            DiaryPreviewVo diaryPreview = buildDiaryPreview(searchType, jsonData);
            searchResult = diaryPreview;
        }
        return searchResult;
    }

    /**
     * Each field is read through DiaryUtils parse helpers. Only a missing or empty "id" rejects
     * the element.
     */
    private DiaryPreviewVo buildDiaryPreview(int searchType, JsonObject jsonData) {
        String diaryKey = DiaryUtils.parseString(jsonData.get("id"));
        if (DiaryUtils.isEmpty(diaryKey)) {
            // The caller's null check drops this element, so a diary without an id never reaches
            // the callback.
            return null;
        }
        DiaryPreviewVo diary = new DiaryPreviewVo();
        diary.setSearchType(searchType);
        diary.setKey(diaryKey);
        diary.setLangCode(DiaryUtils.parseString(jsonData.get("langCode")));
        diary.setLastUdt(DiaryUtils.parseLong(jsonData.get("lastUdt")));
        diary.setUpdated(DiaryUtils.parseLong(jsonData.get("updated")));
        diary.setDiaryType(DiaryUtils.parseInt(jsonData.get("diaryType")));
        diary.setTitle(DiaryUtils.parseString(jsonData.get("title")));
        diary.setCover_s(DiaryUtils.parseString(jsonData.get("cover_s")));
        diary.setLock(DiaryUtils.parseBoolean(jsonData.get("lock")));
        diary.setPageNum(DiaryUtils.parseLong(jsonData.get("pageNum")));
        diary.setSubscribesnum(DiaryUtils.parseLong(jsonData.get("subscribesnum")));
        diary.setFormatVer(DiaryUtils.parseInt(jsonData.get("formatVer")));
        // The writer list is always set, and stays empty when "writerList" is absent.
        ArrayList<String> writerList = new ArrayList<>();
        if (jsonData.has("writerList")) {
            for (JsonElement tagItem : jsonData.getAsJsonArray("writerList")) {
                writerList.add(DiaryUtils.parseString(tagItem));
            }
        }
        diary.setWriterList(writerList);

        // tags 가 없으면 lifetag 사용
        ArrayList<String> tags = new ArrayList<>();
        if (jsonData.has("tags")) {
            for (JsonElement tagItem : jsonData.getAsJsonArray("tags")) {
                tags.add(DiaryUtils.parseString(tagItem));
            }
        }
        // Example: tags [] with lifetag ["a"] gives ["a"], while tags ["x"] ignores lifetag.
        // Lifetag values are used only when the tags collected above are empty.
        if (DiaryUtils.isEmpty(tags) && jsonData.has("lifetag")) {
            for (JsonElement tagItem : jsonData.getAsJsonArray("lifetag")) {
                tags.add(DiaryUtils.parseString(tagItem));
            }
        }
        diary.setTags(tags);
        return diary;
    }

    @Override
    public void onException(Exception e) {
        mCallback.onException(e);
    }
}

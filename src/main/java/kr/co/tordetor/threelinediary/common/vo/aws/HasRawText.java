/*
 * A contract for objects that hold raw text under the key "raw" and can build a line-feed map from
 * it.
 */
package kr.co.tordetor.threelinediary.common.vo.aws;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public interface HasRawText {

    String DB_KEY_RAW_TEXT = "raw";

    @Deprecated
    String DB_KEY_CONTENT_PDF = "contentPdf";

    String getRaw();

    void setRaw(String raw);

    FBHashMap buildLineFeedMap();
}

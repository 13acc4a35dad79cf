/*
 * Collects string key constants and a writer limit for the legacy diary value objects, and holds
 * no state or methods. The ten keys under the common heading and the writer limit are all marked
 * deprecated.
 */
package kr.co.tordetor.threelinediary.common.vo.legacy;

public class DiaryBaseVo {
    //공통
    @Deprecated
    public static final String DB_KEY_BULLETIN = "bulletin";
    @Deprecated
    public static final String DB_KEY_LIFETAG = "lifetag";
    @Deprecated
    public static final String DB_KEY_BORDER_COLOR = "borderColor";
    @Deprecated
    public static final String DB_KEY_CATEGORY = "category";
    @Deprecated
    public static final String DB_KEY_COVER_IMAGE_TYPE = "imageType";
    @Deprecated
    public static final String DB_KEY_COVER_STAMP = "coverStamp";
    @Deprecated
    public static final String DB_KEY_HIDE_TITLE = "hideTitle";
    @Deprecated
    public static final String DB_KEY_HIDE_WRITER = "hideWriter";
    @Deprecated
    public static final String DB_KEY_MAX_WRITERS_SIZE = "maxWritersSize";
    @Deprecated
    public static final String DB_KEY_NAME_OF_LIFE = "nameOfLife";

    //process key
    public static final String DELETE_KEY_ORIGINAL_WRITER_ID = "original_writer";
    /**
     * Paired with the writer-id key above; neither process key carries a deprecation mark.
     */
    public static final String DELETE_KEY_ORIGINAL_LOCK = "original_lock";

    //다이어리에서 최대 작성할 수 있는 사람수
    @Deprecated
    public static final int MAX_WRITERS_GROUP = 1000;
}

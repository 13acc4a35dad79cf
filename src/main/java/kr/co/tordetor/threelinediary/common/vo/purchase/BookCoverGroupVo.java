/*
 * A book cover group, adding only the key for its cover list.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

public class BookCoverGroupVo extends BookCoverVo {
    public static final String DB_KEY_COVER_LIST = "coverList";
}

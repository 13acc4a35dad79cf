/*
 * A contract for PDF request records: the keys of their stored fields, two builders that produce
 * JSON request and path parameters, and the set of status strings. It extends FirebaseUpdatable.
 */
package kr.co.tordetor.threelinediary.common.vo.aws;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;

import org.json.JSONObject;

public interface IFAwsPdf extends FirebaseUpdatable {
    String DB_KEY_PROVIDER = "provider";
    String DB_KEY_REQUESTER_ID = "requesterId";
    String DB_KEY_DIARY_ID = "diaryId";
    String DB_KEY_REQUEST_ID = "requestId";
    String DB_KEY_PATH = "path";
    String DB_KEY_STATUS = "status";
    String DB_KEY_DIARY_TYPE = "diaryType";
    /**
     * These keys hold the first and last page of the requested range.
     */
    String DB_KEY_DIARY_RANGE_START = "diaryRangeStartPage";
    String DB_KEY_DIARY_RANGE_END = "diaryRangeEndPage";
    String DB_KEY_DIARY_PAGE_ORDER = "pageOrder";
    String DB_KEY_DIARY_TITLE = "diaryTitle";
    String DB_KEY_DIARY_LOCK = "diaryLock";
    String DB_KEY_REGIST_TIMEMILLIS = "registTimemillis";
    String DB_KEY_PROCESS_TIMEMILLIS = "processTimemillis";

    JSONObject buildRequestParam();
    JSONObject buildPathParam();

    /**
     * The text stored under DB_KEY_STATUS. The values mix letter case and "In Progress" contains a
     * space, so compare the exact strings.
     */
    interface Status {
        String NONE = "none";
        String REQUEST = "Request";
        String READY = "Ready";
        String INPROGRESS = "In Progress";
        String CANCELED = "Canceled";
        String FAILED = "Failed";
        String DONE = "Done";
    }
}

/*
 * Shared key names for the deleted flag, deletion timestamp and deleter id fields.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

public interface FirebaseDeletable {

    String DELETE_KEY_DELETED           = "deleted";
    String DELETE_KEY_DELETED_TIMESTAMP = "deletedTimestamp";
    String DELETE_KEY_DELETER_ID        = "deleter";

}

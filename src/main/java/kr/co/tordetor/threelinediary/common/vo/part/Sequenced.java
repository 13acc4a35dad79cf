/*
 * Gives an entity a numeric sequence, stored under the key "seq".
 */
package kr.co.tordetor.threelinediary.common.vo.part;

public interface Sequenced {
    String DB_KEY_SEQUENCE = "seq";
    long getSeq();
}

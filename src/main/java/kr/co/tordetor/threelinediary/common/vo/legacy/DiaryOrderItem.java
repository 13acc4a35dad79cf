/*
 * Pairs a diary id with a Long value and sorts ascending by that value; a null value makes
 * compareTo throw.
 */
package kr.co.tordetor.threelinediary.common.vo.legacy;

import java.io.Serializable;

class DiaryOrderItem implements Serializable, Comparable<DiaryOrderItem>{
    final String diaryId;
    final Long value;

    DiaryOrderItem(String diaryId, Long value){
        this.diaryId = diaryId;
        this.value = value;
    }

    @Override
    public int compareTo(DiaryOrderItem item) {
        return value.compareTo(item.value);
    }
}

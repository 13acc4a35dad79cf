/*
 * Holds one history record: a type string, a value string and a timestamp. The two-string
 * constructor takes the timestamp from ServerTime, while the no-argument form leaves the strings
 * null and the timestamp 0.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import kr.co.tordetor.threelinediary.common.firebase.ServerTime;

@Entity
public class OBHistoryItem {

    public OBHistoryItem() {
    }

    public OBHistoryItem(String type, String value) {
        this.type = type;
        this.value = value;
        this.timestamp = ServerTime.currentTimeMillis();
    }

    @Id
    public long id;

    public long timestamp;

    public String type;

    public String value;
}

/*
 * Serializable holder of a user key and a pen name. The empty constructor and setters allow
 * filling it field by field, and the two-argument constructor builds it at once.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner;

import java.io.Serializable;

/**
 * The writer shown on a popular diary card.
 */
public class SubUserItem implements Serializable {
    private String key;
    private String penName;

    public SubUserItem() {
    }

    public SubUserItem(String key, String penName) {
        this.key = key;
        this.penName = penName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPenName() {
        return penName;
    }

    public void setPenName(String penName) {
        this.penName = penName;
    }
}

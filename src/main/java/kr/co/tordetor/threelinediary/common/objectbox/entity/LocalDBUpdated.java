package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * When the local tables of one data type were last refreshed from the server.
 */
@Entity
public class LocalDBUpdated {
    @Id
    public long id;

    private String type;
    private long lastUpdated;

    public LocalDBUpdated() {
    }

    public LocalDBUpdated(String type, long lastUpdated) {
        this.type = type;
        this.lastUpdated = lastUpdated;
    }

    public String getType() {
        return type;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toString() {
        return type + ":" + lastUpdated;
    }
}

/*
 * Holds one recycle-bin entry: its key and deletion time as typed fields, and other fields in a
 * map read and written by name through get and put. The row view reads cover_s, title and
 * diaryType from that map.
 */
package kr.co.tordetor.threelinediary.setting.recyclebin;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public class RecycleBinItem {

    private final FBHashMap data = new FBHashMap();

    private String key;
    private Long deletedTimeInMillis;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getDeletedTimeInMillis() {
        return deletedTimeInMillis;
    }

    public void setDeletedTimeInMillis(Long deletedTimeInMillis) {
        this.deletedTimeInMillis = deletedTimeInMillis;
    }

    public void put(String key, Object val) {
        data.put(key, val);
    }

    public Object get(String key) {
        return data.get(key);
    }

    @Override
    public String toString() {
        return "RecycleBin[" + getKey() + "] " + data;
    }
}

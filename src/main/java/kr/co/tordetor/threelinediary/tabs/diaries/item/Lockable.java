/*
 * Declares one query, isLock, that reports whether an item is locked.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

public interface Lockable {
    boolean isLock();
}

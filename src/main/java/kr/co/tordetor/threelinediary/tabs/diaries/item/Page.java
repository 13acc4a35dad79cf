/*
 * Adds a page type and a page index to Lockable's lock flag, and every pager item must also be
 * Serializable.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

import java.io.Serializable;

/**
 * An item of the diary pager: the cover, the introduce page, a diary page or an ad page.
 * getPageType picks the page fragment.
 */
public interface Page extends Lockable, Serializable {
    int getPageType();

    int getPageIndex();
}

/*
 * Adds nothing to BaseHistoryUtils; all behavior is inherited.
 */
package kr.co.tordetor.threelinediary.common.utils;

public class HistoryUtils extends BaseHistoryUtils {
}

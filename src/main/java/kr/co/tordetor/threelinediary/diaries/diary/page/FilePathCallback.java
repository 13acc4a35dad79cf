/*
 * Single-method callback that hands a File to its receiver.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page;

import java.io.File;

public interface FilePathCallback {
	void getFile(File file);
}

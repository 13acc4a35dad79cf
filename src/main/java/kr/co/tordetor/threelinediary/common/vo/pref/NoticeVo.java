/*
 * Plain holder of a notice's title, contents and registration date, which is kept as text. It has
 * no key.
 */
package kr.co.tordetor.threelinediary.common.vo.pref;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * An entry of the notice board.
 */
@IgnoreExtraProperties
public class NoticeVo {
    private String title;
    private String contents;
    private String regDate;

    public NoticeVo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}

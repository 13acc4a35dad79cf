/*
 * Holds only a title besides the inherited key; IgnoreExtraProperties makes Firebase skip any
 * other stored fields when reading it.
 */
package kr.co.tordetor.threelinediary.common.vo.eventlist;

import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

/**
 * An event diary list. The key is the event type; its diaries are kept under it.
 */
@IgnoreExtraProperties
public class EventListItem extends FirebaseVo {
    private String title;

    public EventListItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

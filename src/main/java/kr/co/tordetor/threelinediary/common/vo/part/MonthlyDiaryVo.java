/*
 * Plain value object tying one diary, by id and by preview, to a comment, an editor id and a list
 * of writer previews, with string constants naming the matching database keys. It has no logic
 * beyond getters and setters. None of its fields is initialized, so each getter returns null until
 * its setter is called.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import java.util.List;

import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class MonthlyDiaryVo extends FirebaseVo {

    // relative VO fields
    public static final String DB_KEY_DIARY_ID      = "diaryId";
    public static final String DB_KEY_DIARY         = "diary";
    public static final String DB_KEY_COMMENT       = "comment";
    public static final String DB_KEY_EDITOR_ID     = "editorId";
    public static final String DB_KEY_WRITER_USER_ID= "userId";
    public static final String DB_KEY_WRITERS       = "writers";

    // object fields
    private String diaryId;
    private DiaryPreviewVo diary;
    private String comment;
    private String editorId;
    private List<UserPreviewVo>   writers;

    public DiaryPreviewVo getDiary() {
        return diary;
    }

    public void setDiary( final DiaryPreviewVo diary ) {
        this.diary = diary;
    }

    public List<UserPreviewVo> getWriters() {
        return writers;
    }

    public void setWriters( final List<UserPreviewVo> writers ) {
        this.writers = writers;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId( final String diaryId ) {
        this.diaryId = diaryId;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId( final String editorId ) {
        this.editorId = editorId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment( final String comment ) {
        this.comment = comment;
    }
}

/*
 * Adds visibility filtering on top of the base diary parser, so callers get null for any diary
 * they shouldn't see.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import com.google.firebase.database.DataSnapshot;

import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

public class DBUtils extends BaseDBUtils {
    public static DiaryBookVo parseDiaryBookVo(DataSnapshot dataSnapshot){
        DiaryBookVo diaryBookVo = BaseDBUtils.parseDiaryBookVo(dataSnapshot);
        if (diaryBookVo == null){
            return null;
        } else if(diaryBookVo.isDeleted()) {
            return null;
        } else if(diaryBookVo.isLock()) {
            if(!diaryBookVo.isInvolved()) {
                return null;
            }
        }
        return diaryBookVo;
    }
}

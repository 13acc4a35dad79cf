/*
 * Legacy shared diary that tracks members in a map from user key to a DiarySharedVo.WriterState
 * code, beside the single writer held by DiaryBookVo. setWriter, addWriters and exit change
 * states, and update reloads the map from a Firebase map. The query methods read those states to
 * decide involvement, writability and list order. When the writer leaves, exit hands the writer
 * role to another active member. convert maps the object onto the newer DiarySharedVo.
 */
package kr.co.tordetor.threelinediary.common.vo.legacy;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

@IgnoreExtraProperties
@com.google.firebase.firestore.IgnoreExtraProperties
public class DiaryExchangeVo extends DiaryBookVo{
    //db key
    public static final String DB_KEY_WRITERS_MAP = "writerMap";
    public static final String DB_KEY_ACCEPT_ADD_FRIEND = "acceptAddFriend";


    //다이어리에서 최대 작성할 수 있는 사람수
    @Deprecated
    public static final int MAX_WRITERS_GROUP = 1000;
    @Deprecated
    public static final String DB_KEY_MAX_WRITERS_SIZE = "maxWritersSize";


    //context key
    @Deprecated
    private static final String DEPRECATED_PREFIX_EXCHANGE_DIARIES_WRITER_ID = "EXCHANGE_DIARIES_";

    /**
     * Keys are user ids and values are WriterState codes such as active, waiting or quit.
     */
    private HashMap<String, Integer> writerMap = new HashMap<>();
    private boolean acceptAddFriend = true;

    public DiaryExchangeVo(){
        super();
        // Diary type 2 marks the exchange kind; DiaryExchangeTopicVo replaces it with 3.
        setDiaryType(2);
    }

    public HashMap<String, Integer> getWriterMap() {
        if(writerMap == null){
            writerMap = new HashMap<>();
        }
        return writerMap;
    }

    public void setWriterMap(HashMap<String, Integer> writerMap) {
        this.writerMap = writerMap;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Integer getWriterState(String key) {
        // Returns null when the user has no entry.
        return getWriterMap().get(key);
    }

    public boolean isAcceptAddFriend() {
        return acceptAddFriend;
    }

    public void setAcceptAddFriend(boolean acceptAddFriend) {
        this.acceptAddFriend = acceptAddFriend;
    }

    // key 구조 변경 적용


    @Override
    public void setWriter(String context) {
        // Strips the legacy prefix so old and new writer ids share one key, e.g.
        // "EXCHANGE_DIARIES_u1" becomes "u1"; replace removes every occurrence, not only the
        // leading one.
        if(context.startsWith(DEPRECATED_PREFIX_EXCHANGE_DIARIES_WRITER_ID)){
            context = context.replace(DEPRECATED_PREFIX_EXCHANGE_DIARIES_WRITER_ID, "");
        }
        // Adds the writer as active only when absent, so an existing state such as quit or waiting
        // is kept.
        if(!writerMap.containsKey(context)){
            writerMap.put(context, DiarySharedVo.WriterState.STATE_ACTIVE);
        }
        super.setWriter(context);
    }

    //application level
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isInvolved(String key){
        // Any state other than quit counts as involved, so waiting members are included; a deleted
        // diary involves no one.
        if(isDeleted() || !getWriterMap().containsKey(key) || DiarySharedVo.WriterState.STATE_QUIT.equals(getWriterMap().get(key))){
            return false;
        }
        return true;
    }

    @Override
    public boolean isWritable(String key){
        // Stricter than isInvolved: only an active state allows writing.
        if(isDeleted() || !getWriterMap().containsKey(key) || !DiarySharedVo.WriterState.STATE_ACTIVE.equals(getWriterMap().get(key))){
            return false;
        }
        return true;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public void update(FBHashMap map) {
        if(map == null)return;
        super.update(map);

        Object obj;

        obj = map.get(DB_KEY_WRITERS_MAP);
        // The whole map is replaced only when the field is a Map, with keys and values parsed by
        // DiaryUtils; a missing field leaves the current map in place.
        if(obj instanceof Map){
            HashMap<String, Integer> newMap = new HashMap<>();
            Map<String, Object> objMap = (Map<String, Object>) obj;
            for(Map.Entry<String, Object> entry : objMap.entrySet()){
                newMap.put(DiaryUtils.parseString(entry.getKey()), DiaryUtils.parseInt(entry.getValue()));
            }
            setWriterMap(newMap);
        }

        // Only overwritten when containsKeyValue passes, so a map without this key keeps the
        // current flag.
        if(map.containsKeyValue(DB_KEY_ACCEPT_ADD_FRIEND)){
            setAcceptAddFriend(map.getBoolean(DB_KEY_ACCEPT_ADD_FRIEND));
        }

    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void addWriters(ArrayList<UserPreviewVo> writers) {
        for(UserPreviewVo preview : writers){
            // Each preview becomes active and overwrites any earlier state, quit included.
            writerMap.put(preview.getKey(), DiarySharedVo.WriterState.STATE_ACTIVE);
        }
    }

    //탈퇴 - 해당 함수는 해당 다이어리에 있는 사용자가 나가는 경우이다.
    @Exclude
    @com.google.firebase.firestore.Exclude
    public void exit(String userId) {
        // Only existing members are marked quit; an unknown id adds no entry.
        if(writerMap.containsKey(userId)){
            writerMap.put(userId, DiarySharedVo.WriterState.STATE_QUIT);
        }
        // exit diary transfer writer.
        if(userId.equals(getWriter())){
            // if writer exit diary transfer writer. (diary writer is userId)
            for(String strUserKey : getWriterMap().keySet()){
                // The loop does not stop at the first match, so the writer ends up as the last
                // active member in HashMap iteration order; with no other active member, the
                // leaving user stays writer.
                if(!userId.equals(strUserKey) && DiarySharedVo.WriterState.STATE_ACTIVE.equals(writerMap.get(strUserKey))) {
                    setWriter(strUserKey);
                }
            }
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public ArrayList<String> getActiveWriterIdList(){
        ArrayList<String> result = new ArrayList<>();
        // The writer comes first, and only when active, followed by the other active members in
        // map order.
        if(DiarySharedVo.WriterState.STATE_ACTIVE.equals(writerMap.get(getWriter()))) {
            result.add(getWriter());
        }
        for(String strUserKey : getWriterMap().keySet()){
            if(!strUserKey.equals(getWriter()) && DiarySharedVo.WriterState.STATE_ACTIVE.equals(writerMap.get(strUserKey))) {
                result.add(strUserKey);
            }
        }
        return result;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public ArrayList<String> getAllWriterIdList(){
        ArrayList<String> result = new ArrayList<>();
        // The writer is always first here, whatever its state and even when it is absent from the
        // map.
        result.add(getWriter());
        for(String strUserKey : getWriterMap().keySet()){
            if(!strUserKey.equals(getWriter())) {
                result.add(strUserKey);
            }
        }
        return result;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean amINotYet(){
        return amINotYet(FBCommon.getCurrentUserId());
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean amINotYet(String strUserId){

        // The writer is never pending; anyone else is pending only in the waiting state, so a
        // missing entry gives false.
        if(!strUserId.equals(getWriter())) {
            return DiarySharedVo.WriterState.STATE_WAITING.equals(getWriterMap().get(strUserId));
        }

        return false;
    }

    public DiarySharedVo convert(){
        DiarySharedVo diarySharedVo = new DiarySharedVo();

        diarySharedVo.setKey(getKey());
        diarySharedVo.update(super.toMap());
        diarySharedVo.setWriterMap(getWriterMap());

        // Fixed values for the newer model: no open request, no auto accept, page order 0 and no
        // introduction.
        diarySharedVo.setOpenRequest(false);
        diarySharedVo.setAcceptAddAuto(false);
        diarySharedVo.setPageOrder(0);
        diarySharedVo.setIntroduce(null);

        return diarySharedVo;
    }
}

/*
 * Same shape as OBStoreCollectionCategory, a LangPackVo record plus an ObjectBox id, kept as a
 * separate entity so its rows live in their own box.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;

/**
 * 해쉬태그 컬렉션용
 */
@Entity
public class OBStoreCollectionHashtag extends LangPackVo {

    @Id
    public long id;

    public OBStoreCollectionHashtag() {
    }

    /**
     * Copies key, ver and map from vo and leaves id 0, so a put inserts a new row.
     */
    public OBStoreCollectionHashtag(LangPackVo vo) {
        setKey(vo.getKey());
        setVer(vo.getVer());
        setMap(vo.getMap());
    }
}

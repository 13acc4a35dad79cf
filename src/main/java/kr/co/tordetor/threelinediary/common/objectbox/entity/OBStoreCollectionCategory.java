/*
 * Stores a LangPackVo record (key, ver and map inherited from it) together with its own ObjectBox
 * id. The copy constructor takes those three values and leaves id 0, so a put inserts a new row.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;

@Entity
public class OBStoreCollectionCategory extends LangPackVo {

    @Id
    public long id;

    public OBStoreCollectionCategory() {
    }

    public OBStoreCollectionCategory(LangPackVo vo) {
        setKey(vo.getKey());
        setVer(vo.getVer());
        setMap(vo.getMap());
    }
}

/*
 * A storable copy of StickerCategoryVo that adds the ObjectBox id and a constructor copying the
 * category fields from a plain value object.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import kr.co.tordetor.threelinediary.common.vo.purchase.StickerCategoryVo;

@Entity
public class OBStoreStickerCategory extends StickerCategoryVo {
  @Id
  public long id;

  /**
   * Lets ObjectBox create empty instances when it reads rows.
   */
  public OBStoreStickerCategory() {
  }

  /**
   * The id is left at 0, so putting the copy inserts a new row.
   */
  public OBStoreStickerCategory(StickerCategoryVo category) {
    this.setHide(category.isHide());
    this.setImagePath(category.getImagePath());
    this.setKey(category.getKey());
    this.setType(category.getType());
    this.setSeq(category.getSeq());
    this.setTitle(category.getTitle());
  }
}

/*
 * A storable copy of StoreStickerVo that adds the ObjectBox id and a category field, so each
 * sticker row records the category it belongs to alongside the fields copied from the value
 * object.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;

@Entity
public class OBStoreStickerImage extends StoreStickerVo {

  @Id
  public long id;
  public String category;

  public OBStoreStickerImage() {
  }

  /**
   * Copies imagePath, key, size, seq and uploaded; posX and posY are not copied. The id stays 0,
   * so a put inserts a new row.
   */
  public OBStoreStickerImage(String category, StoreStickerVo image) {
    this.category = category;
    this.setImagePath(image.getImagePath());
    this.setKey(image.getKey());
    this.setSize(image.getSize());
    this.setSeq(image.getSeq());
    this.setUploaded(image.getUploaded());
  }
}

/*
 * A storable copy of StoreImageVo that adds the ObjectBox id and a constructor copying each image
 * field across from a plain value object.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;

@Entity
public class OBStoreCollectionImage extends StoreImageVo {
  @Id
  public long id;

  /**
   * Lets ObjectBox create empty instances when it reads rows back.
   */
  public OBStoreCollectionImage() {
  }

  /**
   * The id is left at 0, so putting the copy adds a new row and gets a fresh id.
   */
  public OBStoreCollectionImage(StoreImageVo image) {
    setCategories(image.getCategories());
    setHashtags(image.getHashtags());
    setImage(image.getImage());
    setImageResize(image.getImageResize());
    setImageThumb(image.getImageThumb());
    setKey(image.getKey());
    setNoCrop(image.isNoCrop());
    setSeq(image.getSeq());
    setSource(image.getSource());
    setDisplayName(image.getDisplayName());
  }
}

/*
 * Writes OBStoreStickerCategory objects into an ObjectBox store with a single native collect call.
 * Factory creates the cursor for a transaction, and getId reads the id through the getter kept by
 * OBStoreStickerCategory_. Slot ids come from that class's Property fields.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class OBStoreStickerCategoryCursor extends Cursor<OBStoreStickerCategory> {
  private static final OBStoreStickerCategory_.OBStoreStickerCategoryIdGetter ID_GETTER = OBStoreStickerCategory_.__ID_GETTER;

  private static final int __ID_key = OBStoreStickerCategory_.key.id;

  private static final int __ID_type = OBStoreStickerCategory_.type.id;

  private static final int __ID_title = OBStoreStickerCategory_.title.id;

  private static final int __ID_imagePath = OBStoreStickerCategory_.imagePath.id;

  private static final int __ID_hide = OBStoreStickerCategory_.hide.id;

  private static final int __ID_seq = OBStoreStickerCategory_.seq.id;

  public OBStoreStickerCategoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, OBStoreStickerCategory_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(OBStoreStickerCategory entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(OBStoreStickerCategory entity) {
    String key = entity.key;
    // A null key, title or imagePath gets slot id 0, so no value is written for that column.
    int __id1 = key != null ? __ID_key : 0;
    String title = entity.getTitle();
    int __id4 = title != null ? __ID_title : 0;
    String imagePath = entity.getImagePath();
    int __id5 = imagePath != null ? __ID_imagePath : 0;
    // One call is enough, so flags 3 marks it as both first and complete. Key, title and imagePath
    // fill the three string slots, and seq, type and hide fill the three long slots, with hide
    // sent as 1L or 0L. entity.id as the key gives a new id when it is 0.
    long __assignedId = collect313311(cursor, entity.id, 3, __id1, key, __id4, title, __id5, imagePath, 0, null, __ID_seq, entity.getSeq(), __ID_type, entity.getType(), __ID_hide, entity.isHide() ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Writing the id back lets a later put update the same row instead of inserting again.
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<OBStoreStickerCategory> {
    @Override
    public Cursor<OBStoreStickerCategory> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new OBStoreStickerCategoryCursor(tx, cursor, boxStore);
    }
  }
}

/*
 * Writes OBStoreStickerImage objects into an ObjectBox store using two native collect calls on the
 * same cursor. The first call writes the strings, the long values and posX, and the second writes
 * posY and size and completes the put with the id. Factory creates the cursor, and getId reads the
 * id through OBStoreStickerImage_.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class OBStoreStickerImageCursor extends Cursor<OBStoreStickerImage> {
  private static final OBStoreStickerImage_.OBStoreStickerImageIdGetter ID_GETTER = OBStoreStickerImage_.__ID_GETTER;

  private static final int __ID_key = OBStoreStickerImage_.key.id;

  private static final int __ID_imagePath = OBStoreStickerImage_.imagePath.id;

  private static final int __ID_seq = OBStoreStickerImage_.seq.id;

  private static final int __ID_posX = OBStoreStickerImage_.posX.id;

  private static final int __ID_posY = OBStoreStickerImage_.posY.id;

  private static final int __ID_size = OBStoreStickerImage_.size.id;

  private static final int __ID_uploaded = OBStoreStickerImage_.uploaded.id;

  private static final int __ID_category = OBStoreStickerImage_.category.id;

  public OBStoreStickerImageCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, OBStoreStickerImage_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(OBStoreStickerImage entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(OBStoreStickerImage entity) {
    String key = entity.key;
    // A null key, imagePath or category gets slot id 0, so that column is skipped.
    int __id1 = key != null ? __ID_key : 0;
    String imagePath = entity.getImagePath();
    int __id4 = imagePath != null ? __ID_imagePath : 0;
    String category = entity.category;
    int __id8 = category != null ? __ID_category : 0;
    // This call opens the put with flags 1 and key 0. Key, imagePath and category fill the string
    // slots, seq and uploaded the long slots, and posX goes in the double slot. It must come
    // before the completing call below.
    collect313311(cursor, 0, 1, __id1, key, __id4, imagePath, __id8, category, 0, null, __ID_seq, entity.getSeq(), __ID_uploaded, entity.getUploaded(), 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, __ID_posX, entity.getPosX());
    // Flags 2 completes the put. posY and size travel in double slots, and entity.id as the key
    // gives a new id when it is 0, otherwise the row with that id is replaced.
    long __assignedId = collect002033(cursor, entity.id, 2, 0, 0L, 0, 0L, 0, 0.0F, 0, 0.0F, 0, 0.0F, __ID_posY, entity.getPosY(), __ID_size, entity.getSize(), 0, 0.0);
    // Writing the id back makes a repeated put update this row.
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<OBStoreStickerImage> {
    @Override
    public Cursor<OBStoreStickerImage> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new OBStoreStickerImageCursor(tx, cursor, boxStore);
    }
  }
}

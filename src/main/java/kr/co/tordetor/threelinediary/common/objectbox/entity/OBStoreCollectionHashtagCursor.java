/*
 * Writes OBStoreCollectionHashtag objects into an ObjectBox store and returns the ids they are
 * stored under. Factory creates a cursor for a transaction. put packs key, the converted map and
 * ver into one native collect call, and getId reads the id through the getter held by
 * OBStoreCollectionHashtag_.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.AbstractMap;

import kr.co.tordetor.threelinediary.common.objectbox.converter.MapConverter;

public final class OBStoreCollectionHashtagCursor extends Cursor<OBStoreCollectionHashtag> {
  private static final OBStoreCollectionHashtag_.OBStoreCollectionHashtagIdGetter ID_GETTER = OBStoreCollectionHashtag_.__ID_GETTER;

  /**
   * Property ids come from the entity info. Passing 0 in place of one of these ids in a collect
   * call leaves that slot unwritten.
   */
  private static final int __ID_key = OBStoreCollectionHashtag_.key.id;

  private static final int __ID_ver = OBStoreCollectionHashtag_.ver.id;

  private static final int __ID_map = OBStoreCollectionHashtag_.map.id;

  /**
   * Turns the entity's map into its stored String form; each cursor has its own instance.
   */
  private final MapConverter mapConverter = new MapConverter();

  public OBStoreCollectionHashtagCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, OBStoreCollectionHashtag_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(OBStoreCollectionHashtag entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(OBStoreCollectionHashtag entity) {
    String key = entity.key;
    // A null key or map gets slot id 0, so nothing is written for that column.
    int __id1 = key != null ? __ID_key : 0;
    AbstractMap<String, String> map = entity.getMap();
    int __id3 = map != null ? __ID_map : 0;
    // The map is converted only when present, so the converter is never handed null.
    String __converted3 = __id3 != 0 ? mapConverter.convertToDatabaseValue(map) : null;
    // Flags 3 marks this as both the first and the completing call, because two strings and one
    // long fit in a single collect313311 call. Passing entity.id as the key means an id of 0 gets
    // a newly assigned id, and any other id replaces the row with that id.
    long __assignedId = collect313311(cursor, entity.id, 3, __id1, key, __id3, __converted3, 0, null, 0, null, __ID_ver, entity.getVer(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Writing the id back makes a later put of the same object update its row instead of adding
    // another.
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<OBStoreCollectionHashtag> {
    @Override
    public Cursor<OBStoreCollectionHashtag> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new OBStoreCollectionHashtagCursor(tx, cursor, boxStore);
    }
  }
}

/*
 * Writes OBStoreCollectionImage objects into an ObjectBox store. The entity has eight values that
 * are stored as strings and two that are numeric, so put splits the write into three collect calls
 * on the same native cursor. The first two calls fill four string slots each, and the last carries
 * seq, noCrop and the id. The categories map and the hashtags list become Strings through their
 * converters before they are written. Factory and getId connect the cursor to
 * OBStoreCollectionImage_.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.AbstractMap;
import java.util.ArrayList;

import kr.co.tordetor.threelinediary.common.objectbox.converter.ListConverter;
import kr.co.tordetor.threelinediary.common.objectbox.converter.MapConverter;

public final class OBStoreCollectionImageCursor extends Cursor<OBStoreCollectionImage> {
  private static final OBStoreCollectionImage_.OBStoreCollectionImageIdGetter ID_GETTER = OBStoreCollectionImage_.__ID_GETTER;

  private static final int __ID_key = OBStoreCollectionImage_.key.id;

  private static final int __ID_seq = OBStoreCollectionImage_.seq.id;

  private static final int __ID_displayName = OBStoreCollectionImage_.displayName.id;

  private static final int __ID_image = OBStoreCollectionImage_.image.id;

  private static final int __ID_imageResize = OBStoreCollectionImage_.imageResize.id;

  private static final int __ID_imageThumb = OBStoreCollectionImage_.imageThumb.id;

  private static final int __ID_categories = OBStoreCollectionImage_.categories.id;

  private static final int __ID_hashtags = OBStoreCollectionImage_.hashtags.id;

  private static final int __ID_noCrop = OBStoreCollectionImage_.noCrop.id;

  private static final int __ID_source = OBStoreCollectionImage_.source.id;

  /**
   * Converters for the categories map and the hashtags list; each cursor keeps its own pair.
   */
  private final MapConverter categoriesConverter = new MapConverter();

  private final ListConverter hashtagsConverter = new ListConverter();

  public OBStoreCollectionImageCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, OBStoreCollectionImage_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(OBStoreCollectionImage entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final long put(OBStoreCollectionImage entity) {
    String key = entity.key;
    // Every null value below gets slot id 0, so the native side skips that column.
    int __id1 = key != null ? __ID_key : 0;
    String displayName = entity.displayName;
    int __id3 = displayName != null ? __ID_displayName : 0;
    String image = entity.getImage();
    int __id4 = image != null ? __ID_image : 0;
    String imageResize = entity.getImageResize();
    int __id5 = imageResize != null ? __ID_imageResize : 0;
    // This call uses flags 1 to open the put. Its key is 0 because the id is passed only in the
    // final call. The three calls must run in this order on one cursor.
    collect400000(cursor, 0, 1, __id1, key, __id3, displayName, __id4, image, __id5, imageResize);
    String imageThumb = entity.getImageThumb();
    int __id6 = imageThumb != null ? __ID_imageThumb : 0;
    AbstractMap<String, Object> categories = entity.getCategories();
    int __id7 = categories != null ? __ID_categories : 0;
    ArrayList<String> hashtags = entity.getHashtags();
    int __id8 = hashtags != null ? __ID_hashtags : 0;
    String source = entity.getSource();
    int __id10 = source != null ? __ID_source : 0;
    // Conversion runs only for values that are present, so neither converter is ever handed null.
    String __converted7 = __id7 != 0 ? categoriesConverter.convertToDatabaseValue(categories) : null;
    String __converted8 = __id8 != 0 ? hashtagsConverter.convertToDatabaseValue(hashtags) : null;
    // Flags 0 marks a middle call: it neither starts nor completes the put.
    collect400000(cursor, 0, 0, __id6, imageThumb, __id7, __converted7, __id8, __converted8, __id10, source);
    // Flags 2 completes the put. With entity.id as the key, an id of 0 gets a new id and any other
    // id replaces that row. noCrop is sent as 1 or 0 in a long slot, and the remaining two long
    // slots are unused.
    long __assignedId = collect004000(cursor, entity.id, 2, __ID_seq, entity.seq, __ID_noCrop, entity.isNoCrop() ? 1 : 0, 0, 0, 0, 0);
    // Writing the id back lets a repeated put of this object target the same row.
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<OBStoreCollectionImage> {
    @Override
    public Cursor<OBStoreCollectionImage> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new OBStoreCollectionImageCursor(tx, cursor, boxStore);
    }
  }
}

/*
 * Describes the OBStoreCollectionImage entity to ObjectBox: its names, its model entity id, and
 * its eleven properties with their ordinals and model ids. The categories and hashtags properties
 * are stored as Strings through converters, and id is marked as the id property.
 * OBStoreCollectionImageCursor reads its slot ids from these Property fields, and the interface
 * getters return the static fields unchanged.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.AbstractMap;
import java.util.ArrayList;

import kr.co.tordetor.threelinediary.common.objectbox.converter.ListConverter;
import kr.co.tordetor.threelinediary.common.objectbox.converter.MapConverter;

public final class OBStoreCollectionImage_ implements EntityInfo<OBStoreCollectionImage> {
  public static final String __DB_NAME = "OBStoreCollectionImage";

  public static final int __ENTITY_ID = 3;

  public static final String __ENTITY_NAME = "OBStoreCollectionImage";

  public static final Class<OBStoreCollectionImage> __ENTITY_CLASS = OBStoreCollectionImage.class;

  public static final CursorFactory<OBStoreCollectionImage> __CURSOR_FACTORY = new OBStoreCollectionImageCursor.Factory();

  @Internal
  static final OBStoreCollectionImageIdGetter __ID_GETTER = new OBStoreCollectionImageIdGetter();

  /**
   * __INSTANCE must be created before the Property fields that take it as their owner. Static
   * fields initialise in textual order, so moving it lower would hand those properties null.
   */
  public static final OBStoreCollectionImage_ __INSTANCE = new OBStoreCollectionImage_();

  /**
   * The first number is the ordinal, meaning the position in __ALL_PROPERTIES. The second is the
   * model id, which is what the cursor writes with.
   */
  public static final Property<OBStoreCollectionImage> key = new Property<OBStoreCollectionImage>(__INSTANCE, 0, 1, String.class, "key");

  public static final Property<OBStoreCollectionImage> seq = new Property<OBStoreCollectionImage>(__INSTANCE, 1, 5, long.class, "seq");

  /**
   * The two numbers can differ widely: displayName is ordinal 2 but model id 11, and the cursor
   * writes it under 11.
   */
  public static final Property<OBStoreCollectionImage> displayName = new Property<OBStoreCollectionImage>(__INSTANCE, 2, 11, String.class, "displayName");

  public static final Property<OBStoreCollectionImage> image = new Property<OBStoreCollectionImage>(__INSTANCE, 3, 2, String.class, "image");

  public static final Property<OBStoreCollectionImage> imageResize = new Property<OBStoreCollectionImage>(__INSTANCE, 4, 3, String.class, "imageResize");

  public static final Property<OBStoreCollectionImage> imageThumb = new Property<OBStoreCollectionImage>(__INSTANCE, 5, 4, String.class, "imageThumb");

  /**
   * Stored as a String column; MapConverter maps it to and from an AbstractMap.
   */
  public static final Property<OBStoreCollectionImage> categories = new Property<OBStoreCollectionImage>(__INSTANCE, 6, 6, String.class, "categories", false, "categories", MapConverter.class, AbstractMap.class);

  /**
   * Stored as a String column; ListConverter maps it to and from an ArrayList.
   */
  public static final Property<OBStoreCollectionImage> hashtags = new Property<OBStoreCollectionImage>(__INSTANCE, 7, 7, String.class, "hashtags", false, "hashtags", ListConverter.class, ArrayList.class);

  /**
   * Sent by the cursor as 1 or 0 in a long slot.
   */
  public static final Property<OBStoreCollectionImage> noCrop = new Property<OBStoreCollectionImage>(__INSTANCE, 8, 8, boolean.class, "noCrop");

  public static final Property<OBStoreCollectionImage> source = new Property<OBStoreCollectionImage>(__INSTANCE, 9, 9, String.class, "source");

  /**
   * The true flag marks this as the id property, and __ID_PROPERTY refers to it.
   */
  public static final Property<OBStoreCollectionImage> id = new Property<OBStoreCollectionImage>(__INSTANCE, 10, 10, long.class, "id", true, "id");

  @SuppressWarnings("unchecked")
  public static final Property<OBStoreCollectionImage>[] __ALL_PROPERTIES = new Property[]{key, seq, displayName, image, imageResize, imageThumb, categories, hashtags, noCrop, source, id};

  public static final Property<OBStoreCollectionImage> __ID_PROPERTY = id;

  @Override
  public Class<OBStoreCollectionImage> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public Property<OBStoreCollectionImage>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<OBStoreCollectionImage> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<OBStoreCollectionImage> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<OBStoreCollectionImage> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Internal
  static final class OBStoreCollectionImageIdGetter implements IdGetter<OBStoreCollectionImage> {
    @Override
    public long getId(OBStoreCollectionImage object) {
      return object.id;
    }
  }
}

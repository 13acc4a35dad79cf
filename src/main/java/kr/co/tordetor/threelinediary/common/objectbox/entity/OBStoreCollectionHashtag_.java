/*
 * Describes the OBStoreCollectionHashtag entity to ObjectBox: its names, its model entity id, and
 * its four properties with their ordinals and model ids. It also marks which property is the id,
 * says how the map field is converted, and supplies the cursor factory and the id getter. The
 * cursor class reads the model ids of key, ver and map from the Property fields here, and every
 * interface getter returns one of the static fields.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.AbstractMap;

import kr.co.tordetor.threelinediary.common.objectbox.converter.MapConverter;

public final class OBStoreCollectionHashtag_ implements EntityInfo<OBStoreCollectionHashtag> {
  public static final String __DB_NAME = "OBStoreCollectionHashtag";

  public static final int __ENTITY_ID = 8;

  public static final String __ENTITY_NAME = "OBStoreCollectionHashtag";

  public static final Class<OBStoreCollectionHashtag> __ENTITY_CLASS = OBStoreCollectionHashtag.class;

  public static final CursorFactory<OBStoreCollectionHashtag> __CURSOR_FACTORY = new OBStoreCollectionHashtagCursor.Factory();

  @Internal
  static final OBStoreCollectionHashtagIdGetter __ID_GETTER = new OBStoreCollectionHashtagIdGetter();

  /**
   * __INSTANCE has to be created before the Property fields, because static fields are initialised
   * in textual order and each Property takes it as its owner. If it were moved below them, they
   * would receive null.
   */
  public static final OBStoreCollectionHashtag_ __INSTANCE = new OBStoreCollectionHashtag_();

  /**
   * The two numbers are the position in __ALL_PROPERTIES and the model id the cursor writes with.
   * Here they differ by one: ver, for example, is ordinal 1 but id 2.
   */
  public static final Property<OBStoreCollectionHashtag> key = new Property<OBStoreCollectionHashtag>(__INSTANCE, 0, 1, String.class, "key");

  public static final Property<OBStoreCollectionHashtag> ver = new Property<OBStoreCollectionHashtag>(__INSTANCE, 1, 2, long.class, "ver");

  /**
   * Stored as a String column. MapConverter maps it to and from the entity's AbstractMap field.
   */
  public static final Property<OBStoreCollectionHashtag> map = new Property<OBStoreCollectionHashtag>(__INSTANCE, 2, 3, String.class, "map", false, "map", MapConverter.class, AbstractMap.class);

  /**
   * The true flag makes this the id property, which is also returned as __ID_PROPERTY.
   */
  public static final Property<OBStoreCollectionHashtag> id = new Property<OBStoreCollectionHashtag>(__INSTANCE, 3, 4, long.class, "id", true, "id");

  @SuppressWarnings("unchecked")
  public static final Property<OBStoreCollectionHashtag>[] __ALL_PROPERTIES = new Property[]{key, ver, map, id};

  public static final Property<OBStoreCollectionHashtag> __ID_PROPERTY = id;

  @Override
  public Class<OBStoreCollectionHashtag> getEntityClass() {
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
  public Property<OBStoreCollectionHashtag>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<OBStoreCollectionHashtag> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<OBStoreCollectionHashtag> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<OBStoreCollectionHashtag> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Internal
  static final class OBStoreCollectionHashtagIdGetter implements IdGetter<OBStoreCollectionHashtag> {
    @Override
    public long getId(OBStoreCollectionHashtag object) {
      return object.id;
    }
  }
}

/*
 * Describes the OBStoreStickerCategory entity to ObjectBox: its names, its model entity id, and
 * its seven properties with their ordinals and model ids. It also says which property is the id
 * and supplies the cursor factory and id getter. OBStoreStickerCategoryCursor reads its slot ids
 * from these Property fields, and the interface getters simply return the static fields.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class OBStoreStickerCategory_ implements EntityInfo<OBStoreStickerCategory> {
  public static final String __DB_NAME = "OBStoreStickerCategory";

  public static final int __ENTITY_ID = 7;

  public static final String __ENTITY_NAME = "OBStoreStickerCategory";

  public static final Class<OBStoreStickerCategory> __ENTITY_CLASS = OBStoreStickerCategory.class;

  public static final CursorFactory<OBStoreStickerCategory> __CURSOR_FACTORY = new OBStoreStickerCategoryCursor.Factory();

  @Internal
  static final OBStoreStickerCategoryIdGetter __ID_GETTER = new OBStoreStickerCategoryIdGetter();

  /**
   * __INSTANCE must be initialised before the Property fields below, since static fields run in
   * textual order and each Property takes it as its owner. Declared lower, it would reach them as
   * null.
   */
  public static final OBStoreStickerCategory_ __INSTANCE = new OBStoreStickerCategory_();

  /**
   * The first number is the ordinal, meaning the position in __ALL_PROPERTIES. The second is the
   * model id the cursor writes with.
   */
  public static final Property<OBStoreStickerCategory> key = new Property<OBStoreStickerCategory>(__INSTANCE, 0, 1, String.class, "key");

  /**
   * The ordinal and the id do not match here: type is ordinal 1 but model id 7.
   */
  public static final Property<OBStoreStickerCategory> type = new Property<OBStoreStickerCategory>(__INSTANCE, 1, 7, int.class, "type");

  public static final Property<OBStoreStickerCategory> title = new Property<OBStoreStickerCategory>(__INSTANCE, 2, 2, String.class, "title");

  public static final Property<OBStoreStickerCategory> imagePath = new Property<OBStoreStickerCategory>(__INSTANCE, 3, 3, String.class, "imagePath");

  /**
   * The cursor stores this as 1L or 0L in a long slot.
   */
  public static final Property<OBStoreStickerCategory> hide = new Property<OBStoreStickerCategory>(__INSTANCE, 4, 4, boolean.class, "hide");

  public static final Property<OBStoreStickerCategory> seq = new Property<OBStoreStickerCategory>(__INSTANCE, 5, 5, long.class, "seq");

  /**
   * The true flag makes this the id property, and __ID_PROPERTY refers to it.
   */
  public static final Property<OBStoreStickerCategory> id = new Property<OBStoreStickerCategory>(__INSTANCE, 6, 6, long.class, "id", true, "id");

  @SuppressWarnings("unchecked")
  public static final Property<OBStoreStickerCategory>[] __ALL_PROPERTIES = new Property[]{key, type, title, imagePath, hide, seq, id};

  public static final Property<OBStoreStickerCategory> __ID_PROPERTY = id;

  @Override
  public Class<OBStoreStickerCategory> getEntityClass() {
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
  public Property<OBStoreStickerCategory>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<OBStoreStickerCategory> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<OBStoreStickerCategory> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<OBStoreStickerCategory> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Internal
  static final class OBStoreStickerCategoryIdGetter implements IdGetter<OBStoreStickerCategory> {
    @Override
    public long getId(OBStoreStickerCategory object) {
      // Returns the public id field, which the cursor's put sets after each write.
      return object.id;
    }
  }
}

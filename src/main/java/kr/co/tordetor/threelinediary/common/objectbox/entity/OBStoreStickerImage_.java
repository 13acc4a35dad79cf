/*
 * Describes how ObjectBox maps the stored sticker-image entity: its model ids, its nine properties
 * and how it reaches the cursor factory and the id value. Every getter returns one of the static
 * constants built here, so all callers share the same metadata objects. The id getter reads the
 * entity's id field, which is the one property flagged as the identifier.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class OBStoreStickerImage_ implements EntityInfo<OBStoreStickerImage> {

    public static final String __DB_NAME = "OBStoreStickerImage";

    /**
     * Value returned by getEntityId, identifying this entity within the model alongside __DB_NAME
     * and __ENTITY_NAME.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "OBStoreStickerImage";

    public static final Class<OBStoreStickerImage> __ENTITY_CLASS = OBStoreStickerImage.class;

    /**
     * Built once from OBStoreStickerImageCursor and handed out by getCursorFactory whenever
     * ObjectBox needs a cursor for this entity.
     */
    public static final CursorFactory<OBStoreStickerImage> __CURSOR_FACTORY = new OBStoreStickerImageCursor.Factory();

    static final OBStoreStickerImageIdGetter __ID_GETTER = new OBStoreStickerImageIdGetter();

    public static final OBStoreStickerImage_ __INSTANCE = new OBStoreStickerImage_();

    /**
     * The first number is the property's index in __ALL_PROPERTIES and the second its id in the
     * model: key sits at index 0 with id 1, and each later property raises both by one.
     */
    public static final Property<OBStoreStickerImage> key = new Property<>(__INSTANCE, 0, 1, String.class, "key");

    public static final Property<OBStoreStickerImage> imagePath = new Property<>(__INSTANCE, 1, 2, String.class, "imagePath");

    public static final Property<OBStoreStickerImage> seq = new Property<>(__INSTANCE, 2, 3, long.class, "seq");

    public static final Property<OBStoreStickerImage> posX = new Property<>(__INSTANCE, 3, 4, double.class, "posX");

    public static final Property<OBStoreStickerImage> posY = new Property<>(__INSTANCE, 4, 5, double.class, "posY");

    public static final Property<OBStoreStickerImage> size = new Property<>(__INSTANCE, 5, 6, double.class, "size");

    public static final Property<OBStoreStickerImage> uploaded = new Property<>(__INSTANCE, 6, 7, long.class, "uploaded");

    /**
     * The extra true argument marks this as the identifier property; __ID_PROPERTY and the id
     * getter both refer to it, although it sits at index 7 between uploaded and category.
     */
    public static final Property<OBStoreStickerImage> id = new Property<>(__INSTANCE, 7, 8, long.class, "id", true, "id");

    public static final Property<OBStoreStickerImage> category = new Property<>(__INSTANCE, 8, 9, String.class, "category");

    /**
     * Entries follow each property's first constructor number, so position 0 holds key and
     * position 8 holds category.
     */
    @SuppressWarnings("unchecked")
    public static final Property<OBStoreStickerImage>[] __ALL_PROPERTIES = new Property[]{
            key,
            imagePath,
            seq,
            posX,
            posY,
            size,
            uploaded,
            id,
            category
    };

    public static final Property<OBStoreStickerImage> __ID_PROPERTY = id;

    @Override
    public Class<OBStoreStickerImage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<OBStoreStickerImage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<OBStoreStickerImage> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OBStoreStickerImage> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<OBStoreStickerImage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Returns the entity's id field as a long, the same field described by the id property above.
     */
    static final class OBStoreStickerImageIdGetter implements IdGetter<OBStoreStickerImage> {
        @Override
        public long getId(OBStoreStickerImage object) {
            return object.id;
        }
    }
}

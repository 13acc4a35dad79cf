/*
 * Describes OBStoreCollectionCategory to ObjectBox: class, name, entity id 6, the cursor factory
 * and id getter, and four properties (key, ver, map and id), with id last in ordinal order. The
 * map property is declared as a String column filled through MapConverter, so it is stored as JSON
 * text. OBStoreCollectionCategoryCursor takes the key, ver and map property ids from here.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.AbstractMap;

import kr.co.tordetor.threelinediary.common.objectbox.converter.MapConverter;

/**
 * Properties for entity "OBStoreCollectionCategory". Can be used for QueryBuilder and for referencing DB names.
 */
public final class OBStoreCollectionCategory_ implements EntityInfo<OBStoreCollectionCategory> {

    public final static String __DB_NAME = "OBStoreCollectionCategory";
    public final static int __ENTITY_ID = 6;
    public final static String __ENTITY_NAME = "OBStoreCollectionCategory";

    // Leave initializing properties here, on top, because they are required by other lists below.
    public final static Class<OBStoreCollectionCategory> __ENTITY_CLASS = OBStoreCollectionCategory.class;
    public final static CursorFactory<OBStoreCollectionCategory> __CURSOR_FACTORY = new OBStoreCollectionCategoryCursor.Factory();
    final static OBStoreCollectionCategoryIdGetter __ID_GETTER = new OBStoreCollectionCategoryIdGetter();
    /**
     * Created before the Property fields because each of them passes it in; static fields
     * initialize in source order.
     */
    public final static OBStoreCollectionCategory_ __INSTANCE = new OBStoreCollectionCategory_();
    public final static Property<OBStoreCollectionCategory> key = new Property<OBStoreCollectionCategory>(__INSTANCE, 0, 1, String.class, "key");
    public final static Property<OBStoreCollectionCategory> ver = new Property<OBStoreCollectionCategory>(__INSTANCE, 1, 2, long.class, "ver");
    /**
     * The converter class and the AbstractMap entity type tell ObjectBox to turn the stored JSON
     * back into a map when loading.
     */
    public final static Property<OBStoreCollectionCategory> map = new Property<OBStoreCollectionCategory>(__INSTANCE, 2, 3, String.class, "map", false, "map", MapConverter.class, AbstractMap.class);
    /**
     * Declared after the inherited fields, with ordinal 3 and property id 4. __ID_PROPERTY below
     * refers to it, so it must stay above that line.
     */
    public final static Property<OBStoreCollectionCategory> id = new Property<OBStoreCollectionCategory>(__INSTANCE, 3, 4, long.class, "id", true, "id");
    public final static Property<OBStoreCollectionCategory>[] __ALL_PROPERTIES = new Property[]{
            key,
            ver,
            map,
            id,
    };

    public final static Property<OBStoreCollectionCategory> __ID_PROPERTY = id;

    @Override
    public Class<OBStoreCollectionCategory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public CursorFactory<OBStoreCollectionCategory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "OBStoreCollectionCategory";
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID; both literals must be changed together.
        return 6;
    }

    @Override
    public String getEntityName() {
        return "OBStoreCollectionCategory";
    }

    @Override
    public Property<OBStoreCollectionCategory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<OBStoreCollectionCategory> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OBStoreCollectionCategory> getIdGetter() {
        return __ID_GETTER;
    }

    static final class OBStoreCollectionCategoryIdGetter implements IdGetter<OBStoreCollectionCategory> {
        @Override
        public long getId(OBStoreCollectionCategory object) {
            // Returns the id field set by the cursor after put.
            return object.id;
        }
    }

}

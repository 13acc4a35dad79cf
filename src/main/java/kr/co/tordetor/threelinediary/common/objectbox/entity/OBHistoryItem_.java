/*
 * Describes the OBHistoryItem entity to ObjectBox: class, name, entity id 20, four properties, and
 * the cursor factory and id getter. OBHistoryItemCursor takes the timestamp, type and value
 * property ids from here. Callers can pass these Property constants to the ObjectBox helpers, for
 * example type with a string value in findUnique, or timestamp as the order.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "OBHistoryItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class OBHistoryItem_ implements EntityInfo<OBHistoryItem> {

    public final static String __DB_NAME = "OBHistoryItem";
    public final static int __ENTITY_ID = 20;
    public final static String __ENTITY_NAME = "OBHistoryItem";

    // Leave initializing properties here, on top, because they are required by other lists below.
    public final static Class<OBHistoryItem> __ENTITY_CLASS = OBHistoryItem.class;
    public final static CursorFactory<OBHistoryItem> __CURSOR_FACTORY = new OBHistoryItemCursor.Factory();
    final static OBHistoryItemIdGetter __ID_GETTER = new OBHistoryItemIdGetter();
    /**
     * Must stay above the Property fields, which pass it in, because static initializers run in
     * source order.
     */
    public final static OBHistoryItem_ __INSTANCE = new OBHistoryItem_();
    public final static Property<OBHistoryItem> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Property id 2 labels timestamp and is what the cursor sends as __ID_timestamp; ids 3 and 4
     * below do the same for type and value.
     */
    public final static Property<OBHistoryItem> timestamp = new Property<>(__INSTANCE, 1, 2, long.class, "timestamp");
    public final static Property<OBHistoryItem> type = new Property<>(__INSTANCE, 2, 3, String.class, "type");
    public final static Property<OBHistoryItem> value = new Property<>(__INSTANCE, 3, 4, String.class, "value");
    public final static Property<OBHistoryItem>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            type,
            value,
    };

    public final static Property<OBHistoryItem> __ID_PROPERTY = id;

    @Override
    public Class<OBHistoryItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public CursorFactory<OBHistoryItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "OBHistoryItem";
    }

    @Override
    public int getEntityId() {
        // Same number as __ENTITY_ID, kept as a separate literal that must match it.
        return 20;
    }

    @Override
    public String getEntityName() {
        return "OBHistoryItem";
    }

    @Override
    public Property<OBHistoryItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<OBHistoryItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OBHistoryItem> getIdGetter() {
        return __ID_GETTER;
    }

    static final class OBHistoryItemIdGetter implements IdGetter<OBHistoryItem> {
        @Override
        public long getId(OBHistoryItem object) {
            // Returns the id field that the cursor assigns on put; it is 0 until the item is first
            // stored.
            return object.id;
        }
    }

}

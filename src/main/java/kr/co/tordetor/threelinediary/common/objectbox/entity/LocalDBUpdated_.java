/*
 * Describes the LocalDBUpdated entity to ObjectBox: its class, name, entity id 4, three
 * properties, and the factory and id getter its cursor uses. The Property constants can be passed
 * to the ObjectBox helper methods as query terms. LocalDBUpdatedCursor reads each property's id
 * from them to label the values it writes.
 */
package kr.co.tordetor.threelinediary.common.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LocalDBUpdated". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LocalDBUpdated_ implements EntityInfo<LocalDBUpdated> {

    public final static String __DB_NAME = "LocalDBUpdated";
    public final static int __ENTITY_ID = 4;
    public final static String __ENTITY_NAME = "LocalDBUpdated";

    // Leave initializing properties here, on top, because they are required by other lists below.
    public final static Class<LocalDBUpdated> __ENTITY_CLASS = LocalDBUpdated.class;
    public final static CursorFactory<LocalDBUpdated> __CURSOR_FACTORY = new LocalDBUpdatedCursor.Factory();
    final static LocalDBUpdatedIdGetter __ID_GETTER = new LocalDBUpdatedIdGetter();
    /**
     * Created before the Property fields because each of them passes it in. Static fields
     * initialize top to bottom, so moving it lower would leave them holding null.
     */
    public final static LocalDBUpdated_ __INSTANCE = new LocalDBUpdated_();
    public final static Property<LocalDBUpdated> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * The third argument, 2, is the property id the cursor uses as __ID_type when writing the type
     * string.
     */
    public final static Property<LocalDBUpdated> type = new Property<>(__INSTANCE, 1, 2, String.class, "type");
    public final static Property<LocalDBUpdated> lastUpdated = new Property<>(__INSTANCE, 2, 3, long.class, "lastUpdated");
    public final static Property<LocalDBUpdated>[] __ALL_PROPERTIES = new Property[]{
            id,
            type,
            lastUpdated,
    };

    public final static Property<LocalDBUpdated> __ID_PROPERTY = id;

    @Override
    public Class<LocalDBUpdated> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public CursorFactory<LocalDBUpdated> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        // Returns the same literal as __DB_NAME; the two must be changed together.
        return "LocalDBUpdated";
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public String getEntityName() {
        return "LocalDBUpdated";
    }

    @Override
    public Property<LocalDBUpdated>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LocalDBUpdated> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LocalDBUpdated> getIdGetter() {
        return __ID_GETTER;
    }

    static final class LocalDBUpdatedIdGetter implements IdGetter<LocalDBUpdated> {
        @Override
        public long getId(LocalDBUpdated object) {
            // Reads the public id field, which the cursor sets after each put.
            return object.id;
        }
    }

}

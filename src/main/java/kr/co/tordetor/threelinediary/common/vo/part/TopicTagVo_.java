/*
 * Describes the TopicTagVo entity to ObjectBox: its names, entity id, properties, id property, id
 * getter and cursor factory. The static Property fields also serve query building, and
 * TopicTagVoCursor reads their ids when it writes. Every getter returns a constant, so the class
 * holds no per-instance state.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TopicTagVo". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TopicTagVo_ implements EntityInfo<TopicTagVo> {

    public static final String __ENTITY_NAME = "TopicTagVo";

    public static final int __ENTITY_ID = 18;

    public static final String __DB_NAME = "TopicTagVo";

    public static final Class<TopicTagVo> __ENTITY_CLASS = TopicTagVo.class;

    public static final CursorFactory<TopicTagVo> __CURSOR_FACTORY = new TopicTagVoCursor.Factory();

    static final TopicTagVoIdGetter __ID_GETTER = new TopicTagVoIdGetter();

    /**
     * This field must stay declared before the Property fields below. Static fields initialise in
     * order and each Property receives this instance, so if it were moved after them they would
     * receive null.
     */
    public final static TopicTagVo_ __INSTANCE = new TopicTagVo_();

    /**
     * This is the only property flagged as the id, by its true argument; it is read through the
     * public id field.
     */
    public final static io.objectbox.Property<TopicTagVo> id = new io.objectbox.Property<>(__INSTANCE, 1, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<TopicTagVo> key = new io.objectbox.Property<>(__INSTANCE, 0, 8, String.class, "key");

    public final static io.objectbox.Property<TopicTagVo> seq = new io.objectbox.Property<>(__INSTANCE, 2, 2, long.class, "seq");

    public final static io.objectbox.Property<TopicTagVo> score = new io.objectbox.Property<>(__INSTANCE, 3, 9, long.class, "score");

    public final static io.objectbox.Property<TopicTagVo> title = new io.objectbox.Property<>(__INSTANCE, 4, 3, String.class, "title");

    public final static io.objectbox.Property<TopicTagVo> image = new io.objectbox.Property<>(__INSTANCE, 5, 4, String.class, "image");

    public final static io.objectbox.Property<TopicTagVo> langCode = new io.objectbox.Property<>(__INSTANCE, 6, 5, String.class, "langCode");

    /**
     * The list follows each property's second constructor argument, with key first, rather than
     * declaration order.
     */
    public final static io.objectbox.Property<TopicTagVo>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            key,
            id,
            seq,
            score,
            title,
            image,
            langCode
    };

    public final static io.objectbox.Property<TopicTagVo> __ID_PROPERTY = id;

    @Override
    public Class<TopicTagVo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * This method repeats the __ENTITY_NAME literal instead of reading it, so both must change
     * together; the same holds for getEntityId with __ENTITY_ID and for getDbName with __DB_NAME.
     */
    @Override
    public String getEntityName() {
        return "TopicTagVo";
    }

    @Override
    public int getEntityId() {
        return 18;
    }

    @Override
    public Property<TopicTagVo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TopicTagVo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TopicTagVo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TopicTagVo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "TopicTagVo";
    }

    static final class TopicTagVoIdGetter implements IdGetter<TopicTagVo> {
        @Override
        public long getId(TopicTagVo object) {
            // Reads the public id field that TopicTagVoCursor.put assigns.
            return object.id;
        }
    }
}

/*
 * Describes the on-device ObjectBox schema for nine entities and returns a store builder that
 * knows them. builder() wraps the byte model from getModel() and registers each entity's generated
 * underscore-class instance. getModel() records the schema-wide highest ids, runs one helper per
 * entity on a shared ModelBuilder, and serializes the result. Each helper opens an entity,
 * declares its properties with paired numeric ids and uids, and closes it, so the helpers run
 * strictly one after another.
 */
package kr.co.tordetor.threelinediary.common;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

import kr.co.tordetor.threelinediary.common.objectbox.entity.LocalDBUpdated_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionCategory_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionHashtag_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionImage_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerCategory_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerImage_;
import kr.co.tordetor.threelinediary.common.vo.part.LifeTagGroupVo_;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo_;

public class MyObjectBox {

    /**
     * Registers the same nine entities that getModel() describes, in the same order, pairing the
     * serialized model with each entity's generated metadata instance; callers build the store
     * from the returned builder.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(TopicTagVo_.__INSTANCE);
        builder.entity(LifeTagGroupVo_.__INSTANCE);
        builder.entity(OBStoreCollectionImage_.__INSTANCE);
        builder.entity(LocalDBUpdated_.__INSTANCE);
        builder.entity(OBHistoryItem_.__INSTANCE);
        builder.entity(OBStoreStickerImage_.__INSTANCE);
        builder.entity(OBStoreCollectionCategory_.__INSTANCE);
        builder.entity(OBStoreStickerCategory_.__INSTANCE);
        builder.entity(OBStoreCollectionHashtag_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Records the highest entity id in use: entity ids below run 3 to 8 and 18 to 20, and this
        // id and uid repeat OBHistoryItem's own id() call exactly.
        modelBuilder.lastEntityId(20, 540748639097530273L);
        // Records the highest index id: the indexId values below are 3 to 8, 18 to 21, 24, 25 and
        // 27, and 27 with this same uid is the index on TopicTagVo's key.
        modelBuilder.lastIndexId(27, 7352314692695102682L);
        // None of the entities below declares a relation.
        modelBuilder.lastRelationId(0, 0L);

        // Each helper closes its entity with entityDone() before returning, so the next helper can
        // open a fresh entity on the same builder.
        buildEntityTopicTagVo(modelBuilder);
        buildEntityLifeTagGroupVo(modelBuilder);
        buildEntityOBStoreCollectionImage(modelBuilder);
        buildEntityLocalDBUpdated(modelBuilder);
        buildEntityOBHistoryItem(modelBuilder);
        buildEntityOBStoreStickerImage(modelBuilder);
        buildEntityOBStoreCollectionCategory(modelBuilder);
        buildEntityOBStoreStickerCategory(modelBuilder);
        buildEntityOBStoreCollectionHashtag(modelBuilder);

        // Serializes the whole model to bytes, which builder() passes straight into the
        // BoxStoreBuilder constructor.
        return modelBuilder.build();
    }

    private static void buildEntityTopicTagVo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TopicTagVo");
        // lastPropertyId names the largest property id in this entity with that property's uid;
        // here 9 and its uid match the score declaration below, not the order in which properties
        // are declared.
        entityBuilder.id(18, 4011526898542282785L).lastPropertyId(9, 1132413129415639032L);
        entityBuilder.flags(1);
        // Every entity that has a key declares it with the same type code, flags 2048 and its own
        // index.
        entityBuilder.property("key", 9).id(8, 8295971698798207109L).flags(2048)
                .indexId(27, 7352314692695102682L);
        // The property named id carries flags 1 in every entity; its property id varies, for
        // example 1 here but 10 in OBStoreCollectionImage.
        entityBuilder.property("id", 6).id(1, 8700938979578130367L).flags(1);
        // seq has flags 12 and an index here, in LifeTagGroupVo, OBStoreCollectionImage and
        // OBStoreStickerCategory, while OBStoreStickerImage declares seq with flags 4 and no
        // index.
        entityBuilder.property("seq", 6).id(2, 5586426178177892009L).flags(12)
                .indexId(18, 1054263263627591989L);
        entityBuilder.property("score", 6).id(9, 1132413129415639032L).flags(4);
        entityBuilder.property("title", 9).id(3, 8753817421561056336L);
        entityBuilder.property("image", 9).id(4, 8925829054155241768L);
        entityBuilder.property("langCode", 9).id(5, 575495559106194767L);
        entityBuilder.entityDone();
    }

    /**
     * Five properties numbered 1 to 5 without gaps, so lastPropertyId is 5 and repeats langCode's
     * uid; tags is one property with the same type code as title.
     */
    private static void buildEntityLifeTagGroupVo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LifeTagGroupVo");
        entityBuilder.id(19, 5548118871030665016L).lastPropertyId(5, 4170267448944600673L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8898197356971723218L).flags(1);
        entityBuilder.property("seq", 6).id(2, 6840809974752609811L).flags(12)
                .indexId(19, 4702002450145677828L);
        entityBuilder.property("title", 9).id(3, 3110697350144208199L);
        entityBuilder.property("tags", 9).id(4, 1140924922668527507L);
        entityBuilder.property("langCode", 9).id(5, 4170267448944600673L);
        entityBuilder.entityDone();
    }

    /**
     * Property ids run 1 to 11 and displayName holds 11, so lastPropertyId names displayName;
     * categories and hashtags are single properties, not relations.
     */
    private static void buildEntityOBStoreCollectionImage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OBStoreCollectionImage");
        entityBuilder.id(3, 6674759041998914181L).lastPropertyId(11, 4570814408568785300L);
        entityBuilder.flags(1);
        entityBuilder.property("key", 9).id(1, 4144788109732067018L).flags(2048)
                .indexId(21, 5739280735299521397L);
        entityBuilder.property("seq", 6).id(5, 6088674369902409589L).flags(12)
                .indexId(3, 2505241628410519727L);
        entityBuilder.property("displayName", 9).id(11, 4570814408568785300L);
        entityBuilder.property("image", 9).id(2, 4571924972350978642L);
        entityBuilder.property("imageResize", 9).id(3, 1192802189246201061L);
        entityBuilder.property("imageThumb", 9).id(4, 7327874166179160235L);
        entityBuilder.property("categories", 9).id(6, 2074842148369426707L);
        entityBuilder.property("hashtags", 9).id(7, 8886866900617851725L);
        entityBuilder.property("noCrop", 1).id(8, 8580276606600697331L).flags(4);
        entityBuilder.property("source", 9).id(9, 5180674716856839914L);
        entityBuilder.property("id", 6).id(10, 1757543175220754894L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * Three properties: the id, an indexed type, and lastUpdated, whose id 3 is the
     * lastPropertyId.
     */
    private static void buildEntityLocalDBUpdated(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LocalDBUpdated");
        entityBuilder.id(4, 2242755845303718807L).lastPropertyId(3, 7195809723390509148L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 120423515812279702L).flags(1);
        entityBuilder.property("type", 9).id(2, 7476782183967263465L).flags(2048)
                .indexId(4, 3485897825236734667L);
        entityBuilder.property("lastUpdated", 6).id(3, 7195809723390509148L).flags(4);
        entityBuilder.entityDone();
    }

    /**
     * With entity id 20, the highest in the model, this is the entity getModel() records as
     * lastEntityId; timestamp is indexed with the flags 12 that seq uses elsewhere.
     */
    private static void buildEntityOBHistoryItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OBHistoryItem");
        entityBuilder.id(20, 540748639097530273L).lastPropertyId(4, 4990414316138138385L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5726767990531689692L).flags(1);
        entityBuilder.property("timestamp", 6).id(2, 8513108767551663102L).flags(12)
                .indexId(20, 1137040468395787832L);
        entityBuilder.property("type", 9).id(3, 3322260229481479693L);
        entityBuilder.property("value", 9).id(4, 4990414316138138385L);
        entityBuilder.entityDone();
    }

    /**
     * Both key and category are indexed here; posX, posY and size share a type code no other
     * entity uses.
     */
    private static void buildEntityOBStoreStickerImage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OBStoreStickerImage");
        entityBuilder.id(5, 2989157694645985210L).lastPropertyId(9, 1158167474787685678L);
        entityBuilder.flags(1);
        entityBuilder.property("key", 9).id(1, 7585840700724132065L).flags(2048)
                .indexId(24, 15613172545659817L);
        entityBuilder.property("imagePath", 9).id(2, 8484624321574240538L);
        entityBuilder.property("seq", 6).id(3, 3992318300944568747L).flags(4);
        entityBuilder.property("posX", 8).id(4, 3046907776155782178L).flags(4);
        entityBuilder.property("posY", 8).id(5, 1123741271110690553L).flags(4);
        entityBuilder.property("size", 8).id(6, 5705933757263479517L).flags(4);
        entityBuilder.property("uploaded", 6).id(7, 6164235714816515356L).flags(4);
        entityBuilder.property("id", 6).id(8, 7996028278938529277L).flags(1);
        entityBuilder.property("category", 9).id(9, 1158167474787685678L).flags(2048)
                .indexId(5, 7260413470833930983L);
        entityBuilder.entityDone();
    }

    /**
     * Declares key, ver, map and id with the same type codes and flags as the collection hashtag
     * helper; only ids and uids differ.
     */
    private static void buildEntityOBStoreCollectionCategory(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OBStoreCollectionCategory");
        entityBuilder.id(6, 7585189212934166679L).lastPropertyId(4, 6719390219710440208L);
        entityBuilder.flags(1);
        entityBuilder.property("key", 9).id(1, 7229502566307783893L).flags(2048)
                .indexId(6, 5937549212782761245L);
        entityBuilder.property("ver", 6).id(2, 7703641861985071270L).flags(4);
        entityBuilder.property("map", 9).id(3, 5260020245927533585L);
        entityBuilder.property("id", 6).id(4, 6719390219710440208L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * type is property 7, the highest, though declared second, so lastPropertyId repeats its uid;
     * its type code appears nowhere else in this model.
     */
    private static void buildEntityOBStoreStickerCategory(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OBStoreStickerCategory");
        entityBuilder.id(7, 4727706713690425643L).lastPropertyId(7, 2462818941531474098L);
        entityBuilder.flags(1);
        entityBuilder.property("key", 9).id(1, 4689694545200798999L).flags(2048)
                .indexId(25, 2078410303846793771L);
        entityBuilder.property("type", 5).id(7, 2462818941531474098L).flags(4);
        entityBuilder.property("title", 9).id(2, 3802582637507168897L);
        entityBuilder.property("imagePath", 9).id(3, 2504395922860945562L);
        entityBuilder.property("hide", 1).id(4, 7493673928071089230L).flags(4);
        entityBuilder.property("seq", 6).id(5, 1300099519421517058L).flags(12)
                .indexId(7, 4778198346508678804L);
        entityBuilder.property("id", 6).id(6, 1882142724423534585L).flags(1);
        entityBuilder.entityDone();
    }

    /**
     * Same layout as the collection category helper; lastPropertyId 4 names id.
     */
    private static void buildEntityOBStoreCollectionHashtag(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OBStoreCollectionHashtag");
        entityBuilder.id(8, 816711096531637860L).lastPropertyId(4, 139233203959997812L);
        entityBuilder.flags(1);
        entityBuilder.property("key", 9).id(1, 6424471590880090544L).flags(2048)
                .indexId(8, 6656959119259467739L);
        entityBuilder.property("ver", 6).id(2, 1473928808570158870L).flags(4);
        entityBuilder.property("map", 9).id(3, 3686814376760593835L);
        entityBuilder.property("id", 6).id(4, 139233203959997812L).flags(1);
        entityBuilder.entityDone();
    }

}

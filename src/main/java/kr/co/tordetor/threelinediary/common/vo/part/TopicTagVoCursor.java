/*
 * Writes TopicTagVo objects into ObjectBox. The factory builds a cursor for each transaction, and
 * put copies the entity's fields into the store using the property ids declared in TopicTagVo_.
 * Each put makes two native calls, strings first and numbers second, and writes the returned id
 * back into the entity.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "TopicTagVo".
 */
public final class TopicTagVoCursor extends Cursor<TopicTagVo> {
    static final class Factory implements CursorFactory<TopicTagVo> {
        @Override
        public Cursor<TopicTagVo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TopicTagVoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Ids are looked up once from TopicTagVo_ and passed with each value, so the store knows which
     * property each value fills.
     */
    private static final TopicTagVo_.TopicTagVoIdGetter ID_GETTER = TopicTagVo_.__ID_GETTER;

    private final static int __ID_key = TopicTagVo_.key.id;
    private final static int __ID_seq = TopicTagVo_.seq.id;
    private final static int __ID_score = TopicTagVo_.score.id;
    private final static int __ID_title = TopicTagVo_.title.id;
    private final static int __ID_image = TopicTagVo_.image.id;
    private final static int __ID_langCode = TopicTagVo_.langCode.id;

    public TopicTagVoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TopicTagVo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TopicTagVo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(TopicTagVo entity) {
        String key = entity.key;
        // A null string gets property id 0, which leaves that slot empty, so no value is stored
        // for it.
        int __id1 = key != null ? __ID_key : 0;
        String title = entity.getTitle();
        int __id4 = title != null ? __ID_title : 0;
        String image = entity.getImage();
        int __id5 = image != null ? __ID_image : 0;
        String langCode = entity.getLangCode();
        int __id6 = langCode != null ? __ID_langCode : 0;

        // This call opens the put with PUT_FLAG_FIRST and sends up to four strings; it must run
        // before the completing call below.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, key,
                __id4, title,
                __id5, image,
                __id6, langCode);

        // The completing call sends seq and score, pads unused slots with id 0, and returns the id
        // the store used; assigning it to entity.id makes a later put of the same object update
        // the same record.
        return entity.id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_seq, entity.getSeq(),
                __ID_score, entity.getScore(),
                0, 0,
                0, 0);
    }
}

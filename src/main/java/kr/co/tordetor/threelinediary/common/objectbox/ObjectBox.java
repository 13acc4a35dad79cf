/*
 * Keeps one process-wide ObjectBox store in a static field and exposes static helpers for writes,
 * single lookups and live list queries. init must run first. Until a store is open, every helper
 * returns at once with nothing done, giving null, false, -1 or an empty list. Writes run in a
 * transaction on the shared store. The subscribe helpers attach the caller's observer only when
 * the query already has results, and they deliver updates on the Android main thread.
 */
package kr.co.tordetor.threelinediary.common.objectbox;

import android.content.Context;
import android.util.Pair;

import io.objectbox.BoxStore;
import io.objectbox.Property;
import io.objectbox.android.AndroidScheduler;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;
import io.objectbox.reactive.DataObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import kr.co.tordetor.threelinediary.common.MyObjectBox;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class ObjectBox {

    /**
     * Store name passed to the builder; another value opens a different store.
     */
    private final static String DATABASE = String.valueOf(2105);
    /**
     * Set only by init; null means no store is open.
     */
    private static BoxStore boxStore;

    public ObjectBox() {
    }

    // 생성에 실패하면 기본 스토어를 비우고 다시 시도한다.
    public static void init(Context context){
        // Tries once more after a failure; if no store exists then, the helpers do nothing.
        for(int attempt = 0; boxStore == null && attempt < 2; attempt++) {
            try {
                TLog.d(0, "ObjectBox.init", DATABASE);
                boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).name(DATABASE).buildDefault();
                TLog.d(0, "ObjectBox.get", boxStore);
            } catch (Exception e) {
                e.printStackTrace();
                TLog.e(e);
                // Drops any default-store registration left by the failed build so the retry's
                // buildDefault can register again.
                BoxStore.clearDefaultStore();
            }
        }
    }

    // 아이템 삭제.
    public static <T> void remove(final Class<T> clsType, final T item) {
        if(boxStore == null)return;

        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                boxStore.boxFor(clsType).remove(item);
            }
        });
    }

    // 아이템 삭제.
    public static <T> void remove(final Class<T> clsType, final @Nullable Collection<T> items) {
        if(boxStore == null)return;

        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                boxStore.boxFor(clsType).remove(items);
            }
        });
    }

    // 테이블 삭제.
    public static <T> void removeAll(final Class<T> clsType) {
        if(boxStore == null)return;

        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                boxStore.boxFor(clsType).removeAll();
            }
        });
    }

    // 아이템 저장.
    public static <T> long put(final Class<T> clsType, final T item) {
        if(boxStore == null)return -1;

        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                boxStore.boxFor(clsType).put(item);
            }
        });

        return -1;
    }

    // 아이템 저장.
    public static <T> void put(final Class<T> clsType, final @Nullable Collection<T> items) {
        if(boxStore == null)return;

        boxStore.runInTx(new Runnable() {
            @Override
            public void run() {
                boxStore.boxFor(clsType).put(items);
            }
        });
    }

    @Nullable
    public static <T> T findUnique(final Class<T> clsType, final Property<T> property, final String value) {
        if(boxStore == null)return null;
        return boxStore.boxFor(clsType).query().equal(property, value).build().findUnique();
    }

    /**
     * When the box is empty, no observer is attached and false is returned, so the caller gets no
     * later updates from this call.
     */
    public static <T> boolean query(final Class<T> clsType, final DataObserver<List<T>> listDataObserver) {
        if(boxStore == null)return false;
        Query<T> query = boxStore.boxFor(clsType).query().build();
        if(0 < query.count()){
            query.subscribe().on(AndroidScheduler.mainThread()).observer(listDataObserver);
            return true;
        }
        return false;
    }

    /**
     * Like query, with rows sorted ascending by order.
     */
    public static <T> boolean queryOrdered(final Class<T> clsType, final Property<T> order, final DataObserver<List<T>> listDataObserver) {
        if(boxStore == null)return false;
        Query<T> query = boxStore.boxFor(clsType).query().order(order).build();
        if(0 < query.count()){
            query.subscribe().on(AndroidScheduler.mainThread()).observer(listDataObserver);
            return true;
        }
        return false;
    }

    /**
     * Same as queryOrdered with the order reversed.
     */
    public static <T> boolean queryOrderedDesc(final Class<T> clsType, final Property<T> order, final DataObserver<List<T>> listDataObserver) {
        if(boxStore == null)return false;
        Query<T> query = boxStore.boxFor(clsType).query().orderDesc(order).build();
        if(0 < query.count()){
            query.subscribe().on(AndroidScheduler.mainThread()).observer(listDataObserver);
            return true;
        }
        return false;
    }

    /**
     * The count check covers only matching rows, so a box with rows but no match also returns
     * false.
     */
    public static <T> boolean queryMatchOrdered(final Class<T> clsType, final Property<T> property, final String value, final Property<T> order, final DataObserver<List<T>> listDataObserver) {
        if(boxStore == null)return false;
        Query<T> query = boxStore.boxFor(clsType).query().equal(property, value).order(order).build();
        if(0 < query.count()){
            query.subscribe().on(AndroidScheduler.mainThread()).observer(listDataObserver);
            return true;
        }
        return false;
    }

    public static <T> boolean queryMatchOrderedDesc(final Class<T> clsType, final Property<T> property, final String value, final Property<T> order, final DataObserver<List<T>> listDataObserver) {
        if(boxStore == null)return false;
        Query<T> query = boxStore.boxFor(clsType).query().equal(property, value).orderDesc(order).build();
        if(0 < query.count()){
            query.subscribe().on(AndroidScheduler.mainThread()).observer(listDataObserver);
            return true;
        }
        return false;
    }



    /**
     * Pages through matches in descending order: offset 20 and limit 10 give the 21st to 30th
     * rows.
     */
    public static <T> List<T> findMatchOrderDesc(final Class<T> clsType, final Property<T> property, final String value, final Property<T> order, final long offset, final long limit) {
        if(boxStore == null)return new ArrayList<>();
        Query<T> query = boxStore.boxFor(clsType).query().equal(property, value).orderDesc(order).build();
        return query.find(offset, limit);
    }


    /**
     * Each pair adds an equal condition and the builder joins them with AND, so a row must match
     * all of them. The top row by order descending is returned, or null. An empty list applies no
     * filter and gives the top row of the whole box.
     */
    @Nullable
    public static <T> T findFirstMatchOrderDesc(
            final Class<T> clsType, final Property<T> order, final List<Pair<Property<T>, String>> properties) {
        if(boxStore == null)return null;
        QueryBuilder<T> queryBuilder = boxStore.boxFor(clsType).query();
        for(Pair<Property<T>, String> entry : properties)
            queryBuilder = queryBuilder.equal(entry.first, entry.second);
        Query<T> query = queryBuilder.orderDesc(order).build();
        return query.findFirst();
    }
}

/*
 * Loads store item lists from a dedicated Firebase Realtime Database instance and caches each list
 * in static fields after the first read that returns items. The lists are page backgrounds, artist
 * categories, per-artist images, background colours and overlaps. Each public instance method
 * passes the singleton's shared root reference to a static helper in a nested class. A helper
 * either replays its cached list into the callback, or runs a one-shot query ordered by "seq".
 * That query fills a new cache, streams each parsed item to the callback and ends with a size
 * call. The caches are static, so release() leaves them in place.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.vo.purchase.StickerCategoryVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBackgroundVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBgColorVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;

public class TestDbStoreHelper {

    /**
     * Holds the path roots; the nested helper classes extend it only so they can use these
     * constants without qualification.
     */
    static class TestStore {
        static final String PATH_TEST_STORE = "testStores";
        static final String PATH_TEST_STORE_ITEMS = "testStores/items";
    }

    /**
     * Root reference of the database instance picked in the constructor; every query in the nested
     * helpers starts from here.
     */
    final DatabaseReference mDbRef;

    private static TestDbStoreHelper mInstance;
    /**
     * Lazy singleton: the first call builds the helper, and later calls return the same object
     * until release() clears it.
     */
    public static synchronized TestDbStoreHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TestDbStoreHelper();
        }
        return mInstance;
    }

    /**
     * The next getInstance() builds a new helper and reference, but the static list caches in the
     * nested classes are not cleared.
     */
    public static void release() { mInstance = null; }

    TestDbStoreHelper() {
        // Binds to a named database instance rather than the app's default database, so all paths
        // below resolve inside that instance.
        mDbRef = FirebaseDatabase.getInstance("https://store-test-db.example").getReference();
    }

    static class TestBackground extends TestStore {
        // 기본 배경 이미지
        static final String PATH_BACKGROUND = PATH_TEST_STORE_ITEMS + "/background";

        /**
         * Stays null until the first read completes; a null or empty list both count as no cache,
         * so an empty result is queried again on the next call.
         */
        private static TLDCopyOnWriteArrayList<StoreBackgroundVo> mStoreBackgroundList = null;

        static void getPageBackgroundList(final DatabaseReference dbRef, final MultipleItemCallback<StoreBackgroundVo> cb) {
            // Cached path: replays every stored item, then reports the cache size, with no
            // database round trip.
            if (!DiaryUtils.isEmpty(mStoreBackgroundList)) {
                for (StoreBackgroundVo v : mStoreBackgroundList) {
                    cb.addItem(v);
                }
                cb.size(mStoreBackgroundList.size());
                return;
            }

            // Single-value read, so the listener fires once and is not kept; only onDataChange is
            // overridden and the callback is also handed to the listener base.
            dbRef.child(PATH_BACKGROUND).orderByChild("seq").addListenerForSingleValueEvent(new TLDValueEventListener(cb) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A fresh list replaces the cache on every completed read instead of appending
                    // to the old one.
                    mStoreBackgroundList = new TLDCopyOnWriteArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoreBackgroundVo v = DBUtils.getClassValue(ds, StoreBackgroundVo.class);
                        // Children that do not map to the value class are dropped from both the
                        // cache and the callback.
                        if (v == null) {
                            continue;
                        }
                        mStoreBackgroundList.add(v);
                        cb.addItem(v);
                    }
                    // Reports the raw child count, not the number added: 5 children with one
                    // unparsable gives 4 addItem calls then size(5), while a later cached call
                    // reports size(4).
                    cb.size(dataSnapshot.getChildrenCount());
                }
            });
        }
    }

    public void getPageBackgroundList(MultipleItemCallback<StoreBackgroundVo> cb) {
        TestBackground.getPageBackgroundList(mDbRef, cb);
    }

    static class TestArtists extends TestStore {
        static final String PATH_ARTISTS = PATH_TEST_STORE_ITEMS + "/artists";
        static final String PATH_CATEGORIES = PATH_ARTISTS + "/_categories";

        /**
         * Category cache, filled only by getArtistsCategories and holding only visible categories.
         */
        private static TLDCopyOnWriteArrayList<StickerCategoryVo> mStoreArtistCategoryList = null;

        static void getArtistsCategories(final DatabaseReference dbRef, final MultipleItemCallback<StickerCategoryVo> cb) {
            if (!DiaryUtils.isEmpty(mStoreArtistCategoryList)) {
                for (StickerCategoryVo v : mStoreArtistCategoryList) {
                    cb.addItem(v);
                }
                cb.size(mStoreArtistCategoryList.size());
                return;
            }

            dbRef.child(PATH_CATEGORIES).orderByChild("seq").addListenerForSingleValueEvent(new TLDValueEventListener(cb) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mStoreArtistCategoryList = new TLDCopyOnWriteArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StickerCategoryVo v = DBUtils.getClassValue(ds, StickerCategoryVo.class);
                        // Hidden categories are skipped as well; 6 children with 2 hidden give 4
                        // addItem calls and size(6), while the cached path later reports size(4).
                        if (v == null || v.isHide()) {
                            continue;
                        }
                        cb.addItem(v);
                        mStoreArtistCategoryList.add(v);
                    }
                    cb.size(dataSnapshot.getChildrenCount());
                }
            });
        }

        /**
         * Per-artist image cache keyed by the artist string passed in; entries are added but never
         * removed.
         */
        private static final HashMap<String, TLDCopyOnWriteArrayList<StoreImageVo>> mStoresArtistsMap = new HashMap<>();

        static void getArtistsList(final DatabaseReference dbRef, final String artist, final MultipleItemCallback<StoreImageVo> cb) {
            // An empty artist reports invalidParams("artist") and issues no query.
            if (DiaryUtils.isEmpty(artist)) {
                cb.invalidParams("artist");
                return;
            }

            final TLDCopyOnWriteArrayList<StoreImageVo> list = mStoresArtistsMap.get(artist);
            // A cached artist list is delivered in one addList call with no size call, unlike the
            // cached paths of the other helpers.
            if (!DiaryUtils.isEmpty(list)) {
                cb.addList(list);
                return;
            }

            // Queries the child node named by the artist under the artists path, ordered by "seq".
            dbRef.child(PATH_ARTISTS).child(artist).orderByChild("seq").addListenerForSingleValueEvent(new TLDValueEventListener(cb) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    TLDCopyOnWriteArrayList<StoreImageVo> list = new TLDCopyOnWriteArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoreImageVo v = DBUtils.getClassValue(ds, StoreImageVo.class);
                        if (v == null) {
                            continue;
                        }
                        list.add(v);
                        cb.addItem(v);
                    }
                    // Stored after the loop even when empty; an empty stored list fails the cache
                    // check above, so that artist is fetched again next time.
                    mStoresArtistsMap.put(artist, list);
                    cb.size(dataSnapshot.getChildrenCount());
                }
            });
        }
    }

    public void getArtistsCategories(MultipleItemCallback<StickerCategoryVo> cb) {
        TestArtists.getArtistsCategories(mDbRef, cb);
    }

    public void getArtistsList(final String artist, final MultipleItemCallback<StoreImageVo> cb) {
        TestArtists.getArtistsList(mDbRef, artist, cb);
    }

    static class TestBgColor extends TestStore {
        // 배경 색
        static final String PATH_BG_COLORS = PATH_TEST_STORE_ITEMS + "/bgColor";

        /**
         * Background colour cache with the same null or empty means unloaded rule as the other
         * list caches.
         */
        private static TLDCopyOnWriteArrayList<StoreBgColorVo> mStoreBgColorList = null;

        static void getBgColorList(final DatabaseReference dbRef, final MultipleItemCallback<StoreBgColorVo> cb) {
            if (!DiaryUtils.isEmpty(mStoreBgColorList)) {
                for (StoreBgColorVo v : mStoreBgColorList) {
                    cb.addItem(v);
                }
                cb.size(mStoreBgColorList.size());
                return;
            }

            dbRef.child(PATH_BG_COLORS).orderByChild("seq").addListenerForSingleValueEvent(new TLDValueEventListener(cb) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mStoreBgColorList = new TLDCopyOnWriteArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoreBgColorVo v = DBUtils.getClassValue(ds, StoreBgColorVo.class);
                        if (v == null) {
                            continue;
                        }
                        mStoreBgColorList.add(v);
                        cb.addItem(v);
                    }
                    // Same raw child count as in the background list, so skipped children still
                    // count toward the reported size.
                    cb.size(dataSnapshot.getChildrenCount());
                }
            });
        }
    }

    public void getBgColorList(MultipleItemCallback<StoreBgColorVo> cb) {
        TestBgColor.getBgColorList(mDbRef, cb);
    }

    static class TestOverlap extends TestStore {
        static final String PATH_OVERLAP = PATH_TEST_STORE_ITEMS + "/overlap";

        /**
         * Overlap items reuse the background value type but keep a cache separate from the
         * background list.
         */
        private static TLDCopyOnWriteArrayList<StoreBackgroundVo> mStoreOverlapList = null;

        static void getPageOverlapList(final DatabaseReference dbRef, final MultipleItemCallback<StoreBackgroundVo> cb) {
            if (!DiaryUtils.isEmpty(mStoreOverlapList)) {
                for (StoreBackgroundVo v : mStoreOverlapList) {
                    cb.addItem(v);
                }
                cb.size(mStoreOverlapList.size());
                return;
            }

            dbRef.child(PATH_OVERLAP).orderByChild("seq").addListenerForSingleValueEvent(new TLDValueEventListener(cb) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mStoreOverlapList = new TLDCopyOnWriteArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        StoreBackgroundVo v = DBUtils.getClassValue(ds, StoreBackgroundVo.class);
                        if (v == null) {
                            continue;
                        }
                        mStoreOverlapList.add(v);
                        cb.addItem(v);
                    }
                    cb.size(dataSnapshot.getChildrenCount());
                }
            });
        }
    }

    public void getPageOverlapList(MultipleItemCallback<StoreBackgroundVo> cb) {
        TestOverlap.getPageOverlapList(mDbRef, cb);
    }
}

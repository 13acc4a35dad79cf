/*
 * Fetches and records store data in a separate Firebase Realtime Database instance: billing
 * records, print-book orders, book covers, stickers and collection gallery lists. The public
 * singleton methods only forward to static nested helpers, passing each of them the one root
 * reference. Most list reads try three sources in turn: a static in-memory list, then the
 * ObjectBox local store, then the network. A network result is written back to both the static
 * list and ObjectBox, so later calls stop earlier in that chain. Billing writes key records by
 * purchase token, and order writes key them by a client-generated push key.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.android.billingclient.api.Purchase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionCategory;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionHashtag;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionImage;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionImage_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerCategory;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerCategory_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerImage;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerImage_;
import kr.co.tordetor.threelinediary.common.restapi.RestCallback;
import kr.co.tordetor.threelinediary.common.restapi.RestManager;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.BillingVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverGroupVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.PrintBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StickerCategoryVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

/**
 * Holds only the database root reference; every cached list lives in static fields of the nested
 * helper classes, so they outlive any one instance.
 */
public class DbStoreHelper {

    /**
     * Lazily created by getInstance and cleared by release; a later getInstance then builds a new
     * instance with a fresh root reference.
     */
    private static DbStoreHelper mInstance = null;

    /**
     * Synchronized so that concurrent first calls cannot each construct an instance and return
     * different objects.
     */
    public static synchronized DbStoreHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DbStoreHelper();
        }
        return mInstance;
    }

    /**
     * Drops only the singleton. The static caches in Stickers and CollectionGallery stay filled,
     * so list calls made after a new getInstance still return the cached lists.
     */
    public static void release() {
        mInstance = null;
    }

    /**
     * Root of the store database passed as baseRef to every nested helper; all the paths below are
     * children of this root.
     */
    final DatabaseReference mDbRef;

    /**
     * Package-private, so code outside the package is meant to go through getInstance.
     */
    DbStoreHelper() {
        mDbRef = FirebaseDatabase.getInstance("https://store-db.example").getReference();
    }

    /**
     * The public methods from here down add no logic; each passes mDbRef and its arguments to the
     * matching static helper method.
     */
    public void createBillingLog(final DiaryUserVo sender, final Purchase purchase) {
        Billing.createBillingLog(mDbRef, sender, purchase);
    }
    public void checkBillingHistory(final String purchaseToken, final SingleItemCallback<BillingVo> itemCallback) {
        Billing.checkBillingHistory(mDbRef, purchaseToken, itemCallback);
    }
    public void canceledBilling(final String purchaseToken, final int serverCode, final String message) {
        Billing.canceledBilling(mDbRef, purchaseToken, serverCode, message);
    }

    /**
     * Returns at once with the order object, key already set, while the database write goes on in
     * the background.
     */
    public PrintBookVo requestGeneratingBookPdf(
            final int productType,
            final DiaryUserVo user,
            final DiaryBookVo bookVo,
            final int totalPage, final int selectedPaperType, final int paperCount,
            final BookCoverVo coverVo, final CouponVo couponVo) {

        return ProductOrder.requestGeneratingBookPdf(mDbRef, productType, user, bookVo, totalPage, selectedPaperType, paperCount, coverVo, couponVo);
    }

    public void updatePrintBookBillStatus(final String bookKey, final String billPaymentKey) {
        ProductOrder.updatePrintBookBillStatus(mDbRef, bookKey, billPaymentKey);
    }

    /**
     * Results arrive through the callback's addItem and size calls, or invalidParams when no user
     * is signed in.
     */
    public void queryMyPrintBookList(MultipleItemCallback<PrintBookVo> itemCallback) {
        ProductOrder.queryMyPrintBookList(mDbRef, itemCallback);
    }

    public void getBookCoverList(final MultipleItemCallback<BookCoverVo> itemCallback) {
        BookCovers.getPrintbookCoverList(mDbRef, itemCallback);
    }

    public void getStickerCategories(final MultipleItemCallback<StickerCategoryVo> itemCallback) {
        Stickers.getStickerCategories(mDbRef, itemCallback);
    }
    public void getStickersList(final String category, int source, final MultipleItemCallback<StoreStickerVo> itemCallback) {
        Stickers.getStickersList(mDbRef, category, source, itemCallback);
    }

    public void getCategoryList(final MultipleItemCallback<LangPackVo> itemCallback) {
        CollectionGallery.getCategoryList(mDbRef, itemCallback);
    }
    public void getHashtagList(final MultipleItemCallback<LangPackVo> itemCallback) {
        CollectionGallery.getHashtagList(mDbRef, itemCallback);
    }
    public void getCollectionsList(final MultipleItemCallback<StoreImageVo> itemCallback) {
        CollectionGallery.getCollectionsList(mDbRef, itemCallback);
    }


    // inner class
    //////////////////////////////////////////////////////////////////////////////////////////

    static class Billing {
        /**
         * Billing records live under "billing", keyed by what BillingVo.makeKey produces;
         * cancelled ones are moved under "billing_canceled" with the same sanitized key.
         */
        static final String PATH_BILLING = "billing";
        static final String PATH_BILLING_CANCELED = "billing_canceled";

        /**
         * Builds the record from the user and the purchase and merges it into the node.
         * updateChildren replaces only the listed fields, so fields already stored under that key
         * and not in the map are kept.
         */
        static void createBillingLog(final DatabaseReference baseRef, final DiaryUserVo sender, final Purchase purchase) {

            BillingVo billingVo = new BillingVo(sender, purchase);

            DatabaseReference ref = baseRef
                    .child(PATH_BILLING)
                    .child(billingVo.makeKey());
            Map value = billingVo.toMap();
            ref.updateChildren(value);
        }

        /**
         * Looks up a record by purchase token. The token passes through DBUtils.validateKey, so
         * lookups and cancellations resolve to the same sanitized key.
         */
        static void checkBillingHistory(final DatabaseReference baseRef, final String purchaseToken, final SingleItemCallback<BillingVo> itemCallback) {

            baseRef.child(PATH_BILLING)
                    .child(DBUtils.validateKey(purchaseToken))
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            final BillingVo billingVo = DBUtils.getClassValue(dataSnapshot, BillingVo.class);
                            // A missing node or one that DBUtils.getClassValue cannot map yields
                            // null, and both are reported through invalidResult with the raw
                            // token.
                            if (billingVo != null) {
                                itemCallback.getItem(billingVo);
                            } else {
                                itemCallback.invalidResult(purchaseToken);
                            }
                        }
                    });
        }

        /**
         * Moves a billing record to the cancelled area. It copies six purchase fields from the
         * stored record, adds a server timestamp and the given server code and message, writes
         * them under the same sanitized key, and removes the original only after that write
         * succeeds.
         */
        static void canceledBilling(final DatabaseReference baseRef, final String purchaseToken, final int serverCode, final String message) {

            baseRef.child(PATH_BILLING)
                    .child(DBUtils.validateKey(purchaseToken))
                    .addListenerForSingleValueEvent(new TLDValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // When no record exists for the token nothing is written and no
                            // callback runs; this method takes no callback at all.
                            if (dataSnapshot.exists()) {
                                FBHashMap value = new FBHashMap();
                                value.put("owner", dataSnapshot.child("owner").getValue());
                                value.put("oId", dataSnapshot.child("oId").getValue());
                                value.put("sku", dataSnapshot.child("sku").getValue());
                                value.put("pTime", dataSnapshot.child("pTime").getValue());
                                value.put("pToken", dataSnapshot.child("pToken").getValue());
                                value.put("autoRenewing", dataSnapshot.child("autoRenewing").getValue());
                                value.put("updated", ServerValue.TIMESTAMP);
                                value.put("code", serverCode);
                                value.put("message", message);

                                // updateChildren merges, so cancelling the same token twice only
                                // overwrites the listed fields of the cancelled record.
                                baseRef.child(PATH_BILLING_CANCELED)
                                        .child(DBUtils.validateKey(purchaseToken))
                                        .updateChildren(value)
                                        .addOnSuccessListener(aVoid -> {
                                            // Removal waits for the success listener, so if the
                                            // copy fails the original record stays under "billing"
                                            // and no data is lost.
                                            dataSnapshot.getRef().setValue(null);
                                        });
                            }
                        }
                    });
        }
    }
    /**
     * Supplies PATH_ITEMS to BookCovers, Stickers and CollectionGallery, which write their own
     * full "items/..." path strings.
     */
    static class Items {
        static final String PATH_ITEMS = "items";
    }
    /**
     * Print-book orders are stored under "order/book"; the path constants are public so other code
     * can build the same references.
     */
    public static class ProductOrder {
        public static final String PATH_ORDER = "order";
        public static final String CHILD_BOOK = "book";

        /**
         * Creates a print-book order node. push generates a unique, time-ordered key on the client
         * without a network round trip, and that key is set on the object before the write so
         * callers can use it at once, for example to update the bill status later.
         */
        static PrintBookVo requestGeneratingBookPdf(
                final DatabaseReference baseRef,
                final int productType,
                final DiaryUserVo user,
                final DiaryBookVo bookVo,
                final int totalPage, final int selectedPaperType, final int paperCount,
                final BookCoverVo cover, final CouponVo coupon) {

            PrintBookVo printBookVo = new PrintBookVo(productType, user, bookVo, totalPage, selectedPaperType, paperCount, cover, coupon);

            Map value = printBookVo.toMap();
            // ServerValue.TIMESTAMP is replaced by the server's clock when the write lands, so the
            // registration time does not depend on the device clock. It goes only into the written
            // map.
            value.put("registTimemillis", ServerValue.TIMESTAMP);

            DatabaseReference ref = baseRef
                    .child(PATH_ORDER)
                    .child(CHILD_BOOK)
                    .push();

            printBookVo.setKey(ref.getKey());

            // The write is started without a listener, so a failed write is not reported to the
            // caller.
            ref.updateChildren(value);

            return printBookVo;
        }

        /**
         * Overwrites only the "billStatus" child of one order with the payment key, leaving the
         * other order fields untouched.
         */
        static void updatePrintBookBillStatus(final DatabaseReference baseRef,
                                              final String bookKey, final String billPaymentKey) {
            baseRef.child(PATH_ORDER)
                    .child(CHILD_BOOK)
                    .child(bookKey)
                    .child("billStatus")
                    .setValue(billPaymentKey);
        }

        /**
         * Lists the orders whose "requesterId" equals the signed-in user's id.
         */
        static void queryMyPrintBookList(final DatabaseReference baseRef, MultipleItemCallback<PrintBookVo> itemCallback) {
            String userId = FBCommon.getCurrentUserId();
            // Without a user id the equalTo filter would have nothing to match against, so the
            // callback gets invalidParams("userId") and no query is sent.
            if (DiaryUtils.isEmpty(userId)) {
                itemCallback.invalidParams("userId");
                return;
            }

            // orderByChild plus equalTo runs the filter on the server, so only that user's orders
            // are downloaded, in requesterId order.
            baseRef.child(PATH_ORDER)
                    .child(CHILD_BOOK)
                    .orderByChild("requesterId").equalTo(userId)
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                PrintBookVo itemVo = DBUtils.getClassValue(snapshot, PrintBookVo.class);
                                if (itemVo != null) {
                                    itemCallback.addItem(itemVo);
                                }
                            }
                            // size receives the raw child count, which includes orders that could
                            // not be mapped and were therefore not passed to addItem.
                            itemCallback.size(dataSnapshot.getChildrenCount());
                        }
                    });
        }

    }
    /**
     * Reads cover groups from "items/bookCover" into one flat list in which each group header is
     * followed by its own covers.
     */
    static class BookCovers extends Items {
        static final String CHILD_BOOK_COVER = "items/bookCover";

        /**
         * Groups come in "seq" order from the server; the covers inside a group are sorted on the
         * client, because the server query orders only the direct children.
         */
        static void getPrintbookCoverList(final DatabaseReference baseRef, final MultipleItemCallback<BookCoverVo> itemCallback) {

            baseRef.child(CHILD_BOOK_COVER)
                    .orderByChild("seq")
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            for (DataSnapshot stSnapshot : dataSnapshot.getChildren()) {
                                BookCoverGroupVo bookCoverGroupVo = DBUtils.getClassValue(stSnapshot, BookCoverGroupVo.class);
                                if (bookCoverGroupVo != null) {

                                    // The group itself is passed to addItem on a BookCoverVo
                                    // callback, so BookCoverGroupVo must be a BookCoverVo subtype;
                                    // the receiver tells headers from covers by type.
                                    itemCallback.addItem(bookCoverGroupVo);

                                    // Each cover is stamped with its group's title, so a cover
                                    // taken out of the flat list still knows its category.
                                    ArrayList<BookCoverVo> arrayList = new ArrayList<>();
                                    for (DataSnapshot snapshot : stSnapshot.child("coverList").getChildren()) {
                                        BookCoverVo itemVo = DBUtils.getClassValue(snapshot, BookCoverVo.class);
                                        if (itemVo != null) {
                                            itemVo.setCategoryTitle(bookCoverGroupVo.getTitle());
                                            arrayList.add(itemVo);
                                        }
                                    }
                                    // DiaryUtils.SeqComparator sorts the group's covers before
                                    // they are emitted, so they follow their group header in that
                                    // order.
                                    Collections.sort(arrayList, new DiaryUtils.SeqComparator());
                                    for (BookCoverVo coverVo : arrayList) {
                                        itemCallback.addItem(coverVo);
                                    }
                                }
                            }
                            // size counts groups, not emitted items: with two groups of three
                            // covers each, addItem runs eight times while size reports 2.
                            itemCallback.size(dataSnapshot.getChildrenCount());
                        }
                    });
        }

    }
    /**
     * Sticker categories and per-category sticker lists, with the same memory, then ObjectBox,
     * then network order as the collection lists.
     */
    static class Stickers extends Items {
        static final String PATH_STICKERS = "items/stickers";

        static final String PATH_STICKER_CATEGORY_V2 = "items/stickers/_category_v2";

        static final String PATH_CATEGORIES = "items/stickers/_categories";

        /**
         * Null until a first load completes; reused by every later getStickerCategories call while
         * it is not empty.
         */
        static TLDCopyOnWriteArrayList<StickerCategoryVo> mStoreStickerCategoryList;

        /**
         * Returns sticker categories from the static list, else from ObjectBox ordered by seq,
         * else from Firebase.
         */
        static void getStickerCategories(final DatabaseReference baseRef, final MultipleItemCallback<StickerCategoryVo> itemCallback) {

            // An empty list does not count as cached, so an empty result leads to a fresh
            // ObjectBox and network attempt on each call.
            if (!DiaryUtils.isEmpty(mStoreStickerCategoryList)) {
                itemCallback.addList(mStoreStickerCategoryList);
                return;
            }

            // When queryOrdered returns true the lambda supplies the stored rows, the static list
            // is rebuilt from them, and no network request is sent.
            boolean isSkip = ObjectBox.queryOrdered(
                    OBStoreStickerCategory.class,
                    OBStoreStickerCategory_.seq,
                    items -> {
                        mStoreStickerCategoryList = new TLDCopyOnWriteArrayList<>();
                        mStoreStickerCategoryList.addAll(items);
                        itemCallback.addList(mStoreStickerCategoryList);
                    }
            );
            // From here on the local store had nothing to offer, so the categories are read from
            // Firebase.
            if (isSkip) return;

            final String path;
            // The laboratory flag picks between two database paths. Neither cache is keyed by
            // path, so changing the flag has no effect while a cached list exists.
            if (PreferenceUtils.LABORATORY.isActivated("스티커 v2 사용")) {
                path = PATH_STICKER_CATEGORY_V2;
            } else {
                path = PATH_CATEGORIES;
            }

            // Server-side ordering by "seq" fixes the order in which categories are passed to
            // addItem and stored.
            baseRef.child(path)
                    .orderByChild("seq")
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // The list is replaced at the start of the callback and filled as
                            // children are read, so a concurrent call can see it partly filled.
                            mStoreStickerCategoryList = new TLDCopyOnWriteArrayList<>();
                            ArrayList<OBStoreStickerCategory> items = new ArrayList<>();

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                StickerCategoryVo itemVo = DBUtils.getClassValue(snapshot, StickerCategoryVo.class);
                                // Hidden categories and children that fail to map are left out of
                                // the callback, the static list and ObjectBox alike.
                                if (itemVo != null && !itemVo.isHide()) {
                                    items.add(new OBStoreStickerCategory(itemVo));
                                    itemCallback.addItem(itemVo);

                                    mStoreStickerCategoryList.add(itemVo);
                                }
                            }
                            // size gets the raw child count: with five children of which one is
                            // hidden, four items are delivered while size reports 5.
                            itemCallback.size(dataSnapshot.getChildrenCount());
                            // Only the visible categories are persisted, so a later ObjectBox read
                            // returns the same set as this network read.
                            ObjectBox.put(OBStoreStickerCategory.class, items);
                        }
                    });
        }

        /**
         * Per-category cache of sticker lists from either source; a plain HashMap keyed by the
         * category string.
         */
        static final HashMap<String, TLDCopyOnWriteArrayList<StoreStickerVo>> mStoresStickersMap = new HashMap<>();

        /**
         * Loads the stickers of one category, checking the per-category map first, then ObjectBox,
         * then the source given by productSource.
         */
        static void getStickersList(final DatabaseReference baseRef,
                                    final String category, int productSource, final MultipleItemCallback<StoreStickerVo> itemCallback) {

            // Empty or null categories are rejected before any cache lookup, because the category
            // is both the map key and the database child name.
            if (DiaryUtils.isEmpty(category)) {
                itemCallback.invalidParams("category");
                return;
            }

            TLDCopyOnWriteArrayList<StoreStickerVo> cached = mStoresStickersMap.get(category);
            // As with the other caches, an empty cached list is treated as a miss.
            if (!DiaryUtils.isEmpty(cached)) {
                itemCallback.addList(cached);
                return;
            }

            // queryMatchOrdered filters stored stickers by category and orders them by seq; when
            // it returns true the map entry is filled from those rows.
            boolean isSkip = ObjectBox.queryMatchOrdered(
                    OBStoreStickerImage.class,
                    OBStoreStickerImage_.category,
                    category,
                    OBStoreStickerImage_.seq,
                    items -> {
                        TLDCopyOnWriteArrayList<StoreStickerVo> arrayList = new TLDCopyOnWriteArrayList<>();
                        arrayList.addAll(items);
                        itemCallback.addList(arrayList);
                        mStoresStickersMap.put(category, arrayList);
                    }
            );
            // Any productSource other than 0 or 1 matches neither case, so nothing is fetched and
            // the callback is never called.
            if (isSkip) return;

            // 0: Firebase, 1: Stipop
            switch (productSource) {
                // Each category is a child of "items/stickers", read in "seq" order.
                case 0: {
                    baseRef.child(PATH_STICKERS)
                            .child(category)
                            .orderByChild("seq")
                            .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    TLDCopyOnWriteArrayList<StoreStickerVo> arrayList = new TLDCopyOnWriteArrayList<>();
                                    ArrayList<OBStoreStickerImage> items = new ArrayList<>();
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        StoreStickerVo itemVo = DBUtils.getClassValue(snapshot, StoreStickerVo.class);
                                        if (itemVo != null) {
                                            items.add(new OBStoreStickerImage(category, itemVo));
                                            itemCallback.addItem(itemVo);
                                            arrayList.add(itemVo);
                                        }
                                    }

                                    mStoresStickersMap.put(category, arrayList);

                                    // Unlike the category and collection reads, size here is the
                                    // number of stickers actually delivered, not the raw child
                                    // count.
                                    itemCallback.size(arrayList.size());
                                    ObjectBox.put(OBStoreStickerImage.class, items);
                                }
                            });
                } break;
                // The Stipop package is fetched over REST; a transport failure goes straight to
                // itemCallback.onException.
                case 1: {
                    RestManager.getInstance().getStipopPackage(category, new RestCallback() {
                        @Override
                        public void onFailure(Exception httpException) {
                            itemCallback.onException(httpException);
                        }
                        @Override
                        public void onSuccess(String result) {

                            // Parsing finishes before the loop, so a malformed response throws
                            // before any addItem call and the caller never sees a partial list.
                            try {
                                TLDCopyOnWriteArrayList<StoreStickerVo> arrayList = new TLDCopyOnWriteArrayList<>();
                                List<StoreStickerVo> stickerVos = StiPopResult.parseStipopResultGson(result);
                                ArrayList<OBStoreStickerImage> items = new ArrayList<>();
                                for (StoreStickerVo itemVo : stickerVos) {
                                    items.add(new OBStoreStickerImage(category, itemVo));
                                    itemCallback.addItem(itemVo);
                                    arrayList.add(itemVo);
                                }
                                mStoresStickersMap.put(category, arrayList);
                                itemCallback.size(arrayList.size());
                                ObjectBox.put(OBStoreStickerImage.class, items);

                            } catch (Exception e) {
                                // Parse errors reuse onFailure, so callers see HTTP and parse
                                // errors through the same onException path.
                                onFailure(e);
                            }

                        }
                    });
                } break;
            }

        }


        /**
         * Key names and the success value used to read a Stipop package response.
         */
        static class StiPopResult {
            static final String KEY_PACKAGE = "package";
            static final String KEY_BODY = "body";
            static final String KEY_HEADER = "header";
            static final String KEY_STATUS = "status";
            static final String KEY_CODE = "code";
            static final String KEY_STICKER_LIST = "stickers";

            static final String VALUE_STATUS_SUCCESS = "success";

            /**
             * Reads header.status; on "success" each element of body.package.stickers becomes a
             * StipopSticker, and any other status throws.
             */
            static List<StoreStickerVo> parseStipopResultGson(String json) throws Exception {

                List<StoreStickerVo> stickerVos = new ArrayList<>();
                // If a key is absent the Gson getters return null, and the following calls then
                // throw; that exception reaches onFailure through the caller's catch.
                JsonObject result = new Gson().fromJson(json, JsonObject.class);
                JsonObject header = result.getAsJsonObject(KEY_HEADER);
                JsonObject body = result.getAsJsonObject(KEY_BODY);
                String status = header.get(KEY_STATUS).getAsString();
                // An empty stickers array under a success status yields an empty list, not an
                // exception.
                if (VALUE_STATUS_SUCCESS.equals(status)) {

                    JsonObject pkgObj = body.getAsJsonObject(KEY_PACKAGE);
                    JsonArray stickers = pkgObj.getAsJsonArray(KEY_STICKER_LIST);
                    for (JsonElement element : stickers) {
                        JsonObject sticker = element.getAsJsonObject();

                        StoreStickerVo stickerVo = new StipopSticker(sticker);
                        stickerVos.add(stickerVo);
                    }
                    return stickerVos;
                }
                // The error message is taken from the body's status and code fields joined by " :
                // ", not from the header.
                throw new Exception(body.get(KEY_STATUS).getAsString() + " : " + body.get(KEY_CODE).getAsString());
            }

            /**
             * Maps one Stipop sticker object onto StoreStickerVo fields so it can be cached and
             * stored like a Firebase sticker.
             */
            static class StipopSticker extends StoreStickerVo {
                static final String KEY_ITEM_PACKAGE_ID = "packageId";
                static final String KEY_ITEM_STICKER_ID = "stickerId";
                static final String KEY_ITEM_IMG_URL = "stickerImg";

                public StipopSticker(JsonObject json) {
                    // The key joins a fixed prefix, the package id and the sticker id with colons:
                    // package 12 and sticker 345 give "Stp:12:345". The sticker id also becomes
                    // seq, so numeric id order gives display order.
                    setKey("Stp" + ":" + json.get(KEY_ITEM_PACKAGE_ID).getAsString() + ":" + json.get(KEY_ITEM_STICKER_ID).getAsString());
                    setSeq(json.get(KEY_ITEM_STICKER_ID).getAsLong());
                    setImagePath(json.get(KEY_ITEM_IMG_URL).getAsString());
                }
            }
        }
    }
    /**
     * Collection images plus their category and hashtag label lists, all under
     * "items/collections".
     */
    static class CollectionGallery extends Items {
        static final String PATH_COLLECTIONS = "items/collections";
        static final String PATH_COLLECTION_IMAGES = PATH_COLLECTIONS + "/data";
        static final String PATH_CATEGORY = PATH_COLLECTIONS + "/category";
        static final String PATH_HASHTAG = PATH_COLLECTIONS + "/hashtag";

        /**
         * The category and hashtag lists are protected and the image list private; all three are
         * filled the same way from ObjectBox or Firebase.
         */
        protected static TLDCopyOnWriteArrayList<LangPackVo> mCategoryList;
        protected static TLDCopyOnWriteArrayList<LangPackVo> mHashtagList;
        private static TLDCopyOnWriteArrayList<StoreImageVo> mStoreCollectionsList;

        /**
         * Returns collection images from memory, else ObjectBox, else Firebase.
         */
        static void getCollectionsList(final DatabaseReference baseRef, final MultipleItemCallback<StoreImageVo> itemCallback) {

            if (!DiaryUtils.isEmpty(mStoreCollectionsList)) {
                itemCallback.addList(mStoreCollectionsList);
                return;
            }

            // The local read orders by seq descending, while the network read below orders by seq
            // ascending and adds items with insert.
            boolean isSkip = ObjectBox.queryOrderedDesc(
                    OBStoreCollectionImage.class,
                    OBStoreCollectionImage_.seq,
                    items -> {
                        mStoreCollectionsList = new TLDCopyOnWriteArrayList<>();
                        mStoreCollectionsList.addAll(items);
                        itemCallback.addList(mStoreCollectionsList);
                    }
            );
            if (isSkip) return;

            baseRef.child(PATH_COLLECTION_IMAGES)
                    .orderByChild("seq")
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            ArrayList<OBStoreCollectionImage> items = new ArrayList<>();
                            // The list is replaced before the loop and filled as children are
                            // read, the same as with sticker categories.
                            mStoreCollectionsList = new TLDCopyOnWriteArrayList<>();


                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                StoreImageVo itemVo = DBUtils.getClassValue(snapshot, StoreImageVo.class);
                                if (itemVo != null) {
                                    items.add(new OBStoreCollectionImage(itemVo));
                                    // insert is the list class's own method, used here instead of
                                    // the add used by the other network reads.
                                    mStoreCollectionsList.insert(itemVo);
                                    itemCallback.addItem(itemVo);
                                }
                            }
                            itemCallback.size(dataSnapshot.getChildrenCount());

                            ObjectBox.put(OBStoreCollectionImage.class, items);
                        }
                    });
        }
        /**
         * Loads collection category labels; the same three sources, but neither the local nor the
         * network read asks for any ordering.
         */
        static void getCategoryList(final DatabaseReference baseRef, final MultipleItemCallback<LangPackVo> itemCallback) {

            if (!DiaryUtils.isEmpty(mCategoryList)) {
                itemCallback.addList(mCategoryList);
                return;
            }

            // query returns all stored category rows unordered; when it returns true the static
            // list is rebuilt from them.
            boolean isSkip = ObjectBox.query(
                    OBStoreCollectionCategory.class,
                    items -> {
                        mCategoryList = new TLDCopyOnWriteArrayList<>();
                        mCategoryList.addAll(items);
                        itemCallback.addList(mCategoryList);
                    }
            );
            if (isSkip) return;

            baseRef.child(PATH_CATEGORY)
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Only children that map to LangPackVo reach the static list, the
                            // ObjectBox rows and the callback, so all three hold the same entries.
                            mCategoryList = new TLDCopyOnWriteArrayList<>();
                            ArrayList<OBStoreCollectionCategory> tableList = new ArrayList<>();

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                LangPackVo langPackVo = DBUtils.getClassValue(snapshot, LangPackVo.class);

                                if (langPackVo != null) {
                                    mCategoryList.add(langPackVo);
                                    tableList.add(new OBStoreCollectionCategory(langPackVo));
                                    itemCallback.addItem(langPackVo);
                                }
                            }
                            // size reports every child, mapped or not, matching the other network
                            // reads that count raw children.
                            itemCallback.size(dataSnapshot.getChildrenCount());
                            ObjectBox.put(OBStoreCollectionCategory.class, tableList);

                        }
                    });
        }
        /**
         * Same flow as getCategoryList, over the hashtag path, its own static list and the hashtag
         * table.
         */
        static void getHashtagList(final DatabaseReference baseRef, final MultipleItemCallback<LangPackVo> itemCallback) {

            if (!DiaryUtils.isEmpty(mHashtagList)) {
                itemCallback.addList(mHashtagList);
                return;
            }

            boolean isSkip = ObjectBox.query(
                    OBStoreCollectionHashtag.class,
                    items -> {
                        mHashtagList = new TLDCopyOnWriteArrayList<>();
                        mHashtagList.addAll(items);
                        itemCallback.addList(mHashtagList);
                    }
            );
            if (isSkip) return;

            baseRef.child(PATH_HASHTAG)
                    .addListenerForSingleValueEvent(new TLDValueEventListener(itemCallback) {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            mHashtagList = new TLDCopyOnWriteArrayList<>();
                            ArrayList<OBStoreCollectionHashtag> tableList = new ArrayList<>();

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                LangPackVo langPackVo = DBUtils.getClassValue(snapshot, LangPackVo.class);

                                if (langPackVo != null) {
                                    mHashtagList.add(langPackVo);
                                    tableList.add(new OBStoreCollectionHashtag(langPackVo));
                                    itemCallback.addItem(langPackVo);
                                }
                            }
                            itemCallback.size(dataSnapshot.getChildrenCount());
                            ObjectBox.put(OBStoreCollectionHashtag.class, tableList);

                        }
                    });
        }
    }

}

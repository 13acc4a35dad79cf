/*
 * Creates and looks up PDF generation requests stored under one reservation node of the realtime
 * database, where each request is a pushed child that carries its requester's id.
 * requestGeneratingPdf writes a new request and returns its value object at once. getPdfList reads
 * the caller's requests a single time. The observer pair attaches and detaches a child listener on
 * the same requesterId query. One lazily built instance is shared until release drops it.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.Map;

import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbBaseHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.MakingBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class DBHelperPdf extends DbBaseHelper {

    private static DBHelperPdf mInstance;

    protected DBHelperPdf() {
        // The reference is fixed once here, so every method of the instance works under
        // PATH_BOOK_PDF_RESERVATION below the base helper's root reference.
        mBookPdfReservationRef = mDbRootRef.child(PATH_BOOK_PDF_RESERVATION);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still build only one instance; after
     * release() the next call builds a fresh one.
     */
    static synchronized DBHelperPdf getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelperPdf();
        }
        return mInstance;
    }

    public static void release() {
        mInstance = null;
    }

    protected final DatabaseReference mBookPdfReservationRef;

    /**
     * The key comes from a client-side push() and is set on the returned object before the write
     * is sent. The write is fire-and-forget, with no completion callback, so a caller that gets
     * the object back has no sign that the server has stored it.
     */
    public MakingBookVo requestGeneratingPdf(DiaryUserVo userVo, DiaryBookVo bookVo, int type, int finalPageCount) {
        MakingBookVo pdf = new MakingBookVo(userVo, bookVo, type, finalPageCount, userVo.getMembership());
        Map map = pdf.toMap();
        // Each new request is written with status "Request" and a server-side registration
        // timestamp, added to the map on top of the object's own fields.
        map.put("status", "Request");
        map.put("registTimemillis", ServerValue.TIMESTAMP);
        DatabaseReference ref = mBookPdfReservationRef.push();
        String key = ref.getKey();
        while (key == null) {
            ref = mBookPdfReservationRef.push();
            key = ref.getKey();
        }
        pdf.setKey(key);
        ref.updateChildren(map);
        return pdf;
    }

    public static final String PATH_BOOK_PDF_RESERVATION = "stores/books/reservePdf";

    /**
     * An empty requester id is reported through invalidParams and no query is run. Otherwise every
     * matching child is parsed, and only children that parse to non-null are added.
     */
    public void getPdfList(String requesterId, final MultipleItemCallback<MakingBookVo> callback) {
        if(DiaryUtils.isEmpty(requesterId)) {
            callback.invalidParams("userId");
            return;
        }
        mBookPdfReservationRef.orderByChild("requesterId").equalTo(requesterId)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for(DataSnapshot item : snapshot.getChildren()) {
                            MakingBookVo pdf = DBUtils.getClassValue(item, MakingBookVo.class);
                            if(pdf != null) {
                                callback.addItem(pdf);
                            }
                        }
                        // The reported size is the raw child count, so it includes children
                        // skipped above. Three matches with one unparsable child give two addItem
                        // calls and size 3.
                        callback.size(snapshot.getChildrenCount());
                    }
                });
    }

    public void addPdfObserver(String requesterId, ChildEventListener listener){
        mBookPdfReservationRef.orderByChild("requesterId").equalTo(requesterId)
                .addChildEventListener(listener);
    }

    /**
     * Pass the same requesterId and listener used with addPdfObserver, so the removal is made on
     * the query the listener was attached to.
     */
    public void removePdfObserver(String requesterId, ChildEventListener listener){
        mBookPdfReservationRef.orderByChild("requesterId").equalTo(requesterId)
                .removeEventListener(listener);
    }

}

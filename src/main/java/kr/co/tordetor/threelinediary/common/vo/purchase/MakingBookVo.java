/*
 * Request to build a printable book from a range of pages in one diary, shared with Firebase and
 * with the PDF service behind IFAwsPdf. The constructor copies the diary and requester details,
 * and setKey later stores the record key as the request id. toMap gives the fields written to
 * Firebase, while buildRequestParam and buildPathParam give the JSON bodies for the service.
 * status and path come back as feedback and are not part of toMap. processTimemillis drives
 * expiry, which starts three days after processing.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.aws.IFAwsPdf;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MakingBookVo extends FirebaseVo implements IFAwsPdf {
    private String requestId;
    private String diaryId;
    private int diaryType;
    private String diaryTitle;
    private boolean diaryLock;
    private int diaryRangeStartPage;
    private int diaryRangeEndPage;
    private int pageOrder;
    private String requesterId; //member uid
    private String provider; //login provider

    private String status; //feedback
    private String path; //feedback

    private long registTimemillis;
    private long processTimemillis;

    public MakingBookVo() {
    }

    /**
     * Leaves provider, status, path, requestId and both times unset; the public constructor fills
     * provider, and setKey fills requestId.
     */
    protected MakingBookVo(DiaryUserVo user, DiaryBookVo diaryBook, int startPage, int endPage) {
        //key == requestId, assigned later through setKey

        this.diaryId = diaryBook.getKey();

        this.diaryType = diaryBook.getDiaryType();
        this.diaryTitle = diaryBook.getTitle();
        this.diaryLock = diaryBook.isLock();
        this.diaryRangeStartPage = startPage;
        this.diaryRangeEndPage = endPage;
        // Only shared diaries carry a page order; any other diary book records 0.
        this.pageOrder = diaryBook instanceof DiarySharedVo ? ((DiarySharedVo) diaryBook).getPageOrder() : 0;

        this.requesterId = user.getKey();
    }

    public MakingBookVo(DiaryUserVo user, DiaryBookVo diaryBook, int diaryRangeStartPage, int diaryRangeEndPage, MembershipVo membership) {
        this(user, diaryBook, diaryRangeStartPage, diaryRangeEndPage);

        if(membership != null) {
            this.provider = membership.getType();
        } else {
            // With no membership the provider is an empty string, not null, so getProvider returns
            // it empty instead of its google default.
            this.provider = "";
        }
    }

    /**
     * Writes only the request fields; requestId, status, path and both times stay out of the map.
     */
    @Exclude @com.google.firebase.firestore.Exclude @Override
    public FBHashMap toMap() {
        FBHashMap fbMap = new FBHashMap();
        //key == requestId, so it is not put here

        fbMap.put("diaryId", diaryId);
        fbMap.put("diaryType", diaryType);
        fbMap.put("diaryTitle", diaryTitle);
        fbMap.put("diaryLock", diaryLock);
        fbMap.put("diaryRangeStartPage", diaryRangeStartPage);
        fbMap.put("diaryRangeEndPage", diaryRangeEndPage);
        fbMap.put("pageOrder", pageOrder);

        fbMap.put("requesterId", requesterId);
        fbMap.put("provider", provider);

        return fbMap;
    }

    @Override
    public void setKey(String key) {
        // Mirrors the key into requestId, so after a setKey call both hold the same value.
        super.setKey(key);

        setRequestId(key);
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public int getDiaryType() {
        return diaryType;
    }

    public void setDiaryType(int diaryType) {
        this.diaryType = diaryType;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public boolean isDiaryLock() {
        return diaryLock;
    }

    public void setDiaryLock(boolean diaryLock) {
        this.diaryLock = diaryLock;
    }

    public int getDiaryRangeStartPage() {
        return diaryRangeStartPage;
    }

    public void setDiaryRangeStartPage(int diaryRangeStartPage) {
        this.diaryRangeStartPage = diaryRangeStartPage;
    }

    public int getDiaryRangeEndPage() {
        return diaryRangeEndPage;
    }

    public void setDiaryRangeEndPage(int diaryRangeEndPage) {
        this.diaryRangeEndPage = diaryRangeEndPage;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getProvider() {
        // A null provider falls back to google; an empty string is returned as it is.
        return provider == null ? "google" : provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getStatus() {
        // A null status reads as none.
        return status == null ? "none" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getRegistTimemillis() {
        return registTimemillis;
    }

    public void setRegistTimemillis(long registTimemillis) {
        this.registTimemillis = registTimemillis;
    }

    public long getProcessTimemillis() {
        return processTimemillis;
    }

    public void setProcessTimemillis(long processTimemillis) {
        this.processTimemillis = processTimemillis;
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public long getExpireTimeInMillis() {
        // Adds 3 days to the processing time: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, so a
        // processTimemillis of 1,000 expires at 259,201,000.
        return processTimemillis + 259200000L; //3 days
    }

    @Exclude @com.google.firebase.firestore.Exclude
    public boolean isExpired() {
        // A request is never expired while processTimemillis is 0 or less. After that, the check
        // compares ServerTime.currentTimeMillis against the expiry time.
        return processTimemillis > 0 && ServerTime.currentTimeMillis() > getExpireTimeInMillis();
    }

    /**
     * Uses getKey as the requestId and goes through getProvider, so the google default applies
     * here. A JSONException is logged and the partly filled object is still returned.
     */
    @Override
    public JSONObject buildRequestParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("requestId", getKey());
            obj.put("registTimemillis", getRegistTimemillis());
            obj.put("requesterId", getRequesterId());
            obj.put("provider", getProvider());

            obj.put("diaryId", getDiaryId());
            obj.put("diaryType", getDiaryType());
            obj.put("diaryTitle", getDiaryTitle());
            obj.put("diaryLock", isDiaryLock());
            obj.put("pageOrder", getPageOrder());
            obj.put("diaryRangeStartPage", getDiaryRangeStartPage());
            obj.put("diaryRangeEndPage", getDiaryRangeEndPage());
        } catch (JSONException e) {
            TLog.e(e);
        }
        return obj;
    }

    /**
     * Sends the request key with the produced path; org.json drops a key whose value is null, so a
     * null path leaves out the path entry.
     */
    @Override
    public JSONObject buildPathParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("requestId", getKey());
            obj.put("path", getPath());
        } catch (JSONException e) {
            TLog.e(e);
        }
        return obj;
    }
}

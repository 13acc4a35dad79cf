/*
 * Holds the settings of a print-book ordering service and picks which of three detail blocks
 * (preview, opened, closed) applies now. It compares the server clock against orderOpenTime and
 * orderCloseTime, but only while activated is true. The detail getters and getOpt create empty
 * objects on first access, so callers never get null from them. The methods marked Exclude compute
 * values from the stored fields and are kept out of both Realtime Database and Firestore mapping.
 */
package kr.co.tordetor.threelinediary.common.vo.service.print;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

public class ServicePrintBookVo extends FirebaseVo {

    public static final String DB_KEY_ACTIVATED = "activated";
    public static final String DB_KEY_OPEN_TIME = "orderOpenTime";
    public static final String DB_KEY_ORDER_END_TIME = "orderCloseTime";
    public static final String DB_KEY_PREVIEW = "preview";
    public static final String DB_KEY_OPENED = "opened";
    public static final String DB_KEY_CLOSED = "closed";
    public static final String DB_KEY_PATH_COVER_THUMB_PREVIOUS = "defaultCoverThumb: ";

    public static final String DB_KEY_VER = "ver";
    public static final String DB_KEY_BILLING_URL = "billingUrl";
    public static final String DB_KEY_INICIS_DETAIL_URL = "inicisUrl";

    /**
     * Defaults to false, and while false getCurrent returns a fresh empty detail and isOrderOpened
     * returns false, whatever the times say.
     */
    private boolean activated = false;
    /**
     * Both times are epoch milliseconds compared against ServerTime.currentTimeMillis(); they
     * default to 0 when never set.
     */
    private long orderOpenTime;
    private long orderCloseTime;
    private ServicePrintDetailVo preview;
    private ServicePrintDetailVo opened;
    private ServicePrintDetailVo closed;

    // 부가 옵션
    public static final String DB_KEY_OPTION = "opt";
    public static final String DB_KEY_OPTION_HARDCOVER = "hardcover";

    /**
     * Free-form option values keyed by option name; getOptHardcover reads the
     * DB_KEY_OPTION_HARDCOVER entry from it.
     */
    private Map<String, Object> opt;

    private int ver;
    /**
     * These defaults stay in place until the matching setter replaces them.
     */
    private String billingUrl = "https://cloud.sweetbook.com/willim/order_form2.aspx";
    private String inicisUrl = "https://iniweb.inicis.com/DefaultWebApp/mall/cr/cm/mCmReceipt_head.jsp?noMethod=1&noTid=";
    private String defaultCoverThumb = "/stores/images/bookCover/2002_thumb.jpg";

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getBillingUrl() {
        return billingUrl;
    }

    public void setBillingUrl(String billingUrl) {
        this.billingUrl = billingUrl;
    }

    public String getInicisUrl() {
        return inicisUrl;
    }

    public void setInicisUrl(String inicisUrl) {
        this.inicisUrl = inicisUrl;
    }

    public String getDefaultCoverThumb() {
        return defaultCoverThumb;
    }

    public void setDefaultCoverThumb(String defaultCoverThumb) {
        this.defaultCoverThumb = defaultCoverThumb;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public long getOrderOpenTime() {
        return orderOpenTime;
    }

    public void setOrderOpenTime(long orderOpenTime) {
        this.orderOpenTime = orderOpenTime;
    }

    public long getOrderCloseTime() {
        return orderCloseTime;
    }

    public void setOrderCloseTime(long orderCloseTime) {
        this.orderCloseTime = orderCloseTime;
    }

    /**
     * Creates and stores an empty detail on first call, so later calls return that same instance
     * until setPreview replaces it; getOpened and getClosed work the same way.
     */
    public ServicePrintDetailVo getPreview() {
        if (preview == null) {
            preview = new ServicePrintDetailVo();
        }
        return preview;
    }

    public void setPreview(ServicePrintDetailVo preview) {
        this.preview = preview;
    }

    public ServicePrintDetailVo getOpened() {
        if (opened == null) {
            opened = new ServicePrintDetailVo();
        }
        return opened;
    }

    public void setOpened(ServicePrintDetailVo opened) {
        this.opened = opened;
    }

    public ServicePrintDetailVo getClosed() {
        if (closed == null) {
            closed = new ServicePrintDetailVo();
        }
        return closed;
    }

    public void setClosed(ServicePrintDetailVo closed) {
        this.closed = closed;
    }

    /**
     * Creates and stores an empty map on first call, so getOptHardcover can call get on it without
     * a null check.
     */
    public Map<String, Object> getOpt() {
        if (opt == null) {
            opt = new HashMap<>();
        }
        return opt;
    }

    public void setOpt(Map<String, Object> opt) {
        this.opt = opt;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public int getOptHardcover() {
        // The stored value is typed Object, so DiaryUtils.parseInt turns it into an int.
        return DiaryUtils.parseInt(getOpt().get(DB_KEY_OPTION_HARDCOVER));
    }

    /**
     * Chooses by the current server time, with both bounds exclusive on the upper side: with open
     * 1000 and close 2000, now 500 gives preview, now 1000 or 1500 gives opened, and now 2000
     * gives closed.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public ServicePrintDetailVo getCurrent() {
        ServicePrintDetailVo detailVo = new ServicePrintDetailVo();
        if (isActivated()) {
            long now = ServerTime.currentTimeMillis();
            if (now < orderOpenTime) {
                detailVo = getPreview();
            } else if (now < orderCloseTime) {
                detailVo = getOpened();
            } else {
                detailVo = getClosed();
            }
        }
        return detailVo;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isOrderOpened() {
        // Uses a strict comparison on both sides, so at now equal to orderOpenTime this returns
        // false while getCurrent already returns the opened detail.
        long now = ServerTime.currentTimeMillis();
        return isActivated() && (now > orderOpenTime && now < orderCloseTime);
    }
}

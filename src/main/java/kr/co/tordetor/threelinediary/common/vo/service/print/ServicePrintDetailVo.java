/*
 * Carries one state's banner and its list of order-detail strings, stored under the banner and
 * orderDetailList keys.
 */
package kr.co.tordetor.threelinediary.common.vo.service.print;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicePrintDetailVo implements Serializable {
    public static final String DB_KEY_PATH_BANNER = "banner";
    public static final String DB_KEY_PATH_ORDER_DETAIL_LIST = "orderDetailList";

    private String banner;
    /**
     * Starts as an empty list, so the getter returns non-null unless setOrderDetailList was given
     * null.
     */
    private ArrayList<String> orderDetailList = new ArrayList<>();

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public ArrayList<String> getOrderDetailList() {
        return orderDetailList;
    }

    public void setOrderDetailList(ArrayList<String> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    @Override
    public String toString() {
        // A null banner prints as "null", and the list prints through ArrayList.toString.
        return "banner:" + banner + ", orderDetail:" + orderDetailList;
    }
}

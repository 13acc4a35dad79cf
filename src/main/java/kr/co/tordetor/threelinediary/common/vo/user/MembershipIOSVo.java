/*
 * Records an iOS membership as a provider name and an expiry time, and serializes both through
 * toMap under the provider and expiredDate keys.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

@IgnoreExtraProperties
public class MembershipIOSVo extends FirebaseVo implements FirebaseUpdatable {

    /**
     * The provider value this code offers for coupon-based memberships.
     */
    public static final String VALUE_PROVIDER_WILLIM_COUPON = "coupon";

    public static final String DB_KEY_PROVIDER = "provider";
    // 만료 날짜용
    public static final String DB_KEY_EXPIRED_DATE = "expiredDate";

    private String provider;
    /**
     * Stored as a long under expiredDate and written as-is by toMap; 0 when never set.
     */
    private long expiredDate;

    public MembershipIOSVo() {
    }

    /**
     * Sets both stored fields directly; the no-argument constructor leaves provider null and
     * expiredDate 0.
     */
    public MembershipIOSVo(String provider, long expiredDate) {
        this.provider = provider;
        this.expiredDate = expiredDate;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }

    @Override
    public FBHashMap toMap() {
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_PROVIDER, provider);
        map.put(DB_KEY_EXPIRED_DATE, expiredDate);
        return map;
    }
}

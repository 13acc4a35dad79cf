/*
 * Data holder for one release entry: a numeric code, a display name and whether the update is
 * mandatory. Unlike the FirebaseVo types it carries no key.
 */
package kr.co.tordetor.threelinediary.common.vo.pref;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A released app version, as listed under version/android.
 */
@IgnoreExtraProperties
public class AppVersionInfoVo {
    private long versionCode;
    private String versionName;
    private boolean mandatory;

    public AppVersionInfoVo() {
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}

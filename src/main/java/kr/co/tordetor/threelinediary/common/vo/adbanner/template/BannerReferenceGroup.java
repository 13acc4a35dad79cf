/*
 * A lockable group that Firebase maps into type tags and a list of BannerTemplateItem references.
 * Like the other lockable entries, it can be hidden through its lock flag.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner.template;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Lockable;

@IgnoreExtraProperties
public class BannerReferenceGroup extends FirebaseVo implements Lockable {
    /**
     * A value that may appear in the type list.
     */
    public static final String TYPE_REF_DIARY_BANNER = "diary_banner";

    public static final String DB_KEY_TYPE = "type";
    public static final String DB_KEY_REF = "ref";

    /**
     * Stays false when the stored data has no lock field.
     */
    private boolean lock;
    private List<String> type;
    private List<BannerTemplateItem> ref;

    @Override
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public List<BannerTemplateItem> getRef() {
        return ref;
    }

    public void setRef(List<BannerTemplateItem> ref) {
        this.ref = ref;
    }

    /**
     * Prints only the lock and the references; type is left out.
     */
    @Override
    public String toString() {
        return "RefGroup lock:" + isLock() + ", ref:" + getRef();
    }
}

/*
 * Gives every value object a key that both Firebase mappers skip. Equality and hashCode derive
 * from that key alone, so objects are found in lists and hash sets by key.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

/**
 * Base of the Firebase value objects. The key is the node (or document) id, so it is kept out of
 * the stored value and set after reading.
 */
public abstract class FirebaseVo implements Serializable {

    /**
     * Public because the ObjectBox cursors of the subclasses read it directly.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String key;

    public FirebaseVo() {
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getKey() {
        return key;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Objects with the same non-null key are equal, whatever their class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two distinct objects with null keys are unequal, yet both hash to 0.
        return obj instanceof FirebaseVo && getKey() != null && getKey().equals(((FirebaseVo) obj).getKey());
    }

    @Override
    public int hashCode() {
        return getKey() == null ? 0 : getKey().hashCode();
    }
}

/*
 * Concrete type-face helper that passes its Context to BaseTypeFaceUtils.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.content.Context;

public class TypeFaceUtils extends BaseTypeFaceUtils {
    public TypeFaceUtils(Context context) {
        super(context);
    }
}

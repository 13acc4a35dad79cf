/*
 * Single-method contract: each implementer produces its parameter map through buildParamMap.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions.params;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public interface FunctionsParams {
    FBHashMap buildParamMap();
}

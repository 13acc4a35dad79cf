/*
 * Contract for objects that turn themselves into an FBHashMap; both Firebase object mappers skip
 * toMap.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public interface FirebaseUpdatable {

    @Exclude
    @com.google.firebase.firestore.Exclude
    FBHashMap toMap();

}

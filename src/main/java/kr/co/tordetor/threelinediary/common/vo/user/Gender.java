/*
 * Defines the stored gender string values and the string resource IDs used to display each one.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import kr.co.tordetor.threelinediary.R;

public interface Gender {

    int RES_ID_MALE = R.string.meta_value_gender_male;
    int RES_ID_FEMALE = R.string.meta_value_gender_female;
    int RES_ID_NONE = R.string.meta_value_gender_none;

    String MALE = "male";
    String FEMALE = "female";
    String NONE = "none";
    
}

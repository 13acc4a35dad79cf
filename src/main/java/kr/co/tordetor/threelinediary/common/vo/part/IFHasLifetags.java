package kr.co.tordetor.threelinediary.common.vo.part;

import java.util.List;

/**
 * Interface for VO objects carrying life tags.
 */
public interface IFHasLifetags {

    /**
     * Pairs the tag list with the language code it belongs to.
     */
    String getLangCode();

    List<String> getTags();

}

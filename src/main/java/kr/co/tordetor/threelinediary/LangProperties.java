/*
 * Language properties with no members of its own beyond BaseLangProperties.
 */
package kr.co.tordetor.threelinediary;

import kr.co.tordetor.BaseLangProperties;

public class LangProperties extends BaseLangProperties
{
}

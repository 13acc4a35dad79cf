/*
 * Declares no members, so every call resolves to the BaseClientProperties defaults.
 */
package kr.co.tordetor.threelinediary;

public class ClientProperties extends BaseClientProperties {
}

package kr.co.tordetor.threelinediary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.co.tordetor.threelinediary";
  public static final String BUILD_TYPE = "release";
  public static final boolean IGNORE_ORIGNAL_LANGCODE = false;
  public static final String FLAVOR = "tldLangClient";
  public static final int VERSION_CODE = 2105;
  public static final String VERSION_NAME = "2.1.05";
  public static final String FLAVOR_client = "client";
  public static final String STIPOP_APPLICATION_ID = "YOUR_STIPOP_APPLICATION_ID";
  public static final String STIPOP_API_URL = "https://messenger.stipop.io/";
  public static final String STIPOP_API_KEY = "YOUR_STIPOP_API_KEY";
  public static final String TRANSITION_NAME_PROFILE = "profile";
  public static final String TRANSITION_NAME_VIEW = "view";
  public static final String TRANSITION_NAME_TITLE = "diaryTitle";
  public static final String TRANSITION_NAME_COVER = "diaryCover";
  public static final int ADS_NATIVE_QUEUE_SIZE = 2;
  public static final String ADS_UNIT_ID_NATIVE_DIARYSHELL = "YOUR_ADMOB_NATIVE_DIARYSHELL_UNIT_ID";
  public static final String ADS_UNIT_ID_NATIVE_CURRENT_PAGES = "YOUR_ADMOB_NATIVE_CURRENT_PAGES_UNIT_ID";
  public static final String ADS_UNIT_ID_NATIVE_LAST_PAGE = "YOUR_ADMOB_NATIVE_LAST_PAGE_UNIT_ID";
  public static final String ADS_UNIT_ID_REWARD_FRIENDS = "YOUR_ADMOB_REWARD_FRIENDS_UNIT_ID";
  public static final String FLAVOR_lang = "lang";
  public static final String FLAVOR_server = "tld";
  public static final boolean SHOW_T_LOG = false;
}

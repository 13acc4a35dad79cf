/*
 * Builds a user search hit from a JSON object and carries the user's pen name, email, thumbnail,
 * privacy flags, format version and date strings on top of the language, timezone and location
 * layers. parse is the entry point. It drops records without an id and copies each known field
 * through DiaryUtils converters. The search type passed in by the caller is kept for
 * getSearchType.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.gson.JsonObject;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

/**
 * Object class contains user preview<br/>
 */
public class SearchedUser extends HasLocationVo implements IFSearchResult {

    /**
     * JSON key names read by parse; DB_KEY_PROFILE_THUMB is the key for the profile_s field.
     */
    public static final String DB_KEY_PEN_NAME              = "penName";
    public static final String DB_KEY_EMAIL                 = "email";
    public static final String DB_KEY_PROFILE_THUMB         = "profile_s";
    public static final String DB_KEY_LOCK_SEARCH_PENNAME   = "lockSearchPenname";
    public static final String DB_KEY_REFUSE_EXCHANGE_DIARY = "refuseExchangeDiary";
    public static final String DB_KEY_FORMAT_VERSION        = "formatVer";
    public static final String DB_KEY_LATEST_ACCESS_DATE    = "latestAccessDate";
    public static final String DB_KEY_UPDATED_DATE          = "updatedDate";

    /**
     * Comes from the caller of parse, not from the JSON.
     */
    private int searchType;

    private String  penName;
    private String  email;
    private String  profile_s;

    private boolean lockSearchPenname;
    private boolean refuseExchangeDiary;

    private int formatVer;

    /**
     * Both dates are kept as the raw strings taken from the JSON; nothing here parses them.
     */
    private String latestAccessDate;
    private String updatedDate;

    public static SearchedUser parse( final int searchType, final JsonObject jsonObject ) {

        if (ClientProperties.allowExtraInfo()) {
            TLog.d( 0, "searched user", jsonObject );
        }

        // The id is read under IFSearchResult.KEY_ID, the key all search results share, before any
        // object is created.
        final String id   = DiaryUtils.parseString(jsonObject.get( IFSearchResult.KEY_ID));
        // When DiaryUtils reports the id empty, parse returns null, so callers must skip null
        // results.
        if (DiaryUtils.isEmpty(id)) {
            return null;
        }

        final SearchedUser result = new SearchedUser();
        result.setKey(id);
        result.setSearchType(searchType);
        // Fields are copied one by one under the class's DB_KEY names; location is not among them,
        // so it stays null on parsed results.
        result.setLangCode          ( DiaryUtils.parseString(jsonObject.get( DB_KEY_LANG_CODE               ))  );
        result.setLockSearchPenname ( DiaryUtils.parseBoolean(jsonObject.get( DB_KEY_LOCK_SEARCH_PENNAME    ))  );
        result.setRefuseExchangeDiary( DiaryUtils.parseBoolean(jsonObject.get( DB_KEY_REFUSE_EXCHANGE_DIARY ))  );
        result.setPenName           ( DiaryUtils.parseString(jsonObject.get( DB_KEY_PEN_NAME                ))  );
        result.setEmail             ( DiaryUtils.parseString(jsonObject.get( DB_KEY_EMAIL                   ))  );
        result.setProfile_s         ( DiaryUtils.parseString(jsonObject.get( DB_KEY_PROFILE_THUMB           ))  );
        // If the parsed id counts as empty to DiaryUtils, getTimeZone later swaps in the device
        // timezone id.
        result.setTimezoneId        ( DiaryUtils.parseString(jsonObject.get( DB_KEY_TIME_ZONE_ID            ))  );
        result.setFormatVer         ( DiaryUtils.parseInt(jsonObject.get( DB_KEY_FORMAT_VERSION             ))  );
        result.setUpdatedDate       ( DiaryUtils.parseString(jsonObject.get( DB_KEY_UPDATED_DATE            ))  );
        result.setLatestAccessDate  ( DiaryUtils.parseString(jsonObject.get( DB_KEY_LATEST_ACCESS_DATE      ))  );

        return result;
    }

    @Override
    public int getSearchType() {
        return searchType;
    }

    /**
     * Any int is accepted; the value is not checked against the IFSearchResult SEARCH_TYPE
     * constants.
     */
    public void setSearchType( int searchType ) {
        this.searchType = searchType;
    }

    public boolean isLockSearchPenname() {
        return lockSearchPenname;
    }

    public void setLockSearchPenname( final boolean lockSearchPenname ) {
        this.lockSearchPenname = lockSearchPenname;
    }

    public boolean isRefuseExchangeDiary() {
        return refuseExchangeDiary;
    }

    public void setRefuseExchangeDiary( final boolean refuseExchangeDiary ) {
        this.refuseExchangeDiary = refuseExchangeDiary;
    }

    public String getPenName() {
        return penName;
    }

    public void setPenName( final String penName ) {
        this.penName = penName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( final String email ) {
        this.email = email;
    }

    public String getProfile_s() {
        return profile_s;
    }

    public void setProfile_s( final String profile_s ) {
        this.profile_s = profile_s;
    }

    public int getFormatVer() {
        return formatVer;
    }

    public void setFormatVer( final int formatVer ) {
        this.formatVer = formatVer;
    }

    public String getLatestAccessDate() {
        return latestAccessDate;
    }

    public void setLatestAccessDate( final String latestAccessDate ) {
        this.latestAccessDate = latestAccessDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate( final String updatedDate ) {
        this.updatedDate = updatedDate;
    }

    //// IFSearchResult

    @Override
    public String getSearchResultSecondary() {
        // Users have no secondary result text, so callers get null.
        return null;
    }

}

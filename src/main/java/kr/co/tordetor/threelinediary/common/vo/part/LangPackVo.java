/*
 * Versioned map of language code to display name, with the pack's own language code kept as its
 * key. Gson reads the short "ver" and "map" JSON names into the fields, and unknown database
 * properties are ignored.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.util.AbstractMap;
import java.util.HashMap;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

@IgnoreExtraProperties
public class LangPackVo extends FirebaseVo {

    // JSON format keys
    public static final String DB_KEY_VERSION   = "ver";
    public static final String DB_KEY_MAP       = "map";

    @SerializedName(LangPackVo.DB_KEY_VERSION)
    private long ver;

    @SerializedName( LangPackVo.DB_KEY_MAP )
    private AbstractMap<String, String> map = new HashMap<>();

    public LangPackVo() {
        super();
    }

    /**
     * The language code becomes the key that getDisplayName falls back to.
     */
    public LangPackVo( final String langCode ) {
        super();
        setKey( langCode );
    }

    public long getVer() {
        return ver;
    }

    public void setVer( final long ver ) {
        this.ver = ver;
    }

    public AbstractMap<String, String> getMap() {
        return map;
    }

    public void setMap( final AbstractMap<String, String> map ) {
        this.map = map;
    }

    public String getDisplayName() {
        return getDisplayName( FBCommon.Langcode.getSupportedDeviceLangCode() );
    }

    /**
     * Looks up the name in the requested language. With map {en=English}, asking for "fr" finds no
     * entry and returns the key instead, and an empty entry does the same.
     */
    public String getDisplayName( final String languageCode ) {
        final String displayName = map.get( languageCode );
        if (DiaryUtils.isEmpty( displayName )) {
            return key;
        } else {
            return displayName;
        }
    }

    @Override
    public String toString() {
        return key + "]" + map;
    }
}

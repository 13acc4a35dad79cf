/*
 * Base value object holding a language code that defaults to Korean and derives a font name from
 * it. It also starts the toMap and update chains, which its subclasses extend by calling super
 * first.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

/**
 * Base class for Firebase vo's carrying a language code.<br/>
 */
public abstract class HasLangCodeVo extends FirebaseVo implements FirebaseUpdatable {

    public static final String DB_KEY_LANG_CODE = "langCode";

    /**
     * Defaults to "ko", so a new object has a language even when none has been loaded.
     */
    protected String langCode = Locale.KOREAN.getLanguage();

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode( final String langCode ) {
        this.langCode = langCode;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getFontname() {
        return TypeFaceUtils.getDefaultDiaryFontname(langCode);
    }

    /**
     * Builds a fresh map holding only the language code; each subclass adds its own keys to the
     * map returned here.
     */
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        final FBHashMap result = new FBHashMap();
        result.put( DB_KEY_LANG_CODE, langCode );
        return result;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void update( final HasLangCodeVo source ) {
        this.langCode = source.langCode;
    }
}

/*
 * A banner style template that holds a text color, a font identifier and an image, each kept as
 * plain text. It implements Serializable, so it can go through Java serialization.
 * parseTypefaceFontTitle turns one of three known font identifiers into its display name.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner.template;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

public class BannerTemplateItem implements Serializable {

    public static final String DB_KEY_TEXT_COLOR = "textColor";
    public static final String DB_KEY_FONT       = "font";
    public static final String DB_KEY_IMAGE      = "image";

    /**
     * The identifiers that parseTypefaceFontTitle compares font against, each matched exactly.
     */
    protected static final String VALUE_FONT_DX_SUBTITLE = "DXMSubtitlesStd-M";
    protected static final String VALUE_FONT_NANUM_MYEONGJO = "NanumMyeongjo";
    protected static final String VALUE_FONT_SC_DREAM = "S-CoreDream-4Regular";

    private String textColor;
    private String font;
    private String image;

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return "Reference:" + getTextColor() + ", " + getFont() + ", " + getImage();
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String parseTypefaceFontTitle() {
        // A switch on a null String throws NullPointerException, so font is checked with
        // DiaryUtils.isFilled before the switch.
        if(DiaryUtils.isFilled(font)) {
            switch(font){
                case VALUE_FONT_SC_DREAM:
                    return "에스코어 드림";
                case VALUE_FONT_NANUM_MYEONGJO:
                    return "나눔명조";
                case VALUE_FONT_DX_SUBTITLE:
                    return "DX 영화자막";
            }
        }
        // An empty font, or one that matches no constant above, gives null, so callers must handle
        // a missing name.
        return null;
    }
}

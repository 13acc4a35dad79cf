/*
 * Holds a startup popup's look (image, colors, scale type, button), its tap action and its rules
 * for showing, as mapped from Firebase. getScaleTypeReal turns the stored name into an
 * ImageView.ScaleType. getPreferenceKey and isRepeatable use a stored closing time to decide
 * whether the popup shows again. applyAlterData lets app builds at or below a target version swap
 * in other values before display.
 */
package kr.co.tordetor.threelinediary.common.vo.pref;

import android.widget.ImageView;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Map;

import kr.co.tordetor.threelinediary.BuildConfig;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

/**
 * A notice shown as a popup at start. action is "WEB_LINK" (actionData is the link) or "NOTHING".
 * A repeatable notice (repeatInterval > 0, in ms) shows again that long after it was closed.
 */
@IgnoreExtraProperties
public class PopupNoticeVo extends FirebaseVo {
    private String imagePath;
    /**
     * Not among the fields applyAlterData can replace.
     */
    private int imageResourceId;
    /**
     * Colors are kept as text; nothing here parses them.
     */
    private String backgroundColor;
    private String scaleType;
    private String buttonText;
    private String buttonTextColor;
    private String buttonBgColor;
    private String action;
    private String actionData;
    private String regDate;
    private boolean cancelable;
    private boolean opened;
    /**
     * Zero or less means isRepeatable never returns true.
     */
    private long repeatInterval;

    public PopupNoticeVo() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * scaleType holds an ImageView.ScaleType name, e.g. "CENTER_CROP"; FIT_CENTER otherwise.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    public ImageView.ScaleType getScaleTypeReal() {
        // Matching ignores case, so "center_crop" also works; a null or unknown name matches
        // nothing and falls through.
        for (ImageView.ScaleType type : ImageView.ScaleType.values()) {
            if (type.name().equalsIgnoreCase(scaleType)) {
                return type;
            }
        }
        return ImageView.ScaleType.FIT_CENTER;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getButtonBgColor() {
        return buttonBgColor;
    }

    public void setButtonBgColor(String buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    /**
     * The key the closing time of this notice is kept under.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    public String getPreferenceKey() {
        // Distinct per notice as long as the key is set; a null key gives the same text for every
        // keyless notice.
        return "popup_notice_" + getKey();
    }

    /**
     * @param closedTime when the notice was last closed
     */
    public boolean isRepeatable(long closedTime) {
        // Measured with server time. Example: with repeatInterval 60000, a close 30000 ms ago
        // gives false and a close 60000 ms ago gives true. A closing time in the future makes the
        // difference negative, so the result is false.
        return repeatInterval > 0 && ServerTime.currentTimeMillis() - closedTime >= repeatInterval;
    }

    /**
     * App versions up to alterTargetVer (that e.g. lack a newer action) show the notice with the
     * alterData values instead.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    public void applyAlterData(int alterTargetVer, FBHashMap alterData) {
        // The bound is inclusive. Example: with VERSION_CODE 120, a target of 120 applies the
        // values and 119 does not.
        if (BuildConfig.VERSION_CODE > alterTargetVer) {
            return;
        }
        // alterData must be non-null once the version check passes. Unlisted names are ignored,
        // and the key, imageResourceId and regDate cannot be changed this way.
        for (Map.Entry<String, Object> entry : alterData.entrySet()) {
            // Each value is read as a string first. The three non-string fields parse the raw
            // value instead.
            final String value = DiaryUtils.parseString(entry.getValue());
            switch (entry.getKey()) {
                case "imagePath": imagePath = value; break;
                case "backgroundColor": backgroundColor = value; break;
                case "scaleType": scaleType = value; break;
                case "buttonText": buttonText = value; break;
                case "buttonTextColor": buttonTextColor = value; break;
                case "buttonBgColor": buttonBgColor = value; break;
                case "action": action = value; break;
                case "actionData": actionData = value; break;
                case "cancelable": cancelable = DiaryUtils.parseBoolean(entry.getValue()); break;
                case "opened": opened = DiaryUtils.parseBoolean(entry.getValue()); break;
                case "repeatInterval": repeatInterval = DiaryUtils.parseLong(entry.getValue()); break;
            }
        }
    }
}

/*
 * Describes a store background item as a background color, a foreground color and an image path,
 * all kept as strings. The color setters uppercase their input and store null for an empty value
 * or the default ("#FAFAFA" background, "#2C2C2C" foreground). The getters hand that default back
 * for null, so a default color is never stored but is always read. getBgColor and getFgColor parse
 * these strings into Android color ints.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import android.graphics.Color;

import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.StoreImageItem;

@IgnoreExtraProperties
public class StoreBackgroundVo extends StoreImageItem
{
	public static final String DB_KEY_DISPLAY_NAME = "displayName";
	public static final String DB_KEY_IMAGE_PATH = "imagePath";
	public static final String DB_KEY_FG_COLOR = "fgColorValue";
	public static final String DB_KEY_BG_COLOR = "bgColorValue";

	private String imagePath;
	private String bgColorValue;
	private String fgColorValue;

	public StoreBackgroundVo()
	{
	}

	public StoreBackgroundVo(String bgHexColor, String fgHexColor, String imagePath)
	{
		setBgColorValue(bgHexColor);
		setFgColorValue(fgHexColor);
		setImagePath(imagePath);

		setSeq(-1);
		// This reads the getter rather than the field, so an empty or "#FAFAFA" background gives
		// "#FAFAFA" as display name and key, not null.
		setDisplayName(getBgColorValue());

		setKey(DBUtils.validateKey(getBgColorValue()));

	}

	/**
	 * Converts both ints to hex strings with DiaryUtils.colorToRGBString and then runs the string
	 * constructor, so the same normalization, seq, name and key rules apply.
	 */
	public StoreBackgroundVo(int bgColor, int fgColor, String imagePath)
	{
		this(DiaryUtils.colorToRGBString(bgColor), DiaryUtils.colorToRGBString(fgColor), imagePath);
	}

	public String getImagePath()
	{
		return imagePath;
	}

	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	public int getFgColor()
	{
		return Color.parseColor(getFgColorValue());
	}

	public int getBgColor()
	{
		return Color.parseColor(getBgColorValue());
	}

	public String getFgColorValue()
	{
		if (DiaryUtils.isEmpty(fgColorValue))
			return "#2C2C2C";	// default value
		return fgColorValue;
	}

	/**
	 * For example, "#ff0000" is stored as "#FF0000", while "#2c2c2c" is stored as null and read
	 * back as "#2C2C2C".
	 */
	public void setFgColorValue(String fgColorValue)
	{
		if (DiaryUtils.isEmpty(fgColorValue) || fgColorValue.equalsIgnoreCase("#2C2C2C"))
			this.fgColorValue = null;
		else
			this.fgColorValue = fgColorValue.toUpperCase();
	}

	public String getBgColorValue()
	{
		if (DiaryUtils.isEmpty(bgColorValue))
			return "#FAFAFA";	// default value
		return bgColorValue;
	}

	public void setBgColorValue(String bgColorValue)
	{
		if (DiaryUtils.isEmpty(bgColorValue) || bgColorValue.equalsIgnoreCase("#FAFAFA"))
			this.bgColorValue = null;
		else
			this.bgColorValue = bgColorValue.toUpperCase();
	}

	@Override
	public boolean isNoCrop()
	{
		return false;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof StoreBackgroundVo && super.equals(obj);
	}

	/**
	 * Returns 1, the same value that StoreImageVo returns.
	 */
	@Override
	public int getType()
	{
		return 1;
	}
}

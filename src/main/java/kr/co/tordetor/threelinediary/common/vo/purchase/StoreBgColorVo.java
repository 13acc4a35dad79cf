/*
 * Wraps a single uppercase hex color as a store item with no default color, so an empty value is
 * stored as null. The constructors set seq to -1 and derive the key and display name from the
 * normalized color. getColor parses that color into an Android color int.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import android.graphics.Color;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.StoreImageItem;

@IgnoreExtraProperties
public class StoreBgColorVo extends StoreImageItem
{
	private String colorValue;

	public StoreBgColorVo()
	{
	}

	public StoreBgColorVo(String hexColor)
	{
		setColorValue(hexColor);

		setSeq(-1);
		// Reads the field, which has no default, so for an empty input the key is built from null
		// and the display name becomes the text "null" through String.valueOf.
		key = DBUtils.validateKey(this.colorValue);
		setDisplayName(String.valueOf(this.colorValue));
	}

	public StoreBgColorVo(int colorInt)
	{
		this(DiaryUtils.colorToRGBString(colorInt));
	}

	public String getColorValue()
	{
		return colorValue;
	}

	public void setColorValue(String colorValue)
	{
		if (DiaryUtils.isEmpty(colorValue))
			this.colorValue = null;
		else
			this.colorValue = colorValue.toUpperCase();
	}

	public int getColor()
	{
		return Color.parseColor(colorValue);
	}

	@Exclude
	@com.google.firebase.firestore.Exclude
	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof StoreBgColorVo && super.equals(obj);
	}

	@Exclude
	@com.google.firebase.firestore.Exclude
	@Override
	public boolean isNoCrop()
	{
		return false;
	}

	/**
	 * Returns 2, unlike the 1 returned by StoreBackgroundVo and StoreImageVo.
	 */
	@Override
	public int getType()
	{
		return 2;
	}
}

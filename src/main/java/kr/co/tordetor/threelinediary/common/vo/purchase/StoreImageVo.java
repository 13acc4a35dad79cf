/*
 * Describes a store image with original, resized and thumbnail URLs, plus categories, hashtags, a
 * source and a no-crop flag. The path getters fall back from thumbnail to resized to original and
 * finally to an empty string, so they never return null. The collection getters create empty
 * containers on first use. Unlike the two color items, crop behavior here comes from a stored
 * flag.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.AbstractMap;
import java.util.ArrayList;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.StoreImageItem;

@IgnoreExtraProperties
public class StoreImageVo extends StoreImageItem
{
	private String image;
	private String imageResize;
	private String imageThumb;

	private AbstractMap<String, Object> categories;
	private ArrayList<String> hashtags;
	private String source;
	private boolean noCrop;

	public StoreImageVo()
	{
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getImageResize()
	{
		return imageResize;
	}

	public void setImageResize(String imageResize)
	{
		this.imageResize = imageResize;
	}

	public String getImageThumb()
	{
		return imageThumb;
	}

	public void setImageThumb(String imageThumb)
	{
		this.imageThumb = imageThumb;
	}

	public String getImagePath()
	{
		if (DiaryUtils.isEmpty(image))
			return "";
		return image;
	}

	public String getImageResizePath()
	{
		if (DiaryUtils.isEmpty(imageResize))
			return getImagePath();
		return imageResize;
	}

	/**
	 * With image "a.jpg" and an empty imageResize and imageThumb this returns "a.jpg"; with all
	 * three empty it returns "".
	 */
	public String getImageThumbPath()
	{
		if (DiaryUtils.isEmpty(imageThumb))
			return getImageResizePath();
		return imageThumb;
	}

	/**
	 * When none is set, this creates and keeps an empty FBHashMap, so entries a caller adds to the
	 * returned map stay on this object.
	 */
	public AbstractMap<String, Object> getCategories()
	{
		if (categories == null)
			categories = new FBHashMap();
		return categories;
	}

	public void setCategories(AbstractMap<String, Object> categories)
	{
		this.categories = categories;
	}

	/**
	 * Uses the same lazy creation as getCategories, with an ArrayList.
	 */
	public ArrayList<String> getHashtags()
	{
		if (hashtags == null)
			hashtags = new ArrayList<>();
		return hashtags;
	}

	public void setHashtags(ArrayList<String> hashtags)
	{
		this.hashtags = hashtags;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	@Override
	public boolean isNoCrop()
	{
		return noCrop;
	}

	public void setNoCrop(boolean noCrop)
	{
		this.noCrop = noCrop;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof StoreImageVo && super.equals(obj);
	}

	@Override
	public int getType()
	{
		return 1;
	}

	@Override
	public String toString()
	{
		return key + " : " + seq + " : " + categories + " : " + hashtags + " : " + source;
	}

	/**
	 * Always empty for images, and excluded from both Firebase mappers so that this getter writes
	 * no displayName.
	 */
	@Exclude
	@com.google.firebase.firestore.Exclude
	@Override
	public String getDisplayName()
	{
		return "";
	}
}

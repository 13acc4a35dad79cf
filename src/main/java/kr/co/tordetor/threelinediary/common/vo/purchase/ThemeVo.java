/*
 * Holds a theme as six string fields, one for each screen area: header logo title, header
 * background, body background, and the myBackground, myProfileBackground and myProfileDeco images.
 * Each DB_KEY constant has the same text as its field's property name, so the keys match the
 * getter and setter names. The key comes from FirebaseVo and is set by the one-argument
 * constructor.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

/** 테마 (Firebase 전용)*/
public class ThemeVo extends FirebaseVo
{
	/**
	 * Keep each value equal to its field name; the six constants now match the six fields one for
	 * one.
	 */
	public static final String DB_KEY_HEADER_TITLE_IMAGE = "headerLogoTitle";
	public static final String DB_KEY_HEADER_BG_IMAGE = "headerBackground"; // 헤더 배경
	public static final String DB_KEY_BODY_BG_COLOR = "bodyBackground"; // body 배경색
	public static final String DB_KEY_MY_HEADER_BG_IMAGE = "myBackground"; // 마이보이스 화면 배경 이미지
	public static final String DB_KEY_PROFILE_BG_IMAGE = "myProfileBackground"; // 마이보이스 프로파일 배경 이미지
	public static final String DB_KEY_PROFILE_OVERLAP_IMAGE = "myProfileDeco"; // 마이보이스 프로파일 앞면 decoration image

	private String headerLogoTitle;
	private String headerBackground;	// 헤더 배경
	private String bodyBackground;	// body 배경색
	private String myBackground;		// 마이보이스 화면 배경 이미지
	private String myProfileBackground;		// 마이보이스 프로파일 배경 이미지
	private String myProfileDeco;		// 마이보이스 프로파일 위 스텍커

	public ThemeVo()
	{
		super();
	}

	public ThemeVo(String key)
	{
		super();
		setKey(key);
	}

	public String getBodyBackground()
	{
		return bodyBackground;
	}

	public void setBodyBackground(String bodyBackground)
	{
		this.bodyBackground = bodyBackground;
	}

	public String getHeaderBackground()
	{
		return headerBackground;
	}

	public void setHeaderBackground(String headerBackground)
	{
		this.headerBackground = headerBackground;
	}

	public String getHeaderLogoTitle()
	{
		return headerLogoTitle;
	}

	public void setHeaderLogoTitle(String headerLogoTitle)
	{
		this.headerLogoTitle = headerLogoTitle;
	}

	public String getMyBackground()
	{
		return myBackground;
	}

	public void setMyBackground(String myBackground)
	{
		this.myBackground = myBackground;
	}

	public String getMyProfileBackground()
	{
		return myProfileBackground;
	}

	public void setMyProfileBackground(String myProfileBackground)
	{
		this.myProfileBackground = myProfileBackground;
	}

	public String getMyProfileDeco()
	{
		return myProfileDeco;
	}

	public void setMyProfileDeco(String myProfileDeco)
	{
		this.myProfileDeco = myProfileDeco;
	}

	@Override
	public String toString()
	{
		// Shows only the key, header background and logo title; the body and my-screen fields are
		// left out.
		return key + " / " + headerBackground + " / " + headerLogoTitle;
	}
}

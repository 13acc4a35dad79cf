/*
 * Maps display font names to Typefaces loaded from the app's assets and applies them to view
 * trees. One shared TypeFaceUtils, built on first use from the first view's context, fills the
 * name-to-TldFont map a single time. Static helpers choose a font name by language code and pass
 * it to applyFont. applyFont looks the name up and sets the Typeface on every TextView found by
 * walking each given view recursively. getDiaryFontsList builds the font choices for a language,
 * adding two fonts only when ClientProperties.allowExtraInfo() is true.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.common.FBCommon;

public class BaseTypeFaceUtils {

	public static final String FONTNAME_DX_POET_AND_ME_DEFAULT = "DX 시인과 나 (기본)";
	public static final String FONTNAME_NANUM_MYEONGJO = "나눔명조";
	public static final String FONTNAME_NOTO_SERIF = "NotoSerif";
	public static final String FONTNAME_DX_POET_AND_ME = "DX 시인과 나";
	public static final String FONTNAME_DX_3YEAR_1SQUAD = "DX 3학년 1반";
	public static final String FONTNAME_DX_CLEAR_SKY = "DX 맑은 하늘";
	public static final String FONTNAME_DX_WONDER_WORLD = "DX 멋진 세상";
	public static final String FONTNAME_DX_MYEONGJO = "DX 명조";
	public static final String FONTNAME_DX_SUBTITLE = "DX 영화자막";
	public static final String FONTNAME_S_CORE_DREAM = "에스코어 드림";

	protected static TypeFaceUtils mInstance;
	/**
	 * Keyed by display title. FONTNAME_DX_POET_AND_ME_DEFAULT and FONTNAME_DX_POET_AND_ME both
	 * point to the same TldFont, so either stored name resolves to that font.
	 */
	protected final Map<String, TldFont> mTldFontMap;

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore the context passed in.
	 */
	public static TypeFaceUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TypeFaceUtils(context);
		}

		return mInstance;
	}

	public static void setDiaryFont(View... views) {
		// "ja" and "zh" device languages get NotoSerif; every other language gets the DX poet
		// font.
		setFont(TypeFaceUtils.getDefaultDiaryFontname(FBCommon.Langcode.getDeviceLangCode()), views);
	}

	public static void setSystemFont(View... views) {
		setFont(TypeFaceUtils.getSystemFontname(FBCommon.Langcode.getDeviceLangCode()), views);
	}

	public static void setNotoSerifFont(View... views) {
		setFont(FONTNAME_NOTO_SERIF, views);
	}

	public static void setLocaleFont(Locale locale, View... views) {
		// Uses the locale's language code; for example, Locale.JAPANESE gives "ja", which resolves
		// to NotoSerif.
		setFont(TypeFaceUtils.getSystemFontname(locale.getLanguage()), views);
	}

	public static void setFont(String fontname, View... views) {
		// views must hold at least one element, because views[0] is read directly. Only the first
		// view is checked, so a null first view skips all views, even non-null ones after it.
		if (views[0] != null && views[0].getContext() != null) {
			getInstance(views[0].getContext()).applyFont(fontname, views);
		}
	}

	public static String getDefaultDiaryFontname(String langcode) {
		// String.valueOf turns a null code into "null", which reaches the default branch instead
		// of failing in the switch; null therefore gives FONTNAME_DX_POET_AND_ME.
		switch (String.valueOf(langcode)) {
			case "ja":
			case "zh":
				return FONTNAME_NOTO_SERIF;

			case "ko":
			case "en":
			default:
				return FONTNAME_DX_POET_AND_ME;
		}
	}

	/**
	 * Uses the same language split as getDefaultDiaryFontname, but the default here is Nanum
	 * Myeongjo.
	 */
	public static String getSystemFontname(String langcode) {
		switch (String.valueOf(langcode)) {
			case "ja":
			case "zh":
				return FONTNAME_NOTO_SERIF;

			case "ko":
			case "en":
			default:
				return FONTNAME_NANUM_MYEONGJO;
		}
	}

	public ArrayList<String> getDiaryFontsList(@NonNull String langcode) {
		ArrayList<String> target = new ArrayList<>();

		// This switch uses langcode directly, without String.valueOf, so the @NonNull contract
		// matters. "ja", "zh" and "en" put NotoSerif first. For example, "en" yields 6 names, or 8
		// with the extra fonts, while "ko" yields 5 or 7.
		switch (langcode) {
			case "ja":
			case "zh":
			case "en":
				target.add(FONTNAME_NOTO_SERIF);
				break;
		}

		target.add(FONTNAME_DX_POET_AND_ME);
		target.add(FONTNAME_DX_3YEAR_1SQUAD);
		target.add(FONTNAME_DX_CLEAR_SKY);
		target.add(FONTNAME_DX_WONDER_WORLD);
		target.add(FONTNAME_DX_MYEONGJO);
		if (ClientProperties.allowExtraInfo()) {
			target.add(FONTNAME_DX_SUBTITLE);
			target.add(FONTNAME_S_CORE_DREAM);
		}

		return target;
	}

	public ArrayList<String> getDiaryFontsList() {
		return getDiaryFontsList(FBCommon.Langcode.getDeviceLangCode());
	}

	/**
	 * Each TldFont creates its Typeface immediately, so all nine asset files are loaded when the
	 * shared instance is built. They end up under ten map keys.
	 */
	protected BaseTypeFaceUtils(Context context) {
		TldFont dxPoetAndMe = new TldFont(context.getAssets(), FONTNAME_DX_POET_AND_ME, "DXPoetAndMe.otf");
		TldFont dx3year1squad = new TldFont(context.getAssets(), FONTNAME_DX_3YEAR_1SQUAD, "DX3Year1Squad.otf");
		TldFont dxClearSky = new TldFont(context.getAssets(), FONTNAME_DX_CLEAR_SKY, "DXFairSky.otf");
		TldFont dxWonderWorld = new TldFont(context.getAssets(), FONTNAME_DX_WONDER_WORLD, "DXWonderWorld.otf");
		TldFont dxMyeongjo = new TldFont(context.getAssets(), FONTNAME_DX_MYEONGJO, "DXMyeongjo.otf");
		TldFont dxSubtitle = new TldFont(context.getAssets(), FONTNAME_DX_SUBTITLE, "DXMSubtitlesStd.otf");
		TldFont coreDream = new TldFont(context.getAssets(), FONTNAME_S_CORE_DREAM, "SCDream4.otf");
		TldFont nanumMyeongjo = new TldFont(context.getAssets(), FONTNAME_NANUM_MYEONGJO, "NanumMyeongjo.otf");
		TldFont notoSerif = new TldFont(context.getAssets(), FONTNAME_NOTO_SERIF, "NotoSerif-Light.ttf");

		mTldFontMap = new HashMap<>();

		mTldFontMap.put(FONTNAME_DX_POET_AND_ME_DEFAULT, dxPoetAndMe);
		mTldFontMap.put(dxPoetAndMe.TITLE, dxPoetAndMe);
		mTldFontMap.put(dx3year1squad.TITLE, dx3year1squad);
		mTldFontMap.put(dxClearSky.TITLE, dxClearSky);
		mTldFontMap.put(dxWonderWorld.TITLE, dxWonderWorld);
		mTldFontMap.put(dxMyeongjo.TITLE, dxMyeongjo);
		mTldFontMap.put(dxSubtitle.TITLE, dxSubtitle);
		mTldFontMap.put(coreDream.TITLE, coreDream);
		mTldFontMap.put(nanumMyeongjo.TITLE, nanumMyeongjo);
		mTldFontMap.put(notoSerif.TITLE, notoSerif);
	}

	protected void applyFont(String fontname, View... views) {
		// A name missing from the map gives null, and that null is then passed to setTypeface on
		// every TextView reached.
		applyTypeface(mTldFontMap.get(fontname), views);
	}

	protected void applyTypeface(TldFont tldFont, View... views) {
		Typeface typeface = (tldFont != null) ? tldFont.TYPEFACE : null;

		for (View view : views) {
			applyTypefaceToAll(typeface, view);
		}
	}

	protected void applyTypefaceToAll(Typeface typeface, View view) {
		if (view == null) {
			return;
		}

		// Any TextView subclass stops the walk at that view. A ViewGroup is walked depth-first
		// through its children, and views of any other kind are left untouched.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
			return;
		} else if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = ((ViewGroup) view);
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyTypefaceToAll(typeface, viewGroup.getChildAt(i));
			}
		}
	}

	/**
	 * Holds a display title, an asset file name and the Typeface created from that file at
	 * construction; toString prints "title : file".
	 */
	public static class TldFont {
		final String TITLE;
		final String FILE;
		final Typeface TYPEFACE;

		public TldFont(AssetManager assets, String title, String file) {
			TITLE = title;
			FILE = file;
			TYPEFACE = Typeface.createFromAsset(assets, file);
		}

		@NonNull
		@Override
		public String toString() {
			return TITLE + " : " + FILE;
		}
	}
}

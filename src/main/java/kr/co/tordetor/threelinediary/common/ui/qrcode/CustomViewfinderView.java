/*
 * Fills the inherited scanner alpha table with zeros, so every frame of the animated scan line is
 * drawn fully transparent.
 */
package kr.co.tordetor.threelinediary.common.ui.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.Arrays;

public class CustomViewfinderView extends ViewfinderView {

	public CustomViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Arrays.fill(SCANNER_ALPHA, 0);
	}
}

/*
 * Shows one image full screen with zoom, using two views: a plain ImageView first shows the
 * resized image named by the resize-path extra, while the full image at the image-path extra is
 * fetched as a Bitmap, and once it arrives it goes to the zoomable SubsamplingScaleImageView and
 * the preview is hidden. The signature extra is passed to both loads. If fetching the full bitmap
 * fails, a database error dialog is shown instead.
 */
package kr.co.tordetor.threelinediary.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class BigImageViewerActivity extends TLDBaseActivity{

    public static final String EXTRA_KEY_RESIZE_PATH = "extra_resize_path";

    public static final String EXTRA_KEY_IMAGE_PATH = "extra_image_path";

    public static final String EXTRA_KEY_SIGNATURE = "extra_signature";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        String resizePath = getIntent().getStringExtra(EXTRA_KEY_RESIZE_PATH);
        String imagePath = getIntent().getStringExtra(EXTRA_KEY_IMAGE_PATH);
        String signature = getIntent().getStringExtra(EXTRA_KEY_SIGNATURE);

        setContentView(R.layout.activity_bigimageview);

        TLog.d("thumbPath : "+resizePath);
        TLog.d("imagePath : "+imagePath);
        TLog.d("signature : "+signature);
        final ImageView preview = findViewById(R.id.big_image_viewer_preview);
        final SubsamplingScaleImageView ssiv = findViewById(R.id.big_image_viewer_ssiv);

        // This setter is static in the library, so ARGB_8888 becomes the preferred decode config
        // for every SubsamplingScaleImageView in the process, not only this one.
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);
        // CENTER_INSIDE keeps the smallest zoom at the size where the whole image fits on screen,
        // and the next line allows zooming in up to a scale of 10.
        ssiv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        ssiv.setMaxScale(10);

        // Only when the laboratory preference under this key is activated does the zoom view get a
        // white background; otherwise the layout's background is kept.
        if(PreferenceUtils.LABORATORY.isActivated("이미지 상세 밝은 배경")) {
            ssiv.setBackgroundResource(R.color.white);
        }

        StorageHelper.loadImage(preview, resizePath, signature);

        // The full bitmap arrives asynchronously through the callback, so the preview from the
        // line above stays on screen until getItem swaps views.
        StorageHelper.getBitmap(this, imagePath, signature, new SingleItemCallback<Bitmap>() {
            @Override
            public void getItem(Bitmap object) {
                TLog.d("bitmap : "+object.getWidth()+"x"+object.getHeight()+" > "+ DiaryUtils.parseCommaNumber(object.getByteCount())+"bytes");
                ssiv.setImage(ImageSource.bitmap(object));
                preview.setVisibility(View.GONE);
            }

            @Override
            public void onException(Exception e) {
                // The preview is not hidden on this path, so whatever it loaded stays visible
                // behind the error dialog.
                super.onException(e);
                BigImageViewerActivity.this.showDatabaseErrorAlertDialog();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "image_detail_viewer";
    }
}

/*
 * Previews diary content with one chosen font or page background and returns that choice to the
 * caller. onCreate builds a large preview from intent extras: content, text size, date/place,
 * writer line, font, colors and image. It then reads the service-type extra to pick font mode or
 * background mode, and fills a RecyclerView of small previews that copy the large preview's text.
 * Tapping a row updates the large preview and stores the choice in selectedFontname or
 * selectedBackground. The apply button returns that stored choice with RESULT_OK, going through
 * FriendsWannabeViewHelper first when FBCommon.Friends.is3LineFriends() is false.
 */
package kr.co.tordetor.threelinediary.tabs.write;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.FriendsWannabeViewHelper;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerViewAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBackgroundVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class WriteContentPreviewActivity extends TLDBaseActivity {
    /**
     * These keys serve as both input extras and result extras: the font name and the three
     * background keys come back in the result intent under the same names.
     */
    public static final String EXTRA_KEY_STR_SERVICE_TYPE = "extra_key_service_type";
    public static final String EXTRA_KEY_STR_CONTENT = "extra_key_content";
    public static final String EXTRA_KEY_STR_FONT_NAME = "extra_key_font_name";
    public static final String EXTRA_KEY_STR_DATE_PLACE = "extra_key_date_place";
    public static final String EXTRA_KEY_BOOL_SHARED_DIARY = "extra_key_isExchangeDiary";
    public static final String EXTRA_KEY_FLOAT_TEXTSIZE = "extra_key_textsize";
    public static final String EXTRA_KEY_STR_FG_COLOR = "extra_key_fg_color";
    public static final String EXTRA_KEY_STR_BG_COLOR = "extra_key_bg_color";
    public static final String EXTRA_KEY_STR_BG_IMAGE = "extra_key_bg_image";

    /**
     * Passed to FriendsWannabeViewHelper; onActivityResult matches it to run the apply click again
     * after a RESULT_OK.
     */
    private static final int REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING = 1000;

    private View layoutPreview;
    private ImageView ivBackgroundImage;
    private TextView tvTitle;
    private View btnApply;
    private TextView tvPreviewContent;
    private TextView tvPreviewDatePlace;
    private TextView tvPreviewWriter;
    private TLDRecyclerView rvOptions;

    // service type
    private String mServiceType = "Font";

    /**
     * Set by applyPreviewBackground; initPreview fills it from the extras before either selection
     * mode starts, so font mode's adapter receives that initial background.
     */
    private StoreBackgroundVo selectedBackground;
    /**
     * Set by applyPreviewFont; initPreview sets it before background mode's adapter captures it.
     */
    private String selectedFontname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_content_preview);

        // Order matters: initPreview needs the views bound here, and both selection modes need the
        // fields and preview text that initPreview sets, because adapters and holders copy them.
        initLayout();
        initPreview();

        mServiceType = getIntent().getStringExtra(EXTRA_KEY_STR_SERVICE_TYPE);

        // A missing service type closes the screen without setResult, so the caller receives
        // RESULT_CANCELED, even though the preview was already built.
        if (mServiceType == null) {
            finish();
        } else {
            // Only "WeatherBg" selects background mode; "Font" and any other string fall through
            // to font mode.
            switch (mServiceType) {
                case "WeatherBg":
                    initBackgroundSelection();
                    break;

                case "Font":
                default:
                    initFontSelection();
                    break;
            }
        }
    }

    private void initLayout() {
        findViewById(R.id.activity_write_content_preview_close_btn).setOnClickListener(view -> onBackPressed());
        layoutPreview = findViewById(R.id.activity_write_content_preview_layout);
        ivBackgroundImage = findViewById(R.id.activity_write_content_preview_background_imageview);
        tvTitle = findViewById(R.id.activity_write_content_preview_title);
        btnApply = findViewById(R.id.activity_write_content_preview_apply_btn);
        tvPreviewContent = findViewById(R.id.activity_write_content_preview_content);

        tvPreviewDatePlace = findViewById(R.id.activity_write_content_preview_date_place);
        tvPreviewWriter = findViewById(R.id.activity_write_content_preview_writer);

        rvOptions = findViewById(R.id.activity_write_content_preview_recyclerview);

        setSystemFont(tvTitle ,btnApply);

        // Sets the pen-name text or hides the line; initPreview then overrides this visibility
        // from the shared-diary flag.
        DiaryUserVo user = FBCommon.getCurrentDiaryUser();
        if (user != null)
            tvPreviewWriter.setText(getString(R.string.page_footer_writer, user.getPenName()));
        else
            tvPreviewWriter.setVisibility(View.GONE);
    }

    private void initPreview() {
        // The size is applied as COMPLEX_UNIT_PX, so the extra is read as pixels; the fallback
        // matches because getDimension returns pixels.
        float defaultTextSize = getResources().getDimension(R.dimen.diary_page_text_size_xxs);
        float textSize = getIntent().getFloatExtra(EXTRA_KEY_FLOAT_TEXTSIZE, defaultTextSize);
        tvPreviewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        String content = getIntent().getStringExtra(EXTRA_KEY_STR_CONTENT);
        // Only filled content replaces the layout's text and gets auto-sizing; empty content
        // leaves the layout text as it is.
        if (DiaryUtils.isFilled(content)) {
            tvPreviewContent.setText(content);
            DiaryUtils.applyAutoSizeTextView(tvPreviewContent);

        }

        tvPreviewDatePlace.setText(getIntent().getStringExtra(EXTRA_KEY_STR_DATE_PLACE));

        // The writer line shows only for a shared diary; this replaces the visibility set in
        // initLayout.
        boolean isSharing = getIntent().getBooleanExtra(EXTRA_KEY_BOOL_SHARED_DIARY , false);
        if (isSharing)
            tvPreviewWriter.setVisibility(View.VISIBLE);
        else
            tvPreviewWriter.setVisibility(View.GONE);

        // An empty font name falls back to the device-language default; applyPreviewFont also
        // records the result in selectedFontname.
        String fontName = getIntent().getStringExtra(EXTRA_KEY_STR_FONT_NAME);
        if (DiaryUtils.isEmpty(fontName))
            fontName = TypeFaceUtils.getDefaultDiaryFontname(FBCommon.Langcode.getDeviceLangCode());
        applyPreviewFont(fontName);

        // Wraps the three extras in a StoreBackgroundVo so the initial background goes through the
        // same path as a list selection and becomes selectedBackground.
        StoreBackgroundVo bg = new StoreBackgroundVo();
        bg.setFgColorValue(getIntent().getStringExtra(EXTRA_KEY_STR_FG_COLOR));
        bg.setBgColorValue(getIntent().getStringExtra(EXTRA_KEY_STR_BG_COLOR));
        bg.setImagePath(getIntent().getStringExtra(EXTRA_KEY_STR_BG_IMAGE));

        applyPreviewBackground(bg);
    }

    private void initFontSelection() {
        tvTitle.setText(R.string.btn_text_font);
        // Does nothing while no font is stored. Friends get the result at once; others get it only
        // if the helper's callback reports true.
        btnApply.setOnClickListener(view ->  {
            if (selectedFontname != null) {
                if (FBCommon.Friends.is3LineFriends()) {
                    Intent intent = ExtraUtils.resultIntent();
                    intent.putExtra(EXTRA_KEY_STR_FONT_NAME, selectedFontname);
                    setResult(Activity.RESULT_OK , intent);
                    finish();
                } else {
                    FriendsWannabeViewHelper.show(this, "Font", REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING, result -> {
                        if (result) {
                            Intent intent = ExtraUtils.resultIntent();
                            intent.putExtra(EXTRA_KEY_STR_FONT_NAME, selectedFontname);
                            setResult(Activity.RESULT_OK , intent);
                            finish();
                        }
                    });
                }
            }
        });
        // Saves the current font as the favorite before the normal click, so it is saved even when
        // the click then stops at the friends prompt.
        btnApply.setOnLongClickListener(view -> {
            PreferenceUtils.APP_SETTINGS.setFavoriteDiaryFont(this, selectedFontname);
            view.performClick();
            return true;
        });

        // Every font row is drawn on the background captured here, which is the initial one from
        // the extras; tapping a row changes only the large preview.
        FontPreviewAdapter adapter = new FontPreviewAdapter(selectedBackground, font -> {
            applyPreviewFont(font);
        });

        rvOptions.setAdapter(adapter);
        adapter.addAll(TypeFaceUtils.getInstance(this).getDiaryFontsList());
    }

    private void initBackgroundSelection() {
        tvTitle.setText(R.string.activity_title_write_background);
        // Returns the selected background as three separate extras: foreground color, background
        // color and image path.
        btnApply.setOnClickListener(view ->  {
            if (selectedBackground != null) {

                if (FBCommon.Friends.is3LineFriends()) {
                    Intent intent = ExtraUtils.resultIntent();
                    intent.putExtra(EXTRA_KEY_STR_FG_COLOR, selectedBackground.getFgColorValue());
                    intent.putExtra(EXTRA_KEY_STR_BG_COLOR, selectedBackground.getBgColorValue());
                    intent.putExtra(EXTRA_KEY_STR_BG_IMAGE, selectedBackground.getImagePath());
                    setResult(Activity.RESULT_OK , intent);
                    finish();
                } else {
                    FriendsWannabeViewHelper.show(this, "WeatherBg", REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING, result -> {
                        if (result) {
                            Intent intent = ExtraUtils.resultIntent();
                            intent.putExtra(EXTRA_KEY_STR_FG_COLOR, selectedBackground.getFgColorValue());
                            intent.putExtra(EXTRA_KEY_STR_BG_COLOR, selectedBackground.getBgColorValue());
                            intent.putExtra(EXTRA_KEY_STR_BG_IMAGE, selectedBackground.getImagePath());
                            setResult(Activity.RESULT_OK , intent);
                            finish();
                        }
                    });
                }
            }
        });

        // Every background row uses the font captured here, which is the one current when the mode
        // starts.
        BackgroundPreviewAdapter adapter = new BackgroundPreviewAdapter(selectedFontname, object -> {
            applyPreviewBackground(object);
        });

        rvOptions.setAdapter(adapter);

        // The progress indicator stays up until the callback reports a size; items are added to
        // the adapter one by one as addItem delivers them.
        showProgress();

        DBUtils.getTestStoreHelper().getPageBackgroundList(new MultipleItemCallback<StoreBackgroundVo>() {
            @Override
            public void size(long size) {
                hideProgress();
            }

            @Override
            public void addItem(StoreBackgroundVo item) {
                adapter.add(item);
            }
        });
    }

    /**
     * An inner class, so it can read the outer preview views; it copies their text, text size and
     * writer visibility once, when the holder is created.
     */
    class PreviewHolder extends RecyclerView.ViewHolder {
        final TextView tvOptionName;
        final ImageView ivBackground;

        final TextView tvContent;
        final TextView tvDatePlace;
        final TextView tvWriter;

        PreviewHolder(@NonNull View itemView) {
            super(itemView);
            tvOptionName = itemView.findViewById(R.id.write_content_preview_holder_tv_option_name);
            ivBackground = itemView.findViewById(R.id.write_content_preview_holder_imageview);
            tvContent = itemView.findViewById(R.id.write_content_preview_content);
            tvDatePlace = itemView.findViewById(R.id.write_content_preview_date_place);
            tvWriter = itemView.findViewById(R.id.write_content_preview_writer);

            tvContent.setText(tvPreviewContent.getText());
            tvDatePlace.setText(tvPreviewDatePlace.getText());
            tvWriter.setText(tvPreviewWriter.getText());
            tvWriter.setVisibility(tvPreviewWriter.getVisibility());
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvPreviewContent.getTextSize());

            // Forwards taps on the content text to the row, so the adapter's row click listener
            // fires for them too.
            tvContent.setOnClickListener(view -> itemView.performClick());
        }

        /**
         * The row label shows the font name itself, and setFont is applied to the whole row view.
         */
        void applyFont(String fontname) {
            tvOptionName.setText(fontname);
            setFont(fontname, itemView);
        }

        /**
         * The label takes the background's name and foreground color; the row gets the background
         * color, and the image is loaded into the row's image view.
         */
        void applyBackground(StoreBackgroundVo background) {
            tvOptionName.setText(background.getDisplayName());
            tvOptionName.setTextColor(background.getFgColor());

            itemView.setBackgroundColor(background.getBgColor());
            StorageHelper.loadThemeImage(ivBackground, background.getImagePath());
        }

    }

    /**
     * The background is fixed once per holder in onCreateViewHolder and the font is applied on
     * each bind, so recycled holders keep the base background and only change font.
     */
    class FontPreviewAdapter extends TLDRecyclerViewAdapter<String, PreviewHolder> {

        private final StoreBackgroundVo base;
        private final SimpleObjectCallback<String> objectCallback;

        FontPreviewAdapter(StoreBackgroundVo base, SimpleObjectCallback<String> objectCallback) {
            super();
            this.base = base;
            this.objectCallback = objectCallback;
        }

        @NonNull
        @Override
        public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PreviewHolder holder =  new PreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.write_content_preview_view_holder, parent, false));
            holder.applyBackground(base);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
            String font = getItem(position);
            // A null item leaves the holder showing whatever it was bound to before.
            if (font == null)
                return;

            holder.applyFont(font);

            // The listener is reset on every bind, so a recycled holder reports its current item,
            // not an earlier one.
            holder.itemView.setOnClickListener(view -> objectCallback.getObject(font));
        }
    }

    /**
     * Mirrors FontPreviewAdapter: the font is fixed per holder, and the background changes on each
     * bind.
     */
    class BackgroundPreviewAdapter extends TLDRecyclerViewAdapter<StoreBackgroundVo, PreviewHolder> {

        private final String base;
        private final SimpleObjectCallback<StoreBackgroundVo> objectCallback;

        BackgroundPreviewAdapter(String base, SimpleObjectCallback<StoreBackgroundVo> objectCallback) {
            super();
            this.base = base;
            this.objectCallback = objectCallback;
        }

        @NonNull
        @Override
        public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PreviewHolder holder = new PreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.write_content_preview_view_holder, parent, false));
            holder.applyFont(base);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
            StoreBackgroundVo background = getItem(position);
            if (background == null)
                return;

            holder.applyBackground(background);

            holder.itemView.setOnClickListener(view ->  objectCallback.getObject(background));
        }
    }

    /**
     * The stored name is what the apply button returns; the font is applied to the three preview
     * text views.
     */
    private void applyPreviewFont(String fontName) {
        selectedFontname = fontName;

        setFont(fontName, tvPreviewContent, tvPreviewDatePlace, tvPreviewWriter);
    }

    private void applyPreviewBackground(StoreBackgroundVo background) {
        selectedBackground = background;

        // All three preview texts share the background's foreground color so they stay readable on
        // its background color and image.
        tvPreviewContent.setTextColor(background.getFgColor());
        tvPreviewDatePlace.setTextColor(background.getFgColor());
        tvPreviewWriter.setTextColor(background.getFgColor());

        layoutPreview.setBackgroundColor(background.getBgColor());
        StorageHelper.loadThemeImage(ivBackgroundImage, background.getImagePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the billing request clicks apply again, which repeats the
        // selection-null check and the friends check with the current choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING:
                    btnApply.performClick();
                    break;
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "font_preview";
    }
}

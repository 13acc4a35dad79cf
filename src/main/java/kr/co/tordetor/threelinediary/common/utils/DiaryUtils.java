/*
 * Static helpers for the diary app. They convert loosely typed values from Firebase, Gson or
 * strings to primitives, and format colors, dates and strings. They also check for empty values,
 * load string resources for another language, scale bitmaps to JPEG bytes, style spannable text,
 * animate views, generate QR codes, route in-app and web links, and compare pages and diaries.
 * Most methods keep no state; the nested RESOLUTION class holds static sizes that start from
 * defaults for a 1080 px, 360 dp screen until setScreenSize replaces them. Several text helpers
 * post their work to the view's queue so that line counts and layouts are read after the text has
 * been laid out. PdfTextCR chains these posted steps: it shrinks text to fit, captures the wrapped
 * lines and saves them with explicit newlines, one page at a time through a queue.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

import kr.co.tordetor.threelinediary.FriendsSubscribeBillingActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.ui.animator.BaseAnimatorListener;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFHasLifetags;
import kr.co.tordetor.threelinediary.common.vo.part.Sequenced;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.PrintBookActivity;
import kr.co.tordetor.threelinediary.magazine.capteen.CapTeenDiariesActivity;
import kr.co.tordetor.threelinediary.magazine.event.EventListActivity;
import kr.co.tordetor.threelinediary.magazine.monthlydiary.MonthlyDiaryListActivity;
import kr.co.tordetor.threelinediary.newdiary.CreateSharedDiaryActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiaryUtils {
    /**
     * Prefix that makeHashTagText puts before shared-diary tags; the span helpers search for the
     * bare tag, so a click still reports the tag without the prefix.
     */
    public static final String PREFIX_HASHTAG = "#";

    public static boolean isPopupNeedsSetFocusable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupportSharedElementTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOverKitKatApi19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Formats all 32 bits as eight uppercase hex digits, alpha first, so 0x80FF0000 gives
     * #80FF0000; %X prints a negative int as its unsigned bit pattern, so opaque colors format
     * correctly too.
     */
    public static String colorToARGBString(int color) {
        return String.format("#%08X", color).toUpperCase();
    }

    /**
     * Masks off the alpha byte before formatting, so 0x80FF0000 gives #FF0000 and the result
     * always has six digits.
     */
    public static String colorToRGBString(int color) {
        return String.format("#%06X", 0xFFFFFF & color).toUpperCase();
    }

    public static int colorToAlpha(int color) {
        return Color.alpha(color);
    }

    /**
     * Lists the four channels in decimal, alpha first; opaque red gives (255:255:0:0).
     */
    public static String colorToDecimalString(int color) {
        return "(" +
                Color.alpha(color) + ":" +
                Color.red(color) + ":" +
                Color.green(color) + ":" +
                Color.blue(color) +
                ")";
    }

    /**
     * Blank input, including whitespace only (see isEmpty), yields defaultColor; any other text
     * goes to Color.parseColor, which throws IllegalArgumentException for an unrecognised color.
     */
    public static int parseColor(String colorString, int defaultColor) {
        if (!DiaryUtils.isEmpty(colorString)) {
            return Color.parseColor(colorString);
        }
        return defaultColor;
    }

    /**
     * Accepts Boolean, Gson JsonPrimitive or String and returns false for anything else, including
     * null; conversion errors are logged, not thrown. Strings follow Boolean.parseBoolean, so only
     * a case-insensitive "true" gives true.
     */
    public static boolean parseBoolean(Object o) {
        boolean result = false;
        try {
            if (o instanceof Boolean) {
                result = (Boolean) o;
            } else if (o instanceof JsonPrimitive) {
                result = ((JsonPrimitive) o).getAsBoolean();
            } else if (o instanceof String) {
                result = Boolean.parseBoolean((String) o);
            }
        } catch (Exception e) {
            TLog.e("parseBoolean", e.getMessage());
        }
        return result;
    }

    public static int parseInt(Object o) {
        return parseInt(o, 0);
    }

    /**
     * Numbers are narrowed with intValue, so 3.9 gives 3 and a long outside int range wraps. An
     * unparsable string such as "12a", an unsupported type, or null leaves defaultValue, and parse
     * errors are logged.
     */
    public static int parseInt(Object o, int defaultValue) {
        int result = defaultValue;
        try {
            if (o instanceof Number) {
                result = ((Number) o).intValue();
            } else if (o instanceof JsonPrimitive) {
                result = ((JsonPrimitive) o).getAsInt();
            } else if (o instanceof String) {
                result = Integer.parseInt((String) o);
            }
        } catch (Exception e) {
            TLog.e("parseInt", e.getMessage());
        }
        return result;
    }

    public static long parseLong(Object o) {
        return parseLong(o, 0);
    }

    /**
     * Besides numbers, JSON primitives and strings, a Date becomes epoch milliseconds and a
     * Firebase Timestamp becomes its seconds times 1000, dropping the nanosecond part: 12 s plus
     * 0.7 s gives 12000. Failures and unsupported types return defaultValue.
     */
    public static long parseLong(Object o, long defaultValue) {
        long result = defaultValue;
        try {
            if (o instanceof Number) {
                result = ((Number) o).longValue();
            } else if (o instanceof Date) {
                TLog.d("parseLong from Date", o);
                result = ((Date) o).getTime();
            } else if (o instanceof Timestamp) {
                TLog.d("parseLong from Timestamp", o);
                result = ((Timestamp) o).getSeconds() * 1000;
            } else if (o instanceof JsonPrimitive) {
                result = ((JsonPrimitive) o).getAsLong();
            } else if (o instanceof String) {
                result = Long.parseLong((String) o);
            }
        } catch (Exception e) {
            TLog.e("parseLong", e.getMessage());
        }
        return result;
    }

    public static double parseDouble(Object o) {
        return parseDouble(o, 0);
    }

    /**
     * Uses the same type dispatch as parseLong, so dates come back as epoch milliseconds in a
     * double; a string like "1e3" parses to 1000.0.
     */
    public static double parseDouble(Object o, double defaultValue) {
        double result = defaultValue;
        try {
            if (o instanceof Number) {
                result = ((Number) o).doubleValue();
            } else if (o instanceof Date) {
                TLog.d("parseDouble from Date", o);
                result = ((Date) o).getTime();
            } else if (o instanceof Timestamp) {
                TLog.d("parseDouble from Timestamp", o);
                result = ((Timestamp) o).getSeconds() * 1000;
            } else if (o instanceof JsonPrimitive) {
                result = ((JsonPrimitive) o).getAsDouble();
            } else if (o instanceof String) {
                result = Double.parseDouble((String) o);
            }
        } catch (Exception e) {
            TLog.e("parseDouble", e.getMessage());
        }
        return result;
    }

    public static String parseString(Object o) {
        return parseString(o, null);
    }

    /**
     * Unlike the numeric parsers, any non-null object is accepted and falls back to its toString;
     * only null yields defaultValue. JsonPrimitive is checked before the generic case so that a
     * JSON string comes back without quotes.
     */
    public static String parseString(Object o, String defaultValue) {
        if (o instanceof String) {
            return (String) o;
        } else if (o instanceof JsonPrimitive) {
            return ((JsonPrimitive) o).getAsString();
        } else if (o != null) {
            return String.valueOf(o);
        } else {
            return defaultValue;
        }
    }

    public static String divideString(String text, int gap) {
        return divideString(text, gap, " ");
    }

    /**
     * Cuts text into chunks of gap characters joined by delimiter, with a shorter last chunk:
     * "abcdefg" with gap 3 gives "abc def g". Null or empty text yields an empty string. gap must
     * be positive, because the loop index only moves forward by gap.
     */
    public static String divideString(String text, int gap, String delimiter) {
        StringBuilder result = new StringBuilder();
        if (text != null) {
            for (int beginIndex = 0; beginIndex < text.length(); beginIndex = beginIndex + gap) {
                if (result.length() > 0) {
                    result.append(delimiter);
                }
                result.append(text.substring(beginIndex, Math.min(beginIndex + gap, text.length())));
            }
        }
        return result.toString();
    }

    @SuppressWarnings("unchecked")
    public static List<String> parseStringList(Object o) {
        List<String> result = new ArrayList<>();
        if (o instanceof List) {
            for (Object object : (List) o) {
                if (object instanceof String) {
                    result.add((String) object);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a missing or recycled bitmap. Scaling happens only when both sides exceed
     * maxWidth.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, int maxWidth, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        TLog.d("buildBitmapByteArray",
                bitmap.getWidth() + ", " + bitmap.getHeight(),
                maxWidth + ", " + maxWidth);

        if (maxWidth < bitmap.getWidth()
                && maxWidth < bitmap.getHeight()) {
            // The smaller of the two ratios is used, so the shorter side lands on maxWidth: a
            // 4000x3000 bitmap with maxWidth 1080 gets a ratio of about 2.78 and becomes roughly
            // 1440x1080.
            float imageRatio = Math.min((float) bitmap.getWidth() / maxWidth, (float) bitmap.getHeight() / maxWidth);

            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmap.getWidth() / imageRatio),
                    (int) (bitmap.getHeight() / imageRatio), false);

            TLog.d("buildBitmapByteArray.resized",
                    parseCommaNumber(bitmap.getByteCount()) + " >> " + parseCommaNumber(resizeBitmap.getByteCount()),
                    resizeBitmap.getWidth() + ", " + resizeBitmap.getHeight());

            ByteArrayOutputStream resizeBAOS = new ByteArrayOutputStream();
            // The scaled copy is recycled right after compression because only the bytes are
            // returned; the input bitmap is not recycled here.
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, resizeBAOS);
            resizeBitmap.recycle();

            return resizeBAOS.toByteArray();
        } else {
            return buildBitmapByteArray(bitmap, quality);
        }
    }

    /**
     * Compresses at full size; quality is the JPEG quality from 0 to 100 and goes straight to
     * Bitmap.compress.
     */
    private static byte[] buildBitmapByteArray(Bitmap bitmap, int quality) {
        if (bitmap != null) {
            ByteArrayOutputStream orgBAOS = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, orgBAOS);
            byte[] orgBA = orgBAOS.toByteArray();

            TLog.d("buildBitmapByteArray.org",
                    parseCommaNumber(bitmap.getByteCount()) + " >> " + parseCommaNumber(orgBA.length));
            return orgBA;
        }
        return null;
    }

    /**
     * Decodes in two passes. The first pass only reads the image size; inSampleSize then doubles
     * while either side exceeds twice maxWidth times the rate. For 4000x3000 and maxWidth 1080,
     * rate 1 fails (4000 > 2160) and rate 2 passes (4000 ≤ 4320), so about 2000x1500 is decoded.
     * Only the URI's path is used, so it must point to a readable file.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds를 true로 설정
        options.inJustDecodeBounds = true;
        // 이미지 크기 정보만 읽음
        BitmapFactory.decodeFile(uri.getPath(), options);

        //적절한 inSampleSize를 찾기위한 반복
        int sampleRate = 1;
        while (options.outWidth > maxWidth * sampleRate * 2
                || options.outHeight > maxWidth * sampleRate * 2) {
            //2의 제곱 단위로 inSampleSize 찾기
            sampleRate *= 2;
        }

        options.inSampleSize = sampleRate;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    /**
     * Resolves a content or file URI to a filesystem path. On API 19+ document URIs are matched by
     * authority, a plain content URI is queried as it is, and a file URI returns its own path. The
     * result is null when nothing can be resolved and an empty string when the query finds no
     * usable DATA value.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }

        String selection = null;
        String[] selectionArgs = null;
        Uri absContentUri = null;

        // Will return "image:x*"
        if (isOverKitKatApi19() && DocumentsContract.isDocumentUri(context, contentUri)) {
            String wholeID = DocumentsContract.getDocumentId(contentUri);

            // Document ids have the form type:id, for example image:42; the splits[1] reads below
            // need that colon.
            String[] splits = wholeID.split(":");
            String docType = splits[0];
            if (contentUri.getAuthority() != null) {
                switch (contentUri.getAuthority()) {
                    case "com.android.externalstorage.documents":
                        if ("primary".equalsIgnoreCase(docType)) {
                            // Primary external storage maps to the storage directory plus the
                            // relative part of the id; other volumes fall through to a null
                            // result.
                            return Environment.getExternalStorageDirectory() + "/" + splits[1];
                        }
                        break;
                    // Media documents are looked up by _id in the image, video or audio table; any
                    // other type leaves the target URI null.
                    case "com.android.providers.media.documents":
                        if ("image".equals(docType)) {
                            absContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(docType)) {
                            absContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(docType)) {
                            absContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        selection = "_id=?";
                        selectionArgs = new String[]{splits[1]};
                        break;
                    case "com.android.providers.downloads.documents":
                        if ("raw".equals(docType)) {
                            // A raw download id already carries the file path.
                            return splits[1];
                        }

                        // Here the whole document id is parsed as the download id; parseLong
                        // returns 0 if it is not numeric.
                        absContentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), parseLong(wholeID));
                        break;
                }
            }
        } else {
            if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                absContentUri = contentUri;
            } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                return contentUri.getPath();
            }
        }

        if (absContentUri == null) {
            return null;
        }

        String path = "";
        Cursor cursor = context.getContentResolver().query(absContentUri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Reads the DATA column of the first row only; the column is looked up by name, so the
            // same code serves the image, video, audio and download tables.
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index > 0) {
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The documents directory constant exists only from API 19, so older devices share the
     * pictures folder.
     */
    public static String getDocumentFilePath() {
        if (isOverKitKatApi19()) {
            return getFilePath(Environment.DIRECTORY_DOCUMENTS, "3LINEDIARY");
        } else {
            return getImageFilePath();
        }
    }

    public static String getImageFilePath() {
        return getFilePath(Environment.DIRECTORY_PICTURES, "3LINEDIARY");
    }

    /**
     * @param type 이미지, 비디오, 기타 등등...
     * @param name 그걸 담는 폴더 이름
     * @return 실제 외부 저장소 경로
     */
    public static String getFilePath(String type, String name) {
        // Uses the public directory of the given type when external storage is mounted and the
        // system root directory otherwise. The named subfolder is created when missing, and its
        // absolute path is returned either way.
        String ext = Environment.getExternalStorageState();
        File storageDir = ext.equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStoragePublicDirectory(type) :
                Environment.getRootDirectory();
        File file = new File(storageDir.getAbsolutePath(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * True when the text does not fully match Android's built-in email address pattern.
     */
    public static boolean isInvalidEmailPattern(String target) {
        return !Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Invalid when null, shorter than 8 characters, or containing anything outside ASCII letters,
     * digits and the listed punctuation, so spaces and non-ASCII letters make a password invalid.
     */
    public static boolean isInvalidPasswordPattern(String target) {
        return target == null ||
                8 > target.length() ||
                !Pattern.matches("^[a-zA-Z0-9!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~`]+$", target);
    }

    /**
     * A valid code is exactly 12 characters of uppercase letters and digits, such as AB12CD34EF56;
     * lowercase input is invalid.
     */
    public static boolean isInvalidCouponCodePattern(String target) {
        return target == null ||
                12 != target.length() ||
                !Pattern.matches("^[A-Z0-9]+$", target);
    }

    /**
     * Blank or null text yields an empty string instead of being returned unchanged.
     */
    public static String convertSingleline(String text) {
        if (isEmpty(text)) {
            return "";
        }

        return text.replace('\n', ' ');
    }

    /**
     * Turns each newline into a visible backslash-n pair so that multi-line text prints on one
     * line; blank text becomes empty.
     */
    public static String showLinefeed(String text) {
        if (isEmpty(text)) {
            return "";
        }

        return text.replace("\n", "\\n");
    }

    /**
     * The size is read inside a posted runnable, after pending work on the view. The minimum is 20
     * px unless the current size is already 20 or less; then it is 5 below the current size but
     * never under 5. So 40 px gives 20, 18 px gives 13 and 8 px gives 5.
     */
    public static void applyAutoSizeTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.post(() -> {
            int maxSize = (int) textView.getTextSize();
            applyAutoSizeTextView(textView, 20 >= maxSize
                    ? Math.max(5, maxSize - 5)
                    : 20);
        });
    }

    /**
     * Sets up uniform auto-sizing from minSize up to the current size in 1 px steps; an invalid
     * range throws IllegalArgumentException, which is caught and logged.
     */
    public static void applyAutoSizeTextView(TextView textView, int minSize) {
        try {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                    minSize,
                    (int) textView.getTextSize(), 1,
                    TypedValue.COMPLEX_UNIT_PX);
        } catch (Exception e) {
            TLog.e("applyAutoSizeTextView", e);
        }
    }

    /**
     * Trailing blanks are removed first so that a trailing newline cannot add a wrapped line that
     * would force needless shrinking.
     */
    public static void adjustTextSizeForLimitedLine(TextView textView, int maxlines) {
        textView.setText(DiaryUtils.trimEnd(textView.getText().toString()));
        adjustTextSizeForLimitedLine(textView, maxlines, null);
    }

    /**
     * Lower bound in pixels, compared with getTextSize; at or below it shrinking stops even if
     * lines still overflow.
     */
    private static final float TEXT_SIZE_LIMIT_MIN = 10;
    private static final float TEXT_SIZE_ADJUST_STEP = 1f;

    /**
     * Shrinks the text by one pixel per posted pass while the line count exceeds maxlines and the
     * size is above 10 px, then passes the final size to callback. Each step is posted so that
     * getLineCount reflects the layout at the new size. For example, 30 px text wrapping to 4
     * lines with maxlines 3 goes to 29, 28 and so on until it fits or reaches 10 px.
     */
    private static void adjustTextSizeForLimitedLine(TextView textView, int maxlines, SimpleObjectCallback<Float> callback) {
        textView.post(() -> {
            if (textView.getLineCount() > maxlines
                    && textView.getTextSize() > TEXT_SIZE_LIMIT_MIN) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textView.getTextSize() - TEXT_SIZE_ADJUST_STEP);

                TLog.d("adjustTextSizeForLimitedLine",
                        textView.getTextSize(),
                        DiaryUtils.convertSingleline(textView.getText().toString()));

                adjustTextSizeForLimitedLine(textView, maxlines, callback);
            } else {
                if (callback != null) {
                    callback.getObject(textView.getTextSize());
                }
            }
        });
    }

    /**
     * @param textView  resize target
     * @param stepIndex text size step
     */
    public static void applyTextsizeDimenFromStep(TextView textView, int stepIndex) {
        if (textView == null) {
            return;
        }
        // The dimension resolves to pixels and is truncated to an int before being applied as a
        // pixel size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textView.getResources().getDimension(getTextsizeDimenFromStep(stepIndex)));
    }

    /**
     * Added to a page's stored contents text size to get the step for getTextsizeDimenFromStep: a
     * stored -2 becomes step 3 (the m size), and any stored value of 0 or more lands on the xl
     * default.
     */
    public static final int CONTENTS_TEXTSIZE_OFFSET = 5;

    /**
     * Builds a content URI through the app's FileProvider authority. The file must be in a
     * directory that the provider's path configuration exposes, or FileProvider throws
     * IllegalArgumentException.
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (file == null) {
            return null;
        }

        return FileProvider.getUriForFile(context,
                "kr.co.tordetor.threelinediary.provider",
                file);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip label and the clip text are both set to text.
            ClipData clipData = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Below Android O the fixed id is returned with no channel setup. From O on, an existing
     * channel with that id is reused. If the lookup throws or finds nothing, a channel named after
     * the app with default importance is created first, so the returned id is registered whenever
     * the manager is available.
     */
    public static String getNotificationChannelId(Context context) {
        String channelId = "kr.co.tordetor.threelinediary";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel =
                        null;
                try {
                    notificationChannel = notificationManager.getNotificationChannel(channelId);
                } catch (Exception ignored) {
                }

                if (notificationChannel == null) {
                    notificationChannel =
                            new NotificationChannel(channelId,
                                    context.getString(R.string.app_name),
                                    NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                channelId = notificationChannel.getId();
            }
        }
        return channelId;
    }

    /**
     * Reverses compareString by swapping its arguments, so nulls sort last.
     */
    public static int compareStringRev(String lhs, String rhs) {
        // same reverse
        return DiaryUtils.compareString(rhs, lhs);
    }

    /**
     * Null sorts before any string and two nulls are equal; otherwise natural String order, which
     * is case-sensitive, so "B" sorts before "a".
     */
    public static int compareString(String lhs, String rhs) {
        if (lhs == null) {
            return (rhs == null) ? 0 : -1;
        }
        if (rhs == null) {
            return 1;
        }
        return lhs.compareTo(rhs);
    }

    /**
     * Groups digits with the default locale's separator; 1234567 becomes 1,234,567 in an English
     * locale.
     */
    public static String parseCommaNumber(long number) {
        return String.format(Locale.getDefault(), "%,d", number);
    }

    public static boolean isEmpty(TextView textView) {
        return textView == null
                || isEmpty(textView.getText().toString());
    }

    /**
     * Strings made only of blank characters as isBlankCharacter defines them (control characters,
     * spaces, no-break spaces) count as empty, so a tab followed by a no-break space is empty.
     */
    public static boolean isEmpty(String string) {
        return string == null
                || trim(string).isEmpty();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null
                || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null
                || map.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null
                || collection.isEmpty();
    }

    public static boolean isFilled(TextView textView) {
        return !isEmpty(textView);
    }

    public static boolean isFilled(String string) {
        return !isEmpty(string);
    }

    public static boolean isFilled(List<?> list) {
        return !isEmpty(list);
    }

    public static boolean isFilled(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isFilled(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Copies lhs and keeps only the elements also found in rhs by equals, so neither argument
     * changes; true when at least one element is shared.
     */
    public static boolean containsAny(List<?> lhs, List<?> rhs) {
        List<?> common = new ArrayList(lhs);
        common.retainAll(rhs);
        return DiaryUtils.isFilled(common);
    }

    /**
     * true fits the whole image inside the view; false fills the view and crops what overflows.
     */
    public static ImageView.ScaleType getScaleType(boolean value) {
        return value
                ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Compares fixed-width yyMM stamps as strings, which orders them like numbers; the badge month
     * is invalid when null or later than the current server month.
     */
    public static boolean isInvalidBadgeMonthly(String yymm) {
        return yymm == null ||
                DiaryUtils.makeYYMMStamp(ServerTime.currentTimeMillis()).compareTo(yymm) < 0;
    }

    /**
     * Same rule as the monthly check, on four-digit years.
     */
    public static boolean isInvalidBadgeYearly(String yyyy) {
        return yyyy == null ||
                DiaryUtils.makeYYYYStamp(ServerTime.currentTimeMillis()).compareTo(yyyy) < 0;
    }

    /**
     * Only year and month are replaced; day, time and zone stay those of the current server time.
     * month is zero-based, like Calendar.MONTH.
     */
    public static Calendar buildCalendar(int year, int month) {
        Calendar cal = ServerTime.currentCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        return cal;
    }

    /**
     * A limit of zero for view type 0 means holders of that type are dropped instead of pooled, so
     * every bind of that type gets a newly created holder.
     */
    public static RecyclerView.RecycledViewPool makeDefaultPool() {
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // 캐시도 안함
        recycledViewPool.setMaxRecycledViews(0, 0);
        return recycledViewPool;
    }

    public static LinearLayoutManager makeDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false);
    }

    /**
     * A null context or blank title gives an empty string. No-break spaces become plain spaces and
     * only the first two lines are kept, so "a\nb\nc" becomes "a\nb". The text then goes into the
     * shared or regular title template, in the diary's own language for previews and the device
     * language otherwise.
     */
    public static String getLocaleDiaryTitle(Context context, Diary diary) {
        if (context == null || isEmpty(diary.getTitle())) {
            return "";
        }

        StringBuilder title = null;
        for (String line : splitStringLine(clearNonBreakingSpace(diary.getTitle()), 2)) {
            if (title == null) {
                title = new StringBuilder();
            } else {
                title.append('\n');
            }
            title.append(line);
        }

        String titleString = "";
        if (title != null) {
            titleString = title.toString();
        }

        if (diary instanceof DiaryPreviewVo) {
            DiaryPreviewVo diaryVo = (DiaryPreviewVo) diary;

            if (diaryVo.isSharedDiary()) {
                return buildLocaleString(context, diaryVo.getLangCode(),
                        R.string.diary_viewholder_title_diary_together,
                        titleString);
            }

            return buildLocaleString(context, diaryVo.getLangCode(),
                    R.string.diary_viewholder_title_diary,
                    titleString);
        }

        return buildLocaleString(context, null,
                R.string.diary_viewholder_title_diary,
                titleString);
    }

    // uploaded date, followed by the place if there is one
    public static String getLocalePageDatePlace(Context context, PageVo pageVo) {
        if (context == null) {
            return "";
        }

        // A blank place selects the date-only template; both templates format the upload date in
        // the long date style.
        if (isEmpty(pageVo.getPlace())) {
            return buildLocaleString(context, null,
                    R.string.page_footer_date_only,
                    makeLongDateOnlyString(pageVo.getUploadedCalendar()));
        }

        return buildLocaleString(context, null,
                R.string.page_footer_date_place,
                makeLongDateOnlyString(pageVo.getUploadedCalendar()),
                pageVo.getPlace());
    }

    // place only, in the given language
    public static String getLocalePagePlaceOnly(Context context, String langCode, String place) {
        if (context == null) {
            return "";
        }

        return buildLocaleString(context, langCode,
                R.string.diary_msg_in_place_00, place);
    }

    /**
     * Reads a string resource as it would appear in langCode, leaving the app's current locale in
     * place afterwards. Before API 17 the shared Resources configuration is switched to langCode
     * and then restored. Later versions build a separate configuration context instead.
     */
    private static String getLocaleString(Context context, String langCode, int stringResId) {
        String output;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale originLocale = configuration.locale;
            configuration.locale = new Locale(langCode);
            resources.updateConfiguration(configuration, null);
            output = resources.getString(stringResId);
            configuration.locale = originLocale;
            resources.updateConfiguration(configuration, null);
        } else {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(langCode));
            output = context.createConfigurationContext(configuration).getString(stringResId);
        }
        return output;
    }

    /**
     * A null code or the device language uses the context's own string and the default formatting
     * locale. Any other code loads the string for that language and formats it with that
     * language's locale, so numbers in the arguments follow it too.
     */
    public static String buildLocaleString(Context context, String langCode, int stringResId, Object... args) {
        if (langCode == null
                || langCode.equals(FBCommon.Langcode.getDeviceLangCode())) {
            return String.format(context.getString(stringResId), args);
        }
        return String.format(new Locale(langCode), getLocaleString(context, langCode, stringResId), args);
    }

    public static String joinStrings(String delemeter, boolean isIncludeHead, String... strings) {
        return joinStrings(delemeter, isIncludeHead, Arrays.asList(strings));
    }

    /**
     * Joins with delemeter, adding a leading one when isIncludeHead, then replaces doubled
     * delimiters with single ones in a single left-to-right pass. So "," over [a, "", b] builds
     * "a,,b" and returns "a,b", but two empty entries in a row still leave one doubled pair. An
     * empty list returns an empty string, even with isIncludeHead.
     */
    public static String joinStrings(String delemeter, boolean isIncludeHead, List<String> strings) {
        StringBuffer result = null;
        for (String string : strings) {
            if (result == null) {
                result = new StringBuffer();
                if (isIncludeHead) {
                    result.append(delemeter);
                }
            } else {
                result.append(delemeter);
            }
            result.append(string);
        }
        if (result == null) {
            return "";
        } else {
            return result.toString().replace(delemeter.concat(delemeter), delemeter);
        }
    }

    /**
     * Writes values into the views by position. Views beyond the list are cleared, extra values
     * are ignored, and a null or empty list clears every view.
     */
    public static void setListedTextValues(List<String> values, TextView... views) {
        if (isEmpty(values)) {
            for (TextView textView : views) {
                textView.setText(null);
            }
        } else {
            for (int i = 0; i < views.length; i++) {
                if (values.size() > i) {
                    views[i].setText(values.get(i));
                } else {
                    views[i].setText(null);
                }
            }
        }
    }

    /**
     * Collects each view's current text in order, the inverse of setListedTextValues; empty views
     * add empty strings.
     */
    public static List<String> buildListedTextList(TextView... views) {
        List<String> result = new ArrayList<>();
        for (TextView textView : views) {
            result.add(textView.getText().toString());
        }
        return result;
    }

    /**
     * Unlike getLocaleDiaryTitle, the title is used as stored, with no line limit and no
     * no-break-space cleanup; non-preview diaries go through context.getString with the title as
     * its format argument.
     */
    public static void applyLocaleDiaryTitle(TextView targetView, Diary diary) {
        Context context;
        if ((context = targetView.getContext()) == null) {
            targetView.setText(diary.getTitle());
        } else {
            if (diary instanceof DiaryPreviewVo) {
                DiaryPreviewVo diaryVo = (DiaryPreviewVo) diary;

                if (diaryVo.isSharedDiary()) {
                    targetView.setText(buildLocaleString(context, diaryVo.getLangCode(),
                            R.string.diary_viewholder_title_diary_together,
                            diary.getTitle()));
                    return;
                }

                targetView.setText(buildLocaleString(context, diaryVo.getLangCode(),
                        R.string.diary_viewholder_title_diary,
                        diary.getTitle()));
            } else {
                targetView.setText(context.getString(R.string.diary_viewholder_title_diary,
                        diary.getTitle()));
            }
        }
    }

    public static String makeHashTagText(String tag) {
        return PREFIX_HASHTAG + tag;
    }

    /**
     * Shared diaries show each tag as a hashtag; other diaries wrap each tag in a localized
     * template in the device language. Every tag is followed by a space, so the result ends with
     * one. The tags must appear verbatim in the result for the span helpers to find them.
     */
    public static String buildTagString(Context context, IFHasLifetags data) {
        StringBuilder tagBuilder = new StringBuilder();

        if (data instanceof DiaryPreviewVo
                && ((DiaryPreviewVo) data).isSharedDiary()) {
            for (String tag : data.getTags()) {
                tagBuilder.append(DiaryUtils.makeHashTagText(tag));
                tagBuilder.append(" ");
            }
        } else {
            for (String name : data.getTags()) {
                tagBuilder.append(
                        DiaryUtils.buildLocaleString(context, null, R.string.diary_cover_name_of_life, name));
                tagBuilder.append(" ");
            }
        }

        return tagBuilder.toString();
    }

    /**
     * With no color, underline, bold or callback, no span is added and the tag string is simply
     * set as text; a null diary or empty tag list clears the view.
     */
    public static void applyDiaryTagString(TextView lifetags, IFHasLifetags diaryVo) {
        if (diaryVo == null || isEmpty(diaryVo.getTags())) {
            lifetags.setText(null);
        } else {
            DiaryUtils.applySpannableString(lifetags,
                    DiaryUtils.buildTagString(lifetags.getContext(), diaryVo),
                    false, false, false,
                    null,
                    null,
                    diaryVo.getTags());
        }
    }

    /**
     * The first occurrence of each tag becomes clickable and reports the bare tag to callback;
     * unlike applyDiaryTagString, diaryVo must not be null here.
     */
    public static void applyClickableDiaryTagString(TextView lifetags, IFHasLifetags diaryVo, SimpleObjectCallback<String> callback) {
        if (isEmpty(diaryVo.getTags())) {
            lifetags.setText(null);
        } else {
            DiaryUtils.applySpannableString(lifetags,
                    DiaryUtils.buildTagString(lifetags.getContext(), diaryVo),
                    false, true, false,
                    null,
                    callback,
                    diaryVo.getTags());
        }
    }

    /**
     * Bolds the first occurrence of each substring, with no color and no click handling.
     */
    public static void applyBoldString(TextView target, String targetString, String... subStrings) {
        DiaryUtils.applySpannableString(target,
                targetString,
                false, true, true,
                null,
                null,
                Arrays.asList(subStrings));
    }

    /**
     * Colors only the first occurrence of subString red.
     */
    public static void applyHighlight(TextView target, String targetString, String subString) {
        DiaryUtils.applySpannableString(target,
                targetString,
                false, false,
                Color.RED,
                null,
                subString);
    }

    /**
     * Works on the view's current text, so the text must be set before the call; each listed
     * substring becomes an underlined, theme-colored link that reports itself to callback.
     */
    public static void buildSpannableLinkString(TextView target, SimpleObjectCallback<String> callback, String... subStrings) {
        applySpannableString(target, target.getText().toString(),
                true, true,
                FBCommon.COLOR.diary_theme,
                callback,
                subStrings);
    }

    /**
     * Varargs bridge to the list version that always passes isBold as false.
     */
    private static void applySpannableString(TextView target, String targetString, Boolean isUnderline, Boolean isClickable, Integer color, SimpleObjectCallback<String> callback, String... subStrings) {
        applySpannableString(target, targetString, isUnderline, isClickable, false, color, callback, Arrays.asList(subStrings));
    }

    /**
     * Only the first occurrence of each substring is spanned, and substrings that are not found
     * are skipped. A callback makes the span clickable, while color, underline and bold are
     * applied independently.
     */
    private static void applySpannableString(TextView target, String targetString, Boolean isUnderline, Boolean isClickable, boolean isBold, Integer color, SimpleObjectCallback<String> callback, List<String> subStrings) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder(targetString);
            int start, end;

            for (String subString : subStrings) {
                // indexOf finds only the first match, so a repeated word is spanned once;
                // substrings not found are skipped without error.
                start = targetString.indexOf(subString);
                // ****** 해당 문자열이 본문에 없는 경우 예외 처리 ****** //
                if (-1 == start) {
                    continue;
                }

                end = start + subString.length();

                if (callback != null) {
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            callback.getObject(subString);
                        }

                        // Left empty so the clickable span does not apply the default link color
                        // and underline; the look comes only from the color, underline and bold
                        // spans added below.
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                        }
                    }, start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // ClickableSpan only receives taps when LinkMovementMethod is set; it is set
                    // whenever a substring is found and a callback is given.
                    target.setClickable(true);
                    target.setMovementMethod(LinkMovementMethod.getInstance());
                }

                if (color != null) {
                    ssb.setSpan(new ForegroundColorSpan(color),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (Boolean.TRUE.equals(isUnderline)) {
                    ssb.setSpan(new UnderlineSpan(),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (isBold) {
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            target.setText(ssb);
        } catch (Exception e) {
            // On an error the view keeps its earlier text and the failure is logged.
            TLog.e("applySpannableString", targetString, subStrings, e);
        }
    }

    /**
     * Placeholder that the private formatDate overload and makeLongDateOnlyString(long) return for
     * a zero time.
     */
    private static final String DEFAULT_STRING = "-";

    private static String formatDate(String format, long time) {
        return formatDate(format, time, DEFAULT_STRING);
    }

    // a negative time is formatted by its absolute value
    public static String formatDate(String format, long time, String defaultString) {
        // Zero counts as unset and returns defaultString instead of the epoch; the pattern uses
        // the default locale and time zone.
        if (0 == time) {
            return defaultString;
        }
        if (time < 0) {
            time = time * -1;
        }

        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Measures the age against server time and picks a unit: under 5 s reads as now, then seconds
     * under a minute, minutes under an hour, hours under a day. A difference of 125000 ms gives 2
     * minutes. A future time has a negative difference and also reads as now. Older stamps, or any
     * failure, fall back to a long date with a short time.
     */
    public static String makeRecentTimeStampString(Context context, long timeStamp) {
        try {
            Resources res = context.getResources();
            long current = ServerTime.currentTimeMillis();
            long diff = current - timeStamp;

            if (diff < 5000) {
                return res.getString(R.string.alarm_message_now);
            } else if (diff < 1000 * 60) {
                return DiaryUtils.getQuantityString(res, R.plurals.alarm_message_seconds_before, (int) (diff / 1000));
            } else if (diff < 1000 * 60 * 60) {
                return DiaryUtils.getQuantityString(res, R.plurals.alarm_message_minutes_before, (int) (diff / (1000 * 60)));
            } else if (diff < 1000 * 60 * 60 * 24) {
                return DiaryUtils.getQuantityString(res, R.plurals.alarm_message_hours_before, (int) (diff / (1000 * 60 * 60)));
            } else {
                return makeLongDateShortTimeString(timeStamp);
            }
        } catch (Exception e) {
            return makeLongDateShortTimeString(timeStamp);
        }
    }

    /**
     * Shows year and month without the day, following the system's date format.
     */
    public static String makeYearMonthString(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NO_MONTH_DAY
        );
    }

    private static final String FORMAT_TABLE_OF_CONTENT_DATE = "M/dd";

    /**
     * Formats M/dd in the calendar's own time zone, so the day shown is the one the calendar holds
     * rather than the device's day.
     */
    public static String makeTOCDateString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(DiaryUtils.FORMAT_TABLE_OF_CONTENT_DATE, Locale.getDefault());
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }

    /**
     * Zero gives an empty string here, unlike the dash from makeLongDateOnlyString(long); negative
     * values use their absolute value.
     */
    public static String makeLongDateShortTimeString(long time) {
        if (0 == time) {
            return "";
        }
        if (time < 0) {
            time = time * -1;
        }

        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(time));
    }

    public static String makeLongDateOnlyString(long time) {
        if (0 == time) {
            return DEFAULT_STRING;
        }
        if (time < 0) {
            time = time * -1;
        }
        // The calendar comes from ServerTime, so the date is shown in the zone of that calendar.
        Calendar calendar = ServerTime.currentCalendar();
        calendar.setTimeInMillis(time);
        return DiaryUtils.makeLongDateOnlyString(calendar);
    }

    public static String makeDebugDateTimeString(Calendar cal) {
        if (cal == null) {
            return "";
        }
        // Uses a fixed Korean locale and appends the zone offset, so the output does not change
        // with the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ZZ ", Locale.KOREAN);
        sdf.setTimeZone(cal.getTimeZone());
        return sdf.format(cal.getTime());
    }

    public static String makeLongDateShortTimeString(Calendar cal) {
        if (cal == null) {
            return "";
        }
        // Formats in the calendar's zone rather than the default one; a null calendar gives an
        // empty string.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    public static String makeLongDateOnlyString(Calendar cal) {
        if (cal == null) {
            return "";
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    /**
     * These four formatters use the default locale and zone and have no special case for zero or
     * negative times.
     */
    public static String makeMediumDateOnlyString(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }

    public static String makeShortDateOnlyString(long time) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String makeMediumDateShortTimeString(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static String makeShortDateShortTimeString(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * Korean locales put the year first (yyyy.MM.dd); every other locale gets month, day, year.
     */
    public static String makeStampDateOnlyString(long time) {
        Locale locale = Locale.getDefault();
        if ("ko".equals(locale.getLanguage())) {
            return new SimpleDateFormat("yyyy.MM.dd", Locale.KOREAN).format(new Date(time));
        }
        return new SimpleDateFormat("MM.dd.yyyy", locale).format(new Date(time));
    }

    public static String makeStampDateTimeString(long time) {
        Locale locale = Locale.getDefault();
        if ("ko".equals(locale.getLanguage())) {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREAN).format(new Date(time));
        }
        return new SimpleDateFormat("MM.dd.yyyy HH:mm", locale).format(new Date(time));
    }

    private static final String FORMAT_TIME_SYMBOL = "HH:mm";

    /**
     * 24-hour HH:mm; zero yields the dash placeholder.
     */
    public static String makeTimeSymbol(long time) {
        return formatDate(FORMAT_TIME_SYMBOL, time);
    }

    /**
     * The stamp helpers share formatDate's rules for zero and negative times; their fixed-width
     * digits let stamps be compared as strings, as isInvalidBadgeMonthly does.
     */
    public static String makeYYYYStamp(long time) {
        return formatDate("yyyy", time);
    }

    public static String makeYYMMStamp(long time) {
        return formatDate("yyMM", time);
    }

    public static String makeYMDStamp(long time) {
        return formatDate("yyyyMMdd", time);
    }

    public static String makeMMDDStamp(long time) {
        return formatDate("MMdd", time);
    }

    public static String makeFullTimeStamp(long time) {
        return formatDate("yyyyMMdd_HHmmss_SSS", time);
    }

    /**
     * Packs year and day of year into one int as year times 1000 plus day: day 45 of year Y gives
     * Y*1000 + 45. Because a day of year never exceeds 366, the values sort in calendar order.
     */
    public static int makeDateSequence(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static void applyHtmlStyleTextView(TextView textView, String textString) {
        // API 24 and later take the explicit legacy mode flag; older versions use the
        // single-argument call, which behaves like legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(textString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(textString));
        }
    }

    /**
     * Like String.trim, but also strips no-break spaces; returns the same instance when nothing is
     * removed. The argument must be non-null, unlike trimStart and trimEnd.
     */
    public static String trim(String string) {
        int length = string.length();
        int start = 0;

        while ((start < length) && isBlankCharacter(string.charAt(start))) {
            start++;
        }
        // The second loop is bounded by start, so an all-blank string collapses to an empty
        // substring.
        while ((start < length) && isBlankCharacter(string.charAt(length - 1))) {
            length--;
        }

        return ((start > 0) || (length < string.length())) ? string.substring(start, length) : string;
    }

    public static String trimStart(String string) {
        if (string == null) {
            return null;
        }

        int length = string.length();
        int start = 0;

        while ((start < length) && isBlankCharacter(string.charAt(start))) {
            start++;
        }

        return (start > 0) ? string.substring(start, length) : string;
    }

    /**
     * Strips trailing blank characters including line breaks, so "hi \n" becomes "hi"; null passes
     * through.
     */
    public static String trimEnd(String string) {
        if (string == null) {
            return null;
        }

        int length = string.length();

        while ((length > 0) && isBlankCharacter(string.charAt(length - 1))) {
            length--;
        }

        return (length < string.length()) ? string.substring(0, length) : string;
    }

    /**
     * Counts every char up to U+0020, so tab, newline and carriage return are blank, plus the
     * no-break space U+00A0.
     */
    public static boolean isBlankCharacter(char c) {
        return c <= ' ' || c == '\u00A0';
    }

    /**
     * Reads the laid-out lines after the view's pending layout has run. With isTextClear the list
     * has exactly getMaxLines entries, padded with empty strings or cut short; otherwise it has
     * one entry per laid-out line. With no layout yet, callback receives an empty list.
     */
    public static void processCRLF(TextView target, boolean isTextClear, SimpleObjectCallback<List<String>> callback) {
        target.post(() -> {
            Layout layout = target.getLayout();
            if (layout != null) {
                if (isTextClear) {
                    callback.getObject(processCRLF(layout, target.getMaxLines()));
                } else {
                    callback.getObject(processCRLF(layout, layout.getLineCount()));
                }
            } else {
                callback.getObject(new ArrayList<>());
            }
        });
    }

    /**
     * Each line is trimmed at the end, which drops the soft-wrap space or newline at the break.
     * Asking for 3 lines from a 2-line layout gives both lines plus one empty string; a line whose
     * start is not before its end also gives an empty string.
     */
    public static List<String> processCRLF(Layout layout, int lineCount) {
        // create a list for strings per line
        List<String> lines = new ArrayList<>(lineCount);

        for (int i = 0; i < lineCount; i++) {
            if (i < layout.getLineCount()) {
                int start = layout.getLineStart(i);
                int end = layout.getLineEnd(i);
                if (start >= 0 && start < end) {
                    lines.add(DiaryUtils.trimEnd(layout.getText().subSequence(start, end).toString()));
                } else {
                    lines.add("");
                }
            } else {
                lines.add("");
            }
        }

        TLog.d(0, "processCRLF", lines);
        return lines;
    }

    /**
     * The click listener is removed first so the bubble cannot be tapped again while it fades.
     * After the 300 ms fade the view is removed from layout and its alpha reset to 1, so showing
     * it again later makes it fully opaque.
     */
    public static void hideBubbleHelp(View layoutBubble) {
        layoutBubble.setOnClickListener(null);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutBubble, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutBubble.setVisibility(View.GONE);
                layoutBubble.setAlpha(1f);
            }
        });
        animator.start();
    }

    /**
     * The dim layer appears at once while the panel slides from an offset equal to its bottom
     * coordinate back to its resting position over 300 ms.
     */
    public static void showBottomView(View viewBottom, View viewDimm) {
        viewDimm.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewBottom, "translationY", viewBottom.getBottom(), 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Reverse of showBottomView: the dim layer stays visible until the slide-down ends, and the
     * panel keeps its offset instead of being hidden.
     */
    public static void hideBottomView(View viewBottom, View viewDimm) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewBottom, "translationY", 0,
                viewBottom.getBottom());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.addListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewDimm.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Encodes data as a 600x600 QR code with UTF-8 text, a two-module quiet zone and level H error
     * correction, the highest level, which recovers about 30 percent of damaged modules. Any
     * failure is logged and null is returned.
     */
    public static Bitmap createQRCode(String data) {
        Bitmap bitmap = null;

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hintMap.put(EncodeHintType.MARGIN, 2);
            hintMap.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_NONE);
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            BitMatrix bitMatrix = multiFormatWriter.encode(data,
                    BarcodeFormat.QR_CODE,
                    600, 600, hintMap);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        } catch (Exception e) {
            TLog.e(e);
        }

        return bitmap;
    }

    public static ImageView[] initPagerIndicator(ViewGroup layoutPageIndicator, View defaultVG, int imageCount) {
        return initPagerIndicator(layoutPageIndicator, defaultVG, R.drawable.bg_pager_indicator, imageCount);
    }

    /**
     * Rebuilds the indicator row from scratch: the template view defaultVG is disabled, and each
     * dot copies its padding and layout params. The first dot starts selected, so imageCount must
     * be at least 1. The row is hidden when there is only one page.
     */
    public static ImageView[] initPagerIndicator(ViewGroup layoutPageIndicator, View defaultVG, int drawableId, int imageCount) {
        layoutPageIndicator.removeAllViews();

        defaultVG.setEnabled(false);
        ImageView[] showingImageViews = new ImageView[imageCount];

        for (int i = 0; i < showingImageViews.length; i++) {
            showingImageViews[i] = new ImageView(defaultVG.getContext());
            showingImageViews[i].setImageResource(drawableId);
            showingImageViews[i].setPadding(defaultVG.getPaddingLeft(),
                    defaultVG.getPaddingTop(),
                    defaultVG.getPaddingRight(),
                    defaultVG.getPaddingBottom());
            layoutPageIndicator.addView(showingImageViews[i], defaultVG.getLayoutParams());
        }

        showingImageViews[0].setSelected(true);

        if (1 < imageCount) {
            layoutPageIndicator.setVisibility(View.VISIBLE);
        } else {
            layoutPageIndicator.setVisibility(View.GONE);
        }

        return showingImageViews;
    }

    /**
     * Math.random is below 1, so choice is already under the length and the modulo does not change
     * it; each element is equally likely, and the array must not be empty.
     */
    public static int selectRandomArray(int[] list) {
        double choice = Math.random() * (list.length);
        double index = (choice) % (list.length);
        return list[(int) index];
    }

    /**
     * Pixel widths and JPEG qualities for uploads and thumbnails; WIDTH_THUMB is a third of the
     * normal width, 360 px.
     */
    public static final class IMAGE {
        public static final int WIDTH_NORMAL = 1080;

        public static final int WIDTH_THUMB = WIDTH_NORMAL / 3;

        /**
         * ratio holds the width and height parts, so ratio (4, 3) at width 1080 gives 810.
         */
        public static int calcHeight(PointF ratio, int width) {
            return (int) (width * ratio.y / ratio.x);
        }

        public static final int QUALITY_ORIGINAL = 100;

        public static final int QUALITY_DOWNLOAD = 90;

        public static final int QUALITY_THUMB_COVER = 90;

        public static final int QUALITY_THUMB = 60;

        public static final class DOWNLOAD {
            public static final int SIZE_NORMAL_WIDTH = 720;
            public static final int SIZE_SQUARE = 960;
        }
    }

    public static String clearNonBreakingSpace(String targetString) {
        if (targetString == null) {
            return null;
        }
        // replaceAll takes a regex, but the no-break space has no special meaning in one, so each
        // occurrence becomes a plain space.
        return targetString.replaceAll("\u00A0", " ");
    }

    /**
     * Splits at newlines and stops once lastIndex lines are collected, dropping the rest. With
     * lastIndex 2, "a\nb\nc" gives [a, b], "a\nb" gives [a, b] and "a\n" gives [a, ""]. lastIndex
     * 0 never stops early, so every line is returned. Blank or null input gives an empty list.
     */
    public static ArrayList<String> splitStringLine(String source, int lastIndex) {
        ArrayList<String> results = new ArrayList<>();
        if (DiaryUtils.isFilled(source)) {
            int searchIndex = 0;
            while (true) {
                int index = source.indexOf('\n', searchIndex);
                if (index == -1) {
                    break;
                }
                results.add(source.substring(searchIndex, index));
                searchIndex = index + 1;
                if (results.size() == lastIndex) {
                    return results;
                }
            }
            results.add(source.substring(searchIndex));
        }
        return results;
    }

    /**
     * The quantity both selects the plural form and fills the format argument, so 3 picks the form
     * for 3 and inserts 3; a missing resource or bad format yields an empty string.
     */
    public static String getQuantityString(Resources res, int id, int quantity) {
        try {
            return res.getQuantityString(id, quantity, quantity);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns a value from 0 to size - 1 with equal chance; size 0 always gives 0.
     */
    public static int pickRandomInt(int size) {
        return Double.valueOf(Math.random() * size).intValue();
    }

    /**
     * Deep copy made by serializing to JSON and back with Gson, so only fields Gson serializes
     * carry over and transient fields do not; a malformed round trip returns null.
     */
    public static <T> T copy(Class<T> classOfT, T src) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(src), classOfT);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Shared diaries whose page order is 1 list the newest upload first; every other diary,
     * including shared ones with any other order, lists the oldest first.
     */
    public static Comparator<PageVo> getDiaryPageComparator(DiaryBookVo diary) {
        if (diary instanceof DiarySharedVo) {
            // 1: newest page first
            if (1 == ((DiarySharedVo) diary).getPageOrder()) {
                return new ComparatorPageUploadedReverse();
            }
        }
        return new ComparatorPageUploaded();
    }

    public static void applyBold(TextView target, boolean isBold) {
    }

    /**
     * Same ordering as Long.compare, returning -1, 0 or 1.
     */
    public static int compareLong(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, undefined and mirrored
     * orientations give 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        int rotation = 0;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    /**
     * Steps 0 to 4 pick xxs through l; any other value, including negatives and 5 or more, falls
     * back to xl.
     */
    public static int getTextsizeDimenFromStep(int stepIndex) {
        int resId;
        switch (stepIndex) {
            case 0:
                resId = R.dimen.diary_page_text_size_xxs;
                break;
            case 1:
                resId = R.dimen.diary_page_text_size_xs;
                break;
            case 2:
                resId = R.dimen.diary_page_text_size_s;
                break;
            case 3:
                resId = R.dimen.diary_page_text_size_m;
                break;
            case 4:
                resId = R.dimen.diary_page_text_size_l;
                break;
            default:
                resId = R.dimen.diary_page_text_size_xl;
                break;
        }

        return resId;
    }

    /**
     * Rewrites a diary's title and its pages so that their wrapped lines are stored with explicit
     * newlines. Constructing it starts the work: the title pass runs on pageTitleView while the
     * pages are loaded. Pages are then fitted one at a time on pageView. onDone fires when the
     * page queue is drained or loading fails, whether or not the title pass has finished.
     */
    public static class PdfTextCR {
        public PdfTextCR(TextView pageTitleView, TextView pageView, DiaryBookVo diary, OnProcessCallback onDone) {
            // re-wrap the title with explicit line breaks when the raw text is missing or has trailing blanks
            if (isEmpty(diary.getRaw())
                    || !diary.getRaw().equals(trimEnd(diary.getRaw()))) {
                // A non-blank raw with trailing blanks is trimmed and made the title again, so
                // wrapping starts from the unwrapped text instead of a previously wrapped title.
                if (isFilled(diary.getRaw())) {
                    diary.setTitle(trimEnd(diary.getRaw()));
                    diary.setRaw(trimEnd(diary.getRaw()));
                }

                TypeFaceUtils.setFont(diary.getFontname(), pageTitleView);
                pageTitleView.setText(trimEnd(diary.getTitle()));
                // Shrinks the title until it fits the view's max lines, then captures every
                // laid-out line. The old title is saved as raw before the wrapped version replaces
                // it, and both are written through the diary helper.
                adjustTextSizeForLimitedLine(pageTitleView,
                        pageTitleView.getMaxLines(),
                        textSize -> {
                            processCRLF(pageTitleView,
                                    false,
                                    processedLines -> {
                                        StringBuilder title = null;
                                        for (String line : processedLines) {
                                            if (title == null) {
                                                title = new StringBuilder();
                                            } else {
                                                title.append("\n");
                                            }
                                            title.append(line);
                                        }

                                        // An empty line list, which happens when the view has no
                                        // layout yet, leaves the diary unchanged.
                                        if (title != null) {
                                            diary.setRaw(diary.getTitle());
                                            diary.setTitle(title.toString());
                                            DBUtils.getDiaryHelper().updateDiaryContentExplicitNewLine(diary);
                                        }
                                    });
                        });
            }

            // Runs without waiting for the title pass; pages are filtered as they arrive and
            // processed once size is called.
            DBUtils.getPageHelper().getDiaryPages(diary, new MultipleItemCallback<PageVo>() {

                // Holds the pages still to be rewritten; processTextCR removes one page per
                // fit-and-capture round trip.
                private final Queue<PageVo> pages = new ArrayDeque<>();

                @Override
                public void addItem(PageVo pageVo) {
                    // A page is queued when its format version is below 11, its raw text is
                    // missing, or its raw text has trailing blanks; a non-blank raw is trimmed and
                    // copied into contents first.
                    if (11 > pageVo.getFormatVer()
                            || isEmpty(pageVo.getRaw())
                            || !pageVo.getRaw().equals(trimEnd(pageVo.getRaw()))) {
                        if (isFilled(pageVo.getRaw())) {
                            pageVo.setContents(trimEnd(pageVo.getRaw()));
                            pageVo.setRaw(trimEnd(pageVo.getRaw()));
                        }
                        pages.add(pageVo);
                    }
                }

                @Override
                public void size(long total) {
                    // Processing starts here with whatever addItem has queued; total is not used.
                    processTextCR(pages, pageView, onDone);
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);
                    // A failed load still reports completion so that the caller's wait ends.
                    onDone.onProcessDone();
                }
            });

        }

        /**
         * Handles one page per call and recurses from the last callback, so pages run strictly one
         * after another on the shared pageView. An empty queue clears the view and reports
         * completion.
         */
        private void processTextCR(Queue<PageVo> pages, TextView pageView, OnProcessCallback onDone) {
            PageVo pageVo = pages.poll();
            if (pageVo == null) {
                pageView.setText(null);

                onDone.onProcessDone();
            } else {
                TypeFaceUtils.setFont(pageVo.getFontname(), pageView);
                // Wrapping is measured with the page's own font and stored size step.
                applyTextsizeDimenFromStep(pageView, pageVo.getContentsTextsize() + CONTENTS_TEXTSIZE_OFFSET);
                if (isFilled(pageVo.getRaw())) {
                    pageVo.setContents(pageVo.getRaw());
                }
                pageView.setText(trimEnd(pageVo.getContents()));
                // The body is shrunk to at most 3 lines, but the capture below pads or cuts to
                // pageView's max lines, so the saved contents has exactly that many lines.
                adjustTextSizeForLimitedLine(pageView,
                        3,
                        textSize -> {
                            processCRLF(pageView,
                                    true,
                                    processedLines -> {
                                        StringBuilder title = null;
                                        for (String line : processedLines) {
                                            if (title == null) {
                                                title = new StringBuilder();
                                            } else {
                                                title.append("\n");
                                            }
                                            title.append(line);
                                        }

                                        if (title != null) {
                                            // raw is filled only when empty, keeping an existing
                                            // unwrapped original.
                                            if (isEmpty(pageVo.getRaw())) {
                                                pageVo.setRaw(pageVo.getContents());
                                            }
                                            pageVo.setContents(title.toString());
                                            DBUtils.getPageHelper().updatePageContentExplicitNewLine(pageVo);
                                        }

                                        // Recursing from inside this callback keeps the next page
                                        // from starting before this page's layout has been read.
                                        processTextCR(pages, pageView, onDone);
                                    });
                        });
            }
        }

        /**
         * Signalled once the page queue is drained or page loading fails.
         */
        public interface OnProcessCallback {
            void onProcessDone();
        }
    }

    /**
     * Screen-dependent sizes held in static fields. Until setScreenSize runs they assume a 1080 px
     * wide, 360 dp screen, or 3 px per dp. setScreenSize derives the px-per-dp factor, margins and
     * diary container size from the real screen. The container layout helpers skip resizing until
     * that has happened.
     */
    public static final class RESOLUTION {
        /**
         * True when the screen is at least 1.9 times taller than wide: 1080x2160 (ratio 2.0) is
         * long, 1080x1920 (about 1.78) is not.
         */
        public static boolean isLongScreen;

        public static int SCREEN_WIDTH_PX = 1080;

        private static final int BASE_SCREEN_WIDTH_DP = 360;
        /**
         * Diary container height per unit of width; a 480 px wide container becomes 652 px tall.
         */
        private static final float RATIO_DIARY_CONTAINER_HEIGHT_PER_WIDTH = 1.3596492f;

        public static void setScreenSize(Configuration config, Point screen) {
            TLog.d("screen",
                    "px(" + screen.x + "," + screen.y + ")",
                    "dp(" + config.screenWidthDp + "," + config.screenHeightDp + ")",
                    "fontScale:" + config.fontScale,
                    "swDp:" + config.smallestScreenWidthDp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TLog.d("screen",
                        "densityDpi:" + config.densityDpi);
            }
            TLog.d("preset",
                    "dp2px:" + DP2PX + ", MARGIN:" + DIARY_CONTAINER_MARGIN + ", WIDTH:" + DIARY_CONTAINER_WIDTH + ", HEIGHT:" + DIARY_CONTAINER_HEIGHT + ", TOPIC MARGIN:" + TOPIC_CONTAINER_MARGIN);

            SCREEN_WIDTH_PX = screen.x;

            isLongScreen = ((double) screen.y / screen.x) >= 1.9;

            // Taken from the real width and the configuration's dp width, so 1440 px across 411 dp
            // gives about 3.5 px per dp.
            DP2PX = SCREEN_WIDTH_PX
                    /
                    (float) config.screenWidthDp;

            DIARY_CONTAINER_MARGIN = dp2px(DIMEN_DIARY_CONTAINER_MARGIN_DP);
            TOPIC_CONTAINER_MARGIN = dp2px(DIMEN_TOPIC_CONTAINER_MARGIN_DP);

            // Three containers span the screen width, so a 1440 px screen gives 480 px each.
            DIARY_CONTAINER_WIDTH = SCREEN_WIDTH_PX / 3;
            DIARY_CONTAINER_HEIGHT = (int) (DIARY_CONTAINER_WIDTH * RATIO_DIARY_CONTAINER_HEIGHT_PER_WIDTH);

            TLog.d("result",
                    "dp2px:" + DP2PX + ", MARGIN:" + DIARY_CONTAINER_MARGIN + ", WIDTH:" + DIARY_CONTAINER_WIDTH + ", HEIGHT:" + DIARY_CONTAINER_HEIGHT + ", TOPIC MARGIN:" + TOPIC_CONTAINER_MARGIN);
        }

        /**
         * Doubles only the extra line spacing on long screens and keeps the multiplier.
         */
        public static void applyLongScreenLineSpacing(TextView textView) {
            if (isLongScreen
                    && textView != null) {
                textView.setLineSpacing(
                        textView.getLineSpacingExtra() * 2,
                        textView.getLineSpacingMultiplier());
            }
        }

        /**
         * Must stay declared before the margin fields, whose initializers call dp2px, because
         * static fields initialize in textual order; the default of 3 px per dp gives margins of 9
         * and 24 px.
         */
        private static float DP2PX = SCREEN_WIDTH_PX
                /
                (float) BASE_SCREEN_WIDTH_DP;

        /**
         * Truncates the result, so 3 dp at 3.5 px per dp gives 10 px.
         */
        public static int dp2px(double dp) {
            return (int) (dp * DP2PX);
        }

        /**
         * Uses the fixed 360 dp base width instead of the derived factor, so 540 px on a 1080 px
         * screen gives 180.
         */
        public static double px2dp(double px) {
            return BASE_SCREEN_WIDTH_DP * px / (double) SCREEN_WIDTH_PX;
        }

        /**
         * Defaults until setScreenSize runs; isSet tells them apart by the initial height of 465.
         */
        public static int DIARY_CONTAINER_WIDTH = 342;
        public static int DIARY_CONTAINER_HEIGHT = 465;

        private static final int DIMEN_DIARY_CONTAINER_MARGIN_DP = 3;

        private static int DIARY_CONTAINER_MARGIN = dp2px(DIMEN_DIARY_CONTAINER_MARGIN_DP);

        private static final int DIMEN_TOPIC_CONTAINER_MARGIN_DP = 8;

        private static int TOPIC_CONTAINER_MARGIN = dp2px(DIMEN_TOPIC_CONTAINER_MARGIN_DP);

        // true once setScreenSize has replaced the default height
        private static boolean isSet() {
            return 465 != DIARY_CONTAINER_HEIGHT;
        }

        public static void applyLayoutDiaryContainer(View v) {
            applyLayoutDiaryContainer(v, 1, 1);
            applyDiaryPaddingPeoples(v);
        }

        /**
         * Does nothing before setScreenSize. The factors multiply the container size, so 2 and 1
         * give a double-width, single-height cell; a view without layout params gets new ones.
         */
        public static void applyLayoutDiaryContainer(View v, int widthFactor, int heightFactor) {
            if (!isSet()) {
                return;
            }

            ViewGroup.LayoutParams params = v.getLayoutParams();

            if (params == null) {
                params = new ViewGroup.LayoutParams(0, 0);
                v.setLayoutParams(params);
            }

            params.width = DIARY_CONTAINER_WIDTH * widthFactor;
            params.height = DIARY_CONTAINER_HEIGHT * heightFactor;
        }

        /**
         * Unlike applyLayoutDiaryContainer, padding is applied even before setScreenSize, using
         * the default 3 dp margin.
         */
        public static void applyDiaryPaddingPeoples(View v) {
                v.setPadding(
                        DIARY_CONTAINER_MARGIN,
                        DIARY_CONTAINER_MARGIN,
                        DIARY_CONTAINER_MARGIN,
                        DIARY_CONTAINER_MARGIN);
        }

        public static void applyDiaryPaddingTopics(View v) {
            v.setPadding(
                    TOPIC_CONTAINER_MARGIN,
                    0,
                    TOPIC_CONTAINER_MARGIN,
                    0);
        }

        /**
         * Full screen width, with a height of at least that width, so the image is never shorter
         * than a square; the view must already have layout params.
         */
        public static void applyLayoutCustomImage(View v, int customHeight) {
            v.getLayoutParams().width = SCREEN_WIDTH_PX;
            v.getLayoutParams().height = Math.max(customHeight, SCREEN_WIDTH_PX);
        }

    }

    /**
     * Builds and opens in-app links with the tld scheme and a diary or activity authority.
     */
    public static class TLD_URI {
        public static final String BLANK_WEB_LINK = "http://about:blank";
        public static final String SCHEME = "tld";
        public static final String AUTHORITY_DIARY = "diary";
        public static final String AUTHORITY_ACTIVITY = "activity";
        public static final String VALUE_TYPE = "type";

        /**
         * tld links are routed inside the app. Diary links open DiaryActivity with the first path
         * segment as the key and an optional second as the page. Activity links open the named
         * screen with the type query value. Other schemes go to callViewActivity, while an unknown
         * tld authority or an empty path does nothing.
         */
        public static void openLinkUri(BaseCompatActivity activity, Uri uri) {
            if (SCHEME.equals(uri.getScheme())) {
                // String.valueOf turns a null authority into "null", so the switch cannot throw
                // NullPointerException.
                switch (String.valueOf(uri.getAuthority())) {
                    case AUTHORITY_DIARY:
                        List<String> pathSegments = uri.getPathSegments();

                        if (DiaryUtils.isEmpty(pathSegments)) {
                            break;
                        }

                        activity.callActivity(DiaryActivity.makeKeyIntent(activity,
                                pathSegments.get(0),
                                pathSegments.size() > 1
                                        ? pathSegments.get(1)
                                        : null));
                        break;
                    case AUTHORITY_ACTIVITY:
                        pathSegments = uri.getPathSegments();

                        if (DiaryUtils.isEmpty(pathSegments)) {
                            break;
                        }

                        ACTIVITY_NAMES.openActivity(activity,
                                pathSegments.get(0),
                                uri.getQueryParameter(VALUE_TYPE));
                        break;
                }
            } else {
                activity.callViewActivity(uri);
            }
        }

        public static Uri buildDiaryUri(String diaryKey) {
            return buildDiaryUri(diaryKey, null);
        }

        /**
         * A blank pageOrder is left out, so key k with order 3 gives the path k/3, and without an
         * order just k.
         */
        public static Uri buildDiaryUri(String diaryKey, String pageOrder) {
            Uri.Builder builder = new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(AUTHORITY_DIARY)
                    .appendPath(diaryKey);

            if (!DiaryUtils.isEmpty(pageOrder)) {
                builder.appendPath(pageOrder);
            }

            return builder.build();
        }

        public static Uri buildActivityUri(String activityName) {
            Uri.Builder builder = new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(AUTHORITY_ACTIVITY)
                    .appendPath(activityName);
            return builder.build();
        }

        public static Uri buildActivityUri(String activityName, String diaryType) {
            Uri.Builder builder = new Uri.Builder()
                    .scheme(SCHEME)
                    .authority(AUTHORITY_ACTIVITY)
                    .appendPath(activityName)
                    .appendQueryParameter(VALUE_TYPE, diaryType);
            return builder.build();
        }
    }

    /**
     * Builds web links that carry diary, page, activity and type as query parameters on a fixed
     * base, and routes incoming ones back into the app.
     */
    public static class TLD_DLINK {
        public static final String KEY_DIARY_ID = "diary";
        public static final String KEY_PAGE_ID = "page";
        public static final String KEY_ACTIVITY_NAME = "activity";
        public static final String KEY_TYPE = "type";

        /**
         * Copies scheme, authority and path from the base so that each caller appends query
         * parameters to a fresh builder.
         */
        private static Uri.Builder getBuilder() {
            Uri cloudFunctionUrl = Uri.parse("https://links.example/store");
            return new Uri.Builder()
                    .scheme(cloudFunctionUrl.getScheme())
                    .authority(cloudFunctionUrl.getAuthority())
                    .path(cloudFunctionUrl.getPath())
                    ;
        }

        public static Uri buildDiaryDeepLink(DiaryBookVo diary, PageVo page) {
            Uri.Builder builder = getBuilder();

            builder.appendQueryParameter(KEY_DIARY_ID, diary.getKey());

            if (page != null) {
                builder.appendQueryParameter(KEY_PAGE_ID, page.getKey());
            }

            return builder.build();
        }

        public static Uri buildActivityDeepLink(String activityName) {
            Uri.Builder builder = getBuilder();

            builder.appendQueryParameter(KEY_ACTIVITY_NAME, activityName);
            return builder.build();
        }

        public static Uri buildActivityDeepLink(String activityName, String diaryType) {
            Uri.Builder builder = getBuilder();

            builder.appendQueryParameter(KEY_ACTIVITY_NAME, activityName);
            builder.appendQueryParameter(KEY_TYPE, diaryType);
            return builder.build();
        }

        /**
         * A diary key takes priority; only links without one are treated as activity links, and a
         * missing activity name is ignored by openActivity.
         */
        public static void openDynamicLink(BaseCompatActivity activity, Uri deepLink) {
            // check key
            String diaryKey = deepLink.getQueryParameter(KEY_DIARY_ID);
            if (isFilled(diaryKey)) {
                activity.callActivity(DiaryActivity.makeKeyIntent(activity, diaryKey, deepLink.getQueryParameter(KEY_PAGE_ID)));
            } else {
                ACTIVITY_NAMES.openActivity(activity, deepLink.getQueryParameter(KEY_ACTIVITY_NAME), deepLink.getQueryParameter(KEY_TYPE));
            }
        }
    }

    /**
     * Names accepted in activity links and mapped to screens by openActivity; they must match the
     * names placed in links through buildActivityUri and buildActivityDeepLink.
     */
    public static final class ACTIVITY_NAMES {
        public static final String ACTIVITY_FRIENDS_BILLING = "FriendsSubscribeBillingActivity";
        @Deprecated
        public static final String ACTIVITY_TOPIC_DIARY_CREATE = "TopicDiaryCreate";
        public static final String ACTIVITY_SHARED_DIARY_CREATE = "SharedDiaryCreate";
        public static final String ACTIVITY_PRINTBOOK = "PrintBookActivity";
        public static final String ACTIVITY_CAPTEEN = "CapTeen";
        public static final String ACTIVITY_EVENT_DIARY_LIST = "event";
        public static final String ACTIVITY_MONTHLY_DIARY_LIST = "MonthlyDiaryListActivity";


        /**
         * Null or unknown names do nothing. The deprecated topic-create name still opens shared
         * diary creation, and diaryType is passed on only for the event list.
         */
        public static void openActivity(BaseCompatActivity activity, String activityName, String diaryType) {
            if (activityName == null) {
                return;
            }

            switch (activityName) {
                case ACTIVITY_FRIENDS_BILLING:
                    activity.callActivity(FriendsSubscribeBillingActivity.class);
                    break;
                case ACTIVITY_TOPIC_DIARY_CREATE:
                case ACTIVITY_SHARED_DIARY_CREATE:
                    activity.callActivity(CreateSharedDiaryActivity.class);
                    break;
                case ACTIVITY_PRINTBOOK:
                    activity.callActivity(PrintBookActivity.class);
                    break;
                case ACTIVITY_CAPTEEN:
                    activity.callActivity(CapTeenDiariesActivity.class);
                    break;
                case ACTIVITY_EVENT_DIARY_LIST:
                    activity.callActivity(EventListActivity.makeIntent(activity, diaryType));
                    break;
                case ACTIVITY_MONTHLY_DIARY_LIST:
                    activity.callActivity(MonthlyDiaryListActivity.class);
                    break;
            }
        }
    }

    /**
     * Ascending by seq.
     */
    public static class SeqComparator implements Comparator<Sequenced> {
        @Override
        public int compare(Sequenced lhs, Sequenced rhs) {
            return DiaryUtils.compareLong(lhs.getSeq(), rhs.getSeq());
        }
    }

    /**
     * Two previews sort by last update, newest first; any other pair sorts by diary type,
     * ascending.
     */
    public static class DiaryComparatorUpdated implements Comparator<Diary> {

        @Override
        public int compare(Diary lhs, Diary rhs) {
            if (lhs instanceof DiaryPreviewVo
                    && rhs instanceof DiaryPreviewVo) {
                return DiaryUtils.compareLong(((DiaryPreviewVo) rhs).getLastUdt(), ((DiaryPreviewVo) lhs).getLastUdt());
            }
            return DiaryUtils.compareLong(lhs.getDiaryType(), rhs.getDiaryType());
        }
    }

    /**
     * Most scraps first; ties fall back to oldest upload first through the parent.
     */
    public static class ComparatorScrap extends ComparatorPageUploaded {

        @Override
        public int compare(PageVo lhs, PageVo rhs) {
            int result = DiaryUtils.compareLong(rhs.getScrapnums(), lhs.getScrapnums());
            return result == 0 ? super.compare(lhs, rhs) : result;
        }
    }

    /**
     * Most likes first; ties fall back to oldest upload first.
     */
    public static class ComparatorLike extends ComparatorPageUploaded {

        @Override
        public int compare(PageVo lhs, PageVo rhs) {
            int result = DiaryUtils.compareLong(rhs.getLikenums(), lhs.getLikenums());
            return result == 0 ? super.compare(lhs, rhs) : result;
        }
    }

    /**
     * Most comments first; ties fall back to oldest upload first.
     */
    public static class ComparatorComment extends ComparatorPageUploaded {

        @Override
        public int compare(PageVo lhs, PageVo rhs) {
            int result = DiaryUtils.compareLong(rhs.getCommentnums(), lhs.getCommentnums());
            return result == 0 ? super.compare(lhs, rhs) : result;
        }
    }

    /**
     * Newest upload first.
     */
    public static class ComparatorPageUploadedReverse implements Comparator<PageVo> {

        @Override
        public int compare(PageVo lhs, PageVo rhs) {
            return DiaryUtils.compareLong(rhs.getUploaded(), lhs.getUploaded());
        }
    }

    /**
     * Oldest upload first; also the tie-breaker for the count comparators.
     */
    public static class ComparatorPageUploaded implements Comparator<PageVo> {

        @Override
        public int compare(PageVo lhs, PageVo rhs) {
            return DiaryUtils.compareLong(lhs.getUploaded(), rhs.getUploaded());
        }
    }

    /**
     * Flow layout on a RelativeLayout. Subclasses add children in buildChildViews, and after
     * measurement each child is chained to the right of the previous one. A new row, placed below
     * the first view of the previous row, starts when a child would overflow, is a line-feed view,
     * or the column limit is reached.
     */
    public abstract static class RelativeLayoutAligner {

        /**
         * Invisible 1 px wide marker that forces a row break; heightDP is passed unchanged as the
         * layout height.
         */
        public static class LineFeedView extends View {
            public LineFeedView(Context context, int id, int heightDP) {
                super(context);
                this.setLayoutParams(new ViewGroup.LayoutParams(1, heightDP));
                this.setId(id);
            }
        }

        final RelativeLayout mRelativeLayout;

        /**
         * Maximum number of children per row; the row breaks once this many are placed even if
         * space remains.
         */
        final int COL_LIMIT;

        public RelativeLayoutAligner(RelativeLayout relativeLayout) {
            this(relativeLayout, 10);
        }

        /**
         * Clears the layout, lets the subclass add children, then posts the alignment so that
         * measured widths are available. buildChildViews runs inside this constructor, before the
         * subclass constructor body, so fields that body assigns are not yet set when it runs.
         */
        public RelativeLayoutAligner(RelativeLayout relativeLayout, int columnLimit) {
            relativeLayout.removeAllViews();

            this.mRelativeLayout = relativeLayout;

            this.COL_LIMIT = columnLimit;

            buildChildViews();

            RelativeLayoutAligner self = this;
            this.mRelativeLayout.post(() -> self.alignChildViews());
        }

        /**
         * Skips views that already have a parent, which also keeps the same view from being added
         * twice.
         */
        public void addChildView(View view) {
            if (view.getParent() == null) {
                this.mRelativeLayout.addView(view);
            }
        }

        /**
         * id must be unique among the children, because row rules refer to views by id.
         */
        public void addLineFeedView(int id, int height) {
            this.mRelativeLayout.addView(new LineFeedView(this.mRelativeLayout.getContext(), id, height));
        }

        // hold and align child views on relative layout
        private void alignChildViews() {
            // Width available for children inside the layout's horizontal padding.
            int containerWidth = this.mRelativeLayout.getMeasuredWidth() - mRelativeLayout.getPaddingLeft() - mRelativeLayout.getPaddingRight();

            int currentRowWidth = 0;
            int currentColCount = 0;
            int nextRowAnchorViewId = 0;
            int previousViewId = 0;

            for (int i = 0; i < mRelativeLayout.getChildCount(); i++) {
                View child = mRelativeLayout.getChildAt(i);
                // Built from the static type ViewGroup.LayoutParams, so only width and height
                // carry over and rules from any earlier pass are dropped.
                RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(child.getLayoutParams());

                int nextViewWidth = child.getMeasuredWidth();

                // Example with 300 px of room and widths 100, 120 and 90: the first starts a row,
                // the second fits beside it at 220, and the third would reach 310, so it starts a
                // new row below the first.
                if (currentRowWidth == 0
                        || (currentRowWidth + nextViewWidth) > containerWidth
                        || child instanceof LineFeedView
                        || COL_LIMIT <= currentColCount) {
                    // 현 열의 너비가 초기값이거나 (즉, 현열의 첫 타자인 경우) 넓이를 초과해서 기존 열의 바로 아래에 놓아야 하는 경우, 기존 열 하단에 뷰 위치 재세팅
                    nextParams.addRule(RelativeLayout.BELOW, nextRowAnchorViewId);

                    // a line feed fills the whole row
                    if (child instanceof LineFeedView) {
                        nextViewWidth = containerWidth;
                    }
                    currentRowWidth = nextViewWidth;
                    currentColCount = 1;
                    // 새로운 기준 뷰로 갱신
                    nextRowAnchorViewId = child.getId();
                } else {
                    // END_OF exists only from API 17, so RIGHT_OF is also added for every version;
                    // ALIGN_TOP and ALIGN_BOTTOM give each view the same vertical extent as its
                    // left neighbour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        nextParams.addRule(RelativeLayout.END_OF, previousViewId);
                    }

                    nextParams.addRule(RelativeLayout.RIGHT_OF, previousViewId);
                    nextParams.addRule(RelativeLayout.ALIGN_TOP, previousViewId);
                    nextParams.addRule(RelativeLayout.ALIGN_BOTTOM, previousViewId);
                    currentRowWidth += nextViewWidth;
                    ++currentColCount;
                }
                // Each child needs its own id, because the next child's rules point to this one by
                // id.
                previousViewId = child.getId();

                child.setLayoutParams(nextParams);
            }
        }

        /**
         * Called once from the constructor after the layout is cleared; add children in display
         * order with addChildView and addLineFeedView.
         */
        public abstract void buildChildViews();
    }
}

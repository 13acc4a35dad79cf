/*
 * Loads images into ImageViews through Glide from Firebase Storage paths, http URLs, "#" colour
 * strings, local files or URIs and drawable resources, and reads or writes Storage objects through
 * callbacks. The main loadImage overload picks a route from the form of the path: an empty path
 * falls back to a resource, "#..." becomes a ColorDrawable, "http..." loads as a Uri, and anything
 * else resolves as a child of the shared root reference baseRef. The convenience overloads,
 * cacheImage and loadThemeImage all end in that method. The make*Path builders produce the Storage
 * keys that getImageUri, putStream and getBitmap take.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;

import kr.co.tordetor.threelinediary.GlideApp;
import kr.co.tordetor.threelinediary.GlideRequest;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.GlideBlurTransformation;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class StorageHelper {
    protected static final String KEY_VALUE_USERS_PROFILE = "profile";
    protected static final String KEY_VALUE_DIARY_COVER = "cover";
    protected static final String BADGE_FILE_EXTENSION = ".png";
    protected static final String POSTFIX_FILE_EXTENSION = ".jpg";
    /**
     * File-name suffixes for the same image id: for example "_s.jpg" marks the thumbnail and
     * "_r.jpg" the resized copy, while a plain ".jpg" marks the full image.
     */
    protected static final String POSTFIX_FILE_EXTENSION_RESIZED = "_r.jpg";
    protected static final String POSTFIX_FILE_EXTENSION_THUMBNAIL = "_s.jpg";

    protected static final String REFERENCE_PATH_USERS = "users";
    protected static final String REFERENCE_PATH_APP_PREFERENCE = "appPreference";
    protected static final String REFERENCE_PATH_STORES = "stores";
    protected static final String REFERENCE_PATH_BADGE_MONTHLY = "badgeMonthly";
    protected static final String REFERENCE_PATH_BADGE_YEARLY = "badgeYearly";

    /**
     * Root reference of the default Storage bucket, created once when the class loads; every
     * relative path in this class is resolved with baseRef.child(path).
     */
    protected final static StorageReference baseRef = FBCommon.getStorageInstance().getReference();

    /**
     * Clears the view when there is no context or no path; otherwise it shows the view and loads
     * with the path itself as the cache signature, returning true whatever cacheImage reports.
     */
    public static boolean loadThemeImage(ImageView target, String path) {
        if (target.getContext() == null || DiaryUtils.isEmpty(path)) {
            target.setImageDrawable(null);
            return false;
        }

        target.setVisibility(View.VISIBLE);
        cacheImage(target, path);

        return true;
    }

    public static boolean loadImage(ImageView target, String path) {
        // Overloads that omit an argument pass 0 for a drawable (meaning none), null for the
        // signature, false for fade-in and null for the listener.
        return loadImage(target, path, null, 0, 0, false, null);
    }

    public static boolean loadImage(ImageView target, String path, int resId) {
        return loadImage(target, path, null, 0, resId, false, null);
    }

    public static boolean loadImage(ImageView target, String path, String signature) {
        return loadImage(target, path, signature, 0, 0, false, null);
    }

    public static boolean loadImage(ImageView target, String path, String signature, int resErrorId, int resId) {
        return loadImage(target, path, signature, resErrorId, resId, false, null);
    }

    public static boolean loadImage(ImageView target, String path, String signature, int resId) {
        return loadImage(target, path, signature, 0, resId, false, null);
    }

    public static boolean loadImage(ImageView target, String path, String signature, int resId, boolean fadeIn) {
        return loadImage(target, path, signature, 0, resId, fadeIn, null);
    }

    /**
     * Forwards its resId into the main method's placeholder slot and its resErrorId into the error
     * slot, in that order.
     */
    public static boolean loadImage(ImageView target, String path, String signature, int resId, int resErrorId, RequestListener<Drawable> callback) {
        return loadImage(target, path, signature, resId, resErrorId, false, callback);
    }

    /**
     * Forwards its resErrorId as the main method's resId, so it serves as the error drawable and
     * also as the fallback for an empty path.
     */
    public static boolean loadImage(ImageView target, String path, String signature, int resErrorId, RequestListener<Drawable> callback) {
        return loadImage(target, path, signature, 0, resErrorId, false, callback);
    }

    public static boolean loadImage(ImageView target, String path, String signature, int resErrorId, int resId, boolean fadeIn, RequestListener<Drawable> callback) {
        // With no context or an empty path, resId is shown directly because it is the same
        // drawable used when a load fails.
        if (target.getContext() == null || DiaryUtils.isEmpty(path)) {
            if (resId != 0) {
                loadResource(target, resId);
            }
            return false;
        }

        // Returns false without touching the view, so whatever image it showed before stays.
        if (target.getContext() instanceof Activity && (((Activity) target.getContext()).isFinishing())) {
            return false;
        }

        // Colour strings are checked before URLs, so "#80FF0000" is drawn as a half-transparent
        // red ColorDrawable and never reaches Glide.
        if (isColorValue(path)) {
            return loadColorValue(target, path);
        }

        try {
            GlideRequest request = GlideApp.with(target.getContext()).load(isURLLink(path) ? Uri.parse(path) : baseRef.child(path));

            // Paths under "stores" always use the path as their signature and ignore the signature
            // argument; other paths get the caller's signature only when it is non-null. Glide
            // builds its cache key from the signature, so a new signature forces a fresh fetch.
            if (isStorePath(path)) {
                request = request.signature(new ObjectKey(path));
            } else if (signature != null) {
                request = request.signature(new ObjectKey(signature));
            }

            // The parameter named resErrorId becomes the placeholder shown while loading, and
            // resId becomes the drawable shown when the load fails.
            if (resErrorId != 0) {
                request = request.placeholder(resErrorId);
            }

            if (resId != 0) {
                request = request.error(resId);
            }

            if (fadeIn) {
                request = request.transition(DrawableTransitionOptions.withCrossFade());
            }

            if (callback != null) {
                request = request.listener(callback);
            }

            // DATA caches the fetched source bytes rather than the transformed result. Failures
            // during the asynchronous load are not caught below; they reach the error drawable and
            // the listener.
            request.diskCacheStrategy(DiskCacheStrategy.DATA).into(target);

            return true;
        } catch (Exception e) {
            TLog.e("loadImage", e);
        }

        return false;
    }

    /**
     * A GIF is blurred from its first frame. Drawables that are neither GIF nor bitmap, such as a
     * ColorDrawable, leave the view empty.
     */
    public static void loadBlurDrawable(ImageView target, Drawable drawable) {
        if (drawable instanceof GifDrawable) {
            loadBlurBitmap(target, ((GifDrawable) drawable).getFirstFrame());
        } else if (drawable instanceof BitmapDrawable) {
            loadBlurBitmap(target, ((BitmapDrawable) drawable).getBitmap());
        } else {
            target.setImageDrawable(null);
        }
    }

    public static boolean loadBlurBitmap(ImageView target, Bitmap bitmap) {
        if (target.getContext() == null || (target.getContext() instanceof Activity && (((Activity) target.getContext()).isFinishing()))) {
            return false;
        }

        // Glide applies GlideBlurTransformation to the bitmap. Any exception thrown while setting
        // up the request clears the view and returns false.
        try {
            GlideApp.with(target.getContext())
                    .load(Bitmap.createBitmap(bitmap))
                    .transform(new GlideBlurTransformation(target.getContext()))
                    .into(target);

            return true;
        } catch (Exception e) {
            TLog.e("loadResource", e);
            target.setImageDrawable(null);
        }

        return false;
    }

    /**
     * Sets the resource synchronously without Glide, so it is not cached and has no transition.
     */
    public static boolean loadResource(ImageView target, int resId) {
        if (target.getContext() == null || (target.getContext() instanceof Activity && (((Activity) target.getContext()).isFinishing()))) {
            return false;
        }

        target.setImageResource(resId);

        return true;
    }

    public static boolean loadColorValue(ImageView target, String path) {
        if (target.getContext() == null || (target.getContext() instanceof Activity && (((Activity) target.getContext()).isFinishing())) || DiaryUtils.isEmpty(path)) {
            return false;
        }

        try {
            // Color.parseColor accepts #RRGGBB or #AARRGGBB. Any other form throws, and the catch
            // below clears the view.
            target.setImageDrawable(new ColorDrawable(Color.parseColor(path)));

            return true;
        } catch (Exception e) {
            TLog.e("loadColorValue", e);
            target.setImageDrawable(null);
        }

        return false;
    }

    /**
     * Uses the path as the signature, so repeated loads of one path share a single cache entry.
     */
    public static boolean cacheImage(ImageView target, String path) {
        return cacheImage(target, path, 0, 0);
    }

    public static boolean cacheImage(ImageView target, String path, int resErrorId, int resId) {
        // The 5-argument overload receives resErrorId as the placeholder and resId as the error
        // drawable.
        return loadImage(target, path, path, resErrorId, resId);
    }

    public static boolean loadImageFile(ImageView target, File file) {
        // Rejects missing or zero-length files before converting them to a content Uri with
        // DiaryUtils.getUriFromFile.
        if (target.getContext() == null || file == null || !file.exists() || file.length() <= 0) {
            return false;
        }

        return loadImageUri(target, DiaryUtils.getUriFromFile(target.getContext(), file));
    }

    public static boolean loadImageUri(ImageView target, Uri path) {
        if (target.getContext() == null || (target.getContext() instanceof Activity && (((Activity) target.getContext()).isFinishing())) || path == null) {
            return false;
        }

        try {
            // dontTransform shows the image without the usual fit or crop transform, and it fades
            // in with a cross-fade.
            GlideApp.with(target.getContext())
                    .load(path)
                    .dontTransform()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(target);

            return true;
        } catch (Exception e) {
            TLog.e("cacheImage-Uri", e);
        }

        return false;
    }

    /**
     * Resolves a download Uri for the given path. If resolution fails, it falls back to a fixed
     * icon URL chosen by whether the device language is Korean.
     */
    public static void getDynamicLinkPreviewUri(String path, SimpleObjectCallback<Uri> callback) {
        TLog.d("getDynamicLinkPreviewUri", "request diary cover image ", path);

        // Only getItem and onException are overridden here. invalidParams and invalidResult keep
        // SingleItemCallback's own handling, so the fallback icon is used only when the
        // download-URL task fails.
        StorageHelper.getImageUri(path, new SingleItemCallback<Uri>() {
            @Override
            public void getItem(Uri uri) {
                callback.getObject(uri);
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                if (FBCommon.Langcode.isDeviceLangCodeDefaultKorean()) {
                    callback.getObject(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET.appspot.com/o/appPreference%2Ftest%2Ficon_ko.png?alt=media&token=YOUR_DOWNLOAD_TOKEN_KO"));
                } else {
                    callback.getObject(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET.appspot.com/o/appPreference%2Ftest%2Ficon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
                }
            }
        });
    }

    public static void getImageUri(String path, SingleItemCallback<Uri> callback) {
        // Empty and colour paths are rejected as invalid parameters. URLs are handed back at once
        // on the calling thread. Any other path needs an asynchronous getDownloadUrl call against
        // Storage.
        if (DiaryUtils.isEmpty(path) || isColorValue(path)) {
            callback.invalidParams("path");
        } else if (isURLLink(path)) {
            callback.getItem(Uri.parse(path));
        } else {
            baseRef.child(path)
                    .getDownloadUrl()
                    .addOnCompleteListener(task -> {
                        // A successful task with a null result is reported through
                        // invalidResult(path). A failed task is passed whole to onException.
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                callback.getItem(task.getResult());
                            } else {
                                callback.invalidResult(path);
                            }
                        } else {
                            callback.onException(task);
                        }
                    });
        }
    }

    /**
     * Uploads the stream to the path. On success the callback receives the stored object's full
     * path taken from the upload metadata.
     */
    public static void putStream(String path, InputStream stream, SingleItemCallback<String> callback) {
        if (DiaryUtils.isEmpty(path)) {
            callback.invalidParams("path");
        } else {
            baseRef.child(path)
                    .putStream(stream)
                    .addOnCompleteListener(task -> {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }

                        if (task.isSuccessful()) {
                            // Success alone is not enough: a null result or null metadata is
                            // reported as invalidResult(path).
                            if (task.getResult() != null && task.getResult().getMetadata() != null) {
                                callback.getItem(task.getResult().getMetadata().getPath());
                            } else {
                                callback.invalidResult(path);
                            }
                        } else {
                            callback.onException(task);
                        }
                    });
        }
    }

    /**
     * Joins its parts with "/", so imageId "123" and userId "u1" give the parts users, u1 and
     * profile123.jpg.
     */
    public static String makeProfilePath(String imageId, String userId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, KEY_VALUE_USERS_PROFILE + imageId + POSTFIX_FILE_EXTENSION);
    }

    public static String makeProfileThumbPath(String imageId, String userId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, KEY_VALUE_USERS_PROFILE + imageId + POSTFIX_FILE_EXTENSION_THUMBNAIL);
    }

    /**
     * Cover images sit one level deeper, under the diary id, for example users/u1/d1/cover123.jpg.
     */
    public static String makeCoverPath(String imageId, String userId, String diaryId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, diaryId, KEY_VALUE_DIARY_COVER + imageId + POSTFIX_FILE_EXTENSION);
    }

    public static String makeCoverThumbPath(String imageId, String userId, String diaryId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, diaryId, KEY_VALUE_DIARY_COVER + imageId + POSTFIX_FILE_EXTENSION_THUMBNAIL);
    }

    /**
     * pageId and imageId are joined with no separator, so page "p1" with image "i2" gives the file
     * name "p1i2.jpg" in the diary's folder.
     */
    public static String makePageImagePath(String imageId, String userId, String diaryId, String pageId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, diaryId, pageId + imageId + POSTFIX_FILE_EXTENSION);
    }

    @Deprecated
    public static String makePageImageResizedPath(String imageId, String userId, String diaryId, String pageId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, diaryId, pageId + imageId + POSTFIX_FILE_EXTENSION_RESIZED);
    }

    /**
     * Same name as the page image with "_s.jpg" in place of ".jpg", for example "p1i2_s.jpg".
     */
    public static String makePageImageThumbPath(String imageId, String userId, String diaryId, String pageId) {
        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_USERS, userId, diaryId, pageId + imageId + POSTFIX_FILE_EXTENSION_THUMBNAIL);
    }

    /**
     * Returns null for an empty key; otherwise it builds appPreference/badgeMonthly/<key>.png.
     */
    public static String makeBadgeMonthlyPath(String key) {
        if (DiaryUtils.isEmpty(key)) {
            return null;
        }

        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_APP_PREFERENCE, REFERENCE_PATH_BADGE_MONTHLY, key + BADGE_FILE_EXTENSION);
    }

    public static String makeBadgeYearlyPath(String key) {
        if (DiaryUtils.isEmpty(key)) {
            return null;
        }

        return DiaryUtils.joinStrings("/", false, REFERENCE_PATH_APP_PREFERENCE, REFERENCE_PATH_BADGE_YEARLY, key + BADGE_FILE_EXTENSION);
    }

    public static boolean isURLLink(String path) {
        return path.toLowerCase().startsWith("http");
    }

    public static boolean isColorValue(String path) {
        // The check is case-sensitive and looks only at the first character.
        return path.startsWith("#");
    }

    public static boolean isStorePath(String path) {
        // This is a plain prefix match, so any path beginning with "stores" qualifies.
        return path.startsWith(REFERENCE_PATH_STORES);
    }

    /**
     * Always treats the path as a Storage key; URLs and colour strings are not handled. When the
     * Activity is finishing it returns without calling the callback at all.
     */
    public static void getBitmap(Context context, String path, String signature, SingleItemCallback<Bitmap> callback) {
        if (DiaryUtils.isEmpty(path)) {
            callback.invalidParams("path");
            return;
        }

        if (context instanceof Activity && (((Activity) context).isFinishing())) {
            return;
        }

        try {
            GlideRequest<Bitmap> target = GlideApp.with(context).asBitmap().load(baseRef.child(path));

            if (signature != null) {
                target.signature(new ObjectKey(signature));
            }

            // Only onResourceReady is overridden, so a load that fails asynchronously never
            // reaches the callback. Only exceptions thrown while the request is being built reach
            // onException.
            target.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    callback.getItem(resource);
                }
            });
        } catch (Exception e) {
            TLog.e("getBitmap", e);
            callback.onException(e);
        }
    }
}

/*
 * Static logger that writes to Android Log under one fixed tag. An error call builds its text from
 * the message and then each parameter, which appendStringFromObject renders with formats for
 * Firebase, billing, ads, Gson, Android and collection types. It then appends a short trace of the
 * calling frames, found by skipping TLog's own frames on a fresh stack. Debug calls reach an empty
 * method and produce no output. The shared allowLineFeed flag decides whether newlines inside
 * String parameters are escaped.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import kr.co.tordetor.threelinediary.LangProperties;
import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;

public class TLog {
    private static final String TAG = "JJ_DEV_JJ";
    /**
     * Number of caller frames shown after the first one, so the default trace shows up to four
     * frames.
     */
    private static final int DEFAULT_DEPTH = 3;
    private static long mInitializedTimeStamp;
    private static long mLatestTimeStamp;
    /**
     * When false, each '\n' in a String parameter is written as a backslash followed by n, so one
     * log entry stays on one line.
     */
    private static boolean allowLineFeed = false;

    public static void setAllowLineFeed(boolean allowLineFeed) {
        TLog.allowLineFeed = allowLineFeed;
    }

    /**
     * Records the start time; the two d calls reach the empty debug method, so the timestamp is
     * the only effect.
     */
    public static void init() {

        mInitializedTimeStamp = System.currentTimeMillis();

        d("\n\n\n\n\n\n\n\n\n\n");
        d("init BUILD_TYPE: release");
    }

    public static void d(String msg, Object... params) {
        d(DEFAULT_DEPTH, msg, params);
    }

    // Debug logging is disabled in this build.
    public static void d(int depth, String msg, Object... params) {
    }

    /**
     * The exception is passed as a parameter under the label "Exception", so the Throwable branch
     * writes its message and stack frames.
     */
    public static void e(Exception e) {
        e("Exception", e);
    }

    public static void e(String msg, Object... params) {
        e(DEFAULT_DEPTH, msg, params);
    }

    public static void e(int depth, String msg, Object... params) {
        // The full text, with parameters and caller trace, is built before logging, so depth only
        // changes how many caller frames follow.
        Log.e(TAG, buildParamsMessage(depth, msg, params));
    }

    private static String printStackTraceElement(StackTraceElement e) {
        return String.format(Locale.getDefault(), "(%s.%s:%d)", e.getClassName().substring(
                e.getClassName().lastIndexOf('.') + 1), e.getMethodName(), e.getLineNumber());
    }

    private static String buildCallerTraceInfo(int depth) {

        // A negative depth adds no trace; depth 0 still adds the first caller frame.
        if(depth < 0) {
            return "";
        }

        // The Throwable is created only to capture the current stack; TLog's own frames are
        // recognised by their class name.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Index of the first frame outside TLog; -1 until found
        int count = -1;
        StringBuilder sb = new StringBuilder();
        sb.append("\t at ");

        // The first frame not from TLog sets count, each later frame gets a "-" before it, and the
        // loop stops after frame count+depth. For example, with TLog frames at 0 to 3 and depth 3,
        // frames 4 to 7 are written as (A.x:1)-(B.y:2)-(C.z:3)-(D.w:4).
        for(int i = 0; i < elements.length; i++) {
            if(!elements[i].getClassName().equals(TLog.class.getName())) {
                if(count < 0) {
                    count = i;
                }

                if(i > count) {
                    sb.append("-");
                }

                sb.append(printStackTraceElement(elements[i]));
                if(i >= count + depth) {
                    break;
                }
            }
        }

        return sb.toString();
    }

    public static String buildParamsString(String msg, Object... params) {
        // Renders a message with its parameters and one caller frame without logging it, so
        // callers can use the text elsewhere.
        return buildParamsMessage(0, msg, params);
    }

    private static String buildParamsMessage(int depth, String msg, Object... params) {
        StringBuilder sb = new StringBuilder(msg);

        // Each parameter follows " :: " at nesting offset 0. A null params array adds nothing, but
        // a single null argument inside the array is written as "null".
        if(params != null) {
            for(Object param : params) {
                sb.append(" :: ");
                appendStringFromObject(sb, 0, param);
            }
        }

        sb.append(buildCallerTraceInfo(depth));

        return sb.toString();
    }


    /**
     * Renders one value into sb and chooses a branch by its runtime type. Nested values recurse
     * with offset+1, so each deeper line starts with a newline, a tab and one more tab per level.
     * String is tested before CharSequence, because String is itself a CharSequence and would
     * otherwise get the wrapped format.
     */
    private static void appendStringFromObject(StringBuilder sb, int offset, Object object) {
        StringBuilder spaceSb = new StringBuilder("\n\t");
        for(int i = 0; i < offset; i++) {
            spaceSb.append("\t");
        }
        String space = spaceSb.toString();
        int index;

        if(object instanceof FirebaseUser) {
            FirebaseUser user = (FirebaseUser) object;
            sb.append("FirebaseUser [");

            sb.append(space);
            sb.append("getEmail: ");
            sb.append(user.getEmail());

            sb.append(space);
            sb.append("getUid: ");
            sb.append(user.getUid());

            sb.append(space);
            sb.append("getDisplayName : ");
            sb.append(user.getDisplayName());

            sb.append(space);
            sb.append("getMetadata: ");
            appendStringFromObject(sb, offset + 1, user.getMetadata());

            sb.append(space);
            sb.append("getProviderId: ");
            sb.append(user.getProviderId());

            sb.append(space);
            sb.append("isEmailVerified: ");
            sb.append(user.isEmailVerified());

            sb.append(space);
            sb.append("getProviderData: ");
            appendStringFromObject(sb, offset + 1, user.getProviderData());

            sb.append(space);
            sb.append("]");

            return;
        } else if(object instanceof UserInfo) {
            UserInfo info = (UserInfo) object;
            sb.append("UserInfo [ ");

            sb.append("getProviderId: ");
            sb.append(info.getProviderId());
            sb.append("]");
        } else if(object instanceof FirebaseUserMetadata) {
            sb.append("FirebaseUserMetadata [");

            sb.append(space);
            sb.append(" creation: ");
            sb.append(((FirebaseUserMetadata) object).getCreationTimestamp());
            sb.append("\t");
            // Each timestamp is written raw and then formatted by DiaryUtils.makeFullTimeStamp,
            // separated by a tab.
            sb.append(DiaryUtils.makeFullTimeStamp(((FirebaseUserMetadata) object).getCreationTimestamp()));

            sb.append(space);
            sb.append(" lastSignIn: ");
            sb.append(((FirebaseUserMetadata) object).getLastSignInTimestamp());
            sb.append("\t");
            sb.append(DiaryUtils.makeFullTimeStamp(((FirebaseUserMetadata) object).getLastSignInTimestamp()));
            sb.append(space);
            sb.append("]");
        } else if(object instanceof Throwable) {
            Throwable throwable = (Throwable) object;
            sb.append(throwable.getMessage());
            sb.append(space);

            // Only this throwable's own frames are written, its cause is not followed, and each
            // StackTraceElement falls through to the default toString branch.
            StackTraceElement[] list = throwable.getStackTrace();
            for(StackTraceElement element : list) {
                sb.append(space);
                appendStringFromObject(sb, offset + 1, element);
            }

        } else if(object instanceof Map) {
            // Entries are numbered from 0 in the map's iteration order, and keys and values are
            // each rendered recursively.
            index = 0;
            sb.append("Map [");

            Map<?, ?> map = (Map<?, ?>) object;
            for(Map.Entry<?, ?> s : map.entrySet()) {
                sb.append(space);
                sb.append("[");
                sb.append(index++);
                sb.append("]  ");
                appendStringFromObject(sb, offset + 1, s.getKey());
                sb.append(" : ");
                appendStringFromObject(sb, offset + 1, s.getValue());
            }

            sb.append(space);
            sb.append("] ");
        } else if(object instanceof Collection) {
            index = 0;
            Collection<?> collection = (Collection<?>) object;
            // The header gives the runtime class and size, for example "ArrayList:2 [", followed
            // by one indexed line per element.
            sb.append(space);
            sb.append(collection.getClass().getSimpleName());
            sb.append(":");
            sb.append(collection.size());
            sb.append(" [");

            for(Object s : collection) {
                sb.append(space);
                sb.append("[");
                sb.append(index++);
                sb.append("]  ");
                appendStringFromObject(sb, offset + 1, s);
            }

            sb.append(space);
            sb.append("] ");

        } else if(object instanceof Purchase) {
            sb.append(" Purchase [");
            sb.append(space);
            sb.append("sku : ");
            sb.append(((Purchase) object).getSku());


            sb.append(space);
            sb.append("orderId : ");
            sb.append(((Purchase) object).getOrderId());

            sb.append(space);
            sb.append("purchaseTime : ");
            sb.append(DiaryUtils.makeFullTimeStamp(((Purchase) object).getPurchaseTime()));

            sb.append(space);
            sb.append("Renewing : ");
            sb.append(((Purchase) object).isAutoRenewing());

            sb.append(space);
            sb.append("token : ");
            sb.append(((Purchase) object).getPurchaseToken());

            sb.append(space);
            sb.append("getCacheSignature : ");
            sb.append(((Purchase) object).getSignature());

            sb.append(space);
            sb.append("json : ");
            sb.append(((Purchase) object).getOriginalJson());

            sb.append(space);
            sb.append("]");

        } else if(object instanceof Point) {
            sb.append(" Point(");
            sb.append(((Point) object).x);
            sb.append(",");
            sb.append(((Point) object).y);
            sb.append(")");
        } else if(object instanceof DatabaseError) {
            sb.append(" DatabaseError ");
            // Converted to an exception so the Throwable branch writes its message and frames.
            appendStringFromObject(sb, offset + 1, ((DatabaseError) object).toException());
        } else if(object instanceof Task) {
            Task<?> task = (Task<?>) object;
            sb.append(" Task ");
            // getResult is read only for a successful task and getException only otherwise,
            // because on a Play services Task getResult throws when the task failed or is
            // unfinished.
            if(task.isSuccessful()) {

                sb.append("successful.");
                if(task.getResult() != null) {
                    sb.append(" result: ");
                    appendStringFromObject(sb, offset + 1, task.getResult());
                }

            } else {
                sb.append("failure.");
                if(task.getException() != null) {
                    sb.append(" exception: ");
                    appendStringFromObject(sb, offset + 1, task.getException());
                }
            }
        } else if(object instanceof QuerySnapshot) {
            sb.append(" QuerySnapshot : ");
            QuerySnapshot snapshot = (QuerySnapshot) object;
            sb.append(snapshot.size());
            // Writes the count, then the document list through the Collection branch.
            appendStringFromObject(sb, offset + 1, snapshot.getDocuments());
        } else if(object instanceof DocumentSnapshot) {
            sb.append(" DocumentSnapshot : ");
            DocumentSnapshot snapshot = (DocumentSnapshot) object;
            sb.append(snapshot.getId());
            sb.append(", exists : ");
            sb.append(snapshot.exists());

            // getData is a Map for an existing document and null for a missing one, in which case
            // "null" is written.
            appendStringFromObject(sb, offset + 1, snapshot.getData());
        } else if(object instanceof DataSnapshot) {
            sb.append(" DataSnapshot : ");
            DataSnapshot snapshot = (DataSnapshot) object;
            sb.append(snapshot.getKey());
            sb.append(", value : ");
            appendStringFromObject(sb, offset + 1, snapshot.getValue());
        } else if(object instanceof RemoteMessage) {

            RemoteMessage message = (RemoteMessage) object;
            sb.append(" RemoteMessage : ");

            // The notification part is written only when present; the data map is always written.
            if(message.getNotification() != null) {
                sb.append(space);
                appendStringFromObject(sb, offset + 1, message.getNotification());

            }

            sb.append(space);
            sb.append("data:");
            appendStringFromObject(sb, offset + 1, message.getData());

        } else if(object instanceof RemoteMessage.Notification) {
            sb.append(" Notification [ ");
            sb.append(space);
            sb.append("title:");
            sb.append(((RemoteMessage.Notification) object).getTitle());
            sb.append(space);
            sb.append("body:");
            sb.append(((RemoteMessage.Notification) object).getBody());
            sb.append(space);
            sb.append(" ]");
        } else if(object instanceof NativeAd) {
            sb.append("NativeAd :");
            sb.append(((NativeAd) object).getHeadline());
            sb.append(" : ");
            sb.append(((NativeAd) object).getCallToAction());
            sb.append(" : ");
            sb.append(((NativeAd) object).getMediaContent().getMainImage());
        } else if(object instanceof BillingClient) {
            sb.append("BillingClient :");
            sb.append(((BillingClient) object).isReady());
            sb.append(" @ ");
            // The identity hash tells apart different client instances in the log.
            sb.append(object.hashCode());
        } else if(object instanceof BillingResult) {
            sb.append("BillingResult :");
            sb.append(((BillingResult) object).getResponseCode());
            sb.append(" @ ");
            sb.append(((BillingResult) object).getDebugMessage());
        } else if(object instanceof Bitmap) {
            sb.append(object.getClass().getSimpleName());
            sb.append(" :");
            sb.append(((Bitmap) object).getWidth());
            sb.append(" x ");
            sb.append(((Bitmap) object).getHeight());
            sb.append(" : ");
            sb.append(DiaryUtils.parseCommaNumber(((Bitmap) object).getByteCount()));
        } else if(object instanceof LangPackVo) {
            // Writes the display name for every language in LangProperties.supportedLocaleList,
            // each followed by ", ".
            for(Locale locale : LangProperties.supportedLocaleList) {
                sb.append(locale.getLanguage());
                sb.append(" : ");
                sb.append(((LangPackVo) object).getDisplayName(locale.getLanguage()));
                sb.append(", ");
            }
        } else if(object instanceof Locale) {
            sb.append("Locale : ");
            sb.append(((Locale) object).getLanguage());
            sb.append(" : ");
            sb.append(((Locale) object).getDisplayName());
        } else if(object instanceof String) {
            for(char c : ((String) object).toCharArray()) {
                // Only '\n' is escaped; other control characters such as '\r' are copied
                // unchanged.
                if(c == '\n' && !allowLineFeed) {
                    sb.append("\\n");
                } else {
                    sb.append(c);
                }
            }
        } else if(object instanceof CharSequence) {
            sb.append(object.getClass().getSimpleName());
            sb.append(" : [");
            // The text goes back through the String branch, so its newlines are escaped in the
            // same way.
            appendStringFromObject(sb, offset + 1, object.toString());
            sb.append("]");
        } else if(object instanceof JsonObject) {

            sb.append("JsonObject : ");
            JsonObject jsonObject = (JsonObject) object;
            // Each member key is on its own line; nested objects and arrays recurse into their
            // branches, and primitives fall to the default toString, which writes their JSON form.
            for(String key : jsonObject.keySet()) {
                sb.append(space);
                sb.append(key);
                sb.append(" : ");
                appendStringFromObject(sb, offset + 1, jsonObject.get(key));
            }
        } else if(object instanceof JsonArray) {
            index = 0;
            sb.append("JsonArray [");
            JsonArray jsonArray = (JsonArray) object;
            for(Object s : jsonArray) {
                sb.append(space);
                sb.append("[");
                sb.append(index++);
                sb.append("]  ");
                appendStringFromObject(sb, offset + 1, s);
            }

            sb.append(space);
            sb.append("] ");
        } else if(object instanceof ViewGroup.LayoutParams) {
            sb.append(object.getClass().getSimpleName());
            sb.append(" [");
            ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) object;
            sb.append(layoutParams.width);
            sb.append(", ");
            sb.append(layoutParams.height);
            sb.append("] ");
        } else if(object != null && object.getClass().isArray()) {
            sb.append(object.getClass().getSimpleName());
            sb.append(" : ");
            index = 0;
            final int length = Array.getLength(object);

            while(index < length) {
                sb.append(space);
                sb.append("[");
                sb.append(index);
                sb.append("] ");
                Object o = Array.get(object, index++);
                appendStringFromObject(sb, offset + 1, o);
            }
            sb.append(space);
        } else {
            // Any other value, including null, goes through StringBuilder.append(Object), which
            // writes toString or "null".
            sb.append(object);
        }
    }
}

// Stand-in for the app's server triggers: after each write to the in-memory Realtime Database, keeps what the server keeps.
package com.google.firebase.functions;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * In the app's database, each written user and diary is copied to its Firestore document (users/uid,
 * diaries/key) with just the fields the app's Firestore readers and queries use, and the document is
 * deleted with the record. Subscriber counts and active writer lists are derived from what the app stored.
 * In any database, a coupon that its owner's record shows enrolled or consumed moves coupon/code to that
 * status with its owner.
 */
@SuppressWarnings("unchecked")
public final class ServerSync {
    /** Where the listed (searchable, shown) diaries live, first match wins. */
    static final String[] LISTED_DIARY_NODES = {"diary2", "diaries", "topic_diaries"};
    /** Read by UserPreviewVo and, for records older than format 13, UserBaseVo. */
    private static final String[] USER_FIELDS = {"langCode", "penName", "email", "profile", "profile_s", "introduce",
            "representative", "updated", "ownDiary", "listOwnDiaries", "formatVer", "refuseExchangeDiary"};
    /** Read by DiaryPreviewVo and its tag fallback; subscribesnum, writerList and lastUdt are derived. */
    private static final String[] DIARY_FIELDS = {"langCode", "diaryType", "writer", "title", "cover", "cover_r", "cover_s",
            "updated", "tags", "lifetag", "nameOfLife", "pageNum", "lock", "accused"};
    private static final long STATE_ACTIVE = 200L;

    private ServerSync() {
    }

    /** Called by the database replacement after it applied writes at these paths; root is the tree as it now is. */
    public static void afterWrite(FirebaseDatabase db, DataSnapshot root, Set<String> paths) {
        Set<String> users = new TreeSet<>(), diaries = new TreeSet<>();
        Map<String, Object> coupons = new LinkedHashMap<>();
        for (String path : paths) {
            String[] keys = path.split("/");
            if (keys.length < 2) continue;
            switch (keys[0]) {
                case "users":
                    users.add(keys[1]);
                    break;
                case "diary2":
                case "diaries":
                case "topic_diaries":
                case "hidden_diaries":
                case "subscribe_users":
                    diaries.add(keys[1]);
                    break;
                case "topic_subscribe":
                    Object did = root.child(keys[0]).child(keys[1]).child("diaryId").getValue();
                    if (did instanceof String) diaries.add((String) did);
                    break;
                case "owners":
                    if (keys.length > 2) coupon(root, keys[1], keys[2], coupons);
                    break;
                default:
                    break;
            }
        }
        if (db == FirebaseDatabase.getInstance()) {
            for (String uid : users) syncUser(root.child("users").child(uid));
            for (String did : diaries) syncDiary(root, did);
        }
        if (!coupons.isEmpty()) root.getRef().updateChildren(coupons);
    }

    private static void syncUser(DataSnapshot user) {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("users").document(user.getKey());
        if (!user.exists() || Boolean.TRUE.equals(user.child("deleted").getValue())) doc.delete();
        else doc.set(pick((Map<String, Object>) user.getValue(), USER_FIELDS));
    }

    private static void syncDiary(DataSnapshot root, String did) {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("diaries").document(did);
        for (String node : LISTED_DIARY_NODES) {
            DataSnapshot diary = root.child(node).child(did);
            if (!diary.exists()) continue;
            if (Boolean.TRUE.equals(diary.child("deleted").getValue())) break;
            doc.set(diaryPreview(root, diary));
            return;
        }
        doc.delete();
    }

    /** The diary's preview as the server keeps it; the search answer is built from the same. */
    static Map<String, Object> diaryPreview(DataSnapshot root, DataSnapshot diary) {
        Map<String, Object> d = (Map<String, Object>) diary.getValue();
        Map<String, Object> preview = pick(d, DIARY_FIELDS);
        preview.put("subscribesnum", subscribers(root, diary));
        preview.put("writerList", activeWriters(d));
        // A diary without pages was last updated when it was made.
        Object lastUdt = number(d.get("lastUdt")) != 0 ? d.get("lastUdt") : d.get("uploaded");
        if (lastUdt != null) preview.put("lastUdt", lastUdt);
        return preview;
    }

    /** Counted where the diary's format keeps them: its own map, topic_subscribe for old topic diaries, else subscribe_users. */
    private static long subscribers(DataSnapshot root, DataSnapshot diary) {
        if (number(diary.child("formatVer").getValue()) >= 11) return diary.child("subscribes").getChildrenCount();
        if (number(diary.child("diaryType").getValue()) != 3) return root.child("subscribe_users").child(diary.getKey()).getChildrenCount();
        long count = 0;
        for (DataSnapshot entry : root.child("topic_subscribe").getChildren()) {
            if (diary.getKey().equals(entry.child("diaryId").getValue())) count++;
        }
        return count;
    }

    /** The owner first, then the other active writers; a diary without a writer map has its owner alone. */
    private static List<Object> activeWriters(Map<String, Object> d) {
        List<Object> writers = new ArrayList<>();
        Object owner = d.get("writer");
        if (!(d.get("writerMap") instanceof Map)) {
            if (owner != null) writers.add(owner);
            return writers;
        }
        Map<String, Object> states = (Map<String, Object>) d.get("writerMap");
        if (number(states.get(owner)) == STATE_ACTIVE) writers.add(owner);
        for (Map.Entry<String, Object> e : states.entrySet()) {
            if (!e.getKey().equals(owner) && number(e.getValue()) == STATE_ACTIVE) writers.add(e.getKey());
        }
        return writers;
    }

    private static void coupon(DataSnapshot root, String uid, String code, Map<String, Object> writes) {
        DataSnapshot owned = root.child("owners").child(uid).child(code);
        Object status = owned.child("status").getValue();
        if (!root.child("coupon").child(code).exists() || !("ENROLLED".equals(status) || "CONSUMED".equals(status))) return;
        writes.put("coupon/" + code + "/status", status);
        writes.put("coupon/" + code + "/owner", uid);
        for (String time : new String[]{"enroll", "consume"}) writes.put("coupon/" + code + "/" + time, owned.child(time).getValue());
    }

    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> picked = new HashMap<>();
        for (String k : keys) {
            if (from.get(k) != null) picked.put(k, from.get(k));
        }
        return picked;
    }

    static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }
}

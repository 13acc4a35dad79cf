// Stand-in for the app's callable Functions server: answers each function name on the in-memory Realtime Database.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each call reads the whole default database once, works out its reply and its writes, stores the
 * writes in one multi-path update and then answers {result: 20000, value}. Failures fail the Task.
 */
@SuppressWarnings("unchecked")
final class FunctionsServer {
    private static final String[] DIARY_NODES = {"diary2", "diaries", "topic_diaries", "hidden_diaries"};
    private static final int PAGE_SIZE = 50;
    private static final long STATE_QUIT = 300L;

    static Task<HttpsCallableResult> call(final String name, final Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot db) {
                Map<String, Object> writes = new LinkedHashMap<>();
                final Map<String, Object> reply = new HashMap<>();
                try {
                    reply.put("value", answer(name, (Map<String, Object>) data, db, writes));
                } catch (Exception e) {
                    // The caller gets this exception as it is, while Firebase Functions fails a
                    // call with a FirebaseFunctionsException carrying an error code.
                    source.setException(e);
                    return;
                }
                reply.put("result", 20000);
                root.updateChildren(writes, (error, ref) -> source.setResult(new HttpsCallableResult(reply)));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.setException(error.toException());
            }
        });
        return source.getTask();
    }

    private static Object answer(String name, Map<String, Object> req, DataSnapshot db, Map<String, Object> writes) throws FirebaseException {
        String uid = (String) req.get("uid"), did = (String) req.get("did"), deleter = (String) req.get("deleter");
        switch (name) {
            case "migrationUser": {
                Object ver = db.child("users").child(uid).child("formatVer").getValue();
                long formatVer = ver instanceof Number ? ((Number) ver).longValue() : 0;
                Map<String, Object> value = new HashMap<>();
                value.put("uid", uid);
                value.put("formatVer", formatVer);
                value.put("migrated", formatVer >= 13);
                return value;
            }
            case "search":
                return search(req, db);
            case "updateAction":
            case "sendMessageApp":
                Map<String, Object> record = new HashMap<>(req);
                record.put("time", ServerValue.TIMESTAMP);
                writes.put("functions/" + name + "/" + db.getRef().push().getKey(), record);
                return null;
            case "exitDiaryApp": {
                String path = diaryPath(db, did);
                writes.put(path + "/writerMap/" + uid, STATE_QUIT);
                unlink(uid, did, writes);
                if (Boolean.TRUE.equals(req.get("delPages"))) {
                    long left = 0;
                    for (DataSnapshot page : db.child("pages").child(did).getChildren()) {
                        if (uid.equals(page.child("writer").getValue())) deletePage(db, did, page.getKey(), writes);
                        else left++;
                    }
                    writes.put(path + "/pageNum", left);
                }
                return null;
            }
            case "deleteDiaryApp":
                deleteDiary(db, diaryPath(db, did), deleter, writes);
                return null;
            case "deletePageApp": {
                String pid = (String) req.get("pid");
                deletePage(db, did, pid, writes);
                for (String node : DIARY_NODES) {
                    if (pid.equals(db.child(node).child(did).child("lastPage").getValue())) writes.put(node + "/" + did + "/lastPage", null);
                }
                return null;
            }
            case "removeUserApp": {
                DataSnapshot user = db.child("users").child(uid);
                if (!user.exists()) throw new FirebaseException("NOT_FOUND: user " + uid);
                for (DataSnapshot own : user.child("ownDiary").getChildren()) {
                    String path = diaryPathOrNull(db, own.getKey());
                    if (path == null) unlink(uid, own.getKey(), writes);
                    else if (uid.equals(db.child(path).child("writer").getValue())) deleteDiary(db, path, deleter, writes);
                    else {
                        writes.put(path + "/writerMap/" + uid, STATE_QUIT);
                        unlink(uid, own.getKey(), writes);
                    }
                }
                for (DataSnapshot subscribed : user.child("subscribes").getChildren()) {
                    writes.put("diary2/" + subscribed.getKey() + "/subscribes/" + uid, null);
                    writes.put("subscribe_users/" + subscribed.getKey() + "/" + uid, null);
                }
                writes.put("alarms2/" + uid, null);
                writes.put("users/" + uid + "/token", null);
                writes.put("users/" + uid + "/deleted", true);
                writes.put("users/" + uid + "/deletedTimestamp", ServerValue.TIMESTAMP);
                writes.put("users/" + uid + "/deleter", deleter);
                return null;
            }
            default:
                throw new FirebaseException("NOT_FOUND: function " + name);
        }
    }

    /** Diaries by title or tag, users by pen name; case-insensitive containment, pages of 50 numbered by "limit". */
    private static Map<String, Object> search(Map<String, Object> req, DataSnapshot db) {
        String key = (String) req.get("key");
        String text = String.valueOf(req.get("value")).toLowerCase();
        String diaryType = (String) req.get("diaryType");
        List<Map<String, Object>> hits = new ArrayList<>();
        if ("user".equals(req.get("searchType"))) {
            for (DataSnapshot user : db.child("users").getChildren()) {
                Map<String, Object> u = (Map<String, Object>) user.getValue();
                if (Boolean.TRUE.equals(u.get("deleted")) || Boolean.TRUE.equals(u.get("lockSearchPenname")) || !contains(u.get(key), text)) continue;
                hits.add(pick(user.getKey(), u, "langCode", "lockSearchPenname", "refuseExchangeDiary", "penName", "email",
                        "profile_s", "timezoneId", "formatVer", "updatedDate", "latestAccessDate"));
            }
        } else {
            for (String node : ServerSync.LISTED_DIARY_NODES) {
                for (DataSnapshot diary : db.child(node).getChildren()) {
                    Map<String, Object> d = new HashMap<>((Map<String, Object>) diary.getValue());
                    d.putAll(ServerSync.diaryPreview(db, diary));
                    boolean shared = d.get("diaryType") instanceof Number && ((Number) d.get("diaryType")).intValue() != 0;
                    Object field = "tags".equals(key) && d.get("tags") == null ? d.get("lifetag") : d.get(key);
                    if (Boolean.TRUE.equals(d.get("deleted")) || Boolean.TRUE.equals(d.get("lock"))
                            || ("normal".equals(diaryType) && shared) || ("shared".equals(diaryType) && !shared)
                            || !contains(field, text)) continue;
                    hits.add(pick(diary.getKey(), d, "langCode", "lastUdt", "updated", "diaryType", "title", "cover_s", "lock",
                            "pageNum", "subscribesnum", "formatVer", "writerList", "tags", "lifetag"));
                }
            }
            hits.sort((a, b) -> Long.compare(ServerSync.number(b.get("lastUdt")), ServerSync.number(a.get("lastUdt"))));
        }
        int from = Math.min(hits.size(), (int) ServerSync.number(req.get("limit")) * PAGE_SIZE);
        Map<String, Object> value = new HashMap<>();
        value.put("array", new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + PAGE_SIZE))));
        value.put("total", (long) hits.size());
        return value;
    }

    private static boolean contains(Object field, String text) {
        if (field instanceof Map) field = new ArrayList<>(((Map<String, Object>) field).values());
        if (field instanceof List) {
            for (Object item : (List<Object>) field) {
                if (contains(item, text)) return true;
            }
            return false;
        }
        return field instanceof String && ((String) field).toLowerCase().contains(text);
    }

    private static Map<String, Object> pick(String id, Map<String, Object> from, String... keys) {
        Map<String, Object> item = ServerSync.pick(from, keys);
        item.put("id", id);
        return item;
    }

    private static String diaryPathOrNull(DataSnapshot db, String did) {
        for (String node : DIARY_NODES) {
            if (db.child(node).child(did).exists()) return node + "/" + did;
        }
        return null;
    }

    private static String diaryPath(DataSnapshot db, String did) throws FirebaseException {
        String path = diaryPathOrNull(db, did);
        if (path == null) throw new FirebaseException("NOT_FOUND: diary " + did);
        return path;
    }

    /** Marks the diary deleted (the app skips deleted diaries) and takes it off every writer's diary list. */
    private static void deleteDiary(DataSnapshot db, String path, String deleter, Map<String, Object> writes) {
        DataSnapshot diary = db.child(path);
        writes.put(path + "/deleted", true);
        writes.put(path + "/deletedTimestamp", ServerValue.TIMESTAMP);
        writes.put(path + "/deleter", deleter);
        Set<String> writers = new HashSet<>();
        if (diary.child("writer").getValue() instanceof String) writers.add((String) diary.child("writer").getValue());
        for (DataSnapshot writer : diary.child("writerMap").getChildren()) writers.add(writer.getKey());
        for (String writer : writers) unlink(writer, diary.getKey(), writes);
    }

    private static void unlink(String uid, String did, Map<String, Object> writes) {
        writes.put("users/" + uid + "/ownDiary/" + did, null);
        writes.put("users/" + uid + "/listOwnDiaries/" + did, null);
    }

    /** Removes the page with its comments, likes and scraps, including the scrappers' own scrap entries. */
    private static void deletePage(DataSnapshot db, String did, String pid, Map<String, Object> writes) {
        for (String node : new String[]{"pages/", "comments/", "like_users/", "scrap_users/"}) writes.put(node + did + "/" + pid, null);
        for (DataSnapshot user : db.child("scrap_users").child(did).child(pid).getChildren()) {
            writes.put("users/" + user.getKey() + "/scraps/" + pid, null);
        }
    }
}

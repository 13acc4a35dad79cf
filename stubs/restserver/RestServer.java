// Stand-in for the two REST servers RestManager reaches: the app's book API (pdf/build, pdf/download,
// printbook/build) and the Stipop sticker API (v1/package/<id>), one HTTP server on 127.0.0.1 at a free port.
package restserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Builds books from the pages in the Realtime Database replacement and keeps each built PDF in memory,
 * served under files/; a sticker package is the image files in STICKER_FOLDER/&lt;package id&gt;, served
 * under stickers/. A missing request record, diary, file or package answers 404.
 */
@SuppressWarnings("unchecked")
public final class RestServer {
    /** One folder per sticker package, named by its id, holding the package's image files. */
    public static final File STICKER_FOLDER = new File("stickers");
    private static final String PDF_REQUESTS = "stores/books/reservePdf";
    private static final String STORE_DB = "https://store-db.example";
    private static final String PRINT_ORDERS = "order/book";

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static String address;

    private RestServer() {
    }

    /** Starts the server the first time; returns its base address, ending in "/". */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", RestServer::handle);
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return address;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), exchange.getRequestBody());
        } catch (Exception e) {
            status = e instanceof FileNotFoundException || e instanceof NoSuchFileException ? 404 : 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private static byte[] answer(String path, InputStream body) throws Exception {
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) return files.get(path.substring(6));
        if (path.startsWith("stickers/")) return Files.readAllBytes(new File(STICKER_FOLDER, path.substring(9)).toPath());
        String text;
        switch (path) {
            case "pdf/build":
                text = build(FirebaseDatabase.getInstance().getReference(PDF_REQUESTS), json(body));
                break;
            case "printbook/build":
                text = build(FirebaseDatabase.getInstance(STORE_DB).getReference(PRINT_ORDERS), json(body));
                break;
            case "pdf/download":
                text = download(json(body));
                break;
            default:
                if (!path.startsWith("v1/package/")) throw new FileNotFoundException(path);
                text = stickers(path.substring(11));
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject json(InputStream body) throws Exception {
        return new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next());
    }

    /** Builds the requested pages' PDF, moving the request record through "In Progress" to "Done" (or "Failed"). */
    private static String build(DatabaseReference requests, JSONObject request) throws Exception {
        DatabaseReference record = requests.child(request.getString("requestId"));
        Map<String, Object> stored = (Map<String, Object>) read(record);
        if (stored == null) throw new FileNotFoundException("no request " + record.getKey());
        record.child("status").setValue("In Progress");
        Map<String, Object> result = new HashMap<>();
        result.put("status", "Failed");
        try {
            String path = "books/" + record.getKey() + ".pdf";
            files.put(path, pdf(pages(request)));
            result.put("status", "Done");
            result.put("path", path);
            // A print order's bill status: the app asks for its book once the payment page reports it paid.
            if ("Request".equals(stored.get("billStatus"))) result.put("billStatus", "Done");
            return new JSONObject().put("requestId", record.getKey()).put("path", path).toString();
        } finally {
            result.put("processTimemillis", ServerValue.TIMESTAMP);
            record.updateChildren(result);
        }
    }

    /** The diary's pages with text, oldest first (newest first for page order 1), in the requested range. */
    private static List<Map<String, Object>> pages(JSONObject request) throws Exception {
        String diaryId = request.getString("diaryId");
        Object diary = read(FirebaseDatabase.getInstance().getReference("pages").child(diaryId));
        if (!(diary instanceof Map)) throw new FileNotFoundException("no diary " + diaryId);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (Object page : ((Map<String, Object>) diary).values()) {
            if (page instanceof Map && text((Map<String, Object>) page) != null) pages.add((Map<String, Object>) page);
        }
        Comparator<Map<String, Object>> byUpload = Comparator.comparingLong(page -> ((Number) page.getOrDefault("uploaded", 0L)).longValue());
        pages.sort(request.optInt("pageOrder") == 1 ? byUpload.reversed() : byUpload);
        return pages.subList(request.getInt("diaryRangeStartPage") - 1, request.getInt("diaryRangeEndPage"));
    }

    private static Object text(Map<String, Object> page) {
        return page.get("contents") != null ? page.get("contents") : page.get("raw");
    }

    /** A PDF with a page per diary page: its upload date, then its lines. */
    private static byte[] pdf(List<Map<String, Object>> pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (Map<String, Object> page : pages) {
                PDPage pdfPage = new PDPage(PDRectangle.A5);
                document.addPage(pdfPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                    content.beginText();
                    content.setFont(font, 12);
                    content.setLeading(20);
                    content.newLineAtOffset(40, pdfPage.getMediaBox().getHeight() - 60);
                    content.showText(day.format(new Date(((Number) page.getOrDefault("uploaded", 0L)).longValue())));
                    for (String line : String.valueOf(text(page)).split("\r?\n")) {
                        content.newLine();
                        content.showText(printable(font, line));
                    }
                    content.endText();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    /** The line with each character the font cannot show replaced by "?". */
    private static String printable(PDFont font, String line) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < line.length(); i = line.offsetByCodePoints(i, 1)) {
            String c = line.substring(i, line.offsetByCodePoints(i, 1));
            try {
                font.encode(c);
                out.append(c);
            } catch (IllegalArgumentException | IOException e) {
                out.append('?');
            }
        }
        return out.toString();
    }

    /** The address of a built PDF, by the path its request record holds. */
    private static String download(JSONObject request) throws FileNotFoundException {
        String path = request.optString("path");
        if (!files.containsKey(path)) throw new FileNotFoundException("no file " + path);
        return address + "files/" + path;
    }

    /** Stipop's form: {header.status, body.package.stickers[{packageId, stickerId, stickerImg}]}, in file name order. */
    private static String stickers(String packageId) throws Exception {
        File[] images = new File(STICKER_FOLDER, packageId).listFiles(File::isFile);
        if (images == null || images.length == 0) throw new FileNotFoundException("no package " + packageId);
        Arrays.sort(images);
        JSONArray stickers = new JSONArray();
        for (int i = 0; i < images.length; i++) {
            String url = address + "stickers/" + packageId + "/" + URLEncoder.encode(images[i].getName(), "UTF-8").replace("+", "%20");
            stickers.put(new JSONObject().put("packageId", packageId).put("stickerId", i + 1).put("stickerImg", url));
        }
        JSONObject pack = new JSONObject().put("packageId", packageId).put("stickers", stickers);
        return new JSONObject().put("header", new JSONObject().put("status", "success"))
                .put("body", new JSONObject().put("package", pack)).toString();
    }

    /** The value at the reference, as the database replacement answers it on the main thread. */
    private static Object read(DatabaseReference ref) throws Exception {
        CompletableFuture<Object> value = new CompletableFuture<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.complete(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                value.completeExceptionally(error.toException());
            }
        });
        return value.get(1, TimeUnit.MINUTES);
    }
}

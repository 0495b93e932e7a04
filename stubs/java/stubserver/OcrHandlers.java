// Stand-in for two outside services of the bundled libraries, on the server stand-in: the telvolia agent's photo
// upload (WlbUploader posts JSON: pid, base64 image, MD5 sign) and a plain OCR service stand-in for the zebra library
// (OCRPresenter posts a licence photo as multipart "file"). The OCR stand-in reads no text: it refuses what is no
// JPEG picture and derives the licence fields from the picture's bytes.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrHandlers {
    /** The agent's partners known here: pid -> apikey, the key that signs an upload. */
    public static final Map<String, String> AGENT_KEYS = Map.of("wlb-demo", "wlb-demo-key");

    /** POST /wlb/upload: a signed base64 picture; kept in State.uploads as "wlb/pid/md5.jpg", answered with its imgUrl. */
    static void agentUpload(HttpExchange ex, State st) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String pid = req.has("pid") ? req.get("pid").getAsString() : "";
            String image = req.has("image") ? req.get("image").getAsString() : "";
            String sign = req.has("sign") ? req.get("sign").getAsString() : "";
            String key = AGENT_KEYS.get(pid);
            if (key == null) {
                put(m, 1001, "未知的合作方");
            } else if (!md5(("image=" + image + "&pid=" + pid + "&apikey=" + key).getBytes(StandardCharsets.UTF_8)).equals(sign)) {
                put(m, 1002, "签名错误");
            } else {
                String name = pid + "/" + md5(Base64.getDecoder().decode(image)) + ".jpg";
                st.uploads.add("wlb/" + name);
                put(m, 0, "ok");
                m.put("imgUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/wlb/img/" + name);
            }
        } catch (RuntimeException e) {
            put(m, 400, "请求无法解析");
        }
        send(ex, "wlb/upload", m);
    }

    /** POST /zebra/ocr: the OCR stand-in; code 1 with the fields, or 305002 when the file is no JPEG picture. */
    static void ocr(HttpExchange ex, State st) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        Matcher part = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n").matcher(text);
        Map<String, Object> m = new LinkedHashMap<>();
        byte[] file = new byte[0];
        if (part.find() && text.indexOf(boundary, part.end()) > 0) {
            file = Arrays.copyOfRange(body, part.end(), text.indexOf(boundary, part.end()));
        }
        if (file.length < 4 || (file[0] & 0xff) != 0xff || (file[1] & 0xff) != 0xd8) {
            m.put("code", 305002);
            m.put("msg", "无法识别，请重新拍摄");
        } else {
            String h = md5(file).toUpperCase();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("carNo", "京" + (char) ('A' + Integer.parseInt(h.substring(0, 2), 16) % 26) + h.substring(2, 7));
            d.put("carModelNo", "BJ7" + Integer.parseInt(h.substring(7, 10), 16) % 1000);
            d.put("carVin", ("LS" + h).substring(0, 17));
            d.put("engineNo", h.substring(17, 25));
            d.put("fileName", part.group(1));
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2010 + Integer.parseInt(h.substring(25, 27), 16) % 15, Integer.parseInt(h.substring(27, 28), 16) % 12, 1 + Integer.parseInt(h.substring(28, 30), 16) % 28);
            d.put("registerTime", c.getTimeInMillis());
            st.uploads.add("ocr/" + part.group(1));
            m.put("code", 1);
            m.put("msg", "ok");
            m.put("data", d);
        }
        send(ex, "zebra/ocr", m);
    }

    private static void put(Map<String, Object> m, int code, String msg) {
        m.put("code", code);
        m.put("msg", msg);
    }

    private static void send(HttpExchange ex, String name, Map<String, Object> answer) throws IOException {
        String body = StubServer.GSON.toJson(answer);
        StubServer.log(name + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

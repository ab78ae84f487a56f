// Stand-in for the face verification service (the vendor's server, not served), for the
// loopback back-end stand-in: a JDK HttpServer handler to mount under a context path (for example
// server.createContext("/face", new FaceServiceHandler())), with WeOkHttpProvider.setPathEnv
// pointed at that context. It serves the SDK stand-in's requests: login, will resources, answer
// check (ASR), will result and video upload. Requests are {encryptedAESKey, requestBody}; answers
// are {code, msg, enMsg, encryptBody} with the result JSON encrypted under the request's key.
// The answer check does no speech recognition: an answer passes when its WAV holds speech-loud
// PCM. Sessions live in memory, keyed by the csrfToken the login hands out.
package com.tencent.cloud.huiyansdkface.facelight.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FaceServiceHandler implements HttpHandler {
    /** RMS of 16-bit PCM from which an answer counts as spoken. */
    static final double SPEECH_RMS = 500;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String question;
    private final String answer;
    private final byte[] questionAudio;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();

    static final class Session {
        String orderNo;
        String userId;
        boolean answered;
        boolean resultAsked;
        int videoBytes;
    }

    public FaceServiceHandler() {
        this("请问您是否本人自愿办理此业务？请回答“是”", "是", tone(16000, 300));
    }

    public FaceServiceHandler(String question, String answer, byte[] questionAudioWav) {
        this.question = question;
        this.answer = answer;
        this.questionAudio = questionAudioWav;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.substring(exchange.getHttpContext().getPath().replaceAll("/$", "").length());
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{}");
                return;
            }
            JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String key = unwrapKey(request.get("encryptedAESKey").getAsString());
            JsonObject body = JsonParser.parseString(decrypt(request.get("requestBody").getAsString(), key)).getAsJsonObject();
            Map<String, Object> result;
            switch (path) {
                case "/api/will/login":
                case "/api/will/gmlogin":
                case "/api/face/login":
                case "/api/face/gmlogin":
                    result = login(query(exchange.getRequestURI().getRawQuery()), body);
                    break;
                case "/api/will/getWillRes":
                    result = willRes(body);
                    break;
                case "/api/will/asr":
                    result = asr(body);
                    break;
                case "/api/will/getWillResult":
                    result = willResult(body);
                    break;
                case "/api/will/uploadWillVideo":
                    result = uploadVideo(body);
                    break;
                default:
                    send(exchange, 404, "{}");
                    return;
            }
            Map<String, Object> envelope = new HashMap<>();
            String enMsg = encrypt(gson.toJson(result), key);
            envelope.put("code", "0");
            envelope.put("msg", "success");
            envelope.put("enMsg", enMsg);
            envelope.put("encryptBody", enMsg);
            send(exchange, 200, gson.toJson(envelope));
        } catch (Exception e) {
            Map<String, Object> envelope = new HashMap<>();
            envelope.put("code", "400");
            envelope.put("msg", "bad request: " + e);
            send(exchange, 200, gson.toJson(envelope));
        }
    }

    private Map<String, Object> login(Map<String, String> query, JsonObject body) {
        for (String name : new String[]{"app_id", "nonce", "user_id", "sign"}) {
            if (isEmpty(query.get(name))) {
                return fail("1", name + " is empty");
            }
        }
        String orderNo = string(body, "orderNo");
        if (isEmpty(orderNo) || isEmpty(string(body, "faceId"))) {
            return fail("1", "orderNo or faceId is empty");
        }
        Session session = new Session();
        session.orderNo = orderNo;
        session.userId = query.get("user_id");
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        Map<String, Object> r = ok();
        r.put("gradeCompareType", "WILLEXPRESSION");
        r.put("optimalGradeType", "1");
        r.put("csrfToken", token);
        return r;
    }

    private Map<String, Object> willRes(JsonObject body) {
        if (session(body) == null) {
            return fail("2", "session is not valid");
        }
        Map<String, Object> content = new HashMap<>();
        content.put("id", "1");
        content.put("question", question);
        content.put("answer", answer);
        content.put("questionAudio", Base64.getEncoder().encodeToString(questionAudio));
        Map<String, Object> r = ok();
        r.put("willType", "0");
        r.put("willContentList", new Object[]{content});
        return r;
    }

    private Map<String, Object> asr(JsonObject body) {
        Session session = session(body);
        if (session == null) {
            return fail("2", "session is not valid");
        }
        Map<String, Object> r = ok();
        r.put("requestId", UUID.randomUUID().toString());
        r.put("asrRetryNum", string(body, "retry"));
        double rms;
        try {
            rms = rms(Base64.getDecoder().decode(string(body, "data")));
        } catch (RuntimeException e) {
            return fail("3", "audio is not a mono 16-bit WAV: " + e.getMessage());
        }
        boolean spoken = rms >= SPEECH_RMS;
        session.answered = spoken;
        r.put("result", spoken ? "1" : "0");
        r.put("answer", spoken ? answer : "");
        if (!spoken) {
            r.put("code", "4");
            r.put("msg", "未识别到有效回答");
        }
        return r;
    }

    private Map<String, Object> willResult(JsonObject body) {
        Session session = session(body);
        if (session == null) {
            return fail("2", "session is not valid");
        }
        session.resultAsked = true;
        Map<String, Object> r = session.answered ? ok() : fail("4", "意愿表达未通过");
        r.put("isRecorded", "1");
        if (session.answered) {
            r.put("orderNo", session.orderNo);
            r.put("willCode", "0");
            r.put("willMsg", "意愿表达通过");
        }
        return r;
    }

    private Map<String, Object> uploadVideo(JsonObject body) {
        Session session = session(body);
        if (session == null) {
            return fail("2", "session is not valid");
        }
        String video = string(body, "video");
        if (isEmpty(video)) {
            return fail("5", "video is empty");
        }
        session.videoBytes = Base64.getDecoder().decode(video).length;
        return ok();
    }

    /**
     * The will verdict for an order, for the back-end: true once an answer to it passed, false when
     * it was verified without one, null when no session has asked for its result.
     */
    public Boolean passed(String orderNo) {
        Boolean verdict = null;
        for (Session s : sessions.values()) {
            if (orderNo != null && orderNo.equals(s.orderNo) && s.resultAsked) {
                verdict = s.answered || Boolean.TRUE.equals(verdict);
            }
        }
        return verdict;
    }

    private Session session(JsonObject body) {
        String token = string(body, "csrfToken");
        return token == null ? null : sessions.get(token);
    }

    /** RMS of the PCM in a mono 16-bit WAV. */
    static double rms(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157 || b.getShort(22) != 1
                || b.getShort(34) != 16 || b.getInt(36) != 0x61746164) {
            throw new IllegalArgumentException("bad header");
        }
        int samples = Math.min(b.getInt(40), wav.length - 44) / 2;
        if (samples <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            double s = b.getShort(44 + 2 * i);
            sum += s * s;
        }
        return Math.sqrt(sum / samples);
    }

    /** A mono 16-bit WAV of a 440 Hz tone, standing in for the question read out. */
    static byte[] tone(int sampleRate, int millis) {
        int samples = sampleRate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + samples * 2).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).putInt(0x61746164).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        return b.array();
    }

    private Map<String, Object> ok() {
        Map<String, Object> r = new HashMap<>();
        r.put("code", "0");
        r.put("msg", "success");
        return r;
    }

    private Map<String, Object> fail(String code, String msg) {
        Map<String, Object> r = new HashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static String unwrapKey(String enKey) {
        String wrapped = new String(Base64.getDecoder().decode(enKey), StandardCharsets.UTF_8);
        return wrapped.substring(wrapped.lastIndexOf('|') + 1);
    }

    private String encrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String decrypt(String enc, String key) throws Exception {
        byte[] data = Base64.getDecoder().decode(enc);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

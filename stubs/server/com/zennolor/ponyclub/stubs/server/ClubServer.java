// A stand-in for the club's server, written for the tests and the launcher. It keeps its data in
// memory and computes every answer from it. The app reaches it unchanged through the JVM's proxy
// settings (see proxyThisJvm): https calls to api.v2.service.example/api/... are tunnelled to its TLS
// side, whose certificate for that host is made here and trusted by this JVM alone, and routed by
// path; plain http to any other host is served as the Aliyun OSS bucket (PUT stores an object,
// GET/HEAD serve it back).
package com.zennolor.ponyclub.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.zennolor.ponyclub.stubs.server.ClubData.Activity;
import com.zennolor.ponyclub.stubs.server.ClubData.AppVersion;
import com.zennolor.ponyclub.stubs.server.ClubData.Card;
import com.zennolor.ponyclub.stubs.server.ClubData.CardInfo;
import com.zennolor.ponyclub.stubs.server.ClubData.Comment;
import com.zennolor.ponyclub.stubs.server.ClubData.Course;
import com.zennolor.ponyclub.stubs.server.ClubData.FamilyMember;
import com.zennolor.ponyclub.stubs.server.ClubData.Feedback;
import com.zennolor.ponyclub.stubs.server.ClubData.Message;
import com.zennolor.ponyclub.stubs.server.ClubData.Order;
import com.zennolor.ponyclub.stubs.server.ClubData.Reservation;
import com.zennolor.ponyclub.stubs.server.ClubData.ReservationMember;
import com.zennolor.ponyclub.stubs.server.ClubData.Status;
import com.zennolor.ponyclub.stubs.server.ClubData.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests are handled one at a time while holding this object's lock; a test that changes the
 * data while the app is running can synchronize on the server too.
 */
public class ClubServer {

    public static final String API_HOST = "api.v2.service.example";
    public static final int PAGE_SIZE = 15;
    /** Ticket fee per person on days that need one (weekends). */
    public static final int WEEKEND_TICKET_FEE = 3000;

    /** What joda's ISODateTimeFormat.dateTime() reads: 2026-12-17T10:00:00.000+08:00. */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    // The data, public so that tests can read it and set it up.
    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final List<Status> statuses = new ArrayList<Status>();
    public final List<Message> messages = new ArrayList<Message>();
    /** Card orders and reservations, by orderId. */
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** By cardNumber. */
    public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    /** By reservationId (= orderId). */
    public final Map<String, Reservation> reservations = new LinkedHashMap<String, Reservation>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    public final List<Course> courses = new ArrayList<Course>();
    public final List<Activity> activities = new ArrayList<Activity>();
    public final CardInfo cardInfo = new CardInfo();
    /** Answered as the latest version; raise versionCode to make the app offer an update. */
    public final AppVersion version = new AppVersion();
    /** Uploaded objects of the OSS stand-in, by host + path. */
    public final Map<String, byte[]> objects = new HashMap<String, byte[]>();

    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> tokenUsers = new HashMap<String, Long>();
    private final Map<String, OffsetDateTime> tokenExpiry = new HashMap<String, OffsetDateTime>();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private long nextUserId = 10001;
    private long nextStatusId = 1;
    private long nextCommentId = 1;
    private long nextMessageId = 1;
    private long nextMemberId = 1;
    private long nextCardNumber = 1;
    private int nextOrder = 1;

    private HttpServer http;
    private HttpsServer https;
    /** Where https proxy clients connect: each CONNECT is tunnelled to the TLS side. */
    private ServerSocket tunnel;

    /** This JVM's key store with the API host's certificate, and the TLS context on it, made once. */
    private static Path keyStore;
    private static SSLContext tls;
    private static final String KEY_STORE_PASSWORD = "club-stand-in";

    private ClubServer() {
    }

    /** Starts a seeded server on 127.0.0.1 at an ephemeral port. */
    public static ClubServer start() {
        ClubServer server = new ClubServer();
        server.seed();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        };
        server.http.createContext("/", handler);
        server.http.start();
        try {
            server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            server.tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.https.createContext("/", handler);
        server.https.start();
        Thread accept = new Thread(server::acceptTunnels, "club-tunnel");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** The plain http proxy port. */
    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * Points this JVM's http and https proxies at this server and makes the JVM trust its
     * certificate; stop() clears these settings again.
     */
    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        for (String name : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(name);
        }
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A TLS context with a self-signed certificate for API_HOST, made by the JDK's keytool. */
    private static synchronized SSLContext tlsContext() throws Exception {
        if (tls == null) {
            Path dir = Files.createTempDirectory("club-tls");
            Path file = dir.resolve("club.p12");
            Process keytool = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST,
                    "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            file.toFile().deleteOnExit();
            dir.toFile().deleteOnExit();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_STORE_PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            keyStore = file;
        }
        return tls;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                Thread connection = new Thread(() -> tunnel(client), "club-tunnel-conn");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads a CONNECT request's head, answers 200 and then copies bytes both ways to the TLS side. */
    private void tunnel(Socket client) {
        try (Socket app = client; Socket api = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort())) {
            InputStream request = app.getInputStream();
            // The head of the CONNECT request is read only up to the blank line that ends it and
            // is then dropped, so every tunnel goes to the TLS side whatever host and port it
            // names; a proxy following the HTTP standard instead opens its tunnel to the host and
            // port named in the CONNECT request.
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = request.read();
                if (b < 0) {
                    return;
                }
                last = (last << 8) | b;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(request, api), "club-tunnel-up");
            up.setDaemon(true);
            up.start();
            // Once the TLS side is done, closing both sockets ends the other direction too.
            copy(api.getInputStream(), app);
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the connection ended
        }
    }

    /** The login code last sent to this number and not yet used, or null. */
    public synchronized String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    /** The user with this mobile number, or null. */
    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobileNumber)) {
                return user;
            }
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = exchange.getRequestURI().getHost();
            }
            if (host != null && host.endsWith(":80")) {
                host = host.substring(0, host.length() - 3);
            }
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (API_HOST.equals(host) && !(exchange instanceof HttpsExchange)) {
                // The API is served over TLS only: a cleartext call is refused.
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            if (!API_HOST.equals(host)) {
                handleBucket(exchange, host + path, body);
                return;
            }
            int code = 200;
            JsonElement answer;
            try {
                synchronized (this) {
                    answer = route(exchange.getRequestMethod(), path, parse(body), exchange.getRequestHeaders());
                }
            } catch (ApiError e) {
                code = e.code;
                answer = message(e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 400;
                answer = message("请求参数错误");
            }
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private void handleBucket(HttpExchange exchange, String key, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        // Here any PUT is stored and answered 200 without the Authorization header being looked
        // at, whereas Aliyun OSS checks the request's signature and refuses one that does not
        // match with 403.
        if ("PUT".equals(method)) {
            synchronized (this) {
                objects.put(key, body);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        byte[] data;
        synchronized (this) {
            data = objects.get(key);
        }
        // DELETE falls into this branch and gets 405 here, while Aliyun OSS deletes the object and
        // answers 204.
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            exchange.sendResponseHeaders(405, -1);
        } else if (data == null) {
            // A missing object gets a bare 404 with no body here; Aliyun OSS answers it with an
            // XML error body whose code is NoSuchKey.
            exchange.sendResponseHeaders(404, -1);
        } else {
            // The type is guessed from the key's file name, and the Content-Type sent with the PUT
            // is not kept, whereas Aliyun OSS stores the type given at upload and serves that one
            // back.
            String type = URLConnection.guessContentTypeFromName(key);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data);
            }
        }
    }

    private JsonElement route(String method, String path, JsonObject body, Headers headers) {
        if (!path.startsWith("/api/")) {
            throw new ApiError(404, "接口不存在");
        }
        String rest = path.substring("/api/".length());
        String[] p = rest.split("/");
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);

        if (post && rest.equals("accounts/PonyClub/verifyCodes/login")) {
            return sendCode(body);
        }
        if (post && rest.equals("accounts/PonyClub/login")) {
            return login(body);
        }
        User me = auth(headers);
        settlePaidOrders();

        if (get && rest.equals("user/myProfile")) {
            return obj("userProfile", me, "messageCount", messageCount(me));
        }
        if (post && rest.equals("user/editAvatar")) {
            me.avatar = required(body, "avatar", "头像不能为空");
            me.updateTime = now();
            return obj("userProfile", me);
        }
        if (post && rest.equals("user/editNickname")) {
            me.nickname = required(body, "nickname", "昵称不能为空");
            me.updateTime = now();
            return obj("userProfile", me);
        }
        if (post && rest.equals("feedback")) {
            Feedback feedback = new Feedback();
            feedback.userId = me.userId;
            feedback.content = required(body, "content", "反馈内容不能为空");
            feedback.createTime = now();
            feedbacks.add(feedback);
            return new JsonObject();
        }
        if (get && p.length == 4 && rest.startsWith("versions/Android/latest/")) {
            return obj("version", version);
        }
        if (p[0].equals("cards") && p.length == 2) {
            if (post && p[1].equals("create")) {
                return createCardsOrder(me, body);
            }
            if (get && p[1].equals("listCards")) {
                List<Card> list = new ArrayList<Card>();
                for (Card card : cards.values()) {
                    if (card.ownerId == me.userId && !card.used) {
                        list.add(card);
                    }
                }
                return obj("cards", list);
            }
            if (post && p[1].equals("giveCard")) {
                return giveCard(me, body);
            }
            if (post && p[1].equals("bindCard")) {
                return bindCard(me, body);
            }
            if (get && p[1].equals("cardInfo")) {
                return obj("cardInfo", cardInfo);
            }
        }
        if (p[0].equals("circles") && p.length >= 3) {
            return circles(me, get, post, p, body);
        }
        if (get && p.length == 3 && p[0].equals("clubMembers") && p[1].equals("pages")) {
            return clubMembers(number(p[2]));
        }
        if (get && rest.equals("courses")) {
            return obj("courses", courses);
        }
        if (get && p.length == 3 && p[0].equals("activities") && p[1].equals("pages")) {
            return obj("activities", page(activities, number(p[2])));
        }
        if (p[0].equals("reservations")) {
            if (post && rest.equals("reservations/create")) {
                return createReservation(me, body);
            }
            if (get && p.length == 3 && p[1].equals("pages")) {
                List<Reservation> mine = new ArrayList<Reservation>();
                for (Reservation reservation : reservations.values()) {
                    if (reservation.userId == me.userId && !"Cancel".equals(reservation.payState)) {
                        mine.add(0, reservation);
                    }
                }
                return obj("reservations", page(mine, number(p[2])));
            }
            if (get && p.length == 3 && p[1].equals("ticket")) {
                return obj("ticket", ticket(date(p[2])));
            }
        }
        if (p[0].equals("order")) {
            if (post && rest.equals("order/createPayment")) {
                return createPayment(me, body);
            }
            if (get && p.length == 3 && p[2].equals("isPaid")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("paid", myOrder(me, p[1]).paid);
                return answer;
            }
            if (post && p.length == 3 && p[2].equals("cancel")) {
                Order order = myOrder(me, p[1]);
                if (!"WaitPay".equals(order.payState) || order.paid) {
                    throw new ApiError(400, "该订单不能取消");
                }
                order.payState = "Cancel";
                if (order.reservation != null) {
                    order.reservation.payState = "Cancel";
                    order.reservation.updateTime = now();
                }
                return new JsonObject();
            }
        }
        throw new ApiError(404, "接口不存在");
    }

    // ---- accounts ----

    private JsonElement sendCode(JsonObject body) {
        String mobile = string(body, "mobileNumber");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw new ApiError(400, "手机号码不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return new JsonObject();
    }

    private JsonElement login(JsonObject body) {
        String mobile = string(body, "mobileNumber");
        String code = string(body, "verifyCode");
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            throw new ApiError(400, "验证码错误");
        }
        codes.remove(mobile);
        User user = userByMobile(mobile);
        if (user == null) {
            user = newUser(mobile);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        OffsetDateTime expireAt = OffsetDateTime.now().plusDays(30);
        tokenUsers.put(token, user.userId);
        tokenExpiry.put(token, expireAt);

        JsonObject apiToken = new JsonObject();
        apiToken.addProperty("token", token);
        apiToken.addProperty("expireAt", expireAt.format(ISO));
        return obj("userProfile", user, "apiToken", apiToken, "messageCount", messageCount(user));
    }

    private User auth(Headers headers) {
        String token = headers.getFirst("Authorization");
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring("Bearer ".length()).trim();
        } else {
            token = headers.getFirst("token");
        }
        Long userId = token == null ? null : tokenUsers.get(token);
        if (userId == null || tokenExpiry.get(token).isBefore(OffsetDateTime.now()) || !users.containsKey(userId)) {
            throw new ApiError(401, "请重新登录");
        }
        return users.get(userId);
    }

    private User newUser(String mobile) {
        User user = new User();
        user.userId = nextUserId++;
        user.mobileNumber = mobile;
        user.nickname = "骑士" + mobile.substring(Math.max(0, mobile.length() - 4));
        user.createTime = now();
        user.updateTime = user.createTime;
        users.put(user.userId, user);
        return user;
    }

    private JsonObject messageCount(User user) {
        JsonObject count = new JsonObject();
        count.addProperty("circleCount", user.circleCount);
        return count;
    }

    // ---- circle ----

    private JsonElement circles(User me, boolean get, boolean post, String[] p, JsonObject body) {
        if (p[1].equals("messages") && get && p.length == 4 && p[2].equals("pages")) {
            me.circleCount = 0;
            List<Message> mine = new ArrayList<Message>();
            for (Message message : messages) {
                if (message.receiverId == me.userId) {
                    mine.add(0, message);
                }
            }
            JsonArray array = new JsonArray();
            for (Message message : page(mine, number(p[3]))) {
                prepare(message.status, me);
                array.add(gson.toJsonTree(message));
            }
            return obj("messages", array);
        }
        if (!p[1].equals("statuses")) {
            throw new ApiError(404, "接口不存在");
        }
        if (post && p.length == 3 && p[2].equals("create")) {
            String text = string(body, "text");
            List<String> images = new ArrayList<String>();
            if (body.has("images")) {
                for (JsonElement image : body.getAsJsonArray("images")) {
                    images.add(image.getAsString());
                }
            }
            if ((text == null || text.trim().isEmpty()) && images.isEmpty()) {
                throw new ApiError(400, "内容不能为空");
            }
            Status status = new Status();
            status.statusId = nextStatusId++;
            status.userId = me.userId;
            status.user = me;
            status.text = text != null ? text : "";
            status.images = images;
            status.createTime = now();
            statuses.add(status);
            return obj("status", prepare(status, me));
        }
        if (get && p.length == 5 && p[2].equals("homeTimeline") && p[3].equals("pages")) {
            return timeline(me, null, number(p[4]));
        }
        if (get && p.length == 6 && p[2].equals("userTimeline") && p[4].equals("pages")) {
            return timeline(me, number(p[3]), number(p[5]));
        }
        Status status = status(number(p[2]));
        if (get && p.length == 3) {
            return obj("status", prepare(status, me));
        }
        if (post && p.length == 4 && p[3].equals("like")) {
            if (!status.likers.contains(me)) {
                status.likers.add(0, me);
                notifyAuthor(me, status, "Like", "赞了你的动态");
            }
            return new JsonObject();
        }
        if (post && p.length == 4 && p[3].equals("unlike")) {
            status.likers.remove(me);
            return new JsonObject();
        }
        if (post && p.length == 4 && p[3].equals("comments")) {
            String content = required(body, "content", "评论内容不能为空");
            Comment comment = new Comment();
            comment.statusCommentId = nextCommentId++;
            comment.statusId = status.statusId;
            comment.userId = me.userId;
            comment.user = me;
            comment.content = content;
            comment.createTime = now();
            status.comments.add(0, comment);
            notifyAuthor(me, status, "Comment", content);
            return obj("comment", comment);
        }
        if (post && p.length == 4 && p[3].equals("delete")) {
            if (status.userId != me.userId) {
                throw new ApiError(403, "只能删除自己的动态");
            }
            statuses.remove(status);
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                if (it.next().status == status) {
                    it.remove();
                }
            }
            return new JsonObject();
        }
        if (post && p.length == 6 && p[3].equals("comments") && p[5].equals("delete")) {
            long commentId = number(p[4]);
            for (Comment comment : status.comments) {
                if (comment.statusCommentId == commentId) {
                    if (comment.userId != me.userId && status.userId != me.userId) {
                        throw new ApiError(403, "只能删除自己的评论");
                    }
                    status.comments.remove(comment);
                    return new JsonObject();
                }
            }
            throw new ApiError(404, "该评论不存在");
        }
        throw new ApiError(404, "接口不存在");
    }

    /** All statuses, or one user's, newest first. */
    private JsonElement timeline(User me, Long userId, long pageNumber) {
        List<Status> list = new ArrayList<Status>();
        for (Status status : statuses) {
            if (userId == null || status.userId == userId) {
                list.add(status);
            }
        }
        Collections.sort(list, new Comparator<Status>() {
            @Override
            public int compare(Status a, Status b) {
                return Long.compare(b.statusId, a.statusId);
            }
        });
        JsonArray array = new JsonArray();
        for (Status status : page(list, pageNumber)) {
            array.add(gson.toJsonTree(prepare(status, me)));
        }
        return obj("statuses", array);
    }

    private Status status(long statusId) {
        for (Status status : statuses) {
            if (status.statusId == statusId) {
                return status;
            }
        }
        throw new ApiError(404, "该动态已被删除");
    }

    /** Fills the counts and the asking user's liked flag before the status is answered. */
    private Status prepare(Status status, User viewer) {
        status.likeCount = status.likers.size();
        status.commentCount = status.comments.size();
        status.liked = status.likers.contains(viewer);
        return status;
    }

    private void notifyAuthor(User from, Status status, String category, String content) {
        User author = users.get(status.userId);
        if (author == null || author == from) {
            return;
        }
        Message message = new Message();
        message.messageId = nextMessageId++;
        message.userId = from.userId;
        message.user = from;
        message.status = status;
        message.category = category;
        message.content = content;
        message.createTime = now();
        message.receiverId = author.userId;
        messages.add(message);
        author.circleCount++;
    }

    private JsonElement clubMembers(long pageNumber) {
        List<User> list = new ArrayList<User>(users.values());
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return a.playCount != b.playCount ? Integer.compare(b.playCount, a.playCount) : Long.compare(a.userId, b.userId);
            }
        });
        JsonArray array = new JsonArray();
        for (User user : page(list, pageNumber)) {
            JsonObject member = new JsonObject();
            member.addProperty("userId", user.userId);
            member.addProperty("nickname", user.nickname);
            member.addProperty("avatar", user.avatar);
            member.addProperty("playCount", user.playCount);
            array.add(member);
        }
        return obj("clubMembers", array);
    }

    // ---- cards and orders ----

    private JsonElement createCardsOrder(User me, JsonObject body) {
        int count = body.has("count") ? body.get("count").getAsInt() : 0;
        if (count < 1) {
            throw new ApiError(400, "购买数量不正确");
        }
        Order order = new Order();
        order.orderId = newOrderId("C");
        order.count = count;
        order.totalFee = count * cardInfo.cardFee;
        order.createTime = now();
        order.userId = me.userId;
        order.payState = "WaitPay";
        orders.put(order.orderId, order);
        return obj("order", order);
    }

    private JsonElement giveCard(User me, JsonObject body) {
        Card card = myFreeCard(me, string(body, "cardNumber"));
        String mobile = string(body, "mobileNumber");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw new ApiError(400, "手机号码不正确");
        }
        User to = userByMobile(mobile);
        if (to == null) {
            to = newUser(mobile);
        }
        card.ownerId = to.userId;
        return new JsonObject();
    }

    private JsonElement bindCard(User me, JsonObject body) {
        Card card = myFreeCard(me, string(body, "cardNumber"));
        String photo = required(body, "certifiedPhoto", "请上传认证照片");
        List<FamilyMember> family = new ArrayList<FamilyMember>();
        if (body.has("members")) {
            for (JsonElement element : body.getAsJsonArray("members")) {
                FamilyMember member = new FamilyMember();
                member.memberId = nextMemberId++;
                member.memberType = string(element.getAsJsonObject(), "memberType");
                member.nickname = string(element.getAsJsonObject(), "nickname");
                family.add(member);
            }
        }
        if (family.isEmpty()) {
            throw new ApiError(400, "请填写家庭成员");
        }
        ZonedDateTime start = ZonedDateTime.now();
        ZonedDateTime end = start.plusYears(1);
        card.used = true;
        card.memberStart = start.toLocalDate().toString();
        card.memberEnd = end.toLocalDate().toString();
        me.certified = true;
        me.certifiedPhoto = photo;
        me.cardNumber = card.cardNumber;
        me.isVip = true;
        me.memberStart = start.format(ISO);
        me.memberEnd = end.format(ISO);
        me.familyMembers = family;
        me.updateTime = now();
        return obj("userProfile", me);
    }

    private Card myFreeCard(User me, String cardNumber) {
        Card card = cardNumber == null ? null : cards.get(cardNumber);
        if (card == null || card.ownerId != me.userId) {
            throw new ApiError(400, "该卡不属于您");
        }
        if (card.used) {
            throw new ApiError(400, "该卡已绑定");
        }
        return card;
    }

    private JsonElement createPayment(User me, JsonObject body) {
        Order order = myOrder(me, string(body, "orderId"));
        if (!"WaitPay".equals(order.payState) || order.paid) {
            throw new ApiError(400, "该订单不能支付");
        }
        long timestamp = System.currentTimeMillis() / 1000;
        JsonObject payment = new JsonObject();
        // appid and partnerid are fixed values, and prepayid is built locally from the time and
        // the order id's MD5, whereas in WeChat Pay the prepay id comes back from its unified
        // order call for the merchant's registered app.
        payment.addProperty("appid", "wx00000000example");
        payment.addProperty("partnerid", "1000000001");
        payment.addProperty("prepayid", "wx" + STAMP.format(ZonedDateTime.now()) + md5(order.orderId.getBytes(StandardCharsets.UTF_8)).substring(0, 12).toLowerCase());
        payment.addProperty("package", "Sign=WXPay");
        payment.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        payment.addProperty("timestamp", String.valueOf(timestamp));
        // The sign here is only the MD5 of the order id followed by the timestamp; WeChat Pay
        // signs the payment fields sorted by name and joined as key=value pairs together with the
        // merchant key.
        payment.addProperty("sign", md5((order.orderId + timestamp).getBytes(StandardCharsets.UTF_8)));
        return obj("wxPayment", payment);
    }

    private Order myOrder(User me, String orderId) {
        Order order = orderId == null ? null : orders.get(orderId);
        if (order == null || order.userId != me.userId) {
            throw new ApiError(400, "订单不存在");
        }
        return order;
    }

    /**
     * Brings orders that a test has marked paid up to date: payState Complete, and a card order's
     * cards issued to its buyer. Nothing here sets paid.
     */
    private void settlePaidOrders() {
        for (Order order : orders.values()) {
            if (!order.paid) {
                continue;
            }
            if (!"Complete".equals(order.payState)) {
                order.payState = "Complete";
                if (order.reservation != null) {
                    order.reservation.payState = "Complete";
                    order.reservation.updateTime = now();
                }
            }
            if (order.reservation == null && !order.cardsIssued) {
                order.cardsIssued = true;
                LocalDate today = LocalDate.now();
                for (int i = 0; i < order.count; i++) {
                    Card card = new Card();
                    card.cardNumber = String.format("8866%08d", nextCardNumber++);
                    card.cardType = "Year";
                    card.buyerId = order.userId;
                    card.ownerId = order.userId;
                    card.used = false;
                    card.createTime = now();
                    card.memberStart = today.toString();
                    card.memberEnd = today.plusYears(1).toString();
                    card.orderId = order.orderId;
                    cards.put(card.cardNumber, card);
                }
            }
        }
    }

    // ---- reservations ----

    private JsonElement createReservation(User me, JsonObject body) {
        if (!me.certified || me.memberEnd == null || OffsetDateTime.parse(me.memberEnd).isBefore(OffsetDateTime.now())) {
            throw new ApiError(400, "您的会员卡不在有效期内，不能预约");
        }
        String dateText = string(body, "date");
        LocalDate date = date(dateText);
        String time = string(body, "time");
        if (!"Am".equals(time) && !"Pm".equals(time)) {
            throw new ApiError(400, "请选择预约时间");
        }
        Reservation reservation = new Reservation();
        int harness = 0;
        if (body.has("members")) {
            for (JsonElement element : body.getAsJsonArray("members")) {
                JsonObject item = element.getAsJsonObject();
                FamilyMember member = familyMember(me, item.get("memberId").getAsLong());
                ReservationMember rider = new ReservationMember();
                rider.memberType = member.memberType;
                rider.nickname = member.nickname;
                rider.hasHarness = item.has("harness") && item.get("harness").getAsInt() == 1;
                if (rider.hasHarness) {
                    harness++;
                }
                reservation.members.add(rider);
            }
        }
        if (reservation.members.isEmpty()) {
            throw new ApiError(400, "请选择骑马人员");
        }
        JsonObject ticket = ticket(date);
        int ticketFee = ticket.get("ticketFee").getAsInt();
        int ticketCount = body.has("ticketCount") ? body.get("ticketCount").getAsInt() : 0;

        reservation.reservationId = newOrderId("R");
        reservation.userId = me.userId;
        reservation.userNumber = reservation.members.size();
        reservation.reservationState = "NotUse";
        reservation.payState = "WaitPay";
        reservation.ticketFee = ticketFee;
        reservation.ticketCount = ticketCount;
        reservation.harnessCount = harness;
        reservation.totalFee = 5000 * reservation.userNumber + 2000 * harness + ticketCount * ticketFee;
        reservation.reservationDate = dateText;
        reservation.reservationTime = time;
        reservation.createTime = now();
        reservation.updateTime = reservation.createTime;
        reservations.put(reservation.reservationId, reservation);

        Order order = new Order();
        order.orderId = reservation.reservationId;
        order.createTime = reservation.createTime;
        order.totalFee = reservation.totalFee;
        order.userId = me.userId;
        order.payState = "WaitPay";
        order.reservation = reservation;
        orders.put(order.orderId, order);
        return obj("reservation", reservation);
    }

    private FamilyMember familyMember(User me, long memberId) {
        for (FamilyMember member : me.familyMembers) {
            if (member.memberId == memberId) {
                return member;
            }
        }
        throw new ApiError(400, "家庭成员不存在");
    }

    /** Weekends are event days that need a ticket; weekdays do not. */
    private JsonObject ticket(LocalDate date) {
        boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
        JsonObject ticket = new JsonObject();
        ticket.addProperty("needTicket", weekend);
        ticket.addProperty("ticketDesc", weekend ? "周末为俱乐部活动日，入场每人需购买门票" : "");
        ticket.addProperty("ticketFee", weekend ? WEEKEND_TICKET_FEE : 0);
        return ticket;
    }

    // ---- helpers ----

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static <T> List<T> page(List<T> all, long pageNumber) {
        long from = (pageNumber - 1) * PAGE_SIZE;
        if (pageNumber < 1 || from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** Builds {key: value, ...}, each value through Gson. */
    private JsonObject obj(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            json.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return json;
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static JsonObject parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject json, String key, String error) {
        String value = string(json, key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, error);
        }
        return value;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "接口不存在");
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new ApiError(400, "日期格式不正确");
        }
    }

    private String newOrderId(String prefix) {
        return prefix + STAMP.format(ZonedDateTime.now()) + String.format("%04d", nextOrder++);
    }

    private static String now() {
        return ZonedDateTime.now().format(ISO);
    }

    private static String ago(int minutes) {
        return ZonedDateTime.now().minusMinutes(minutes).format(ISO);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- seed data ----

    private void seed() {
        User white = newUser("13900000001");
        white.nickname = "小白马";
        white.playCount = 12;
        white.certified = true;
        white.isVip = true;
        white.cardNumber = "886600000000";
        white.memberStart = ZonedDateTime.now().minusMonths(2).format(ISO);
        white.memberEnd = ZonedDateTime.now().plusMonths(10).format(ISO);
        FamilyMember child = new FamilyMember();
        child.memberId = nextMemberId++;
        child.memberType = "Child";
        child.nickname = "小明";
        white.familyMembers.add(child);

        User snow = newUser("13900000002");
        snow.nickname = "踏雪";
        snow.playCount = 5;

        User wind = newUser("13900000003");
        wind.nickname = "追风少年";
        wind.playCount = 20;

        Status first = seedStatus(wind, "今天第一次独立完成了绕桶，太开心了！", 60 * 26,
                "http://img.service.example/circle/seed-1.jpg");
        Status second = seedStatus(white, "周末的马场阳光正好，小马们都很精神。", 60 * 5,
                "http://img.service.example/circle/seed-2.jpg", "http://img.service.example/circle/seed-3.jpg");
        seedStatus(snow, "新学期的骑术课报名了吗？", 30);
        first.likers.add(white);
        Comment comment = new Comment();
        comment.statusCommentId = nextCommentId++;
        comment.statusId = second.statusId;
        comment.userId = snow.userId;
        comment.user = snow;
        comment.content = "好羡慕，下次一起去！";
        comment.createTime = ago(60 * 4);
        second.comments.add(comment);

        String[][] courseRows = {
                {"幼儿马术启蒙", "8", "Ended"},
                {"青少年基础骑乘", "12", "Started"},
                {"障碍跳跃入门", "10", "Waiting"}};
        for (int i = 0; i < courseRows.length; i++) {
            Course course = new Course();
            course.label = courseRows[i][0];
            course.period = Integer.parseInt(courseRows[i][1]);
            course.courseState = courseRows[i][2];
            course.coverImage = "http://img.service.example/courses/" + (i + 1) + ".jpg";
            course.url = "http://www.service.example/courses/" + (i + 1) + ".html";
            courses.add(course);
        }

        String[] eventRows = {"春季亲子骑乘体验日", "小骑士绕桶友谊赛", "马房开放日：认识你的小马", "夏令营报名开始啦"};
        for (int i = 0; i < eventRows.length; i++) {
            Activity activity = new Activity();
            activity.content = eventRows[i];
            activity.coverImage = "http://img.service.example/events/" + (i + 1) + ".jpg";
            activity.url = "http://www.service.example/events/" + (i + 1) + ".html";
            activities.add(activity);
        }

        cardInfo.name = "骑士会员年卡";
        cardInfo.icon = "http://img.service.example/cards/year.png";
        cardInfo.cardFee = 198000;
        cardInfo.desc = "一年内不限次数预约骑乘，可绑定一个家庭（父亲、母亲、孩子）";
        cardInfo.notice = "购买后可在\"我的会员卡\"中绑定或赠送给亲友";
        cardInfo.service = "会员卡自绑定之日起一年内有效，过期不退";

        version.versionCode = 1;
        version.versionLabel = "1.0";
        version.changeLog = "首个版本";
        version.url = "http://www.service.example/app/latest.apk";
        version.isForce = false;
    }

    private Status seedStatus(User user, String text, int minutesAgo, String... images) {
        Status status = new Status();
        status.statusId = nextStatusId++;
        status.userId = user.userId;
        status.user = user;
        status.text = text;
        Collections.addAll(status.images, images);
        status.createTime = ago(minutesAgo);
        statuses.add(status);
        return status;
    }
}

/*
 * Stand-in for the app's own server, for runs and tests on this machine. The real server commands
 * cars and is not part of the project; this one keeps users, cars and a driven track in memory and
 * computes every reply from the requests it gets.
 *
 * - Every API path is a POST (form-encoded, or multipart for the two uploads) and answers
 *   {"status", "message", "data"}. Success is "1", a failure "0", and "4001" when the request's
 *   `key` (User.userauth) is unknown on a path that needs a user.
 * - Codes: getVerifyCode, resetPasswordVerifyCode and getUnbindCode issue a random 6-digit code per
 *   phone and print a line "code <mobile> <code>"; a code is used up when it is accepted.
 * - Binding review: vin/bind leaves the car under review ("1"). A test decides the review with
 *   setBindStatus(mobile, status, remarks). Without that, the first vin/bindInfo asked after the
 *   bind approves it ("2"), so a plain run ends with a bound car.
 * - The track: twelve trips around Shanghai (lat 31.23, lng 121.47), three a day, the newest ending
 *   five minutes before the server started; the car stands where the newest trip ended.
 * - GET app.apk serves the update package named by jizhi/version; GET files/<name> serves uploads.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final String OK = "1";
    public static final String FAIL = "0";
    public static final String TOKEN_ERROR = "4001";

    /** One above BuildConfig.VERSION_CODE (10). */
    static final int LATEST_VERSION_CODE = 11;
    static final String LATEST_VERSION_NAME = "1.0.4";

    /** Paths that need a known `key`. */
    static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList(
            "jizhi/user/resetPasswordVerifyCode", "jizhi/user/getUnbindCode", "jizhi/user/verify",
            "jizhi/user/info", "jizhi/unbind", "jizhi/vin/bindInfo", "jizhi/user/edit",
            "jizhi/user/feedback", "jizhi/user/uploadAvatar", "jizhi/lists", "jizhi/vehicle/info",
            "jizhi/vin/uploadPic", "jizhi/vin/bind", "jizhi/vin/check", "jizhi/update",
            "jizhi/cmd/cmd", "jizhi/alarm/lists", "jizhi/position/current", "jizhi/position/point",
            "jizhi/position/historyParagraph"));

    static final String[] PLACE_NAMES = {"People's Square", "The Bund", "Lujiazui", "Xujiahui", "Zhongshan Park"};
    static final String[] PLACE_ADDRESSES = {
            "120 Renmin Avenue, Huangpu District, Shanghai",
            "Zhongshan East 1st Road, Huangpu District, Shanghai",
            "Century Avenue, Pudong New Area, Shanghai",
            "Hongqiao Road, Xuhui District, Shanghai",
            "Changning Road, Changning District, Shanghai"};
    static final double[] PLACE_LAT = {31.2304, 31.2400, 31.2397, 31.1950, 31.2230};
    static final double[] PLACE_LNG = {121.4737, 121.4900, 121.4998, 121.4370, 121.4170};

    static final String AGREEMENT_TITLE = "Privacy Policy and Service Agreement";
    static final String AGREEMENT_HTML = "<h2>" + AGREEMENT_TITLE + "</h2>"
            + "<p>To sign you in we keep your mobile number. To bind a vehicle we keep its VIN, plate"
            + " number and the pictures you upload for the review.</p>"
            + "<p>To show the vehicle's state, position and trips we keep the data the vehicle reports."
            + " Remote commands are sent only when you ask for them.</p>"
            + "<p>You may unbind the vehicle at any time; its data is then no longer shown to you.</p>";

    /** A signed-in person. */
    static final class Account {
        String userid;
        String mobile;
        String key;
        String signature;
        String nickname = "";
        String avatar = "";
        String vin = "";
        String vid = "";
        String plate = "";
        String bindStatus = "0";
        String bindId = "";
        String remarks = "";
        String insuranceDate = "";
        String examineDate = "";
        boolean autoReview;
        Car car;
    }

    /** The bound car's reported state. Doors, windows: 0 closed, 1 open. centralLock: 0 locked, 1 unlocked. */
    static final class Car {
        int doorLF, doorRF, doorLB, doorRB, trunk;
        int windowLF, windowRF, windowLB, windowRB;
        int centralLock;
        double residualEle = 0.76;
        String[] tyres = {"250", "248", "252", "246"}; // kPa: LF, RF, LB, RB
        long lastFindTime;
        final List<Alarm> alarms = new ArrayList<>();
    }

    static final class Alarm {
        final String type, title, desc;
        final long time;
        boolean completed;

        Alarm(String type, String title, String desc, long time) {
            this.type = type;
            this.title = title;
            this.desc = desc;
            this.time = time;
        }
    }

    static final class Point {
        final long time;
        final double lat, lng;
        final Trip trip;

        Point(long time, double lat, double lng, Trip trip) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.trip = trip;
        }
    }

    static final class Trip {
        int from, to;
        long start, end;
        double power;
        final List<Point> points = new ArrayList<>();
    }

    static final class Upload {
        String fileName, contentType;
        byte[] bytes;
    }

    static final class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final List<Trip> trips = new ArrayList<>(); // newest first
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byKey = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> issuedCodes = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final Set<String> pictureIds = new HashSet<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final byte[] apk;
    private int counter;
    private boolean forceUpdate;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        apk = makeApk();
        makeTrips();
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code issued to that phone, or null. */
    public synchronized String lastCode(String mobile) {
        return issuedCodes.get(mobile);
    }

    /** Decides the review of the phone's binding: "1" under review, "2" bound, "3" rejected. */
    public synchronized void setBindStatus(String mobile, String status, String remarks) {
        Account account = byMobile.get(mobile);
        if (account == null) {
            throw new IllegalArgumentException("No user with mobile " + mobile);
        }
        account.bindStatus = status;
        account.remarks = remarks == null ? "" : remarks;
        account.autoReview = false;
    }

    /** Whether jizhi/version asks for a forced update. */
    public synchronized void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer standIn = start(port);
        System.out.println(standIn.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod();
            if ("GET".equalsIgnoreCase(method)) {
                serveFile(exchange, path);
            } else if (!"POST".equalsIgnoreCase(method)) {
                send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else {
                Request request = readRequest(exchange);
                Object reply = dispatch(path, request);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized void serveFile(HttpExchange exchange, String path) throws IOException {
        if (path.equals("app.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        Upload file = path.startsWith("files/") ? files.get(path.substring("files/".length())) : null;
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, file.contentType, file.bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request.fields);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, boundaryOf(contentType), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    /** Later values win, so the body's fields override the query's. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    /** The app's RequestInterceptor sends its form already decoded, so text that is not valid encoding is kept. */
    static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    static String boundaryOf(String contentType) {
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                return p.substring("boundary=".length()).replace("\"", "");
            }
        }
        throw new IllegalArgumentException("multipart body without boundary");
    }

    static void parseMultipart(byte[] body, String boundary, Request into) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, headerEnd, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = null;
            Upload upload = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    String fileName = headerParam(line, "filename");
                    if (fileName != null) {
                        upload = new Upload();
                        upload.fileName = fileName;
                        upload.contentType = "application/octet-stream";
                        upload.bytes = data;
                    }
                } else if (lower.startsWith("content-type:") && upload != null) {
                    upload.contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null && upload != null) {
                into.uploads.put(name, upload);
            } else if (name != null) {
                into.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    static String headerParam(String header, String param) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(param + "=")) {
                return p.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- API ----

    private synchronized Object dispatch(String path, Request request) {
        switch (path) {
            case "common/user/getVerifyCode":
                return issueCode(request);
            case "jizhi/user/signIn":
                return signIn(request);
            case "jizhi/version":
                return version(request);
            case "jizhi/user/agreement":
                return agreement();
            default:
                break;
        }
        if (!USER_PATHS.contains(path)) {
            return null;
        }
        Account account = byKey.get(request.get("key"));
        if (account == null) {
            return envelope(TOKEN_ERROR, "Your sign-in has expired or you signed in on another device", null);
        }
        switch (path) {
            case "jizhi/user/resetPasswordVerifyCode":
            case "jizhi/user/getUnbindCode":
                return issueCode(request);
            case "jizhi/user/verify":
                return acceptCode(request.get("mobile"), request.get("identify_code"))
                        ? ok(map("mobile", request.get("mobile"))) : fail("Verification code error");
            case "jizhi/user/info":
                return ok(user(account));
            case "jizhi/user/edit":
                return editNickname(account, request);
            case "jizhi/user/feedback":
                return feedback(request);
            case "jizhi/user/uploadAvatar":
                return uploadAvatar(account, request);
            case "jizhi/vin/uploadPic":
                return uploadPic(request);
            case "jizhi/vin/check":
                return checkVin(account, request.get("vin"));
            case "jizhi/vin/bind":
                return bind(account, request);
            case "jizhi/vin/bindInfo":
                return bindInfo(account);
            case "jizhi/unbind":
                return unbind(account, request);
            case "jizhi/update":
                return updateCar(account, request);
            case "jizhi/lists":
                return account.vin.isEmpty() ? ok(new ArrayList<>()) : ok(List.of(carInfo(account)));
            default:
                return vehicle(path, account, request);
        }
    }

    private Object vehicle(String path, Account account, Request request) {
        String vin = request.get("vin");
        if (account.car == null || !account.vin.equalsIgnoreCase(vin) || !account.bindStatus.equals("2")) {
            return fail("Vehicle not bound to this account");
        }
        Car car = account.car;
        switch (path) {
            case "jizhi/vehicle/info":
                return ok(carStatus(account));
            case "jizhi/cmd/cmd":
                return command(car, vin, request);
            case "jizhi/alarm/lists":
                List<Object> alarms = new ArrayList<>();
                for (int i = car.alarms.size() - 1; i >= 0; i--) {
                    alarms.add(alarm(car.alarms.get(i)));
                }
                return ok(alarms);
            case "jizhi/position/current":
                Point here = trips.get(0).points.get(trips.get(0).points.size() - 1);
                int place = trips.get(0).to;
                return ok(map("connectStatus", "1", "lat", String.format(Locale.ROOT, "%.6f", here.lat),
                        "lng", String.format(Locale.ROOT, "%.6f", here.lng), "location", PLACE_NAMES[place],
                        "address", PLACE_ADDRESSES[place], "speed", 0.0));
            case "jizhi/position/point":
                return positionPoints(request);
            default:
                return history(request);
        }
    }

    private Object issueCode(Request request) {
        String mobile = request.get("mobile");
        if (mobile.isEmpty()) {
            return fail("Please enter the mobile number");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        issuedCodes.put(mobile, code);
        System.out.println("code " + mobile + " " + code);
        System.out.flush();
        return ok(map("mobile", mobile));
    }

    /** True when the code is the one issued to that phone; the code is then used up. */
    private boolean acceptCode(String mobile, String code) {
        String expected = codes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private Object signIn(Request request) {
        String mobile = request.get("mobile");
        if (!acceptCode(mobile, request.get("identify_code"))) {
            return fail("Verification code error");
        }
        Account account = byMobile.get(mobile);
        if (account == null) {
            account = new Account();
            account.userid = String.valueOf(10000 + (++counter));
            account.mobile = mobile;
            account.signature = randomHex(16);
            byMobile.put(mobile, account);
        } else {
            byKey.remove(account.key);
        }
        account.key = randomHex(16);
        byKey.put(account.key, account);
        return ok(user(account));
    }

    private Object editNickname(Account account, Request request) {
        String nickname = request.get("nickname");
        if (nickname.isEmpty()) {
            return fail("Please enter a nickname");
        }
        account.nickname = nickname;
        return ok(map("nickname", nickname));
    }

    private Object feedback(Request request) {
        String content = request.get("content");
        if (content.isEmpty()) {
            return fail("Please enter your feedback");
        }
        feedbacks.add(content);
        return ok(map("id", feedbacks.size()));
    }

    private Object uploadAvatar(Account account, Request request) {
        Upload upload = request.uploads.get("content");
        if (upload == null || upload.bytes.length == 0) {
            return fail("No file received");
        }
        String name = "avatar-" + account.userid + "-" + (++counter) + extensionOf(upload.fileName);
        files.put(name, upload);
        account.avatar = baseUrl() + "files/" + name;
        return ok(map("avatar", account.avatar, "offset", upload.bytes.length));
    }

    private Object uploadPic(Request request) {
        Upload upload = request.uploads.get("content");
        if (upload == null || upload.bytes.length == 0) {
            return fail("No file received");
        }
        String id = "pic" + (++counter);
        files.put(id + extensionOf(upload.fileName), upload);
        pictureIds.add(id);
        return ok(map("id", id, "offset", upload.bytes.length));
    }

    private Object checkVin(Account account, String vin) {
        if (!vin.matches("[A-Za-z0-9]{17}")) {
            return fail("The VIN must be 17 letters and digits");
        }
        for (Account other : byMobile.values()) {
            if (other != account && other.vin.equalsIgnoreCase(vin)) {
                return fail("This vehicle is bound to another account");
            }
        }
        return ok(map("vin", vin.toUpperCase(Locale.ROOT)));
    }

    private Object bind(Account account, Request request) {
        Map<String, Object> checked = asMap(checkVin(account, request.get("vin")));
        if (!OK.equals(checked.get("status"))) {
            return checked;
        }
        if (account.bindStatus.equals("1") || account.bindStatus.equals("2")) {
            return fail("A vehicle is already bound or under review");
        }
        for (String part : new String[]{"idcard_front", "idcard_back", "driving_license", "invoice"}) {
            if (!pictureIds.contains(request.get(part))) {
                return fail("Please upload the ID card, driving licence and invoice pictures");
            }
        }
        int n = ++counter;
        account.vin = request.get("vin").toUpperCase(Locale.ROOT);
        account.plate = request.get("plateNumber");
        account.vid = "v" + n;
        account.bindId = "b" + n;
        account.bindStatus = "1";
        account.remarks = "";
        account.autoReview = true;
        account.car = newCar();
        return ok(user(account));
    }

    private Object bindInfo(Account account) {
        if (account.bindStatus.equals("1") && account.autoReview) {
            account.bindStatus = "2";
            account.autoReview = false;
        }
        String id = account.bindId.isEmpty() ? account.userid : account.bindId;
        return ok(map("_id", id, "bind_status", account.bindStatus, "remarks", account.remarks));
    }

    private Object unbind(Account account, Request request) {
        String vin = request.get("vin");
        if (account.vin.isEmpty() || !account.vin.equalsIgnoreCase(vin)) {
            return fail("Vehicle not bound to this account");
        }
        if (!account.mobile.equals(request.get("mobile"))) {
            return fail("The mobile number is not this account's");
        }
        if (!acceptCode(account.mobile, request.get("identify_code"))) {
            return fail("Verification code error");
        }
        account.vin = "";
        account.vid = "";
        account.plate = "";
        account.bindId = "";
        account.bindStatus = "0";
        account.remarks = "";
        account.insuranceDate = "";
        account.examineDate = "";
        account.autoReview = false;
        account.car = null;
        return ok(map("vin", vin));
    }

    private Object updateCar(Account account, Request request) {
        if (account.vin.isEmpty() || !account.vin.equalsIgnoreCase(request.get("vin"))) {
            return fail("Vehicle not bound to this account");
        }
        account.plate = request.get("plateNumber");
        account.insuranceDate = request.get("insuranceDate");
        account.examineDate = request.get("examineDate");
        return ok(user(account));
    }

    /** type 1: value 0 lock, 1 unlock; type 4: value 0 close the windows; type 5: value 1 find the car. */
    private Object command(Car car, String vin, Request request) {
        int type, value;
        try {
            type = Integer.parseInt(request.get("type"));
            value = Integer.parseInt(request.get("value"));
        } catch (NumberFormatException e) {
            return fail("Unsupported command");
        }
        long now = System.currentTimeMillis() / 1000;
        if (type == 1 && (value == 0 || value == 1)) {
            car.centralLock = value;
        } else if (type == 4 && value == 0) {
            car.windowLF = car.windowRF = car.windowLB = car.windowRB = 0;
            for (Alarm alarm : car.alarms) {
                if (alarm.type.equals("window")) {
                    alarm.completed = true;
                }
            }
        } else if (type == 5 && value == 1) {
            car.lastFindTime = now;
        } else {
            return fail("Unsupported command");
        }
        return ok(map("vin", vin, "type", type, "value", value, "time", now));
    }

    private Object version(Request request) {
        int clientCode;
        try {
            clientCode = Integer.parseInt(request.get("versionCode"));
        } catch (NumberFormatException e) {
            clientCode = 0;
        }
        String channel = request.get("channel");
        return ok(map("channel", channel.isEmpty() ? "Alibaba" : channel,
                "content", "1. Faster vehicle status refresh\n2. Fixes and improvements",
                "force", forceUpdate ? 1 : 0, "hasNew", clientCode < LATEST_VERSION_CODE ? 1 : 0,
                "link", baseUrl() + "app.apk", "nomore", 1, "platform", "android",
                "title", "New version " + LATEST_VERSION_NAME, "versionCode", LATEST_VERSION_CODE,
                "versionName", LATEST_VERSION_NAME, "visible", 1));
    }

    /**
     * ApiService.agreement parses this body as the envelope; agreement1 and PrivacyActivity load the
     * same body into a WebView as HTML. The first key opens an HTML comment that the "html" value
     * closes, so the page shows the agreement instead of the envelope's fields.
     */
    private Object agreement() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("<!--", "");
        reply.put("status", OK);
        reply.put("message", "success");
        reply.put("data", map("title", AGREEMENT_TITLE));
        reply.put("html", "-->" + AGREEMENT_HTML + "<!--");
        return reply;
    }

    // ---- replies ----

    static Map<String, Object> envelope(String status, String message, Object data) {
        return map("status", status, "message", message, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return envelope(OK, "success", data);
    }

    static Map<String, Object> fail(String message) {
        return envelope(FAIL, message, null);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object reply) {
        return (Map<String, Object>) reply;
    }

    static Map<String, Object> user(Account a) {
        return map("userid", a.userid, "mobile", a.mobile, "userauth", a.key, "signature", a.signature,
                "nickname", a.nickname, "avatar", a.avatar, "email", "", "license", "", "vid", a.vid,
                "vin", a.vin, "bind_status", a.bindStatus);
    }

    static Map<String, Object> carInfo(Account a) {
        return map("examineDate", a.examineDate, "insuranceDate", a.insuranceDate, "maintenanceDate", "",
                "maintenanceLastdate", "", "maintenancePer", "", "plateNumber", a.plate, "vid", a.vid,
                "vin", a.vin);
    }

    static Map<String, Object> alarm(Alarm alarm) {
        return map("completed", alarm.completed, "desc", alarm.desc, "time", alarm.time,
                "title", alarm.title, "type", alarm.type);
    }

    private Car newCar() {
        Car car = new Car();
        car.windowRB = 1;
        car.alarms.add(new Alarm("window", "Window open", "The right rear window is open",
                System.currentTimeMillis() / 1000));
        return car;
    }

    private Map<String, Object> carStatus(Account account) {
        Car car = account.car;
        Trip last = trips.get(0);
        Point here = last.points.get(last.points.size() - 1);
        List<Object> active = new ArrayList<>();
        for (int i = car.alarms.size() - 1; i >= 0; i--) {
            if (!car.alarms.get(i).completed) {
                active.add(alarm(car.alarms.get(i)));
            }
        }
        double odometer = 12000;
        for (Trip trip : trips) {
            odometer += mileage(trip.points);
        }
        Map<String, Object> status = map("airConditioning", 0, "alarmStatus", !active.isEmpty(),
                "alarms", active, "chargeStatus", 3,
                "doorLB", car.doorLB, "doorLF", car.doorLF, "doorRB", car.doorRB, "doorRF", car.doorRF,
                "lastPoint", segment(last.points), "lat", here.lat, "lng", here.lng,
                "location", PLACE_ADDRESSES[last.to], "mileage", round(odometer, 1),
                "plateNumber", account.plate, "residualEle", car.residualEle,
                "residualMileage", round(car.residualEle * 420, 1), "roomTemp", "24", "speed", 0.0,
                "status", true, "tirePressureLF", car.tyres[0], "tirePressureRF", car.tyres[1],
                "tirePressureLB", car.tyres[2], "tirePressureRB", car.tyres[3], "trunk", car.trunk,
                "centralLock", car.centralLock, "vehicleState", 2);
        status.put("windowLB", car.windowLB);
        status.put("windowLF", car.windowLF);
        status.put("windowRB", car.windowRB);
        status.put("windowRF", car.windowRF);
        return status;
    }

    // ---- the track ----

    private void makeTrips() {
        int count = 12;
        for (int k = 0; k < count; k++) {
            Trip trip = new Trip();
            int chronological = count - 1 - k;
            trip.from = chronological % PLACE_NAMES.length;
            trip.to = (chronological + 1) % PLACE_NAMES.length;
            trip.end = startSeconds - 300 - (k / 3) * 86400L - (k % 3) * 10800L;
            trip.start = trip.end - (12 + 6 * ((k * 7) % 5)) * 60L;
            trip.power = round(0.76 + 0.02 * k, 2);
            int steps = (int) ((trip.end - trip.start) / 30);
            for (int i = 0; i <= steps; i++) {
                double f = (double) i / steps;
                double bend = Math.sin(Math.PI * f);
                double lat = PLACE_LAT[trip.from] + (PLACE_LAT[trip.to] - PLACE_LAT[trip.from]) * f
                        + 0.002 * bend * Math.sin(3 * Math.PI * f + k);
                double lng = PLACE_LNG[trip.from] + (PLACE_LNG[trip.to] - PLACE_LNG[trip.from]) * f
                        + 0.002 * bend * Math.cos(3 * Math.PI * f + k);
                trip.points.add(new Point(trip.start + i * 30L, round(lat, 6), round(lng, 6), trip));
            }
            trips.add(trip);
        }
    }

    /** Kilometres driven along the points, counting only steps within one trip. */
    static double mileage(List<Point> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).trip == points.get(i - 1).trip) {
                km += distanceKm(points.get(i - 1), points.get(i));
            }
        }
        return km;
    }

    static double distanceKm(Point a, Point b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String nearestAddress(Point point) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < PLACE_NAMES.length; i++) {
            double d = Math.hypot(PLACE_LAT[i] - point.lat, PLACE_LNG[i] - point.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return PLACE_ADDRESSES[best];
    }

    /** A stretch of the track, as LastPoint / PositionDetailResult: times in seconds, power a fraction. */
    static Map<String, Object> segment(List<Point> points) {
        List<Object> tracks = new ArrayList<>();
        for (Point point : points) {
            tracks.add(map("lat", point.lat, "lng", point.lng));
        }
        if (points.isEmpty()) {
            return map("duration", 0L, "endTime", null, "endLocation", null, "mileage", null,
                    "power", null, "speed", null, "startTime", null, "startLocation", null, "tracks", tracks);
        }
        Point first = points.get(0);
        Point last = points.get(points.size() - 1);
        long moving = 0;
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).trip == points.get(i - 1).trip) {
                moving += points.get(i).time - points.get(i - 1).time;
            }
        }
        double km = mileage(points);
        double speed = moving == 0 ? 0.0 : round(km / (moving / 3600.0), 1);
        return map("duration", moving, "endTime", last.time, "endLocation", nearestAddress(last),
                "end_latitude", last.lat, "end_longitude", last.lng, "end_timestamp", last.time,
                "mileage", round(km, 2), "power", last.trip.power, "speed", speed,
                "startTime", first.time, "startLocation", nearestAddress(first),
                "start_latitude", first.lat, "start_longitude", first.lng, "start_timestamp", first.time,
                "tracks", tracks);
    }

    private Object positionPoints(Request request) {
        long from, to;
        try {
            from = Long.parseLong(request.get("startTime"));
            to = Long.parseLong(request.get("endTime"));
        } catch (NumberFormatException e) {
            return fail("startTime and endTime must be seconds");
        }
        List<Point> points = new ArrayList<>();
        for (int k = trips.size() - 1; k >= 0; k--) {
            for (Point point : trips.get(k).points) {
                if (point.time >= from && point.time <= to) {
                    points.add(point);
                }
            }
        }
        return ok(segment(points));
    }

    private Object history(Request request) {
        int page, size;
        try {
            page = Math.max(1, Integer.parseInt(request.get("page")));
            size = Math.max(1, Integer.parseInt(request.get("pagesize")));
        } catch (NumberFormatException e) {
            return fail("page and pagesize must be numbers");
        }
        Map<LocalDate, Long> dayDuration = new HashMap<>();
        Map<LocalDate, Double> dayMileage = new HashMap<>();
        for (Trip trip : trips) {
            LocalDate day = dayOf(trip.start);
            dayDuration.merge(day, trip.end - trip.start, Long::sum);
            dayMileage.merge(day, mileage(trip.points), Double::sum);
        }
        List<Object> rows = new ArrayList<>();
        for (int k = (page - 1) * size; k < Math.min(trips.size(), page * size); k++) {
            Trip trip = trips.get(k);
            LocalDate day = dayOf(trip.start);
            rows.add(map("duration", trip.end - trip.start, "endLocation", PLACE_ADDRESSES[trip.to],
                    "endTime", trip.end, "mileage", round(mileage(trip.points), 2),
                    "startLocation", PLACE_ADDRESSES[trip.from], "startTime", trip.start,
                    "totalDuration", dayDuration.get(day), "totalMileage", round(dayMileage.get(day), 2)));
        }
        return ok(rows);
    }

    // ---- helpers ----

    static LocalDate dayOf(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    static String extensionOf(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
    }

    /** The update package: a small payload, enough for the download to run on this machine. */
    static byte[] makeApk() {
        byte[] data = new byte[16 * 1024];
        byte[] head = ("stand-in update package " + LATEST_VERSION_NAME + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        return data;
    }
}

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
 *   five minutes before the server started; the car stands where the newest trip ended. A test can
 *   make a car trackless (setTracked): it then has no position, no trips and no points.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public static final String OK = "1";
    public static final String FAIL = "0";
    public static final String TOKEN_ERROR = "4001";

    /** One above BuildConfig.VERSION_CODE (10). */
    static final int LATEST_VERSION_CODE = 11;
    static final String LATEST_VERSION_NAME = "1.0.4";
    static final String NOT_BOUND = "Vehicle not bound to this account";

    /** Paths that need a known `key`; getVerifyCode, signIn, version and agreement do not. */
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

    /** A signed-in person and the car bound to it. */
    static final class Account {
        String userid, mobile, key, signature;
        String nickname = "", avatar = "";
        String vin = "", vid = "", plate = "", bindId = "", bindStatus = "0", remarks = "";
        String insuranceDate = "", examineDate = "";
        boolean autoReview;
        Car car;
    }

    /** Doors, windows, trunk: 0 closed, 1 open. centralLock: 0 locked, 1 unlocked. */
    static final class Car {
        int doorLF, doorRF, doorLB, doorRB, trunk, windowLF, windowRF, windowLB, windowRB, centralLock;
        double residualEle = 0.76;
        String[] tyres = {"250", "248", "252", "246"}; // kPa: LF, RF, LB, RB
        long lastFindTime;
        boolean tracked = true;
        final List<Map<String, Object>> alarms = new ArrayList<>(); // oldest first
    }

    static final class Trip {
        int from, to;
        long start, end;
        double power;
        final List<Point> points = new ArrayList<>();
    }

    record Point(long time, double lat, double lng, Trip trip) {
    }

    static final class Upload {
        String fileName, contentType = "application/octet-stream";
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
    private final Upload apk = makeApk();
    private int counter;
    private boolean forceUpdate;
    private int latestVersionCode = LATEST_VERSION_CODE;
    private boolean noMore = true;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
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

    /** The last code issued to that phone (even if already used), or null. */
    public synchronized String lastCode(String mobile) {
        return issuedCodes.get(mobile);
    }

    /** Decides the review of the phone's binding ("1" under review, "2" bound, "3" rejected); ends the automatic rule. */
    public synchronized void setBindStatus(String mobile, String status, String remarks) {
        Account account = byMobile.get(mobile);
        if (account == null) throw new IllegalArgumentException("No user with mobile " + mobile);
        account.bindStatus = status;
        account.remarks = remarks == null ? "" : remarks;
        account.autoReview = false;
    }

    /** Whether the phone's car reports its track (false: no position, trips or points). */
    public synchronized void setTracked(String mobile, boolean tracked) {
        byMobile.get(mobile).car.tracked = tracked;
    }

    /** Whether jizhi/version asks for a forced update. */
    public synchronized void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    /** Whether jizhi/version lets the update prompt offer "don't remind" (nomore). */
    public synchronized void setNoMore(boolean allowed) {
        noMore = allowed;
    }

    /** The newest version code jizhi/version offers (BuildConfig.VERSION_CODE makes the app up to date). */
    public synchronized void setLatestVersionCode(int code) {
        latestVersionCode = code;
    }

    /** Drops the alarms of the phone's car. */
    public synchronized void clearAlarms(String mobile) {
        byMobile.get(mobile).car.alarms.clear();
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(standIn.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            Upload file = method.equals("GET") ? fileAt(path) : null;
            Object reply = method.equals("POST") ? dispatch(path, readRequest(exchange)) : null;
            if (file != null) {
                send(exchange, 200, file.contentType, file.bytes);
            } else if (reply != null) {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized Upload fileAt(String path) {
        if (path.equals("app.apk")) return apk;
        return path.startsWith("files/") ? files.get(path.substring("files/".length())) : null;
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
        String boundary = contentType == null ? null : find("(?i)^multipart/.*boundary=\"?([^\";]+)", contentType);
        if (boundary != null) {
            parseMultipart(body, boundary, request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    /**
     * Later values win, so the body's fields override the query's. Text that does not decode is
     * kept as it is.
     */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Text parts become fields; a part with a filename becomes an upload. Read as ISO-8859-1, each
     * byte is one char, so a file's bytes come back unchanged.
     */
    static void parseMultipart(byte[] body, String boundary, Request into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int blank = part.indexOf("\r\n\r\n");
            String headers = blank < 0 ? "" : part.substring(0, blank);
            String name = find("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"", headers);
            if (name == null) continue;
            // The data ends with the CRLF that comes before the next delimiter.
            byte[] data = part.substring(blank + 4, Math.max(blank + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = find("(?i)filename=\"([^\"]*)\"", headers);
            if (fileName == null) {
                into.fields.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Upload upload = new Upload();
                upload.fileName = fileName;
                upload.bytes = data;
                String type = find("(?im)^content-type:\\s*([^;\\s]+)", headers);
                if (type != null) upload.contentType = type;
                into.uploads.put(name, upload);
            }
        }
    }

    /** The first group of the first match, or null. */
    static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    // ---- API ----

    private synchronized Object dispatch(String path, Request request) {
        switch (path) {
            case "common/user/getVerifyCode": return issueCode(request);
            case "jizhi/user/signIn": return signIn(request);
            case "jizhi/version": return version(request);
            case "jizhi/user/agreement": return agreement();
            default: break;
        }
        if (!USER_PATHS.contains(path)) return null;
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
            case "jizhi/user/info": return ok(user(account));
            case "jizhi/user/edit": return editNickname(account, request.get("nickname"));
            case "jizhi/user/feedback": return feedback(request.get("content"));
            case "jizhi/user/uploadAvatar": return upload(account, request, true);
            case "jizhi/vin/uploadPic": return upload(account, request, false);
            case "jizhi/vin/bind": return bind(account, request);
            case "jizhi/vin/bindInfo": return bindInfo(account);
            case "jizhi/unbind": return unbind(account, request);
            case "jizhi/update": return updateCar(account, request);
            case "jizhi/vin/check": {
                String error = vinError(account, request.get("vin"));
                return error != null ? fail(error) : ok(map("vin", request.get("vin").toUpperCase(Locale.ROOT)));
            }
            case "jizhi/lists":
                return ok(account.vin.isEmpty() ? List.of() : List.of(carInfo(account)));
            default:
                return vehicle(path, account, request);
        }
    }

    /** The paths about the car itself: only for the account's own car once it is bound ("2"). */
    private Object vehicle(String path, Account account, Request request) {
        String vin = request.get("vin");
        if (account.car == null || !account.vin.equalsIgnoreCase(vin) || !account.bindStatus.equals("2")) {
            return fail(NOT_BOUND);
        }
        Car car = account.car;
        Trip last = trips.get(0);
        if (!car.tracked && path.startsWith("jizhi/position/")) {
            return ok(path.endsWith("current") ? map("connectStatus", "0", "lat", "", "lng", "", "location", null,
                    "address", null, "speed", 0.0) : path.endsWith("point") ? segment(List.of()) : List.of());
        }
        switch (path) {
            case "jizhi/vehicle/info":
                return ok(carStatus(account));
            case "jizhi/cmd/cmd":
                return command(car, vin, request);
            case "jizhi/alarm/lists": {
                List<Object> alarms = new ArrayList<>(car.alarms);
                Collections.reverse(alarms);
                return ok(alarms);
            }
            case "jizhi/position/current": {
                Point here = last.points.get(last.points.size() - 1);
                return ok(map("connectStatus", "1", "lat", String.format(Locale.ROOT, "%.6f", here.lat()),
                        "lng", String.format(Locale.ROOT, "%.6f", here.lng()), "location", PLACE_NAMES[last.to],
                        "address", PLACE_ADDRESSES[last.to], "speed", 0.0));
            }
            case "jizhi/position/point":
                return positionPoints(number(request.get("startTime")), number(request.get("endTime")));
            default:
                return history(number(request.get("page")), number(request.get("pagesize")));
        }
    }

    private Object issueCode(Request request) {
        String mobile = request.get("mobile");
        if (mobile.isEmpty()) return fail("Please enter the mobile number");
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
        if (expected == null || !expected.equals(code)) return false;
        codes.remove(mobile);
        return true;
    }

    /** Creates the user on the first sign-in; every sign-in gets a new key, so the old one is then unknown. */
    private Object signIn(Request request) {
        String mobile = request.get("mobile");
        if (!acceptCode(mobile, request.get("identify_code"))) return fail("Verification code error");
        Account account = byMobile.get(mobile);
        if (account == null) {
            account = new Account();
            account.userid = String.valueOf(10000 + (++counter));
            account.mobile = mobile;
            account.signature = UUID.randomUUID().toString().replace("-", "");
            byMobile.put(mobile, account);
        } else {
            byKey.remove(account.key);
        }
        account.key = UUID.randomUUID().toString().replace("-", "");
        byKey.put(account.key, account);
        return ok(user(account));
    }

    private Object editNickname(Account account, String nickname) {
        if (nickname.isEmpty()) return fail("Please enter a nickname");
        account.nickname = nickname;
        return ok(map("nickname", nickname));
    }

    private Object feedback(String content) {
        if (content.isEmpty()) return fail("Please enter your feedback");
        feedbacks.add(content);
        return ok(map("id", feedbacks.size()));
    }

    /** Keeps the "content" file part: an avatar gets a URL this server serves, a picture an id for vin/bind. */
    private Object upload(Account account, Request request, boolean avatar) {
        Upload upload = request.uploads.get("content");
        if (upload == null || upload.bytes.length == 0) return fail("No file received");
        String id = (avatar ? "avatar" : "pic") + (++counter);
        files.put(id + extensionOf(upload.fileName), upload);
        if (!avatar) {
            pictureIds.add(id);
            return ok(map("id", id, "offset", upload.bytes.length));
        }
        account.avatar = baseUrl() + "files/" + id + extensionOf(upload.fileName);
        return ok(map("avatar", account.avatar, "offset", upload.bytes.length));
    }

    /** Null when the VIN is 17 letters and digits and no other account holds it. */
    private String vinError(Account account, String vin) {
        if (!vin.matches("[A-Za-z0-9]{17}")) return "The VIN must be 17 letters and digits";
        for (Account other : byMobile.values()) {
            if (other != account && other.vin.equalsIgnoreCase(vin)) return "This vehicle is bound to another account";
        }
        return null;
    }

    /** The four picture fields must name pictures sent to vin/uploadPic. */
    private Object bind(Account account, Request request) {
        String error = vinError(account, request.get("vin"));
        if (error != null) return fail(error);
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
        account.car = new Car();
        account.car.windowRB = 1;
        account.car.alarms.add(map("completed", false, "desc", "The right rear window is open",
                "time", System.currentTimeMillis() / 1000, "title", "Window open", "type", "window"));
        return ok(user(account));
    }

    private Object bindInfo(Account account) {
        if (account.bindStatus.equals("1") && account.autoReview) {
            account.bindStatus = "2";
            account.autoReview = false;
        }
        return ok(map("_id", account.bindId.isEmpty() ? account.userid : account.bindId,
                "bind_status", account.bindStatus, "remarks", account.remarks));
    }

    private Object unbind(Account account, Request request) {
        String vin = request.get("vin");
        if (account.vin.isEmpty() || !account.vin.equalsIgnoreCase(vin)) return fail(NOT_BOUND);
        if (!account.mobile.equals(request.get("mobile")) || !acceptCode(account.mobile, request.get("identify_code"))) {
            return fail("Verification code error");
        }
        account.vin = account.vid = account.plate = account.bindId = account.remarks = "";
        account.insuranceDate = account.examineDate = "";
        account.bindStatus = "0";
        account.autoReview = false;
        account.car = null;
        return ok(map("vin", vin));
    }

    private Object updateCar(Account account, Request request) {
        if (account.vin.isEmpty() || !account.vin.equalsIgnoreCase(request.get("vin"))) return fail(NOT_BOUND);
        account.plate = request.get("plateNumber");
        account.insuranceDate = request.get("insuranceDate");
        account.examineDate = request.get("examineDate");
        return ok(user(account));
    }

    /** type 1: value 0 lock, 1 unlock; type 4: value 0 close the windows; type 5: value 1 find the car. */
    private Object command(Car car, String vin, Request request) {
        Long type = number(request.get("type"));
        Long value = number(request.get("value"));
        long now = System.currentTimeMillis() / 1000;
        // The command only changes the Car fields kept here, and closing the windows also marks
        // the window alarms completed; unlike the real server, which commands cars, no vehicle is
        // reached.
        if (type == null || value == null) {
            return fail("Unsupported command");
        } else if (type == 1 && (value == 0 || value == 1)) {
            car.centralLock = value.intValue();
        } else if (type == 4 && value == 0) {
            car.windowLF = car.windowRF = car.windowLB = car.windowRB = 0;
            for (Map<String, Object> alarm : car.alarms) {
                if (alarm.get("type").equals("window")) {
                    alarm.put("completed", true);
                }
            }
        } else if (type == 5 && value == 1) {
            car.lastFindTime = now;
        } else {
            return fail("Unsupported command");
        }
        return ok(map("vin", vin, "type", type, "value", value, "time", now));
    }

    /** hasNew when the request's versionCode (added by BaseInterceptor) is older than the latest. */
    private Object version(Request request) {
        Long clientCode = number(request.get("versionCode"));
        String channel = request.get("channel");
        return ok(map("channel", channel.isEmpty() ? "Alibaba" : channel,
                "content", "1. Faster vehicle status refresh\n2. Fixes and improvements",
                "force", forceUpdate ? 1 : 0, "hasNew", clientCode == null || clientCode < latestVersionCode ? 1 : 0,
                "link", baseUrl() + "app.apk", "nomore", noMore ? 1 : 0, "platform", "android",
                "title", "New version " + LATEST_VERSION_NAME, "versionCode", latestVersionCode,
                "versionName", LATEST_VERSION_NAME, "visible", 1));
    }

    /**
     * ApiService.agreement parses this body as the envelope; agreement1 and PrivacyActivity load the
     * same body into a WebView as HTML. The first key opens an HTML comment that the "html" value
     * closes, so the page shows the agreement rather than the envelope's fields.
     */
    private Object agreement() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("<!--", "");
        reply.putAll(ok(map("title", AGREEMENT_TITLE)));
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

    static Map<String, Object> user(Account a) {
        return map("userid", a.userid, "mobile", a.mobile, "userauth", a.key, "signature", a.signature,
                "nickname", a.nickname, "avatar", a.avatar, "email", "", "license", "", "vid", a.vid,
                "vin", a.vin, "bind_status", a.bindStatus);
    }

    static Map<String, Object> carInfo(Account a) {
        return map("examineDate", a.examineDate, "insuranceDate", a.insuranceDate, "maintenanceDate", "",
                "maintenanceLastdate", "", "maintenancePer", "", "plateNumber", a.plate, "vid", a.vid, "vin", a.vin);
    }

    /**
     * CarStatusResult. residualEle is a fraction (0..1), tyre pressures are kPa strings (normal
     * 185..284), chargeStatus 3 = not charging, vehicleState 2 = not started; alarms are the open ones.
     */
    private Map<String, Object> carStatus(Account account) {
        Car car = account.car;
        Trip last = trips.get(0);
        Point here = last.points.get(last.points.size() - 1);
        List<Object> open = new ArrayList<>();
        for (Map<String, Object> alarm : car.alarms) {
            if (!(Boolean) alarm.get("completed")) {
                open.add(0, alarm);
            }
        }
        double odometer = 12000;
        for (Trip trip : trips) {
            odometer += mileage(trip.points);
        }
        Map<String, Object> status = map("airConditioning", 0, "alarmStatus", !open.isEmpty(), "alarms", open,
                "chargeStatus", 3, "doorLB", car.doorLB, "doorLF", car.doorLF, "doorRB", car.doorRB,
                "doorRF", car.doorRF, "lastPoint", segment(last.points), "lat", here.lat(), "lng", here.lng(),
                "location", PLACE_ADDRESSES[last.to], "mileage", round(odometer, 1), "plateNumber", account.plate,
                "residualEle", car.residualEle, "residualMileage", round(car.residualEle * 420, 1),
                "roomTemp", "24", "speed", 0.0, "status", true);
        status.putAll(map("tirePressureLB", car.tyres[2], "tirePressureLF", car.tyres[0],
                "tirePressureRB", car.tyres[3], "tirePressureRF", car.tyres[1], "trunk", car.trunk,
                "centralLock", car.centralLock, "vehicleState", 2, "windowLB", car.windowLB,
                "windowLF", car.windowLF, "windowRB", car.windowRB, "windowRF", car.windowRF));
        return status;
    }

    // ---- the track ----

    /** Trip k (0 = newest) ends 5 min + k/3 days + (k%3) * 3 h before start; a point every 30 s. */
    private void makeTrips() {
        int count = 12;
        for (int k = 0; k < count; k++) {
            Trip trip = new Trip();
            trip.from = (count - 1 - k) % PLACE_NAMES.length;
            trip.to = (count - k) % PLACE_NAMES.length;
            trip.end = startSeconds - 300 - (k / 3) * 86400L - (k % 3) * 10800L;
            trip.start = trip.end - (12 + 6 * ((k * 7) % 5)) * 60L;
            trip.power = round(0.76 + 0.02 * k, 2);
            int steps = (int) ((trip.end - trip.start) / 30);
            for (int i = 0; i <= steps; i++) {
                double f = (double) i / steps;
                double bend = 0.002 * Math.sin(Math.PI * f);
                double lat = PLACE_LAT[trip.from] + (PLACE_LAT[trip.to] - PLACE_LAT[trip.from]) * f
                        + bend * Math.sin(3 * Math.PI * f + k);
                double lng = PLACE_LNG[trip.from] + (PLACE_LNG[trip.to] - PLACE_LNG[trip.from]) * f
                        + bend * Math.cos(3 * Math.PI * f + k);
                trip.points.add(new Point(trip.start + i * 30L, round(lat, 6), round(lng, 6), trip));
            }
            trips.add(trip);
        }
    }

    /** Kilometres driven along the points, counting only steps within one trip. */
    static double mileage(List<Point> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1), b = points.get(i);
            if (a.trip() == b.trip()) {
                double dLat = Math.toRadians(b.lat() - a.lat()), dLng = Math.toRadians(b.lng() - a.lng());
                double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat()))
                        * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
                km += 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
            }
        }
        return km;
    }

    static String nearestAddress(Point point) {
        int best = 0;
        for (int i = 1; i < PLACE_NAMES.length; i++) {
            if (Math.hypot(PLACE_LAT[i] - point.lat(), PLACE_LNG[i] - point.lng())
                    < Math.hypot(PLACE_LAT[best] - point.lat(), PLACE_LNG[best] - point.lng())) {
                best = i;
            }
        }
        return PLACE_ADDRESSES[best];
    }

    /** A stretch of the track as LastPoint / PositionDetailResult: times and duration in seconds, power a fraction. */
    static Map<String, Object> segment(List<Point> points) {
        List<Object> tracks = new ArrayList<>();
        for (Point point : points) {
            tracks.add(map("lat", point.lat(), "lng", point.lng()));
        }
        if (points.isEmpty()) return map("duration", 0L, "tracks", tracks);
        Point first = points.get(0), last = points.get(points.size() - 1);
        long moving = 0;
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).trip() == points.get(i - 1).trip()) {
                moving += points.get(i).time() - points.get(i - 1).time();
            }
        }
        double km = mileage(points);
        return map("duration", moving, "endTime", last.time(), "endLocation", nearestAddress(last),
                "end_latitude", last.lat(), "end_longitude", last.lng(), "end_timestamp", last.time(),
                "mileage", round(km, 2), "power", last.trip().power,
                "speed", moving == 0 ? 0.0 : round(km / (moving / 3600.0), 1),
                "startTime", first.time(), "startLocation", nearestAddress(first),
                "start_latitude", first.lat(), "start_longitude", first.lng(), "start_timestamp", first.time(),
                "tracks", tracks);
    }

    /** The kept points between startTime and endTime (seconds, both included), oldest first. */
    private Object positionPoints(Long from, Long to) {
        if (from == null || to == null) return fail("startTime and endTime must be seconds");
        List<Point> points = new ArrayList<>();
        for (int k = trips.size() - 1; k >= 0; k--) {
            for (Point point : trips.get(k).points) {
                if (point.time() >= from && point.time() <= to) {
                    points.add(point);
                }
            }
        }
        return ok(segment(points));
    }

    /** Trips newest first, page from 1; each row carries its day's total duration and mileage. */
    private Object history(Long page, Long size) {
        if (page == null || size == null || page < 1 || size < 1) {
            return fail("page and pagesize must be positive numbers");
        }
        Map<LocalDate, Long> dayDuration = new HashMap<>();
        Map<LocalDate, Double> dayMileage = new HashMap<>();
        for (Trip trip : trips) {
            dayDuration.merge(dayOf(trip.start), trip.end - trip.start, Long::sum);
            dayMileage.merge(dayOf(trip.start), mileage(trip.points), Double::sum);
        }
        List<Object> rows = new ArrayList<>();
        for (long k = (page - 1) * size; k < Math.min(trips.size(), page * size); k++) {
            Trip trip = trips.get((int) k);
            LocalDate day = dayOf(trip.start);
            rows.add(map("duration", trip.end - trip.start, "endLocation", PLACE_ADDRESSES[trip.to],
                    "endTime", trip.end, "mileage", round(mileage(trip.points), 2),
                    "startLocation", PLACE_ADDRESSES[trip.from], "startTime", trip.start,
                    "totalDuration", dayDuration.get(day), "totalMileage", round(dayMileage.get(day), 2)));
        }
        return ok(rows);
    }

    // ---- helpers ----

    static Long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static LocalDate dayOf(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    static String extensionOf(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
    }

    /** The update package: a small payload, enough for the download to run on this machine. */
    static Upload makeApk() {
        Upload apk = new Upload();
        apk.contentType = "application/vnd.android.package-archive";
        apk.bytes = new byte[16 * 1024];
        byte[] head = ("stand-in update package " + LATEST_VERSION_NAME + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < apk.bytes.length; i++) {
            apk.bytes[i] = i < head.length ? head[i] : (byte) (i * 31);
        }
        return apk;
    }
}

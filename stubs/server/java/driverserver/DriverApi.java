// The project's stand-in for the real server: server replacement for tests and the start command.
// The /dd/app/rest/ endpoints and all in-memory state (drivers, tokens, SMS codes, orders, files).
package driverserver;

import com.google.gson.*;
import driverserver.DriverData.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Supplier;

class DriverApi {
    record Request(String cmd, String arg, String token, String contentType, byte[] body) {}

    record Reply(int status, JsonObject json) {}

    private static final int PAGE_SIZE = 5;
    private static final Set<String> NEEDS_TOKEN = Set.of("uploadSign", "getSign", "getStatus", "listTruckBrand",
            "listTruckType", "listTruckLength", "provinceList", "DriverTruckVerify", "list", "detail",
            "orderBelongDriver", "qrToString", "getAppVersion");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final DriverData data;
    private final Supplier<String> baseUrl;
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> mobile
    private final Map<String, String> outbox = new HashMap<>();   // phone -> last code sent
    private final Map<String, String> codes = new HashMap<>();    // phone -> code not used yet
    private final Map<String, byte[]> files = new HashMap<>();    // stored name -> bytes
    private final Map<String, byte[]> downloads = new HashMap<>(); // package file name -> bytes
    private final Random random = new Random();

    DriverApi(DriverData data, Supplier<String> baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        for (Driver d : data.drivers) {
            if (d.truck != null) fillLabels(d.truck);
            drivers.put(d.mobile, d);
        }
        for (AppVersion v : data.appVersions) {
            byte[] bytes = new byte[v.fileSize];
            byte[] head = ("stand-in update package " + v.appVersionName + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i++) bytes[i] = i < head.length ? head[i] : (byte) (i * 31);
            downloads.put(v.fileName, bytes);
        }
    }

    synchronized String lastSms(String phone) {
        return outbox.get(phone);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized byte[] download(String name) {
        return downloads.get(name);
    }

    /** Returns the reply, or null for an unknown endpoint (HTTP 404). */
    synchronized Reply handle(Request r) {
        Driver me = null;
        if (NEEDS_TOKEN.contains(r.cmd())) {
            String mobile = r.token() == null ? null : tokens.get(r.token());
            me = mobile == null ? null : drivers.get(mobile);
            if (me == null) return new Reply(401, message(401, "请先登录"));
        }
        boolean multipart = r.contentType() != null && r.contentType().startsWith("multipart/");
        JsonObject in = multipart ? new JsonObject() : parse(r.body());
        JsonObject out = switch (r.cmd()) {
            case "createCode" -> createCode(in);
            case "register" -> register(in);
            case "loginConfirm" -> login(in);
            case "resetPwd" -> resetPwd(in);
            case "picInfo" -> picInfo(r);
            case "uploadSign" -> uploadSign(r, me);
            case "getSign" -> getSign(me);
            case "getStatus" -> ok("查询成功", "data", me.status);
            case "listTruckBrand" -> itemList(data.truckBrands);
            case "listTruckType" -> itemList(data.truckTypes);
            case "listTruckLength" -> itemList(data.truckLengths);
            case "provinceList" -> provinceList();
            case "plateAscList" -> plateAscList(r.arg());
            case "DriverTruckVerify" -> truckVerify(in, me, r.token());
            case "list" -> list(in);
            case "detail" -> detail(in);
            case "orderBelongDriver" -> orderBelongDriver(in);
            case "qrToString" -> qrToString(in);
            case "getAppVersion" -> appVersion(in);
            default -> null;
        };
        return out == null ? null : new Reply(200, out);
    }

    // ---- accounts ----

    private JsonObject createCode(JsonObject in) {
        String phone = str(in, "phoneNumbers");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        outbox.put(phone, code);
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("发送成功");
    }

    private JsonObject register(JsonObject in) {
        String mobile = str(in, "mobile"), password = str(in, "password"), code = str(in, "verifyCode");
        if (empty(mobile) || empty(password)) return fail("手机号和密码不能为空");
        if (code == null || !code.equals(codes.get(mobile))) return fail("验证码错误");
        if (drivers.containsKey(mobile)) return fail("该手机号已注册");
        codes.remove(mobile);
        Driver d = new Driver();
        d.mobile = mobile;
        d.password = password;
        drivers.put(mobile, d);
        return ok("注册成功", "data", user(d, newToken(d)));
    }

    private JsonObject login(JsonObject in) {
        Driver d = drivers.get(String.valueOf(str(in, "mobile")));
        if (d == null || !d.password.equals(str(in, "password"))) return fail("用户名或密码错误");
        return ok("登录成功", "data", user(d, newToken(d)));
    }

    private JsonObject resetPwd(JsonObject in) {
        String mobile = str(in, "mobile"), password = str(in, "password"), code = str(in, "verifyCode");
        Driver d = mobile == null ? null : drivers.get(mobile);
        if (d == null) return fail("该手机号未注册");
        if (code == null || !code.equals(codes.get(mobile))) return fail("验证码错误");
        if (empty(password)) return fail("密码不能为空");
        codes.remove(mobile);
        d.password = password;
        return ok("修改成功", "data", obj("mobile", mobile));
    }

    private String newToken(Driver d) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, d.mobile);
        return token;
    }

    private JsonObject user(Driver d, String token) {
        JsonObject driver = obj("mobile", d.mobile, "driverName", nz(d.driverName), "status", d.status,
                "userSign", nz(d.userSign), "idCard", nz(d.idCard));
        return obj("token", token, "bizAppDriver", driver, "bizAppTruck", d.truck);
    }

    // ---- pictures ----

    private String storePicture(Request r) {
        DriverServer.FilePart part = DriverServer.filePart(r.contentType(), r.body());
        if (part == null || part.data().length == 0) return null;
        String fn = part.filename();
        int slash = Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\'));
        int dot = fn.lastIndexOf('.');
        String ext = dot > slash ? fn.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "") : "";
        String name = UUID.randomUUID().toString().replace("-", "") + "." + (ext.isEmpty() ? "jpg" : ext);
        files.put(name, part.data());
        return baseUrl.get() + "/dd/app/files/" + name;
    }

    private JsonObject picInfo(Request r) {
        String url = storePicture(r);
        if (url == null) return fail("图片上传失败");
        return ok("上传成功", "data", url);
    }

    private JsonObject uploadSign(Request r, Driver me) {
        String url = storePicture(r);
        if (url == null) return fail("签名上传失败");
        me.userSign = url;
        return ok("上传成功");
    }

    private JsonObject getSign(Driver me) {
        if (empty(me.userSign)) return fail("尚未上传签名");
        return ok("查询成功", "data", obj("signPath", me.userSign));
    }

    // ---- pick lists and truck verification ----

    private JsonObject itemList(List<Item> items) {
        return ok("查询成功", "dataList", items);
    }

    private JsonObject provinceList() {
        JsonArray list = new JsonArray();
        for (Province p : data.provinces) list.add(obj("key", p.key, "label", p.label, "check", false));
        return ok("查询成功", "dataList", list);
    }

    private JsonObject plateAscList(String key) {
        for (Province p : data.provinces) {
            if (!p.key.equals(key)) continue;
            JsonArray list = new JsonArray();
            for (String letter : p.letters) list.add(obj("key", letter, "label", p.label + letter));
            return ok("查询成功", "dataList", list);
        }
        return fail("省份不存在");
    }

    private JsonObject truckVerify(JsonObject in, Driver me, String token) {
        String[] fields = {"mobile", "driverName", "idCard", "idCardPic", "driverLicPic", "truckPlate",
                "truckBrand", "truckType", "truckLoad", "truckLength"};
        for (String f : fields) if (empty(str(in, f))) return fail("请填写完整信息");
        if (!me.mobile.equals(str(in, "mobile"))) return fail("手机号与登录用户不一致");
        Truck t = new Truck();
        try {
            t.truckBrandId = Integer.parseInt(str(in, "truckBrand").trim());
            t.truckTypeId = Integer.parseInt(str(in, "truckType").trim());
            t.truckLengthId = Integer.parseInt(str(in, "truckLength").trim());
            t.truckLoad = Double.parseDouble(str(in, "truckLoad").trim());
        } catch (NumberFormatException e) {
            return fail("车辆信息格式不正确");
        }
        t.truckPlate = str(in, "truckPlate");
        if (!fillLabels(t)) return fail("车辆信息选择有误");
        me.driverName = str(in, "driverName");
        me.idCard = str(in, "idCard");
        me.idCardPic = str(in, "idCardPic");
        me.driverLicPic = str(in, "driverLicPic");
        me.truck = t;
        me.status = 4;
        return ok("提交成功", "data", user(me, token));
    }

    /** Looks up the labels of the truck's ids; false if one is unknown. */
    private boolean fillLabels(Truck t) {
        t.truckBrand = label(data.truckBrands, t.truckBrandId);
        t.truckType = label(data.truckTypes, t.truckTypeId);
        t.truckLength = label(data.truckLengths, t.truckLengthId);
        return t.truckBrand != null && t.truckType != null && t.truckLength != null;
    }

    private static String label(List<Item> items, int key) {
        for (Item i : items) if (i.key == key) return i.label;
        return null;
    }

    // ---- orders ----

    private JsonObject list(JsonObject in) {
        String mobile = str(in, "senderDriverMobile");
        int status, page;
        try {
            status = Integer.parseInt(String.valueOf(str(in, "status")).trim());
            page = empty(str(in, "pageIndex")) ? 1 : Integer.parseInt(str(in, "pageIndex").trim());
        } catch (NumberFormatException e) {
            return fail("查询参数不正确");
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : data.orders) if (o.status == status && Objects.equals(o.senderDriverMobile, mobile)) mine.add(o);
        JsonArray list = new JsonArray();
        int pages = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = (Math.max(Math.min(page, pages), 1) - 1) * PAGE_SIZE; // past the last page: the last page again
        for (int i = from; i < Math.min(from + PAGE_SIZE, mine.size()); i++) list.add(orderJson(mine.get(i)));
        return obj("code", 200, "message", "查询成功", "objectotalPage", pages,
                "dataList", list);
    }

    private JsonObject detail(JsonObject in) {
        Order o = order(str(in, "deliverSno"));
        if (o == null) return fail("运单不存在");
        return ok("查询成功", "data", orderJson(o));
    }

    private JsonObject orderBelongDriver(JsonObject in) {
        String tel = str(in, "driverTel"), qr = str(in, "qrString"), plate = str(in, "truckPlate");
        if (empty(tel)) return fail("司机手机号不能为空");
        for (Order o : data.orders) {
            if (o.status == 0 && o.qrString != null && o.qrString.equals(qr)) {
                o.status = 1;
                o.senderDriverMobile = tel;
                if (!empty(plate)) o.truckPlate = plate;
                o.senderQrTime = LocalDateTime.now().format(TIME);
                return ok("提货成功");
            }
        }
        return fail("无效的二维码");
    }

    private JsonObject qrToString(JsonObject in) {
        String tel = str(in, "driverTel"), sno = str(in, "orderSno"), plate = str(in, "truckPlate");
        Order o = order(sno);
        if (o == null || o.status != 1 || tel == null || !tel.equals(o.senderDriverMobile)) {
            return fail("该运单不在运输中");
        }
        return ok("生成成功", "data", obj("orderSno", o.deliverSno, "driverTel", tel,
                "truckPlate", empty(plate) ? o.truckPlate : plate, "qrString", "RECEIVE-" + o.deliverSno + "-" + tel));
    }

    private Order order(String sno) {
        for (Order o : data.orders) if (o.deliverSno.equals(sno)) return o;
        return null;
    }

    private static JsonObject orderJson(Order o) {
        JsonObject j = DriverServer.GSON.toJsonTree(o).getAsJsonObject();
        j.remove("qrString");
        return j;
    }

    // ---- app version ----

    private JsonObject appVersion(JsonObject in) {
        for (AppVersion v : data.appVersions) {
            if (!v.appType.equals(str(in, "appType"))) continue;
            return ok("查询成功", "data", obj("appVersionCode", v.appVersionCode, "appVersionName", v.appVersionName,
                    "mustUpdate", v.mustUpdate, "title", v.title, "appDesc", v.appDesc,
                    "appLink", baseUrl.get() + "/dd/app/download/" + v.fileName));
        }
        return fail("未找到版本信息");
    }

    // ---- helpers ----

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A JSON object from key, value, key, value, ... (values go through Gson; null stays null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], DriverServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject message(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static JsonObject ok(String message) {
        return message(200, message);
    }

    private static JsonObject ok(String message, String key, Object value) {
        return obj("code", 200, "message", message, key, value);
    }

    /** A refusal: HTTP 200 with a non-200 code and a user-facing reason. */
    private static JsonObject fail(String message) {
        return message(500, message);
    }
}

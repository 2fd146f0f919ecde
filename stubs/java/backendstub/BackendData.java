// Stand-in for the hospital backend: the server's in-memory state and the handler of each endpoint.
package backendstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import backendstub.BackendStub.Req;
import backendstub.BackendStub.Resp;

import static backendstub.BackendStub.ok;
import static backendstub.BackendStub.fail;

/**
 * State of the backend stand-in: the seed (hospitals, departments, doctors and their weekly
 * schedules, unpaid fees, reports, queues, news, config) read from {@code backendstub/seed.json} on
 * the class path, and everything the requests build (accounts, sessions, codes, cards, archives,
 * appointments, registrations, orders, feedback, addresses, messages). All methods are
 * synchronized on this object.
 */
public class BackendData {

    /** Session lifetime in milliseconds (-Dbackendstub.sessionMinutes, default 120). */
    long sessionMillis = Long.getLong("backendstub.sessionMinutes", 120L) * 60_000L;
    /** Validation code lifetime. */
    long codeMillis = 5 * 60_000L;

    final JSONObject seed;
    final Map<String, Function<Req, Resp>> handlers = new LinkedHashMap<>();
    /** Endpoints the app reads as a bare JSON array (HttpApiJieyi.requestMapModelWithCls). */
    static final Set<String> LIST_ENDPOINTS = new java.util.HashSet<>(java.util.Arrays.asList(
            "admin/newsCategory/GetNewsTypes", "alipay/queryAgreement", "app/query", "app/queryFeedback", "app/versions",
            "async/card/query", "hospitalRegister/query", "hospitalRegister/queryRecord", "hospitalRegister/update",
            "DeliverAddr/findRegionByParent", "cloudhealth/proxy/queryQYXX", "cloudhealth/proxy/query", "person/info",
            "person/query", "person/listCard", "query", "schedule/arrangements", "schedule/departments", "schedule/doctors",
            "schedule/hospitals", "schedule/query", "schedule/update", "standardDept/queryDeptList", "ecg"));
    final Set<String> publicEndpoints = new java.util.HashSet<>();

    // accounts and sessions
    final Map<String, JSONObject> users = new LinkedHashMap<>();        // loginName -> user (with passwordDigest)
    final Map<String, String[]> sessions = new HashMap<>();              // token -> {loginName, expiresAt}
    final Map<String, String[]> codes = new HashMap<>();                 // dest -> {code, sentAt}
    final Map<String, String> lastCodes = new HashMap<>();               // dest -> last code sent
    // cards and archives
    final List<JSONObject> cards = new ArrayList<>();                    // each has "owner" (loginName)
    final Set<String> archives = new java.util.HashSet<>();              // hospitalCode|cardNo
    final List<JSONObject> mpi = new ArrayList<>();                      // hospital patient index
    final Map<String, JSONObject> asyncBinds = new LinkedHashMap<>();    // uuid -> JieyiAsyncCard
    final Map<String, JSONObject> healthCards = new LinkedHashMap<>();   // id_no -> electronic card
    final Map<String, JSONObject> o2o = new LinkedHashMap<>();           // o2oID -> scan action
    // booking
    final Map<String, Integer> booked = new HashMap<>();                 // arrangementCode -> booked count
    final List<JSONObject> records = new ArrayList<>();                  // appointments and registrations
    // billing
    final Map<String, JSONObject> orders = new LinkedHashMap<>();        // orderID -> JieyiPayOrder (+owner, kind, ref)
    final Map<String, String> feeOrders = new HashMap<>();               // cardNo|feeNo -> orderID
    // others
    final List<JSONObject> feedbacks = new ArrayList<>();
    final Map<String, JSONObject> archiveFiles = new LinkedHashMap<>();  // uploaded images
    final List<JSONObject> addresses = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> serviceLogs = new ArrayList<>();
    final Map<String, String> appStyles = new HashMap<>();
    final List<JSONObject> releases = new ArrayList<>();               // app versions published after the seed
    final Map<String, JSONObject> devices = new HashMap<>();
    final Map<String, JSONObject> imAccounts = new HashMap<>();
    final Set<String> agreements = new java.util.HashSet<>();            // loginName|hospitalCode with 免密 signed
    final Map<String, JSONObject> preferences = new HashMap<>();         // loginName -> message switches

    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    public BackendData() {
        seed = loadSeed();
        for (Object o : seed.getJSONArray("patients")) {
            mpi.add((JSONObject) o);
        }
        register();
    }

    static JSONObject loadSeed() {
        try (InputStream in = BackendData.class.getResourceAsStream("/backendstub/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backendstub/seed.json is not on the class path");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ test helpers

    /** The last code sent to a phone number (also written to the log). */
    public synchronized String lastValidCode(String dest) {
        return lastCodes.get(dest);
    }

    /** Ends every session of this account (the next call gets -500). */
    /** The account of that login name or phone, or null (for tests). */
    public synchronized JSONObject user(String loginName) {
        return findUser(loginName);
    }

    public synchronized void expireSessions(String loginName) {
        sessions.values().removeIf(s -> s[0].equals(loginName));
    }

    /** An order as the server holds it, or null. */
    public synchronized JSONObject order(String orderID) {
        JSONObject o = orders.get(orderID);
        return o == null ? null : (JSONObject) o.clone();
    }

    /** The records (appointments and registrations) the server holds, copies. */
    public synchronized List<JSONObject> records() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : records) {
            l.add((JSONObject) r.clone());
        }
        return l;
    }

    /** Adds one entry to a seeded list of this run (e.g. "visits", "familyDoctors", "hints"), for tests. */
    public synchronized void addSeed(String key, JSONObject item) {
        seedArray(key).add(item);
    }

    /** Stored feedback, copies. */
    public synchronized List<JSONObject> feedbacks() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : feedbacks) {
            l.add((JSONObject) r.clone());
        }
        return l;
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Resp dispatch(Req req) {
        String ep = BackendStub.route(req.path, handlers.keySet());
        if (ep == null) {
            // trade/3/<orderID>.txt: the payment text of an order
            int i = req.path.indexOf("/trade/");
            if (i >= 0 && req.path.endsWith(".txt")) {
                ep = "trade";
            } else if (req.path.contains("/publish/archive/")) {
                ep = "publish/archive";
            } else if (req.path.endsWith(".dic")) {
                // hcn.base.dictionary.<name>.dic: a dictionary of the older platform
                ep = "dictionary";
            } else {
                return BackendStub.notFound(req.path);
            }
        }
        req.endpoint = ep;
        Function<Req, Resp> h = handlers.get(ep);
        if (!publicEndpoints.contains(ep) && currentUser(req) == null) {
            return BackendStub.expired(LIST_ENDPOINTS.contains(ep));
        }
        return h.apply(req);
    }

    private void on(String endpoint, boolean isPublic, Function<Req, Resp> h) {
        handlers.put(endpoint, h);
        if (isPublic) {
            publicEndpoints.add(endpoint);
        }
    }

    private void register() {
        // account
        on("person/login", true, r -> BackendStub.encrypted(login(r)));
        on("person/register", true, this::registerUser);
        on("account/v1/api/login/hsh", true, this::hshLogin);
        on("person/info", true, r -> BackendStub.encrypted(personInfo(r)));
        on("person/query", false, r -> BackendStub.encrypted(personInfo(r)));
        // public for the forgotten-password reset (loginName + validCode + password, no session)
        on("person/update", true, r -> BackendStub.encrypted(personUpdate(r)));
        on("person/saveIdentifyNo", false, this::saveIdentifyNo);
        on("validCode/apply", true, this::validCodeApply);
        on("app/link", false, r -> { appLink(r); return BackendStub.text("true"); });
        on("app/remove", true, r -> { appRemove(r); return BackendStub.text("true"); });
        on("authenticate", false, this::authenticate);
        on("yxim/appKey", true, r -> BackendStub.text(seed.getJSONObject("properties").getString("IM_APP_KEY")));
        on("yxim/get", false, this::imGet);
        on("yxim/register", false, this::imRegister);
        // cards and archives
        on("person/listCard", false, this::listCard);
        // the pay service's card list (the legacy report and transaction screens) answers in the
        // envelope, since those screens read it with postMapModel ("result")
        on("pay/person/listCard", false, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : cardsOf(currentUser(r).getString("loginName"))) {
                a.add(cardView(c));
            }
            return ok(a);
        });
        // the pay service's user and order queries (the card and transaction screens read them with
        // postMapModel too): the same answers in the envelope; "status" keeps the orders of those statuses
        on("pay/person/query", false, r -> ok(JSON.parseArray(personInfo(r).body)));
        on("pay/query", false, r -> {
            JSONArray a = JSON.parseArray(orderQuery(r).body);
            JSONArray st = r.obj().getJSONArray("status");
            if (st != null) {
                a.removeIf(o -> !st.contains(((JSONObject) o).getInteger("status")));
            }
            return ok(a);
        });
        on("person/removeCard", false, this::removeCard);
        on("person/bindCard", false, this::personBindCard);
        on("person/createVirtualCard", false, this::createVirtualCard);
        on("async/card/query", false, this::asyncCardQuery);
        on("manageCard/cms/getMPI", false, this::getMpi);
        on("manageCard/bindCard", false, this::manageBindCard);
        on("manageCard/cms/generateCard", false, this::generateCard);
        on("manageCard/archives/query", false, this::archivesQuery);
        on("manageCard/archives/create", false, this::archivesCreate);
        on("manageCard/archives/getStandardAddress", true, this::standardAddress);
        on("healthCard/query", false, this::healthCardQuery);
        on("healthCard/register", false, this::healthCardRegister);
        on("healthCard/apply", false, this::healthCardApply);
        on("o2o/query", false, this::o2oQuery);
        on("o2o/update", false, this::o2oUpdate);
        on("o2o/create", true, this::o2oCreate);
        // booking
        on("schedule/hospitals", true, this::hospitals);
        on("schedule/hospitalInfo", true, this::hospitalInfo);
        on("schedule/departments", true, this::departments);
        on("standardDept/queryDeptList", true, this::departments);
        on("schedule/doctors", true, this::doctors);
        on("schedule/arrangements", true, this::arrangements);
        on("hospitalRegister/query", true, this::todayArrangements);
        on("standardDept/strategy", true, this::strategy);
        on("hintInformation/hintInformationGet", true, this::hintGet);
        on("hintInformation/hintInformationPsot", true, this::hintPost);
        on("hintInformation/page", true, this::hintPage);
        on("schedule/applyValidate", false, this::applyValidate);
        on("schedule/apply", false, r -> applyOrSubmit(r, false));
        on("hospitalRegister/submit", false, r -> applyOrSubmit(r, true));
        on("schedule/query", false, r -> BackendStub.list(queryRecords(r, "appoint")));
        on("hospitalRegister/queryRecord", false, r -> BackendStub.encrypted(BackendStub.raw(queryRecords(r, "register"))));
        on("schedule/cancel", false, this::cancelRecord);
        on("hospitalRegister/update", false, this::updateRecord);
        on("schedule/update", false, this::updateRecord);
        on("schedule/queryTradeFee", false, this::queryTradeFee);
        on("schedule/schedulePayOrder", false, this::schedulePayOrder);
        on("schedule/payValidate", false, this::payValidate);
        // billing
        on("his/unPayList", false, this::unPayList);
        on("his/preparePay", false, this::preparePay);
        on("his/payedList", false, this::payedList);
        on("his/feeDetails", false, this::feeDetails);
        on("query", false, this::orderQuery);
        on("update", false, this::orderUpdate);
        on("create", false, this::orderCreate);
        on("trade", false, this::tradeText);
        on("alipay/queryAgreement", false, this::queryAgreement);
        on("alipay/agreement/pay", false, this::agreementPay);
        on("familyWard/apply/createOrderInfo", false, this::wardCreateOrder);
        on("familyWard/apply/payAdvance", false, this::wardPayAdvance);
        on("familyWard/apply/payQuery", false, r -> wardPaid(r, r.str("type")) ? ok(code(0, "支付成功")) : fail("订单未支付"));
        on("familyWard/apply/preSettBedWithdrawal", false, this::wardPreSett);
        on("familyWard/apply/settBedWithdrawal", false, this::wardSett);
        on("medical-record/order/pay", false, this::recordCopyPay);
        on("medical-record/order/query", false, r -> paidOrder(r, "recordCopy", r.str("applyNo") + "|" + r.str("feeType")) != null
                ? ok(code(200, "支付成功")) : fail("订单未支付"));
        on("echina/subWalletSignContracts", false, this::walletList);
        on("echina/subWalletAppSignature", false, this::walletSignLink);
        on("echina/signPay", false, this::walletPay);
        // the cloud clinic's medicine delivery sites of a hospital (seed "distributionSites")
        on("cloudmess/querySiteByCode", false, r -> {
            JSONArray a = new JSONArray();
            for (Object o : seedArray("distributionSites")) {
                if (eq(r.str("hosCode"), ((JSONObject) o).get("hosCode"))) {
                    a.add(o);
                }
            }
            return ok(a);
        });
        // results
        on("his/labReport", false, r -> reports(r, "labReports"));
        on("his/examReport", false, r -> reports(r, "examReports"));
        on("his/blReport", false, r -> reports(r, "blReports"));
        on("his/patientQueues", false, this::patientQueues);
        on("ecg", false, this::ecgReports);
        on("watchMediaLog", true, this::saveLog);
        // messages, feedback, app
        on("app/query", false, this::messageQuery);
        on("app/read", false, this::messageRead);
        on("app/feedback", false, this::feedback);
        on("app/queryFeedback", false, this::queryFeedback);
        on("app/archive", false, this::archiveUpload);
        on("publish/archive", true, this::archiveDownload);
        on("app/versions", true, this::appVersions);
        on("app/properties", true, this::appProperties);
        on("appStyle/queryAppStyle", false, this::queryAppStyle);
        on("appStyle/saveAppStyle", false, this::saveAppStyle);
        on("esb/saveLog", true, this::saveLog);
        on("admin/newsCategory/GetNewsTypes", true, r -> BackendStub.list(seedArray("newsTypes")));
        on("admin/newsNotices/GetNews", true, this::news);
        on("app/notice/query", true, r -> ok(seed.getJSONObject("notice")));
        on("app/banner/query", true, this::banners);
        // pre-consultation (register info), health examinations, invoices, imaging
        on("manageCard/registerInfo/queryCityDept", false, this::cityDept);
        on("manageCard/registerInfo/queryPurpose", false, this::purposes);
        on("manageCard/registerInfo/query", false, this::registeredToday);
        on("healthExamination/authenticate", false, this::examAuthenticate);
        on("healthExamination/getRegisterUserInfo", false, this::examPerson);
        on("healthExamination/authorize", false, this::examAuthorize);
        on("healthExamination/queryReport", false, this::examReports);
        on("healthExamination/report", true, this::examReportPage);
        on("invoice/other/getOpenOrg", true, r -> BackendStub.list(seedArray("invoiceHospitals")));
        on("pacs/queryExamReportUrl", false, this::pacsUrl);
        on("pacs/view", true, this::pacsPage);
        // internet-community follow-up (cloud)
        on("clouddrug/queryCloudDoctor", true, this::cloudDepartments);
        on("cloudhealth/proxy/queryQYXX", false, this::familyDoctors);
        on("cloudhealth/proxy/query", false, this::visitRecords);
        // addresses
        on("DeliverAddr/findDeliverAddressByUserId", false, this::addressList);
        on("DeliverAddr/showDeliverAddress", false, this::addressShow);
        on("DeliverAddr/addAndUpdateDeliverAddress", false, this::addressSave);
        on("DeliverAddr/deleteDeliverAddressByDeliverAddressId", false, this::addressDelete);
        on("DeliverAddr/findRegionByParent", true, this::regionsByParent);
        on("DeliverAddr/getDefault", false, this::addressDefault);
        on("DeliverAddr/addrConPrescription", false, this::addressForPrescription);
        // published files
        on("publish/jyproperty/config.json", true, r -> BackendStub.raw(seed.getJSONObject("config")));
        on("publish/jyproperty/xf_ywz_hospital.json", true, r -> BackendStub.raw(seed.getJSONObject("ywzHospitals")));
        on("publish/jyproperty/chinapay_online_hospital.json", true, r -> BackendStub.raw(seed.getJSONObject("chinapayHospitals")));
        // the older platform: service calls (X-Service-Id / X-Service-Method, body = argument array) and dictionaries
        on("*.jsonRequest", true, this::serviceCall);
        on("dictionary", true, this::dictionary);
        // the nursing module's own server
        on("merchant/config", true, this::merchantConfig);
    }

    // ------------------------------------------------------------------ helpers

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String dayOffset(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).trim().equals(String.valueOf(b).trim());
    }

    JSONObject currentUser(Req r) {
        if (r.token == null) {
            return null;
        }
        String[] s = sessions.get(r.token);
        if (s == null) {
            return null;
        }
        if (Long.parseLong(s[1]) < System.currentTimeMillis()) {
            sessions.remove(r.token);
            return null;
        }
        return users.get(s[0]);
    }

    /** The user as the app sees it: no password digest. */
    static JSONObject publicUser(JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"loginName", "identifyNo", "betaAvailable", "realName", "telePhoneNo", "email", "defaultCard", "address"}) {
            o.put(k, u.get(k));
        }
        return o;
    }

    JSONObject findUser(String name) {
        if (empty(name)) {
            return null;
        }
        JSONObject u = users.get(name);
        if (u != null) {
            return u;
        }
        for (JSONObject x : users.values()) {
            if (eq(name, x.get("telePhoneNo"))) {
                return x;
            }
        }
        return null;
    }

    /** Checks and uses up the code last sent to dest. */
    boolean checkCode(String dest, String code) {
        String[] c = codes.get(dest);
        if (c == null || empty(code) || !c[0].equals(code.trim())) {
            return false;
        }
        if (Long.parseLong(c[1]) + codeMillis < System.currentTimeMillis()) {
            codes.remove(dest);
            return false;
        }
        codes.remove(dest);
        return true;
    }

    /** The DES-encrypted "params" of the request, merged over its plain fields. */
    static JSONObject paramsOf(Req r) {
        JSONObject merged = new JSONObject(true);
        merged.putAll(r.obj());
        String p = r.str("params");
        if (!empty(p)) {
            String plain = BackendStub.desDecrypt(p);
            if (plain != null && plain.trim().startsWith("{")) {
                merged.putAll(JSON.parseObject(plain));
            }
        }
        merged.remove("params");
        return merged;
    }

    JSONArray seedArray(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    JSONObject hospital(String code) {
        for (Object o : seedArray("hospitals")) {
            JSONObject h = (JSONObject) o;
            if (eq(code, h.get("code")) || eq(code, h.get("orgCode"))) {
                return h;
            }
        }
        return null;
    }

    JSONObject department(String hospitalCode, String code) {
        for (Object o : seedArray("departments")) {
            JSONObject d = (JSONObject) o;
            if (eq(code, d.get("code")) && (empty(hospitalCode) || eq(hospitalCode, d.get("hospitalCode")))) {
                return d;
            }
        }
        return null;
    }

    JSONObject doctor(String doctorNo) {
        for (Object o : seedArray("doctors")) {
            JSONObject d = (JSONObject) o;
            if (eq(doctorNo, d.get("doctorNo"))) {
                return d;
            }
        }
        return null;
    }

    List<JSONObject> cardsOf(String owner) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : cards) {
            if (eq(owner, c.get("owner"))) {
                l.add(c);
            }
        }
        return l;
    }

    JSONObject card(String owner, String cardNo) {
        for (JSONObject c : cardsOf(owner)) {
            if (eq(cardNo, c.get("cardNo"))) {
                return c;
            }
        }
        return null;
    }

    static JSONObject cardView(JSONObject c) {
        JSONObject o = (JSONObject) c.clone();
        o.remove("owner");
        return o;
    }

    void addMessage(String owner, String title, String body, String action, String extra, String business) {
        JSONObject m = new JSONObject(true);
        m.put("messageID", newId("M"));
        m.put("title", title);
        m.put("messageBody", body);
        m.put("extra", extra);
        m.put("contentType", "text");
        m.put("action", action);
        m.put("readStatus", "0"); // the app counts and marks read the messages whose readStatus is "0"
        m.put("businessName", business);
        m.put("createDate", now());
        m.put("owner", owner);
        messages.add(m);
    }

    static JSONObject cmsAnswer(String code, String msg, Object body) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("body", body);
        return o;
    }

    // ------------------------------------------------------------------ account

    Resp validCodeApply(Req r) {
        String dest = r.str("dest");
        if (empty(dest)) {
            return fail("请输入手机号");
        }
        if (!dest.trim().matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        // four digits: the forgotten-password screen takes exactly four
        String code = String.format("%04d", random.nextInt(10_000));
        codes.put(dest.trim(), new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastCodes.put(dest.trim(), code);
        String how = "3".equals(r.str("path")) ? "语音" : "短信";
        BackendStub.LOG.info("[验证码] " + how + " -> " + dest.trim() + " : " + code);
        System.out.println("[backendstub] " + how + "验证码 " + dest.trim() + " : " + code);
        JSONObject o = new JSONObject(true);
        o.put("dest", dest.trim());
        o.put("path", r.str("path"));
        // echo=true would return the code itself; the app always sends false
        if (Boolean.parseBoolean(r.str("echo"))) {
            o.put("validCode", code);
        }
        return ok(o);
    }

    Resp registerUser(Req r) {
        String loginName = r.str("loginName");
        String password = r.str("password");
        if (empty(loginName) || empty(password)) {
            return fail("手机号和密码不能为空");
        }
        loginName = loginName.trim();
        if (findUser(loginName) != null) {
            return fail("该用户已注册");
        }
        if (!checkCode(loginName, r.str("validCode"))) {
            return fail("验证码错误或已过期");
        }
        JSONObject u = new JSONObject(true);
        u.put("loginName", loginName);
        u.put("telePhoneNo", empty(r.str("telePhoneNo")) ? loginName : r.str("telePhoneNo").trim());
        u.put("passwordDigest", password);
        u.put("identifyNo", null);
        u.put("realName", null);
        u.put("email", null);
        u.put("address", null);
        u.put("defaultCard", null);
        u.put("betaAvailable", false);
        u.put("createDate", now());
        users.put(loginName, u);
        return ok(publicUser(u));
    }

    Resp login(Req r) {
        String loginName = r.str("loginName");
        String password = r.str("password");
        JSONObject u = findUser(loginName);
        if (u == null || empty(password)) {
            return fail("用户名或密码错误");
        }
        String stored = u.getString("passwordDigest");
        String ts = r.timeStamp == null ? "" : r.timeStamp;
        boolean good = password.equalsIgnoreCase(BackendStub.sha256(stored + ts))
                // the plain-password form (Constants.plainPassword) sends the password itself
                || stored.equalsIgnoreCase(BackendStub.sha256(loginName + password));
        if (!good) {
            return fail("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{u.getString("loginName"), String.valueOf(System.currentTimeMillis() + sessionMillis)});
        JSONObject o = publicUser(u);
        o.put("token", token);
        o.put("refreashToken", UUID.randomUUID().toString().replace("-", ""));
        return ok(o);
    }

    /**
     * Login with an account of the city health platform (seeded accounts): the answer is
     * {code: 1, message, body: user with token}; the first login creates the local account.
     */
    Resp hshLogin(Req r) {
        String userName = r.str("userName");
        String password = r.str("password");
        JSONObject acc = null;
        for (Object o : seedArray("hshAccounts")) {
            JSONObject a = (JSONObject) o;
            if (eq(userName, a.get("userName")) && eq(password, a.get("password"))) {
                acc = a;
            }
        }
        JSONObject rsp = new JSONObject(true);
        if (acc == null) {
            rsp.put("code", 0);
            rsp.put("message", "用户名或密码错误");
            rsp.put("errorCode", "401");
            rsp.put("body", null);
            return BackendStub.raw(rsp);
        }
        JSONObject u = findUser(acc.getString("telePhoneNo"));
        if (u == null) {
            u = new JSONObject(true);
            u.put("loginName", acc.getString("telePhoneNo"));
            u.put("telePhoneNo", acc.getString("telePhoneNo"));
            // no app password yet: it can be set later with an SMS code (person/update)
            u.put("passwordDigest", UUID.randomUUID().toString());
            u.put("identifyNo", acc.getString("identifyNo"));
            u.put("realName", acc.getString("realName"));
            u.put("betaAvailable", false);
            u.put("createDate", now());
            users.put(u.getString("loginName"), u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{u.getString("loginName"), String.valueOf(System.currentTimeMillis() + sessionMillis)});
        JSONObject body = publicUser(u);
        body.put("token", token);
        body.put("refreashToken", UUID.randomUUID().toString().replace("-", ""));
        rsp.put("code", 1);
        rsp.put("message", "");
        rsp.put("errorCode", null);
        rsp.put("body", body);
        return BackendStub.raw(rsp);
    }

    /** person/info and person/query: a bare array of users (DES-encrypted by the caller). */
    Resp personInfo(Req r) {
        JSONObject p = paramsOf(r);
        JSONObject me = currentUser(r);
        JSONArray list = new JSONArray();
        String name = p.getString("loginName");
        if (empty(name)) {
            name = p.getString("telePhoneNo");
        }
        if (!empty(name)) {
            JSONObject u = findUser(name);
            if (u != null) {
                list.add(publicUser(u));
            }
        } else if (me != null) {
            list.add(publicUser(me));
        } else {
            return BackendStub.expired(true);
        }
        return BackendStub.raw(list);
    }

    Resp personUpdate(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        if (me == null) {
            // without a session only a password reset by SMS code is taken
            if (!p.containsKey("validCode") || !p.containsKey("password")) {
                return BackendStub.expired(false);
            }
            me = findUser(p.getString("loginName"));
            if (me == null) {
                return fail("该手机号未注册");
            }
        }
        if (p.containsKey("validCode") || p.containsKey("password")) {
            // password or phone change: the code went to the (new) phone
            String dest = p.containsKey("telePhoneNo") ? p.getString("telePhoneNo") : me.getString("telePhoneNo");
            if (!checkCode(dest, p.getString("validCode"))) {
                return fail("验证码错误或已过期");
            }
            if (p.containsKey("telePhoneNo")) {
                JSONObject other = findUser(p.getString("telePhoneNo"));
                if (other != null && other != me) {
                    return fail("该手机号已被使用");
                }
                me.put("telePhoneNo", p.getString("telePhoneNo"));
            }
            if (!empty(p.getString("password"))) {
                me.put("passwordDigest", p.getString("password"));
            }
        }
        for (String k : new String[]{"address", "email", "identifyNo", "realName"}) {
            if (p.containsKey(k)) {
                me.put(k, p.get(k));
            }
        }
        if (p.containsKey("defaultCard")) {
            String cardNo = p.getString("defaultCard");
            if (!empty(cardNo) && card(me.getString("loginName"), cardNo) == null) {
                return fail("就诊卡不存在");
            }
            me.put("defaultCard", cardNo);
        }
        return ok(publicUser(me));
    }

    Resp saveIdentifyNo(Req r) {
        JSONObject me = currentUser(r);
        String identifyNo = r.str("identifyNo");
        String realName = r.str("realName");
        if (empty(identifyNo) || empty(realName)) {
            return fail("请填写姓名和证件号码");
        }
        if (!"false".equals(r.str("checkValidCode"))
                && !checkCode(empty(r.str("telePhoneNo")) ? me.getString("telePhoneNo") : r.str("telePhoneNo"), r.str("validCode"))) {
            return fail("验证码错误或已过期");
        }
        for (JSONObject u : users.values()) {
            if (u != me && eq(identifyNo, u.get("identifyNo"))) {
                return fail("该证件号已被其他账号实名");
            }
        }
        me.put("identifyNo", identifyNo.trim().toUpperCase());
        me.put("realName", realName.trim());
        // VerficationDialog checks code "0"
        JSONObject o = publicUser(me);
        o.put("code", "0");
        o.put("msg", "实名认证成功");
        return ok(o);
    }

    Resp appLink(Req r) {
        JSONObject me = currentUser(r);
        JSONObject d = (JSONObject) r.obj().clone();
        d.put("loginName", me.getString("loginName"));
        d.put("linkDate", now());
        devices.put(me.getString("loginName"), d);
        return ok(d);
    }

    Resp appRemove(Req r) {
        // app/remove goes without the bearer token: drop the device of whoever it names
        JSONObject p = r.obj();
        String who = p.getString("loginName");
        if (who == null) {
            who = p.getString("username");
        }
        if (who != null) {
            devices.remove(who);
        } else {
            devices.values().removeIf(d -> eq(d.get("deviceID"), p.get("deviceID")) || eq(d.get("deviceId"), p.get("deviceId")));
        }
        return ok(new JSONObject());
    }

    Resp authenticate(Req r) {
        String name = r.str("name");
        String identifyNo = r.str("identifyNo");
        JSONObject o = new JSONObject(true);
        boolean good = !empty(name) && !empty(identifyNo) && validIdentity(r.str("identifyType"), identifyNo);
        o.put("code", good ? "0" : "1");
        o.put("msg", good ? "认证通过" : "姓名与证件号码不符");
        o.put("verify", good ? 1 : 0);
        o.put("success", good);
        o.put("bizNo", newId("BZ"));
        return ok(o);
    }

    /** ID card numbers (type 0/01, and 1 for the app's 居民二代身份证) need the GB 11643 check digit; other types only a length. */
    static boolean validIdentity(String type, String no) {
        no = no.trim().toUpperCase();
        if (empty(type) || "0".equals(type) || "01".equals(type) || "1".equals(type)) {
            if (!no.matches("\\d{17}[\\dX]")) {
                return false;
            }
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (no.charAt(i) - '0') * w[i];
            }
            return "10X98765432".charAt(sum % 11) == no.charAt(17);
        }
        return no.length() >= 5;
    }

    /** yxim/get: the IM account of the user, or a failure when none was registered yet. */
    Resp imGet(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = imAccounts.get(me.getString("loginName"));
        if (o == null) {
            return fail("云信账号不存在");
        }
        return ok((JSONObject) o.clone());
    }

    Resp imRegister(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = imAccounts.get(me.getString("loginName"));
        if (o == null) {
            o = new JSONObject(true);
            o.put("uid", me.getString("loginName"));
            o.put("token", UUID.randomUUID().toString().replace("-", ""));
            o.put("nickName", empty(r.str("nickName")) ? me.getString("realName") : r.str("nickName"));
            imAccounts.put(me.getString("loginName"), o);
        }
        return ok((JSONObject) o.clone());
    }

    // ------------------------------------------------------------------ cards

    Resp listCard(Req r) {
        JSONObject me = currentUser(r);
        JSONArray a = new JSONArray();
        for (JSONObject c : cardsOf(me.getString("loginName"))) {
            a.add(cardView(c));
        }
        return BackendStub.list(a);
    }

    Resp removeCard(Req r) {
        JSONObject me = currentUser(r);
        JSONObject c = card(me.getString("loginName"), r.str("cardNo"));
        if (c == null) {
            return fail("就诊卡不存在");
        }
        cards.remove(c);
        if (eq(c.get("cardNo"), me.get("defaultCard"))) {
            me.put("defaultCard", null);
        }
        return ok(cardView(c));
    }

    JSONObject addCard(String owner, String cardNo, String cardType, String patientName, String identifyNo, String phone,
                       Object gender, String address, String issuer, String relationship) {
        JSONObject exists = card(owner, cardNo);
        if (exists != null) {
            return exists;
        }
        JSONObject c = new JSONObject(true);
        c.put("owner", owner);
        c.put("cardNo", cardNo);
        c.put("cardType", cardType);
        c.put("patientName", patientName);
        c.put("gender", gender == null ? null : Integer.valueOf(String.valueOf(gender).replaceAll("\\D", "").isEmpty() ? "0" : String.valueOf(gender).replaceAll("\\D", "")));
        c.put("identifyType", "0");
        c.put("identifyNo", identifyNo);
        c.put("birthday", birthdayOf(identifyNo));
        c.put("relationship", relationship);
        c.put("address", address);
        c.put("status", "1");
        c.put("issuer", issuer);
        c.put("phone", phone);
        c.put("isShanghaiCard", "1");
        cards.add(c);
        JSONObject u = users.get(owner);
        if (u != null && empty(u.getString("defaultCard"))) {
            u.put("defaultCard", cardNo);
        }
        return c;
    }

    /**
     * The org-code prefixes where a card is accepted (the app keeps a card for a hospital when the
     * hospital's orgCode starts with one of them): the patient index's own entry when it knows the
     * card, the issuing hospital for a hospital card (type 1), else every hospital of the city ("31").
     */
    String issuerFor(String cardNo, String cardType, String org) {
        for (JSONObject p : mpi) {
            JSONArray cs = p.getJSONArray("card");
            if (cs == null) {
                continue;
            }
            for (Object o : cs) {
                JSONObject c = (JSONObject) o;
                if (eq(cardNo, c.get("cardNo"))) {
                    if (!empty(c.getString("issuer"))) {
                        return c.getString("issuer");
                    }
                    org = c.getString("createOrg");
                }
            }
        }
        if ("1".equals(cardType) && hospital(org) != null) {
            return hospital(org).getString("orgCode");
        }
        return "31";
    }

    static String birthdayOf(String identifyNo) {
        if (identifyNo != null && identifyNo.trim().length() == 18) {
            String s = identifyNo.trim();
            return s.substring(6, 10) + "-" + s.substring(10, 12) + "-" + s.substring(12, 14);
        }
        return null;
    }

    String relationshipOf(JSONObject me, String identifyNo) {
        return eq(identifyNo, me.get("identifyNo")) ? "本人" : "亲属";
    }

    Resp personBindCard(Req r) {
        JSONObject me = currentUser(r);
        String cardNo = r.str("cardNo");
        if (empty(cardNo)) {
            return fail("卡号不能为空");
        }
        String idNo = empty(r.str("otherIdentifyNo")) ? r.str("identifyNo") : r.str("otherIdentifyNo");
        JSONObject c = addCard(me.getString("loginName"), cardNo.trim(), r.str("cardType"), r.str("patientName"), idNo,
                me.getString("telePhoneNo"), null, null, issuerFor(cardNo.trim(), r.str("cardType"), r.str("hospitalCode")), relationshipOf(me, idNo));
        return ok(cardView(c));
    }

    Resp createVirtualCard(Req r) {
        JSONObject me = currentUser(r);
        String phone = r.str("phone");
        if (!checkCode(phone, r.str("validCode"))) {
            return fail("验证码错误或已过期");
        }
        if (empty(r.str("patientName")) || empty(r.str("identifyNo"))) {
            return fail("请填写姓名和证件号码");
        }
        String cardNo = "V" + (100000000L + ids.incrementAndGet());
        JSONObject c = addCard(me.getString("loginName"), cardNo, "20", r.str("patientName"), r.str("identifyNo"), phone,
                r.str("gender"), r.str("address"), empty(r.str("issuer")) ? issuerFor(cardNo, "20", null) : r.str("issuer"), relationshipOf(me, r.str("identifyNo")));
        return ok(cardView(c));
    }

    Resp asyncCardQuery(Req r) {
        JSONArray a = new JSONArray();
        Object uuids = r.obj().get("uuids");
        List<String> list = new ArrayList<>();
        if (uuids instanceof Collection) {
            for (Object o : (Collection<?>) uuids) {
                list.add(String.valueOf(o));
            }
        } else if (uuids != null) {
            for (String s : String.valueOf(uuids).split(",")) {
                list.add(s.trim());
            }
        }
        for (String u : list) {
            JSONObject b = asyncBinds.get(u);
            if (b != null) {
                a.add(b);
            }
        }
        return BackendStub.list(a);
    }

    List<JSONObject> patients(String identityNo) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : mpi) {
            if (eq(identityNo, p.get("certificateNo"))) {
                l.add(p);
            }
        }
        return l;
    }

    Resp getMpi(Req r) {
        String idNo = r.str("identityNo");
        List<JSONObject> found = patients(idNo);
        if (found.isEmpty()) {
            return BackendStub.raw(cmsAnswer("00001", "查询不到卡信息", null));
        }
        JSONObject p = found.get(0);
        JSONObject body = new JSONObject(true);
        body.put("brithday", p.getString("brithday"));
        body.put("patientName", p.getString("patientName"));
        body.put("patientId", p.getString("patientId"));
        body.put("sex", p.getString("sex"));
        body.put("tel", p.getString("tel"));
        body.put("currentAddress", p.getString("currentAddress"));
        body.put("residenceAddress", p.getString("residenceAddress"));
        JSONArray cardList = new JSONArray();
        for (JSONObject x : found) {
            cardList.addAll(x.getJSONArray("card"));
        }
        body.put("card", cardList);
        JSONObject cert = new JSONObject(true);
        cert.put("certificateNo", p.getString("certificateNo"));
        cert.put("certificateType", p.getString("certificateType"));
        body.put("certificate", BackendStub.array(cert));
        return BackendStub.raw(cmsAnswer("00000", "成功", body));
    }

    Resp manageBindCard(Req r) {
        JSONObject me = currentUser(r);
        JSONArray list = r.obj().getJSONArray("cards");
        if (list == null || list.isEmpty()) {
            return BackendStub.raw(cmsAnswer("00002", "请选择要绑定的卡", null));
        }
        JSONArray bound = new JSONArray();
        for (Object o : list) {
            JSONObject m = (JSONObject) o;
            String idNo = m.getString("certificateNo");
            String sex = m.getString("sex");
            JSONObject c = addCard(me.getString("loginName"), m.getString("cardNo"), m.getString("cardType"), m.getString("patientName"),
                    idNo, m.getString("tel"), "2".equals(sex) || "女".equals(sex) ? 2 : 1, m.getString("currentAddress"),
                    issuerFor(m.getString("cardNo"), m.getString("cardType"), m.getString("createOrg")), relationshipOf(me, idNo));
            bound.add(cardView(c));
        }
        return BackendStub.raw(cmsAnswer("00000", "绑卡成功", bound));
    }

    Resp generateCard(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        String idCard = p.getString("idCard");
        String name = p.getString("personName");
        String hospitalCode = p.getString("hospitalCode");
        if (empty(idCard) || empty(name)) {
            return BackendStub.raw(cmsAnswer("00002", "请填写姓名和证件号码", null));
        }
        JSONObject h = hospital(hospitalCode);
        String cardNo = "E" + (200000000L + ids.incrementAndGet());
        JSONObject patient = new JSONObject(true);
        patient.put("certificateNo", idCard);
        patient.put("certificateType", p.getString("idCardType"));
        patient.put("patientName", name);
        patient.put("patientId", newId("P"));
        patient.put("brithday", p.getString("birthday"));
        patient.put("sex", p.getString("sexCode"));
        patient.put("tel", p.getString("mobileNumber"));
        patient.put("currentAddress", p.getString("currentAddress"));
        patient.put("residenceAddress", p.getString("residenceAddress"));
        JSONObject cb = new JSONObject(true);
        cb.put("cardNo", cardNo);
        cb.put("orgName", h == null ? "" : h.getString("title"));
        cb.put("state", "0");
        cb.put("cardType", "7");
        cb.put("createOrg", hospitalCode);
        cb.put("createDate", today());
        patient.put("card", BackendStub.array(cb));
        mpi.add(patient);
        JSONObject c = addCard(me.getString("loginName"), cardNo, "7", name, idCard, p.getString("mobileNumber"),
                p.getString("sexCode"), p.getString("currentAddress"), issuerFor(cardNo, "7", hospitalCode), relationshipOf(me, idCard));
        if (hospitalCode != null) {
            archives.add(hospitalCode + "|" + cardNo);
        }
        return BackendStub.raw(cmsAnswer("00000", "建卡成功", cardView(c)));
    }

    Resp archivesQuery(Req r) {
        String key = r.str("hospitalCode") + "|" + r.str("cardNo");
        JSONObject h = hospital(r.str("hospitalCode"));
        if (h == null) {
            return BackendStub.raw(cmsAnswer("00002", "医院不存在", null));
        }
        if (archives.contains(key)) {
            JSONObject body = new JSONObject(true);
            body.put("hospitalCode", r.str("hospitalCode"));
            body.put("cardNo", r.str("cardNo"));
            return BackendStub.raw(cmsAnswer("00000", "已建档", body));
        }
        return BackendStub.raw(cmsAnswer("00001", "未查询到档案", null));
    }

    Resp archivesCreate(Req r) {
        JSONObject p = r.obj();
        String hospitalCode = p.getString("hospitalCode");
        String cardNo = p.getString("cardNo");
        if (hospital(hospitalCode) == null) {
            return BackendStub.raw(cmsAnswer("00002", "医院不存在", null));
        }
        if (empty(cardNo) || empty(p.getString("personName")) || empty(p.getString("idCard"))) {
            return BackendStub.raw(cmsAnswer("00002", "建档信息不完整", null));
        }
        if (empty(p.getString("mobileNumber"))) {
            return BackendStub.raw(cmsAnswer("00002", "请填写联系电话", null));
        }
        String key = hospitalCode + "|" + cardNo;
        if (archives.contains(key)) {
            return BackendStub.raw(cmsAnswer("00003", "该卡在本院已建档", null));
        }
        archives.add(key);
        JSONObject body = new JSONObject(true);
        body.put("hospitalCode", hospitalCode);
        body.put("cardNo", cardNo);
        body.put("createDate", now());
        return BackendStub.raw(cmsAnswer("00000", "建档成功", body));
    }

    Resp standardAddress(Req r) {
        String parent = r.str("code");
        JSONArray a = new JSONArray();
        for (Object o : seedArray("regions")) {
            JSONObject g = (JSONObject) o;
            boolean top = empty(parent) && empty(g.getString("parentCode"));
            if (top || (!empty(parent) && eq(parent, g.get("parentCode")))) {
                JSONObject b = new JSONObject(true);
                b.put("regionCode", g.get("regionCode"));
                b.put("regionName", g.get("regionName"));
                b.put("parentCode", g.get("parentCode"));
                b.put("level", g.get("level"));
                b.put("pyCode", g.get("pyCode"));
                a.add(b);
            }
        }
        return BackendStub.raw(cmsAnswer("00000", "成功", a));
    }

    Resp healthCardQuery(Req r) {
        JSONObject c = healthCards.get(r.str("id_no"));
        if (c == null) {
            return fail("账户不存在");
        }
        return ok((JSONObject) c.clone());
    }

    Resp healthCardRegister(Req r) {
        JSONObject p = r.obj();
        String idNo = p.getString("id_no");
        if (empty(idNo) || empty(p.getString("name"))) {
            return fail("请填写姓名和证件号码");
        }
        if (!validIdentity(p.getString("id_type"), idNo)) {
            return fail("证件号码不正确");
        }
        JSONObject c = healthCards.get(idNo);
        if (c == null) {
            c = new JSONObject(true);
            c.put("name", p.getString("name"));
            c.put("gender", p.getString("gender"));
            c.put("nation", p.getString("nation"));
            c.put("id_type", p.getString("id_type"));
            c.put("id_no", idNo);
            c.put("telephone", p.getString("telephone"));
            c.put("cellphone", p.getString("cellphone"));
            c.put("unit", p.getString("unit"));
            c.put("birthday", birthdayOf(idNo));
            c.put("address", p.getString("address"));
            c.put("mindex_id", BackendStub.sha256("mindex" + idNo).substring(0, 32).toUpperCase());
            c.put("ehealth_card_id", BackendStub.sha256("ehc" + idNo).substring(0, 64).toUpperCase());
            healthCards.put(idNo, c);
        }
        return ok((JSONObject) c.clone());
    }

    Resp healthCardApply(Req r) {
        JSONObject c = null;
        for (JSONObject h : healthCards.values()) {
            if (eq(h.get("ehealth_card_id"), r.str("ehealth_card_id"))) {
                c = h;
            }
        }
        if (c == null) {
            return fail("账户不存在");
        }
        JSONObject o = new JSONObject(true);
        o.put("ehealth_card_id", c.getString("ehealth_card_id"));
        // the QR (Base64 PNG) of the card's code: card id, time and a digest the hospital terminal checks
        String when = empty(r.str("generate_time")) ? now() : r.str("generate_time");
        o.put("ehealth_code", qrPng(c.getString("ehealth_card_id") + ":" + when.replaceAll("\\D", "") + ":"
                + BackendStub.sha256(c.getString("ehealth_card_id") + when).substring(0, 16).toUpperCase()));
        o.put("code_type", r.str("code_type"));
        o.put("generate_time", when);
        return ok(o);
    }

    /** The QR code of text as a Base64 PNG (zxing's matrix written with javax.imageio). */
    static String qrPng(String text) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (com.google.zxing.WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A terminal (hospital kiosk, web) posts a scan action; the app then scans its o2oID. */
    Resp o2oCreate(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("o2oID", empty(r.str("o2oID")) ? newId("D") : r.str("o2oID"));
        o.put("action", empty(r.str("action")) ? "QRCodeLogin" : r.str("action"));
        o.put("status", "1");
        // the card offered for binding, as JSON text; "" when the action carries none
        Object body = r.obj().get("body");
        o.put("body", body == null ? "" : body instanceof String ? body : JSON.toJSONString(body));
        o.put("createDate", now());
        o2o.put(o.getString("o2oID"), o);
        return ok(o);
    }

    Resp o2oQuery(Req r) {
        JSONObject o = o2o.get(r.str("o2oID"));
        if (o == null) {
            return fail("二维码已失效");
        }
        return ok((JSONObject) o.clone());
    }

    Resp o2oUpdate(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = o2o.get(r.str("o2oID"));
        if (o == null) {
            return fail("二维码已失效");
        }
        String status = r.str("status");
        if ("4".equals(String.valueOf(o.get("status"))) || "FINISH".equals(o.get("status"))) {
            return fail("二维码已使用");
        }
        o.put("status", status);
        o.put("loginName", me.getString("loginName"));
        if (r.obj().containsKey("body")) {
            Object body = r.obj().get("body");
            o.put("body", body == null ? "" : body instanceof String ? body : JSON.toJSONString(body));
        }
        o.put("updateDate", now());
        return ok((JSONObject) o.clone());
    }

    // ------------------------------------------------------------------ booking

    Resp hospitals(Req r) {
        JSONArray a = new JSONArray();
        String code = r.str("hospitalCode");
        for (Object o : seedArray("hospitals")) {
            JSONObject h = (JSONObject) o;
            if (empty(code) || eq(code, h.get("code"))) {
                // the introduction is a page of this server: the app loads "information" as an address
                JSONObject x = (JSONObject) h.clone();
                x.put("information", r.base + "/schedule/hospitalInfo?code=" + h.getString("code"));
                a.add(x);
            }
        }
        return BackendStub.list(a);
    }

    /** A hospital's introduction page (the seed's text). */
    Resp hospitalInfo(Req r) {
        JSONObject h = hospital(r.str("code"));
        if (h == null) {
            return BackendStub.notFound(r.path);
        }
        return new Resp(200, "<html><head><meta charset=\"utf-8\"><title>" + h.getString("title") + "</title></head><body><h3>"
                + h.getString("title") + "</h3><p>" + h.getString("information") + "</p></body></html>", "text/html; charset=utf-8");
    }

    Resp departments(Req r) {
        String code = r.str("hospitalCode");
        JSONArray a = new JSONArray();
        for (Object o : seedArray("departments")) {
            JSONObject d = (JSONObject) o;
            if (empty(code) || eq(code, d.get("hospitalCode"))) {
                a.add(d);
            }
        }
        return BackendStub.list(a);
    }

    Resp doctors(Req r) {
        String hospitalCode = r.str("hospitalCode");
        String deptCode = r.str("deptCode");
        if (empty(deptCode)) {
            deptCode = r.str("departmentCode");
        }
        String keyWord = r.str("keyWord");
        JSONArray a = new JSONArray();
        for (Object o : seedArray("doctors")) {
            JSONObject d = (JSONObject) o;
            if ((empty(hospitalCode) || eq(hospitalCode, d.get("hospitalCode")))
                    && (empty(deptCode) || eq(deptCode, d.get("departmentCode")))
                    && (empty(keyWord) || String.valueOf(d.get("doctorName")).contains(keyWord))) {
                JSONObject x = (JSONObject) d.clone();
                x.put("available", !arrangementsFor(x.getString("hospitalCode"), x.getString("departmentCode"), x.getString("doctorNo"),
                        today(), dayOffset(7), true).isEmpty());
                a.add(x);
            }
        }
        return BackendStub.list(a);
    }

    /** Arrangements built from the weekly schedules of the seed for the dates in [begin, end]. */
    List<JSONObject> arrangementsFor(String hospitalCode, String deptCode, String doctorNo, String begin, String end, boolean onlyAvailable) {
        List<JSONObject> l = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date b, e;
        try {
            b = f.parse(empty(begin) ? today() : begin.substring(0, 10));
            e = f.parse(empty(end) ? dayOffset(7) : end.substring(0, 10));
        } catch (Exception ex) {
            return l;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(b);
        while (!c.getTime().after(e)) {
            int dow = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
            String date = f.format(c.getTime());
            for (Object o : seedArray("schedules")) {
                JSONObject s = (JSONObject) o;
                JSONObject doc = doctor(s.getString("doctorNo"));
                if (doc == null || !s.getJSONArray("weekdays").contains(dow)) {
                    continue;
                }
                if ((!empty(hospitalCode) && !eq(hospitalCode, doc.get("hospitalCode")))
                        || (!empty(deptCode) && !eq(deptCode, doc.get("departmentCode")))
                        || (!empty(doctorNo) && !eq(doctorNo, doc.get("doctorNo")))) {
                    continue;
                }
                JSONObject a = arrangement(doc, s, date);
                if (!onlyAvailable || a.getIntValue("available") > 0) {
                    l.add(a);
                }
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return l;
    }

    JSONObject arrangement(JSONObject doc, JSONObject s, String date) {
        JSONObject a = new JSONObject(true);
        String code = doc.getString("doctorNo") + "-" + date.replace("-", "") + "-" + s.getString("period");
        int total = s.getIntValue("total");
        int used = booked.getOrDefault(code, 0);
        a.put("arrangementCode", code);
        a.put("departmentCode", doc.getString("departmentCode"));
        a.put("departmentName", doc.getString("departmentName"));
        a.put("hospitalCode", doc.getString("hospitalCode"));
        a.put("doctorNo", doc.getString("doctorNo"));
        a.put("doctorName", doc.getString("doctorName"));
        a.put("date", date);
        a.put("timeDesc", s.getString("timeDesc"));
        // times are "HH:mm:ss", as records carry them (the cloud screens parse date + endTime with seconds)
        a.put("startTime", withSeconds(s.getString("startTime")));
        a.put("endTime", withSeconds(s.getString("endTime")));
        a.put("outpatientLocation", s.getString("location"));
        a.put("price", s.getString("price"));
        a.put("total", total);
        // a slot that has ended today takes no more bookings
        boolean ended = date.equals(today()) && new SimpleDateFormat("HH:mm:ss").format(new Date()).compareTo(a.getString("endTime")) > 0;
        a.put("available", ended ? 0 : Math.max(0, total - used));
        a.put("type", s.getInteger("type"));
        a.put("catalog", s.getString("catalog"));
        return a;
    }

    JSONObject arrangementByCode(String code) {
        if (empty(code)) {
            return null;
        }
        String[] parts = code.split("-");
        if (parts.length < 3) {
            return null;
        }
        String doctorNo = code.substring(0, code.length() - parts[parts.length - 1].length() - parts[parts.length - 2].length() - 2);
        String ymd = parts[parts.length - 2];
        if (ymd.length() != 8) {
            return null;
        }
        String date = ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-" + ymd.substring(6);
        for (JSONObject a : arrangementsFor(null, null, doctorNo, date, date, false)) {
            if (code.equals(a.getString("arrangementCode"))) {
                return a;
            }
        }
        return null;
    }

    Resp arrangements(Req r) {
        String dept = r.str("departmentCode");
        if (empty(dept)) {
            dept = r.str("deptCode");
        }
        List<JSONObject> l = arrangementsFor(r.str("hospitalCode"), dept, r.str("doctorNo"), r.str("begin"), r.str("end"), false);
        return BackendStub.list(new JSONArray(new ArrayList<Object>(l)));
    }

    /** hospitalRegister/query: today's arrangements (same-day registration). */
    Resp todayArrangements(Req r) {
        String begin = empty(r.str("begin")) ? today() : r.str("begin");
        String end = empty(r.str("end")) ? begin : r.str("end");
        List<JSONObject> l = arrangementsFor(r.str("hospitalCode"), r.str("deptCode"), r.str("doctorNo"), begin, end, "1".equals(r.str("status")));
        return BackendStub.list(new JSONArray(new ArrayList<Object>(l)));
    }

    Resp strategy(Req r) {
        String hospitalCode = r.str("hospitalCode");
        String deptCode = r.str("deptCode");
        for (Object o : seedArray("strategies")) {
            JSONObject s = (JSONObject) o;
            if (eq(hospitalCode, s.get("hospitalCode")) && eq(deptCode, s.get("regDeptId"))) {
                return ok((JSONObject) s.clone());
            }
        }
        JSONObject d = department(hospitalCode, deptCode);
        if (d == null) {
            return fail("没有找到科室");
        }
        // a department without its own rules: payable, no limits
        JSONObject s = new JSONObject(true);
        s.put("standardCode", deptCode);
        s.put("standardName", d.getString("title"));
        s.put("fullName", d.getString("title"));
        s.put("payable", 1);
        s.put("regDeptId", deptCode);
        s.put("regDeptName", d.getString("title"));
        s.put("hospitalCode", hospitalCode);
        s.put("denyPayCard", "");
        s.put("denyCardType", "");
        s.put("address", d.getString("address"));
        s.put("ageRange", "");
        s.put("genderLimit", "");
        s.put("level", "");
        s.put("levelText", "");
        return ok(s);
    }

    /** The seeded hint for hospital / function / hint code (a department code), or null. */
    JSONObject hint(Req r) {
        String hospitalCode = r.str("hospitalCode");
        String functionCode = r.str("functionCode");
        String hintCode = r.str("hintInformationCode");
        for (Object o : seedArray("hints")) {
            JSONObject h = (JSONObject) o;
            if ((empty(h.getString("hospitalCode")) || eq(hospitalCode, h.get("hospitalCode")))
                    && eq(functionCode, h.get("functionCode"))
                    && (empty(h.getString("hintInformationCode")) || eq(hintCode, h.get("hintInformationCode")))) {
                return h;
            }
        }
        return null;
    }

    /** hintInformationGet: the address of the reminder page to show first, or the error text the app reads as "none". */
    Resp hintGet(Req r) {
        JSONObject h = hint(r);
        if (h == null) {
            return BackendStub.text("请求错误，请重试");
        }
        return BackendStub.text(r.base + "/hintInformation/page?id=" + h.getString("id"));
    }

    /** The reminder page itself. */
    Resp hintPage(Req r) {
        for (Object o : seedArray("hints")) {
            JSONObject h = (JSONObject) o;
            if (eq(r.str("id"), h.get("id"))) {
                return new Resp(200, "<html><head><meta charset=\"utf-8\"><title>" + h.getString("title") + "</title></head><body><h3>"
                        + h.getString("title") + "</h3><p>" + h.getString("content") + "</p></body></html>", "text/html; charset=utf-8");
            }
        }
        return BackendStub.notFound(r.path);
    }

    /** hintInformationPsot: the hint as HTML, ${name} placeholders filled from replacementStr (JSON). */
    Resp hintPost(Req r) {
        JSONObject h = hint(r);
        if (h == null) {
            return BackendStub.text("请求错误，请重试");
        }
        String text = h.getString("content");
        String replacement = r.str("replacementStr");
        if (!empty(replacement) && replacement.trim().startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(replacement).entrySet()) {
                text = text.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
            }
        }
        return new Resp(200, "<html><head><meta charset=\"utf-8\"></head><body><h3>" + h.getString("title") + "</h3><p>" + text
                + "</p></body></html>", "text/html; charset=utf-8");
    }

    Resp applyValidate(Req r) {
        JSONObject me = currentUser(r);
        String cardNo = r.str("cardNo");
        String clinicDate = r.str("clinicDate");
        String deptCode = r.str("deptCode");
        JSONObject o = new JSONObject(true);
        if (card(me.getString("loginName"), cardNo) == null) {
            o.put("code", 1);
            o.put("msg", "就诊卡不存在，请先绑卡");
            return ok(o);
        }
        for (JSONObject rec : records) {
            if (eq(cardNo, rec.get("cardNo")) && eq(deptCode, rec.get("deptCode")) && eq(clinicDate, rec.get("clinicDate"))
                    && isActive(rec)) {
                o.put("code", 1);
                o.put("msg", "该就诊人当天在该科室已有预约，不能重复预约");
                return ok(o);
            }
        }
        o.put("code", 0);
        o.put("msg", "可以预约");
        return ok(o);
    }

    static boolean isActive(JSONObject rec) {
        return !"9".equals(String.valueOf(rec.get("recordStatus")));
    }

    static String withSeconds(String time) {
        return time != null && time.length() == 5 ? time + ":00" : time;
    }

    /** schedule/apply (appointment) and hospitalRegister/submit (same-day registration). */
    Resp applyOrSubmit(Req r, boolean register) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        JSONObject arr = arrangementByCode(p.getString("arrangementCode"));
        if (arr == null) {
            return fail("号源不存在");
        }
        if (!eq(arr.get("hospitalCode"), p.get("hospitalCode")) && !empty(p.getString("hospitalCode"))) {
            return fail("号源与医院不符");
        }
        if (arr.getIntValue("available") <= 0) {
            return fail("号源已约满");
        }
        if (arr.getString("date").compareTo(today()) < 0) {
            return fail("号源已过期");
        }
        if (register && !today().equals(arr.getString("date"))) {
            return fail("当日挂号只能挂当天的号");
        }
        JSONObject c = card(me.getString("loginName"), p.getString("cardNo"));
        if (c == null) {
            return fail("就诊卡不存在，请先绑卡");
        }
        JSONObject h = hospital(arr.getString("hospitalCode"));
        if (h != null && h.getBooleanValue("archives") && !archives.contains(h.getString("code") + "|" + c.getString("cardNo"))) {
            return fail("该卡在本院尚未建档");
        }
        if (h != null && !h.getBooleanValue("archives") && !acceptedAt(c, h)) {
            return fail("该卡不能在本院使用");
        }
        int seq = booked.merge(arr.getString("arrangementCode"), 1, Integer::sum);
        JSONObject rec = new JSONObject(true);
        rec.put("recordID", newId(register ? "R" : "A"));
        rec.put("regSeqNo", String.valueOf(seq));
        rec.put("patientName", c.getString("patientName"));
        rec.put("type", register ? "register" : "appoint");
        rec.put("identifyNo", c.getString("identifyNo"));
        rec.put("phone", empty(p.getString("telephone")) ? p.getString("phone") : p.getString("telephone"));
        rec.put("cardType", c.getString("cardType"));
        rec.put("cardNo", c.getString("cardNo"));
        rec.put("registerNo", newId("GH"));
        rec.put("vendor", register ? "3" : "1");
        rec.put("scheduleVendor", register ? "3" : "1");
        rec.put("hospitalCode", arr.getString("hospitalCode"));
        rec.put("siteCode", arr.getString("hospitalCode"));
        rec.put("siteName", h == null ? "" : h.getString("title"));
        rec.put("siteAddress", h == null ? "" : h.getString("address"));
        rec.put("deptCode", arr.getString("departmentCode"));
        rec.put("deptName", arr.getString("departmentName"));
        rec.put("clinicDate", arr.getString("date"));
        // a record's times are "HH:mm:ss" (the app parses clinicDate + startTime with seconds)
        rec.put("startTime", arr.getString("startTime"));
        rec.put("endTime", arr.getString("endTime"));
        rec.put("clinicAddress", arr.getString("outpatientLocation"));
        rec.put("doctorNo", arr.getString("doctorNo"));
        rec.put("doctorName", arr.getString("doctorName"));
        rec.put("fee", arr.getString("price"));
        rec.put("scheduleTime", arr.getString("date") + " " + arr.getString("startTime"));
        rec.put("sequenceNo", seq + "/" + arr.getIntValue("total"));
        rec.put("onlineClinic", p.getIntValue("onlineClinic"));
        // status 1 booked, payOrderStatus 1 unpaid (the codes the record screens read)
        rec.put("payOrderStatus", 1);
        rec.put("registerType", "7".equals(c.getString("cardType")) || "20".equals(c.getString("cardType")) ? 0 : 0);
        rec.put("status", 1);
        rec.put("isFirst", 0);
        rec.put("preConsultationId", p.getString("preConsultationId"));
        rec.put("arrangementCode", arr.getString("arrangementCode"));
        rec.put("recordStatus", "1");
        rec.put("owner", me.getString("loginName"));
        rec.put("createDate", now());
        // the fee is billed through an order the app pays later
        JSONObject order = newOrder(me.getString("loginName"), arr.getString("hospitalCode"),
                (register ? "挂号费-" : "预约挂号费-") + arr.getString("departmentName"), arr.getString("price"), cardView(c),
                register ? "register" : "appoint", rec.getString("recordID"));
        rec.put("payOrderID", order.getString("orderID"));
        rec.put("regPayNo", order.getString("outTradeNo"));
        records.add(rec);
        addMessage(me.getString("loginName"), register ? "挂号成功" : "预约成功",
                c.getString("patientName") + "，您已成功" + (register ? "挂号" : "预约") + arr.getString("date") + " " + arr.getString("timeDesc")
                        + " " + (h == null ? "" : h.getString("title")) + arr.getString("departmentName") + " " + arr.getString("doctorName")
                        + "，序号" + seq + "。",
                "schedule", rec.getString("recordID"), register ? "当日挂号" : "预约挂号");
        return ok(recordView(rec));
    }

    static boolean acceptedAt(JSONObject card, JSONObject hospital) {
        String issuer = card.getString("issuer");
        if (empty(issuer)) {
            return true;
        }
        for (String prefix : issuer.split(",")) {
            if (!prefix.trim().isEmpty() && hospital.getString("orgCode").startsWith(prefix.trim())) {
                return true;
            }
        }
        return false;
    }

    static JSONObject recordView(JSONObject rec) {
        JSONObject o = (JSONObject) rec.clone();
        o.remove("owner");
        // a booked visit whose time has passed reads as visited (5)
        if (o.getIntValue("status") == 1 && (o.getString("clinicDate") + " " + o.getString("endTime")).compareTo(now()) < 0) {
            o.put("status", 5);
        }
        return o;
    }

    /** Records of the user of one kind (appoint / register) filtered by the request (yyid/recordID, cardNo, identifyNo, begin/end, payOrderID). */
    JSONArray queryRecords(Req r, String kind) {
        JSONObject me = currentUser(r);
        JSONObject p = paramsOf(r);
        JSONArray a = new JSONArray();
        String id = empty(p.getString("yyid")) ? p.getString("recordID") : p.getString("yyid");
        for (JSONObject rec : records) {
            if (!eq(me.getString("loginName"), rec.get("owner")) || (kind != null && !kind.equals(rec.getString("type")))) {
                continue;
            }
            if (!empty(id) && !eq(id, rec.get("recordID"))) {
                continue;
            }
            if (!empty(p.getString("payOrderID")) && !eq(p.getString("payOrderID"), rec.get("payOrderID"))) {
                continue;
            }
            if (!empty(p.getString("cardNo")) && !eq(p.getString("cardNo"), rec.get("cardNo"))) {
                continue;
            }
            if (!empty(p.getString("identifyNo")) && !eq(p.getString("identifyNo"), rec.get("identifyNo"))) {
                continue;
            }
            String d = rec.getString("clinicDate");
            if (empty(id) && !empty(p.getString("begin")) && d.compareTo(p.getString("begin").substring(0, Math.min(10, p.getString("begin").length()))) < 0) {
                continue;
            }
            if (empty(id) && !empty(p.getString("end")) && d.compareTo(p.getString("end").substring(0, Math.min(10, p.getString("end").length()))) > 0) {
                continue;
            }
            a.add(recordView(rec));
        }
        return a;
    }

    JSONObject ownRecord(JSONObject me, String recordID) {
        for (JSONObject rec : records) {
            if (eq(recordID, rec.get("recordID")) && eq(me.getString("loginName"), rec.get("owner"))) {
                return rec;
            }
        }
        return null;
    }

    Resp cancelRecord(Req r) {
        JSONObject me = currentUser(r);
        JSONObject rec = ownRecord(me, r.str("recordID"));
        if (rec == null) {
            return fail("预约记录不存在");
        }
        Resp failed = cancel(me, rec);
        // schedule/cancel is read as text: "true" when cancelled
        return failed != null ? failed : BackendStub.text("true");
    }

    Resp cancel(JSONObject me, JSONObject rec) {
        if (!isActive(rec)) {
            return fail("该预约已取消");
        }
        if (rec.getString("clinicDate").compareTo(today()) < 0) {
            return fail("已过就诊日期，不能取消");
        }
        JSONObject order = orders.get(rec.getString("payOrderID"));
        if (order != null && order.getIntValue("status") == 4) {
            return fail("该预约已缴费，请到医院窗口退费后取消");
        }
        rec.put("recordStatus", "9");
        rec.put("status", 9);
        booked.merge(rec.getString("arrangementCode"), -1, Integer::sum);
        if (order != null && order.getIntValue("status") == 1) {
            order.put("status", 2);
        }
        addMessage(me.getString("loginName"), "取消成功", rec.getString("patientName") + "，您" + rec.getString("clinicDate") + " "
                + rec.getString("deptName") + "的" + ("register".equals(rec.getString("type")) ? "挂号" : "预约") + "已取消。", "schedule",
                rec.getString("recordID"), "预约挂号");
        return null;
    }

    /** hospitalRegister/update and schedule/update: status 9 cancels, satisfaction fields evaluate. */
    Resp updateRecord(Req r) {
        JSONObject me = currentUser(r);
        String id = empty(r.str("recordID")) ? r.str("yyid") : r.str("recordID");
        JSONObject rec = ownRecord(me, id);
        if (rec == null) {
            return fail("预约记录不存在");
        }
        if ("9".equals(r.str("status"))) {
            Resp failed = cancel(me, rec);
            return failed != null ? failed : ok(recordView(rec));
        }
        if (r.obj().containsKey("medicalSatisfaction") || r.obj().containsKey("overallSatisfaction")) {
            if (!empty(rec.getString("medicalSatisfaction"))) {
                return fail("该就诊已评价");
            }
            rec.put("medicalSatisfaction", r.str("medicalSatisfaction"));
            rec.put("overallSatisfaction", empty(r.str("overallSatisfaction")) ? r.str("medicalSatisfaction") : r.str("overallSatisfaction"));
            rec.put("describe", r.str("describe"));
        }
        // the evaluation screen reads a list, the detail screen's cancel an object
        return BackendStub.list(BackendStub.array(recordView(rec)));
    }

    /** schedule/queryTradeFee: the fee of one appointment, as text (e.g. "25.00"). */
    Resp queryTradeFee(Req r) {
        JSONObject me = currentUser(r);
        JSONObject rec = ownRecord(me, empty(r.str("yyid")) ? r.str("recordID") : r.str("yyid"));
        if (rec == null) {
            return fail("预约记录不存在");
        }
        JSONObject order = orders.get(rec.getString("payOrderID"));
        return BackendStub.text(order == null ? rec.getString("fee") : order.getString("tradeFee"));
    }

    Resp schedulePayOrder(Req r) {
        JSONObject me = currentUser(r);
        JSONObject rec = ownRecord(me, r.str("yyid"));
        if (rec == null) {
            return fail("预约记录不存在");
        }
        if (!isActive(rec)) {
            return fail("该预约已取消");
        }
        JSONObject order = orders.get(rec.getString("payOrderID"));
        boolean forceNew = "true".equals(r.str("forceCreateNew"));
        if (order == null || (forceNew && order.getIntValue("status") == 2)) {
            order = newOrder(me.getString("loginName"), rec.getString("hospitalCode"), "预约挂号费-" + rec.getString("deptName"),
                    rec.getString("fee"), cardView(card(me.getString("loginName"), rec.getString("cardNo"))), "appoint", rec.getString("recordID"));
            rec.put("payOrderID", order.getString("orderID"));
        }
        return ok(orderView(order));
    }

    Resp payValidate(Req r) {
        JSONObject me = currentUser(r);
        JSONObject rec = ownRecord(me, r.str("yyid"));
        JSONObject o = new JSONObject(true);
        if (rec == null) {
            o.put("code", 1);
            o.put("msg", "预约记录不存在");
        } else if (!isActive(rec)) {
            o.put("code", 1);
            o.put("msg", "该预约已取消，不能支付");
        } else if (rec.getString("clinicDate").compareTo(today()) < 0) {
            o.put("code", 1);
            o.put("msg", "已过就诊日期，不能支付");
        } else if (orders.containsKey(rec.getString("payOrderID")) && orders.get(rec.getString("payOrderID")).getIntValue("status") == 4) {
            o.put("code", 1);
            o.put("msg", "该预约已缴费");
        } else {
            o.put("code", 0);
            o.put("msg", "可以支付");
        }
        return ok(o);
    }

    // ------------------------------------------------------------------ billing

    JSONObject newOrder(String owner, String hospitalCode, String subject, String fee, JSONObject card, String kind, String ref) {
        JSONObject o = new JSONObject(true);
        o.put("orderID", newId("O"));
        o.put("subject", subject);
        o.put("outTradeNo", "T" + System.currentTimeMillis() + ids.incrementAndGet());
        o.put("payVendorCode", null);
        o.put("partnerCode", "android_v1");
        o.put("tradeFee", fee);
        o.put("hospitalCode", hospitalCode);
        o.put("items", subject);
        o.put("card", card);
        o.put("status", 1);
        o.put("createDate", now());
        o.put("owner", owner);
        o.put("kind", kind);
        o.put("ref", ref);
        orders.put(o.getString("orderID"), o);
        return o;
    }

    static JSONObject orderView(JSONObject o) {
        JSONObject v = (JSONObject) o.clone();
        v.remove("owner");
        v.remove("kind");
        v.remove("ref");
        v.remove("feeKeys");
        return v;
    }

    /** The fees of a card at a hospital that no paid or pending order covers. */
    Resp unPayList(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        String hospitalCode = p.getString("hospitalCode");
        List<String> cardNos = new ArrayList<>();
        JSONArray cs = p.getJSONArray("cards");
        if (cs != null) {
            for (Object o : cs) {
                cardNos.add(((JSONObject) o).getString("cardNo"));
            }
        }
        JSONArray a = new JSONArray();
        for (String cardNo : cardNos) {
            if (card(me.getString("loginName"), cardNo) == null) {
                continue;
            }
            for (Object o : seedArray("unpaid")) {
                JSONObject u = (JSONObject) o;
                if (!empty(hospitalCode) && !eq(hospitalCode, u.get("hospitalCode"))) {
                    continue;
                }
                JSONObject x = (JSONObject) u.clone();
                x.put("patientId", cardNo);
                JSONArray fees = new JSONArray();
                for (Object fo : u.getJSONArray("feeRecords")) {
                    JSONObject f = (JSONObject) fo;
                    String oid = feeOrders.get(cardNo + "|" + f.getString("feeNo"));
                    JSONObject order = oid == null ? null : orders.get(oid);
                    if (order != null && order.getIntValue("status") == 4) {
                        continue;
                    }
                    fees.add(f);
                }
                if (!fees.isEmpty()) {
                    x.put("feeRecords", fees);
                    a.add(x);
                }
            }
        }
        return ok(a);
    }

    JSONObject unpaidFee(String feeNo) {
        for (Object o : seedArray("unpaid")) {
            for (Object fo : ((JSONObject) o).getJSONArray("feeRecords")) {
                if (eq(feeNo, ((JSONObject) fo).get("feeNo"))) {
                    return (JSONObject) fo;
                }
            }
        }
        return null;
    }

    /** his/preparePay: turns the chosen unpaid fees into one order (any older pending order of them is cancelled). */
    Resp preparePay(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        String cardNo = p.getString("cardNo");
        JSONObject c = card(me.getString("loginName"), cardNo);
        if (c == null) {
            return fail("就诊卡不存在");
        }
        JSONArray fees = p.getJSONArray("feeRecords");
        if (fees == null || fees.isEmpty()) {
            return fail("请选择要支付的费用");
        }
        float total = 0f;
        JSONArray items = new JSONArray();
        List<String> keys = new ArrayList<>();
        for (Object o : fees) {
            JSONObject f = (JSONObject) o;
            JSONObject known = unpaidFee(f.getString("feeNo"));
            if (known == null) {
                return fail("费用不存在: " + f.getString("feeNo"));
            }
            String key = cardNo + "|" + known.getString("feeNo");
            String oid = feeOrders.get(key);
            if (oid != null && orders.containsKey(oid)) {
                int st = orders.get(oid).getIntValue("status");
                if (st == 4) {
                    return fail("费用已支付: " + known.getString("feeDesc"));
                }
                if (st == 1) {
                    orders.get(oid).put("status", 2);
                }
            }
            total += known.getFloatValue("totalFee");
            JSONObject item = new JSONObject(true);
            item.put("displayName", known.getString("feeDesc"));
            item.put("value", known.getFloatValue("totalFee"));
            items.add(item);
            keys.add(key);
        }
        String fee = String.format("%.2f", total);
        JSONObject order = newOrder(me.getString("loginName"), p.getString("hospitalCode"), "诊间支付", fee, cardView(c), "charge", null);
        order.put("feeKeys", keys);
        for (String k : keys) {
            feeOrders.put(k, order.getString("orderID"));
        }
        JSONObject prepare = new JSONObject(true);
        prepare.put("totalFee", total);
        prepare.put("selfPay", total);
        prepare.put("result", items);
        prepare.put("payOrderID", order.getString("orderID"));
        prepare.put("precalId", newId("PC"));
        prepare.put("code", 200);
        prepare.put("msg", "成功");
        return BackendStub.raw(prepare);
    }

    /**
     * The card's payments paid between beginDate and endDate: the seeded ones (paid daysBefore days
     * before today, at the time of day their payedDate and feeDate hold) and the orders the app has
     * marked paid (invoice number: the order number's digits).
     */
    Resp payedList(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        String hospitalCode = p.getString("hospitalCode");
        String begin = p.getString("beginDate");
        String end = p.getString("endDate");
        JSONArray cs = p.getJSONArray("cards");
        JSONArray a = new JSONArray();
        if (cs == null) {
            return ok(a);
        }
        for (Object co : cs) {
            String cardNo = ((JSONObject) co).getString("cardNo");
            JSONObject c = card(me.getString("loginName"), cardNo);
            if (c == null) {
                continue;
            }
            for (Object o : seedArray("payedRecords")) {
                JSONObject x = (JSONObject) ((JSONObject) o).clone();
                String day = dayOffset(-x.getIntValue("daysBefore"));
                if ((!empty(hospitalCode) && !eq(hospitalCode, x.get("hospitalCode"))) || !within(day, begin, end)) {
                    continue;
                }
                x.remove("daysBefore");
                x.put("payedDate", day + " " + x.getString("payedDate"));
                x.put("feeDate", day + " " + x.getString("feeDate"));
                x.put("patientId", cardNo);
                x.put("patientName", c.getString("patientName"));
                x.put("jieyiCard", cardView(c));
                a.add(x);
            }
            // orders of this card the app has marked paid
            for (JSONObject order : orders.values()) {
                if (order.getIntValue("status") != 4 || order.getJSONObject("card") == null
                        || !eq(cardNo, order.getJSONObject("card").get("cardNo"))
                        || (!empty(hospitalCode) && !eq(hospitalCode, order.get("hospitalCode")))
                        || !within(order.getString("payDate").substring(0, 10), begin, end)) {
                    continue;
                }
                JSONObject x = new JSONObject(true);
                x.put("hospitalCode", order.getString("hospitalCode"));
                x.put("patientName", c.getString("patientName"));
                x.put("patientId", cardNo);
                x.put("jieyiCard", cardView(c));
                x.put("payedDate", order.getString("payDate"));
                x.put("feeDate", order.getString("createDate"));
                x.put("invoiceNo", order.getString("orderID").substring(1));
                x.put("feeNo", order.getString("orderID"));
                x.put("totalFee", order.getString("tradeFee"));
                x.put("feeDesc", order.getString("subject"));
                x.put("feeType", order.getString("kind"));
                x.put("executeFlag", "1");
                x.put("executeDesc", "已缴费");
                a.add(x);
            }
        }
        return ok(a);
    }

    /** Whether day (yyyy-MM-dd) lies between begin and end (an empty bound: open). */
    static boolean within(String day, String begin, String end) {
        return (empty(begin) || day.compareTo(begin) >= 0) && (empty(end) || day.compareTo(end) <= 0);
    }

    Resp feeDetails(Req r) {
        String feeNo = r.str("feeNo");
        JSONArray a = new JSONArray();
        for (Object o : seedArray("feeDetails")) {
            JSONObject d = (JSONObject) o;
            if (eq(feeNo, d.get("feeNo"))) {
                a.add(d);
            }
        }
        // a paid order of this server (its invoice number): its fees as one prescription
        JSONObject order = orders.get("O" + feeNo);
        if (order != null && order.getIntValue("status") == 4) {
            JSONObject m = new JSONObject(true);
            m.put("feeNo", order.getString("orderID"));
            m.put("feeName", order.getString("subject"));
            m.put("feeType", order.getString("kind"));
            m.put("totalFee", order.getString("tradeFee"));
            m.put("quantity", "1");
            m.put("feeDate", order.getString("createDate"));
            JSONArray details = new JSONArray();
            JSONArray keys = order.getJSONArray("feeKeys");
            if (keys != null) {
                for (Object k : keys) {
                    JSONObject fee = unpaidFee(String.valueOf(k).substring(String.valueOf(k).indexOf('|') + 1));
                    if (fee != null) {
                        JSONObject d = new JSONObject(true);
                        d.put("itemCode", fee.getString("feeNo"));
                        d.put("itemName", fee.getString("feeDesc"));
                        d.put("price", String.format("%.2f", fee.getFloatValue("totalFee")));
                        d.put("quantity", "1");
                        d.put("totalFee", String.format("%.2f", fee.getFloatValue("totalFee")));
                        details.add(d);
                    }
                }
            }
            m.put("result", details);
            a.add(m);
        }
        return ok(a);
    }

    Resp orderQuery(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = orders.get(r.str("orderID"));
        JSONArray a = new JSONArray();
        if (o != null && eq(me.getString("loginName"), o.get("owner"))) {
            a.add(orderView(o));
        } else if (empty(r.str("orderID"))) {
            for (JSONObject x : orders.values()) {
                if (eq(me.getString("loginName"), x.get("owner"))) {
                    a.add(orderView(x));
                }
            }
        }
        return BackendStub.list(a);
    }

    /**
     * The app's update of an order: the pay channel it chose, and, after the payment SDK answered,
     * the state it reports. The server never marks an order paid on its own.
     */
    Resp orderUpdate(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = orders.get(r.str("orderID"));
        if (o == null || !eq(me.getString("loginName"), o.get("owner"))) {
            return fail("订单不存在");
        }
        int st = o.getIntValue("status");
        if (st == 2) {
            return fail("该订单已取消!");
        }
        if (st == 4) {
            return fail("该订单已完成支付!");
        }
        if (!empty(r.str("payVendorCode"))) {
            o.put("payVendorCode", r.str("payVendorCode"));
        }
        if (!empty(r.str("tradeFee"))) {
            o.put("tradeFee", r.str("tradeFee"));
        }
        if (!empty(r.str("status"))) {
            int ns = Integer.parseInt(r.str("status").trim());
            if (ns != 1 && ns != 2 && ns != 4) {
                return fail("订单状态不正确");
            }
            o.put("status", ns);
            if (ns == 4) {
                o.put("payDate", now());
                markPaid(o);
            }
        }
        return ok(orderView(o));
    }

    void markPaid(JSONObject o) {
        if ("appoint".equals(o.getString("kind")) || "register".equals(o.getString("kind"))) {
            for (JSONObject rec : records) {
                if (eq(o.get("ref"), rec.get("recordID"))) {
                    rec.put("payOrderStatus", 4);
                }
            }
        }
    }

    Resp orderCreate(Req r) {
        JSONObject me = currentUser(r);
        String fee = r.str("tradeFee");
        if (empty(fee)) {
            return fail("金额不能为空");
        }
        JSONObject o = newOrder(me.getString("loginName"), r.str("hospitalCode"), empty(r.str("subject")) ? "订单" : r.str("subject"), fee,
                null, "other", null);
        return ok(orderView(o));
    }

    /** trade/3/<orderID>.txt: the signed order text handed to the payment SDK. */
    Resp tradeText(Req r) {
        JSONObject me = currentUser(r);
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String id = name.substring(0, name.length() - 4);
        JSONObject o = orders.get(id);
        if (o == null || !eq(me.getString("loginName"), o.get("owner"))) {
            return new Resp(404, "<error><message>订单不存在</message></error>", "text/xml; charset=utf-8");
        }
        if (o.getIntValue("status") != 1) {
            return new Resp(400, "<error><message>订单状态不允许支付</message></error>", "text/xml; charset=utf-8");
        }
        return new Resp(200, payText(o, empty(o.getString("payVendorCode")) ? "alipay" : o.getString("payVendorCode")), "text/plain; charset=utf-8");
    }

    /** The signed order text handed to the payment SDK of vendor ("weChat": its JSON; otherwise Alipay's). */
    static String payText(JSONObject o, String vendor) {
        String text;
        if ("weChat".equals(vendor)) {
            JSONObject w = new JSONObject(true);
            w.put("appid", "YOUR_WX_APP_ID");
            w.put("partnerid", "YOUR_WX_PARTNER_ID");
            // The prepayid here is made from the order's outTradeNo. In WeChat Pay's APP flow, the
            // prepayid instead comes from WeChat's own unified-order call.
            w.put("prepayid", "wx" + o.getString("outTradeNo"));
            w.put("package", "Sign=WXPay");
            w.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // This sign is the first 32 characters, uppercased, of a SHA-256 digest of outTradeNo
            // and tradeFee only. WeChat Pay's APP sign is instead computed over the request's own
            // fields (appid, partnerid, prepayid, package, noncestr, timestamp) with the
            // merchant's key.
            w.put("sign", BackendStub.sha256(o.getString("outTradeNo") + o.getString("tradeFee")).substring(0, 32).toUpperCase());
            text = w.toJSONString();
        } else {
            // The sign at the end is a SHA-256 hex digest of outTradeNo and tradeFee alone. In
            // Alipay's app-pay order string, sign_type=RSA2 names an RSA signature with SHA-256
            // over the order's parameters.
            text = "app_id=YOUR_ALIPAY_APP_ID&biz_content={\"out_trade_no\":\"" + o.getString("outTradeNo") + "\",\"total_amount\":\""
                    + o.getString("tradeFee") + "\",\"subject\":\"" + o.getString("subject") + "\"}&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + now() + "&version=1.0&sign="
                    + BackendStub.sha256(o.getString("outTradeNo") + o.getString("tradeFee"));
        }
        return text;
    }

    Resp queryAgreement(Req r) {
        JSONObject me = currentUser(r);
        JSONArray a = new JSONArray();
        for (String k : agreements) {
            if (k.startsWith(me.getString("loginName") + "|")) {
                a.add(k.substring(k.indexOf('|') + 1));
            }
        }
        return BackendStub.list(a);
    }

    /** Agreement (password-free) pay goes through the payment provider too; the order stays awaiting its answer. */
    Resp agreementPay(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = orders.get(r.str("orderId"));
        if (o == null || !eq(me.getString("loginName"), o.get("owner"))) {
            return fail("订单不存在");
        }
        if (!agreements.contains(me.getString("loginName") + "|" + o.getString("hospitalCode"))) {
            return fail("未签约免密支付");
        }
        o.put("payVendorCode", "alipayAgreement");
        JSONObject x = new JSONObject(true);
        x.put("orderID", o.getString("orderID"));
        x.put("status", o.getInteger("status"));
        return ok(x);
    }

    // ------------------------------------------------------------------ family wards, record copies, e-CNY wallets

    static JSONObject code(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("result", msg);
        return o;
    }

    JSONObject seedEntry(String key, String field, String value) {
        for (Object o : seedArray(key)) {
            if (eq(value, ((JSONObject) o).get(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The user's latest order of that kind and reference that isn't cancelled, or null. */
    JSONObject refOrder(Req r, String kind, String ref) {
        JSONObject found = null;
        for (JSONObject o : orders.values()) {
            if (eq(kind, o.get("kind")) && eq(ref, o.get("ref")) && eq(currentUser(r).getString("loginName"), o.get("owner"))
                    && o.getIntValue("status") != 2) {
                found = o;
            }
        }
        return found;
    }

    JSONObject paidOrder(Req r, String kind, String ref) {
        JSONObject o = refOrder(r, kind, ref);
        return o != null && o.getIntValue("status") == 4 ? o : null;
    }

    boolean wardPaid(Req r, String type) {
        return paidOrder(r, "familyWard", r.str("applyId") + "|" + type) != null;
    }

    /** Deposit (type 1) or discharge settlement (type 2) order of a family ward: payStatus 1 unpaid, 2 paid. */
    Resp wardCreateOrder(Req r) {
        JSONObject ward = seedEntry("familyWards", "applyId", r.str("applyId"));
        if (ward == null) {
            return fail("家庭病床申请不存在");
        }
        String ref = r.str("applyId") + "|" + r.str("type");
        JSONObject o = refOrder(r, "familyWard", ref);
        if (o == null || (o.getIntValue("status") == 1 && !eq(new java.math.BigDecimal(r.str("tradeFee")).compareTo(o.getBigDecimal("tradeFee")), 0))) {
            o = newOrder(currentUser(r).getString("loginName"), ward.getString("hospitalCode"), r.str("subject"), r.str("tradeFee"), null, "familyWard", ref);
        }
        JSONObject x = new JSONObject(true);
        x.put("applyId", r.str("applyId"));
        x.put("createTime", o.getString("createDate"));
        x.put("orderId", o.getString("orderID"));
        x.put("orderNo", o.getString("orderID"));
        x.put("outTradeNo", o.getString("outTradeNo"));
        x.put("payStatus", o.getIntValue("status") == 4 ? "2" : "1");
        x.put("payTime", o.get("payDate"));
        x.put("payWay", o.get("payVendorCode"));
        x.put("subject", o.getString("subject"));
        x.put("tradeFee", o.getBigDecimal("tradeFee"));
        x.put("updateTime", o.getString("createDate"));
        JSONObject c = code(0, "成功");
        c.put("result", x);
        return ok(c);
    }

    Resp wardPayAdvance(Req r) {
        JSONObject o = refOrder(r, "familyWard", r.str("applyId") + "|" + r.str("type"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getIntValue("status") != 1) {
            return fail("该订单已支付，请勿重复支付！");
        }
        String vendor = "19".equals(r.str("payWay")) ? "weChat" : "alipay";
        o.put("payVendorCode", vendor);
        JSONObject x = new JSONObject(true);
        x.put("fee", o.getBigDecimal("tradeFee"));
        x.put("orderID", o.getString("orderID"));
        x.put("payVendor", vendor);
        x.put("status", o.getIntValue("status"));
        x.put("value", payText(o, vendor));
        JSONObject c = code(0, "成功");
        c.put("result", x);
        return ok(c);
    }

    /** Discharge pre-settlement: the ward's costs (zjje), less the paid deposits, is what is left to pay (zfje). */
    Resp wardPreSett(Req r) {
        JSONObject ward = seedEntry("familyWards", "applyId", r.str("applyId"));
        if (ward == null) {
            return fail("家庭病床申请不存在");
        }
        java.math.BigDecimal total = ward.getBigDecimal("totalFee");
        java.math.BigDecimal deposits = java.math.BigDecimal.ZERO;
        for (JSONObject o : orders.values()) {
            if (eq(r.str("applyId") + "|1", o.get("ref")) && "familyWard".equals(o.get("kind")) && o.getIntValue("status") == 4) {
                deposits = deposits.add(o.getBigDecimal("tradeFee"));
            }
        }
        JSONObject x = new JSONObject(true);
        x.put("ecToken", "");
        x.put("jssqxh", "JS" + r.str("applyId"));
        x.put("ybzf", 0);
        x.put("zfje", total.subtract(deposits).max(java.math.BigDecimal.ZERO));
        x.put("zjje", total);
        JSONObject c = code(0, "成功");
        c.put("result", x);
        return ok(c);
    }

    /** Discharge: type 0 when the deposits cover the costs, type 2 once the settlement order is paid. */
    Resp wardSett(Req r) {
        JSONObject pre = JSON.parseObject(wardPreSett(r).body);
        if (pre.getIntValue("code") != 0) {
            return fail(pre.getString("msg"));
        }
        boolean covered = pre.getJSONObject("result").getBigDecimal("zfje").signum() == 0;
        if ("0".equals(r.str("type")) ? !covered : !wardPaid(r, "2")) {
            return fail("0".equals(r.str("type")) ? "预交金不足，请先支付" : "订单未支付");
        }
        return ok(code(0, "撤床成功"));
    }

    /** The record-copy fee of an application (seed "recordCopies"): its order's text for the chosen pay channel. */
    Resp recordCopyPay(Req r) {
        JSONObject apply = seedEntry("recordCopies", "applyNo", r.str("applyNo"));
        if (apply == null || !eq(r.str("feeType"), apply.getString("feeType"))) {
            return fail("病案复印申请不存在");
        }
        String ref = r.str("applyNo") + "|" + r.str("feeType");
        JSONObject o = refOrder(r, "recordCopy", ref);
        if (o == null) {
            o = newOrder(currentUser(r).getString("loginName"), apply.getString("hospitalCode"), apply.getString("feeDesc"), apply.getString("fee"), null, "recordCopy", ref);
        }
        if (o.getIntValue("status") != 1) {
            return fail("该订单已完成支付!");
        }
        String vendor = r.str("payVendorCode");
        if ("eChinaSignPay".equals(vendor) && !signedWallet(r, r.str("operatorId"))) {
            return fail("数字人民币钱包未签约");
        }
        o.put("payVendorCode", vendor);
        JSONObject c = code(200, "成功");
        c.put("data", "eChinaSignPay".equals(vendor) ? o.getString("orderID") : payText(o, vendor));
        return ok(c);
    }

    /** Wallets the user signed in the e-CNY wallet app (signing happens there; none is signed without it). */
    final Map<String, JSONArray> wallets = new HashMap<>();            // loginName -> signInfos
    final Map<String, String> walletSignings = new HashMap<>();        // sign token -> loginName

    boolean signedWallet(Req r, String operatorId) {
        for (Object w : wallets.getOrDefault(currentUser(r).getString("loginName"), new JSONArray())) {
            if (!empty(operatorId) && eq(operatorId, ((JSONObject) w).get("operatorId"))) {
                return true;
            }
        }
        return false;
    }

    Resp walletList(Req r) {
        JSONObject c = code(0, "成功");
        c.put("signInfos", wallets.getOrDefault(currentUser(r).getString("loginName"), new JSONArray()));
        return ok(c);
    }

    /** A signing request: the link that opens the wallet app, which comes back to the app's /pay link. */
    Resp walletSignLink(Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        walletSignings.put(token, currentUser(r).getString("loginName"));
        JSONObject c = code(0, "成功");
        c.put("startAppUrl", "ecnywallet://subWalletSign?signToken=" + token + "&returnUrl=jieyi%3A%2F%2Fapp%2Fpay");
        return ok(c);
    }

    /** Signed (withholding) pay from a wallet: the wallet's bank answers later; the order stays awaiting it. */
    Resp walletPay(Req r) {
        JSONObject o = orders.get(r.str("orderId"));
        if (o == null || !eq(currentUser(r).getString("loginName"), o.get("owner"))) {
            return ok(code(1, "订单不存在"));
        }
        if (!signedWallet(r, r.str("operatorId"))) {
            return ok(code(1, "数字人民币钱包未签约"));
        }
        return ok(code(0, "已提交扣款"));
    }

    // ------------------------------------------------------------------ results

    Resp reports(Req r, String key) {
        JSONObject me = currentUser(r);
        String cardNo = r.str("cardNo");
        JSONObject c = card(me.getString("loginName"), cardNo);
        JSONArray a = new JSONArray();
        if (c == null) {
            return ok(a);
        }
        String hospitalCode = r.str("hospitalCode");
        for (Object o : seedArray(key)) {
            JSONObject x = (JSONObject) ((JSONObject) o).clone();
            if (!empty(hospitalCode) && !empty(x.getString("hospitalCode")) && !eq(hospitalCode, x.get("hospitalCode"))) {
                continue;
            }
            JSONObject patient = x.getJSONObject("patient");
            if (patient != null) {
                patient = (JSONObject) patient.clone();
                patient.put("name", c.getString("patientName"));
                patient.put("patientName", c.getString("patientName"));
                patient.put("cardNo", cardNo);
                // the report screens show the patient's first card
                JSONObject pc = new JSONObject(true);
                pc.put("cardNo", cardNo);
                pc.put("cardType", c.getString("cardType"));
                JSONArray pcs = new JSONArray();
                pcs.add(pc);
                patient.put("cards", pcs);
                x.put("patient", patient);
            }
            x.put("patientName", c.getString("patientName"));
            x.put("cardNo", cardNo);
            a.add(x);
        }
        return ok(a);
    }

    /** ecg?barCode=<cardNo>: the card's ECG reports, a bare array. */
    Resp ecgReports(Req r) {
        JSONObject me = currentUser(r);
        JSONObject c = card(me.getString("loginName"), r.str("barCode"));
        JSONArray a = new JSONArray();
        if (c != null) {
            for (Object o : seedArray("ecgReports")) {
                JSONObject x = (JSONObject) ((JSONObject) o).clone();
                JSONObject patient = new JSONObject(true);
                patient.put("name", c.getString("patientName"));
                patient.put("certificateNo", c.getString("identifyNo"));
                JSONObject pc = new JSONObject(true);
                pc.put("cardNo", c.getString("cardNo"));
                pc.put("cardType", c.getString("cardType"));
                patient.put("cards", BackendStub.array(pc));
                x.put("patient", patient);
                a.add(x);
            }
        }
        return BackendStub.list(a);
    }

    Resp patientQueues(Req r) {
        JSONObject me = currentUser(r);
        List<JSONObject> reqs = new ArrayList<>();
        if (r.json instanceof JSONArray) {
            for (Object o : (JSONArray) r.json) {
                reqs.add((JSONObject) o);
            }
        } else {
            reqs.add(r.obj());
        }
        JSONArray a = new JSONArray();
        for (JSONObject q : reqs) {
            String hospitalCode = q.getString("hospitalCode");
            JSONArray cs = q.getJSONArray("cards");
            if (cs == null) {
                continue;
            }
            for (Object co : cs) {
                String cardNo = ((JSONObject) co).getString("cardNo");
                JSONObject c = card(me.getString("loginName"), cardNo);
                if (c == null) {
                    continue;
                }
                // today's registrations and appointments of this card are in the queue
                for (JSONObject rec : records) {
                    if (!eq(cardNo, rec.get("cardNo")) || !isActive(rec) || !today().equals(rec.getString("clinicDate"))
                            || (!empty(hospitalCode) && !eq(hospitalCode, rec.get("hospitalCode")))) {
                        continue;
                    }
                    JSONObject h = hospital(rec.getString("hospitalCode"));
                    JSONObject x = new JSONObject(true);
                    x.put("hospitalCode", rec.getString("hospitalCode"));
                    x.put("hospitalName", h == null ? "" : h.getString("title"));
                    x.put("clinicDate", rec.getString("clinicDate"));
                    x.put("deptCode", rec.getString("deptCode"));
                    x.put("deptName", rec.getString("deptName"));
                    x.put("doctorNo", rec.getString("doctorNo"));
                    x.put("doctorName", rec.getString("doctorName"));
                    x.put("patientNo", cardNo);
                    x.put("patientName", c.getString("patientName"));
                    int seq = Integer.parseInt(rec.getString("regSeqNo"));
                    int current = currentNo(rec.getString("deptCode"));
                    x.put("queueNo", String.valueOf(seq - current - 1)); // negative: the number has passed
                    x.put("currentNo", String.valueOf(current));
                    x.put("avgTime", "8");
                    a.add(x);
                }
                for (Object o : seedArray("queues")) {
                    JSONObject x = (JSONObject) ((JSONObject) o).clone();
                    if (!empty(hospitalCode) && !eq(hospitalCode, x.get("hospitalCode"))) {
                        continue;
                    }
                    if (!eq(cardNo, x.get("patientNo"))) {
                        continue;
                    }
                    x.put("clinicDate", today());
                    x.put("patientName", c.getString("patientName"));
                    a.add(x);
                }
            }
        }
        return ok(a);
    }

    /** The number being called now in a department: seeded, else 1. */
    int currentNo(String deptCode) {
        JSONObject cur = seed.getJSONObject("currentNumbers");
        return cur != null && cur.containsKey(deptCode) ? cur.getIntValue(deptCode) : 1;
    }

    // ------------------------------------------------------------------ messages, feedback, app

    Resp messageQuery(Req r) {
        JSONObject me = currentUser(r);
        String begin = r.str("begin");
        JSONArray a = new JSONArray();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : messages) {
            if (eq(me.getString("loginName"), m.get("owner"))
                    && (empty(begin) || m.getString("createDate").substring(0, 10).compareTo(begin) >= 0)) {
                mine.add(m);
            }
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject v = (JSONObject) mine.get(i).clone();
            v.remove("owner");
            a.add(v);
        }
        return BackendStub.list(a);
    }

    Resp messageRead(Req r) {
        JSONObject me = currentUser(r);
        List<String> idList = new ArrayList<>();
        if (r.json instanceof JSONArray) {
            for (Object o : (JSONArray) r.json) {
                idList.add(String.valueOf(o));
            }
        } else {
            JSONArray a = r.obj().getJSONArray("ids");
            if (a != null) {
                for (Object o : a) {
                    idList.add(String.valueOf(o));
                }
            }
            if (!empty(r.str("messageID"))) {
                idList.add(r.str("messageID"));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : messages) {
            if (eq(me.getString("loginName"), m.get("owner")) && idList.contains(m.getString("messageID"))) {
                m.put("readStatus", "1");
                JSONObject v = (JSONObject) m.clone();
                v.remove("owner");
                out.add(v);
            }
        }
        return ok(out);
    }

    Resp feedback(Req r) {
        JSONObject me = currentUser(r);
        String body = r.str("body");
        if (empty(body)) {
            return fail("请输入反馈内容");
        }
        JSONObject f = new JSONObject(true);
        f.put("id", newId("F"));
        f.put("feedbackStatus", "1");
        f.put("username", me.getString("loginName"));
        f.put("body", body);
        f.put("reply", null);
        f.put("createDate", now());
        JSONArray archivesList = r.obj().getJSONArray("archives");
        f.put("archives", archivesList == null ? new JSONArray() : archivesList);
        feedbacks.add(f);
        return ok((JSONObject) f.clone());
    }

    /** Staff answers a feedback (a test or the console does this); the user gets a message. */
    public synchronized boolean replyFeedback(String id, String reply) {
        for (JSONObject f : feedbacks) {
            if (eq(id, f.get("id"))) {
                f.put("reply", reply);
                f.put("feedbackStatus", "0");
                addMessage(f.getString("username"), "反馈回复", reply, "feedback", id, "问题反馈");
                return true;
            }
        }
        return false;
    }

    Resp queryFeedback(Req r) {
        JSONObject me = currentUser(r);
        String id = r.str("id");
        JSONArray a = new JSONArray();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            JSONObject f = feedbacks.get(i);
            if (eq(me.getString("loginName"), f.get("username")) && (empty(id) || eq(id, f.get("id")))) {
                a.add(f.clone());
            }
        }
        return BackendStub.list(a);
    }

    Resp archiveUpload(Req r) {
        String content = r.str("fileContent");
        if (empty(content)) {
            return fail("文件内容为空");
        }
        try {
            java.util.Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return fail("文件内容不是Base64");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject f = new JSONObject(true);
        f.put("archiveID", id);
        f.put("id", id);
        f.put("fileName", r.str("fileName"));
        f.put("fileType", r.str("fileType"));
        f.put("content", content);
        archiveFiles.put(id, f);
        JSONObject o = new JSONObject(true);
        o.put("archiveID", id);
        o.put("archiveURL", r.base + "/publish/archive/" + id);
        return ok(o);
    }

    Resp archiveDownload(Req r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        JSONObject f = archiveFiles.get(id);
        if (f == null) {
            return BackendStub.notFound(r.path);
        }
        byte[] bytes = java.util.Base64.getMimeDecoder().decode(f.getString("content"));
        return new Resp(200, "(" + bytes.length + " bytes)", empty(f.getString("fileType")) ? "application/octet-stream" : f.getString("fileType"), bytes);
    }

    /** Publishes a release of an app as its maintainers would: its file is served at publish/archive/<id>. */
    public synchronized JSONObject publishVersion(String appID, String version, String describe, byte[] apk) throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject f = new JSONObject(true);
        f.put("id", id);
        f.put("fileName", "app-release.apk");
        f.put("fileType", "application/vnd.android.package-archive");
        f.put("content", java.util.Base64.getEncoder().encodeToString(apk));
        archiveFiles.put(id, f);
        JSONObject v = new JSONObject(true);
        v.put("appID", appID);
        v.put("version", version);
        v.put("describe", describe);
        v.put("enable", "1");
        v.put("type", "android");
        v.put("url", BackendStub.startTls() + "/publish/archive/" + id); // the app downloads over https only
        v.put("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        v.put("archiveLength", apk.length);
        releases.add(v);
        return v;
    }

    /** Versions of the app named by nativeID, newest first (page/pageSize when given). */
    Resp appVersions(Req r) {
        List<JSONObject> l = new ArrayList<>();
        List<Object> all = new ArrayList<>(seedArray("versions"));
        all.addAll(releases);
        for (Object o : all) {
            JSONObject v = (JSONObject) o;
            if (empty(r.str("nativeID")) || eq(r.str("nativeID"), v.get("appID"))) {
                l.add(v);
            }
        }
        l.sort((x, y) -> String.valueOf(y.get("createDate")).compareTo(String.valueOf(x.get("createDate"))));
        int page = 0;
        int size = l.size();
        try {
            page = empty(r.str("page")) ? 0 : Integer.parseInt(r.str("page"));
            size = empty(r.str("pageSize")) ? Math.max(1, l.size()) : Integer.parseInt(r.str("pageSize"));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(l.size(), page * size);
        return BackendStub.list(new ArrayList<Object>(l.subList(from, Math.min(l.size(), from + size))));
    }

    Resp appProperties(Req r) {
        String key = r.str("key");
        JSONObject props = seed.getJSONObject("properties");
        Object v = props == null ? null : props.get(key);
        if (v == null) {
            return fail("没有该配置: " + key);
        }
        // a list of {key, value}; value is the property's JSON as text
        JSONObject p = new JSONObject(true);
        p.put("key", key);
        p.put("value", v instanceof String ? v : JSON.toJSONString(v));
        return BackendStub.list(BackendStub.array(p));
    }

    Resp queryAppStyle(Req r) {
        JSONObject me = currentUser(r);
        JSONObject o = new JSONObject(true);
        o.put("style", appStyles.get(me.getString("loginName")));
        o.put("loginName", me.getString("loginName"));
        return ok(o);
    }

    Resp saveAppStyle(Req r) {
        JSONObject me = currentUser(r);
        String style = r.str("style");
        if (!"0".equals(style) && !"1".equals(style)) {
            return fail("style 只能是 0 或 1");
        }
        appStyles.put(me.getString("loginName"), style);
        return queryAppStyle(r);
    }

    /** The service logs received so far (esb/saveLog, watchMediaLog), for tests. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(serviceLogs);
    }

    Resp saveLog(Req r) {
        JSONObject l = (JSONObject) r.obj().clone();
        l.put("logDate", now());
        serviceLogs.add(l);
        return ok(new JSONObject());
    }

    Resp news(Req r) {
        String typeId = r.str("typeId");
        int page = 1;
        try {
            page = Integer.parseInt(empty(r.str("Page")) ? (empty(r.str("page")) ? "1" : r.str("page")) : r.str("Page"));
        } catch (NumberFormatException ignored) {
        }
        List<Object> l = new ArrayList<>();
        for (Object o : seedArray("news")) {
            JSONObject n = (JSONObject) o;
            if (empty(typeId) || eq(typeId, n.get("TypeId"))) {
                l.add(n);
            }
        }
        int size = 10;
        int from = Math.max(0, (page - 1) * size);
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(l.size(), from + size); i++) {
            a.add(l.get(i));
        }
        // a plain list, as GetNewsTypes answers: the app parses the body as the array
        return BackendStub.list(a);
    }

    /** app/banner/query: the seed's banners of the requested place ("code", e.g. 0101 the home tab), as a plain list. */
    Resp banners(Req r) {
        JSONArray a = new JSONArray();
        for (Object o : seedArray("banners")) {
            if (eq(r.str("code"), ((JSONObject) o).get("code"))) {
                a.add(o);
            }
        }
        return BackendStub.list(a);
    }

    // ------------------------------------------------------------------ pre-consultation

    Resp cityDept(Req r) {
        for (Object o : seedArray("cityDepts")) {
            JSONObject d = (JSONObject) o;
            if (eq(r.str("hospitalCode"), d.get("hospitalCode")) && eq(r.str("registerDeptCode"), d.get("registerDeptCode"))) {
                JSONObject body = (JSONObject) d.clone();
                body.put("registerDate", today());
                return BackendStub.raw(cmsAnswer("00000", "成功", body));
            }
        }
        return BackendStub.raw(cmsAnswer("00001", "该科室未开通预问诊", null));
    }

    Resp purposes(Req r) {
        JSONObject all = seed.getJSONObject("purposes");
        JSONArray list = all == null ? null : all.getJSONArray(r.str("deptId"));
        if (list == null || list.isEmpty()) {
            return BackendStub.raw(cmsAnswer("00001", "没有就诊目的", new JSONArray()));
        }
        return BackendStub.raw(cmsAnswer("00000", "成功", list));
    }

    /** Today's paid registrations of an identity at a hospital, in the hospital system's field names. */
    Resp registeredToday(Req r) {
        JSONObject me = currentUser(r);
        JSONArray body = new JSONArray();
        for (JSONObject rec : records) {
            if (!eq(me.getString("loginName"), rec.get("owner")) || !isActive(rec) || !today().equals(rec.getString("clinicDate"))
                    || rec.getIntValue("payOrderStatus") != 4 || !eq(r.str("identityNo"), rec.get("identifyNo"))
                    || (!empty(r.str("hospitalCode")) && !eq(r.str("hospitalCode"), rec.get("hospitalCode")))) {
                continue;
            }
            JSONObject b = new JSONObject(true);
            b.put("REGISTERNO", rec.getString("registerNo"));
            b.put("CLINICDATE", rec.getString("clinicDate"));
            b.put("REGISTERDEPTCODE", rec.getString("deptCode"));
            b.put("CARDNO", rec.getString("cardNo"));
            b.put("DOCTORNAME", rec.getString("doctorName"));
            b.put("CARDTYPE", rec.getString("cardType"));
            b.put("DOCTORID", rec.getString("doctorNo"));
            b.put("REGISTERDATE", rec.getString("createDate"));
            b.put("DEPTNAME", rec.getString("deptName"));
            b.put("PATIENTNAME", rec.getString("patientName"));
            body.add(b);
        }
        return BackendStub.raw(cmsAnswer(body.isEmpty() ? "00001" : "00000", body.isEmpty() ? "今日无挂号记录" : "成功", body));
    }

    // ------------------------------------------------------------------ health examinations

    final Set<String> examGrants = new java.util.HashSet<>();   // loginName|identifyNo

    JSONObject examPersonOf(String identifyNo) {
        for (Object o : seedArray("examinations")) {
            JSONObject p = (JSONObject) o;
            if (eq(identifyNo, p.get("identifyNo"))) {
                return p;
            }
        }
        return null;
    }

    boolean examGranted(JSONObject me, String identifyNo) {
        return eq(identifyNo, me.get("identifyNo")) || examGrants.contains(me.getString("loginName") + "|" + identifyNo);
    }

    static JSONObject codeMsg(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    Resp examAuthenticate(Req r) {
        JSONObject me = currentUser(r);
        boolean granted = examGranted(me, r.str("identifyNo"));
        return ok(codeMsg(granted ? 200 : 403, granted ? "已授权" : "未授权"));
    }

    /** The registered person of an examination, its JSON DES-encrypted under "data". */
    Resp examPerson(Req r) {
        JSONObject p = examPersonOf(r.str("identifyNo"));
        if (p == null) {
            return ok(codeMsg(404, "未查询到体检登记信息"));
        }
        JSONObject info = new JSONObject(true);
        info.put("name", p.getString("name"));
        info.put("identifyNo", p.getString("identifyNo"));
        info.put("mobilePhone", p.getString("mobilePhone"));
        JSONObject o = codeMsg(200, "成功");
        o.put("data", BackendStub.desEncrypt(info.toJSONString()));
        return ok(o);
    }

    /** The person's SMS code (sent to the phone registered for the examination) grants this account access. */
    Resp examAuthorize(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = examPersonOf(r.str("identifyNo"));
        if (p == null) {
            return ok(codeMsg(404, "未查询到体检登记信息"));
        }
        if (!checkCode(p.getString("mobilePhone"), r.str("verifyCode"))) {
            return ok(codeMsg(400, "验证码错误或已过期"));
        }
        examGrants.add(me.getString("loginName") + "|" + p.getString("identifyNo"));
        return ok(codeMsg(200, "授权成功"));
    }

    Resp examReports(Req r) {
        JSONObject me = currentUser(r);
        String idNo = r.str("identifyNo");
        if (!examGranted(me, idNo)) {
            return ok(codeMsg(403, "未授权查看该体检报告"));
        }
        JSONObject p = examPersonOf(idNo);
        JSONArray list = new JSONArray();
        if (p != null && p.getJSONArray("reports") != null) {
            for (Object o : p.getJSONArray("reports")) {
                JSONObject x = (JSONObject) ((JSONObject) o).clone();
                x.put("reportUrl", r.base + "/healthExamination/report?no=" + x.getString("examinationNo"));
                list.add(x);
            }
        }
        JSONObject o = codeMsg(200, "成功");
        o.put("data", list);
        return ok(o);
    }

    Resp examReportPage(Req r) {
        for (Object o : seedArray("examinations")) {
            JSONObject p = (JSONObject) o;
            for (Object ro : p.getJSONArray("reports")) {
                JSONObject x = (JSONObject) ro;
                if (eq(r.str("no"), x.get("examinationNo"))) {
                    return new Resp(200, "<html><head><meta charset=\"utf-8\"><title>体检报告</title></head><body><h3>体检报告 "
                            + x.getString("examinationNo") + "</h3><p>姓名：" + p.getString("name") + "</p><p>体检日期：" + x.getString("examinationDate")
                            + "</p><p>总检结论：" + x.getString("conclusion") + "</p></body></html>", "text/html; charset=utf-8");
                }
            }
        }
        return BackendStub.notFound(r.path);
    }

    // ------------------------------------------------------------------ imaging

    /** The address of the imaging report viewer for a card (PacsModel: code "200", result.url). */
    Resp pacsUrl(Req r) {
        JSONObject me = currentUser(r);
        String cardNo = r.str("cardNo");
        String idNo = empty(r.str("identity")) ? r.str("identifyNo") : r.str("identity");
        JSONObject c = empty(cardNo) ? null : card(me.getString("loginName"), cardNo);
        if (c == null && !empty(idNo)) {
            for (JSONObject x : cardsOf(me.getString("loginName"))) {
                if (eq(idNo, x.get("identifyNo"))) {
                    c = x;
                    break;
                }
            }
        }
        if (c == null) {
            return fail("就诊卡不存在");
        }
        JSONObject result = new JSONObject(true);
        result.put("url", r.base + "/pacs/view?cardNo=" + c.getString("cardNo"));
        JSONObject o = new JSONObject(true);
        o.put("code", "200");
        o.put("msg", "成功");
        o.put("result", result);
        return BackendStub.raw(o);
    }

    /** The studies of the card's hospitals (those where the card is accepted), as reports() gives them to a card. */
    Resp pacsPage(Req r) {
        JSONObject c = null;
        for (JSONObject x : cards) {
            if (eq(r.str("cardNo"), x.get("cardNo"))) {
                c = x;
                break;
            }
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>影像报告</title></head><body><h3>影像报告</h3>");
        int n = 0;
        for (Object o : c == null ? new JSONArray() : seedArray("examReports")) {
            JSONObject x = (JSONObject) o;
            JSONObject h = hospital(x.getString("hospitalCode"));
            if (h == null || !acceptedAt(c, h)) {
                continue;
            }
            if (n == 0) {
                sb.append("<p>就诊人：").append(c.getString("patientName")).append("</p>");
            }
            sb.append("<p>").append(x.getString("examName")).append("（").append(x.getString("reportDate")).append("）：")
                    .append(x.getString("diagnoseOpinion")).append("</p>");
            n++;
        }
        if (n == 0) {
            sb.append("<p>暂无影像报告</p>");
        }
        return new Resp(200, sb.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    // ------------------------------------------------------------------ cloud

    /** The departments open for online follow-up: result holds one JSON text per hospital, {code: [departments]}. */
    Resp cloudDepartments(Req r) {
        String hospitalCode = r.str("hospitalCode");
        String deptCode = r.str("departmentCode");
        Map<String, JSONArray> byHospital = new LinkedHashMap<>();
        for (Object o : seedArray("cloudDepartments")) {
            JSONObject d = (JSONObject) o;
            if ((empty(hospitalCode) || eq(hospitalCode, d.get("hospitalCode"))) && (empty(deptCode) || eq(deptCode, d.get("departmentCode")))) {
                byHospital.computeIfAbsent(d.getString("hospitalCode"), k -> new JSONArray()).add(d);
            }
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byHospital.entrySet()) {
            JSONObject one = new JSONObject(true);
            one.put(e.getKey(), e.getValue());
            result.add(one.toJSONString());
        }
        JSONObject o = new JSONObject(true);
        o.put("code", "200");
        o.put("msg", "成功");
        o.put("result", result);
        return BackendStub.raw(o);
    }

    /** Family-doctor signings of the given identity numbers (seeded). */
    Resp familyDoctors(Req r) {
        Object ids = r.obj().get("identityNo");
        List<String> wanted = new ArrayList<>();
        if (ids instanceof Collection) {
            for (Object o : (Collection<?>) ids) {
                wanted.add(String.valueOf(o));
            }
        } else if (ids != null) {
            wanted.add(String.valueOf(ids));
        }
        String status = r.str("status");
        JSONArray a = new JSONArray();
        for (Object o : seedArray("familyDoctors")) {
            JSONObject f = (JSONObject) o;
            if (wanted.contains(f.getString("identityNo")) && (empty(status) || eq(status, f.get("statues")))) {
                a.add(f);
            }
        }
        return BackendStub.list(a);
    }

    /** Visits (offline and online) of a patient between startTime and endTime: seeded ones and this server's registrations. */
    Resp visitRecords(Req r) {
        String idNo = r.str("patientIdentityNo");
        String start = empty(r.str("startTime")) ? "0000" : r.str("startTime");
        String end = empty(r.str("endTime")) ? "9999" : r.str("endTime");
        JSONArray a = new JSONArray();
        for (Object o : seedArray("visits")) {
            JSONObject v = (JSONObject) o;
            String t = v.getString("clinicStartTime");
            if (eq(idNo, v.get("patientIdentityNo")) && t.compareTo(start) >= 0 && t.compareTo(end) <= 0) {
                a.add(v);
            }
        }
        for (JSONObject rec : records) {
            String t = rec.getString("clinicDate") + " " + rec.getString("startTime");
            if (!eq(idNo, rec.get("identifyNo")) || !isActive(rec) || t.compareTo(start) < 0 || t.compareTo(end) > 0
                    || rec.getString("clinicDate").compareTo(today()) > 0) {
                continue;
            }
            JSONObject v = new JSONObject(true);
            v.put("recordId", rec.getString("recordID"));
            v.put("hospitalCode", rec.getString("hospitalCode"));
            v.put("patientName", rec.getString("patientName"));
            v.put("patientIdentityNo", rec.getString("identifyNo"));
            v.put("patientBirthday", birthdayOf(rec.getString("identifyNo")));
            v.put("deptCode", rec.getString("deptCode"));
            v.put("deptName", rec.getString("deptName"));
            v.put("clinicStartTime", t);
            v.put("clinicEndTime", rec.getString("clinicDate") + " " + rec.getString("endTime"));
            v.put("doctorName", rec.getString("doctorName"));
            v.put("doctorNo", rec.getString("doctorNo"));
            v.put("cardNo", rec.getString("cardNo"));
            a.add(v);
        }
        return BackendStub.list(a);
    }

    // ------------------------------------------------------------------ addresses

    JSONObject region(String code) {
        for (Object o : seedArray("regions")) {
            JSONObject g = (JSONObject) o;
            if (eq(code, g.get("regionCode"))) {
                return g;
            }
        }
        return null;
    }

    /** The region as the address screens read it: province, city and district names of a code. */
    JSONObject regionBean(String code) {
        JSONObject g = region(code);
        if (g == null) {
            return null;
        }
        JSONObject b = new JSONObject(true);
        List<JSONObject> chain = new ArrayList<>();
        for (JSONObject x = g; x != null; x = region(x.getString("parentCode"))) {
            chain.add(0, x);
        }
        b.put("province", chain.size() > 0 ? chain.get(0).getString("regionName") : null);
        b.put("city", chain.size() > 1 ? chain.get(1).getString("regionName") : null);
        b.put("district", chain.size() > 2 ? chain.get(2).getString("regionName") : null);
        b.put("id", g.getIntValue("id"));
        b.put("level", g.getString("level"));
        b.put("parent", g.getString("parentCode"));
        b.put("pyCode", g.getString("pyCode"));
        b.put("regionCode", g.getString("regionCode"));
        return b;
    }

    JSONObject addressView(JSONObject a) {
        JSONObject v = (JSONObject) a.clone();
        v.put("region", regionBean(a.getString("regionCode")));
        return v;
    }

    JSONObject ownAddress(JSONObject me, String id) {
        for (JSONObject a : addresses) {
            if (eq(id, a.get("deliverAddressId")) && eq(me.getString("loginName"), a.get("userId"))) {
                return a;
            }
        }
        return null;
    }

    Resp addressList(Req r) {
        JSONObject me = currentUser(r);
        JSONArray out = new JSONArray();
        for (JSONObject a : addresses) {
            if (eq(me.getString("loginName"), a.get("userId"))) {
                if ("1".equals(a.getString("defaultAddress"))) {
                    out.add(0, addressView(a));
                } else {
                    out.add(addressView(a));
                }
            }
        }
        return ok(out);
    }

    Resp addressShow(Req r) {
        JSONObject me = currentUser(r);
        JSONObject a = ownAddress(me, r.str("deliverAddressId"));
        if (a == null) {
            return fail("地址不存在");
        }
        return addressAnswer(addressView(a));
    }

    /** AddressDetailModel: code, msg and the address under "result". */
    static Resp addressAnswer(JSONObject address) {
        JSONObject o = new JSONObject(true);
        o.put("code", "200");
        o.put("msg", "成功");
        o.put("result", address);
        return BackendStub.raw(o);
    }

    Resp addressSave(Req r) {
        JSONObject me = currentUser(r);
        JSONObject p = r.obj();
        if (empty(p.getString("receiverName")) || empty(p.getString("mobilePhone")) || empty(p.getString("addressDetail"))) {
            return fail("请填写收货人、手机号和详细地址");
        }
        if (region(p.getString("regionCode")) == null) {
            return fail("请选择所在地区");
        }
        JSONObject a;
        if (!empty(p.getString("deliverAddressId"))) {
            a = ownAddress(me, p.getString("deliverAddressId"));
            if (a == null) {
                return fail("地址不存在");
            }
        } else {
            a = new JSONObject(true);
            a.put("deliverAddressId", newId("ADDR"));
            a.put("userId", me.getString("loginName"));
            addresses.add(a);
        }
        a.put("receiverName", p.getString("receiverName"));
        a.put("mobilePhone", p.getString("mobilePhone"));
        a.put("regionCode", p.getString("regionCode"));
        a.put("addressDetail", p.getString("addressDetail"));
        boolean isDefault = "1".equals(p.getString("defaultAddress")) || addressesOf(me).size() == 1;
        if (isDefault) {
            for (JSONObject x : addressesOf(me)) {
                x.put("defaultAddress", "0");
            }
        }
        a.put("defaultAddress", isDefault ? "1" : "0");
        return addressAnswer(addressView(a));
    }

    List<JSONObject> addressesOf(JSONObject me) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : addresses) {
            if (eq(me.getString("loginName"), a.get("userId"))) {
                l.add(a);
            }
        }
        return l;
    }

    Resp addressDelete(Req r) {
        JSONObject me = currentUser(r);
        JSONObject a = ownAddress(me, r.str("deliverAddressId"));
        if (a == null) {
            return fail("地址不存在");
        }
        addresses.remove(a);
        if ("1".equals(a.getString("defaultAddress"))) {
            List<JSONObject> rest = addressesOf(me);
            if (!rest.isEmpty()) {
                rest.get(0).put("defaultAddress", "1");
            }
        }
        return addressAnswer(addressView(a));
    }

    Resp regionsByParent(Req r) {
        String parent = r.str("regionCode");
        JSONArray out = new JSONArray();
        for (Object o : seedArray("regions")) {
            JSONObject g = (JSONObject) o;
            boolean top = empty(parent) && empty(g.getString("parentCode"));
            if (top || (!empty(parent) && eq(parent, g.get("parentCode")))) {
                out.add(regionBean(g.getString("regionCode")));
            }
        }
        return BackendStub.list(out);
    }

    Resp addressDefault(Req r) {
        JSONObject me = currentUser(r);
        for (JSONObject a : addressesOf(me)) {
            if ("1".equals(a.getString("defaultAddress"))) {
                return addressAnswer(addressView(a));
            }
        }
        return addressAnswer(null);
    }

    /**
     * Links a delivery address to the prescription of a home-delivery bill (transportType 2) of the
     * given appointId (the checkout sends it empty): the bill of the card whose fees the user's latest
     * pending clinic order covers. Answers code "1" when linked, as the checkout reads it.
     */
    Resp addressForPrescription(Req r) {
        JSONObject me = currentUser(r);
        JSONObject a = ownAddress(me, r.str("deliverAddressId"));
        if (a == null) {
            return fail("地址不存在");
        }
        JSONObject bill = null;
        String cardNo = null;
        for (JSONObject o : orders.values()) {
            if (!eq(me.getString("loginName"), o.get("owner")) || !"charge".equals(o.getString("kind")) || o.getIntValue("status") != 1) {
                continue;
            }
            for (Object k : o.getJSONArray("feeKeys")) {
                String[] key = String.valueOf(k).split("\\|", 2); // cardNo|feeNo
                for (Object u : seedArray("unpaid")) {
                    JSONObject b = (JSONObject) u;
                    boolean visit = empty(r.str("appointId")) ? empty(b.getString("appointId")) : eq(r.str("appointId"), b.get("appointId"));
                    if (visit && "2".equals(b.getString("transportType"))
                            && b.getJSONArray("feeRecords").stream().anyMatch(f -> eq(key[1], ((JSONObject) f).get("feeNo")))) {
                        bill = b;
                        cardNo = key[0];
                    }
                }
            }
        }
        if (bill == null) {
            return fail("没有待配送的处方");
        }
        a.put("cardNo", cardNo);
        a.put("diagnosisRecordId", bill.getString("diagnosisRecordId"));
        JSONObject o = new JSONObject(true);
        o.put("code", "1");
        o.put("msg", "成功");
        o.put("result", addressView(a));
        return BackendStub.raw(o);
    }

    // ------------------------------------------------------------------ the older platform

    /** The older platform's answer: {"code":..,"msg":..,"body":..}; the app reads code 200 as success. */
    static Resp serviceAnswer(int code, String msg, Object body) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("body", body);
        return new Resp(code, BackendStub.toJson(o), "application/json; charset=utf-8");
    }

    /** A service call: the method of X-Service-Id named by X-Service-Method, arguments in the body array. */
    Resp serviceCall(Req r) {
        JSONArray args = r.json instanceof JSONArray ? (JSONArray) r.json : new JSONArray();
        String service = r.serviceId + "#" + r.serviceMethod;
        switch (service) {
            case "hcn.userPreference#getUserPreference":
            case "hcn.userPreference#saveUserPreference":
            case "hcn.labReport#getLabReport":
                break;
            default:
                return serviceAnswer(404, "服务不存在: " + service, null);
        }
        JSONObject me = currentUser(r);
        if (me == null) {
            return serviceAnswer(401, "登录已失效，请重新登录", null);
        }
        String user = me.getString("loginName");
        if ("hcn.userPreference#getUserPreference".equals(service)) {
            // nothing saved yet: no body (the app then starts from an empty setting)
            JSONObject p = preferences.get(user);
            return serviceAnswer(200, "成功", p == null ? null : p.clone());
        }
        if ("hcn.userPreference#saveUserPreference".equals(service)) {
            // one argument: the map of switches, each "1" or "0"
            JSONObject given = args.isEmpty() || !(args.get(0) instanceof JSONObject) ? null : args.getJSONObject(0);
            if (given == null) {
                return serviceAnswer(400, "缺少参数", null);
            }
            JSONObject p = preferences.containsKey(user) ? preferences.get(user) : new JSONObject(true);
            for (String k : new String[]{"globalSwitch", "systemSwitch", "medicalSwitch", "servicePatientSwitch", "soundSwitch", "vibrateSwitch"}) {
                if (given.containsKey(k)) {
                    p.put(k, given.getString(k));
                }
            }
            preferences.put(user, p);
            return serviceAnswer(200, "成功", null);
        }
        // getLabReport(odsId, readFlag): a microbiology report of the seed
        String odsId = args.isEmpty() ? null : args.getString(0);
        if (empty(odsId)) {
            return serviceAnswer(400, "缺少报告编号", null);
        }
        for (Object o : seedArray("microReports")) {
            JSONObject x = (JSONObject) o;
            if (eq(odsId, x.get("odsId"))) {
                return serviceAnswer(200, "成功", x.clone());
            }
        }
        return serviceAnswer(404, "报告不存在", null);
    }

    /** .../hcn.base.dictionary.<name>.dic: {"items":[{"key":..,"text":..}]} from the seed's dictionaries. */
    Resp dictionary(Req r) {
        String file = r.path.substring(r.path.lastIndexOf('/') + 1);
        String name = file.substring(0, file.length() - ".dic".length());
        if (name.startsWith("hcn.base.dictionary.")) {
            name = name.substring("hcn.base.dictionary.".length());
        }
        JSONObject dics = seed.getJSONObject("dictionaries");
        JSONArray items = dics == null ? null : dics.getJSONArray(name);
        if (items == null) {
            return BackendStub.notFound(r.path);
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        return BackendStub.raw(o);
    }

    // ------------------------------------------------------------------ nursing

    /** merchant/config?merchantCode=..&userType=..: {"code","msg","data":<H5 address>} from the seed's nursingMerchants. */
    Resp merchantConfig(Req r) {
        String merchantCode = r.str("merchantCode");
        String userType = empty(r.str("userType")) ? "patient" : r.str("userType");
        for (Object o : seedArray("nursingMerchants")) {
            JSONObject m = (JSONObject) o;
            if (eq(merchantCode, m.get("merchantCode")) && eq(userType, m.get("userType"))) {
                return BackendStub.raw(nursingAnswer(200, "成功", m.getString("url")));
            }
        }
        return new Resp(400, BackendStub.toJson(nursingAnswer(-1, "商户不存在", null)), "application/json; charset=utf-8");
    }

    static JSONObject nursingAnswer(int code, String msg, String data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }
}

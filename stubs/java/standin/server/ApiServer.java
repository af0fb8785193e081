/*
 * Serves every plain http request the JVM makes, once start() has bound a loopback port and set
 * the http proxy properties to it. handle() first collects query, form and multipart fields into
 * params and uploaded bytes into files, then routes on host and path. API-host paths go to api(),
 * which holds the Store lock for the whole call and turns a Refusal into a non-zero code. Stored
 * uploads come back from the image host. Otherwise a QrCode or GetPoster path gets a PNG drawn by
 * hand, anything else a 404, and any other RuntimeException a 500.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.im.ImCloud;

/**
 * Stand-in for the app's server and its image, QR code and download hosts: a JDK HTTP server on
 * a free loopback port that the JVM's http.proxyHost/http.proxyPort point every http:// host at.
 * It gets absolute URLs, dispatches on host and path, keeps its data in a Store and answers
 * {"code":0,"msg":…,"data":…} or a non-zero code with a Chinese message.
 */
public final class ApiServer {

    public static final String API_HOST = "api.gameservice.example";
    public static final String IMAGE_HOST = "img.gameservice.example";
    /** Withdrawal fee, a fraction of the amount. */
    public static final String WATER = "0.01";
    public static final String APK_URL = "http://" + API_HOST + "/download/app.apk";

    private static ApiServer running;
    private final Store store = new Store();
    private final HttpServer http;

    /** A refused request: its code and message go back to the caller. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once per JVM and points the http proxy setting at it. */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.http.getAddress().getPort()));
        return running;
    }

    public static Store store() {
        return start().store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            String path = uri.getPath().replaceFirst("^/+", "");
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) parseMultipart(body, type.replaceFirst(".*boundary=", ""), params, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), params);

            if (host.equals(API_HOST) && path.equals("download/app.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk());
            } else if (host.equals(API_HOST)) {
                JSONObject reply;
                try {
                    reply = api(path, params, files);
                } catch (Refusal r) {
                    reply = new JSONObject(true);
                    reply.put("code", r.code);
                    reply.put("msg", r.getMessage());
                }
                send(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals(IMAGE_HOST) && store.files.containsKey(path)) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.files.get(path));
            } else if (path.equals("QrCode") && params.containsKey("text")) {
                send(exchange, 200, "image/png", png(qr(params.get("text"), 300), 0));
            } else if (path.equals("GetPoster")) {
                String text = params.containsKey("group")
                        ? "http://app.qrshare.example/shareto?group=" + params.get("group") + "&tjid=" + params.get("tjid")
                        : "http://app.example/shareto?user=" + params.get("userId");
                send(exchange, 200, "image/png", png(qr(text, 480), 160));
            } else {
                send(exchange, 404, "text/plain", ("no such page: " + host + "/" + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files) {
        Store.Account me;
        synchronized (store) {
            switch (path) {
                case "user/SentFindCode": {
                    need(store.byMobile(p.get("mobile")) != null, "该手机号未注册");
                    store.sendCode(p.get("mobile"));
                    return ok("验证码已发送", null);
                }
                case "user/SetPassword":
                case "user/SetPayPassword": {
                    Store.Account a = store.byMobile(p.get("mobile"));
                    need(a != null, "该手机号未注册");
                    String password = value(p, "password", "请输入密码");
                    boolean pay = path.equals("user/SetPayPassword");
                    if (pay) need(password.matches("\\d{6}"), "支付密码须为6位数字");
                    need(store.useCode(a.mobile, p.get("code")), "验证码错误");
                    if (pay) a.payPassword = password;
                    else a.loginPassword = password;
                    return ok("设置成功", null);
                }
                case "user/ChangePwd": {
                    me = signedIn(p);
                    need(me.loginPassword.equals(p.get("oldpwd")), "原密码错误");
                    me.loginPassword = value(p, "newpwd", "请输入新密码");
                    return ok("修改成功", null);
                }
                case "user/ChangePayPwd": {
                    me = signedIn(p);
                    need(me.payPassword.isEmpty() || me.payPassword.equals(p.get("oldpwd")), "原支付密码错误");
                    String password = value(p, "newpwd", "请输入新密码");
                    need(password.matches("\\d{6}"), "支付密码须为6位数字");
                    me.payPassword = password;
                    return ok("修改成功", null);
                }
                case "user/GetUserInfo": {
                    me = signedIn(p);
                    JSONObject d = new JSONObject(true);
                    d.put("account", me.account);
                    d.put("mobile", me.mobile);
                    d.put("nickName", me.nickName);
                    d.put("sex", me.sex);
                    d.put("face", me.face);
                    d.put("balance", me.balance.toPlainString());
                    d.put("isRealName", !me.realName.isEmpty());
                    d.put("name", me.realName);
                    d.put("isSetPayPwd", !me.payPassword.isEmpty());
                    d.put("isBindAlipay", !me.alipayAccount.isEmpty());
                    d.put("alipayAccount", me.alipayAccount);
                    return ok("成功", d);
                }
                case "user/UpdateFace": {
                    me = signedIn(p);
                    me.face = value(p, "face", "请上传头像");
                    ImCloud.user(me.account).avatar = me.face;
                    return ok("修改成功", me.face);
                }
                case "user/UpdateUserInfo": {
                    me = signedIn(p);
                    if (p.containsKey("nickName")) {
                        me.nickName = value(p, "nickName", "昵称不能为空");
                        ImCloud.user(me.account).name = me.nickName;
                    }
                    if (p.containsKey("sex")) {
                        need(p.get("sex").matches("[12]"), "性别错误");
                        me.sex = Integer.parseInt(p.get("sex"));
                        ImCloud.user(me.account).gender = me.sex;
                    }
                    return ok("修改成功", null);
                }
                case "user/": { // real-name authentication
                    me = signedIn(p);
                    String name = value(p, "name", "请输入姓名");
                    String number = value(p, "number", "请输入身份证号");
                    need(number.matches("\\d{17}[\\dXx]"), "身份证号格式错误");
                    me.realName = name;
                    me.idNumber = number.toUpperCase();
                    return ok("认证成功", null);
                }
                case "user/BindAlipay": {
                    me = signedIn(p);
                    need(!me.realName.isEmpty(), "请先完成实名认证");
                    me.alipayAccount = value(p, "alipayAccount", "请输入支付宝账号");
                    return ok("绑定成功", null);
                }
                case "GetConfig": {
                    JSONObject reply = ok("成功", null);
                    reply.put("aliPay", store.aliPay);
                    reply.put("WeiXinPay", store.weiXinPay);
                    reply.put("water", WATER);
                    return reply;
                }
                case "Pay/CreateOrder": {
                    me = signedIn(p);
                    BigDecimal money = amount(p.get("money"));
                    need(p.get("payType") != null && p.get("payType").matches("[12]"), "支付方式错误");
                    Store.Order o = new Store.Order();
                    o.id = "R" + store.nextId();
                    o.userId = me.account;
                    o.money = money;
                    o.payType = p.get("payType");
                    store.orders.put(o.id, o);
                    JSONObject d = new JSONObject(true);
                    d.put("orderId", o.id);
                    d.put("orderInfo", "out_trade_no=" + o.id + "&total_amount=" + money.toPlainString() + "&subject=充值");
                    return ok("下单成功", d);
                }
                case "Pay/Draw": {
                    me = signedIn(p);
                    payPassword(me, p);
                    need(!me.alipayAccount.isEmpty(), "请先绑定支付宝账号");
                    BigDecimal money = amount(p.get("money"));
                    need(money.compareTo(me.balance) <= 0, "余额不足");
                    BigDecimal fee = money.multiply(new BigDecimal(WATER)).setScale(2, RoundingMode.HALF_UP);
                    me.balance = me.balance.subtract(money);
                    store.record(me, "提现(手续费" + fee.toPlainString() + ")", money.negate());
                    JSONObject d = new JSONObject(true);
                    d.put("fee", fee.toPlainString());
                    d.put("arrive", money.subtract(fee).toPlainString());
                    d.put("balance", me.balance.toPlainString());
                    return ok("提现成功", d);
                }
                case "Pay/Transfer": {
                    me = signedIn(p);
                    Store.Account to = store.account(p.get("toId"));
                    need(to != null, "收款用户不存在");
                    need(to != me, "不能给自己转账");
                    payPassword(me, p);
                    BigDecimal money = amount(p.get("money"));
                    need(money.compareTo(me.balance) <= 0, "余额不足");
                    me.balance = me.balance.subtract(money);
                    to.balance = to.balance.add(money);
                    store.record(me, "转账给" + to.nickName, money.negate());
                    store.record(to, "收到" + me.nickName + "的转账", money);
                    JSONObject card = new JSONObject(true);
                    card.put("fromId", me.account);
                    card.put("toId", to.account);
                    card.put("money", money.toPlainString());
                    card.put("msg", p.getOrDefault("msg", ""));
                    ImCloud.send(to.account, false, me.account, "transfer", card.toJSONString());
                    return ok("转账成功", null);
                }
                case "Pay/SentMoneyPackage":
                    return sendPacket(signedIn(p), p);
                case "Pay/CheckMoneyPackage": {
                    Store.Packet pk = packet(p.get("Id"));
                    JSONObject d = new JSONObject(true);
                    d.put("isLostTime", pk.claims.size() < pk.count && store.expire(pk));
                    d.put("isRemain", pk.claims.size() < pk.count);
                    d.put("isGet", claimOf(pk, p.get("userId")) != null);
                    return ok("成功", d);
                }
                case "Pay/GetMoneyPackage":
                    return claim(signedIn(p), packet(p.get("id")));
                case "Pay/MoneyPackageRecord": {
                    Store.Packet pk = packet(p.get("id"));
                    JSONObject pack = new JSONObject(true);
                    pack.put("id", pk.id);
                    pack.put("userId", pk.from);
                    pack.put("money", pk.total.toPlainString());
                    pack.put("remainMoney", pk.remain.toPlainString());
                    pack.put("count", pk.count);
                    pack.put("remainCount", pk.count - pk.claims.size());
                    pack.put("msg", pk.msg);
                    pack.put("packageType", pk.packageType);
                    JSONArray list = new JSONArray();
                    for (Store.Claim c : pk.claims) list.add(claimJson(c, c.userId));
                    JSONObject d = new JSONObject(true);
                    d.put("package", pack);
                    d.put("list", list);
                    return ok("成功", d);
                }
                case "Pay/MoneyPackageUserRecord": {
                    me = signedIn(p);
                    JSONArray all = new JSONArray();
                    for (Store.Packet pk : store.packets.values()) {
                        Store.Claim c = claimOf(pk, me.account);
                        if (c != null) all.add(0, claimJson(c, pk.from));
                    }
                    return ok("成功", page(all, p));
                }
                case "Pay/MoneyRecord": {
                    me = signedIn(p);
                    JSONArray all = new JSONArray();
                    for (Store.Record r : me.records) {
                        JSONObject o = new JSONObject(true);
                        o.put("id", r.id);
                        o.put("title", r.title);
                        o.put("money", r.money);
                        o.put("intoDate", r.intoDate);
                        all.add(o);
                    }
                    return ok("成功", page(all, p));
                }
                case "Bank/Check": {
                    signedIn(p);
                    return ok("识别成功", bankOf(p.get("bankCode")));
                }
                case "Bank/Add": {
                    me = signedIn(p);
                    need(!me.realName.isEmpty(), "请先完成实名认证");
                    JSONObject bank = bankOf(p.get("bankCode"));
                    for (Store.Card c : me.cards) need(!c.bankCode.equals(p.get("bankCode")), "该银行卡已添加");
                    Store.Card c = new Store.Card();
                    c.id = store.nextId();
                    c.bank = bank.getString("bank");
                    c.cardType = bank.getString("cardType");
                    c.bankCode = p.get("bankCode");
                    c.intoDate = Store.now();
                    me.cards.add(c);
                    return ok("添加成功", c.id);
                }
                case "Bank/UserBank": {
                    me = signedIn(p);
                    JSONArray list = new JSONArray();
                    for (Store.Card c : me.cards) {
                        JSONObject o = new JSONObject(true);
                        o.put("id", c.id);
                        o.put("bank", c.bank);
                        o.put("bankCode", c.bankCode);
                        o.put("cardType", c.cardType);
                        o.put("name", me.realName);
                        o.put("intoDate", c.intoDate);
                        o.put("userId", Long.parseLong(me.account));
                        list.add(o);
                    }
                    return ok("成功", list);
                }
                case "Bank/Remove": {
                    me = signedIn(p);
                    need(me.cards.removeIf(c -> String.valueOf(c.id).equals(p.get("cardId"))), "银行卡不存在");
                    return ok("删除成功", null);
                }
                case "Group/Create": {
                    Store.Account owner = store.account(p.get("owner"));
                    need(owner != null, "用户不存在");
                    return ok("创建成功", ImCloud.createTeam(owner.account, value(p, "tname", "请输入群名称")).id);
                }
                case "Group/UpdateIconUrl":
                case "Group/Update": {
                    ImCloud.Team team = ImCloud.team(p.get("tid"));
                    need(team != null, "群不存在");
                    if (path.equals("Group/Update")) team.announcement = p.getOrDefault("announcement", "");
                    else team.icon = value(p, "iconUrl", "请上传群头像");
                    ImCloud.changed(team);
                    return ok("修改成功", null);
                }
                case "User/SentUserCard": {
                    me = signedIn(p);
                    Store.Account card = store.account(p.get("sentId"));
                    need(card != null, "名片用户不存在");
                    ImCloud.Team team = ImCloud.team(p.get("toId"));
                    need(team != null && "1".equals(p.get("toType")), "群不存在");
                    need(team.members.containsKey(me.account), "你不在该群中");
                    JSONObject content = new JSONObject(true);
                    content.put("account", card.account);
                    content.put("name", card.nickName);
                    content.put("face", card.face);
                    ImCloud.send(team.id, true, me.account, "card", content.toJSONString());
                    return ok("发送成功", null);
                }
                case "Square/Add": {
                    me = signedIn(p);
                    Store.Post post = new Store.Post();
                    post.id = store.nextId();
                    post.userId = me.account;
                    post.range = p.get("range");
                    post.contentType = p.get("contentType");
                    post.content = p.getOrDefault("content", "");
                    post.title = p.getOrDefault("title", "");
                    need(!post.content.isEmpty() || !post.title.isEmpty(), "发布内容不能为空");
                    store.posts.add(post);
                    return ok("发布成功", post.id);
                }
                case "File/Upload": {
                    need(files.containsKey("file"), "请选择文件");
                    String name = store.nextId() + "_" + p.getOrDefault("file", "file.jpg").replaceAll("[^\\w.]", "");
                    store.files.put(name, files.get("file"));
                    return ok("上传成功", "http://" + IMAGE_HOST + "/" + name);
                }
                default:
                    throw new Refusal(404, "接口不存在");
            }
        }
    }

    private JSONObject sendPacket(Store.Account me, Map<String, String> p) {
        int count = number(p.get("count"));
        need(count >= 1, "红包个数至少为1");
        int type = number(p.get("packageType"));
        need(type == 0 || type == 1, "红包类型错误");
        boolean toTeam = "1".equals(p.get("toType"));
        if (toTeam) {
            ImCloud.Team team = ImCloud.team(p.get("toId"));
            need(team != null && team.members.containsKey(me.account), "你不在该群中");
        } else {
            need(store.account(p.get("toId")) != null && count == 1, "收红包的用户不存在");
        }
        BigDecimal money = amount(p.get("money"));
        BigDecimal total = type == 0 ? money.multiply(BigDecimal.valueOf(count)) : money;
        need(total.compareTo(BigDecimal.valueOf(count, 2)) >= 0, "每个红包至少0.01元");
        payPassword(me, p);
        need(total.compareTo(me.balance) <= 0, "余额不足");
        me.balance = me.balance.subtract(total);
        store.record(me, "发红包", total.negate());
        Store.Packet pk = new Store.Packet();
        pk.id = String.valueOf(store.nextId());
        pk.from = me.account;
        pk.packageType = type;
        pk.count = count;
        pk.toType = toTeam ? 1 : 0;
        pk.toId = p.get("toId");
        pk.msg = p.getOrDefault("msg", "");
        pk.money = money;
        pk.total = total;
        pk.remain = total;
        pk.sentAt = System.currentTimeMillis();
        store.packets.put(pk.id, pk);
        JSONObject content = new JSONObject(true);
        content.put("id", pk.id);
        content.put("msg", pk.msg);
        content.put("packageType", type);
        ImCloud.send(pk.toId, toTeam, me.account, "redpacket", content.toJSONString());
        JSONObject d = new JSONObject(true);
        d.put("id", pk.id);
        return ok("发送成功", d);
    }

    private JSONObject claim(Store.Account me, Store.Packet pk) {
        need(claimOf(pk, me.account) == null, "你已经领过这个红包了");
        need(pk.claims.size() < pk.count, "红包已被领完");
        need(!store.expire(pk), "这个红包已经过期了");
        if (pk.toType == 1) {
            ImCloud.Team team = ImCloud.team(pk.toId);
            need(team != null && team.members.containsKey(me.account), "你不在该群中");
        } else {
            need(me.account.equals(pk.toId), "这个红包不是发给你的");
        }
        BigDecimal share = store.nextShare(pk);
        pk.remain = pk.remain.subtract(share);
        me.balance = me.balance.add(share);
        store.record(me, "领取红包", share);
        Store.Claim c = new Store.Claim();
        c.id = store.nextId();
        c.packageId = pk.id;
        c.userId = me.account;
        c.fromUserId = pk.from;
        c.money = share.toPlainString();
        c.intoDate = Store.now();
        pk.claims.add(c);
        return ok("领取成功", c.money);
    }

    private JSONObject claimJson(Store.Claim c, String nameOf) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(c.id));
        o.put("packageId", c.packageId);
        o.put("userId", c.userId);
        o.put("fromUserId", c.fromUserId);
        o.put("money", c.money);
        o.put("intoDate", c.intoDate);
        o.put("nickName", store.account(nameOf).nickName);
        return o;
    }

    private static Store.Claim claimOf(Store.Packet pk, String account) {
        for (Store.Claim c : pk.claims) {
            if (c.userId.equals(account)) return c;
        }
        return null;
    }

    private Store.Packet packet(String id) {
        Store.Packet pk = id == null ? null : store.packets.get(id);
        need(pk != null, "红包不存在");
        return pk;
    }

    /** A page of a list, pages counted from 1. */
    private static JSONObject page(JSONArray all, Map<String, String> p) {
        int size = p.containsKey("pageSize") ? Math.max(1, number(p.get("pageSize"))) : 20;
        int page = p.containsKey("page") ? Math.max(1, number(p.get("page"))) : 1;
        JSONObject d = new JSONObject(true);
        d.put("pageCount", (all.size() + size - 1) / size);
        d.put("list", new JSONArray(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        return d;
    }

    /** Card number prefixes of the banks the app has icons for. */
    private static final String[][] BANKS = {
            {"622588", "招商银行"}, {"622262", "交通银行"}, {"622521", "浦发银行"}, {"621700", "建设银行"},
            {"621661", "中国银行"}, {"622622", "民生银行"}, {"622848", "农业银行"}, {"622690", "中信银行"},
            {"622909", "兴业银行"}, {"621799", "邮政储蓄银行"}, {"623066", "农商银行"}, {"622202", "工商银行"},
            {"622177", "海峡银行"}};

    private static JSONObject bankOf(String number) {
        need(number != null && number.matches("\\d{16,19}"), "银行卡号格式错误");
        for (String[] bank : BANKS) {
            if (number.startsWith(bank[0])) {
                JSONObject d = new JSONObject(true);
                d.put("bank", bank[1]);
                d.put("cardType", "储蓄卡");
                return d;
            }
        }
        throw new Refusal(1, "暂不支持该银行卡");
    }

    private Store.Account signedIn(Map<String, String> p) {
        Store.Account a = store.account(p.get("userId"));
        if (a == null || !a.token.equals(p.get("token"))) throw new Refusal(6002, "登录已失效，请重新登录");
        return a;
    }

    private static void payPassword(Store.Account a, Map<String, String> p) {
        need(!a.payPassword.isEmpty(), "请先设置支付密码");
        need(a.payPassword.equals(p.get("payPwd")), "支付密码错误");
    }

    private static BigDecimal amount(String text) {
        BigDecimal money;
        try {
            money = new BigDecimal(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(1, "金额格式错误");
        }
        need(money.signum() > 0 && money.scale() <= 2, "金额格式错误");
        return money.setScale(2);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(1, "参数错误");
        }
    }

    private static String value(Map<String, String> p, String key, String msgIfEmpty) {
        String v = p.get(key);
        need(v != null && !v.trim().isEmpty(), msgIfEmpty);
        return v;
    }

    private static void need(boolean condition, String msg) {
        if (!condition) throw new Refusal(1, msg);
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 0);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    // ---- HTTP plumbing ----

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Form fields go to params; a file part's bytes go to files and its file name to params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4).replaceFirst("\r\n$", "");
            String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- images and files ----

    private static BitMatrix qr(String text, int size) {
        try {
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The QR code as a grey PNG; a poster puts a dark band of bandHeight above it. */
    private static byte[] png(BitMatrix qr, int bandHeight) {
        int w = qr.getWidth(), h = qr.getHeight() + bandHeight;
        byte[] raw = new byte[h * (w + 1)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean dark = y < bandHeight ? y > bandHeight / 4 : qr.get(x, y - bandHeight);
                raw[y * (w + 1) + 1 + x] = (byte) (dark ? (y < bandHeight ? 0x40 : 0) : 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.writeBytes(int32(w));
        header.writeBytes(int32(h));
        header.writeBytes(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(int32(data.length));
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(int32(crc.getValue()));
    }

    private static byte[] int32(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] apkBytes;

    /** The app's update package: a zip archive standing in for the APK (about 256 KB, so progress shows). */
    private static synchronized byte[] apk() throws IOException {
        if (apkBytes == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.setLevel(Deflater.NO_COMPRESSION);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.netease.nim.demo\"/>".getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                // The archive holds a zero-filled classes.dex and no signature, so Android's
                // package installer will not install it as an app; it only gives a download of a
                // real size.
                zip.write(new byte[256 * 1024]);
            }
            apkBytes = bytes.toByteArray();
        }
        return apkBytes;
    }

}

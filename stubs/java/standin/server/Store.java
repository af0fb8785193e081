/*
 * Keeps every record in maps and lists held by one instance, and its methods synchronize on the
 * store, so request threads see one order of changes. Record ids come from one shared counter.
 * Accounts are numbered upward from 100001, and tokens are fresh UUIDs with the dashes removed.
 * Money is kept to two decimals, rounded half up. A random packet's shares are drawn in cents, so
 * every share still to come can get at least 0.01.
 */
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import standin.im.ImCloud;

/**
 * Stand-in for the app server's database: accounts, SMS codes, cards, red packets, orders,
 * posts and uploaded files, in memory. ApiServer serves it; tests read it as the phone's owner
 * or the operator would (e.g. the SMS code sent to a mobile).
 */
public final class Store {

    /** A red packet nobody has fully claimed expires this long after it was sent. */
    public static final long PACKET_LIFETIME_MS = 24L * 3600 * 1000;

    public static final class Account {
        public final String account, mobile;
        public String token, loginPassword, payPassword = "", nickName, face = "";
        public int sex;
        public BigDecimal balance = money("0");
        public String realName = "", idNumber = "", alipayAccount = "";
        public final List<Card> cards = new ArrayList<>();
        public final List<Record> records = new ArrayList<>();

        Account(String account, String mobile) {
            this.account = account;
            this.mobile = mobile;
        }
    }

    public static final class Card {
        public long id;
        public String bank, bankCode, cardType, intoDate;
    }

    /** One line of an account's money record: what, how much (signed), when. */
    public static final class Record {
        public long id;
        public String title, money, intoDate;
    }

    public static final class Packet {
        public String id, from, toId, msg;
        /** 0: every share is money; 1: money is the total, split at random. */
        public int packageType, count, toType;
        public BigDecimal money, total, remain;
        public long sentAt;
        public boolean refunded;
        public final List<Claim> claims = new ArrayList<>();
    }

    public static final class Claim {
        public long id;
        public String packageId, userId, fromUserId, money, intoDate;
    }

    public static final class Order {
        public String id, userId, payType;
        public BigDecimal money;
        public boolean paid;
    }

    public static final class Post {
        public long id;
        public String userId, range, contentType, content, title;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last SMS code sent to each mobile. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public final Map<String, Packet> packets = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The pay channels GetConfig offers (the operator's switches). */
    public boolean aliPay = true, weiXinPay = true;
    private long nextId = 1;
    private long nextAccount = 100001;
    private final Random random = new Random();

    static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    synchronized long nextId() {
        return nextId++;
    }

    /** Opens a new account, also known to the IM cloud, with a fresh login token. */
    public synchronized Account createAccount(String mobile, String password, String nickName) {
        Account a = new Account(String.valueOf(nextAccount++), mobile);
        a.loginPassword = password;
        a.nickName = nickName;
        a.token = UUID.randomUUID().toString().replace("-", "");
        accounts.put(a.account, a);
        ImCloud.addUser(a.account, nickName, mobile);
        return a;
    }

    public synchronized Account account(String account) {
        return account == null ? null : accounts.get(account);
    }

    public synchronized Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) return a;
        }
        return null;
    }

    /** Signs in with mobile and login password: a new token, or null when they do not match. */
    public synchronized Account login(String mobile, String password) {
        Account a = byMobile(mobile);
        if (a == null || !a.loginPassword.equals(password)) return null;
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a;
    }

    synchronized String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** True (and the code is used up) when code is the one last sent to mobile. */
    synchronized boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    synchronized void record(Account a, String title, BigDecimal signedMoney) {
        Record r = new Record();
        r.id = nextId();
        r.title = title;
        r.money = (signedMoney.signum() > 0 ? "+" : "") + signedMoney.toPlainString();
        r.intoDate = now();
        a.records.add(0, r);
    }

    /** Alipay's notice that an order was paid: the balance goes up by the order's money. */
    public synchronized boolean payOrder(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        Account a = accounts.get(o.userId);
        a.balance = a.balance.add(o.money);
        record(a, "充值", o.money);
        return true;
    }

    /** Gives a red packet's unclaimed money back to the sender once it has expired. */
    synchronized boolean expire(Packet p) {
        if (System.currentTimeMillis() - p.sentAt < PACKET_LIFETIME_MS) return false;
        if (!p.refunded && p.remain.signum() > 0) {
            Account from = accounts.get(p.from);
            from.balance = from.balance.add(p.remain);
            record(from, "红包退款", p.remain);
        }
        p.refunded = true;
        return true;
    }

    /** The next share of a packet: the fixed amount, or a random one leaving at least 0.01 for each share still to come. */
    synchronized BigDecimal nextShare(Packet p) {
        int left = p.count - p.claims.size();
        if (left == 1) return p.remain;
        if (p.packageType == 0) return p.money;
        long cents = p.remain.movePointRight(2).longValue();
        long most = Math.max(1, Math.min(cents - (left - 1), cents * 2 / left));
        return BigDecimal.valueOf(1 + (long) (random.nextDouble() * most), 2).min(BigDecimal.valueOf(cents - (left - 1), 2));
    }
}

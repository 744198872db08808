// Stand-in for the login SDK's sign-in server (UDB), which can't be had: a TCP server on this machine's loopback
// that the SDK's own socket code talks to: 4-byte little-endian length framing, RSA key exchange (the client's
// public key, an RC4 key back), then RC4 both ways; one request per connection, in the wire format of the
// stand-in codec (stubs/com/yy/android/udbopensdk/UdbProtoNative.java).
// It answers password login (a picture code after three wrong passwords; an SMS code or token as second factor
// where the account has one), the SMS code, the picture code, and ticket, account-info and access-token login,
// for the accounts seeded from stubs/standin/udb-accounts.json. The SDK finds it through the server list of
// rpt.example/ws/network.do, which is served here too (stubs/hosts points rpt.example at this machine).
// Over HTTP it also answers third-party token login (lgmob.example/open/xtokenlogin.do, where the setting
// udb.token.url points ThirdPartyLogin): an account that the data binds to the third party's token, or for
// WeChat to the openid of a token that WeChatServer issued, gets account info for the account-info login.
// It tells the forum stand-in whether an app token (a jump token) was signed with an access token it issued.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.utils.EncryptCipher;
import com.yy.android.udbopensdk.utils.XXTea;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import static com.yy.android.udbopensdk.UdbProtoNative.NAME;
import static com.yy.android.udbopensdk.UdbProtoNative.decode;
import static com.yy.android.udbopensdk.UdbProtoNative.encode;
import static com.yy.android.udbopensdk.UdbProtoNative.message;

public class UdbLoginServer {
    /** the keys that the SDK's requests encrypt a password's SHA-1 with (UdbLoginReq2, UdbSendSmsReq2), + user */
    private static final String LOGIN_KEY = "4214c354df72c1f0d0b5cd221eb5aca6";
    private static final String SMS_KEY = "YOUR_XXTEA_KEY";
    private static final int MAX_PASSWORD_FAILURES = 3;
    private static final long SMS_INTERVAL_MILLIS = 60000;
    private static final String[] DESCRIPTIONS = {"成功", "需要图片验证码验证", "需要动态验证", "账号或者密码错误", "票据验证失败"};

    /**
     * the stand-in's SMS gateway: the last code sent to each account's phone, by passport; one for the JVM, as
     * the server that answers is the one that started first, whatever class loader (Robolectric sandbox) it is in
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, String> SMS_OUTBOX = (Map<String, String>) System.getProperties()
            .computeIfAbsent("standin.udb.smsOutbox", key -> new ConcurrentHashMap<String, String>());

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** issued access tokens, account infos and tickets ("token:", "info:", "ticket:" + value) */
    private static final Map<String, Account> ISSUED = new ConcurrentHashMap<>();
    private static final Map<String, String> PICTURE_CODES = new ConcurrentHashMap<>();
    private static final Map<String, Long> SMS_SENT = new ConcurrentHashMap<>();
    private static ServerSocket server;

    static class Account {
        String passport;
        String password;
        String mobile;
        long yyuid;
        long yyid;
        long udbuid;
        /** second factor: 0 none, 2 mobile token, 4 hardware token, 8 SMS code */
        int factor;
        String tokenCode;
        int failures;
        /** third-party logins bound to the account: ThirdPartyLogin's source -> token (WeChat: openid) */
        JsonObject partners;
    }

    /** Starts the server once for this JVM and registers rpt.example's server list naming it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs", "standin", "udb-accounts.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : seed.getAsJsonArray("accounts")) {
            JsonObject item = element.getAsJsonObject();
            Account account = new Account();
            account.passport = item.get("passport").getAsString();
            account.password = item.get("password").getAsString();
            account.mobile = item.has("mobile") ? item.get("mobile").getAsString() : "";
            account.yyuid = item.get("yyuid").getAsLong();
            account.yyid = item.get("yyid").getAsLong();
            account.udbuid = item.get("udbuid").getAsLong();
            account.factor = item.has("factor") ? item.get("factor").getAsInt() : 0;
            account.tokenCode = item.has("tokenCode") ? item.get("tokenCode").getAsString() : null;
            account.partners = item.has("partners") ? item.getAsJsonObject("partners") : new JsonObject();
            ACCOUNTS.put(account.passport, account);
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String address = server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
        StandInServer.register("rpt.example", exchange -> StandInServer.send(exchange, 200,
                "{\"isSuccess\":true,\"data\":[{\"ip\":\"" + address + "\"}]}"));
        StandInServer.register("lgmob.example", exchange -> StandInServer.send(exchange, 200,
                tokenLogin(StandInServer.params(exchange)).toString()));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "udb stand-in connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "udb stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // key exchange in the clear: the client's RSA public key, an RC4 key encrypted with it back
            Map<String, Object> hello = decode(readFrame(in, null));
            byte[] rc4Key = random(16);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                    new BigInteger((byte[]) hello.get("n")), new BigInteger((byte[]) hello.get("e")))));
            writeFrame(out, encode(message("ExchangeKeyAck", "result", 0, "encrypted_rc4_key", rsa.doFinal(rc4Key))), null);
            EncryptCipher cipher = new EncryptCipher(rc4Key);
            Map<String, Object> request = decode(readFrame(in, cipher));
            Map<String, Object> answer = request == null ? null : answer(request);
            writeFrame(out, encode(message("TransMsgAck", "result", answer == null ? 1 : 0,
                    "trans_msg", answer == null ? null : encode(answer))), cipher);
        } catch (Exception e) {
            System.err.println("udb stand-in: " + e);
        }
    }

    private static byte[] readFrame(DataInputStream in, EncryptCipher cipher) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        if (cipher != null) {
            cipher.decrypt(head, 0, 4);
        }
        int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 0 || length > 2 * 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        if (cipher != null) {
            cipher.decrypt(body, 0, length);
        }
        return body;
    }

    private static void writeFrame(OutputStream out, byte[] payload, EncryptCipher cipher) throws IOException {
        byte[] frame = ByteBuffer.allocate(4 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(payload.length).put(payload).array();
        out.write(cipher == null ? frame : cipher.encrypt(frame));
        out.flush();
    }

    /** the answer to a request, or null for a request that this server doesn't serve */
    private static Map<String, Object> answer(Map<String, Object> request) {
        switch (String.valueOf(request.get(NAME))) {
            case "UdbLoginReq2":
                return login(request);
            case "UdbSendSmsReq2":
                return sendSmsCode(request);
            case "UdbGetPicReq":
                return withPicture(message("GetPicCodeRep", "uRes", 0, "strSeq", request.get("strSeq")),
                        "strInternalId", "strImg");
            default:
                return null;
        }
    }

    private static Map<String, Object> login(Map<String, Object> request) {
        String context = String.valueOf(request.get("cliCondition")).split(";")[0];
        String user = String.valueOf(request.get("user"));
        byte[] token = (byte[]) request.get("userToken");
        Account account;
        switch ((Integer) request.get("userTokenType")) {
            case 1: // password
                account = ACCOUNTS.get(user);
                if (account == null) {
                    return loginResult(context, 97, null);
                }
                synchronized (account) {
                    if (account.failures >= MAX_PASSWORD_FAILURES) {
                        String expected = PICTURE_CODES.remove(String.valueOf(request.get("picId")));
                        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(request.get("picCode")))) {
                            return withPicture(loginResult(context, expected == null ? 1 : 10, null), "picId", "picData");
                        }
                    }
                    if (!passwordMatches(account, token, LOGIN_KEY + user)) {
                        account.failures++;
                        return loginResult(context, 3, null);
                    }
                    account.failures = 0;
                }
                if (account.factor != 0) {
                    int type = (Integer) request.get("dynamicTokenType");
                    if (type == 0) {
                        Map<String, Object> result = loginResult(context, 2, account);
                        result.put("dynamicTokenReqs", Collections.singletonList(message("DynamicTokenReq",
                                "tokenType", account.factor, "verificationTitle", "请输入验证码",
                                "verificationSelectionTitle", "验证方式", "tokenData", maskedMobile(account))));
                        return result;
                    }
                    String expected = account.factor == 8 ? SMS_OUTBOX.get(account.passport) : account.tokenCode;
                    String given = new String((byte[]) request.get("dynamicToken"), StandardCharsets.UTF_8);
                    if (type != account.factor || expected == null || !expected.equals(given)) {
                        return loginResult(context, type == 2 ? 8 : type == 4 ? 9 : type == 8 ? 12 : 7, account);
                    }
                    if (account.factor == 8) {
                        SMS_OUTBOX.remove(account.passport);
                    }
                }
                return loggedIn(context, account, request);
            case 2: // ticket (as sent, or wrapped by UdbProtoNative.toEncodeTicket)
                Map<String, Object> wrapped = decode(token);
                Object ticket = wrapped != null && wrapped.get("ticket") instanceof byte[] ? wrapped.get("ticket") : token;
                account = ISSUED.get("ticket:" + hex((byte[]) ticket));
                return account == null ? loginResult(context, 4, null) : loggedIn(context, account, request);
            case 3: // account info
                account = ISSUED.get("info:" + new String(token, StandardCharsets.UTF_8));
                return account == null || !account.passport.equals(user)
                        ? loginResult(context, 15, null) : loggedIn(context, account, request);
            case 5: // access token
                account = ISSUED.get("token:" + new String(token, StandardCharsets.ISO_8859_1));
                return account == null || account.yyuid != (Long) request.get("yyuid")
                        ? loginResult(context, 4, null) : loggedIn(context, account, request);
            default:
                return loginResult(context, 100, null);
        }
    }

    private static Map<String, Object> loginResult(String context, int resCode, Account account) {
        return message("UdbLoginRes2", "context", context, "resCode", resCode, "reason", "rescode " + resCode,
                "description", resCode < DESCRIPTIONS.length ? DESCRIPTIONS[resCode] : "登录失败",
                "yyuid", account == null ? 0L : account.yyuid, "dynamicTokenReqs", new ArrayList<>(),
                "picId", "", "picData", new byte[0], "loginData", null, "callbackData", "", "extension", "");
    }

    /** success: a new access token, account info and ticket, a cookie, a jump token per app asked for */
    private static Map<String, Object> loggedIn(String context, Account account, Map<String, Object> request) {
        String accessToken = hex(random(20));
        String accountInfo = hex(random(16));
        byte[] ticket = random(16);
        ISSUED.put("token:" + accessToken, account);
        ISSUED.put("info:" + accountInfo, account);
        ISSUED.put("ticket:" + hex(ticket), account);
        List<Object> jumpTokens = new ArrayList<>();
        for (Object appId : (List<?>) request.get("jumpAppIds")) {
            jumpTokens.add(message("JumpToken", "_appid", appId, "_token", hex(random(16)), "_result", 0, "_reason", ""));
        }
        JsonObject cookies = new JsonObject();
        cookies.addProperty("yyuid", String.valueOf(account.yyuid));
        cookies.addProperty("username", account.passport);
        cookies.addProperty("token", accessToken);
        JsonObject cookie = new JsonObject();
        cookie.add("cookie", cookies);
        Map<String, Object> result = loginResult(context, 0, account);
        result.put("loginData", message("LoginData2", "yyid", account.yyid, "udbuid", account.udbuid,
                "passport", account.passport, "accessToken", accessToken.getBytes(StandardCharsets.ISO_8859_1),
                "accountInfo", accountInfo, "ticket", ticket, "yyCookie", random(16), "cookie", cookie.toString(),
                "jumpTokens", jumpTokens));
        result.put("callbackData", hex(random(8)));
        return result;
    }

    /** third-party token login: account info for the account bound to the token, else rcode 0 */
    private static JsonObject tokenLogin(Map<String, String> params) {
        String token = params.getOrDefault("tokenid", "");
        String openId = params.get("partner_uid");
        JsonObject answer = new JsonObject();
        answer.addProperty("rcode", 0);
        if (openId != null && !openId.equals(WeChatServer.OPENIDS.get(token))) {
            return answer;
        }
        for (Account account : ACCOUNTS.values()) {
            JsonElement bound = account.partners.get(params.getOrDefault("source", ""));
            if (!token.isEmpty() && bound != null && bound.getAsString().equals(openId != null ? openId : token)) {
                String accountInfo = hex(random(16));
                ISSUED.put("info:" + accountInfo, account);
                answer.addProperty("rcode", 1);
                answer.addProperty("username", account.passport);
                answer.addProperty("accountinfo", accountInfo);
                answer.addProperty("partner_nickname", account.passport);
                return answer;
            }
        }
        return answer;
    }

    /** whether the access token (the login cookie's "token") was issued for that yyuid */
    public static boolean issuedAccessToken(long yyuid, String accessToken) {
        Account account = ISSUED.get("token:" + accessToken);
        return account != null && account.yyuid == yyuid;
    }

    /** whether the app token (UdbProtoNative.getJumpTokenFromM0byte, Base64) is signed with an issued access token */
    public static boolean issuedAppToken(long yyuid, String appToken) {
        Map<String, Object> jump;
        try {
            jump = decode(Base64.getDecoder().decode(appToken));
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (jump == null || !Long.valueOf(yyuid).equals(jump.get("yyuid"))) {
            return false;
        }
        for (Map.Entry<String, Account> issued : ISSUED.entrySet()) {
            if (issued.getKey().startsWith("token:") && issued.getValue().yyuid == yyuid) {
                byte[] accessToken = issued.getKey().substring(6).getBytes(StandardCharsets.ISO_8859_1);
                byte[] expected = UdbProtoNative.getJumpTokenFromM0byte(0, accessToken.length, yyuid, accessToken,
                        (String) jump.get("appId"), (String) jump.get("targetAppId"), (String) jump.get("sessionKey"));
                if (Arrays.equals(expected, Base64.getDecoder().decode(appToken))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, Object> sendSmsCode(Map<String, Object> request) {
        String user = String.valueOf(request.get("user"));
        Account account = ACCOUNTS.get(user);
        int resCode;
        if ((Integer) request.get("userTokenType") != 1) {
            resCode = 100;
        } else if (account == null) {
            resCode = 97;
        } else if (!passwordMatches(account, (byte[]) request.get("userToken"), SMS_KEY + user)) {
            resCode = 1;
        } else if (account.mobile.isEmpty()) {
            resCode = 5;
        } else if (System.currentTimeMillis() - SMS_SENT.getOrDefault(user, 0L) < SMS_INTERVAL_MILLIS) {
            resCode = 8;
        } else {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS_SENT.put(user, System.currentTimeMillis());
            SMS_OUTBOX.put(user, code);
            System.out.println("udb stand-in: SMS to " + account.mobile + ": " + code);
            resCode = 0;
        }
        return message("UDBSendSmscodeRes2", "resCode", resCode, "reason", "rescode " + resCode,
                "description", resCode == 0 ? "成功" : "失败", "context", request.get("context"), "extension", "");
    }

    private static boolean passwordMatches(Account account, byte[] token, String key) {
        byte[] sha1 = XXTea.decrypt(token, key.getBytes(StandardCharsets.UTF_8));
        return sha1 != null && new String(sha1, StandardCharsets.UTF_8).equalsIgnoreCase(sha1Hex(account.password));
    }

    private static String maskedMobile(Account account) {
        String mobile = account.mobile;
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** a new picture code: its id and image put under the given field names */
    private static Map<String, Object> withPicture(Map<String, Object> message, String idField, String imageField) {
        String id = hex(random(8));
        String code = String.format("%04d", RANDOM.nextInt(10000));
        PICTURE_CODES.put(id, code);
        message.put(idField, id);
        message.put(imageField, picture(code));
        return message;
    }

    /** the code's digits as seven-segment figures, dark on light, as a PNG */
    private static byte[] picture(String code) {
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] segments = {{3, 0, 14, 3}, {17, 3, 3, 14}, {17, 19, 3, 14}, {3, 33, 14, 3}, {0, 19, 3, 14},
                {0, 3, 3, 14}, {3, 16, 14, 3}};
        BufferedImage image = new BufferedImage(30 * code.length() + 10, 46, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xEEEEEE));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new java.awt.Color(0x333333));
        for (int i = 0; i < code.length(); i++) {
            int bits = digits[code.charAt(i) - '0'];
            for (int s = 0; s < segments.length; s++) {
                if ((bits >> s & 1) != 0) {
                    g.fillRect(10 + 30 * i + segments[s][0], 5 + segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static String sha1Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}

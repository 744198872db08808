// Stand-in for WeChat's sign-in service (https://api.weixin.qq.com/sns/oauth2/access_token), which can't be had:
// an HTTPS server on this machine's loopback port 443 (stubs/hosts points the name here) that answers an
// authorization code listed in stubs/standin/udb-accounts.json ("wechatCodes": code -> openid) with a new
// access token and that openid, and any other code with an error. Its certificate (wechat-standin.p12, made by
// `keytool -genkeypair -alias standin -keyalg RSA -validity 36500 -dname CN=api.weixin.qq.com
// -ext SAN=dns:api.weixin.qq.com -storetype PKCS12 -storepass standin`) is made the JVM's trusted one for
// HttpsURLConnection, as the hosts file makes this machine the server's.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WeChatServer {
    /** the access tokens that this service issued, and the openid of each */
    static final Map<String, String> OPENIDS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        JsonObject codes = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs", "standin", "udb-accounts.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("wechatCodes");
        char[] password = "standin".toCharArray();
        SSLContext ssl;
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "standin", "wechat-standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sns/oauth2/access_token", exchange -> {
            JsonElement openid = codes.get(StandInServer.params(exchange).getOrDefault("code", ""));
            JsonObject answer = new JsonObject();
            if (openid == null) {
                answer.addProperty("errcode", 40029);
                answer.addProperty("errmsg", "invalid code");
            } else {
                String accessToken = UUID.randomUUID().toString().replace("-", "");
                OPENIDS.put(accessToken, openid.getAsString());
                answer.addProperty("access_token", accessToken);
                answer.addProperty("expires_in", 7200);
                answer.addProperty("openid", openid.getAsString());
            }
            StandInServer.send(exchange, 200, answer.toString());
        });
        server.start();
    }
}

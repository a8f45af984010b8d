package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend.Reply;

/**
 * Stand-in for WeChat's OAuth sign-in service (a sign-in service, not rebuilt): an authorisation
 * code is exchanged for a token and the openid of the WeChat user it stands for, and the token
 * gives that user's profile. The same code always stands for the same user.
 */
public class WeChatSignIn {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    static void register(Backend backend) {
        backend.register("access_token", request -> {
            if (request.get("code").isEmpty() || request.get("appid").isEmpty()) {
                return Reply.raw(error(40029, "invalid code"));
            }
            String openid = "o" + hash(request.get("appid") + request.get("code"));
            String token = UUID.randomUUID().toString();
            TOKENS.put(token, openid);
            Map<String, Object> body = new HashMap<>();
            body.put("access_token", token);
            body.put("openid", openid);
            body.put("unionid", "u" + hash(openid));
            body.put("expires_in", 7200);
            return Reply.raw(body);
        });
        backend.register("userinfo", request -> {
            String openid = TOKENS.get(request.get("access_token"));
            if (openid == null || !openid.equals(request.get("openid"))) {
                return Reply.raw(error(40001, "invalid access_token"));
            }
            Map<String, Object> body = new HashMap<>();
            body.put("openid", openid);
            body.put("unionid", "u" + hash(openid));
            body.put("nickname", "微信用户" + openid.substring(1, 5));
            body.put("headimgurl", "");
            return Reply.raw(body);
        });
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("errcode", code);
        body.put("errmsg", message);
        return body;
    }

    private static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 24);
    }
}

/*
 * Registers the account actions on the backend, each a handler that reads the request's parameters
 * and answers with Reply.ok, Reply.fail or a Reply carrying Backend.OK. They share the Store:
 * getCode puts a six-digit code in smsCodes, which toLogin and toBindWxPhone (with add_type "0")
 * check and then remove, so getCode must run first and each code serves one login or bind. getCode
 * also requires a key equal to sign(), the MD5 hex of the sorted, URL-encoded parameters other
 * than key and qudao, joined to a fixed action name. getUpdateUrl offers a download only when
 * compareVersions finds the app's version below store.latestVersion.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import backend.Backend.Reply;
import backend.Backend.Request;

/** Start and account methods: switches, activation, SMS code, logins, membership, update. */
public class AccountEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend backend) {
        Store store = backend.store;
        backend.register("getShowQuanxian", request -> {
            if (request.get("versions").isEmpty()) {
                return Reply.fail("缺少版本号");
            }
            return Reply.ok(store.quietChannels.contains(request.get("qudao")) ? 0 : 1);
        });
        backend.register("toJihuo", request -> {
            synchronized (store.activations) {
                store.activations.add(new HashMap<>(request.params));
            }
            return new Reply(Backend.OK, "激活成功", null);
        });
        backend.register("getCode", request -> {
            String phone = request.get("phone");
            if (!phone.matches("1\\d{10}")) {
                return Reply.fail("手机号格式不正确");
            }
            if (!sign(request.params).equals(request.get("key"))) {
                return Reply.fail("签名错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.smsCodes.put(phone, code);
            Backend.log("SMS code for " + phone + ": " + code);
            return new Reply(Backend.OK, "发送成功", null);
        });
        backend.register("toLogin", request -> {
            String phone = request.get("phone");
            String code = store.smsCodes.get(phone);
            if (code == null || !code.equals(request.get("code"))) {
                return Reply.fail("验证码错误");
            }
            store.smsCodes.remove(phone);
            return Reply.ok(store.userByPhone(phone));
        });
        backend.register("toWxLogin", request -> {
            if (request.get("unionid").isEmpty() || request.get("openid").isEmpty()) {
                return Reply.fail("微信授权信息不完整");
            }
            Store.User user = store.userByUnionid(request.get("unionid"), request.get("openid"));
            user.nick_name = request.get("nick_name");
            user.wechat_photo = request.get("wechat_photo");
            return Reply.ok(user);
        });
        backend.register("zhuxiao", request -> {
            Store.User user = store.users.remove(request.get("id_user"));
            if (user == null) {
                return Reply.fail("账号不存在");
            }
            store.records.removeIf(record -> record.user.equals(user.uuid));
            store.favourites.remove(user.uuid);
            return new Reply(Backend.OK, "注销成功", null);
        });
        backend.register("toBindWxPhone", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            if (user == null) {
                return Reply.fail("请先登录");
            }
            if ("0".equals(request.get("add_type"))) {
                String phone = request.get("phone_user");
                String code = store.smsCodes.get(phone);
                if (code == null || !code.equals(request.get("code"))) {
                    return Reply.fail("验证码错误");
                }
                for (Store.User other : store.users.values()) {
                    if (other != user && phone.equals(other.phone)) {
                        return Reply.fail("该手机号已绑定其他账号");
                    }
                }
                store.smsCodes.remove(phone);
                user.phone = phone;
            } else {
                if (request.get("unionid").isEmpty()) {
                    return Reply.fail("微信授权信息不完整");
                }
                for (Store.User other : store.users.values()) {
                    if (other != user && request.get("unionid").equals(other.unionid)) {
                        return Reply.fail("该微信已绑定其他账号");
                    }
                }
                user.unionid = request.get("unionid");
                user.openid = request.get("openid");
                user.nick_name = request.get("nick_name");
                user.wechat_photo = request.get("wechat_photo");
            }
            return new Reply(Backend.OK, "绑定成功", user);
        });
        backend.register("isVip", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            Map<String, Object> vip = new HashMap<>();
            vip.put("is_member", user == null ? 0 : user.is_member);
            vip.put("time_to", user == null ? "" : user.time_to);
            vip.put("member_type", user == null ? 0 : user.member_type);
            return Reply.ok(vip);
        });
        backend.register("getUpdateUrl", request -> {
            if (compareVersions(request.get("versions"), store.latestVersion) >= 0) {
                return Reply.fail("已是最新版本");
            }
            Map<String, String> update = new HashMap<>();
            update.put("download_url", request.origin + "media/" + store.downloadName);
            update.put("msg", "新版本 " + store.latestVersion);
            return Reply.ok(update);
        });
    }

    /** The key the app sends with getCode: MD5 of the sorted, encoded parameters it signed. */
    static String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("key") || e.getKey().equals("qudao")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey().toLowerCase()).append('=')
                    .append(java.net.URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((text + "send_verification_code").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Compares dotted version numbers such as 1.2.10 and 1.10.0 part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}

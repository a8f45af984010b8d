package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Request;

/**
 * Stand-in for billing (not rebuilt): plans, orders and allowances. Orders are made unpaid and
 * nothing here marks them paid; the WeChat and Alipay apps that would are not on this machine.
 */
public class PayEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend backend) {
        Store store = backend.store;
        backend.register("getPayGuiGe", request -> {
            String kind = backend.catalog.plans.containsKey(request.get("qudao")) ? request.get("qudao") : "member";
            List<Map<String, Object>> plans = new ArrayList<>();
            for (Map<String, Object> plan : backend.catalog.plans.get(kind)) {
                Map<String, Object> item = new HashMap<>(plan);
                Object hours = item.remove("offerHours");
                if (hours != null) {
                    // The lifetime offer runs for its hours from the user's first look at the plans.
                    long end = store.offerEnds.computeIfAbsent(request.get("id_user"),
                            u -> System.currentTimeMillis() + ((Number) hours).longValue() * 3600_000L);
                    long left = Math.max(0, (end - System.currentTimeMillis()) / 1000);
                    item.put("yu_time_days", left / 86400);
                    item.put("yu_time_hour", left % 86400 / 3600);
                    item.put("yu_time_minute", left % 3600 / 60);
                    item.put("yu_time_second", left % 60);
                }
                Store.User user = store.users.get(request.get("id_user"));
                item.put("vip_days_yu", user == null || user.is_member != 1 ? 0 : daysLeft(user));
                plans.add(item);
            }
            return Reply.ok(plans);
        });
        backend.register("getVipNotify", request -> {
            List<Map<String, String>> paid = new ArrayList<>();
            for (Store.Order order : store.orders) {
                Store.User user = store.users.get(order.user);
                if (order.paid && user != null && user.phone.length() == 11) {
                    Map<String, String> item = new HashMap<>();
                    item.put("user_phone", user.phone.substring(0, 3) + "****" + user.phone.substring(7));
                    item.put("pay_content", "购买了" + order.plan);
                    paid.add(0, item);
                }
            }
            return Reply.ok(paid);
        });
        backend.register("getWxConfig", request -> Reply.ok(backend.catalog.wxConfig));
        backend.register("toPrePay", request -> {
            Store.Order order = order(backend, request, "wechat");
            if (order == null) {
                return Reply.fail("订单创建失败");
            }
            Map<String, String> prepay = new HashMap<>();
            prepay.put("orderNo", order.orderNo);
            prepay.put("nonce_str", Long.toHexString(RANDOM.nextLong()));
            return Reply.ok(prepay);
        });
        backend.register("buy_member_ai", request -> {
            Store.Order order = order(backend, request, "alipay");
            if (order == null) {
                return Reply.fail("订单创建失败");
            }
            return Reply.ok("out_trade_no=" + order.orderNo + "&subject=" + order.plan + "&total_amount=" + price(backend, request));
        });
        backend.register("getJifenCount", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            if (user == null) {
                return Reply.fail("请先登录");
            }
            Map<String, Integer> counts = new HashMap<>();
            counts.put("jifen", user.jifen);
            counts.put("zishu", user.zishu);
            return Reply.ok(counts);
        });
        backend.register("getZishuLog", request -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> entry : store.allowanceLog) {
                if (request.get("id_user").equals(entry.get("user"))) {
                    Map<String, Object> item = new HashMap<>(entry);
                    item.remove("user");
                    mine.add(0, item);
                }
            }
            int first = (Math.max(1, VoiceEndpoints.parse(request.get("currPage"), 1)) - 1) * 10;
            if (first >= mine.size()) {
                return Reply.fail("暂无更多数据");
            }
            return Reply.ok(mine.subList(first, Math.min(mine.size(), first + 10)));
        });
    }

    /** Records a change of a user's points or words in the log the app lists. */
    static void logAllowance(Store store, Store.User user, String change, String reason) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("user", user.uuid);
        entry.put("jifen_desc", reason);
        entry.put("type_trans_desc", change);
        entry.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        store.allowanceLog.add(entry);
    }

    private static Store.Order order(Backend backend, Request request, String method) {
        Store.User user = backend.store.users.get(request.get("id_user"));
        if (user == null || price(backend, request) == null) {
            return null;
        }
        Store.Order order = new Store.Order();
        order.orderNo = "DD" + System.currentTimeMillis() + RANDOM.nextInt(1000);
        order.user = user.uuid;
        order.plan = request.get("guige_name");
        order.method = method;
        backend.store.orders.add(order);
        return order;
    }

    private static String price(Backend backend, Request request) {
        for (List<Map<String, Object>> plans : backend.catalog.plans.values()) {
            for (Map<String, Object> plan : plans) {
                if (plan.get("guige_name").equals(request.get("guige_name"))) {
                    return String.valueOf(plan.get("zhekou_money"));
                }
            }
        }
        return null;
    }

    private static long daysLeft(Store.User user) {
        try {
            long end = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(user.time_to).getTime();
            return Math.max(0, (end - System.currentTimeMillis()) / 86400_000L);
        } catch (Exception e) {
            return 0;
        }
    }
}

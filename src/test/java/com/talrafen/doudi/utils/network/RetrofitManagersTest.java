/*
 * Checks which RxObserverListener callbacks RetrofitManagers.doRequest calls, and in what order,
 * against the in-process backend. calls records each callback by name. A good login gives success
 * and then a status; a wrong code gives a status only; a server that cannot be reached gives an
 * error only. The last test checks that serverUrl swaps in the doudi.server address and keeps the
 * path. Tests that change doudi.server restore it in finally, because every test shares the
 * backend and the property.
 */
package com.talrafen.doudi.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrafen.doudi.bean.UserBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.support.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RetrofitManagersTest {
    private Backend backend;
    /**
     * Callback names in the order they arrive; JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
    }

    /**
     * A listener that records each callback's name and puts each success result into data.
     */
    private <T> RxObserverListener<T> record(List<Object> data) {
        return new RxObserverListener<T>() {
            @Override
            public void onSuccess(T result) {
                calls.add("success");
                data.add(result);
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                calls.add("status " + errorBean.getStatus() + " " + errorBean.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                // super.onError still runs, so the listener's base handling is kept.
                super.onError(e);
                calls.add("error");
            }
        };
    }

    private Map<String, String> codeRequest(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("versions", "1.0.0");
        // The time is in whole seconds.
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The key signs phone, versions and date_time only, since qudao is added after it; the
        // backend's sign skips both qudao and key.
        map.put("key", EncryDataUtils.encryData(com.talrafen.doudi.utils.baseutil.ExampleUtil.formatUrlMap(map, true, true), "send_verification_code"));
        map.put("qudao", "official");
        return map;
    }

    @Test
    public void successGivesTypedDataThenStatus() throws Exception {
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        manager.doRequest(manager.getRequestService().getCode(codeRequest("13800000001")), record(new ArrayList<>()));
        Server.await(() -> !calls.isEmpty());
        // The getCode callbacks are cleared, so only the login's callbacks are checked.
        calls.clear();

        List<Object> data = new ArrayList<>();
        Map<String, String> login = new HashMap<>();
        login.put("phone", "13800000001");
        // The code is random, so it is read from the backend's store.
        login.put("code", backend.store.smsCodes.get("13800000001"));
        manager.doRequest(manager.getRequestService().toLogin(login), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                calls.add("success");
                data.add(result);
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                calls.add("status " + errorBean.getStatus());
            }
        });
        // Login reports twice, once for success and once for its status.
        Server.await(() -> calls.size() == 2);
        // Success comes first, then status 1001.
        assertEquals(List.of("success", "status 1001"), calls);
        UserBean user = (UserBean) data.get(0);
        assertEquals("13800000001", user.getPhone());
        // toLogin makes a user for an unknown phone, so the uuid must be in the store.
        assertTrue(backend.store.users.containsKey(user.getUuid()));
    }

    @Test
    public void failedStatusSkipsSuccess() throws Exception {
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        Map<String, String> login = new HashMap<>();
        login.put("phone", "13800000002");
        // No code was sent for this phone, so the backend fails the login with status 1002 and
        // "验证码错误".
        login.put("code", "000000");
        List<Object> data = new ArrayList<>();
        manager.doRequest(manager.getRequestService().toLogin(login), this.<UserBean>record(data));
        Server.await(() -> !calls.isEmpty());
        // A failed status stops onSuccess from being called; data stays empty below.
        assertEquals(List.of("status 1002 验证码错误"), calls);
        assertTrue(data.isEmpty());
    }

    @Test
    public void unreachableServerGivesErrorOnly() throws Exception {
        String server = System.getProperty("doudi.server");
        // Port 1 on the local host is expected to refuse the connection, so the request fails
        // before any status arrives.
        System.setProperty("doudi.server", "http://127.0.0.1:1");
        try {
            RetrofitManagers manager = RetrofitManagers.getInstance();
            manager.setHEADER_URL("https://api.example/peiyin_doudi/");
            manager.doRequest(manager.getRequestService().isVip(new HashMap<>()), this.<VipBean>record(new ArrayList<>()));
            Server.await(() -> !calls.isEmpty());
            // Only onError runs; neither success nor a status is recorded.
            assertEquals(List.of("error"), calls);
        } finally {
            System.setProperty("doudi.server", server);
        }
    }

    @Test
    public void serverSettingKeepsThePath() {
        String server = System.getProperty("doudi.server");
        // The host is replaced by the doudi.server address and the /peiyin_doudi/ path is kept.
        assertEquals(server + "/peiyin_doudi/", RetrofitManagers.serverUrl("https://api.example/peiyin_doudi/"));
        System.clearProperty("doudi.server");
        try {
            // With the property cleared, the URL comes back unchanged.
            assertEquals("https://api.example/peiyin_doudi/", RetrofitManagers.serverUrl("https://api.example/peiyin_doudi/"));
        } finally {
            System.setProperty("doudi.server", server);
        }
    }
}

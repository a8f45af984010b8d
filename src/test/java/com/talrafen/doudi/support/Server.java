package com.talrafen.doudi.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.network.RetrofitManagers;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The backend stand-in, started once in-process, with doudi.server pointing the app at it. All
 * tests share one Robolectric sandbox (one graphics mode, set in the pom), so one backend serves
 * them all.
 */
public final class Server {
    private static Backend backend;

    private static int phones;

    /** A phone number no other test has used. */
    public static synchronized String freshPhone() {
        return String.format("139%08d", ++phones);
    }

    /** A user the stand-in knows, logged in on the app as LoginActivity leaves one. */
    public static Store.User login(String phone) throws Exception {
        Store.User user = start().store.userByPhone(phone);
        SharePManager.setCachedUserid(user.uuid);
        SharePManager.setCachedPhone(user.phone);
        return user;
    }

    /** A dubbing the stand-in made for the user, as the main screen's synthesis makes one. */
    public static Store.Record dub(Store.User user, String text) throws Exception {
        Backend.Request request = new Backend.Request();
        request.params.put("id_user", user.uuid);
        request.params.put("text", text);
        request.params.put("id_peiyin_yuan", "004");
        request.origin = RetrofitManagers.serverUrl("https://api.example/");
        start().endpoint("syncNewVoice").handle(request);
        return start().store.records.get(start().store.records.size() - 1);
    }

    /** Media players here know every data source: a two-second clip that prepares at once. */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    public static synchronized Backend start() throws Exception {
        if (backend == null) {
            backend = new Backend();
            int port = backend.start(0);
            System.setProperty("doudi.server", "http://127.0.0.1:" + port);
        }
        return backend;
    }

    /**
     * Runs the main looper until the condition holds (requests answer on the main thread); the
     * app's clock moves on with the real one, so its delayed steps run too.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Server() {
    }
}

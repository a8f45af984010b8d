package com.talrafen.doudi.utils.network;

/**
 * RetrofitManagers for the long calls (synthesis, media): the same members, with a read
 * timeout long enough for the server to finish the work.
 */
public class RetrofitManager extends RetrofitManagers {
    private static RetrofitManager instance;

    private RetrofitManager() {
        super(600);
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }
}

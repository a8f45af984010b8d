/*
 * Each manager keeps one OkHttpClient and a RequestService cached for the last base. Requests
 * parse replies on an io thread and call back on the main thread. Use setHEADER_URL, then
 * getRequestService, then doRequest with the Observable it returned; getRequestService fails in
 * Retrofit.Builder.baseUrl if no base was set.
 */
package com.talrafen.doudi.utils.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Calls the backend: setHEADER_URL picks the base, getRequestService names the method, and
 * doRequest runs it off the main thread and answers the listener on the main thread.
 * The system property doudi.server (such as http://127.0.0.1:8008) points every base at
 * another scheme, host and port, keeping its path.
 */
public class RetrofitManagers {
    private static final String SERVER_PROPERTY = "doudi.server";
    /**
     * The 30-second singleton. RetrofitManager keeps its own instance, so the two never share a
     * client or cached service.
     */
    private static RetrofitManagers instance;
    private static final Gson GSON = new Gson();

    private final OkHttpClient client;
    private String headerUrl;
    /**
     * The base the cached service was built for; when headerUrl differs, the next
     * getRequestService builds a new service.
     */
    private String serviceUrl;
    private RequestService service;

    /**
     * Connecting is capped at 30 seconds; reads and writes get timeoutSeconds, 30 here and 600 in
     * RetrofitManager.
     */
    protected RetrofitManagers(long timeoutSeconds) {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized RetrofitManagers getInstance() {
        if (instance == null) {
            instance = new RetrofitManagers(30);
        }
        return instance;
    }

    public void setHEADER_URL(String url) {
        headerUrl = serverUrl(url);
    }

    /** The url on the server that doudi.server names, or the url itself when it is unset. */
    public static String serverUrl(String url) {
        // Read on every call, so setting the property later affects only bases set afterwards.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(server);
        // Takes only scheme, host and port from the property, so the base's path stays: an https
        // base with path /v1/ under a property of http on port 8008 becomes http on port 8008 with
        // /v1/.
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public synchronized RequestService getRequestService() {
        // Observables made from an older service keep posting to its old base.
        if (service == null || !headerUrl.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(headerUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(RequestService.class);
            serviceUrl = headerUrl;
        }
        return service;
    }

    public <T> Subscription doRequest(Observable<JsonObject> request, RxObserverListener<T> listener) {
        // An anonymous new RxObserverListener<List<Foo>>(){} gets its data parsed as List<Foo>.
        Type dataType = dataType(listener.getClass());
        // Parsing runs inside map on the io thread. A Gson failure there becomes onError, so
        // neither onSuccess nor onStatus runs. After the returned Subscription is unsubscribed, as
        // RxManager.clear does, no further callbacks arrive.
        return request.map(reply -> new Reply<T>(reply, dataType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Reply<T>>() {
                    @Override
                    public void onNext(Reply<T> reply) {
                        // onSuccess runs only when there is data; onStatus follows for every
                        // reply.
                        if (reply.hasData) {
                            listener.onSuccess(reply.data);
                        }
                        listener.onStatus(reply.status);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        listener.onComplete();
                    }
                });
    }

    /** The T of the listener's RxObserverListener&lt;T&gt;, Object when it is not given. */
    private static Type dataType(Class<?> cls) {
        // Climbs to the class whose direct parent is RxObserverListener. If that class passes on a
        // type variable, or extends it raw, Object is returned and Gson yields maps, lists,
        // strings, doubles or booleans.
        while (cls != null && cls.getSuperclass() != RxObserverListener.class) {
            cls = cls.getSuperclass();
        }
        if (cls != null && cls.getGenericSuperclass() instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
            if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                return arg;
            }
        }
        return Object.class;
    }

    private static class Reply<T> {
        final ErrorBean status;
        final boolean hasData;
        final T data;

        Reply(JsonObject reply, Type dataType) {
            status = new ErrorBean(text(reply, "status"), text(reply, "message"));
            JsonElement element = reply.get("data");
            // A numeric status 1001 also matches, since getAsString gives "1001". Any other
            // status, or absent or null data, leaves data null.
            hasData = "1001".equals(status.getStatus()) && element != null && !element.isJsonNull();
            data = hasData ? GSON.fromJson(element, dataType) : null;
        }

        private static String text(JsonObject reply, String name) {
            JsonElement element = reply.get(name);
            // A status or message that is an object or array makes getAsString throw, which ends
            // in onError.
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }
}

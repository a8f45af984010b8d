/*
 * Collects request subscriptions so a screen can stop them together. clear unsubscribes each one
 * and leaves the manager usable for new ones.
 */
package com.talrafen.doudi.utils.network;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/** Holds a screen's running requests. */
public class RxManager {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addObserver(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void clear() {
        subscriptions.clear();
    }
}

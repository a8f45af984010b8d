/*
 * A one-method callback, decodeSuccess, with no arguments and no result.
 */
package com.talrafen.doudi.listener;

public interface TranseWavInterface {
    void decodeSuccess();
}

/*
 * Declares the single destroy hook that model implementations must provide.
 */
package com.talrafen.doudi.mvc;

public interface BaseModel {
    void onDestroy();
}

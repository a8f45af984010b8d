/*
 * Serializable, read-only holder of a prepaid order's nonce string and order number; no code in
 * this class sets them.
 */
package com.talrafen.doudi.wxpay;

import java.io.Serializable;

public class PrepayIdInfo implements Serializable {

    private String nonce_str;
    private String orderNo;

    public String getNonce_str() {
        return nonce_str;
    }

    public String getOrderNo() {
        return orderNo;
    }
}

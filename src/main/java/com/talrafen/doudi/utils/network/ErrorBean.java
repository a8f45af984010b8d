package com.talrafen.doudi.utils.network;

/** The status and message of one server reply; "1001" is success. */
public class ErrorBean {
    private final String status;
    private final String message;

    public ErrorBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Stand-in for the customer-service SDK's description of where a session was opened from (see
 * Unicorn): the page's address and title, and the app's own note.
 */
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}

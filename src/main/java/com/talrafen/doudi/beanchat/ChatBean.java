/*
 * One chat line: an int come_from, the comments text, a role and a time string. Only come_from and
 * comments can be read back; role and time have setters alone.
 */
package com.talrafen.doudi.beanchat;

import java.io.Serializable;

public class ChatBean implements Serializable {

    private int come_from;
    private String comments;
    private String role;
    private String time;

    public int getCome_from() {
        return come_from;
    }

    public String getComments() {
        return comments;
    }

    public void setCome_from(int come_from) {
        this.come_from = come_from;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

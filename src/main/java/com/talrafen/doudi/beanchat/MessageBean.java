package com.talrafen.doudi.beanchat;

import java.io.Serializable;

/** One message of the chat history sent to the AI writer. */
public class MessageBean implements Serializable {
    public String role;
    public String content;
}

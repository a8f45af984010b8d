package com.talrafen.doudi.bean;

/** One streamed piece of the AI writer's answer. */
public class ResposeBean {
    public int sentence_id;
    public boolean is_end;
    public String result;
}

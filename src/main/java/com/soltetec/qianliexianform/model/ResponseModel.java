package com.soltetec.qianliexianform.model;

/** A raw answer read only for its message key and text. */
public class ResponseModel {
    public Message message;

    public static class Message {
        public String messageval, messagestr;
    }
}

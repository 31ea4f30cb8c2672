/*
 * Mutable holder for a message's name, body, content type and invoke type, each read and written
 * through a plain getter and setter.
 */
package com.obratix.bi.job.proc.mq.models;

public class MessageEntity {
    private String MessageName;
    private String MessageBody;
    /**
     * Unless a setter changes them, a new instance carries the JSON content type and the Message
     * invoke type.
     */
    private String ContentType = "application/json";
    private String InvokeType = "Message";

    public String getMessageName() {
        return MessageName;
    }

    public void setMessageName(String messageName) {
        MessageName = messageName;
    }

    public String getMessageBody() {
        return MessageBody;
    }

    public void setMessageBody(String messageBody) {
        MessageBody = messageBody;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getInvokeType() {
        return InvokeType;
    }

    public void setInvokeType(String invokeType) {
        InvokeType = invokeType;
    }
}

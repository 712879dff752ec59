/*
 * Carries one message of a given kind with an arbitrary payload and a mutable translation status.
 * Identity is the id plus the type; payload and status play no part in equals or hashCode, so a
 * message can be updated in place and still be found in a hash set. Changing id or type through
 * the setters changes the hash, so do that before the message goes into a hash-based collection.
 */
package com.alvoria.phone.model;

import java.util.Objects;
import java.util.UUID;

public class AggregateMessage {
    private String id;
    private MessageType type;
    private Object data;
    private TranslateStatus status;

    /**
     * The caller supplies the id; status starts as a fresh object whose desc and status are null.
     */
    public AggregateMessage(String id,  MessageType type, Object data){
        this.id = id;
        this.type = type;
        this.data = data;
        this.status = new TranslateStatus();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AggregateMessage that = (AggregateMessage) o;
        // Throws NullPointerException when this id is null.
        return id.equals(that.id) && type == that.type;
    }

    public Object getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public TranslateStatus getStatus() {
        return status;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(TranslateStatus status) {
        this.status = status;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    /**
     * Uses a random UUID string as the id, so two messages built this way differ unless setId
     * later aligns them.
     */
    public AggregateMessage(MessageType type, Object data){
        this.id = UUID.randomUUID().toString();
        this.type = type;
        this.data = data;
        this.status = new TranslateStatus();
    }

    public enum MessageType{
        CHAT, QUESTIONNAIRE, SYSTEM, LOTTERY, LOTTERY_LOG
    }

    public static class TranslateStatus{
        String desc;
        Status status;

        public String getDesc() {
            return desc;
        }

        public Status getStatus() {
            return status;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public enum Status{
            PROGRESS, FAILED, SUCCESS
        }
    }


}

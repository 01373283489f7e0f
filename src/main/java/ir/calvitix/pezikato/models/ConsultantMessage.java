/*
 * Holds one chat message as the server's strings, without parsing numbers or dates, and it is read
 * only through its getters.
 */
package ir.calvitix.pezikato.models;

/**
 * One message of a consulting chat, kept as the raw strings of the server. length is the call
 * length in seconds for call records ("null" for normal messages); flag "1" marks a message from
 * the consultant.
 */
public class ConsultantMessage {
    /**
     * Every field is text, including the numeric ones. Compare flag with "1" and length with
     * "null" using equals, because a missing length is the text, not a null reference.
     */
    private String id, reserve_id, msg, date, length, flag, unread, attachment_url;

    public ConsultantMessage(String id, String reserve_id, String msg, String date, String length, String flag, String unread, String attachment_url) {
        this.id = id;
        this.reserve_id = reserve_id;
        this.msg = msg;
        this.date = date;
        this.length = length;
        this.flag = flag;
        this.unread = unread;
        this.attachment_url = attachment_url;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }

    /**
     * The value is seconds as text and must be parsed before any arithmetic.
     */
    public String getLength() {
        return length;
    }

    public String getFlag() {
        return flag;
    }

    public String getAttachment_url() {
        return attachment_url;
    }
}

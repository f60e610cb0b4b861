/*
 * Event carrying a text message, a numeric id and an arbitrary payload in obj for the receiver.
 * createEvent builds one from an id alone with an empty message.
 */
package top.statussaver.base.bean;

public class MessageEvent {

    /**
     * Values for messageId; they are plain ints not in declaration order, and nothing here checks
     * messageId against them.
     */
    public static final int MSG_POST_QUIZ_CHOICE = 20;
    public static final int MSG_QUIZ_NEXT_QUESTION = 22;
    public static final int MSG_UPDATE_QUIZ_RESULT = 23;
    public static final int MSG_POST_QUIZ_RESULT = 21;
    public static final int MSG_POST_TIMEOUT = 24;
    public static final int MSG_POST_LOAD_MORE = 25;
    public String message;
    public int messageId;

    public Object obj;

    public MessageEvent(String message) {
        this.message = message;
    }

    /**
     * Uses an empty message, so only the id and any later obj carry meaning.
     */
    public static MessageEvent createEvent(int msgId) {
        MessageEvent msg = new MessageEvent("");
        msg.setMessageId(msgId);
        return msg;
    }


    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public Object getObj() {
        return obj;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "message='" + message + '\'' +
                ", messageId=" + messageId +
                ", obj=" + obj +
                '}';
    }
}

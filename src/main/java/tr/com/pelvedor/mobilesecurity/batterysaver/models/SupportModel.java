/*
 * Holds one support conversation message: the sender's name and email, the text, the time it was
 * sent and which side sent it. The constructor takes everything except the id.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import java.util.Date;

public class SupportModel {

    /**
     * Starts at 0, because the constructor does not set it. setId assigns the real value.
     */
    public long _id;
    /**
     * Stored as the caller's Date reference, so changing that Date object later also changes the
     * value here.
     */
    public Date _messageTime;
    /**
     * Tells whether the user or the remote side sent the message. Null is possible if the caller
     * passes it.
     */
    public WhoSent _whoSent;
    public String _email;
    public String _name;
    public String _message;

    /**
     * Parameter order differs from field order: whoSent comes last.
     */
    public SupportModel(Date messageTime, String email, String name, String message,WhoSent whoSent) {
        _messageTime = messageTime;
        _email = email;
        _name = name;
        _message = message;
        _whoSent = whoSent;
    }

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public Date getMessageTime() {
        return _messageTime;
    }

    public void setMessageTime(Date _messageTime) {
        this._messageTime = _messageTime;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String _email) {
        this._email = _email;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String _message) {
        this._message = _message;
    }

    public WhoSent getWhoSent() {
        return _whoSent;
    }

    public void setWhoSent(WhoSent _whoSent) {
        this._whoSent = _whoSent;
    }
}

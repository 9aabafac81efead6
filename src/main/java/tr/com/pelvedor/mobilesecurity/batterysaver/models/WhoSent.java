/*
 * Marks which side of a support conversation sent a message.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public enum  WhoSent {
    UserSent,
    RemoteSent
}

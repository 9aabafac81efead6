/*
 * Callback with no arguments and no result, run through invoke().
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

public interface Action {
    void invoke();
}

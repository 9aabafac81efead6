/*
 * Gives the two states of a toggle as the strings "1" and "0".
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class ProcessType {

    /**
     * Values are strings, so compare them with equals, not ==.
     */
    public static final String Open="1";
    public static final String Close="0";

}

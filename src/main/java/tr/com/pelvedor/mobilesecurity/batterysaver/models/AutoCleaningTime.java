/*
 * Pairs four auto-cleaning choices, indexed 0 to 3, with their intervals in milliseconds.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class AutoCleaningTime {
    public static final int HOURS_6 = 0;
    public static final int HOURS_8 = 1;
    public static final int HOURS_10 = 2;
    public static final int HOURS_12 = 3;
    /**
     * 1000 ms × 60 × 60 × 6 = 21,600,000 ms, which is six hours.
     */
    public static final int HOURS_6_VALUE = 1000 * 60 * 60 * 6;
    public static final int HOURS_8_VALUE = 1000 * 60 * 60 * 8;
    public static final int HOURS_10_VALUE = 1000 * 60 * 60 * 10;
    /**
     * 43,200,000 ms. This is the largest value here and still fits in an int.
     */
    public static final int HOURS_12_VALUE = 1000 * 60 * 60 * 12;
}

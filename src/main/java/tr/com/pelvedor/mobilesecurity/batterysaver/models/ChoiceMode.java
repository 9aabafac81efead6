/*
 * Defines the string keys for the four built-in saver modes.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class ChoiceMode {

    /**
     * Comparisons against these keys use the exact spelling and case.
     */
    public static final String PersonMode="personMode";
    public static final String SleepMode="sleepMode";
    public static final String DefaultMode="defaultMode";
    public static final String DurableMode="durableMode";

}

package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

/**
 * Null-safe string checks.
 */
public class StringHelper {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Two nulls are equal; a null and a string are not.
     */
    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}

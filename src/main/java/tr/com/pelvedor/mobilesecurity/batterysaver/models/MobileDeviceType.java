/*
 * Plain int codes that identify the device platform.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class MobileDeviceType {
    public final static int UNDEFINED = 0;
    /**
     * Sent as 1 by both PurchaseCheck and SupportDto.
     */
    public final static int Android = 1;
    public final static int iOS = 2;
}

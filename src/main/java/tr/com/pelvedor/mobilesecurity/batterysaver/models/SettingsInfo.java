/*
 * Holds a set of settings, all stored as strings, under a record id.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class SettingsInfo {


    /**
     * Unlike the other model classes, the full constructor sets id here as well.
     */
    public long id;
    public  String offBluetooth;
    public String offMobilData;
    public  String offWifi;
    public String offLocation;
    public String lowerBattery;
    public String highBattery;
    public String fastCharging;

    /**
     * Leaves id at 0 and every string field null.
     */
    public SettingsInfo(){

    }

    /**
     * The seven string arguments follow the order the fields are declared. Reordering them at a
     * call site silently swaps settings, because all of them are Strings.
     */
    public SettingsInfo(long id,String offBluetooth, String offMobilData, String offWifi, String offLocation,
                        String lowerBattery, String highBattery, String fastCharging) {
        this.id=id;
        this.offBluetooth = offBluetooth;
        this.offMobilData = offMobilData;
        this.offWifi = offWifi;
        this.offLocation = offLocation;
        this.lowerBattery = lowerBattery;
        this.highBattery = highBattery;
        this.fastCharging = fastCharging;
    }
}

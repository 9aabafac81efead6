/*
 * Stores one built-in saver mode: a mode key and five device-setting strings.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class SaverMode {

    /**
     * Neither constructor sets it, so it stays 0 until assigned directly.
     */
    public long id;
    public String choiceMode;
    public String soundMode;
    public String wifiMode;
    public String lightMode;
    public String bluetoothMode;
    public String vibrationMode;

    public SaverMode(){

    }

    /**
     * Values are stored in the order the fields are declared, so swapping two string arguments
     * goes unnoticed.
     */
    public SaverMode(String choiceMode, String soundMode, String wifiMode, String lightMode, String bluetoothMode, String vibrationMode) {
        this.choiceMode = choiceMode;
        this.soundMode = soundMode;
        this.wifiMode = wifiMode;
        this.lightMode = lightMode;
        this.bluetoothMode = bluetoothMode;
        this.vibrationMode = vibrationMode;
    }
}

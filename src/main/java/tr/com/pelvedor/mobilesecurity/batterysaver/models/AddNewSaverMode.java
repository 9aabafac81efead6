/*
 * Holds one user-defined saver mode: a display name plus five device-setting values kept as
 * strings. The six-argument constructor fills everything except id, which stays 0 until setId is
 * called.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public class AddNewSaverMode {

    /**
     * Not touched by either constructor, so it reads 0 until setId assigns a value.
     */
    public long id;
    /**
     * Name of the mode. It takes the place of the choiceMode key that SaverMode holds.
     */
    public String nameMode;
    public String soundMode;
    public String wifiMode;
    public String lightMode;
    public String bluetoothMode;
    public String vibrationMode;

    /**
     * Leaves every field at its default: 0 for id and null for each string, until the setters fill
     * them.
     */
    public AddNewSaverMode() {

    }

    /**
     * Arguments are stored in the order the fields are declared, so swapping two strings at a call
     * site mixes up settings without any compile error.
     */
    public AddNewSaverMode(String nameMode, String soundMode, String wifiMode, String lightMode, String bluetoothMode, String vibrationMode) {
        this.nameMode = nameMode;
        this.soundMode = soundMode;
        this.wifiMode = wifiMode;
        this.lightMode = lightMode;
        this.bluetoothMode = bluetoothMode;
        this.vibrationMode = vibrationMode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNameMode() {
        return nameMode;
    }

    public void setNameMode(String nameMode) {
        this.nameMode = nameMode;
    }

    public String getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(String soundMode) {
        this.soundMode = soundMode;
    }

    public String getWifiMode() {
        return wifiMode;
    }

    public void setWifiMode(String wifiMode) {
        this.wifiMode = wifiMode;
    }

    public String getLightMode() {
        return lightMode;
    }

    public void setLightMode(String lightMode) {
        this.lightMode = lightMode;
    }

    public String getBluetoothMode() {
        return bluetoothMode;
    }

    public void setBluetoothMode(String bluetoothMode) {
        this.bluetoothMode = bluetoothMode;
    }

    public String getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(String vibrationMode) {
        this.vibrationMode = vibrationMode;
    }
}

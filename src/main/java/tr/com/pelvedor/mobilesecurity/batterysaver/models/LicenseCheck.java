/*
 * Request body for a license check, serialized by Gson. It carries the license key, the device id
 * and a fixed product code.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import com.google.gson.annotations.SerializedName;

public class LicenseCheck {
    /**
     * Gson writes the JSON keys given in these annotations, not the underscored field names.
     */
    @SerializedName("LicenseKey")
    private String _licenseKey;

    @SerializedName("DeviceUniqueId")
    private String _deviceUniqueId;

    /**
     * Sent under the key "AppTypeEnum" as a plain int, not as the enum name.
     */
    @SerializedName("AppTypeEnum")
    private int _appType;

    public LicenseCheck(String licenseKey, String deviceUniqueId) {
        this._licenseKey = licenseKey;
        this._deviceUniqueId = deviceUniqueId;
        // LicenseCheck sends this enum's ordinal, so reordering its constants changes the number
        // sent.
        this._appType = AppTypeEnum.BatterySaver.ordinal();
    }

    public String getDeviceUniqueId() {
        return _deviceUniqueId;
    }

    public void setDeviceUniqueId(String _deviceUniqueId) {
        this._deviceUniqueId = _deviceUniqueId;
    }

    public String getLicenseKey() {
        return _licenseKey;
    }

    public void setLicenseKey(String _licenseKey) {
        this._licenseKey = _licenseKey;
    }

    public int getAppType() {
        return _appType;
    }

    public void setAppType(int _appType) {
        this._appType = _appType;
    }
}

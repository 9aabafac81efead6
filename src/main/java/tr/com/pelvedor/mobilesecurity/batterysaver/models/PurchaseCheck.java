/*
 * Request body that asks a server to verify a purchase. Gson writes its six fields under the
 * annotated keys. The constructor takes four values from the caller and fixes the other two: the
 * product code and the device platform.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import com.google.gson.annotations.SerializedName;

public class PurchaseCheck {
    @SerializedName("Sku")
    private String _sku;

    @SerializedName("DeviceUniqueId")
    private String _deviceUniqueId;

    /**
     * Holds the ordinal of an AppTypeEnum constant, sent as an int under the key "AppTypeEnum".
     */
    @SerializedName("AppTypeEnum")
    private int _appType;

    @SerializedName("PackageName")
    private String _packageName;

    /**
     * Passed through unchanged from the constructor argument. Nothing in this class builds or
     * checks it.
     */
    @SerializedName("Payload")
    private String _payload;

    /**
     * Int platform code taken from MobileDeviceType, so Android is sent as 1.
     */
    @SerializedName("MobileDeviceType")
    private int _mobileDeviceType;

    /**
     * Fixes the product code at 7 (BatterySaver) and the platform at 1 (Android). Any caller that
     * needs different values has to call the setters after construction.
     */
    public PurchaseCheck(String sku, String deviceUniqueId, String packageName, String payload) {
        this._sku = sku;
        this._deviceUniqueId = deviceUniqueId;
        this._packageName = packageName;
        this._payload = payload;
        _appType = AppTypeEnum.BatterySaver.ordinal();
        _mobileDeviceType = MobileDeviceType.Android;
    }

    public String getDeviceUniqueId() {
        return _deviceUniqueId;
    }

    public void setDeviceUniqueId(String _deviceUniqueId) {
        this._deviceUniqueId = _deviceUniqueId;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String _sku) {
        this._sku = _sku;
    }

    public int getAppType() {
        return _appType;
    }

    public void setAppType(int _appType) {
        this._appType = _appType;
    }

    public String getPackageName() {
        return _packageName;
    }

    public void setPackageName(String _packageName) {
        this._packageName = _packageName;
    }

    public String getPayload() {
        return _payload;
    }

    public void setPayload(String _payload) {
        this._payload = _payload;
    }

    public int getMobileDeviceType() {
        return _mobileDeviceType;
    }

    public void setMobileDeviceType(int _mobileDeviceType) {
        this._mobileDeviceType = _mobileDeviceType;
    }
}

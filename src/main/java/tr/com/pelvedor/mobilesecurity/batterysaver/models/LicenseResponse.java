/*
 * Response from a license check, read by Gson. It holds the activation and expiry dates and a
 * success flag.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LicenseResponse {

    @SerializedName("ActivateTime")
    private Date _activateTime;

    @SerializedName("ExpireTime")
    private Date _expireTime;

    /**
     * With no explicit constructor, a reply that lacks LicenseResult leaves this false. The same
     * case leaves both dates null.
     */
    @SerializedName("LicenseResult")
    private boolean _licenseResult;

    /**
     * Callers branch on this flag. Both dates can be null even when it is true, so check them
     * separately.
     */
    public boolean isLicenseResultSucceded() {
        return _licenseResult;
    }

    public void setLicenseResult(boolean _licenseResult) {
        this._licenseResult = _licenseResult;
    }

    public Date getActivateTime() {
        return _activateTime;
    }

    public void setActivateTime(Date _activateTime) {
        this._activateTime = _activateTime;
    }

    public Date getExpireTime() {
        return _expireTime;
    }

    public void setExpireTime(Date _expireTime) {
        this._expireTime = _expireTime;
    }
}

/*
 * Server reply to a purchase check, read by Gson. It holds a success flag and an optional
 * exception text.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import com.google.gson.annotations.SerializedName;

public class PurchaseResponse {

    @SerializedName("Exception")
    private String _exception;

    /**
     * If the key is absent, this stays false.
     */
    @SerializedName("PurchaseResult")
    private boolean _purchaseResult;

    public boolean isPurchaseResultSucceded() {
        return _purchaseResult;
    }

    /**
     * The parameter is named _licenseResult, but it sets the purchase flag.
     */
    public void setPurchaseResult(boolean _licenseResult) {
        this._purchaseResult = _licenseResult;
    }

    public String getException() {
        return _exception;
    }

    public void setException(String _exception) {
        this._exception = _exception;
    }

}

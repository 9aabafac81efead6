package tr.com.pelvedor.mobilesecurity.batterysaver.billing;

/** The answer of the billing service to a request: a response code and its message. */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}

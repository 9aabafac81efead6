package tr.com.pelvedor.mobilesecurity.batterysaver.billing;

/** Exception that carries an in-app billing result. */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // The message comes from the result, so r must not be null; cause may be null, as the
        // one-argument form passes it.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (in-app billing result) associated with this exception. */
    public IabResult getResult() { return mResult; }
}

/*
 * Lists the product types.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

public enum AppTypeEnum {
    Undefined,
    Antivirus,
    InternetSecurity,
    EndpointAntivirus,
    EndpointSecurity,
    MobileSecurity,
    AppLocker,
    /**
     * Ordinal 7, counting from Undefined at 0.
     */
    BatterySaver,
    ParentalControl,
    RemoteAdministrator
}

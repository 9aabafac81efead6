/*
 * Support request that combines the user's name, email and comment with device details. The
 * constructor fills most of the fields from its arguments and sets three itself: the creation
 * time, the platform code and the product type. Getters and setters then give access to every
 * field.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.models;

import java.util.Date;

public class SupportDto {

    /**
     * Public, capitalized field names. Code can read them directly as well as through the getters.
     */
    public String Name;
    public String Email;
    public String Comment;
    /**
     * Not a constructor argument. It is stamped when the object is built, so it records
     * construction time, not send time.
     */
    public Date CreationTime;
    public int BuildNumber;
    public String UserCulture;
    public String OsVersion;
    public String DeviceName;
    public String Manufacturer;
    public String Model;
    /**
     * Set to 1 (Android) by the constructor.
     */
    public int mobileDeviceType;
    /**
     * Holds the enum constant itself, not its ordinal as LicenseCheck and PurchaseCheck do.
     */
    public AppTypeEnum AppType;
    public String DeviceToken;

    /**
     * Ten of the thirteen fields come from arguments. CreationTime, mobileDeviceType and AppType
     * are filled in here, and none of the values are checked.
     */
    public SupportDto(String name, String email, String comment,  int buildNumber, String userCulture, String osVersion, String deviceName, String manufacturer, String model, String deviceToken) {
        Name = name;
        Email = email;
        Comment = comment;
        BuildNumber = buildNumber;
        UserCulture = userCulture;
        OsVersion = osVersion;
        // Taking the time once here gives a fixed value that later getter calls do not change.
        CreationTime = new Date();
        DeviceName = deviceName;
        Manufacturer = manufacturer;
        Model = model;
        mobileDeviceType = MobileDeviceType.Android;
        AppType = AppTypeEnum.BatterySaver;
        DeviceToken = deviceToken;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Date getCreationTime() {
        return CreationTime;
    }

    /**
     * Lets a caller replace the time recorded at construction.
     */
    public void setCreationTime(Date creationTime) {
        CreationTime = creationTime;
    }

    public int getBuildNumber() {
        return BuildNumber;
    }

    public void setBuildNumber(int buildNumber) {
        BuildNumber = buildNumber;
    }

    public String getUserCulture() {
        return UserCulture;
    }

    public void setUserCulture(String userCulture) {
        UserCulture = userCulture;
    }

    public String getOsVersion() {
        return OsVersion;
    }

    public void setOsVersion(String osVersion) {
        OsVersion = osVersion;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        Manufacturer = manufacturer;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setMobileDeviceType(int mobileDeviceType) {

    }

    public int getMobileDeviceType() {
        return mobileDeviceType;
    }

    public AppTypeEnum getAppType() {
        return AppType;
    }

    /**
     * Can change the product type fixed by the constructor.
     */
    public void setAppType(AppTypeEnum appType) {
        AppType = appType;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

}

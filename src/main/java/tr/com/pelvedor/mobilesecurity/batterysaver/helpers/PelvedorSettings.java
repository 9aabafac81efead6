/*
 * Loads the app's settings from one private preferences file into typed holders, serves them
 * through a lazily created shared instance, and writes changed ones back in one batch. Each
 * setting pairs a key constant with a PreferenceValue field. The constructor reads each key with a
 * default, the getters and setters go through the holder, and commit() asks every holder to put
 * itself into one shared editor. Holders track whether their value changed, so settings never
 * changed since load are not written. Callers must call commit() after setting values, or the
 * changes live only in memory.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import tr.com.pelvedor.mobilesecurity.batterysaver.BaseApplication;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.AutoCleaningTime;

/**
 * Single in-memory copy of the app settings kept in the "PelvedorBattery" preferences file. Every
 * key is read once on construction. Setters change only memory, and nothing reaches storage until
 * commit() is called.
 */
public class PelvedorSettings {
    private static final String PREFERENCES_NAME = "PelvedorBattery";

    private static final String KEY_IMEI = "IMEI";
    private static final String KEY_DEVICE_TOKEN = "DeviceToken";
    private static final String KEY_LICENSE = "License";
    private static final String KEY_LICENSE_KEY_ACTIVATED = "LicenseKeyActivated";
    private static final String KEY_VERSION = "Version";
    private static final String KEY_AUTO_CLEAN_ACTIVE = "AutoClean";
    private static final String KEY_AUTO_CLEAN_TIME = "AutoCleanTime";
    private static final String KEY_AUTO_CLEAN_VALUE = "AutoCleanValue";
    private static final String KEY_FAST_CHARGING = "FastCharging";
    private static final String KEY_BLUETOOTH = "Bluetooth";
    private static final String KEY_MOBILE_DATA = "MobileData";
    private static final String KEY_WIFI = "Wifi";
    private static final String KEY_LOCATION = "Location";
    private static final String KEY_LOW_POWER_NOTI = "LowPowerNoti";
    private static final String KEY_HIGH_POWER_NOTI = "HighPowerNoti";
    private static final String KEY_PREMIUM_NAME = "PremiumName";
    private static final String KEY_PREMIUM_EMAIL = "PremiumEmail";

    /**
     * volatile makes the fully built instance visible to other threads when getInstance() reads it
     * without the lock.
     */
    private static volatile PelvedorSettings _instance;

    /**
     * Taken from the application object rather than an activity; the constructor and commit() both
     * open the same preferences file through it.
     */
    private Context _context;
    private PreferenceValue _imei;
    private PreferenceValue _licenseKeyActivated;
    private PreferenceValue _version;
    private PreferenceValue _licenseKey;
    private PreferenceValue _autoCleanActive;
    private PreferenceValue _autoCleanTime;
    private PreferenceValue _autoCleanValue;
    private PreferenceValue _fastCharging;
    private PreferenceValue _bluetooth;
    private PreferenceValue _mobileData;
    private PreferenceValue _wifi;
    private PreferenceValue _location;
    private PreferenceValue _lowPowerNoti;
    private PreferenceValue _highPowerNoti;
    private PreferenceValue _premiumName;
    private PreferenceValue _premiumEmail;
    private PreferenceValue _deviceToken;

    /**
     * Public, so code may create a second instance; that instance reads storage on its own and
     * does not share in-memory changes with the one from getInstance(). Each default passed below
     * is what a getter returns while its key has never been written.
     */
    public PelvedorSettings() {
        _context = BaseApplication.getContext();
        SharedPreferences sharedPreferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        _imei = new PreferenceValue(sharedPreferences.getString(KEY_IMEI, ""));
        _licenseKeyActivated = new PreferenceValue(sharedPreferences.getBoolean(KEY_LICENSE_KEY_ACTIVATED, false));
        _version = new PreferenceValue(sharedPreferences.getString(KEY_VERSION, ""));
        // Unlike the other string settings, the license key defaults to a fixed non-empty string,
        // so getLicenseKey() is not empty before any license is set.
        _licenseKey = new PreferenceValue(sharedPreferences.getString(KEY_LICENSE, "123qwe"));
        _autoCleanActive = new PreferenceValue(sharedPreferences.getBoolean(KEY_AUTO_CLEAN_ACTIVE, false));
        // The int time choice and the long value read next are separate keys with separate
        // setters, and nothing here keeps the pair in step.
        _autoCleanTime = new PreferenceValue(sharedPreferences.getInt(KEY_AUTO_CLEAN_TIME, AutoCleaningTime.HOURS_6));
        // The default is six hours in milliseconds.
        _autoCleanValue = new PreferenceValue(sharedPreferences.getLong(KEY_AUTO_CLEAN_VALUE, AutoCleaningTime.HOURS_6_VALUE));
        _fastCharging = new PreferenceValue(sharedPreferences.getBoolean(KEY_FAST_CHARGING, false));
        _bluetooth = new PreferenceValue(sharedPreferences.getBoolean(KEY_BLUETOOTH, false));
        _mobileData = new PreferenceValue(sharedPreferences.getBoolean(KEY_MOBILE_DATA, false));
        _wifi = new PreferenceValue(sharedPreferences.getBoolean(KEY_WIFI, false));
        _location = new PreferenceValue(sharedPreferences.getBoolean(KEY_LOCATION, false));
        _lowPowerNoti = new PreferenceValue(sharedPreferences.getBoolean(KEY_LOW_POWER_NOTI, false));
        _highPowerNoti = new PreferenceValue(sharedPreferences.getBoolean(KEY_HIGH_POWER_NOTI, false));
        _premiumName = new PreferenceValue(sharedPreferences.getString(KEY_PREMIUM_NAME, ""));
        _premiumEmail = new PreferenceValue(sharedPreferences.getString(KEY_PREMIUM_EMAIL, ""));
        _deviceToken = new PreferenceValue(sharedPreferences.getString(KEY_DEVICE_TOKEN, ""));
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the class lock
     * stops two threads that both saw null from each building an instance.
     */
    public static PelvedorSettings getInstance(){
        if(_instance == null){
            synchronized (PelvedorSettings.class){
                if(_instance == null){
                    _instance = new PelvedorSettings();
                }
            }
        }
        return _instance;
    }

    public void commit() {
        // All holders write into this one editor, and the single apply() at the end saves the
        // batch asynchronously without blocking the caller.
        SharedPreferences.Editor editor = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // A holder puts its key only if its _isDirty flag is set. The flag is never cleared, so a
        // value changed once is put again on every later commit. A key never changed stays as it
        // is in the file.
        _imei.commit(editor, KEY_IMEI);
        _licenseKeyActivated.commit(editor, KEY_LICENSE_KEY_ACTIVATED);
        _version.commit(editor, KEY_VERSION);
        _licenseKey.commit(editor, KEY_LICENSE);
        _autoCleanActive.commit(editor, KEY_AUTO_CLEAN_ACTIVE);
        _autoCleanTime.commit(editor, KEY_AUTO_CLEAN_TIME);
        _autoCleanValue.commit(editor, KEY_AUTO_CLEAN_VALUE);
        _fastCharging.commit(editor, KEY_FAST_CHARGING);
        _bluetooth.commit(editor, KEY_BLUETOOTH);
        _mobileData.commit(editor, KEY_MOBILE_DATA);
        _wifi.commit(editor, KEY_WIFI);
        _location.commit(editor, KEY_LOCATION);
        _lowPowerNoti.commit(editor, KEY_LOW_POWER_NOTI);
        _highPowerNoti.commit(editor, KEY_HIGH_POWER_NOTI);
        _premiumName.commit(editor, KEY_PREMIUM_NAME);
        _premiumEmail.commit(editor, KEY_PREMIUM_EMAIL);
        _deviceToken.commit(editor, KEY_DEVICE_TOKEN);
        editor.apply();
    }

    /**
     * Returns what setIMEI stored, which is the derived value rather than the raw input, or empty
     * when nothing was saved.
     */
    public String getIMEI() {
        return _imei.getStringValue();
    }

    /**
     * Stores a derived value, not the input: "Pelvedor" is prefixed and the result is hashed with
     * MD5, so getIMEI() returns the hash. A null input becomes "Pelvedornull" before hashing.
     */
    public void setIMEI(String value) {
        // Example: "12345" becomes "Pelvedor12345" and then its MD5 result. If getMd5 returns null
        // or empty, the prefixed plain string is stored instead.
        value = "Pelvedor" + value;
        String md5 = HashHelper.getMd5(value);
        if (!StringHelper.isNullOrEmpty(md5)) {
            value = md5;
        }
        _imei.setValue(value);
    }

    public boolean isLicenseKeyActivated() {
        return _licenseKeyActivated.getBooleanValue();
    }

    public void setLicenseKeyActivated(boolean value) {
        _licenseKeyActivated.setValue(value);
    }

    public String getLicenseKey() {
        return _licenseKey.getStringValue();
    }

    public void setLicenseKey(String value) {
        _licenseKey.setValue(value);
    }

    public String getVersion() {
        return _version.getStringValue();
    }

    public void setVersion(String value) {
        _version.setValue(value);
    }

    /**
     * Autoboxes the stored primitive, so it never returns null; the same holds for every Boolean
     * getter below.
     */
    public Boolean getAutoCleanActive() {
        return _autoCleanActive.getBooleanValue();
    }

    /**
     * The boxed argument is unboxed to select setValue(boolean), so passing null throws
     * NullPointerException; the same holds for every Boolean setter below.
     */
    public void setAutoCleanActive(Boolean value) {
        _autoCleanActive.setValue(value);
    }

    public int getAutoCleanTime() {
        return _autoCleanTime.getIntValue();
    }

    public void setAutoCleanTime(int value) {
        _autoCleanTime.setValue(value);
    }

    public long getAutoCleanValue() {
        return _autoCleanValue.getLongValue();
    }

    public void setAutoCleanValue(long value) {
        _autoCleanValue.setValue(value);
    }

    public Boolean getFastChargingSwitch() {
        return _fastCharging.getBooleanValue();
    }

    public void setFastChargingSwitch(Boolean value) {
        _fastCharging.setValue(value);
    }

    public Boolean getBluetoothCheckBox() {
        return _bluetooth.getBooleanValue();
    }

    public void setBluetoothCheckBox(Boolean value) {
        _bluetooth.setValue(value);
    }

    public Boolean getMobileDataCheckBox() {
        return _mobileData.getBooleanValue();
    }

    public void setMobileDataCheckBox(Boolean value) {
        _mobileData.setValue(value);
    }

    public Boolean getWifiCheckBox() {
        return _wifi.getBooleanValue();
    }

    public void setWifiCheckBox(Boolean value) {
        _wifi.setValue(value);
    }

    public Boolean getLocation() {
        return _location.getBooleanValue();
    }

    public void setLocation(Boolean value) {
        _location.setValue(value);
    }

    public Boolean getLowPowerNotiCheckBox() {
        return _lowPowerNoti.getBooleanValue();
    }

    public void setLowPowerNotiCheckBox(Boolean value) {
        _lowPowerNoti.setValue(value);
    }

    public Boolean getHighPowerNotiCheckBox() {
        return _highPowerNoti.getBooleanValue();
    }

    public void setHighPowerNotiCheckBox(Boolean value) {
        _highPowerNoti.setValue(value);
    }

    public String getPremiumName() {
        return _premiumName.getStringValue();
    }

    public void setPremiumName(String value) {
        _premiumName.setValue(value);
    }

    public String getPremiumEmail() {
        return _premiumEmail.getStringValue();
    }

    public void setPremiumEmail(String value) {
        _premiumEmail.setValue(value);
    }

    public String getDeviceToken() {
        return _deviceToken.getStringValue();
    }

    public void setDeviceToken(String value) {
        _deviceToken.setValue(value);
    }

    /**
     * Holds one setting as a tagged value. _type is fixed by whichever constructor ran, and every
     * getter and setter checks it and throws IllegalStateException on a mismatch, for example
     * getIntValue() on a holder built from a long. It is a non-static inner class, so each holder
     * keeps a reference to its PelvedorSettings.
     */
    private class PreferenceValue {

        /**
         * Tags for _type; each constructor sets exactly one of them.
         */
        private static final int VALUE_TYPE_BOOLEAN = 0;
        private static final int VALUE_TYPE_INT = 1;
        private static final int VALUE_TYPE_STRING = 2;
        private static final int VALUE_TYPE_LONG = 3;

        private int _type;
        /**
         * False for values just loaded from storage. It turns true on the first setter call that
         * changes the value, and commit() writes only when it is true.
         */
        private boolean _isDirty;
        /**
         * Only the field that matches _type is meaningful; the other three keep their Java
         * defaults.
         */
        private boolean _booleanValue;
        private int _intValue;
        private long _longValue;
        private String _stringValue;

        PreferenceValue(boolean value) {
            _type = VALUE_TYPE_BOOLEAN;
            _isDirty = false;
            _booleanValue = value;
        }

        PreferenceValue(int value) {
            _type = VALUE_TYPE_INT;
            _isDirty = false;
            _intValue = value;
        }

        PreferenceValue(long value) {
            _type = VALUE_TYPE_LONG;
            _isDirty = false;
            _longValue = value;
        }

        PreferenceValue(String value) {
            _type = VALUE_TYPE_STRING;
            _isDirty = false;
            _stringValue = value;
        }

        boolean getBooleanValue() {
            if (_type != VALUE_TYPE_BOOLEAN) {
                throw new IllegalStateException("Value is not a boolean type.");
            }
            return _booleanValue;
        }

        int getIntValue() {
            if (_type != VALUE_TYPE_INT) {
                throw new IllegalStateException("Value is not a int type.");
            }
            return _intValue;
        }

        long getLongValue() {
            if (_type != VALUE_TYPE_LONG) {
                throw new IllegalStateException("Value is not a int type.");
            }
            return _longValue;
        }

        String getStringValue() {
            if (_type != VALUE_TYPE_STRING) {
                throw new IllegalStateException("Value is not a string type.");
            }
            return _stringValue;
        }

        public void setValue(boolean value) {
            if (_type != VALUE_TYPE_BOOLEAN) {
                throw new IllegalStateException("Value is not a boolean type.");
            }
            // Setting the current value does nothing. With autoCleanActive false,
            // setAutoCleanActive(false) leaves the holder clean, and commit() skips its key.
            if (_booleanValue != value) {
                _booleanValue = value;
                _isDirty = true;
            }
        }

        public void setValue(int value) {
            if (_type != VALUE_TYPE_INT) {
                throw new IllegalStateException("Value is not a int type.");
            }
            // The same rule applies here: an unchanged int leaves the holder clean.
            if (_intValue != value) {
                _intValue = value;
                _isDirty = true;
            }
        }

        public void setValue(long value) {
            if (_type != VALUE_TYPE_LONG) {
                throw new IllegalStateException("Value is not a int type.");
            }
            if (_longValue != value) {
                _longValue = value;
                _isDirty = true;
            }
        }

        public void setValue(String value) {
            if (_type != VALUE_TYPE_STRING) {
                throw new IllegalStateException("Value is not a string type.");
            }
            // Compares through StringHelper.isEqual rather than reference inequality, so an equal
            // string in a different object does not mark the value dirty.
            if (!StringHelper.isEqual(_stringValue, value)) {
                _stringValue = value;
                _isDirty = true;
            }
        }

        /**
         * Only puts into the given editor and saves nothing itself. The caller must pass one
         * editor to every holder and apply it after all of them have run.
         */
        public void commit(SharedPreferences.Editor editor, String key) {
            if (!_isDirty)
                return;

            // Each type maps to its matching put method, so a key is written with the same type
            // the constructor read it with.
            switch (_type) {
                case VALUE_TYPE_BOOLEAN:
                    editor.putBoolean(key, _booleanValue);
                    break;
                case VALUE_TYPE_STRING:
                    editor.putString(key, _stringValue);
                    break;
                case VALUE_TYPE_INT:
                    editor.putInt(key, _intValue);
                    break;
                case VALUE_TYPE_LONG:
                    editor.putLong(key, _longValue);
                    break;
                // Not reached while _type is set only by the four constructors.
                default:
                    throw new IllegalStateException();
            }
        }
    }
}

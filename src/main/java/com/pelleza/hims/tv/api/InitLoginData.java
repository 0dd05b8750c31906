/*
 * Groups nested field bundles for credentials, token exchange, device details, language selection,
 * device checks and a room login. Request types with package-private fields get their values only
 * through their constructors. The TokenRequest and LoginRequest constructors are themselves
 * package-private, so only code in this package can build those two.
 */
package com.pelleza.hims.tv.api;

public class InitLoginData {
    public static class Credentials {
        /**
         * The no-argument constructor leaves both username and password null.
         */
        public Credentials(){};

        public Credentials(String probusername, String probpassword) {
            username = probusername;
            password = probpassword;
        }
        public String username;
        public String password;
    }

    static public class TokenRespond {
        public String accessToken;
        public String roomNumber;
    }

    public static class TokenRequest {
        String username;
        String password;

        TokenRequest(String probusername, String probpassword) {
            username = probusername;
            password = probpassword;
        }
    }

    public static class DeviceRequest {
        public String googleAppId;
        public boolean isHdmi;
        public boolean isWifi;
        public String appName;
        public String appVersion;
        public String apiVersion;
        public String firmware;
        public String macAddress;
        public String wifiMacAddress;
        public String board;
        public String cpuAbi;
        public String hardware;
        public String model;
        public String product;
        public String serial;
        public String brand;
        public String os;
        public String screenResolution;

        public DeviceRequest() {
            // Every string starts as "-", so a field left unset holds a dash rather than null; the
            // two boolean flags start false.
            googleAppId = "-"; appName = "-"; appVersion = "-"; apiVersion = "-"; firmware = "-"; macAddress = "-"; wifiMacAddress = "-"; board = "-"; cpuAbi = "-"; hardware = "-"; model = "-"; product = "-";serial = "-"; brand = "-"; os = "-"; screenResolution = "-";
        }
    }

    public static class DeviceRespond {
    }

    public static class SelectLanguageRequest {
        String language;
        public SelectLanguageRequest(String probLanguage) {
            language = probLanguage;
        }
    }

    public static class CheckRespond {
        public String username;
        public String password;
    }

    public static class CheckRequest {
        String deviceId;
        String macAddress;
        String wifiMacAddress;

        /**
         * Takes the same device identity trio that forms the last three fields of LoginRequest.
         */
        public CheckRequest(String probdeviceId, String probmacAddress, String probwifiMacAddress)
        {
            deviceId = probdeviceId;
            macAddress = probmacAddress;
            wifiMacAddress = probwifiMacAddress;
        }
    }

    public static class LoginRequest {
        String roomNumber;
        String password;
        String deviceId;
        String macAddress;
        String wifiMacAddress;

        /**
         * Argument order is room number, password, device id, then the two MAC addresses; swapping
         * the strings compiles silently.
         */
        LoginRequest(String probroomNumber, String probpassword, String probdeviceId, String probmacAddress, String probwifiMacAddress)
        {
            roomNumber = probroomNumber;
            password = probpassword;
            deviceId = probdeviceId;
            macAddress = probmacAddress;
            wifiMacAddress = probwifiMacAddress;
        }
    }
}

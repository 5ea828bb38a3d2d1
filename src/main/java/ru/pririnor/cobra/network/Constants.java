/*
 * Shared constants for building server requests: top-level request keys, server and payment
 * endpoints, request codes, the action names sent with each command, and parameter keys for
 * request bodies. The values are wire strings, so they must match what the server expects
 * character for character. Several constant names differ from their values.
 */
package ru.pririnor.cobra.network;

public class Constants {

    /**
     * Top-level keys of a request: the session token, the action name taken from ACTION, and the
     * body parameters.
     */
    public static final String TOKEN_REQUEST = "token";
    public static final String ACTION_REQUEST = "action";
    public static final String BODY_REQUEST = "body";
    /**
     * Format template whose single %s takes the order number.
     */
    public static final String AUTOCONNEX_GET_PAYMENT_STATUS_URL = "https://cp.vendor.example/servlet?orderNum=%s&command=getStatus";
    /**
     * Name and value of a fixed version parameter; the value is 1.0.
     */
    public static final String CYPERPLAT_PARAM_VERSION = "param";
    public static final String CYPERPLAT_FORM_MESSAGE = "cp_form_message";
    public static final String CYPERPLAT_PARAM_VERSION_VALUE = "1.0";
    public static final String AUTOCONNEX_PAYMENT_URL_SHORT = "https://cp.vendor.example/servlet";
    /**
     * Positional template for String.format: 1 is the contract number, 2 the amount, 3 the name.
     * Currency and user agent are fixed here, with the same values as BODY.RUR and
     * BODY.UserAgentMobileApplicationAndroid.
     */
    public static final String AUTOCONNEX_PAYMENT_URL = "https://cp.vendor.example/servlet?contractNum=%1$s&amount=%2$s&name=%3$s&currency=RUR&uAgent=MobileApplicationAndroid&command=doPayment";
    /**
     * Positional template: 1 fills the device path segment, and 2 and 3 fill the from and to query
     * values.
     */
    public static final String TELEMATICA_URL = "http://portal.telematics.example/Api/Devices/%1$s?from=%2$s&to=%3$s";
    public static final String CYBERPLAT_REDIRECT_URL = "https://card.cyberplat.ru/cgi-bin/GetForm.cgi";
    public static final String AUTOCONNEX_PAYMENT_RESULT_URL = "https://cp.vendor.example/result";
    public static final String PROD_SERVER = "https://mp.vendor.example/mobile/server/";

    /**
     * Distinct values 1 to 4, so each request kind can be told apart when matched.
     */
    public static final int REQUEST_LOAD_INITIAL_DATA = 1;
    public static final int REQUEST_UPDATE_VEHICLE_INFO = 2;
    public static final int REQUEST_ADD_CONFIG = 3;
    public static final int REQUEST_UPDATE_ZONES = 4;


    /**
     * Action names sent under the action key. The commands here return these from getAction,
     * except AddGeofence, which returns its own literal.
     */
    public static class ACTION {
        public static final String Login = "Login";
        public static final String GetVehicles = "GetVehicles";
        public static final String GetVehicleInfo = "GetVehicleInfo";
        public static final String GetVehicleConfig = "GetVehicleConfig";
        public static final String GetUserSubscriptions = "GetUserSubscriptions";
        public static final String SendCommand = "SendCommand";
        public static final String GetEvents = "GetEvents";
        public static final String GetSysInfo = "GetSysInfo";
        public static final String Theft = "Theft";
        public static final String Ping = "Ping";
        public static final String DeletePIN = "DeletePIN";
        public static final String GetUserInfo = "GetUserInfo";
        public static final String Exit = "Exit";
        public static final String Logout = "Logout";
        public static final String VerifyCode = "VerifyCode";
        public static final String VehiclePing = "VehiclePing";
        public static final String AddAutostartConfig = "AddAutostartConfig";
        public static final String GetAutostartConfig = "GetAutostartConfig";
        public static final String SetAutostartStatus = "SetAutostartStatus";
        public static final String DeleteAutostartConfig = "DeleteAutostartConfig";
        public static final String SetPIN = "SetPIN";
        public static final String SetFavoriteVehicles = "SetFavoriteVehicles";
        public static final String GetPendingRequests = "GetPendingRequests";
        public static final String AddContract = "AddContract";
        public static final String RemoveContract = "RemoveContract";
        public static final String GetCurrentMaintenance = "GetCurrentMaintenance";
        public static final String GetMaintenanceSchedule = "GetMaintenanceSchedule";
        public static final String GetMaintenanceReasons = "GetMaintenanceReasons";
        public static final String AddMaintenanceRecord = "AddMaintenanceRecord";
        /**
         * The constant name says Current but the wire value is UpdateMaintenanceRecord. The next
         * line follows the same pattern for deletion and is used by CancelCurrentMaintenance.
         */
        public static final String UpdateCurrentMaintenance = "UpdateMaintenanceRecord";
        public static final String DeleteCurrentMaintenance = "DeleteMaintenanceRecord";
        public static final String GetServiceOdometer = "GetServiceOdometer";
        public static final String SetServiceOdometer = "SetServiceOdometer";
        public static final String StopShareContract = "StopShareContract";
        public static final String SetSpeedLimit = "SetSpeedLimit";
        public static final String GetSpeedLimit = "GetSpeedLimit";
    }

    public static class Error {
        public static final int VEHICLE_NOT_IN_NC = 12;
    }

    /**
     * Body parameter keys. Some are snake_case and some camelCase, and each must stay as the
     * server spells it; for example ContractNumber and ContractNum are separate keys.
     */
    public static class BODY {
        public static final String VehicleId = "vehicle_id";
        public static final String Code = "code";
        public static final String DeviceId = "deviceId";
        public static final String RegistrationId = "registrationId";
        public static final String OS = "os";
        public static final String Id = "id";
        public static final String Command = "command";
        public static final String Timestamp = "timestamp";
        public static final String Comment = "comment";
        public static final String ReasonId = "reason_id";
        public static final String Limit = "limit";
        public static final String NeedToInform = "need_to_inform";
        public static final String WeekDays = "week_days";
        public static final String TimeShift = "time_shift";
        public static final String IsActive = "is_active";
        public static final String FavoriteVehicles = "favorite_vehicles";
        public static final String ServiceOdometer = "service_odometer";
        public static final String InterServiceOdometer = "interservice_odometer";
        public static final String Speed = "speed";
        /**
         * These entries are values rather than keys: doPayment, RUR and MobileApplicationAndroid
         * fill the fixed parts of payment requests.
         */
        public static final String CommandDoPayment = "doPayment";
        public static final String Amount = "amount";
        public static final String Currency = "currency";
        public static final String UserAgent = "uAgent";
        public static final String UserAgentMobileApplicationAndroid = "MobileApplicationAndroid";
        public static final String RUR = "RUR";
        public static final String ContractNumber = "contractNumber";
        public static final String CurrVer = "currVer";
        public static final String ContractId = "contractId";
        public static final String ContractNum = "contractNum";
        public static final String ClientType = "clientType";
        public static final String Start = "start";
        public static final String End = "end";
        public static final String Page = "page";
        public static final String Reverse = "reverse";
        public static final String Name = "name";
        public static final String Login = "login";
        public static final String Password = "password";
        public static final String Notifications = "notifications";

    }

}

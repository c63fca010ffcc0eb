/*
 * Keeps the app's offline state in one SQLite file and hands it out as plain strings. Writers take
 * positional List<String> items or raw XML and JSON replies, and most readers return rows as lists
 * of column text through rows(). The column-name arrays and the item-to-column index maps are the
 * contract between each setter and its getter, so adding or reordering entries shifts every
 * position that callers depend on. The config, catalogue and bank syncs replace their tables
 * wholesale, and the catalogue and bank syncs do it inside a transaction that rolls back on
 * malformed JSON. Voucher pins go from fresh to used, and used serials can be read back joined;
 * static helpers cover connectivity, SMS and random values.
 */
package com.teltelin.quicpay.appUtils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltelin.quicpay.api.RetrofitClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Local SQLite store of the app: the signed-in user, the synced configuration, services,
 * operators and denominations, customers, VMNs, banks, cached API replies, orders, the local pin
 * stock, the last print job and notifications.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHandler";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops every table, the
     * local pin stock included, and rebuilds the schema empty.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * A bare file name, so SQLiteOpenHelper creates it in the app's own database directory.
     */
    private static final String DATABASE_NAME = "quicpay.db";

    public static String ORDER_KEYWORD = "ORDER";
    public static String SELL_KEYWORD = "SELL";
    /**
     * Both URLs are concatenated once, when this class is first loaded, so a later change of
     * RetrofitClient.BASE_URL made by RetrofitClient.getInstance does not reach them. They end in
     * '?' so query parameters can be appended directly.
     */
    public static String REQUEST_THREE = RetrofitClient.BASE_URL + "apis/request3?";
    public static String ADD_FUND_REQUEST = RetrofitClient.BASE_URL + "apis/android_add_fundrequest?";

    // Tables
    private static final String TABLE_USER = "table_user";
    /**
     * Key/value table keyed by name; setSetting and setCreditBalance upsert into it, so each
     * setting has at most one row.
     */
    private static final String TABLE_SETTINGS = "table_settings";
    private static final String TABLE_CONFIG = "table_config";
    private static final String TABLE_SERVICE = "table_service";
    private static final String TABLE_OPERATOR_NEW = "table_operator_new";
    private static final String TABLE_DENOMINATION = "table_denomination";
    private static final String TABLE_CUSTOMER = "table_customer";
    private static final String TABLE_CUSTOMER_OPERATOR = "table_customer_operator";
    private static final String TABLE_VMN = "table_vmn";
    private static final String TABLE_BANK = "table_bank";
    /**
     * One row per cache_key, because the key is the primary key and writes use REPLACE.
     */
    private static final String TABLE_API_CACHE = "table_api_cache";
    /**
     * The temp tables have exactly the schema of the main order tables, since both pairs are built
     * from ORDER_COLUMNS and DETAIL_COLUMNS, so a row has the same positions in either table.
     */
    private static final String TABLE_USER_ORDER = "table_user_order";
    private static final String TABLE_USER_ORDER_DETAIL = "table_user_order_detail";
    private static final String TABLE_TEMP_USER_ORDER = "table_temp_user_order";
    private static final String TABLE_TEMP_USER_ORDER_DETAIL = "table_temp_user_order_detail";
    private static final String TABLE_PINS = "table_pins";
    private static final String TABLE_REPRINT = "table_reprint";
    private static final String TABLE_NOTIFICATION = "table_notification";

    // Common columns
    private static final String KEY_ID = "id";

    // User columns, in the order of the list given to setUserInfo
    private static final String[] USER_COLUMNS = {"user_id", "username", "membership_plan_id",
            "user_parent_id", "email", "name", "firm_name", "icon", "pos_key", "mobile", "password",
            "currency", "is_sales_mngr", "address", "is_pos_user", "active_status",
            "activation_request_status", "pos_status", "wallet_code", "customer_status",
            "warehouse_status", "language_id", "closed_loop"};

    // Settings columns
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String SETTING_MODE = "mode";
    private static final String SETTING_PRINTER_MODE = "printer_mode";
    private static final String SETTING_CREDIT_LIMIT = "credit_limit";

    // Config columns, in the order of the get_xml elements
    private static final String[] CONFIG_COLUMNS = {"company_name", "company_address",
            "company_phone", "company_email", "currency", "country_code", "print_header",
            "print_footer", "receipt_copies", "sms_gateway", "support_number", "auto_logout_hours",
            "message_keyword"};

    // Service columns
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ICON = "icon";

    // Operator columns
    private static final String KEY_OP_ID = "op_id";
    private static final String KEY_CODE = "code";
    private static final String KEY_STATUS = "status";
    private static final String KEY_PRINT_INSTRUCTION = "print_instruction";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_LOGO_PATH = "logo_path";
    private static final String KEY_VOUCHER_PATH = "voucher_path";
    private static final String KEY_VOUCHER_IMAGE = "voucher_image";
    private static final String KEY_MIN_LENGTH = "min_length";
    private static final String KEY_MAX_LENGTH = "max_length";

    // Denomination columns
    private static final String KEY_PRICE = "price";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_MRP = "mrp";
    private static final String KEY_DENOMINATION_ID = "denomination_id";

    // Customer columns
    private static final String[] CUSTOMER_COLUMNS = {"user_id", "username", "name", "firm_name",
            "mobile", "email", "pos_key", "membership_plan_id"};
    /**
     * Shared by the customer and customer-operator tables; it holds the server user id as text,
     * not the local id.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_OPERATOR_JSON = "operator_json";
    private static final String KEY_DEVICES_JSON = "devices_json";

    // VMN columns
    private static final String KEY_VMN_ID = "vmn_id";
    private static final String KEY_VMN = "vmn";
    private static final String KEY_MESSAGE_VARIABLE = "message_variable";
    private static final String KEY_MOBILE_VARIABLE = "mobile_variable";
    private static final String KEY_DEFAULT_FLAG = "default_flag";

    // Bank columns
    private static final String KEY_BANK_NAME = "bank_name";
    private static final String KEY_BANKER_ID = "banker_id";
    private static final String KEY_ACC_NUMBER = "acc_number";
    private static final String KEY_IFSC_CODE = "ifsc_code";
    private static final String KEY_ACC_NAME = "acc_name";
    private static final String KEY_MICR_CODE = "micr_code";
    private static final String KEY_BRANCH_NAME = "branch_name";
    private static final String KEY_BANK_ID = "bank_id";

    // API cache columns
    private static final String KEY_CACHE_KEY = "cache_key";
    private static final String KEY_CACHE_VALUE = "cache_value";

    // Order header columns (position = column index; spare columns are kept empty)
    private static final String[] ORDER_COLUMNS = {"id", "user_id", "order_no", "total", "net",
            "collected", "overdue", "qty", "spare8", "status", "spare10", "remarks", "operators",
            "spare13", "spare14", "spare15", "spare16", "spare17", "download_status", "spare19",
            "created", "order_number"};
    // Column index of each item of the list given to setUserOrder / setTempUserOrder
    private static final int[] ORDER_ITEM_COLUMNS = {1, 2, 3, 4, 5, 6, 7, 11, 12, 20, 9, 21, 18};

    // Order detail columns
    private static final String[] DETAIL_COLUMNS = {"id", "order_id", "operator_id", "commission",
            "denomination_id", "qty", "denomination", "amount", "operator_title", "created",
            "spare10", "mrp"};
    /**
     * Detail item i goes to DETAIL_COLUMNS[DETAIL_ITEM_COLUMNS[i]]: items 0 to 8 fill order_id
     * through created in order and item 9 fills mrp, skipping spare10. A detail list holds at most
     * ten items.
     */
    private static final int[] DETAIL_ITEM_COLUMNS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11};

    // Pin columns (the callers insert these names)
    private static final String KEY_PINID = "pinid";
    private static final String KEY_SERIAL_NUMBER = "serial_number";
    private static final String KEY_PIN_NUMBER = "pin_number";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_OPID = "opid";
    private static final String KEY_BATCH = "batch";
    private static final String KEY_VALIDITY = "validity";
    private static final String KEY_PRINT_PIN_NUMBER = "print_pin_number";
    /**
     * A pin's status text goes from fresh to used through pinstatusUpdate; only fresh pins count
     * as stock, and only used ones are listed by getUsedPinSerialList.
     */
    private static final String PIN_FRESH = "fresh";
    private static final String PIN_USED = "used";

    // Reprint columns
    private static final String KEY_INSTRUCTION = "instruction";
    private static final String KEY_DATE_TIME = "date_time";
    private static final String KEY_VOUCHER_URL = "voucher_url";

    // Notification columns
    private static final String KEY_MESSAGE = "message";

    /**
     * Preference file holding the random fallback id that deviceId generates when the system
     * provides none.
     */
    private static final String PREF_NAME = "quicpay_device";
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * Kept for deviceId, which needs the content resolver and the preference file.
     */
    private Context context;
    /**
     * Built once per handler and set not cancellable, so while shown it can't be dismissed with
     * the back key; it is public so callers show and dismiss it, and nothing here shows it.
     */
    public ProgressDialog progressbar;

    public DatabaseHandler(Context context) {
        // The file is opened lazily: the first getReadableDatabase or getWritableDatabase call
        // runs onCreate or onUpgrade as needed; a null factory means default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        progressbar = new ProgressDialog(context);
        progressbar.setCancelable(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when quicpay.db doesn't exist yet. Tables built from column arrays give every
        // listed column TEXT DEFAULT '', so a column left out of an insert reads back as an empty
        // string, not null.
        db.execSQL("CREATE TABLE " + TABLE_USER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(USER_COLUMNS, 0) + ")");
        // name as the primary key is what lets insertWithOnConflict with REPLACE act as an upsert.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + "(" + KEY_NAME + " TEXT PRIMARY KEY,"
                + KEY_VALUE + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CONFIG + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(CONFIG_COLUMNS, 0) + ")");
        db.execSQL("CREATE TABLE " + TABLE_SERVICE + "(" + KEY_SERVICE_ID + " TEXT," + KEY_TITLE
                + " TEXT," + KEY_TYPE + " TEXT," + KEY_DESCRIPTION + " TEXT," + KEY_ICON + " TEXT)");
        // logo_path and voucher_path default to '' because setOperatorNew never fills them.
        db.execSQL("CREATE TABLE " + TABLE_OPERATOR_NEW + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_OP_ID + " TEXT," + KEY_TITLE + " TEXT," + KEY_CODE + " TEXT," + KEY_SERVICE_ID
                + " TEXT," + KEY_STATUS + " TEXT," + KEY_PRINT_INSTRUCTION + " TEXT," + KEY_LOGO
                + " TEXT," + KEY_LOGO_PATH + " TEXT DEFAULT ''," + KEY_VOUCHER_PATH + " TEXT DEFAULT '',"
                + KEY_VOUCHER_IMAGE + " TEXT," + KEY_MIN_LENGTH + " TEXT," + KEY_MAX_LENGTH + " TEXT)");
        // op_id links a denomination to its operator's server id, not to the operator's local id.
        db.execSQL("CREATE TABLE " + TABLE_DENOMINATION + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_OP_ID + " TEXT," + KEY_TITLE + " TEXT," + KEY_PRICE + " TEXT," + KEY_IMAGE
                + " TEXT," + KEY_MRP + " TEXT," + KEY_DENOMINATION_ID + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CUSTOMER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(CUSTOMER_COLUMNS, 0) + ")");
        // Per-customer operator and device lists are stored as raw JSON text; nothing here parses
        // them.
        db.execSQL("CREATE TABLE " + TABLE_CUSTOMER_OPERATOR + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_USER_ID + " TEXT," + KEY_OPERATOR_JSON + " TEXT," + KEY_DEVICES_JSON + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VMN + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_VMN_ID + " TEXT," + KEY_VMN + " TEXT," + KEY_MESSAGE_VARIABLE + " TEXT,"
                + KEY_MOBILE_VARIABLE + " TEXT," + KEY_DEFAULT_FLAG + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BANK + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_BANK_NAME + " TEXT," + KEY_BANKER_ID + " TEXT," + KEY_ACC_NUMBER + " TEXT,"
                + KEY_IFSC_CODE + " TEXT," + KEY_ACC_NAME + " TEXT," + KEY_MICR_CODE + " TEXT,"
                + KEY_BRANCH_NAME + " TEXT," + KEY_BANK_ID + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_API_CACHE + "(" + KEY_CACHE_KEY + " TEXT PRIMARY KEY,"
                + KEY_CACHE_VALUE + " TEXT)");
        // columns(ORDER_COLUMNS, 1) skips "id", already declared as the autoincrement key, so a
        // column's position in a row equals its index in ORDER_COLUMNS.
        db.execSQL("CREATE TABLE " + TABLE_USER_ORDER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(ORDER_COLUMNS, 1) + ")");
        db.execSQL("CREATE TABLE " + TABLE_TEMP_USER_ORDER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(ORDER_COLUMNS, 1) + ")");
        db.execSQL("CREATE TABLE " + TABLE_USER_ORDER_DETAIL + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(DETAIL_COLUMNS, 1) + ")");
        db.execSQL("CREATE TABLE " + TABLE_TEMP_USER_ORDER_DETAIL + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + columns(DETAIL_COLUMNS, 1) + ")");
        // pinid is the server's pin id; the local id gives insertion order, which getPinNumber and
        // getPinId use to hand out the oldest fresh pins first.
        db.execSQL("CREATE TABLE " + TABLE_PINS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_PINID + " TEXT," + KEY_SERIAL_NUMBER + " TEXT," + KEY_PIN_NUMBER + " TEXT,"
                + KEY_AMOUNT + " TEXT," + KEY_OPID + " TEXT," + KEY_STATUS + " TEXT," + KEY_BATCH
                + " TEXT," + KEY_VALIDITY + " TEXT," + KEY_PRINT_PIN_NUMBER + " TEXT)");
        // One row per printed pin, holding what a reprint needs without reading the pin table
        // again.
        db.execSQL("CREATE TABLE " + TABLE_REPRINT + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_PIN_NUMBER + " TEXT," + KEY_SERIAL_NUMBER + " TEXT," + KEY_PINID + " TEXT,"
                + KEY_INSTRUCTION + " TEXT," + KEY_VALIDITY + " TEXT," + KEY_PRINT_PIN_NUMBER + " TEXT,"
                + KEY_DATE_TIME + " TEXT," + KEY_VOUCHER_URL + " TEXT," + KEY_PRICE + " TEXT)");
        // status is '0' for unread and '1' once editNotification has run.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TITLE + " TEXT," + KEY_MESSAGE + " TEXT," + KEY_IMAGE + " TEXT," + KEY_TYPE
                + " TEXT," + KEY_DATE_TIME + " TEXT," + KEY_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all 18 tables, pins included, and rebuilds them empty via
        // onCreate; no data is migrated.
        String[] tables = {TABLE_USER, TABLE_SETTINGS, TABLE_CONFIG, TABLE_SERVICE, TABLE_OPERATOR_NEW,
                TABLE_DENOMINATION, TABLE_CUSTOMER, TABLE_CUSTOMER_OPERATOR, TABLE_VMN, TABLE_BANK,
                TABLE_API_CACHE, TABLE_USER_ORDER, TABLE_TEMP_USER_ORDER, TABLE_USER_ORDER_DETAIL,
                TABLE_TEMP_USER_ORDER_DETAIL, TABLE_PINS, TABLE_REPRINT, TABLE_NOTIFICATION};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** ", a TEXT DEFAULT '', b TEXT DEFAULT ''" for names[from..]. */
    private static String columns(String[] names, int from) {
        // Example: columns({"a","b","c"}, 1) gives ",b TEXT DEFAULT '',c TEXT DEFAULT ''"; the
        // leading comma follows the id declaration, which has no trailing comma.
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < names.length; i++) {
            sb.append(",").append(names[i]).append(" TEXT DEFAULT ''");
        }
        return sb.toString();
    }

    /** Every row of the cursor as a list of its columns' text; the cursor is closed. */
    private static List<List<String>> rows(Cursor cursor) {
        List<List<String>> rows = new ArrayList<>();
        // Rows come in the query's order; with a null projection each row's positions follow the
        // table's column order, starting with the local id.
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A NULL column comes back as a null entry, unlike getUserInfo, so positions stay
                // aligned with columns.
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    // ---------------------------------------------------------------- user / session

    public boolean setUserInfo(List<String> userInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Item i is stored in USER_COLUMNS[i]; more than 23 items throws
        // ArrayIndexOutOfBoundsException before anything is deleted or written.
        for (int i = 0; i < userInfo.size(); i++) {
            values.put(USER_COLUMNS[i], userInfo.get(i));
        }
        // Columns past the end of the list are set to NULL explicitly, not left at their ''
        // default, so getUserInfo leaves them out.
        for (int i = userInfo.size(); i < USER_COLUMNS.length; i++) {
            values.putNull(USER_COLUMNS[i]);
        }
        // Only one user row is kept: the old one is removed before the insert, and if the insert
        // fails the method returns false with no user row left.
        db.delete(TABLE_USER, null, null);
        return db.insert(TABLE_USER, null, values) != -1;
    }

    /** [0] local key, then the items given to setUserInfo; empty when no user is signed in. */
    public List<String> getUserInfo() {
        List<String> userInfo = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(TABLE_USER, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // NULL columns are skipped rather than added, so a null item given to setUserInfo
                // shifts every later item one position left. Example: after setUserInfo with 20
                // items the list has 21 entries, the local key first.
                if (!cursor.isNull(i)) {
                    userInfo.add(cursor.getString(i));
                }
            }
        }
        cursor.close();
        return userInfo;
    }

    public String deviceId() {
        // ANDROID_ID is preferred; TextUtils.isEmpty treats null and '' alike as missing.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            id = pref.getString(PREF_DEVICE_ID, "");
            // A random UUID is made only once and kept in the preferences, so later calls return
            // the same value while the app's data lasts.
            if (id.equals("")) {
                id = UUID.randomUUID().toString();
                pref.edit().putString(PREF_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    public String getDeviceInfo() {
        // Joins manufacturer, model, the word Android and the release string with single spaces.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    private void setSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_VALUE, value);
        // REPLACE on the name key overwrites an existing value instead of failing on the duplicate
        // key.
        this.getWritableDatabase().insertWithOnConflict(TABLE_SETTINGS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String getSetting(String name) {
        // '' is returned both for a missing setting and for one stored as ''; a stored null comes
        // back as null.
        String value = "";
        Cursor cursor = this.getReadableDatabase().query(TABLE_SETTINGS, new String[]{KEY_VALUE},
                KEY_NAME + "=?", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public void setPrinterMode(String mode) {
        setSetting(SETTING_PRINTER_MODE, mode);
    }

    public void setMode(String mode) {
        setSetting(SETTING_MODE, mode);
    }

    public String getMode() {
        return getSetting(SETTING_MODE);
    }

    /**
     * The same upsert as setSetting, but it reports whether the write succeeded.
     */
    public boolean setCreditBalance(String balance) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, SETTING_CREDIT_LIMIT);
        values.put(KEY_VALUE, balance);
        return this.getWritableDatabase().insertWithOnConflict(TABLE_SETTINGS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Reads the value written by setCreditBalance; '' before the first write.
     */
    public String getcreditlimit() {
        return getSetting(SETTING_CREDIT_LIMIT);
    }

    /**
     * Logout: removes the user and the data synced for that user. The local pin stock stays, so
     * pins sold but not yet reported reach the server at the next sync.
     */
    public void ResetApp() {
        // Settings are cleared as well, so mode, printer mode and credit limit read '' afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        String[] tables = {TABLE_USER, TABLE_SETTINGS, TABLE_CONFIG, TABLE_SERVICE, TABLE_OPERATOR_NEW,
                TABLE_DENOMINATION, TABLE_CUSTOMER, TABLE_CUSTOMER_OPERATOR, TABLE_VMN, TABLE_BANK,
                TABLE_API_CACHE, TABLE_USER_ORDER, TABLE_TEMP_USER_ORDER, TABLE_USER_ORDER_DETAIL,
                TABLE_TEMP_USER_ORDER_DETAIL, TABLE_REPRINT, TABLE_NOTIFICATION};
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /** Idle auto-logout: the user has to sign in again. */
    public void LogoutApp() {
        // Deletes only the user row; settings, config, catalogue, customers, orders and pins stay
        // for the next sign-in.
        this.getWritableDatabase().delete(TABLE_USER, null, null);
    }

    // ---------------------------------------------------------------- config

    public boolean setConfig(String xml) {
        try {
            // The string is handed to the parser as UTF-8 bytes; a null or malformed xml throws
            // and lands in the catch, which returns false.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            ContentValues values = new ContentValues();
            for (String column : CONFIG_COLUMNS) {
                // getElementsByTagName searches the whole tree, so the first element with each
                // column's name is used wherever it sits; its text is trimmed, and a missing tag
                // stores ''.
                NodeList nodes = document.getElementsByTagName(column);
                values.put(column, nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "");
            }
            // A config without auto_logout_hours or message_keyword is rejected before any delete,
            // so the previous config row survives. Example: a reply with auto_logout_hours 2 and
            // no message_keyword returns false.
            if (values.getAsString("auto_logout_hours").equals("")
                    || values.getAsString("message_keyword").equals("")) {
                return false;
            }
            SQLiteDatabase db = this.getWritableDatabase();
            // Exactly one config row is kept, replaced on every accepted sync.
            db.delete(TABLE_CONFIG, null, null);
            return db.insert(TABLE_CONFIG, null, values) != -1;
        } catch (Exception e) {
            Log.e(TAG, "setConfig: " + e.getMessage());
            return false;
        }
    }

    /**
     * At most one row: the local id, then the 13 values in CONFIG_COLUMNS order.
     */
    public List<List<String>> getConfigData() {
        return rows(this.getReadableDatabase().query(TABLE_CONFIG, null, null, null, null, null, null));
    }

    // ---------------------------------------------------------------- services, operators, denominations

    public boolean setOperatorNew(String json) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The three deletes and every insert run in one transaction; a JSONException before
        // setTransactionSuccessful rolls it back, leaving the previous services, operators and
        // denominations intact.
        db.beginTransaction();
        try {
            // Expected shape: an array whose first object has a boolean RESPONSE and a
            // RESPONSE_MSG array of entries holding a Service object and an Operator array, each
            // element of which holds an Operator object and a Denomination array.
            JSONObject reply = new JSONArray(json).getJSONObject(0);
            // A false RESPONSE returns before any delete; the finally block still ends the
            // transaction.
            if (!reply.getBoolean("RESPONSE")) {
                return false;
            }
            JSONArray services = reply.getJSONArray("RESPONSE_MSG");
            db.delete(TABLE_SERVICE, null, null);
            db.delete(TABLE_OPERATOR_NEW, null, null);
            db.delete(TABLE_DENOMINATION, null, null);
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i).getJSONObject("Service");
                ContentValues serviceValues = new ContentValues();
                serviceValues.put(KEY_SERVICE_ID, service.getString("id"));
                serviceValues.put(KEY_TITLE, service.getString("title"));
                serviceValues.put(KEY_TYPE, service.getString("type"));
                serviceValues.put(KEY_DESCRIPTION, service.getString("description"));
                serviceValues.put(KEY_ICON, service.getString("icon"));
                db.insert(TABLE_SERVICE, null, serviceValues);

                JSONArray operators = services.getJSONObject(i).getJSONArray("Operator");
                for (int j = 0; j < operators.length(); j++) {
                    JSONObject operator = operators.getJSONObject(j).getJSONObject("Operator");
                    ContentValues opValues = new ContentValues();
                    opValues.put(KEY_OP_ID, operator.getString("id"));
                    opValues.put(KEY_TITLE, operator.getString("title"));
                    opValues.put(KEY_CODE, operator.getString("code"));
                    opValues.put(KEY_SERVICE_ID, service.getString("id"));
                    // Every synced operator is stored as active, "1"; the reply is not read for a
                    // status.
                    opValues.put(KEY_STATUS, "1");
                    opValues.put(KEY_PRINT_INSTRUCTION, operator.getString("print_instruction"));
                    opValues.put(KEY_LOGO, operator.getString("logo"));
                    opValues.put(KEY_VOUCHER_IMAGE, operator.getString("voucher_image"));
                    opValues.put(KEY_MIN_LENGTH, operator.getString("min_length"));
                    opValues.put(KEY_MAX_LENGTH, operator.getString("max_length"));
                    db.insert(TABLE_OPERATOR_NEW, null, opValues);

                    JSONArray denominations = operators.getJSONObject(j).getJSONArray("Denomination");
                    for (int k = 0; k < denominations.length(); k++) {
                        JSONObject denomination = denominations.getJSONObject(k);
                        ContentValues denoValues = new ContentValues();
                        // Denominations are keyed to the operator's server id, the value
                        // getOperatorDenominatio filters on.
                        denoValues.put(KEY_OP_ID, operator.getString("id"));
                        denoValues.put(KEY_TITLE, denomination.getString("title"));
                        denoValues.put(KEY_PRICE, denomination.getString("price"));
                        denoValues.put(KEY_IMAGE, denomination.getString("image"));
                        denoValues.put(KEY_MRP, denomination.getString("mrp"));
                        denoValues.put(KEY_DENOMINATION_ID, denomination.getString("id"));
                        db.insert(TABLE_DENOMINATION, null, denoValues);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "setOperatorNew: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Rows [service id, title, type, description, icon]. */
    public List<List<String>> getOperatorService() {
        return rows(this.getReadableDatabase().query(TABLE_SERVICE, null, null, null, null, null, null));
    }

    /**
     * Rows [local id, op_id, title, code, service_id, status, print_instruction, logo, logo_path,
     * voucher_path, voucher_image, min_length, max_length], in the reply's order.
     */
    public List<List<String>> getOperatorNew(String serviceId) {
        return rows(this.getReadableDatabase().query(TABLE_OPERATOR_NEW, null, KEY_SERVICE_ID + "=?",
                new String[]{serviceId}, null, null, KEY_ID));
    }

    /**
     * Rows [local id, op_id, title, price, image, mrp, denomination_id] for one operator, in the
     * reply's order.
     */
    public List<List<String>> getOperatorDenominatio(String opId) {
        return rows(this.getReadableDatabase().query(TABLE_DENOMINATION, null, KEY_OP_ID + "=?",
                new String[]{opId}, null, null, KEY_ID));
    }

    /**
     * Returns the stored logo value of the first operator with that server id as a one-element
     * list, or an empty list if the id is unknown.
     */
    public List<String> getOperatorLocalUrl(String opId) {
        List<String> list = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(TABLE_OPERATOR_NEW, new String[]{KEY_LOGO},
                KEY_OP_ID + "=?", new String[]{opId}, null, null, null);
        if (cursor.moveToFirst()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * '' when no operator has that id.
     */
    public String getOperatorName(String opId) {
        String name = "";
        Cursor cursor = this.getReadableDatabase().query(TABLE_OPERATOR_NEW, new String[]{KEY_TITLE},
                KEY_OP_ID + "=?", new String[]{opId}, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    // ---------------------------------------------------------------- customers

    public void delete_cus_info() {
        // Clears customers only; their operator and device rows are cleared separately by
        // delete_operator.
        this.getWritableDatabase().delete(TABLE_CUSTOMER, null, null);
    }

    public void setCustomerInfo(List<String> customer) {
        ContentValues values = new ContentValues();
        // Item i goes to CUSTOMER_COLUMNS[i], and unset columns default to ''; more than eight
        // items throws ArrayIndexOutOfBoundsException. Rows are appended with no duplicate check.
        for (int i = 0; i < customer.size(); i++) {
            values.put(CUSTOMER_COLUMNS[i], customer.get(i));
        }
        this.getWritableDatabase().insert(TABLE_CUSTOMER, null, values);
    }

    public List<List<String>> getCustomerInfo() {
        // Rows [local id, user_id, username, name, firm_name, mobile, email, pos_key,
        // membership_plan_id], oldest first.
        return rows(this.getReadableDatabase().query(TABLE_CUSTOMER, null, null, null, null, null, KEY_ID));
    }

    public List<String> getCustomerusername(String id) {
        // The first customer, by local id, with that user_id; an empty list when none matches.
        List<List<String>> rows = rows(this.getReadableDatabase().query(TABLE_CUSTOMER, null,
                KEY_USER_ID + "=?", new String[]{id}, null, null, KEY_ID));
        return rows.size() > 0 ? rows.get(0) : new ArrayList<String>();
    }

    public void delete_operator() {
        this.getWritableDatabase().delete(TABLE_CUSTOMER_OPERATOR, null, null);
    }

    public void setOperator(List<String> operator) {
        ContentValues values = new ContentValues();
        // The list needs at least three items: user id, operator JSON and devices JSON; a shorter
        // list throws IndexOutOfBoundsException.
        values.put(KEY_USER_ID, operator.get(0));
        values.put(KEY_OPERATOR_JSON, operator.get(1));
        values.put(KEY_DEVICES_JSON, operator.get(2));
        this.getWritableDatabase().insert(TABLE_CUSTOMER_OPERATOR, null, values);
    }

    public List<List<String>> getOperator(String customerId) {
        // Rows [local id, user_id, operator_json, devices_json]; several rows per customer are
        // possible because setOperator only appends.
        return rows(this.getReadableDatabase().query(TABLE_CUSTOMER_OPERATOR, null, KEY_USER_ID + "=?",
                new String[]{customerId}, null, null, KEY_ID));
    }

    // ---------------------------------------------------------------- VMN

    public void deleteVMN() {
        this.getWritableDatabase().delete(TABLE_VMN, null, null);
    }

    public boolean setVmn(List<String> vmn) {
        ContentValues values = new ContentValues();
        // Needs five items, in column order; the result tells whether the row was inserted.
        values.put(KEY_VMN_ID, vmn.get(0));
        values.put(KEY_VMN, vmn.get(1));
        values.put(KEY_MESSAGE_VARIABLE, vmn.get(2));
        values.put(KEY_MOBILE_VARIABLE, vmn.get(3));
        values.put(KEY_DEFAULT_FLAG, vmn.get(4));
        return this.getWritableDatabase().insert(TABLE_VMN, null, values) != -1;
    }

    public List<List<String>> getVmn(String flag) {
        // Filters on the exact default_flag text; rows are [local id, vmn_id, vmn,
        // message_variable, mobile_variable, default_flag].
        return rows(this.getReadableDatabase().query(TABLE_VMN, null, KEY_DEFAULT_FLAG + "=?",
                new String[]{flag}, null, null, KEY_ID));
    }

    // ---------------------------------------------------------------- banks

    /** Replaces the stored user bankers with those of a get_my_bankers reply. */
    public void setMyBank(String json) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // RESPONSE is not checked here; if RESPONSE_MSG is missing or not an array the
            // JSONException rolls back, so the old banks stay.
            JSONArray bankers = new JSONArray(json).getJSONObject(0).getJSONArray("RESPONSE_MSG");
            db.delete(TABLE_BANK, null, null);
            for (int i = 0; i < bankers.length(); i++) {
                // Each entry pairs a UserBanker object with its Bank, and only bank_name is taken
                // from Bank.
                JSONObject userBanker = bankers.getJSONObject(i).getJSONObject("UserBanker");
                JSONObject bank = bankers.getJSONObject(i).getJSONObject("Bank");
                ContentValues values = new ContentValues();
                values.put(KEY_BANK_NAME, bank.getString("bank_name"));
                values.put(KEY_BANKER_ID, userBanker.getString("id"));
                values.put(KEY_ACC_NUMBER, userBanker.getString("acc_number"));
                values.put(KEY_IFSC_CODE, userBanker.getString("ifsc_code"));
                values.put(KEY_ACC_NAME, userBanker.getString("acc_name"));
                // These three use optString, so a missing key stores '' instead of aborting the
                // whole sync as a missing required key does.
                values.put(KEY_MICR_CODE, userBanker.optString("micr_code"));
                values.put(KEY_BRANCH_NAME, userBanker.optString("branch_name"));
                values.put(KEY_BANK_ID, userBanker.optString("bank_id"));
                db.insert(TABLE_BANK, null, values);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            Log.e(TAG, "setMyBank: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public String[] getBanks() {
        // Bank names only, in getBanksList order, so index i in both refers to the same account;
        // an empty array when none are stored.
        List<List<String>> banks = getBanksList();
        String[] names = new String[banks.size()];
        for (int i = 0; i < banks.size(); i++) {
            names[i] = banks.get(i).get(0);
        }
        return names;
    }

    /** Rows [bank name, user-banker id, acc number, ifsc, holder name, micr, branch, bank id]. */
    public List<List<String>> getBanksList() {
        return rows(this.getReadableDatabase().query(TABLE_BANK, new String[]{KEY_BANK_NAME,
                KEY_BANKER_ID, KEY_ACC_NUMBER, KEY_IFSC_CODE, KEY_ACC_NAME, KEY_MICR_CODE,
                KEY_BRANCH_NAME, KEY_BANK_ID}, null, null, null, null, KEY_ID));
    }

    // ---------------------------------------------------------------- API cache

    public void setAPICache(String key, String value) {
        ContentValues values = new ContentValues();
        // REPLACE keeps one value per key, so a newer reply overwrites the older one.
        values.put(KEY_CACHE_KEY, key);
        values.put(KEY_CACHE_VALUE, value);
        this.getWritableDatabase().insertWithOnConflict(TABLE_API_CACHE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getAPICache(String key) {
        // '' when nothing is cached under key, the same as a cached ''.
        String value = "";
        Cursor cursor = this.getReadableDatabase().query(TABLE_API_CACHE, new String[]{KEY_CACHE_VALUE},
                KEY_CACHE_KEY + "=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    // ---------------------------------------------------------------- orders

    private void insertOrder(String table, List<String> order) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < order.size(); i++) {
            // Item i goes to ORDER_COLUMNS[ORDER_ITEM_COLUMNS[i]]: 0 user_id, 1 order_no, 2 total,
            // 3 net, 4 collected, 5 overdue, 6 qty, 7 remarks, 8 operators, 9 created, 10 status,
            // 11 order_number, 12 download_status. Unset columns default to '', and more than 13
            // items throws ArrayIndexOutOfBoundsException.
            values.put(ORDER_COLUMNS[ORDER_ITEM_COLUMNS[i]], order.get(i));
        }
        this.getWritableDatabase().insert(table, null, values);
    }

    private void insertOrderDetail(String table, List<String> detail) {
        // An empty list would give an insert with no columns, which SQLiteDatabase.insert can't
        // run without a nullColumnHack, so nothing is written.
        if (detail.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        for (int i = 0; i < detail.size(); i++) {
            values.put(DETAIL_COLUMNS[DETAIL_ITEM_COLUMNS[i]], detail.get(i));
        }
        this.getWritableDatabase().insert(table, null, values);
    }

    private List<String> orderByNo(String table, String orderNo) {
        // The first row by local id whose order_no matches, in table column order with the local
        // id at [0]; an empty list when none.
        List<List<String>> rows = rows(this.getReadableDatabase().query(table, null, "order_no=?",
                new String[]{orderNo}, null, null, KEY_ID));
        return rows.size() > 0 ? rows.get(0) : new ArrayList<String>();
    }

    public void setTempUserOrder(List<String> order) {
        insertOrder(TABLE_TEMP_USER_ORDER, order);
    }

    public List<String> getTempUserOrderID(String orderNo) {
        return orderByNo(TABLE_TEMP_USER_ORDER, orderNo);
    }

    public void setTempUserOrderDetail(List<String> detail) {
        insertOrderDetail(TABLE_TEMP_USER_ORDER_DETAIL, detail);
    }

    public List<List<String>> getTempUserOrderAll(String customerId, String orderNo) {
        // Both user_id and order_no must match.
        return rows(this.getReadableDatabase().query(TABLE_TEMP_USER_ORDER, null,
                "user_id=? AND order_no=?", new String[]{customerId, orderNo}, null, null, KEY_ID));
    }

    public List<List<String>> getTempUserOrderDetail(String headerId, String opId) {
        // headerId is compared with a detail's order_id text (detail item 0) and opId with its
        // operator_id (item 1).
        return rows(this.getReadableDatabase().query(TABLE_TEMP_USER_ORDER_DETAIL, null,
                "order_id=? AND operator_id=?", new String[]{headerId, opId}, null, null, KEY_ID));
    }

    public void deleteTempUserOrder() {
        // Clears both temp tables together so no detail outlives its header.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TEMP_USER_ORDER, null, null);
        db.delete(TABLE_TEMP_USER_ORDER_DETAIL, null, null);
    }

    public void setUserOrder(List<String> order) {
        insertOrder(TABLE_USER_ORDER, order);
    }

    public List<List<String>> getUserOrder() {
        // Every main order header, oldest first.
        return rows(this.getReadableDatabase().query(TABLE_USER_ORDER, null, null, null, null, null, KEY_ID));
    }

    public List<String> getUserOrderID(String orderNo) {
        return orderByNo(TABLE_USER_ORDER, orderNo);
    }

    /** The order orderNo; idOrUserId is either its local id or its user id. */
    public List<List<String>> getUserOrderAll(String idOrUserId, String orderNo) {
        // Example: idOrUserId "7" with order_no "A1" returns rows whose id is 7 or whose user_id
        // is "7", as long as order_no is "A1"; more than one row can match.
        return rows(this.getReadableDatabase().query(TABLE_USER_ORDER, null,
                "(id=? OR user_id=?) AND order_no=?", new String[]{idOrUserId, idOrUserId, orderNo},
                null, null, KEY_ID));
    }

    public void setUserOrderDetail(List<String> detail) {
        insertOrderDetail(TABLE_USER_ORDER_DETAIL, detail);
    }

    public List<List<String>> getUserOrderDetail(String headerId, String opId) {
        return rows(this.getReadableDatabase().query(TABLE_USER_ORDER_DETAIL, null,
                "order_id=? AND operator_id=?", new String[]{headerId, opId}, null, null, KEY_ID));
    }

    /** [status, order number, download status]. */
    public void UpdateUserOrder(String orderNo, List<String> data) {
        // data needs three items; every main-table row with that order_no is updated, and the temp
        // table is left as is.
        ContentValues values = new ContentValues();
        values.put("status", data.get(0));
        values.put("order_number", data.get(1));
        values.put("download_status", data.get(2));
        this.getWritableDatabase().update(TABLE_USER_ORDER, values, "order_no=?", new String[]{orderNo});
    }

    /**
     * [collected, overdue, remarks]. The preview screen calls this while the order is still the
     * temporary one and copies it to the main table afterwards, so both tables are updated.
     */
    public void UpdateUserOrderCollectionAmt(String orderNo, List<String> data) {
        ContentValues values = new ContentValues();
        values.put("collected", data.get(0));
        values.put("overdue", data.get(1));
        values.put("remarks", data.get(2));
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_TEMP_USER_ORDER, values, "order_no=?", new String[]{orderNo});
        // An order number absent from one of the tables simply changes no rows there.
        db.update(TABLE_USER_ORDER, values, "order_no=?", new String[]{orderNo});
    }

    public void resetOrderReport() {
        // Clears the main order headers and details only; temp orders stay.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER_ORDER, null, null);
        db.delete(TABLE_USER_ORDER_DETAIL, null, null);
    }

    // ---------------------------------------------------------------- pins

    public String getPinsQty(String opId, String price) {
        // COUNT(*) always yields exactly one row, so moveToFirst can't fail. Example: five fresh
        // pins for that operator and amount give "5"; none give "0".
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_PINS
                + " WHERE opid=? AND amount=? AND status=?", new String[]{opId, price, PIN_FRESH});
        cursor.moveToFirst();
        String count = cursor.getString(0);
        cursor.close();
        return count;
    }

    public boolean VALIDATE_STOCK_OPERATOR(String opId, String price, String qty) {
        // Example: five fresh pins and qty "3" give 5 >= 3, true; qty "6" gives false. A qty that
        // isn't a whole number throws NumberFormatException.
        return Integer.parseInt(getPinsQty(opId, price)) >= Integer.parseInt(qty);
    }

    /** Up to qty fresh pins: [pin_number, serial_number, pinid, batch, validity, print_pin_number]. */
    public List<List<String>> getPinNumber(String opId, String price, String qty) {
        // qty is the SQL LIMIT and rows are ordered by local id, so the oldest fresh pins come
        // first and fewer come back when stock is short; reading does not mark them used.
        return rows(this.getReadableDatabase().query(TABLE_PINS, new String[]{KEY_PIN_NUMBER,
                        KEY_SERIAL_NUMBER, KEY_PINID, KEY_BATCH, KEY_VALIDITY, KEY_PRINT_PIN_NUMBER},
                "opid=? AND amount=? AND status=?", new String[]{opId, price, PIN_FRESH}, null, null,
                KEY_ID, qty));
    }

    public List<String> getPinId(String opId, String price, String qty) {
        List<String> ids = new ArrayList<>();
        // Same filter, order and limit as getPinNumber, so with unchanged stock both return the
        // same pins in the same order.
        for (List<String> row : rows(this.getReadableDatabase().query(TABLE_PINS, new String[]{KEY_PINID},
                "opid=? AND amount=? AND status=?", new String[]{opId, price, PIN_FRESH}, null, null,
                KEY_ID, qty))) {
            ids.add(row.get(0));
        }
        return ids;
    }

    public void pinstatusUpdate(String pinNumber) {
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, PIN_USED);
        // Marks every row with that pin number used; those pins leave the stock counts and join
        // getUsedPinSerialList.
        this.getWritableDatabase().update(TABLE_PINS, values, "pin_number=?", new String[]{pinNumber});
    }

    public List<List<String>> getPinsList() {
        // Rows [local id, pinid, serial_number, pin_number, amount, opid, status, batch, validity,
        // print_pin_number], oldest first.
        return rows(this.getReadableDatabase().query(TABLE_PINS, null, null, null, null, null, KEY_ID));
    }

    /** One row per operator, amount and status: the pin columns, then the count at [10]. */
    public List<List<String>> getPinsListtemp() {
        // SQLite fills the columns that aren't grouped from one row of each group. Example: 3
        // fresh and 2 used pins of one operator and amount give two rows, counts "3" and "2",
        // fresh first because of the text order.
        return rows(this.getReadableDatabase().rawQuery("SELECT *, COUNT(*) FROM " + TABLE_PINS
                + " GROUP BY opid, amount, status ORDER BY opid, amount, status", null));
    }

    public List<String> getUsedPinSerialList() {
        List<String> serials = new ArrayList<>();
        // Serial numbers of used pins, oldest first.
        for (List<String> row : rows(this.getReadableDatabase().query(TABLE_PINS,
                new String[]{KEY_SERIAL_NUMBER}, "status=?", new String[]{PIN_USED}, null, null, KEY_ID))) {
            serials.add(row.get(0));
        }
        return serials;
    }

    public String getUsedPinSerial() {
        // Example: used serials S1 and S2 give "S1,S2"; no used pins give ''.
        return TextUtils.join(",", getUsedPinSerialList());
    }

    public void deleteSoldPin(String serial) {
        // Removes every pin with that serial, whatever its status.
        this.getWritableDatabase().delete(TABLE_PINS, "serial_number=?", new String[]{serial});
    }

    public void DeletePinTableApp() {
        // Empties the whole pin stock, including used pins that getUsedPinSerial would otherwise
        // still list.
        this.getWritableDatabase().delete(TABLE_PINS, null, null);
    }

    // ---------------------------------------------------------------- reprint

    public void deletReprintTable() {
        this.getWritableDatabase().delete(TABLE_REPRINT, null, null);
    }

    public void setRePrintPins(String pin, String serial, String pinId, String instruction,
                               String validity, String printPin, String dateTime, String voucherUrl,
                               String price) {
        // Appends one row per printed pin; the parameters map one to one onto the reprint columns,
        // price last.
        ContentValues values = new ContentValues();
        values.put(KEY_PIN_NUMBER, pin);
        values.put(KEY_SERIAL_NUMBER, serial);
        values.put(KEY_PINID, pinId);
        values.put(KEY_INSTRUCTION, instruction);
        values.put(KEY_VALIDITY, validity);
        values.put(KEY_PRINT_PIN_NUMBER, printPin);
        values.put(KEY_DATE_TIME, dateTime);
        values.put(KEY_VOUCHER_URL, voucherUrl);
        values.put(KEY_PRICE, price);
        this.getWritableDatabase().insert(TABLE_REPRINT, null, values);
    }

    /** Rows [key, pin, serial, pin id, instruction, validity, print pin, date-time, voucher url, price]. */
    public List<List<String>> getReprintPinsList() {
        return rows(this.getReadableDatabase().query(TABLE_REPRINT, null, null, null, null, null, KEY_ID));
    }

    // ---------------------------------------------------------------- notifications

    /** Rows [id, title, message, image, type, date-time, status ("0" unread, "1" read)]. */
    public List<List<String>> getNotification() {
        // Newest first, by descending local id.
        return rows(this.getReadableDatabase().query(TABLE_NOTIFICATION, null, null, null, null, null,
                KEY_ID + " DESC"));
    }

    public void editNotification(String id) {
        ContentValues values = new ContentValues();
        // Marks the row with that local id as read; an unknown id changes nothing.
        values.put(KEY_STATUS, "1");
        this.getWritableDatabase().update(TABLE_NOTIFICATION, values, KEY_ID + "=?", new String[]{id});
    }

    public void deleteAllNotifications() {
        this.getWritableDatabase().delete(TABLE_NOTIFICATION, null, null);
    }

    // ---------------------------------------------------------------- misc

    public static boolean isConnectingToInternet(Context context) {
        // true only when an active network exists and reports itself connected; a missing
        // ConnectivityManager or no active network gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }

    public static void sendSMS(String number, String body, Context context) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = new ArrayList<>();
            // The body is cut into pieces of 153 characters, the room a concatenated GSM-7 segment
            // leaves after its header. Example: 320 characters give pieces of 153, 153 and 14,
            // sent as one multipart message; 153 or fewer go as one plain message.
            for (int i = 0; i < body.length(); i += 153) parts.add(body.substring(i, Math.min(body.length(), i + 153)));
            if (parts.size() > 1) {
                smsManager.sendMultipartTextMessage(number, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(number, null, body, null, null);
            }
        } catch (Exception e) {
            // Any exception, a null body included, is logged and not rethrown, so the caller gets
            // no sign of failure.
            Log.e(TAG, "sendSMS: " + e.getMessage());
        }
    }

    public static long createRandomInteger(int aStart, long aEnd, Random aRandom) {
        // nextDouble lies in [0, 1), so fraction runs from 0 to range - 1 and the result from
        // aStart to aEnd inclusive. Example: aStart 1000 and aEnd 9999 give range 9000; a draw of
        // 0.5 gives 4500 + 1000 = 5500.
        long range = aEnd - (long) aStart + 1;
        long fraction = (long) (range * aRandom.nextDouble());
        return fraction + (long) aStart;
    }

    public String randomAlphaNumeric() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Eight characters drawn independently from 26 capital letters and 10 digits, so 36^8
        // possible strings, with a new Random on each call.
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

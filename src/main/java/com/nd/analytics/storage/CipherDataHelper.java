/*
 * Stores analytics event records in an encrypted SQLite table through SQLCipher and reads them
 * back as typed entities for upload. getInstance builds one shared helper. It loads the native
 * libraries first and switches to a new database name when the stored one cannot be opened. insert
 * and insertAll only queue records and start a background task. insertRecord writes one row,
 * packing type-specific fields into JSON in extra_new, and may trigger a quick upload when a
 * group's row count reaches the configured limit. query reads up to 200 rows of one event group,
 * skipping groups that tableEnabled marks empty. deleteEntities removes rows by rowid.
 */
package com.nd.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.common.utils.SPSecuredUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsRecord;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.analytics.sdk.core.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 数据库交互取数层
 */

public class CipherDataHelper extends SQLiteOpenHelper {

    /**
     * Column names of table_analytics in schema order. createTables, insertRecord and queryRecords
     * all read this list by position 0 to 8, so inserting or reordering an entry changes which
     * column each index refers to.
     */
    private static final List<String> COLUMNS = new ArrayList<>();

    /**
     * Records waiting to be written. enqueue offers to it from any caller thread, and the
     * concurrent queue allows this without taking the helper's lock.
     */
    ConcurrentLinkedQueue<PendingEntity> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set to true by enqueue before it starts a FlushTask. While it is true, further enqueue calls
     * only add to pendingQueue and start no new task.
     */
    boolean flushing = false;
    //记录各类事件是否还有可上传的数据
    private Map<String, Boolean> tableEnabled = new ConcurrentHashMap<>();

    static {
        // The order of these calls fixes the positional indexes used elsewhere: session_id is
        // index 0 and extra_new is index 8.
        COLUMNS.add("session_id");
        COLUMNS.add("event_id");
        COLUMNS.add("identity_code");
        COLUMNS.add("target");
        COLUMNS.add("extra");
        COLUMNS.add("begin_time");
        COLUMNS.add("end_time");
        COLUMNS.add("category");
        COLUMNS.add("extra_new");
    }


    /**
     * Characters of the SQLCipher key. getPassword turns them into a String on first use and
     * caches it in password.
     */
    private final char[] passwordChars = "DB_PASSWORD_PLACEHOLDER".toCharArray();

    /**
     * volatile so that the unsynchronized null check in getInstance sees a fully constructed
     * helper published by another thread.
     */
    private static volatile CipherDataHelper instance;
    /**
     * Makes SQLiteDatabase.loadLibs run once per process. It is read and written only inside
     * blocks synchronized on the class, in getInstance and loadLibs.
     */
    private static boolean dbLibsLoaded = false;
    /**
     * Cached key string, filled lazily by getPassword.
     */
    private String password;

    /**
     * Context given at construction. It is used for logging, loading libraries and reaching
     * AnalyticsDatabaseHelper.
     */
    Context appContext;

    /**
     * Forwards to SQLiteOpenHelper. The version given here decides whether onCreate or onUpgrade
     * runs when the database is first opened.
     */
    private CipherDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        appContext = context;
    }

    private CipherDataHelper(Context context, String dbName) {
        // Version 4: an existing database stored at a lower version goes through onUpgrade, which
        // adds extra_new when oldVersion is below 4.
        this(context, dbName, null, 4);
    }

    /**
     * Double-checked lazy singleton. The name comes from secured preferences and defaults to
     * "AnalyticsCipherDB". The candidate helper is probed by opening it readable with the key. If
     * that throws or yields null, a helper on "AnalyticsCipherDB_new" is used instead, and that
     * name is saved.
     */
    public static CipherDataHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CipherDataHelper.class) {
                // SQLCipher needs its native libraries before any database is opened, so they load
                // here before the probe below.
                if (!dbLibsLoaded) {
                    SQLiteDatabase.loadLibs(context);
                    Logger2.info(context, "NdAnalytics", "AnalyticsCipherDataHelper.getInstance SQLiteDatabase.loadLibs");
                    dbLibsLoaded = true;
                }
                if (instance == null) {
                    String dbName = SPSecuredUtils.getString(context, "nd_analytics_shared", "db_name", "AnalyticsCipherDB", false);
                    Logger2.info(context, "NdAnalytics", "AnalyticsCipherDataHelper dbName:" + dbName);
                    CipherDataHelper helper = new CipherDataHelper(context, dbName);
                    SQLiteDatabase db = null;

                    try {
                        // Opening the database here can run onCreate or onUpgrade, so table
                        // creation and the SyncTask in deleteDatabase may happen inside this call
                        // on first launch.
                        db = helper.databaseExists();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // A null db covers both a null return and the exception caught above. The
                    // fallback helper is not probed, so its file is created on its first open.
                    if (db == null) {
                        helper = new CipherDataHelper(context, "AnalyticsCipherDB_new");
                        Logger2.info(context, "NdAnalytics", "AnalyticsCipherDataHelper dbName:AnalyticsCipherDB_new");
                        // Saving the fallback name means the next process start reads it at the
                        // getString call above and opens the new database directly.
                        SPSecuredUtils.putString(context, "nd_analytics_shared", "db_name", "AnalyticsCipherDB_new");
                    }

                    // Assigned only after the database name is final, so threads passing the outer
                    // null check never see the discarded first helper.
                    instance = helper;
                }
            }
        }
        return instance;
    }

    /**
     * Same once-only library load as in getInstance, for callers that already hold an instance. It
     * locks the class so both paths share dbLibsLoaded.
     */
    public void loadLibs() {
        synchronized (CipherDataHelper.class) {
            if (!dbLibsLoaded) {
                SQLiteDatabase.loadLibs(appContext);
                Logger2.info(appContext, "NdAnalytics", "SQLiteDatabase.loadLibs init");
                dbLibsLoaded = true;
            }
        }
    }

    /**
     * Returns the readable database opened with the cached key. getInstance treats a null or a
     * thrown exception as an unusable file, and insertRecord and queryRecords run their read
     * queries through it.
     */
    private SQLiteDatabase databaseExists() {
        return getReadableDatabase(getPassword());
    }

    /**
     * Only when AnalyticsDatabaseHelper reports that its database exists is a SyncTask holding
     * this helper passed to that helper's query method. This method removes no file itself.
     */
    public void deleteDatabase() {
        AnalyticsDatabaseHelper analyticsDatabaseHelper = AnalyticsDatabaseHelper.getInstance(appContext);
        if (analyticsDatabaseHelper.databaseExists()) {
            AnalyticsDatabaseHelper.getInstance(appContext).query(new SyncTask(this));
        }
    }

    /**
     * Runs only when the encrypted file is first created. It builds table_analytics, then starts
     * the SyncTask through deleteDatabase. Inside getInstance this happens before the helper is
     * assigned to instance.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        deleteDatabase();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.info(appContext, "NdAnalytics", "数据库版本更新:" + oldVersion + "->" + newVersion);
        // Databases stored below version 4 get extra_new added here. Fresh databases already have
        // it from createTables. A failure, such as SQLite rejecting a duplicate column, is logged
        // and swallowed, so opening continues.
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE table_analytics ADD COLUMN extra_new text not null default ''");
                Logger2.info(appContext, "NdAnalytics", "新增extra_new字段成功");
            } catch (Exception e) {
                Logger2.error(appContext, "NdAnalytics", e.getMessage());
            }

        }
    }

    /**
     * Unknown keys default to true, so the first query for any label reaches the database.
     * setTableEnabled only writes the keys log_event, error and common_event. Any other label,
     * such as page_view, never has an entry and always reads true.
     */
    private boolean isTableEnabled(String eventId) {
        if (tableEnabled.containsKey(eventId)) {
            return tableEnabled.get(eventId);
        } else {
            return true;
        }
    }

    /**
     * 将 String 空值转换为 "" 字符串
     *
     * @param param 参数
     */
    private String nullToEmpty(String param) {
        // TextUtils.isEmpty treats null and "" alike, so the columns declared not null never
        // receive null from insertRecord.
        return TextUtils.isEmpty(param) ? "" : param;
    }


    public void deleteEntities(List<BaseSingleEntity> list) {
        // Rows are matched by each entity's recordId, which insertRecord or queryRecords set from
        // the SQLite rowid.
        deleteByRowIds("table_analytics", list);

    }

    /**
     * Joins the record ids with commas into one IN list. For example, ids 3, 7 and 12 give "delete
     * from table_analytics where rowid in(3,7,12)". A null or empty list does nothing. Failures
     * are printed and swallowed, so the caller is not told whether rows were removed.
     */
    private void deleteByRowIds(String tableName, List<BaseSingleEntity> entityList) {
        if (entityList != null && entityList.size() > 0) {
            String recordIds = "";
            for (BaseSingleEntity entity : entityList) {
                if (recordIds.length() > 0) {
                    recordIds += ",";
                }
                recordIds += (entity.getRecordId());
            }

            String sqlDel = "delete from "
                    + tableName
                    + " where rowid in" + "("
                    + recordIds
                    + ")";
            Logger2.info(appContext, "NdAnalytics", "sqlDel=" + sqlDel);
            // Takes the helper's lock so a delete does not interleave with insertRecord or
            // queryRecords.
            synchronized (this) {
                try {
                    getWritableDb().execSQL(sqlDel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * id is an INTEGER PRIMARY KEY, which SQLite makes the rowid alias. Deleting by rowid and
     * ordering by id therefore refer to the same value. The column order here must match COLUMNS
     * indexes 0 to 8.
     */
    private void createTables(SQLiteDatabase db) {
        final List<String> columns = COLUMNS;
        String sqlNormalTab = "create table table_analytics(" +
                "id integer primary key autoincrement," +
                columns.get(0) + " varchar(50) not null default ''," +
                columns.get(1) + " varchar(36) not null default ''," +
                columns.get(2) + " varchar(50) not null default ''," +
                columns.get(3) + " varchar(255) not null default ''," +
                columns.get(4) + " varchar(255) not null default ''," +
                columns.get(5) + " integer not null default '0'," +
                columns.get(6) + " integer not null default '0'," +
                columns.get(7) + " varchar(32) not null default '',"
                + columns.get(8) + " text not null default '');";
        db.execSQL(sqlNormalTab);
    }


    /**
     * Builds the key string from passwordChars on the first call and returns the cached copy
     * afterwards. The helper lock makes concurrent first calls agree on one value.
     */
    private String getPassword() {
        synchronized (this) {
            if (!TextUtils.isEmpty(password)) {
                return password;
            } else {
                String ps = new String(passwordChars);
                password = ps;
                return ps;
            }
        }
    }


    /**
     * Only log_event and error have their own flags. Every other event id, including null and
     * labels passed by queryRecords such as page_view or "", is filed under common_event. For
     * example, inserting a page_view row sets common_event to true.
     */
    private void setTableEnabled(String eventId, boolean isEnabled) {
        if ("log_event".equals(eventId)
                || "error".equals(eventId)) {
            tableEnabled.put(eventId, isEnabled);
        } else {
            tableEnabled.put("common_event", isEnabled);
        }
    }


    public void insert(AnalyticsRecord entity) {
        // Wraps one record in a list so single and batch inserts share enqueue. Like insertAll, it
        // only queues, so no row exists yet when it returns.
        List<AnalyticsRecord> list = new ArrayList<>();
        list.add(entity);
        insertAll(list);
    }

    public void insertAll(List<AnalyticsRecord> list) {
        enqueue("table_analytics", list);
    }

    /**
     * Each record becomes a PendingEntity tagged with the table name. It is offered to
     * pendingQueue before the flushing check, so records are queued whether or not a task is
     * started. The caller that sees flushing false sets it and starts a FlushTask through
     * ThreadUtils.runOnSubThread.
     */
    private void enqueue(String tableName, List<AnalyticsRecord> records) {
        for (AnalyticsRecord record : records) {
            PendingEntity pendingEntity = new PendingEntity(tableName, record);
            pendingQueue.offer(pendingEntity);
        }
        if (flushing) {
            return;
        }
        flushing = true;
        FlushTask task = new FlushTask(this);
        ThreadUtils.runOnSubThread(task);
    }

    /**
     * 数据入库
     *
     * @param tableName 表名
     * @param entity    数据源
     */
    int insertRecord(String tableName, BaseSingleEntity entity) {
        String eventId = entity.getEventId();

        String target;
        String extra;
        long endTime = 0;
        // Type-specific fields are gathered into extraMap next to the entity's own extra string
        // and later serialized into extra_new. The extra column itself is always written as "".
        extra = entity.getExtra();
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("extra", extra);
        // A null event id becomes "" so the string switch below does not throw and falls to
        // default.
        if (eventId == null) {
            eventId = "";
        }
        // Precondition: the entity's class must match its event id. A mismatch makes the cast
        // throw ClassCastException, and since this switch sits outside the try below, the
        // exception reaches the caller and no callback is invoked.
        switch (eventId) {
            case "page_view": {
                PageViewEntity pageViewEntity = (PageViewEntity) entity;

                target = pageViewEntity.getTarget();
                // Only page_view records an end time. All other events store 0.
                endTime = pageViewEntity.getEndTime();
                extraMap.put("duration", pageViewEntity.getDuration());
                break;
            }
            case "error": {
                ExceptionEntity exceptionEntity = (ExceptionEntity) entity;
                target = exceptionEntity.getTarget();
                extraMap.put("errorType", exceptionEntity.getErrorType());
                extraMap.put("extSdk", exceptionEntity.getExtSdk());
                extraMap.put("logLevel", exceptionEntity.getLogLevel());
                break;
            }
            case "login_user": {
                LoginEntity loginEntity = (LoginEntity) entity;
                target = loginEntity.getTarget();
                break;
            }
            case "reg_user": {
                RegisterEntity registerEntity = (RegisterEntity) entity;
                target = registerEntity.getTarget();
                String source = registerEntity.getSource();
                extraMap.put("source", source);
                break;
            }
            case "in_app_purchase": {
                PurchaseEntity purchaseEntity = (PurchaseEntity) entity;
                target = purchaseEntity.getTarget();
                String userId = purchaseEntity.getUserId();
                String purchaseType = purchaseEntity.getPurchaseType();
                String amount = purchaseEntity.getAmount();
                extraMap.put("userId", userId);
                extraMap.put("purchaseType", purchaseType);
                extraMap.put("amount", amount);
                break;
            }
            case "log_event":
            case "standard_event":
            case "advanced_event": {
                CustomEntity customEntity = (CustomEntity) entity;
                target = customEntity.getTarget();
                String eventName = customEntity.getEventName();
                extraMap.put("eventName", eventName);
                break;
            }
            // Unknown ids still get a row, with an empty target and extra_new holding only extra
            // and extSid.
            default:
                target = "";
                break;

        }
        extraMap.put("extSid", entity.getExtSid());
        // For example, a reg_user with extra "a" and source "web" stores a JSON object with keys
        // extra, source and extSid. JSONObject does not fix the key order.
        extra = new JSONObject(extraMap).toString();
        String sessionId = entity.getSessionId();
        String identityCode = entity.getIdentityCode();
        long beginTime = entity.getBeginTime();
        String category = entity.getCategory();

        // Stored as the text "null". queryRecords maps that text back to null, so a null category
        // survives the round trip.
        if (category == null) {
            category = "null";
        }

        synchronized (this) {
            Cursor cursor = null;
            try {
                ContentValues values = new ContentValues();
                final List<String> columns = COLUMNS;
                values.put(columns.get(0), nullToEmpty(sessionId));
                values.put(columns.get(1), nullToEmpty(eventId));
                values.put(columns.get(2), nullToEmpty(identityCode));
                values.put(columns.get(3), nullToEmpty(target));
                values.put(columns.get(4), "");
                values.put(columns.get(5), beginTime);
                values.put(columns.get(6), endTime);
                values.put(columns.get(7), nullToEmpty(category));
                values.put(columns.get(8), nullToEmpty(extra));

                // SQLiteDatabase.insert returns the new rowid, or -1 when the row is rejected. The
                // id is stored on the entity so deleteEntities can find the row later.
                long recordId = getWritableDb().insert(tableName, null, values);
                entity.setRecordId(recordId);
                // Re-enables the event's group so query reads the database again after an earlier
                // empty result.
                setTableEnabled(eventId, true);
                Logger2.info(appContext, "NdAnalytics", "table=" + tableName + ",recordId=" + entity.getRecordId());

                // An entity with a callback gets result 0 and returns at once, skipping the count
                // below, so such inserts never trigger quickUpload.
                if (entity != null && entity.hasCallback()) {
                    if (entity.getCallback() != null) {

                        entity.getCallback().onResult(0, null);
                        return 0;
                    }
                }

                // 统计同类事件的记录数，达到上限时触发上传
                StringBuffer sqlBuffer = new StringBuffer();
                // The count is taken after the insert. With a trigger limit of 50, the 50th row in
                // the group calls quickUpload, and so does every later insert while 50 or more
                // rows remain.
                sqlBuffer.append("select count(id) from ").append(tableName);
                String tempEvent;
                if ("log_event".equals(eventId) || "error".equals(eventId)) {
                    tempEvent = eventId;
                } else {
                    tempEvent = "common_event";
                }

                // error and log_event are each counted alone. Every other event id shares one
                // common count, matching setTableEnabled and the common_event filter in
                // queryRecords.
                if ("log_event".equals(eventId) || "error".equals(eventId)) {
                    sqlBuffer.append(" where event_id = '").append(eventId).append("'");
                } else {
                    sqlBuffer.append(" where event_id != '").append("log_event").append("'");
                    sqlBuffer.append(" and event_id != '").append("error").append("'");
                }

                String sqlCount = sqlBuffer.toString();
                cursor = databaseExists().rawQuery(sqlCount, null);
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                Logger2.info(appContext, "NdAnalytics", "sql=" + sqlCount + ",count=" + count);
                if (count >= AnalyticsManager.getInstance().getMaxTriggerUpload()) {
                    AnalyticsManager.getInstance().quickUpload(appContext, tempEvent);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                if (entity != null && entity.hasCallback()) {
                    if (entity.getCallback() != null) {

                        entity.getCallback().onResult(1, null);
                    }
                }
                return 1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * 查询一定数量的记录
     *
     * @param tableName  表名
     * @param labelEvent 事件类别
     */
    private List<BaseSingleEntity> queryRecords(String tableName, String labelEvent) {

        // Holds the helper lock for the whole read, so inserts and deletes wait until the cursor
        // is closed.
        synchronized (this) {
            StringBuffer stringBuffer = new StringBuffer();
            String sql;
            String[] selectionArgs = new String[]{};
            stringBuffer.append("select rowid, *");
            stringBuffer.append(" from ").append(tableName);
            // There are three filters. "common_event" excludes error and log_event rows. Any other
            // non-empty label matches event_id exactly through a bound argument. A null or ""
            // label applies no filter and returns every event type.
            if ("common_event".equals(labelEvent)) {
                stringBuffer.append(" where event_id != '").append("error").append("'");
                stringBuffer.append(" and event_id != '").append("log_event").append("'");
            } else if (!TextUtils.isEmpty(labelEvent)) {
                stringBuffer.append(" where event_id = ?");
                selectionArgs = new String[]{labelEvent};
            }
            // Oldest rows come first, at most 200 per call. "limit 0,200" means offset 0, count
            // 200.
            stringBuffer.append(" order by id asc limit 0,").append(200).append(";");
            sql = stringBuffer.toString();

            Cursor cursor = null;
            try {
                cursor = databaseExists().rawQuery(sql, selectionArgs);
                if (cursor == null || cursor.getCount() <= 0) {
                    Logger2.info(appContext, "NdAnalytics", "sql=" + sql + "#getCount=" + 0);
                    // Marks the group as empty, so query skips the database for it and returns
                    // null until the next insert into the group.
                    setTableEnabled(labelEvent, false);
                    // Returns null rather than an empty list. Because setTableEnabled files any
                    // label other than log_event and error under common_event, an empty result for
                    // page_view or an empty label also switches off common_event queries.
                    return null;
                } else {
                    Logger2.info(appContext, "NdAnalytics", "sql=" + sql + "#getCount=" + (cursor != null ? cursor.getCount() : 0));
                }

                List<BaseSingleEntity> list = new ArrayList<>();
                final List<String> columns = COLUMNS;
                // Column indexes are resolved once by name, so the extra leading rowid column does
                // not shift them.
                int sessionColIndex = cursor.getColumnIndex(columns.get(0));


                int eventColIndex = cursor.getColumnIndex(columns.get(1));
                int identityColIndex = cursor.getColumnIndex(columns.get(2));
                int targetColIndex = cursor.getColumnIndex(columns.get(3));
                int extraColIndex = cursor.getColumnIndex(columns.get(4));
                int beginTimeColIndex = cursor.getColumnIndex(columns.get(5));
                int endTimeColIndex = cursor.getColumnIndex(columns.get(6));
                int typeColIndex = cursor.getColumnIndex(columns.get(7));
                int extraNewColIndex = cursor.getColumnIndex(columns.get(8));

                while (cursor.moveToNext()) {
                    // Errors are caught per row, so a bad row is logged and skipped and the
                    // remaining rows still load.
                    try {
                        BaseSingleEntity baseSingleEntity;
                        // Column 0 is the rowid from "select rowid, *".
                        long recordId = cursor.getLong(0);


                        String sessionId = cursor.getString(sessionColIndex);

                        String eventId = cursor.getString(eventColIndex);
                        String target = cursor.getString(targetColIndex);
                        String extra = cursor.getString(extraColIndex);
                        String category = cursor.getString(typeColIndex);
                        String identityCode = cursor.getString(identityColIndex);
                        long beginTime = cursor.getLong(beginTimeColIndex);
                        String extraNew = cursor.getString(extraNewColIndex);

                        // extra 为空时取 extra_new 字段
                        if (TextUtils.isEmpty(extra)) {
                            // insertRecord always writes extra as "", so its rows take their JSON
                            // from extra_new. A non-empty extra column takes precedence.
                            extra = extraNew;
                        }


                        // Text dump of every column, used only for the log line below. Column 0 is
                        // read as an int and the rest as strings.
                        String record = "";
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            if (i == 0) {
                                record += (cursor.getColumnName(i)
                                        + "=" + cursor.getInt(i) + ",");
                            } else {
                                record += (cursor.getColumnName(i)
                                        + "=" + cursor.getString(i) + ",");
                            }
                        }
                        Logger2.info(appContext, "NdAnalytics", "record:" + record);

                        if (TextUtils.equals("null", category)) {
                            category = null;
                        }

                        // An empty session or identity falls back to the current ConstantParam
                        // value, not the one present when the row was written.
                        if (TextUtils.isEmpty(sessionId)) {
                            sessionId = ConstantParam.sessionId;
                        }

                        if (TextUtils.isEmpty(identityCode)) {
                            identityCode = ConstantParam.identityCode;
                        }

                        JSONObject extraObject;
                        // Unparseable JSON gives an empty object, so the opt calls below return
                        // their defaults. For example, a purchase's amount becomes "0".
                        try {
                            extraObject = new JSONObject(extra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            extraObject = new JSONObject();
                        }

                        switch (eventId) {
                            case "page_view": {
                                PageViewEntity pageViewEntity = new PageViewEntity();
                                baseSingleEntity = pageViewEntity;
                                long endTime = cursor.getLong(endTimeColIndex);
                                pageViewEntity.setTarget(target);
                                pageViewEntity.setEndTime(endTime);
                                pageViewEntity.setDuration(extraObject.optLong("duration", 0L));
                                break;
                            }
                            case "login_user": {
                                LoginEntity loginEntity = new LoginEntity();
                                baseSingleEntity = loginEntity;
                                loginEntity.setTarget(target);
                                break;
                            }
                            case "reg_user": {
                                RegisterEntity registerEntity = new RegisterEntity();
                                baseSingleEntity = registerEntity;
                                registerEntity.setTarget(target);
                                registerEntity.setSource(extraObject.optString("source", ""));
                                break;
                            }
                            case "in_app_purchase": {
                                PurchaseEntity purchaseEntity = new PurchaseEntity();
                                baseSingleEntity = purchaseEntity;
                                purchaseEntity.setTarget(target);
                                purchaseEntity.setUserId(extraObject.optString("userId", ""));
                                purchaseEntity.setPurchaseType(extraObject.optString("purchaseType", ""));
                                purchaseEntity.setAmount(extraObject.optString("amount", "0"));
                                break;
                            }
                            case "log_event":
                            case "standard_event":
                            case "advanced_event": {
                                CustomEntity customEntity = new CustomEntity();
                                baseSingleEntity = customEntity;
                                customEntity.setTarget(target);
                                customEntity.setEventName(extraObject.optString("eventName", ""));
                                break;
                            }
                            case "error": {
                                ExceptionEntity exceptionEntity = new ExceptionEntity();
                                baseSingleEntity = exceptionEntity;
                                exceptionEntity.setTarget(target);
                                // Defaults apply when the key is missing: errorType 2 and logLevel
                                // 0.
                                exceptionEntity.setErrorType(extraObject.optInt("errorType", 2));
                                exceptionEntity.setExtSdk(extraObject.optString("extSdk"));
                                exceptionEntity.setLogLevel(extraObject.optInt("logLevel", 0));
                                break;
                            }
                            // session_start, session_end and first_open have no branch in
                            // insertRecord, so their rows carry an empty target. Fixed targets,
                            // event names and categories are set here instead.
                            case "session_start": {
                                CustomEntity sessionStartEntity = new CustomEntity();
                                baseSingleEntity = sessionStartEntity;
                                sessionStartEntity.setTarget("sdk_start_session");
                                sessionStartEntity.setEventName("开始会话");
                                baseSingleEntity.setCategory("会话");
                                break;
                            }
                            case "session_end": {
                                CustomEntity sessionEndEntity = new CustomEntity();
                                baseSingleEntity = sessionEndEntity;
                                sessionEndEntity.setTarget("sdk_end_session");
                                sessionEndEntity.setEventName("结束会话");
                                baseSingleEntity.setCategory("会话");
                                break;
                            }
                            case "first_open": {
                                CustomEntity firstOpenEntity = new CustomEntity();
                                baseSingleEntity = firstOpenEntity;
                                firstOpenEntity.setTarget("sdk_first_open");
                                firstOpenEntity.setEventName("首次打开");
                                baseSingleEntity.setCategory("启动");
                                break;
                            }
                            default:
                                // Unknown ids are logged and left out of the returned list, though
                                // they still count toward the 200-row limit of this query.
                                baseSingleEntity = null;
                                break;
                        }

                        if (baseSingleEntity != null) {
                            baseSingleEntity.setRecordId(recordId);
                            baseSingleEntity.setEventId(eventId);
                            baseSingleEntity.setSessionId(sessionId);
                            baseSingleEntity.setIdentityCode(identityCode);
                            baseSingleEntity.setBeginTime(beginTime);
                            baseSingleEntity.setAppId(ConstantParam.app_id);
                            // 会话与首次打开事件保留上面设置的分类
                            if (!"first_open".equals(eventId) && !"session_start".equals(eventId)
                                    && !"session_end".equals(eventId)) {
                                baseSingleEntity.setCategory(category);
                            }
                            // extra gets back the caller's original string from the JSON, or "{}"
                            // when it is missing. extSid defaults to "".
                            baseSingleEntity.setExtra(extraObject.optString("extra", "{}"));
                            baseSingleEntity.setExtSid(extraObject.optString("extSid", ""));
                            list.add(baseSingleEntity);
                        } else {
                            Logger2.info(appContext, "NdAnalytics", "entity is null, eventId=" + eventId);
                        }
                    } catch (Exception e) {
                        Logger2.error(appContext, "NdAnalytics", e.getMessage());
                        e.printStackTrace();
                    }

                }
                return list;
            } catch (Exception e) {
                // A failure of the query itself or of the column lookups returns null without
                // changing tableEnabled, unlike the empty case above.
                Logger2.error(appContext, "NdAnalytics", e.getMessage());
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

    }

    /**
     * A group marked empty returns null without touching the database until insertRecord
     * re-enables it. A null result can mean a disabled group, no rows or a failed query.
     */
    public List<BaseSingleEntity> query(String labelEvent) {
        if (isTableEnabled(labelEvent)) {
            return queryRecords("table_analytics", labelEvent);
        } else {
            Logger2.debug(appContext, "NdAnalytics", "table_analytics表中没有数据不做" + labelEvent + "查询");
            return null;
        }
    }

    /**
     * Writable database opened with the same cached key, used for inserts and deletes.
     */
    private SQLiteDatabase getWritableDb() {
        return getWritableDatabase(getPassword());
    }
}

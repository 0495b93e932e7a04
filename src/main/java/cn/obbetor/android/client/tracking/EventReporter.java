/*
 * Buffers analytics events and uploads them in batches, using a local database as the backlog.
 * Each report call turns its arguments into a CallRecord and adds it to the in-memory
 * pendingRecords queue, then calls startUpload. startUpload starts at most one background round at
 * a time, guarded by the uploading flag. A round saves the queue to the database and reads up to a
 * configured number of rows. It adds any records queued since, and sends them all with a
 * DeviceInfo. A success callback deletes the rows read and starts the next round; an error
 * callback puts the in-memory records back and stops.
 */
package cn.obbetor.android.client.tracking;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.text.TextUtils;

import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.UploadRequester;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.UploadConfig;
import cn.obbetor.android.client.order.cache.LocationManager2;

import cn.obbetor.android.client.module.account.model.UserInfo;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 描述：事件记录上传到数据库或服务器，采用合并提交的方式
 */
public class EventReporter {

    /**
     * Shared between callers and the upload thread, and used as its own lock for every read and
     * change.
     */
    private static List<CallRecord> pendingRecords = new ArrayList();
    /**
     * Rows read by the latest round; a success callback deletes exactly these. flushPending
     * empties this list, and each round replaces it with a new query result.
     */
    private static List<CallRecord> dbRecords;

    /**
     * True from when startUpload schedules a round until that round's success or error callback
     * runs. While it is true, startUpload schedules nothing, so records added meanwhile wait in
     * the queue.
     */
    private static boolean uploading;

    /**
     * Built lazily on the first round that has records, then reused, so its fields reflect the
     * session at that moment.
     */
    private static DeviceInfo deviceInfo;

    static void clearUploadedRecords() {
        deleteLoadedRecords();
    }

    static void resumeUpload() {
        startUpload();
    }

    /**
     * The record's user name slot gets the user's id, not a name. The phone and address fall back
     * to empty strings when there is no session or no preferred address. action may be null.
     */
    private static void addRecord(String region, String type, String tag, String page, String action) {

        UserInfo userInfo = UserSession.getUserInfo();
        String userName = "";
        String userPhone = "";
        if (userInfo != null) {
            userName = userInfo.userId;
            userPhone = userInfo.phone;
        }
        AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
        String address = addressInfo != null ? addressInfo.address : "";
        CallRecord record = CallRecord.create(userName, userPhone, address, tag, page).setCategory(region)
                .setSubCategory(type).setDetail(action);

        // Locked because uploadBatch reads and clears this list on the worker thread.
        synchronized (pendingRecords) {
            pendingRecords.add(record);
        }

        startUpload();
    }

    /**
     * Static synchronized, so the check and the setting of uploading cannot interleave between two
     * callers.
     */
    private static synchronized void startUpload() {
        // Before app initialization, records stay queued until a later report or resumeUpload
        // call.
        if (!AppHelper.isInitialized()) {
            return;
        }

        if (pendingRecords.size() > 0 && !uploading) {

            uploading = true;
            // A one-thread pool shut down right after the task is submitted; the task still runs,
            // then the thread exits.
            ExecutorService singleExecutor = Executors.newFixedThreadPool(1);
            singleExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    Logger.d("continueUpload", "继续开始上传...");
                    uploadBatch();
                }
            });
            singleExecutor.shutdown();

        } else {
            Logger.d("continueUpload", "暂停上传...");
        }
    }

    /**
     * Saves the queued records in one transaction and empties the queue only after all of them are
     * saved. Null entries are skipped.
     */
    public static void flushPending() {
        ActiveAndroid.beginTransaction();
        try {
            synchronized (pendingRecords) {
                for (CallRecord record : pendingRecords) {
                    if (record != null) {
                        record.save();
                    }
                }
                pendingRecords.clear();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        // Only the list is cleared, not the rows it names.
        if (dbRecords != null) {
            dbRecords.clear();
        }
    }

    /**
     * Runs on the upload thread started by startUpload. It must flush first, so that queued
     * records land in the database before the query reads it.
     */
    private static void uploadBatch() {
        flushPending();
        // Used when no UploadConfig is cached.
        int limit = 1000;
        UploadConfig uploadConfig = (UploadConfig) ConfigManager.getInstance().getCached(UploadConfig.class);
        if (uploadConfig != null) limit = uploadConfig.getBatchLimit();


        // No ordering is given, so this takes whichever limit rows the query returns. Any rows
        // beyond the limit stay for a later round.
        dbRecords = new Select().from(CallRecord.class).limit(limit).execute();

        List<CallRecord> uploadRecords = new ArrayList<>();
        if (dbRecords != null && dbRecords.size() > 0) {
            uploadRecords.addAll(dbRecords);
        }
        // Non-empty only if the flush failed or records were queued after it. These are sent but
        // are not in dbRecords, so they are taken out of the queue here and put back only on error.
        final List<CallRecord> sentPending = new ArrayList<>();
        synchronized (pendingRecords) {
            if (pendingRecords != null && pendingRecords.size() > 0) {
                sentPending.addAll(pendingRecords);
                pendingRecords.clear();
            }
        }
        uploadRecords.addAll(sentPending);
        if (uploadRecords.size() <= 0) {
            return;
        }

        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        // Batch mode needs both an allowed batch size and the release environment; otherwise
        // useBatch is false.
        boolean useBatch = UploadConfig.isBatchSizeAllowed(uploadRecords.size()) && UrlConfig.isReleaseEnvironment();
        // On an error the flag is cleared and taken records are queued again; only a successful
        // response triggers the cleanup and the next round.
        UploadRequester.upload(uploadRecords, deviceInfo, useBatch, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Deletes only the rows read by this round. The in-memory records sent with them
                // were never saved, so nothing is left of them after success.
                clearUploadedRecords();

                uploading = false;

                Logger.d("continueUpload", "上传完成 继续开始上传...");

                // A new round starts only if records were queued while this one was in flight.
                // Otherwise the remaining database rows wait for the next report.
                resumeUpload();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                synchronized (pendingRecords) {
                    // Inserted at the front, so they stay ahead of records queued during the
                    // request and keep their original order.
                    pendingRecords.addAll(0, sentPending);
                }
                uploading = false;
            }
        });

        uploadRecords.clear();
    }

    /**
     * Does nothing until a round has loaded rows. If a delete throws, the transaction is never
     * marked successful, so endTransaction rolls it back and the list is kept.
     */
    private static void deleteLoadedRecords() {
        if (dbRecords == null) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            for (CallRecord record : dbRecords) {
                record.delete();
            }
            dbRecords.clear();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Its first two arguments become the record's tag and page, and region and type are left
     * empty. The tag and page helpers below rely on this mapping.
     */
    public static void report(String region, String type, ReportParams params) {
        submit("", "", region, type, params);
    }

    public static void report(String region, String type) {
        report(region, type, new ReportParams());
    }

    public static void report(String region, String type, String tag, String page) {
        // With an empty ReportParams, no field is set, so the record's detail is null.
        submit(region, type, tag, page, new ReportParams());
    }

    /**
     * 上报数据
     */
    private static void submit(String region, String type, String tag, String page, ReportParams params) {

        // Recording stops only when a cached config says disabled; with no cached config, events
        // are still recorded.
        UploadConfig uploadConfig = (UploadConfig) ConfigManager.getInstance().getCached(UploadConfig.class);
        if (uploadConfig != null && !uploadConfig.isEnabled()) {
            return;
        }

        String action = null;
        // Rebuilding through the Builder drops empty strings, because its setters ignore them.
        // Only the twenty fields listed are copied; actId, deviceToken, action, timestamp, appKey
        // and appVersion are left out. For example, eventId "" with state "1" gives null eventId
        // and state "1".
        ReportParams finalParams =
                ReportParams.Builder.create().setName(params.name).setCount(params.count).setMsgId(params.msgId)
                        .setEventId(params.eventId).setConfirm(params.confirm).setBookingId(params.bookingId)
                        .setOrderTime(params.orderTime).setContent(params.content).setVerify(params.verify)
                        .setCode(params.code).setSec(params.sec).setType(params.type).setState(params.state)
                        .setIndex(params.index).setSelectValue(params.selectValue).setFee(params.fee)
                        .setDefaultValue(params.defaultValue).setSelected(params.selected)
                        .setCurrentValue(params.currentValue).setCustomFee(params.customFee).build();
        // The detail stays null unless at least one copied field holds text. Otherwise it is the
        // JSON text of finalParams.
        if (!TextUtils.isEmpty(finalParams.count)
                || (!TextUtils.isEmpty(finalParams.msgId))
                || (!TextUtils.isEmpty(finalParams.eventId))
                || (!TextUtils.isEmpty(finalParams.name))
                || (!TextUtils.isEmpty(finalParams.confirm))
                || (!TextUtils.isEmpty(finalParams.bookingId))
                || (!TextUtils.isEmpty(finalParams.orderTime))
                || (!TextUtils.isEmpty(finalParams.content))
                || (!TextUtils.isEmpty(finalParams.verify))
                || (!TextUtils.isEmpty(finalParams.code))
                || (!TextUtils.isEmpty(finalParams.sec))
                || (!TextUtils.isEmpty(finalParams.type))
                || (!TextUtils.isEmpty(finalParams.state))
                || (!TextUtils.isEmpty(finalParams.index))
                || (!TextUtils.isEmpty(finalParams.selectValue))
                || (!TextUtils.isEmpty(finalParams.fee))
                || (!TextUtils.isEmpty(finalParams.defaultValue))
                || (!TextUtils.isEmpty(finalParams.customFee))
                || (!TextUtils.isEmpty(finalParams.selected))
                || (!TextUtils.isEmpty(finalParams.currentValue))) {
            action = finalParams.toString();
        }
        addRecord(region, type, tag, page, action);
    }

    public static void reportEventId(String tag, String page, String eventId) {
        // The tag and page go through report, which sends them with empty region and type.
        report(tag, page, ReportParams.Builder.create().setEventId(eventId).build());
    }

    public static void reportSelectValue(String region, String type, String tag, String page, String selectValue) {
        submit(region, type, tag, page, ReportParams.Builder.create().setSelectValue(selectValue).build());
    }

    public static void reportStateEventIdAndCustomFee(String tag, String page, String state, String eventId,
                                                      String customFee) {
        report(tag, page, ReportParams.Builder.create().setState(state).setEventId(eventId)
                .setCustomFee(customFee).build());
    }

    public static void reportState(String region, String type, String tag, String page, String state) {
        submit(region, type, tag, page, ReportParams.Builder.create().setState(state).build());
    }

    public static void reportVerify(String region, String type, String tag, String page, String verify) {
        submit(region, type, tag, page, ReportParams.Builder.create().setVerify(verify).build());
    }

    public static void reportContent(String tag, String page, String content) {
        report(tag, page, ReportParams.Builder.create().setContent(content).build());
    }

    public static void reportType(String tag, String page, String typeValue) {
        report(tag, page, ReportParams.Builder.create().setType(typeValue).build());
    }

    public static void reportNameAndEventId(String region, String type, String tag, String page, String name,
                                            String eventId) {
        submit(region, type, tag, page, ReportParams.Builder.create().setName(name).setEventId(eventId).build());
    }

    public static void reportCount(String region, String type, String tag, String page, String count) {
        submit(region, type, tag, page, ReportParams.Builder.create().setCount(count).build());
    }

    public static void reportEventId(String region, String type, String tag, String page, String eventId) {
        submit(region, type, tag, page, ReportParams.Builder.create().setEventId(eventId).build());
    }

    public static void reportIndex(String tag, String page, String index) {
        report(tag, page, ReportParams.Builder.create().setIndex(index).build());
    }

    public static void reportSelected(String tag, String page, String selected) {
        // Calls submit directly with empty region and type, which has the same effect as going
        // through report.
        submit("", "", tag, page, ReportParams.Builder.create().setSelected(selected).build());
    }

    public static void reportSelectValue(String tag, String page, String selectValue) {
        report(tag, page, ReportParams.Builder.create().setSelectValue(selectValue).build());
    }

    public static void reportState(String tag, String page, String state) {
        report(tag, page, ReportParams.Builder.create().setState(state).build());
    }

    public static void reportConfirm(String region, String type, String tag, String page, String confirm) {
        submit(region, type, tag, page, ReportParams.Builder.create().setConfirm(confirm).build());
    }

    public static void reportSelectValueAndState(String region, String type, String tag, String page,
                                                 String selectValue, String state) {
        submit(region, type, tag, page,
                ReportParams.Builder.create().setSelectValue(selectValue).setState(state).build());
    }

    public static void reportCode(String tag, String page, String code) {
        report(tag, page, ReportParams.Builder.create().setCode(code).build());
    }

    public static void reportCustomFee(String tag, String page, String customFee) {
        submit("", "", tag, page, ReportParams.Builder.create().setCustomFee(customFee).build());
    }

    public static void reportFeeAndType(String tag, String page, String fee, String typeValue) {
        report(tag, page, ReportParams.Builder.create().setFee(fee).setType(typeValue).build());
    }

    public static void reportSelectedAndCurrentValue(String tag, String page, String selected, String currentValue) {
        submit("", "", tag, page,
                ReportParams.Builder.create().setSelected(selected).setCurrentValue(currentValue).build());
    }

    public static void reportEventIdDefaultValueAndConfirm(String region, String type, String tag, String page,
                                                           String eventId, String defaultValue, String confirm) {
        submit(region, type, tag, page, ReportParams.Builder.create().setEventId(eventId)
                .setDefaultValue(defaultValue).setConfirm(confirm).build());
    }

    public static void reportTypeAndIndex(String region, String type, String tag, String page, String typeValue,
                                          String index) {
        submit(region, type, tag, page, ReportParams.Builder.create().setType(typeValue).setIndex(index).build());
    }

    public static void reportConfirm(String tag, String page, String confirm) {
        report(tag, page, ReportParams.Builder.create().setConfirm(confirm).build());
    }

    public static void reportNameEventIdAndConfirm(String region, String type, String tag, String page, String name,
                                                   String eventId, String confirm) {
        submit(region, type, tag, page,
                ReportParams.Builder.create().setName(name).setEventId(eventId).setConfirm(confirm).build());
    }

    public static void reportNameEventIdAndBooking(String tag, String page, String name, String eventId,
                                                   String bookingId, long orderTime) {
        // The long is turned into text, so even 0 becomes "0". Being non-empty, it is always kept.
        report(tag, page, ReportParams.Builder.create().setName(name).setEventId(eventId).setBookingId(bookingId)
                .setOrderTime("" + orderTime).build());
    }

    public static void reportBooking(String tag, String page, String bookingId, long orderTime) {
        submit("", "", tag, page,
                ReportParams.Builder.create().setBookingId(bookingId).setOrderTime("" + orderTime).build());
    }

    public static void reportSec(String tag, String page, long sec) {
        // sec 30 is stored as the string "30".
        report(tag, page, ReportParams.Builder.create().setSec("" + sec).build());
    }

    public static void reportSec(String region, String type, String tag, String page, long sec) {
        submit(region, type, tag, page, ReportParams.Builder.create().setSec("" + sec).build());
    }

    public static void reportSecAndState(String region, String type, String tag, String page, long sec,
                                         String state) {
        submit(region, type, tag, page, ReportParams.Builder.create().setSec("" + sec).setState(state).build());
    }

    public static void reportSecStateEventIdAndCustomFee(String tag, String page, long sec, String state,
                                                         String eventId, String customFee) {
        submit("", "", tag, page, ReportParams.Builder.create().setSec("" + sec).setState(state)
                .setEventId(eventId).setCustomFee(customFee).build());
    }

    public static void reportConfirmAndCount(String region, String type, String tag, String page, String confirm,
                                             String count) {
        submit(region, type, tag, page, ReportParams.Builder.create().setConfirm(confirm).setCount(count).build());
    }

    public static void reportTypeStateAndIndex(String region, String type, String tag, String page,
                                               String typeValue, String state, int index) {
        // The int index becomes text the same way, so 0 gives "0" and is kept.
        submit(region, type, tag, page, ReportParams.Builder.create().setType(typeValue).setState(state)
                .setIndex("" + index).build());
    }

    public static void reportCustomFee(String region, String type, String tag, String page, String customFee) {
        submit(region, type, tag, page, ReportParams.Builder.create().setCustomFee(customFee).build());
    }

    public static void reportCustomFeeAndSec(String tag, String page, long sec, String customFee) {
        submit("", "", tag, page,
                ReportParams.Builder.create().setCustomFee(customFee).setSec("" + sec).build());
    }

    public static void reportDetail(String tag, String page, String detail) {
        // Skips submit, so no enabled check or parameter rebuild is done. The detail is stored as
        // given, and region and type are null.
        addRecord(null, null, tag, page, detail);
    }

}

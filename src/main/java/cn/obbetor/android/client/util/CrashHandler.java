/*
 * Catches uncaught exceptions for the whole process, turns each one into a text report, and then
 * ends the app. install() constructs the handler once, and construction registers it as the
 * default handler. uncaughtException passes the throwable to handleCrash. handleCrash logs it,
 * sends the report as a "CRASH" statistics event when statistics are enabled, saves it through
 * FileUtils2 when reportCrashes is set, and shows a message. The crashing thread then sleeps three
 * seconds and calls exitApp on the stored application.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.os.Looper;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.log.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set only when the first context is an EDJApp. A failed cast is swallowed and leaves app
     * null; then FileUtils2 receives null and exitApp is skipped.
     */
    private static EDJApp app;

    private Context context;

    private Logger log = Logger.create(CrashHandler.class
            .getSimpleName());


    private CrashHandler(Context context) {
        try {
            if (app == null) {
                app = (EDJApp) context;
            }
        } catch (Exception e) {

        }

        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Produces one header line "Class: message", then one "\tat: Class.method(File:line)" line per
     * frame. A null throwable gives an empty string.
     */
    private String stackTraceToString(Throwable e) {
        if(e==null){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(e.getClass().getName()).append(": ")
                .append(e.getLocalizedMessage()).append("\n");
        for (StackTraceElement el : e.getStackTrace()) {
            sb.append("\tat: ").append(el.getClassName()).append(".")
                    .append(el.getMethodName()).append("(")
                    .append(el.getFileName()).append(":")
                    .append(el.getLineNumber()).append(")").append("\n");
        }
        return sb.toString();
    }

    /**
     * 处理异常：记录、统计、保存并提示用户
     */
    private boolean handleCrash(Throwable ex) {
        // handleCrash returns false only for a null throwable and returns true in every other
        // case.
        if (ex == null) {
            log.debug("no crash ?");
            return false;
        }
        log.debug(ex.toString());
        log.debug(buildReport(ex));

        if (AppUtil.DEBUG) {
            ex.printStackTrace();
        }
        //发送崩溃统计数据
        String report = null;
        // report is built once for the statistics event and reused for the file. When statistics
        // are off, it is built for the file alone.
        if( AppHelper.isStatisticsEnabled() && context != null) {
            report = buildReport(ex);
            StatisticsHelper.onEvent(context, "CRASH", report);
        }

        //保存到文件
        if (reportCrashes) {
            if( report==null){
                report = buildReport(ex);
            }
            log.debug( "CRASH, " + report);

            String userType = "phone";
            if (UserSession.isLoggedIn()) {
                // The logged-in user's phone keys the crash log; otherwise the literal "phone" is
                // used.
                userType = UserSession.getUserInfo().phone;
            }

            FileUtils2.saveCrashLog(app, userType, report);
        }

        //提示用户
        new Thread(){
            @Override
            public void run() {
                // The message is shown from a new thread that prepares and runs its own Looper.
                // That Looper keeps the thread alive through the three-second sleep before exit.
                Looper.prepare();
                if(context!=null) {
                    ToastUtil.showMessage(R.string.error_crash);
                }
                Looper.loop();
            }
        }.start();

        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

            // With a null defaultHandler, handleCrash is never called and the app goes straight to
            // the delayed exit. For any non-null throwable, handleCrash returns true, which also
            // leads to the delayed exit.
            if (defaultHandler != null && !handleCrash(ex)) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    log.debug("error : " + e1);
                }
                if (app != null) {
                    app.exitApp();
                }
            }

    }

    public static void install(Context ctx) {
        // defaultHandler is set by the constructor, so later calls construct nothing.
        if (defaultHandler == null) {
            new CrashHandler(ctx);
        }
    }

    public static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Controls only the file copy; the statistics event does not depend on it.
     */
    public static boolean reportCrashes = true;

    /**
     * Writes header lines for device, version, channel and time. Then it appends the trace of ex,
     * followed by each chained cause, outermost first.
     */
    private String buildReport(Throwable ex) {

        StringBuilder message = new StringBuilder();

        message.append("device: ").append(AppHelper.getDeviceInfo()).append("\n");

        message.append("app_ver: ").append(UpgradeManager.getVersionName()).append("\n");

        message.append("channel: ").append(AppHelper.getChannel()).append("\n");

        message.append("crashtime: ").append(TimeUtils.formatNow()).append("\n");

        message.append(stackTraceToString(ex));


        for(Throwable cause = ex.getCause();cause != null; cause = cause.getCause()){
            message.append(stackTraceToString(cause));
        }


        return message.toString();
    }



}

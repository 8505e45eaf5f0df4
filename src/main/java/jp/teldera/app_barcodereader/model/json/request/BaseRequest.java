/*
 * Common base for request bodies that attach client information and pending diagnostics to each
 * call. Either constructor fetches the shared ClientInfo, updates it with the token or with null,
 * then runs init. init copies the LogManager's logs, view counts and exceptions into this request,
 * adds any crash or warning report, and clears the LogManager so entries already copied are not
 * sent again.
 */
package jp.teldera.app_barcodereader.model.json.request;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.json.AppSettings;
import jp.teldera.app_barcodereader.model.log.Exceptions;
import jp.teldera.app_barcodereader.model.log.Log;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.log.ViewCount;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class BaseRequest {
    public ArrayList<Log> logs;
    public ArrayList<ViewCount> viewCounts;
    public ArrayList<Exceptions> exceptions;
    public AppSettings settings;
    public ClientInfo client;

    public BaseRequest() {
        this.client = ClientInfo.getInstance();
        this.client.update(null);
        init();
    }

    public BaseRequest(String token) {
        this.client = ClientInfo.getInstance();
        this.client.update(token);
        init();
    }

    protected void init() {

        // settings stays null unless SettingsV4 reports a change.
        if (SettingsV4.getInstance().isUpdated(true)) {
            settings = SettingsV4.getInstance().createRequestSettings();
        }

        logs = new ArrayList<Log>(LogManager.getInstance().logs);
        viewCounts = new ArrayList<ViewCount>(LogManager.getInstance().getViewCounts());
        exceptions = new ArrayList<Exceptions>(LogManager.getInstance().exceptions);

        // 前回発生したクラッシュハンドラのレポートを送信する
        if (CrashExceptionHandler.hasCrashReport()) {
            exceptions.add(new Exceptions("crash").crashReport());
        }
        if (CrashExceptionHandler.hasWarningReport()) {
            exceptions.add(new Exceptions("warn").warningReport());
        }
        // Clearing after the copies keeps them intact; clearing earlier would send empty lists.
        LogManager.getInstance().clear();
    }
}

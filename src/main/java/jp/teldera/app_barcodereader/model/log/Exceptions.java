/*
 * Serializable record of one error waiting to be sent: a text value taken from a Throwable's
 * toString() or given as a string, plus a GMT timestamp set when the object is built.
 * crashReport() and warningReport() attach reports from CrashExceptionHandler and return this, so
 * they can be chained after the constructor.
 */
package jp.teldera.app_barcodereader.model.log;

import java.io.Serializable;

import jp.teldera.app_barcodereader.model.basic.CrashExceptionHandler;
import jp.teldera.app_barcodereader.model.basic.CrashInformation;
import jp.teldera.app_barcodereader.util.TimeUtil;

// CAUTION: 使用する場合は THREAD SAFE を意識すること

public class Exceptions implements Serializable {
    private static final long serialVersionUID = -2069830210783886729L;

    // sent
    public String value;
    public String date = TimeUtil.getGMT();
    public CrashInformation crash;
    public CrashInformation warn;

    public Exceptions(Throwable th) {
        this.value = th.toString();
    }

    public Exceptions(String value) {
        this.value = value;
    }

    public Exceptions crashReport() {
        this.crash = CrashExceptionHandler.getCrashReport();
        return this;
    }

    public Exceptions warningReport() {
        this.warn = CrashExceptionHandler.getWarningReport();
        return this;
    }
}

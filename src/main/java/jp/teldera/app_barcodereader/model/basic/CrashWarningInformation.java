/*
 * Adds the "Warning" text that manualException writes beside the build info.
 */
package jp.teldera.app_barcodereader.model.basic;

public class CrashWarningInformation extends CrashInformation  {
    public String  Warning;
}

/*
 * Decoding target for a whole crash report; its field names match the top-level JSON keys.
 */
package jp.teldera.app_barcodereader.model.basic;

public class CrashInformation {
    public CrashBuild Build;
    public CrashException Exception;
}

/*
 * Decoding target for the "Exception" object of a crash report; its keys match these field names.
 */
package jp.teldera.app_barcodereader.model.basic;

public class CrashException {
    public String name;
    public String cause;
    public String message;
    public String[] stacktrace;
    public String[] causeby;
    public String[] fragments;
}

/*
 * Plain fields filled by JSON decoding from the "Build" object of a saved report, one for each key
 * getBuildInfo writes.
 */
package jp.teldera.app_barcodereader.model.basic;

public class CrashBuild {
    public String BRAND;
    public String MODEL;
    public String DEVICE;
    public String MANUFACTURER;
    public String VERSION_SDK_INT;
    public String VERSION_RELEASE;
    public String ICONIT_VER;
}

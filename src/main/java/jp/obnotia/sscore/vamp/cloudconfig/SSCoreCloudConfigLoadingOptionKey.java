/*
 * Declares an empty public class with no fields or methods.
 */
package jp.obnotia.sscore.vamp.cloudconfig;

public class SSCoreCloudConfigLoadingOptionKey {
}

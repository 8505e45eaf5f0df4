/*
 * Empty abstract base extended by models such as CreativeInfo and UsageEntry.
 */
package io.privonor.core.net;

public abstract class BaseModel {
}

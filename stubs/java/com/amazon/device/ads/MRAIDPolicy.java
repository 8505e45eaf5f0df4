/* Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served here): only the members the app calls. A bid request answers with a bid. */
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }

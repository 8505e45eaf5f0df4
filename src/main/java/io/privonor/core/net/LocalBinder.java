/*
 * Empty subclass of android.os.Binder that adds no members or behaviour.
 */
package io.privonor.core.net;

import android.os.Binder;

public final class LocalBinder extends Binder {}

package jp.teldera.app_barcodereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.teldera.app_barcodereader.activity.BootActivity;

/** Does the host's part for the start command and the start-path tests: launches and follows activities. */
public final class AppLaunch {

    private AppLaunch() {}

    /** The intent the launcher sends (on a device that has its ANDROID_ID, which Robolectric leaves unset). */
    public static Intent launcherIntent() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), BootActivity.class);
        return intent;
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets the program run (the main looper and the background work that posts to it) until it starts another
     * activity, which is returned, or stays quiet for the given time (null).
     */
    public static Intent next(long quietMillis) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (ran) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        return null;
    }
}

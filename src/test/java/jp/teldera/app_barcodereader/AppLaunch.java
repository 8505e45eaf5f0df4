package jp.teldera.app_barcodereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.teldera.app_barcodereader.activity.BootActivity;

/** Does the host's part for the start command and the start-path tests: launches and follows activities. */
public final class AppLaunch {

    private AppLaunch() {}

    /**
     * The intent the launcher sends (on a device that has its ANDROID_ID and Google Play services, which Robolectric
     * leaves unset and uninstalled).
     */
    public static Intent launcherIntent() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        installPlayServices();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), BootActivity.class);
        return intent;
    }

    /**
     * Play services and the Play Store as a phone has them: system apps signed with Google's certificate, the one
     * play-services-basement checks them against (its first known certificate).
     */
    private static void installPlayServices() {
        Object[] known = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(AppLaunch.class.getClassLoader(), "com.google.android.gms.common.zzm"), "zza");
        Signature google = new Signature(ReflectionHelpers.<byte[]>callInstanceMethod(known[0], "zzf"));
        for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.setLongVersionCode(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Play services' own code doesn't run on this host: its advertising-ID service can't be bound (the callers go without an ID)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** A new user agrees to the terms as the program asks; returns the MainActivity it lands on. */
    public static Activity agreeAsNewUser() throws Exception {
        start(launcherIntent());
        Activity tos = start(next(3000));
        tos.findViewById(R.id.agreeBtn).performClick();
        return start(next(3000));
    }

    /**
     * Creates, starts and resumes the activity the intent names; as Android does for a singleTask or singleTop
     * activity, a live instance gets the intent through onNewIntent instead.
     */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (LIVE_APP != RuntimeEnvironment.getApplication()) {
            LIVE.clear();
            LIVE_APP = RuntimeEnvironment.getApplication();
        }
        ActivityController<? extends Activity> live = LIVE.get(cls);
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        if (live != null && !live.get().isFinishing() && !live.get().isDestroyed()
                && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            return live.pause().newIntent(intent).resume().get();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        LIVE.put(cls, controller);
        return controller.get();
    }

    private static final Map<Class<?>, ActivityController<? extends Activity>> LIVE = new HashMap<>();
    private static Object LIVE_APP;

    /** Starts the intent and every activity the program starts after it, until it goes quiet; returns them in order. */
    public static List<Activity> follow(Intent intent) throws Exception {
        List<Activity> reached = new ArrayList<>();
        for (; intent != null; intent = next(1000)) {
            reached.add(start(intent));
        }
        return reached;
    }

    /** The last activity of the class that follow() reached. */
    public static <T extends Activity> T last(List<Activity> reached, Class<T> cls) {
        T found = null;
        for (Activity a : reached) {
            if (cls.isInstance(a)) {
                found = cls.cast(a);
            }
        }
        return found;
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

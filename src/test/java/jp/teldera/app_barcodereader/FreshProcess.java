package jp.teldera.app_barcodereader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs all tests in one process, while a device starts each run of the app in a new one. The app and the
 * SDKs beside it keep their state in singletons (a static field of the class's own type, e.g. SettingsV4, User, the
 * managers, RakutenReward), so before each test's application starts this drops them, and empties the app's storage
 * folder (LocalStorageV4 fixes it once per process): the app then starts as on a new device.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    private static List<Field> singletons;
    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public void onSetupApplicationState() {
        try {
            for (Field field : singletons()) {
                // a class the previous tests never used has no state yet (and must not be initialised here)
                if (!UNSAFE.shouldBeInitialized(field.getDeclaringClass())) {
                    field.set(null, null);
                }
            }
            // the camera stand-in's picture is a test's own setting
            System.clearProperty("standin.camera.image");
            // LocalStorageV4 fixes its folder once per process, in the first test's files dir: empty it
            Class<?> storage = Class.forName("jp.teldera.app_barcodereader.util.LocalStorageV4", false, FreshProcess.class.getClassLoader());
            if (!UNSAFE.shouldBeInitialized(storage)) {
                Field root = storage.getDeclaredField("ROOT");
                root.setAccessible(true);
                delete(new File((String) root.get(null)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    private static synchronized List<Field> singletons() throws Exception {
        if (singletons == null) {
            singletons = new ArrayList<>();
            ClassLoader loader = FreshProcess.class.getClassLoader();
            URL root = loader.getResource("jp/teldera/app_barcodereader/MyApplication.class");
            File base = new File(root.toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
            collect(base, base, loader);
        }
        return singletons;
    }

    private static void collect(File dir, File base, ClassLoader loader) throws Exception {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                collect(f, base, loader);
            } else if (f.getName().endsWith(".class")) {
                String path = base.toURI().relativize(f.toURI()).getPath();
                Class<?> cls;
                Field[] fields;
                try {
                    cls = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, loader);
                    fields = cls.getDeclaredFields();
                } catch (LinkageError e) {
                    continue; // a class whose types are not on the test class path is never used, so holds no state
                }
                if (android.app.Application.class.isAssignableFrom(cls)) {
                    continue;
                }
                for (Field field : fields) {
                    int m = field.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == cls) {
                        field.setAccessible(true);
                        singletons.add(field);
                    }
                }
            }
        }
    }
}

/*
 * Saves and restores snapshots of MemopadManager as files in a folder on external storage.
 * backup() refuses once MAX_SIZE entries exist and otherwise serializes the live manager into a
 * file named by the current time in milliseconds. restore() reads one such file through an
 * ObjectInputStream that accepts only the MemopadManager, Memopad and ArrayList classes, stores
 * the result as the memo pad through LocalStorageV4, and reloads the manager. toJsonString() and
 * fromJsonString() convert memo lists to and from a JSON array.
 */
package jp.teldera.app_barcodereader.model.memopad;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemopadBackupManager {
    // constants
    public static final int MAX_SIZE = 10;
    private static final String LOCAL_DIR = "iconit_memopad";
    /**
     * Allow-list checked by deserialize(): any class in the stream whose name is not one of these
     * makes reading fail with InvalidClassException.
     */
    private static final List<String> BACKUP_CLASSES = Arrays.asList(
            MemopadManager.class.getName(),
            Memopad.class.getName(),
            ArrayList.class.getName());

    /**
     * Builds the backup folder path from the public Documents directory when writable, else the
     * external storage root, then LOCAL_DIR and a package-name segment; both returns end in a
     * slash so file names can be appended directly.
     */
    private static String getBaseDirectory() {
        // check external storage
        String dir;
        final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        dir = (!file.canWrite() ? Environment.getExternalStorageDirectory() : file)
                .getAbsolutePath() + "/" + LOCAL_DIR + "/";
        final String packageName = MyApplication.getMyApplication().getPackageName();
        String suffix = null;
        String[] splitName;
        // Uses the second segment of the package name, e.g. "jp.teldera.x" gives "qricon"; a name
        // with no dot makes splitName[1] throw.
        if (packageName != null && (splitName = packageName.split("\\.")) != null && splitName.length >= 1) {
            suffix = splitName[1];
        }
        if (suffix == null) {
            return dir;
        }
        return dir + suffix + "/";
    }

    /**
     * Creates the directory with any missing parents, leaves an existing one alone, and reports a
     * failed mkdirs() as an Exception.
     */
    private static void createDirectoryIfNecessary(String filePath) throws Exception {
        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new Exception("fail to create dir : path=" + filePath);
            }
        }
    }

    /**
     * Returns names in reverse string order, or null when the folder is missing, cannot be listed,
     * or an error occurs; file names written by serialize() are millisecond times, so while they
     * share a digit count the newest comes first.
     */
    public static String[] getList() {
        // Listing, counting, serialize() and deserialize() all lock MemopadBackupManager.class,
        // the last two as static synchronized methods, so they never run at the same time.
        synchronized (MemopadBackupManager.class) {
            try {
                final String dir = getBaseDirectory();
                final File file = new File(dir);
                if (!file.exists()) {
                    return null;
                }

                final String[] list = file.list();
                if (list == null) {
                    return null;
                }

                Arrays.sort(list, Collections.reverseOrder());
                return list;
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Counts every entry in the folder, not only backup files; null from getList() counts as zero,
     * and the nested lock there is re-entrant, so it does not block.
     */
    public static int getCount() {
        synchronized (MemopadBackupManager.class) {
            try {
                final String[] files = getList();
                if (files == null) {
                    return 0;
                }
                return files.length;
            } catch(Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Deletes only a regular file in the backup folder; returns false for a directory, a missing
     * name or any exception.
     */
    public static boolean removeFile(String fileName) {
        try {
            final String dir = getBaseDirectory();
            final File file = new File(dir+ fileName);
            if (file.isFile()) {
                return file.delete();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Refuses when MAX_SIZE or more entries exist, e.g. with 10 files an eleventh backup returns
     * false without writing anything.
     */
    public static boolean backup() {
        if (getCount() >= MAX_SIZE) {
            return false;
        }

        try {
            // Serializes the live singleton, creating and loading it first if needed; the
            // transient isUpdated flag is not written.
            serialize(MemopadManager.getInstance());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean restore(String fileName) {
        try {
            // A missing file makes deserialize() return null, and then nothing is written.
            final Object data = deserialize(fileName);
            if (data == null) {
                return false;
            }
            // write data
            LocalStorageV4.startWriteMode();
            LocalStorageV4.writeObject(LocalStorageV4.FileType.MEMOPAD, data);
            LocalStorageV4.endWriteMode();

            // reload
            MemopadManager.getInstance().load();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes one object to a new file named after System.currentTimeMillis(), creating the folder
     * first; the finally block closes the streams even when writing throws.
     */
    private static synchronized void serialize(Object obj) throws Exception {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // create dir if necessary
            String baseDir = getBaseDirectory();
            createDirectoryIfNecessary(baseDir);

            // write data
            File file = new File(baseDir + System.currentTimeMillis());
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(obj);

        } finally {
            if (objectOutputStream != null) {
                objectOutputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Returns null when the file does not exist; otherwise returns the single object read, which
     * must be a MemopadManager or an InvalidClassException is thrown.
     */
    private static synchronized Object deserialize(String fileName) throws Exception {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        Object object = null;
        try {
            String baseDir = getBaseDirectory();

            // read data
            File file = new File(baseDir + fileName);
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream) {
                    // Runs for every class descriptor in the stream, so nested types such as the
                    // memo list and each Memopad must also be on the allow-list.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        final String name = desc.getName();
                        if (!BACKUP_CLASSES.contains(name)) {
                            throw new InvalidClassException(name, "unexpected class in memopad backup");
                        }
                        return super.resolveClass(desc);
                    }

                    // Every dynamic proxy descriptor is refused, since none of the allowed classes
                    // is a proxy.
                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("unexpected proxy class in memopad backup");
                    }
                };
                object = objectInputStream.readObject();
                if (!(object instanceof MemopadManager)) {
                    throw new InvalidClassException("unexpected object in memopad backup");
                }
            }

        } finally {
            if (objectInputStream != null) {
                objectInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }

        return object;
    }

    /**
     * The id written is the 1-based position in the input, not memopadId; null elements are
     * skipped but still use a position, so for [a, null, b] the ids are 1 and 3. A null list gives
     * "[]", and an exception stops adding but still returns what was built.
     */
    public static String toJsonString(ArrayList<Memopad> list) {
        JSONArray array = new JSONArray();
        try {
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    Memopad obj = list.get(i);
                    if (obj != null) {
                        JSONObject json = new JSONObject();
                        json.put("id", i + 1);
                        json.put("text", obj.text);
                        json.put("created", obj.created);
                        json.put("updated", obj.updated);
                        json.put("tag", obj.tag);
                        array.put(json);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Returns memos sorted by ascending id, which is stored in memopadId; null input, an empty
     * array or any parse error such as a missing id, created, updated or tag gives null, while a
     * missing text becomes an empty string through optString.
     */
    public static List<Memopad> fromJsonString(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        List<Memopad> list = null;
        try {
            list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json != null) {
                    Memopad obj = new Memopad();
                    obj.memopadId = json.getInt("id");
                    obj.text = json.optString("text");
                    obj.created = json.getLong("created");
                    obj.updated = json.getLong("updated");
                    obj.tag = json.getInt("tag");
                    list.add(obj);
                }
            }


            if (list.size() > 0) {
                Collections.sort(list, new Comparator<Memopad>() {
                    @Override
                    public int compare(Memopad lhs, Memopad rhs) {
                        // Ascending by id, e.g. ids 3, 1, 2 come out as 1, 2, 3.
                        return lhs.memopadId - rhs.memopadId;
                    }
                });
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

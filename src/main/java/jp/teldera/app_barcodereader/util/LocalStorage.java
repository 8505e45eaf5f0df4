/*
 * Stores Java-serialized objects and raw bytes as files in the app's private data directory, one
 * file per FileType code, and reads them back. Every file path comes from file2dirpath plus the
 * FileType code. serialize, deserialize, writeBytes and readBytes are static synchronized, so they
 * share the class lock and run one at a time. readObject and readObjectAsync both go through
 * deserialize; the async one runs on HyperThread and sends progress to a StorageReadListener.
 * StorageObject parks an object in a randomly named file under a separate work directory until it
 * is read back, while release, removeClientLocal and recursiveRemoveFile delete stored files.
 */
package jp.teldera.app_barcodereader.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.model.basic.HyperThread;

/**
 * ローカルストレージに対してデータを　「シリアル化」 して 書き込むユーティリティー.
 *
 *
 * 例）
 * 読み込の場合  LocalStorage.readObject(FileType.SETTINGS);
 * 書き込みの場合 LocalStorage.writeObject(FileType.SETTINGS, tmpObj)
 */

public class LocalStorage {

    protected static final String SLASH = "/";
    /**
     * With the package name added, this gives /data/data/<package>/. A name that already starts
     * with this root is used as a complete path by file2dirpath and file2workdirpath.
     */
    protected static final String ROOT = SLASH + "data" + SLASH + "data" + SLASH;
    protected static final String LOCAL_DIR = "app_local" + SLASH;
    /**
     * The "_app_local/" work directory sits beside the main "app_local/" one, so removeClientLocal
     * does not touch StorageObject files.
     */
    protected static final String WORK_DIR = "_" + LOCAL_DIR;

    /** 書き込みモードか否か */
    protected static boolean isWrite;

    /**
     * ユーザを個体識別するためのID
     * 外部領域(v1)に無ければ、ローカルストレージから読み込む
     */
    public static String getIconitId_from_v1_to_v3() {
        // v1
        String idFromExternal = StorageUtil.getIconitId();
        // A non-null value from StorageUtil always wins, and the local ICONIT_ID file is read only
        // as a fallback. Null comes back when neither source has a value.
        if (idFromExternal != null) {
            return idFromExternal;
        }

        return _getIconitId_v3();
    }

    public static String _getIconitId_v3() {
        // This goes through readObject, so a missing or unreadable file gives null; the cast
        // assumes a String was stored.
        return (String) LocalStorage.readObject(LocalStorage.FileType.ICONIT_ID);
    }

    /**
     * Each constant's code is the file name inside the local directory, so codes must stay unique.
     * The codes are not in declaration order, and changing one leaves the existing file under its
     * old name, unread.
     */
    public enum FileType {

        USER("001"),
        SETTINGS("002"),
        FEED("003"),
        MY_PROFILE("004"),
        ICONIT_ID("005"),
        USER_ICON("010"),
        USER_COVER("011"),
        READ("013"),
        IMAGE_MANAGER("006"),
        PAGES("007"),
        ICON_MANAGER("009"),
        AD_ICON_MANAGER("014"),
        NOTICE_MANAGER("015"),
        QR_HISTORY("012"),
        LOG_MANAGER("030"),
        UPDATED_TIME("031"),
        DEBUG_FILE("300");

        /**
         * Example: SETTINGS maps to the file /data/data/<package>/app_local/002.
         */
        private String value;

        private FileType(String num) {
            this.value = num;
        }
    }

    /**
     * deserialize calls these in order. onStorageReadStart comes first. A missing file then gets
     * onStorageRead with a null object and null exception; otherwise onStorageReadParse and then
     * onStorageRead with the object follow. Any exception gives onStorageRead with a null object
     * and that exception.
     */
    public interface StorageReadListener {
        /**
         * 開始
         * @param total_length ファイルサイズ(ファイルが無ければ0)
         */
        void onStorageReadStart(FileType fileid, long total_length);

        /**
         * データを読み込み終わり、これからパースに入る
         */
        void onStorageReadParse(FileType fileid);

        /**
         * 読み込み終了(成功、失敗の両方を通知される)
         * ここは、UIスレッドの保証はされない。
         * @param obj readObjectと同じ
         */
        void onStorageRead(FileType fileid, Object obj, Exception ex);
    }

    // =============================================================================================
    // 読み込／書き込み（デフォルトはシリアライズだが、メソッドからバイト変換・のみで保存も可能。）
    // =============================================================================================
    /**
     * Object => ローカルストレージ
     */
    public static void writeObject(FileType id, Object obj) throws Exception{
        // Replaces the whole file for this id; the object graph must be Serializable or the write
        // throws.
        serialize(id, obj);
    }

    /**
     * ローカルストレージ => Object
     */
    public static Object readObject(FileType id) {
        try {
            // Errors are printed and swallowed, so null here can mean a missing file, a failed
            // read or a stored null.
            return deserialize(id, null);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ローカルストレージ => Object (別スレッドで読み込み、結果はリスナーへ通知)
     */
    public static boolean readObjectAsync(final FileType id, final StorageReadListener l) {
        if (l == null) {
            // Without a listener the result has nowhere to go, so nothing is read and false is
            // returned.
            return false;
        }
        // The read runs later on HyperThread. True only means the task was posted; the outcome
        // arrives through the listener.
        HyperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    deserialize(id, l);
                } catch(Exception e) {
                    // deserialize has already passed the exception to the listener before
                    // rethrowing it, so only the stack trace is added here.
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    // =============================================================================================

    /**
     * ローカルフォルダのパス取得
     */
    public static String file2dirpath(final String fileName) {
        if (fileName.startsWith(ROOT)) { // 既にパス付かなら、そのまま利用する
            return fileName;
        }
        // The argument only matters for the prefix test; otherwise every name maps to the same
        // directory. For example, "002" gives /data/data/<package>/app_local/.
        return ROOT + MyApplication.getMyApplication().getPackageName() + SLASH + LOCAL_DIR;
    }

    /**
     * ワークフォルダのパス取得
     */
    public static String file2workdirpath(final String fileName) {
        if (fileName.startsWith(ROOT)) { // 既にパス付かなら、そのまま利用する
            return fileName;
        }
        // Same as file2dirpath but for the "_app_local/" work directory that StorageObject uses.
        return ROOT + MyApplication.getMyApplication().getPackageName() + SLASH + WORK_DIR;
    }


    /**
     * 対象のObjectをローカルに保存する.
     * @param id クライアントに割り当てられたID.
     * @param obj 保存するobj.
     */
    protected static synchronized void serialize(FileType id, Object obj) throws Exception {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // ディレクトリ作成
            String dir = file2dirpath(id.value);
            // mkdirs creates the whole directory chain. Its result is not checked, so a failure
            // shows up as an exception when the file is opened below.
            createDirectoryIfNecessary(dir);

            File listDataFile = new File(dir + id.value);
            // Opening the file truncates any earlier content before the new object is written.
            fos = new FileOutputStream(listDataFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } finally {
            // The object stream is closed first so that its buffered data is flushed into fos. fos
            // is closed on its own in case the object stream was never created.
            if (oos != null) {
                oos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * ローカルにあるデータを読み込み、それを展開する
     * @param id クライアントに割り当てられたID.
     * @return ローカルにあるデータ.
     */
    protected static synchronized Object deserialize(FileType id,StorageReadListener l) throws Exception {

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // FIXME: ここのフォルダ作成も必要か？？
            // ディレクトリ作成
            String dir = file2dirpath(id.value);
            // Creating the directory on a read means a first read leaves an empty app_local folder
            // behind, with no data file in it.
            createDirectoryIfNecessary(dir);

            File readsData = new File(dir + id.value);
            if (l != null) { // read start..
                // A missing file is reported with size 0.
                l.onStorageReadStart(id, readsData.exists() ? readsData.length() : 0);
            }

            if (!readsData.exists()) {
                if (l != null) { // ファイル無し
                    l.onStorageRead(id, null, null);
                }
                return null;
            }

            fis = new FileInputStream(readsData);
            ois = new ObjectInputStream(fis);
            if (l != null) { // 読み込み完了、パースに入る
                l.onStorageReadParse(id);
            }
            // This can throw when the stored class no longer matches or cannot be found. That goes
            // to the catch below and reaches both the listener and the caller.
            Object obj = ois.readObject();

            if (l != null) { // read/parse end
                l.onStorageRead(id, obj, null);
            }
            return obj;
        } catch(Exception e) {
            if (l != null) { // error!!
                l.onStorageRead(id, null, e);
            }
            // The exception is both reported and rethrown, so async callers see it through the
            // listener and sync callers through readObject's catch.
            throw  e;
        } finally {
            if (ois != null) {
                ois.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * 指定したidにbytes書き込み保存
     */
    public static synchronized void writeBytes(FileType id, byte[] bytes) throws Exception {
        FileOutputStream fos = null;
        DataOutputStream oos = null;

        try {
            // ディレクトリ作成
            String dir = file2dirpath(id.value);
            createDirectoryIfNecessary(dir);

            File listDataFile = new File(dir + id.value);
            fos = new FileOutputStream(listDataFile);
            oos = new DataOutputStream(fos);
            // The bytes are written as given, with no serialization header added. Bytes from
            // object2bytes therefore make a file that readObject can read back.
            oos.write(bytes, 0 , bytes.length);
        } finally {
            if (oos != null) {
                oos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 指定したidのbytesを読み込んで返却
     */
    public static synchronized byte[] readBytes(FileType id) throws Exception {
        FileInputStream fis = null;
        DataInputStream ois = null;

        try {
            // ディレクトリ作成
            String dir = file2dirpath(id.value);
            createDirectoryIfNecessary(dir);

            File readsData = new File(dir + id.value);
            // A missing file throws FileNotFoundException to the caller rather than giving null as
            // readObject does.
            fis = new FileInputStream(readsData);
            ois = new DataInputStream(fis);
            // The buffer is sized from the file length cast to int, so the file is assumed to fit
            // in one int-sized array.
            byte bytes[] = new byte[(int)readsData.length()];
            ois.read(bytes, 0, (int)readsData.length());
            return bytes;
        } finally {
            if (ois != null) {
                ois.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static int getFileSize(FileType id) {
        File f = new File(file2dirpath(id.value) + id.value);
        // File.length gives 0 for a missing file, so 0 does not tell an empty file from an absent
        // one.
        return (int) f.length();
    }

    // =============================================================================================
    //   Object <== >bytes Util
    // =============================================================================================
    public static byte[] object2bytes(Serializable obj) {
        ObjectOutputStream objos = null;
        try {
            // This serializes in memory only; nothing touches the file system.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            objos = new ObjectOutputStream(baos);
            objos.writeObject(obj);
            objos.close();
            // Closing the stream before toByteArray flushes its buffered data into baos.
            return baos.toByteArray();
        } catch (Exception e) {
            if (objos != null) {
                try {
                    objos.close();
                } catch (IOException e1) {
                    //無視
                }
            }
        }
        // Null is returned for any failure, such as a field that is not Serializable.
        return null;
    }

    /**
     * Bytes to Object
     */
    public static Object bytes2object(byte[] bytes) {
        ObjectInputStream objectInputStream = null;
        try {
            // A null array makes the stream constructor throw, and the catch turns that into a
            // null result.
            final ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(baos);
            Object obj = objectInputStream.readObject();
            objectInputStream.close();
            return obj;
        } catch (Exception e) {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e1) {
                    //無視
                }
            }
        }
        // Null on any failure, including corrupt bytes or an unknown class.
        return null;
    }


    // ============================================================================================
    // ローカルストレージ消去
    // ============================================================================================
    public static void release() {
        // Each line deletes one FileType file in app_local, and recursiveRemoveFile deletes a
        // plain file directly because listFiles returns null for it. USER, USER_COVER,
        // LOG_MANAGER, UPDATED_TIME and DEBUG_FILE are not in this list and stay.
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.SETTINGS.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.FEED.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.MY_PROFILE.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.ICONIT_ID.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.USER_ICON.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.READ.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.IMAGE_MANAGER.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.PAGES.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.ICON_MANAGER.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.AD_ICON_MANAGER.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.QR_HISTORY.value));
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR+ FileType.NOTICE_MANAGER.value));
    }


    // ============================================================================================
    // inner Util
    // ============================================================================================
    protected static void createDirectoryIfNecessary(String dir) {
        File directory = new File(dir);
        if(!directory.exists()) {
            // The boolean result of mkdirs is ignored, so callers learn of a failure only when
            // they open a file.
            directory.mkdirs();
        }
    }


    // ============================================================================================
    // ストレージを開き、中にデータを保存するクラス
    // ============================================================================================
    public static class StorageObject {
        private File file;

        /**
         * Holds the object after its first successful read, so later getObject calls do not touch
         * the disk.
         */
        private Object cacheObj;

        /**
         * Private so that instances come only from createInstance, which runs init before
         * returning.
         */
        private StorageObject() {
        }

        protected void init(String key, Object obj) {
            Random r = new Random();
            // ワークディレクトリ作成
            String dirpath = file2workdirpath(key);
            // For keys from clone_swapout, which are class simple names, this is the directory
            // /data/data/<package>/_app_local/.
            new File(dirpath).mkdirs();

            // 既存と重ならないファイル名を探す
            String filename = dirpath + "__" + key;
            do {
                // The unsigned shift maps any int into 0..2147483647; for example, key "ArrayList"
                // may give __ArrayList1024. The loop retries until the name is not taken.
                file = new File(filename + (r.nextInt() >>> 1));
            } while(file.exists());

            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            // Write errors are swallowed. A failed write leaves file pointing at a path whose
            // content cannot be read back, so getObject then returns null.
            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.close();
            } catch(Exception e) {
            } finally {
                // oos is closed again after the close in the try. If a stream was never opened,
                // the call on null throws into the empty catch.
                try {
                    oos.close();
                } catch(Exception e) {
                }
                try {
                    fos.close();
                } catch(Exception e) {
                }
            }
        }

        public static StorageObject createInstance(String key, Object obj) {
            StorageObject so = new StorageObject();
            so.init(key, obj);
            return so;
        }

        /**
         * The file is read only while nothing is cached. After a successful read the file is
         * deleted, and the cached object is returned from then on.
         */
        public Object getObject() {
            if (cacheObj == null) {
                readObject();
            }
            return cacheObj;
        }

        /**
         * Deletes the file and drops the cache; after this, getObject returns null.
         */
        public void release() {
            release(true);
        }

        /**
         * Passing false keeps cacheObj, which is what happens right after a successful read.
         */
        protected void release(boolean is_reset_cacheobj) {
            if (file != null) {
                try {
                    file.delete();
                } catch(Exception e) {
                }
                file = null;
            }

            if (is_reset_cacheobj) { // releaseの時はリセットを行う
                cacheObj = null;
            }
        }

        protected void readObject() {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                cacheObj = obj;
                ois.close();

                // The file is removed only after the object is cached, so a failed read keeps the
                // file and the next getObject tries again.
                release(false);// fileを消す。cacheObjは維持
            } catch(Exception e) {
            } finally {
                try {
                    ois.close();
                } catch(Exception e) {
                }
                try {
                    fis.close();
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Makes a deep copy by serializing to bytes and back. The result is null if either step fails,
     * because bytes2object turns a null array into null.
     */
    public static Object clone(Serializable s) {
        return bytes2object(object2bytes(s));
    }

    /**
     * Moves a copy of the object to disk, keyed by its class simple name. The caller gets it back
     * through getObject, and release deletes the file if it is never read.
     */
    public static StorageObject clone_swapout(Serializable s) {
        return StorageObject.createInstance(s.getClass().getSimpleName(), s);
    }


    public static void removeClientLocal() {
        // Deletes the whole app_local directory and everything in it; the _app_local work
        // directory is a sibling and stays.
        recursiveRemoveFile(new File(ROOT + MyApplication.getMyApplication().getPackageName()+ SLASH + LOCAL_DIR));
    }

    public static void recursiveRemoveFile(File dir) {
        recursiveRemoveFile(dir, null);
    }

    /**
     * Deletes dir and everything below it, logging each path, but skips any child whose absolute
     * path equals ng_dir.
     */
    public static void recursiveRemoveFile(File dir,File ng_dir) {
        LogUtil.s("  cleanup: " + dir.getAbsolutePath());
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be listed, so a plain file
        // is simply deleted here.
        if (files == null) {
            dir.delete();
        } else {
            for(File file : files) {
                if (ng_dir != null && ng_dir.getAbsolutePath().equals(file.getAbsolutePath())) {
                    // NG dir
                    LogUtil.s(ng_dir.getAbsolutePath() +"は無視しました。");
                } else {
                    if (file.isDirectory()) {
                        LogUtil.s("dir: " + file.getName());
                        // The parent is passed as the path to skip during the child's walk. The
                        // child itself is deleted once its contents are gone.
                        recursiveRemoveFile(file, dir);
                        file.delete();
                    } else {
                        LogUtil.s("file: " + file.getName());
                        file.delete();
                    }
                }
            }
            // File.delete fails on a non-empty directory, so dir stays when a skipped ng_dir entry
            // remains inside it.
            dir.delete();
        }
    }


    /**
     * 書き込みモードか否か
     */
    public static boolean isWriteMode() {
        // The flag is only set and read through these three methods, and none of the read or write
        // methods here check it.
        return isWrite;
    }

    /**
     * 書き込み時、開始
     */
    public static void startWriteMode() {
        isWrite = true;
    }

    /**
     * 書き込み時、終了
     */
    public static void endWriteMode() {
        isWrite = false;
    }
}

/*
 * Keeps the app's local data under the files directory in "data_local/". It stores Java-serialized
 * objects, one file per FileType code, through serialize and deserialize, which readObject, the
 * notification helpers and the counter wrap. PNG images go in subdirectories, and warning flag
 * files in "w/" are checked for presence and may hold bytes. The image helpers and
 * serialize/deserialize are static synchronized, so they share one class-wide lock.
 * recursiveRemoveFile clears whole trees, and isWrite is a static flag that is only toggled and
 * reported.
 */
package jp.teldera.app_barcodereader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.notify.LocalNotificationsParam;

public class LocalStorageV4 {

	/**
	 * Each constant's code is used as the file name directly under the base directory by serialize
	 * and deserialize, so codes must stay unique and unchanged or saved data is no longer found.
	 */
	public enum FileType {
		USER("001"),
		SETTINGS("002"),
		HISTORY("003"),
		HISTORY_EAN("004"),
		ICONIT_ID("005"),
		MEMOPAD("006"),
		STAMPRALLY("007"),
		RAKUTENRPG("008"),
		POINTMISSION("009"),
		QR_HISTORY("012"),
		QRCARD_HISTORY("013"),
		URL_UPDATE("029"),
		LOG_MANAGER("030"),
		LOCAL_NOTIFY_MANAGER("040"),
        NOTIFY_COUNTER("041"),
        DEBUG_FILE("300");

		private String value;
		private FileType(String value) {
			this.value = value;
		}
	};
	
	/**
	 * Resolved once when the class loads, so the application object must already exist before this
	 * class is first used.
	 */
	protected static final String ROOT = MyApplication.getMyApplication().getFilesDir().getAbsolutePath() + "/";
	protected static final String LOCAL_DIR = "data_local/";
    protected static final String WORK_DIR = "_" + LOCAL_DIR;
	protected static final String SLASH = "/";
	protected static final String IMAGE_DIR = "i/";
	protected static final String WARNING_DIR = "w/";
    protected static final String LOCOBO_IMAGE_DIR = "l/";
	
	public static interface StorageReadListener{
		public void onStorageReadStart(FileType type, long latestTime);
		public void onStorageReadParse(FileType type);
		public void onStorageRead(FileType type, Object obj, Exception e);
	}

	/**
	 * Every path built here starts from this, giving "<filesDir>/data_local/".
	 */
	public static String getBaseDirectory(){
		return ROOT + LOCAL_DIR;
	}

	/**
	 * mkdirs also creates missing parents; its result is ignored, so a failure only shows up when
	 * a later file open fails.
	 */
	protected static void createDirectoryIfNecessary(String directry){
		File dir = new File(directry);
		if(!dir.exists()){
			dir.mkdirs();
		}
	}
	
	/**
	 * Overwrites any existing file with the PNG encoding of bmp. Exceptions are printed and
	 * swallowed, so callers get no sign of failure; closing dos also closes fos, and the second
	 * close is harmless.
	 */
	protected static synchronized void _writeImage(String filename, Bitmap bmp, String dirName) {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			createDirectoryIfNecessary(dirName);
			File f = new File(dirName + filename);
			fos = new FileOutputStream(f);
			dos = new DataOutputStream(fos);

			bmp.compress(Bitmap.CompressFormat.PNG, 100, dos);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(dos != null){
				try {
					dos.close();
				} catch (IOException e) {

				}
			}
			if(null != fos){
		    	try {
		    		fos.close();
		    	} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Returns null when the file is missing, on any exception, or when the bytes do not decode as
	 * an image; the buffer is sized from the file length.
	 */
	protected static synchronized Bitmap _readImage(String filename, String dirName) {
		FileInputStream fis = null;
		DataInputStream dis = null;		
		try {
			// Because the directory is created even on a read, a read on a fresh install leaves an
			// empty directory behind.
			createDirectoryIfNecessary(dirName);

			File f = new File(dirName + filename);
			if(!f.exists()){
				return null;
			}
			fis = new FileInputStream(f);
			dis = new DataInputStream(fis);

			int size = (int)f.length();
			byte[] b = new byte[size];
			dis.read(b, 0, size);
			
			return BitmapFactory.decodeByteArray(b, 0, size);

		}catch(Exception e){
		}finally{
			if(dis != null){
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
			if(null != fis){
		    	try {
		    		fis.close();
		    	} catch (IOException e) {
				}
			}
		}
		
		return null;
	}
	/**
	 * Logs the path and whether the file exists, then deletes it; the delete result and any
	 * exception are ignored, so deleting a missing file passes silently.
	 */
	protected static synchronized void _deleteImage(String filename, String filePath){
		try {
			createDirectoryIfNecessary(filePath);
			File f = new File(filePath + filename);
			LogUtil.s(f.getAbsolutePath());
			LogUtil.s("=>exist : " + f.exists());
			f.delete();
		} catch (Exception e) {}
	};

	/**
	 * Returns bare file names, not paths; if the directory is missing, or list() yields null and
	 * the loop throws, the result is an empty list.
	 */
	protected static synchronized ArrayList<String> _enumImage(String filePath){
		ArrayList<String> nameList = new ArrayList<String>();
		
		try {
			File f = new File(filePath);
			if(f.exists()){
				String[] filenames = f.list();
				for(String filename : filenames){
					nameList.add(filename);
				}
			}
		} catch (Exception e) {}

		return nameList;
	}

    /**
     * Images are stored under the base directory plus "/" plus "i/"; readImage builds the same
     * path.
     */
    public static synchronized void writeImage(String filename, Bitmap bmp){
        _writeImage(filename, bmp, getBaseDirectory() + SLASH + IMAGE_DIR);
    };
	public static synchronized Bitmap readImage(String filename){
		return _readImage(filename, getBaseDirectory() + SLASH + IMAGE_DIR);
	}
    public static synchronized void deleteImage(String filename){
        _deleteImage(filename, getBaseDirectory() + IMAGE_DIR);
    };
    public static synchronized void deleteLocoboImage(String filename){
        _deleteImage(filename, getBaseDirectory() + LOCOBO_IMAGE_DIR);
    };
    /**
     * Lists names in the "l/" subdirectory; destroyLocoboImages removes that directory together
     * with its contents.
     */
    public static synchronized ArrayList<String> enumLocoboImage(){
        return _enumImage(getBaseDirectory() + LOCOBO_IMAGE_DIR);
    }
    public static synchronized void destroyLocoboImages(){
        File dir = new File(getBaseDirectory() + LOCOBO_IMAGE_DIR);
        recursiveRemoveFile(dir);
    }
	
	/**
	 * Logs the count and names of files in "i/"; nothing is printed unless the build is
	 * debuggable.
	 */
	public static void printImage(){
		try{
			ArrayList<String> fileArray = LocalStorageV4._enumImage(getBaseDirectory() + IMAGE_DIR);
			
			LogUtil.s("----------------");
			LogUtil.s(String.format("%d count.",fileArray.size()));
			for(String item : fileArray){
				LogUtil.s(item);
			}
			
			
			LogUtil.s("----------------");
		} catch (Exception e) {}
	}
	

	/**
	 * Unlike readObject, failures propagate to the caller.
	 */
	public static void writeObject(FileType type, Object obj) throws Exception{
		serialize(type, obj);
	}
	/**
	 * Returns null both when no file exists and when reading fails, so callers cannot tell the two
	 * apart.
	 */
	public static Object readObject(FileType type){
		try {
			return deserialize(type, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

    // 通知予約
    public static HashMap<String, LocalNotificationsParam> readNotifyEvents(){
        try {
            Object obj;

            // A missing file makes deserialize return null, which is cast and returned as null;
            // only exceptions such as a read error or a stored object of another type reach the
            // empty-map fallback.
            obj = LocalStorageV4.deserialize(LocalStorageV4.FileType.LOCAL_NOTIFY_MANAGER, null);

            HashMap<String, LocalNotificationsParam> ret = (HashMap<String, LocalNotificationsParam>)obj;
            return ret;
        } catch (Exception e) {
        }

        return new HashMap<String, LocalNotificationsParam>();
    }
    /**
     * Replaces the whole stored map; errors propagate.
     */
    public static void writeNotifyEvents(HashMap<String, LocalNotificationsParam> params)throws Exception{
        serialize(LocalStorageV4.FileType.LOCAL_NOTIFY_MANAGER, params);
    }

    // 通知カウンタ (現在値を返し、0〜99で循環させて保存)
    public static int getUpdateNotifyCounter(){
        Integer ret;
        try {
            // With no file stored yet, deserialize returns null and the counter starts at 0.
            ret = (Integer)deserialize(FileType.NOTIFY_COUNTER, null);
            if(ret == null){
                ret = new Integer(0);
            }
            // Returns the value before the increment and saves the next one modulo 100, e.g.
            // stored 99 returns 99 and saves 0, and no file returns 0 and saves 1. If saving
            // fails, 0 is returned and the stored value is unchanged.
            int nowCounter = ret;
            ret = (ret + 1) % 100;
            serialize(FileType.NOTIFY_COUNTER, ret);
            return nowCounter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

	/**
	 * Replaces base/<type code> with the Java serialization of obj, which must be Serializable.
	 * Exceptions, including those thrown by close, reach the caller; closing oos also closes fos.
	 */
	protected static synchronized void serialize(FileType type, Object obj) throws Exception {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			String workDirPath = LocalStorageV4.getBaseDirectory();
			createDirectoryIfNecessary(workDirPath);
			File outfile = new File( workDirPath + type.value);
			fos = new FileOutputStream(outfile);
			oos = new ObjectOutputStream(fos);
			
			oos.writeObject(obj);
        } finally {
        	if(null != oos){
        		oos.close();
    		}
            if(null != fos){
	    		fos.close();
			}
        }
	}

	/**
	 * Returns null when the file is absent and, unlike serialize, creates no directory. A corrupt
	 * file or incompatible class makes readObject throw to the caller.
	 */
	protected static synchronized Object deserialize(FileType type, StorageReadListener listener) throws Exception{
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			String workDirPath = LocalStorageV4.getBaseDirectory();
			File infile = new File( workDirPath + type.value);

			if(!infile.exists()){
				return null;
			}

			fis = new FileInputStream(infile);
			ois = new ObjectInputStream(fis);
			
			Object obj = ois.readObject();
			
			return obj;
		} finally {
			if(null != ois){
				ois.close();
			}
            if(null != fis){
				fis.close();
			}
		}
	}

    // 保存しているクライアントの全ローカルファイルを削除
    public static void removeClientLocal(){
        // Removes the whole data_local tree: serialized objects, images and warning flags.
        File baseDir = new File(getBaseDirectory());
        recursiveRemoveFile(baseDir);
    }

    public static void recursiveRemoveFile(File f){
        recursiveRemoveFile(f, null);
    }
    /**
     * listFiles returns null for a plain file, or for a path that cannot be listed, and in that
     * case f is simply deleted. Entries whose absolute path equals exceptFile are left in place,
     * and then the final f.delete() fails because a non-empty directory cannot be deleted.
     */
    public static void recursiveRemoveFile(File f, File exceptFile){
        LogUtil.s("  cleanup: " + f.getAbsolutePath());
        File[] files = f.listFiles();
        // ファイルのみの場合
        if(null == files){
            f.delete();
            return;
        }
        for(File file : files) {
            if(exceptFile != null && exceptFile.getAbsolutePath().equals(file.getAbsolutePath())){
                LogUtil.s(exceptFile.getAbsolutePath() + "は無視しました。");
                continue;
            }

            if(file.isDirectory()){
                LogUtil.s("dir: " + file.getName());
                recursiveRemoveFile(file, f);
                file.delete();
            } else {
                LogUtil.s("file: " + file.getName());
                file.delete();
            }
        }
        f.delete();
    }


    /**
     * Set and cleared only by startWriteMode and endWriteMode, and read only through isWriteMode.
     */
    protected static boolean isWrite;
    public static boolean isWriteMode(){
        return isWrite;
    }
    public static void startWriteMode(){
        isWrite = true;
    }
    public static void endWriteMode(){
        isWrite = false;
    }

    /**
     * Returns the bytes of the flag file in "w/", or null if the file is missing, empty or
     * unreadable. An empty flag made by makeWaringFlags(filename) therefore reads as null here,
     * while hasWarningFlags reports it as present.
     */
    public static byte[] getWarningFlags(String filename){
        String dirName = LocalStorageV4.getBaseDirectory() + "/" + WARNING_DIR;
        String filePath = dirName + filename;
        FileInputStream fis = null;

        try {
            createDirectoryIfNecessary(dirName);
            File f = new File(filePath);

            if(!f.exists()){
                return null;
            }

            ArrayList<Byte> results = new ArrayList<Byte>();

            fis = new FileInputStream(f);

            int c = 0;
            while((c = fis.read()) != -1){
                // read() returns 0 to 255 and the cast restores the signed byte, e.g. 200 becomes
                // -56.
                results.add((byte)c);
            }

            if(results.size() > 0){
                Byte[] byteArray = results.toArray(new Byte[results.size()]);
                byte[] abyte = new byte[byteArray.length];
                for(int i = 0 ; i < byteArray.length ; i++) {
                    abyte[i] = byteArray[i];
                }

                return abyte;
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{

            if(null != fis){
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return null;

    }



    /**
     * Only ensures the flag file exists; existing content is kept.
     */
    public static void makeWaringFlags(String filename){
        makeWaringFlags(filename, null);
    }
    /**
     * A non-null buffer replaces the file's content with exactly those bytes, while null only
     * creates an empty file if none exists.
     */
    public static void makeWaringFlags(String filename, byte[] buffer){
        String dirName = LocalStorageV4.getBaseDirectory() + "/" + WARNING_DIR;
        String filePath = dirName + filename;
        FileOutputStream fos = null;
        try {
            createDirectoryIfNecessary(dirName);
            File f = new File(filePath);
            f.exists();

            if(null == buffer){
                if(!f.exists()) {
                    f.createNewFile();
                }
                return;
            }

            fos = new FileOutputStream(f);

            fos.write(buffer);

            fos.close();

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                if(fos != null){
                    fos.close();
                }
            } catch (Exception e) {
            }
        }

    }
    /**
     * True whenever the flag file exists. With doRemove it is also deleted, and the delete result
     * is ignored, so true is returned even if deletion failed.
     */
    public static boolean hasWarningFlags(String filename, boolean doRemove){
        String dirName = LocalStorageV4.getBaseDirectory() + "/" + WARNING_DIR;
        String filePath = dirName + filename;
        try {
            File f = new File(filePath);
            if(f.exists()){
                if(doRemove){
                    f.delete();
                }
                return true;
            }
        }catch(Exception e){
        }
        return false;

    }
    /**
     * Returns true if the file existed at the check, even if the delete itself fails.
     */
    public static boolean deleteWarningFlags(String filename){
        String dirName = LocalStorageV4.getBaseDirectory() + "/" + WARNING_DIR;
        String filePath = dirName + filename;
        try {
            File f = new File(filePath);
            if(f.exists()){
                f.delete();
                return true;
            }
        }catch(Exception e){
        }
        return false;
    }


}

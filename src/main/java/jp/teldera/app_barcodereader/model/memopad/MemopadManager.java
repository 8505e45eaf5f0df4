/*
 * Lazily created single holder of the memo list, newest first and capped at MAX_SIZE entries. Each
 * mutating method sets the transient isUpdated flag, and saveIfNecessary() writes the whole object
 * through LocalStorageV4 only when it is set. load() clears the flag and takes the stored list,
 * falling back to an empty one; MemopadBackupManager.restore() rewrites the stored data and then
 * calls load() so this instance picks it up.
 */
package jp.teldera.app_barcodereader.model.memopad;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.LocalStorageV4;

public class MemopadManager implements Serializable {
    public static final int MAX_SIZE = 100;
    private static MemopadManager instance = null;
    private static final long serialVersionUID = 5972442952697397802L;
    private ArrayList<Memopad> list;
    /**
     * Transient, so it is never stored and starts false on deserialized copies.
     */
    private transient boolean isUpdated;

    private MemopadManager() {
        load();
    }

    public static MemopadManager getInstance() {
        if(instance == null){
            instance = new MemopadManager();
        }
        return instance;
    }

    public ArrayList<Memopad> getList() {
        return list;
    }

    public void add(Memopad item) throws Exception {
        if (item == null) {
            return;
        }

        // With MAX_SIZE 100 and 100 memos held, adding throws and leaves the list unchanged; a
        // null item is ignored without error.
        if (list.size() >= MAX_SIZE) {
            throw new Exception("memopad is full");
        }

        isUpdated = true;
        // Inserting at index 0 keeps the newest memo first.
        list.add(0, item);
    }

    public void set(int position, Memopad item) throws Exception {
        if(position >= list.size()) {
            throw new Exception("invalid position");
        }

        isUpdated = true;
        list.set(position, item);
    }

    public Memopad changeTag(int position) throws Exception {
        if(position >= list.size()) {
            throw new Exception("invalid position");
        }

        isUpdated = true;
        Memopad item = list.get(position);
        if(item == null) {
            throw new Exception("invalid data");
        }
        // Cycles through the tag colors, e.g. with four colors tag 3 becomes 0.
        item.tag = (item.tag + 1) % Memopad.TAG_COLORS.length;

        return item;
    }

    public void deleteAll() {
        isUpdated = true;
        list.clear();
    }

    public boolean delete(Memopad item) {
        isUpdated = true;
        return list.remove(item);
    }

    public Memopad delete(int position) {
        if(position < list.size()) {
            isUpdated = true;
            return list.remove(position);
        }

        return null;
    }

    /**
     * afterIndex counts positions after the removal; e.g. moving index 0 to 2 in [a, b, c, d]
     * gives [b, c, a, d].
     */
    public void move(int beforeIndex, int afterIndex) {
        if(beforeIndex < list.size()) {
            isUpdated = true;
            Memopad obj = list.remove(beforeIndex);
            list.add(afterIndex, obj);
        }
    }

    public void update() {
        isUpdated = true;
    }

    public void save() throws Exception {
        isUpdated = false;
        LocalStorageV4.writeObject(LocalStorageV4.FileType.MEMOPAD, this);
    }

    public void saveIfNecessary() throws Exception {
        if(isUpdated) {
            save();
        }
    }

    public void load() {
        isUpdated = false;

        final MemopadManager tmp =
                (MemopadManager) LocalStorageV4.readObject(LocalStorageV4.FileType.MEMOPAD);

        if (tmp != null) {
            // Only the list is taken from the stored copy; when nothing comes back the current
            // list is kept, and a still-null list becomes empty below.
            this.list = tmp.list;
        }

        if (list == null) {
            list = new ArrayList<>();
        }
    }
}

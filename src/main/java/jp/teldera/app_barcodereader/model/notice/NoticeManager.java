/*
 * Keeps one process-wide NoticeManager that holds the notice list, its language, a revision string
 * and a new-flag, and persists the whole object through LocalStorage. getInstance builds it
 * lazily, and the constructor calls load, so its state comes from the saved copy when one exists.
 * Otherwise it starts with the current locale and an empty list. save writes the whole instance
 * back, and release drops the cached instance so the next getInstance reads storage again.
 * startupNotice marks every held notice as new.
 */
package jp.teldera.app_barcodereader.model.notice;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.LocalStorage;
import jp.teldera.app_barcodereader.util.LocaleUtil;

/**
 * NoticeManager
 *
 *          シングルトンパターンクラス
 *
 */
public class NoticeManager implements Serializable
{
    private static final long serialVersionUID = -2473230025234272499L;

    /**
     * Cached single instance; it is null until the first getInstance and again after release.
     */
    private static NoticeManager      instance = null;

    private boolean                     isNew;
    private String                      rev;
    private String                      lang;
    private ArrayList<Notice>           notices;


    /**
     * コンストラクタはプライベートにしシングルトンパターンで実装
     */
    private NoticeManager()
    {
        // When a saved copy loads, the stored language is taken over, or the current locale if
        // none was stored.
        boolean load = load();
        if( load == false )
        {
            this.lang       = LocaleUtil.getLocale();
            this.notices    = new ArrayList<>();
        }
    }


    /**
     * インスタンスの取得
     */
    public static NoticeManager getInstance()
    {
        // Not synchronized: the instance is created on the first call and reused until release
        // sets it back to null.
        if (null == instance )
        {
            instance = new NoticeManager();
        }
        return instance;
    }


    /**
     * 保持しているお知らせデータが１件以上存在するか否かを返す
     *
     * @return 真偽値
     */
    public boolean hasNoticeArray()
    {
        // A null list counts as empty, so after release this returns false instead of failing.
        if( this.notices != null && this.notices.size() != 0 ) return true;
        return false;
    }


    /**
     * 保持しているお知らせデータが0であるか否かを返す
     *
     * @return 真偽値
     */
    public boolean isEmptyNoticeArray()
    {
        return !hasNoticeArray();
    }


    /**
     * 言語と現在の言語が異なっているか否かを返す
     *
     * @return 真偽値
     */
    public boolean isLangDiff()
    {
        // compareTo returns 0 only for equal strings, so this is true for any difference; lang
        // must be non-null, which the constructor and load ensure until release.
        return ( this.lang.compareTo( LocaleUtil.getLocale() ) == 0 ) == false;
    }


    /**
     * 永続化
     *
     * @throws Exception
     */
    public void save() throws Exception
    {
        // Serializes this whole object, notices list included, under the NOTICE_MANAGER file type
        // that load reads back.
        LocalStorage.writeObject( LocalStorage.FileType.NOTICE_MANAGER, this );
    }


    /**
     * 読み込み
     *
     * @return 読み込めたか否か
     */
    public boolean load()
    {
        // A null result means nothing could be read; the constructor then sets its own defaults.
        NoticeManager nm = (NoticeManager) LocalStorage.readObject( LocalStorage.FileType.NOTICE_MANAGER );
        if( nm != null )
        {
            // Fields are copied into this instance rather than replacing it, because the singleton
            // reference is already held by getInstance.
            this.isNew = nm.isNew;
            this.rev = nm.rev;

            // Takes the stored language; falls back to the current locale when none was stored.
            this.lang = nm.lang;
            if( lang == null || lang.length() == 0 )
            {
                this.lang       = LocaleUtil.getLocale();
            }

            // A missing list is replaced by an empty one so later loops over notices always have a
            // list to walk.
            this.notices = nm.notices;
            if( this.notices == null )
            {
                this.notices = new ArrayList<>();
            }
            return true;
        }
        return false;
    }


    /**
     * 解放
     */
    public void release()
    {
        // Clears the static reference first, so the next getInstance constructs a new object that
        // reloads from storage; this object's fields are emptied as well, in case a caller still
        // holds it.
        instance = null;
        this.notices = null;
        this.lang = null;
        this.rev = null;
        this.isNew = false;
    }


    /**
     * お知らせIDによるお知らせデータの取得
     *
     * @param noticeId  お知らせID
     * @return お知らせデータ
     */
    public Notice getNoticeByNoticeId( String noticeId )
    {
        // Linear scan in list order; returns the first notice whose id equals the argument, or
        // null when none does.
        for( Notice item: this.notices )
        {
            if( item.noticeId.equals( noticeId ) ) return item;
        }
        return null;
    }


    //==============================================================================================
    //  Started Process
    //==============================================================================================

    /**
     * アプリ起動時にnewマークを付ける。
     */
    public void startupNotice()
    {
        // Every held notice gets isNew set, and the manager's own flag is raised only when at
        // least one notice exists; an empty list leaves the flag unchanged.
        for( Notice item: this.notices )
        {
            item.isNew = true;
        }
        if( this.notices != null && this.notices.size() > 0 )
        {
            this.isNew = true;
        }
    }


    //==============================================================================================
    // getter, setter
    //==============================================================================================

    public ArrayList<Notice> getNotices()
    {
        return notices;
    }

    public void setNotices(ArrayList<Notice> notices)
    {
        this.notices = notices;
    }

    public String getLang()
    {
        return lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getRev()
    {
        return rev;
    }

    public void setRev(String rev)
    {
        this.rev = rev;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}

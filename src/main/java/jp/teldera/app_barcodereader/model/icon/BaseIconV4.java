/*
 * Holds one icon's data, including its Source, title and captions, URLs, ids, timestamps and
 * reminder settings. Most fields are public for JSON and Java serialization, and JSONHint hides
 * the accessors and the connect field. copy fills an icon either from a CommonResponse or from
 * another icon, and clone builds a new BaseIconV4 through the second form. getIconTitle and its
 * variants choose a display name by falling back from the localized caption to the title and then
 * to the source's raw data. A detail op time can be staged with registDetailTime, and it moves
 * into opTime only when applyDetailTime runs.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.util.LocalizableDataUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

import net.arnx.jsonic.JSONHint;

/**
 * Icon のベースクラス
 *
 */
public class BaseIconV4 implements Serializable
{
    private static final long serialVersionUID = 4221673258047333699L;

    public ArrayList<LocalizableData> caption;
    @JSONHint(ignore = true)
    protected ImageConnect connect;
    @JSONHint(ignore = true)
    public String type;
    public String dataType;
    public String title;
    @JSONHint(ignore = true)
    public int imageType; // 画像種別
    public String url;
    public String iconitId;
    public String reqId; // リクエストID
    public String opTime;
    @JSONHint(ignore = true)
    public String detail_optime;
    @JSONHint(ignore = true)
    public boolean is_regist_detail_optime;
    public String op;
    public String iconURL;
    public String iconImage;
    public String uuid;
    public String from;
    public String label;
    public String remindDay;
    public int reminderRequestCode;
    public String reminderTitle; // リマインダータイトル
    public int indexId;

    /**
     * コピー
     * @param response		コピー元
     */
    public void copy(final CommonResponse response)
    {
        // Overwrites only these six fields and leaves the rest as they were; caption is assigned
        // by reference, so the icon and the response share one list.
        reqId = response.reqId;
        opTime = response.opTime;
        iconitId = response.iconitId;
        caption = response.caption;
        title = response.title;
        iconURL = response.iconURL;
    }

    public void copy(final BaseIconV4 other)
    {
        // Copies field by field. Fields not assigned here, such as dataType, label, onceImageURL
        // and is_regist_detail_optime, keep their current values.
        reqId = LogicUtil.copy_string(other.reqId);
        opTime = LogicUtil.copy_string(other.opTime);
        iconitId = LogicUtil.copy_string(other.iconitId);
        title = LogicUtil.copy_string(other.title);
        // A null caption or source in other leaves this icon's existing value in place instead of
        // clearing it; a non-null caption becomes a new list holding the same elements.
        if (other.caption != null)
        {
            caption = new ArrayList<>(other.caption);
        }
        if (other.source != null)
        {
            source = new Source(other.source);
        }
        imageType = other.imageType;
        type = other.type;
        op = other.op;
        url = other.url;
        iconURL = other.iconURL;
        uuid = other.uuid;
        iconImage = other.iconImage;
        from = other.from;
        detail_optime = other.detail_optime;
        indexId = other.indexId;
        reminderTitle = other.reminderTitle;
        remindDay = other.remindDay;
        reminderRequestCode = other.reminderRequestCode;
    }

    @Override
    public BaseIconV4 clone()
    {
        // Does not call super.clone, so the result is always a plain BaseIconV4, even for a
        // subclass, and holds only the fields that copy transfers.
        final BaseIconV4 newIcon = new BaseIconV4();
        newIcon.copy(this);

        return newIcon;
    }

    public Source source;

    @JSONHint(ignore = true)
    public String getIconitId()
    {
        return iconitId;
    }

    public void setIconitId(String iconitId)
    {
        this.iconitId = iconitId;
    }

    /**
     * iconitId を持っているか
     * @return	true	持っている
     * 			false	持っていない
     */
    @JSONHint(ignore = true)
    public boolean hasIconitId()
    {
        // Null and empty both count as absent; the other has* checks in this class follow the same
        // rule.
        return iconitId != null && iconitId.length() > 0;
    }

    @JSONHint(ignore = true)
    public String getRequestId()
    {
        return reqId;
    }

    public void setRequestId(String post_id)
    {
        reqId = post_id;
    }

    @JSONHint(ignore = true)
    public Source getSource()
    {
        return source;
    }

    public void setSource(Source source)
    {
        this.source = source;
    }

    @JSONHint(ignore = true)
    public String getOpTime()
    {
        return opTime;
    }

    /**
     * opTime を持っているかどうか
     *
     * @return true:持っている false:持っていない
     */
    @JSONHint(ignore = true)
    public boolean hasOpTime()
    {
        return opTime != null && opTime.length() > 0;
    }

    public void setOpTime(final String opTime)
    {
        this.opTime = opTime;
    }

    @JSONHint(ignore = true)
    public String getURL()
    {
        return url;
    }

    public void setURL(final String url)
    {
        this.url = url;
    }

    public boolean hasURL()
    {
        return url != null && url.length() > 0;
    }

    @JSONHint(ignore = true)
    public int getImageType()
    {
        return imageType;
    }

    public void setImageType(int imageType)
    {
        this.imageType = imageType;
    }

    @JSONHint(ignore = true)
    public String getTitle()
    {
        return title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    /**
     * タイトルを持っているかどうか
     *
     * @return true:持っている false:持っていない
     */
    @JSONHint(ignore = true)
    public boolean hasTitle()
    {
        return title != null && title.length() > 0;
    }

    @JSONHint(ignore = true)
    public ArrayList<LocalizableData> getCaption()
    {
        return caption;
    }

    public void setCaption(final ArrayList<LocalizableData> label)
    {
        caption = label;
    }

    @JSONHint(ignore = true)
    public String getType()
    {
        return type;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    @JSONHint(ignore = true)
    public String getIconImage()
    {
        return iconImage;
    }

    public void setIconImage(final String iconImage)
    {
        this.iconImage = iconImage;
    }

    @JSONHint(ignore = true)
    public boolean hasIconImage()
    {
        return iconImage != null && iconImage.length() > 0;
    }

    public int getIndexId()
    {
        return indexId;
    }

    public void setIndexId(int indexId)
    {
        this.indexId = indexId;
    }

    public String getReminderTitle()
    {
        return reminderTitle;
    }


    public void setReminderTitle(String reminderTitle)
    {
        this.reminderTitle = reminderTitle;
    }


    public String getRemindDay()
    {
        return remindDay;
    }


    public void setRemindDay(String remindDay)
    {
        this.remindDay = remindDay;
    }

    public int getReminderRequestCode()
    {
        return reminderRequestCode;
    }

    public void setReminderRequestCode(int reminderRequestCode)
    {
        this.reminderRequestCode = reminderRequestCode;
    }

    /**
     * アイコン名をいい感じに返す
     *
     * @return タイトル
     */
    @JSONHint(ignore = true)
    public String getIconTitle()
    {
        // ユーザー編集可能な名前を取得
        String retStr = caption != null ? LocalizableDataUtil.getLocalizeData(caption) : null;

        // ユーザー編集可能な名前がない場合、PlainUrl / PlainText ならタイトルを利用する
        if ((retStr == null || retStr.length() == 0)
                && type != null && (type.equals("PlainUrl") || type.equals("PlainText")))
        {
            // Only a non-empty title replaces the blank name here.
            if (title != null && title.length() > 0)
            {
                retStr = title;
            }
        }

        // 名前がない場合、タイトル、次いでデコードされた文字列を利用する
        if (retStr == null || retStr.length() == 0)
        {
            // Any non-empty title is used at this point whatever the type, so when the caption
            // name is blank the title wins for every type.
            if (title != null && title.length() != 0)
            {
                return title;
            }

            // Reached only when both the caption name and the title are blank, so the result is
            // whatever getRawData returns.
            retStr = source.getRawData();
        }

        return retStr;
    }

    /**
     * アイコン名をいい感じに返す
     *
     * @return タイトル
     */
    @JSONHint(ignore = true)
    public String getIconTitleForIconDetailDecodeResult()
    {
        // ユーザー編集可能な名前を取得
        String retStr = caption != null ? LocalizableDataUtil.getLocalizeData(caption) : null;

        // ユーザー編集可能な名前がない場合、PlainUrl / PlainText ならタイトルを利用する
        if (retStr == null
                && type != null && (type.equals("PlainUrl") || type.equals("PlainText")))
        {
            // Unlike getIconTitle, only null counts as missing here. An empty localized caption is
            // returned as is, and there is no fallback to the title for other types or to the
            // source.
            retStr = title;
        }

        if (retStr == null)
        {
            // Ensures the result is never null, returning an empty string when nothing applies.
            retStr = "";
        }

        return retStr;
    }

    /**
     * PlainUrl / PlainText だった場合のタイトル
     *
     * @return タイトル、それ以外の種別は null
     */
    @JSONHint(ignore = true)
    public String getUrlTitle()
    {
        // Any other type, or a null type, gives null even when a title is set.
        if (type != null && (type.equals("PlainUrl") || type.equals("PlainText")))
        {
            return title;
        }
        return null;
    }

    @JSONHint(ignore = true)
    public String getIconURL()
    {
        return iconURL;
    }

    /**
     * @return true : URLあり false : なし
     */
    @JSONHint(ignore = true)
    public boolean hasIconURL()
    {
        return iconURL != null && iconURL.length() > 0;
    }

    public void setIconURL(final String url)
    {
        iconURL = url;
    }

    public void setUUID(final String uuid)
    {
        this.uuid = uuid;
    }

    public String getUUID()
    {
        return uuid;
    }

    /**
     * onceImageURL を保持しているか
     * @return true:保持している false:保持していない
     */
    @JSONHint(ignore = true)
    public boolean hasOnceImageURL()
    {
        return onceImageURL != null && onceImageURL.length() > 0;
    }

    @JSONHint(ignore = true)
    public String getOnceImageURL()
    {
        return onceImageURL;
    }

    public void setOnceImageURL(String url)
    {
        onceImageURL = url;
    }

    public String onceImageURL;


    @JSONHint(ignore = true)
    public boolean needTitleRequest()
    {
        // True only for a null title, not an empty one, and only when imageType equals 4.
        return title == null && imageType == 4;
    }

    @JSONHint(ignore = true)
    public ImageConnect getConnect()
    {
        if (connect == null)
        {
            // Created once and reused on later calls.
            connect = new ImageConnect();
        }
        // Refreshed on every call, so the connection uses the icon's current iconitId even if it
        // changed after the connection was created.
        connect.iconitId = iconitId;
        return connect;
    }

    public void registDetailTime(final String time)
    {
        // Stages the time without touching opTime; a later applyDetailTime call commits it.
        detail_optime = time;
        is_regist_detail_optime = true;
    }

    public void applyDetailTime()
    {
        // Does nothing unless registDetailTime was called first. The flag is not cleared here, so
        // each later call applies the same staged time again.
        if (is_regist_detail_optime)
        {
            opTime = detail_optime;
        }
    }
}

/*
 * Serializable record of one notice whose public fields are read and written directly; the two
 * methods compare its noticeId with a given id, the second negating the first.
 */
package jp.teldera.app_barcodereader.model.notice;

import java.io.Serializable;

public class Notice implements Serializable
{
    private static final long serialVersionUID = -3192606458909262335L;

    public String noticeId;
    public String iconitId;
    public String title;
    public String text;
    public String time;
    public String rev;
    public boolean isNew;


    public boolean isMatchNoticeId(String noticeId)
    {
        return this.noticeId.equals(noticeId);
    }


    public boolean isDifferentNoticeId(String noticeId)
    {
        return !isMatchNoticeId(noticeId);
    }
}

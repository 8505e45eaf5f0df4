/*
 * Represents one point mission as shown in the list, combining the server status from a
 * PointStatusResponse with display resources chosen by mission id. The constructor copies the
 * server fields, normalizes the count for finished missions and parses the next-available time. A
 * switch then assigns the image, short name and category. Later status changes go through
 * setStatus, which applies the same count rule and parsing, and setCustom fills two extra values
 * used for custom missions. Instances are serialized as part of PointMissionManager's saved state.
 */
package jp.teldera.app_barcodereader.model.pointmission;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;

public class PointMissionListItem implements Serializable
{
    /**
     * Status strings from the server; STATUS_DONE is the only one this class acts on, by capping
     * the count at max.
     */
    public static final String      STATUS_NONE = "NONE";
    public static final String      STATUS_DOING = "DOING";
    public static final String      STATUS_DONE = "DONE";
    public static final String      STATUS_CUSTOM = "CUSTOM";
    public static final String      STATUS_INELIGIBLE = "INELIGIBLE";       // 対象外

    /**
     * Cycle codes: the manager lets only daily and no-cycle missions be held and prunes those by
     * calendar day, while CYCLE_RETURN marks return entries kept for one week.
     */
    public static final String      CYCLE_DAILY = "cd";
    public static final String      CYCLE_CUSTOM = "zz";        // カスタム
    public static final String      CYCLE_NOCYCLE = "nc";       // サイクル無し
    public static final String      CYCLE_RETURN = "return";    // ポイント返還

    /**
     * Display grouping per mission; NOTDISP is assigned to mission 12.
     */
    public enum CATEGORY_TYPE
    {
        PICKUP,
        MANY,
        ENQUETE,
        EASY,
        BONUS,
        NOTDISP         // 表示対象外
    }


    private final int                   position;
    private final int                   missionId;
    private final int                   imageId;
    private final String                name;
    private final CATEGORY_TYPE         category;
    private final String                cycle;
    private final int                   max;
    private final int                   points;
    private final int                   intervals;
    private final int                   pickup;
    private final int                   limited;
    /**
     * Fields from here down can change after construction through setStatus and setCustom; the
     * final ones above are fixed.
     */
    private String                      status;
    private int                         count;
    private Date                        next;
    /**
     * Null until setCustom is called; maxPoints stays 0 until then.
     */
    private Integer                     childCount;
    private int                         maxPoints;

    private static final long serialVersionUID = -2549454400188085375L;


    /**
     * throwOnUnknown decides what happens to a mission id the switch does not know: true throws so
     * the caller can skip the entry, and false keeps the item with no image, name or category.
     */
    public PointMissionListItem( PointStatusResponse data, boolean throwOnUnknown ) throws Exception
    {
        // for server table
        this.position           = data.position;
        this.missionId          = data.action;
        this.cycle              = data.cycle;
        this.max                = data.max;
        this.points             = data.points;
        this.intervals          = data.intervals;
        this.pickup             = data.pickup;
        this.limited            = data.limited;
        this.status             = data.status;
        // Worked example: max 5, count 3 and status DONE give count 5, so a finished mission
        // always shows as full; any other status keeps the server count.
        this.count              = STATUS_DONE.equals( data.status ) ? data.max : data.count;  // 完了時はmaxにそろえる
        // Null when the server sent no time or the text does not match the expected pattern.
        this.next               = parseNext( data.next );


        // for resource
        switch( this.missionId )
        {
            // Ids 1 and 7 share one image, name and category.
            case 1:
            case 7:
                this.imageId    = R.mipmap.pointmission01;
                this.name       = MyApplication.getResourceString(R.string.scanmission_shortname);
                this.category   = CATEGORY_TYPE.EASY;
                break;

            case 2:
                this.imageId    = R.mipmap.pointmission02;
                this.name       = MyApplication.getResourceString(R.string.otokumission_shortname);
                this.category   = CATEGORY_TYPE.EASY;
                break;

            case 3:
                this.imageId    = R.mipmap.pointmission03;
                this.name       = MyApplication.getResourceString(R.string.enquetemission_shortname);
                this.category   = CATEGORY_TYPE.ENQUETE;
                break;

            case 4:
                this.imageId    = R.mipmap.pointmission04;
                this.name       = MyApplication.getResourceString(R.string.gmomission_shortname);
                this.category   = CATEGORY_TYPE.ENQUETE;
                break;

            case 5:
                this.imageId    = R.mipmap.pointmission05;
                this.name       = MyApplication.getResourceString(R.string.dlapplimission_shortname);
                this.category   = CATEGORY_TYPE.MANY;
                break;

            // Five ids fall through to the same assignments: 6, 10, 13, 14 and 18.
            case 18:
            case 6: // SNS系ミッションは処理が同じ
            case 10:
            case 13:
            case 14:
                this.imageId    = R.mipmap.pointmission06;
                this.name       = MyApplication.getResourceString(R.string.snsmission_shortname);
                this.category   = CATEGORY_TYPE.BONUS;
                break;

            case 8:
                this.imageId    = R.mipmap.pointmission08;
                this.name       = MyApplication.getResourceString(R.string.videorewardmission_shortname);
                this.category   = CATEGORY_TYPE.EASY;
                break;

            case 9:
                this.imageId    = R.mipmap.pointmission09;
                this.name       = MyApplication.getResourceString(R.string.pushonmission_shortname);
                this.category   = CATEGORY_TYPE.BONUS;
                break;

            case 11:
                this.imageId    = R.mipmap.pointmission11;
                this.name       = MyApplication.getResourceString( R.string.playtime_shortname );
                this.category   = CATEGORY_TYPE.MANY;
                break;

            case 12:
                this.imageId    = R.mipmap.pointmission12;
                this.name       = MyApplication.getResourceString(R.string.membershipcampaign_shortname);
                this.category   = CATEGORY_TYPE.NOTDISP;
                break;

            case 15:
                this.imageId    = R.mipmap.pointmission15;
                this.name       = MyApplication.getResourceString(R.string.gfrewards_shortname);
                this.category   = CATEGORY_TYPE.MANY;
                break;

            case 19:
                this.imageId    = R.mipmap.home_skyflag;
                this.name       = MyApplication.getResourceString(R.string.skyflag_name);
                this.category   = CATEGORY_TYPE.MANY;
                break;

            // Every final field must be assigned on each path, so the non-throwing branch sets
            // explicit empty values.
            default:
                if( throwOnUnknown )
                {
                    throw new Exception( "unknown mission" );
                }
                else
                {
                    this.imageId = 0;
                    this.name    = null;
                    this.category = null;
                }
                break;
        }
    }


    public int getPosition()
    {
        return position;
    }

    public int getMissionId()
    {
        return missionId;
    }

    public int getImageId()
    {
        return imageId;
    }

    public String getName()
    {
        return name;
    }

    public CATEGORY_TYPE getCategory()
    {
        return category;
    }

    public String getCycle()
    {
        return cycle;
    }

    public int getIntervals() { return intervals; }

    public int getMax() {
        return max;
    }

    public int getPoints() {
        return points;
    }

    /**
     * pickup and limited are stored as ints; only the value 1 counts as true, and any other value
     * counts as false.
     */
    public boolean isPickup()
    {
        return ( this.pickup == 1 );
    }

    public boolean isLimited()
    {
        return ( this.limited == 1 );
    }

    public String getStatus()
    {
        return status;
    }

    public int getCount()
    {
        return count;
    }

    public Date getNext()
    {
        return next;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public int getMaxPoints() {
        return maxPoints;
    }


    /**
     * Applies the constructor's rules again: DONE forces count to max whatever count is passed,
     * and next is parsed or left null.
     */
    public void setStatus(String status, int count, String next)
    {
        this.status  = status;
        this.count   = STATUS_DONE.equals( status ) ? this.max : count;
        this.next    = parseNext(next);
    }

    public void setCustom(int childCount, int maxPoints) {
        this.childCount = childCount;
        this.maxPoints = maxPoints;
    }


    /**
     * Expects year/month/day then hour:minute:second, separated by slashes and colons, and builds
     * a new SimpleDateFormat on each call; a parse failure is printed and returned as null, never
     * thrown.
     */
    private Date parseNext( String next )
    {
        if( next == null ) return null;

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.JAPAN );
            return sdf.parse( next );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }
}

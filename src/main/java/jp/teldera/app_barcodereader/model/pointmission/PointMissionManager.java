/*
 * Keeps one app-wide store of point-mission state: the server mission list, hidden missions,
 * locally held mission results and per-key consume days, all saved as one object through
 * LocalStorageV4. Server data enters through setMissionList and setNondispMission, and
 * getMissionInfo looks an action up in the visible list first and the hidden map second. Actions
 * are recorded as holding items by addHoldingData and its return and merge variants.
 * countMissionAction adds same-day holdings to the server count, which addHoldingData checks
 * against the mission's max. Mutating methods raise the transient isUpdated flag, and
 * saveIfNecessary writes only when it is set. Days are compared as yyyyMMdd strings in the default
 * locale, so "same day" means the same local calendar day.
 */
package jp.teldera.app_barcodereader.model.pointmission;

import android.content.Context;
import android.provider.Settings;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.FirebaseAnalyticsUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.NotificationUtil;

public class PointMissionManager implements Serializable
{
    private static final long serialVersionUID = -3331052576111004537L;
    /**
     * Created lazily by getInstance; the constructor loads saved state, so the first call reads
     * storage.
     */
    private static PointMissionManager      instance = null;

    // mission id
    public static final int MISSION_SCAN = 1;
    public static final int MISSION_OTOKU = 2;
    public static final int MISSION_ENQUETE = 3;
    public static final int MISSION_GMORESEARCH = 4;
    public static final int MISSION_DLAPPLI = 5;
    public static final int MISSION_SNSX = 6;
    public static final int MISSION_SCANPLUS = 7;
    public static final int MISSION_VIDEOREWARD = 8;
    public static final int MISSION_PUSHON = 9;
    public static final int MISSION_SNSINSTAGRAM = 10;
    public static final int MISSION_PLAYTIME = 11;
    public static final int MISSION_MEMBERSHIPCAMPAIGN = 12;
    public static final int MISSION_WELLFYX = 13;
    public static final int MISSION_WELLFYINSTAGRAM = 14;
    public static final int MISSION_GFREWARDS = 15;
    public static final int MISSION_WUP = 16;
    public static final int MISSION_VERUP = 17;
    public static final int MISSION_SNS = 18;
    public static final int MISSION_SKYFLAG = 19;


    // ACTION for consume
    public static final int ACTION_PRESENT = 0;
    public static final int ACTION_CONSUME_RAKUTEN = -1;
    public static final int ACTION_CONSUME_DOTMONEY = -2;
    public static final int ACTION_EXPIRED = -128;

    // ACTION for Spacial
    public static final long ACTION_RETURN_RAKUTEN = 10000000001L;
    public static final long ACTION_MERGE = 20000000001L;

    private String                                      deviceId;
    /**
     * Keyed by the action widened to long, and rebuilt in full by setMissionList.
     */
    private HashMap<Long, PointMissionListItem>         missionList;
    /**
     * Day of the last setMissionList as yyyyMMdd, compared by doRefreshMissionList.
     */
    private String                                      missionListDate;
    private HashMap<Long, PointMissionListItem>         nondispList;
    private ArrayList<PointMissionHoldingItem>          holdingList;
    /**
     * Maps an action key to the yyyyMMdd day it was last recorded by setConsumeDate.
     */
    private HashMap<String, String>                     consumeDate;
    /**
     * Cached result of isPushOnVisible; null means not yet computed, and clear resets it so it is
     * computed again.
     */
    private Boolean                                     pushonVisible;

    /**
     * Dirty flag, transient so it is never saved; mutating methods set it, and save, load and
     * clear reset it.
     */
    private transient boolean isUpdated;


    private PointMissionManager()
    {
        load();
    }


    public static PointMissionManager getInstance()
    {
        if( instance == null )
        {
            instance = new PointMissionManager();
        }
        return instance;
    }


    /**
     * The settings save is attempted first and a failure is only printed; the analytics property
     * is updated either way from whatever the settings object now holds.
     */
    public static void setAgreeFlag(boolean agreeFlag)
    {
        try
        {
            SettingsV4.getInstance().setPointMissionAgree( agreeFlag );
            SettingsV4.getInstance().save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        updateFirebaseUserProperty();
    }

    public static void updateFirebaseUserProperty()
    {
        boolean b = SettingsV4.getInstance().getPointMissionAgree();
        // Reports "member" when the agreement flag is set and "guest" otherwise.
        FirebaseAnalyticsUtil.getInstance().setUserProperty("solvvy_member", b ? "member" : "guest");
    }

    public String getDeviceId( Context context )
    {
        // Read once from the platform's ANDROID_ID setting and cached; load also restores it, so a
        // saved value is used instead of a fresh read.
        if( deviceId == null )
        {
            deviceId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        }
        return deviceId;
    }


    public void setMissionList( Context context, Date dt, PointStatusResponse[] data )
    {
        // A null context or null data leaves the list and its date untouched.
        if( context == null ) return;
        if( data == null ) return;
        // The given date, or now when it is null, becomes missionListDate, so doRefreshMissionList
        // reports false for the rest of that day.
        String baseDate = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() ).format( dt != null ? dt : new Date() );
        missionListDate = baseDate;
        isUpdated = true;

        // The old map is replaced, not merged, so missions missing from this response leave the
        // visible list, while nondispList is kept.
        this.missionList = new HashMap<>();
        for( PointStatusResponse item: data )
        {
            try
            {
                // The push-on mission is left out while isPushOnVisible is false.
                if( item.action == MISSION_PUSHON && !isPushOnVisible( context ) ) continue;
                // Passing true makes unknown mission ids throw; the catch below prints and skips
                // them, so one bad entry does not stop the rest.
                PointMissionListItem missionItem =  new PointMissionListItem( item, true );
                this.missionList.put( (long) item.action, missionItem );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }


    public void updateMissionStatus( long missionId, String status, int count, String next )
    {
        // Looks in both the visible list and the hidden map; an unknown id is ignored without
        // marking an update.
        PointMissionListItem item = this.getMissionInfo( missionId );
        if( item == null ) return;
        isUpdated = true;
        item.setStatus( status, count, next );
    }


    public List<PointMissionListItem> getMissionList()
    {
        // Returns a new list sorted by the server's position, so callers can reorder it without
        // touching the map; it is null before any list has been set.
        if( this.missionList == null ) return null;

        List<PointMissionListItem> list = new ArrayList<>( this.missionList.values() );
        list.sort( Comparator.comparingInt( PointMissionListItem::getPosition) );
        return list;
    }


    public boolean setNondispMission( PointStatusResponse data )
    {
        if( data == null ) return false;

        if( this.nondispList == null )
        {
            this.nondispList = new HashMap<>();
        }
        try
        {
            // Built with throwOnUnknown false, so unknown ids are still stored; a later call for
            // the same action replaces the earlier entry.
            this.nondispList.put( (long) data.action, new PointMissionListItem( data, false ) );
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

    public PointMissionListItem getMissionInfo( long action )
    {
        // The visible list takes priority, so an action present in both maps resolves to the
        // visible item.
        if( this.missionList != null && this.missionList.containsKey( action ) )
        {
            return this.missionList.get( action );
        }

        if( this.nondispList != null && this.nondispList.containsKey( action ) )
        {
            return this.nondispList.get( action );
        }
        return null;
    }


    public boolean doRefreshMissionList( Date dt )
    {
        // True when the day of dt, or of now, differs from the day stored by setMissionList; also
        // true when no list was ever set, because equals with a null missionListDate is false.
        String baseDate = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() ).format( dt != null ? dt : new Date() );
        return ( baseDate.equals( this.missionListDate ) == false );
    }


    public boolean addHoldingData( long action )
    {
        PointMissionListItem missionInfo = this.getMissionInfo( action );
        if( missionInfo == null ) return false;

        // Only daily and no-cycle missions can be held; any other cycle is refused.
        if( !PointMissionListItem.CYCLE_DAILY.equals( missionInfo.getCycle() ) && !PointMissionListItem.CYCLE_NOCYCLE.equals( missionInfo.getCycle() ) ) return false;

        // Counts against the current day. Example: server count 2, one holding made today and max
        // 3 give 3, so the action is refused; with max 4 it would be accepted.
        int count = this.countMissionAction( new Date(), action );
        if( count >= missionInfo.getMax() ) return false;

        isUpdated = true;
        if( this.holdingList == null )
        {
            this.holdingList = new ArrayList<>();
        }

        // The points are copied from the mission as it is now; the return and merge ids stay null.
        PointMissionHoldingItem item = new PointMissionHoldingItem(
                System.currentTimeMillis(),
                missionInfo.getMissionId(),
                missionInfo.getCycle(),
                missionInfo.getPoints(),
                null,
                null
        );
        this.holdingList.add( item );
        return true;
    }


    public PointMissionHoldingItem addHoldingData4Return( long action, int points, String returnId )
    {
        // A null or empty return id is refused with null; otherwise the new item is returned so
        // the caller can later pass it to removeHoldingData. Return entries skip the max check and
        // need no known mission.
        if( returnId==null || returnId.isEmpty() ) return null;

        isUpdated = true;
        if( this.holdingList == null )
        {
            this.holdingList = new ArrayList<>();
        }

        PointMissionHoldingItem item = new PointMissionHoldingItem(
                System.currentTimeMillis(),
                action,
                PointMissionListItem.CYCLE_RETURN,
                points,
                returnId,
                null
        );
        this.holdingList.add(item);
        return item;
    }

    public boolean addHoldingData4Merge(String oldId) {
        if (oldId == null || oldId.isEmpty()) return false;

        isUpdated = true;
        if (holdingList == null) {
            holdingList = new ArrayList<>();
        }

        // Merge entries carry no points and use CYCLE_CUSTOM, so getHoldingList never prunes them
        // by date.
        PointMissionHoldingItem item = new PointMissionHoldingItem(
                System.currentTimeMillis(),
                PointMissionManager.ACTION_MERGE,
                PointMissionListItem.CYCLE_CUSTOM,
                0,
                null,
                oldId
        );
        holdingList.add(item);
        return true;
    }

    public void removeHoldingData( PointMissionHoldingItem item )
    {
        if( item == null ) return;
        if( this.holdingList == null ) return;

        isUpdated = true;
        // ArrayList.remove uses equals, which PointMissionHoldingItem does not override, so only
        // that same object is removed; the flag is set even if nothing matched.
        this.holdingList.remove( item );
    }


    public List<PointMissionHoldingItem> getHoldingList( Date dt )
    {
        // With no date or no holdings the list is returned unpruned, and it may be null.
        if( dt==null || this.holdingList==null || this.holdingList.isEmpty() ) return this.holdingList;

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() );
        String baseDate = sdf.format( dt );

        Iterator<PointMissionHoldingItem> iterator = this.holdingList.iterator();
        while( iterator.hasNext() )
        {
            PointMissionHoldingItem holding = iterator.next();
            // Daily and no-cycle entries are kept only on the day they were made, return entries
            // are dropped after one week, and any other cycle, such as merge entries, is always
            // kept.
            String target = PointMissionListItem.CYCLE_DAILY.equals( holding.getCycle() ) || PointMissionListItem.CYCLE_NOCYCLE.equals( holding.getCycle() ) ?
                    sdf.format( new Date( holding.getTimestamp() ) ) : null;
            if( target != null && baseDate.equals( target ) == false )
            {
                isUpdated = true;
                iterator.remove();

            }
            else if( PointMissionListItem.CYCLE_RETURN.equals( holding.getCycle() ) )
            {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis( holding.getTimestamp() );
                // Example: a return entry made at 10:00 is dropped once dt is later than 10:00 on
                // the same weekday of the following week.
                cal.add( Calendar.WEEK_OF_YEAR, 1 );
                if( dt.after( cal.getTime() ) )
                {
                    isUpdated = true;
                    iterator.remove();
                }
            }
        }
        // Returns the live list, not a copy, so changes made by callers alter the saved state.
        return this.holdingList;
    }


    public int countMissionAction( Date dt, long action )
    {
        PointMissionListItem item = getMissionInfo( action );
        if( item == null ) return 0;
        // A finished mission reports its server count, which setStatus or the constructor set to
        // max, without adding holdings.
        if( PointMissionListItem.STATUS_DONE.equals( item.getStatus() ) ) return item.getCount();

        int countHolding = 0;
        if( this.holdingList != null && this.holdingList.isEmpty() == false )
        {
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() );
            String baseDate = sdf.format( dt != null ? dt : new Date() );

            // Holdings are matched by action and by the yyyyMMdd day of their timestamp, whatever
            // their cycle.
            for( PointMissionHoldingItem holding : this.holdingList )
            {
                if( action == holding.getAction() )
                {
                    Date holdingDate = new Date( holding.getTimestamp() );
                    String checkDate = sdf.format( holdingDate );

                    if( baseDate.equals( checkDate ) )
                    {
                        countHolding++;
                    }
                }
            }
        }
        return item.getCount() + countHolding;
    }


    /**
     * 消費ミッションのアクション実行日を登録
     */
    public void setConsumeDate( String actionKey, Date dt )
    {
        if( this.consumeDate == null )
        {
            this.consumeDate = new HashMap<>();
        }
        isUpdated = true;

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() );
        String baseDate = sdf.format( dt != null ? dt : new Date() );
        // One day per key; a later call overwrites the earlier day.
        this.consumeDate.put( actionKey, baseDate );
    }


    /**
     * 消費ミッションのアクション実行日のチェック
     */
    public boolean isConsumeActionable( String actionKey, Date dt )
    {
        // Without a date, nothing counts as actionable.
        if( dt == null ) return false;

        if( this.consumeDate == null )
        {
            this.consumeDate = new HashMap<>();
        }

        String date = this.consumeDate.get( actionKey );
        String baseDate = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() ).format( dt );
        // True unless the key was recorded for the same day as dt, which includes a key that was
        // never recorded.
        return ( baseDate.equals( date ) == false );
    }


    private boolean isPushOnVisible( Context context )
    {
        if( this.pushonVisible == null )
        {
            boolean    hasToken = SettingsV4.getInstance().getNotification().hasToken();
            boolean    notificationFlag = NotificationUtil.checkAppInfoEnabled(context);
            boolean runtimPermissionFlag = NotificationUtil.checkNotificationPermission(context);

            // The push-on mission is shown when there is no token, notifications are off in app
            // info, or the runtime permission is missing; the result is computed once and cached
            // until clear.
            this.pushonVisible = !hasToken || !notificationFlag || !runtimPermissionFlag;
            isUpdated = true;
        }
        return this.pushonVisible;
    }


    //==============================================================================================
    // Save & Load
    //==============================================================================================


    public void update()
    {
        isUpdated = true;
    }

    /**
     * Writes the whole object, maps and lists included, under the POINTMISSION file type that load
     * reads.
     */
    public void save() throws Exception
    {
        isUpdated = false;
        LocalStorageV4.writeObject( LocalStorageV4.FileType.POINTMISSION, this );
    }


    public void saveIfNecessary() throws Exception
    {
        if( isUpdated )
        {
            save();
        }
    }


    public void load()
    {
        isUpdated = false;
        // A null result leaves the current fields as they are, so a new instance keeps nulls until
        // something sets them.
        PointMissionManager manager = (PointMissionManager) LocalStorageV4.readObject( LocalStorageV4.FileType.POINTMISSION );
        if( manager != null )
        {
            // Fields are copied into this instance so the existing singleton reference stays
            // valid.
            this.deviceId = manager.deviceId;
            this.missionList = manager.missionList;
            this.missionListDate = manager.missionListDate;
            this.nondispList = manager.nondispList;
            this.holdingList = manager.holdingList;
            this.consumeDate = manager.consumeDate;
            this.pushonVisible = manager.pushonVisible;
        }
    }


    public void clear()
    {
        // Resets all stored state to empty collections but keeps deviceId; isUpdated ends false,
        // so saveIfNecessary writes nothing until another change.
        isUpdated = false;
        this.missionList = new HashMap<>();
        this.missionListDate = null;
        this.nondispList = new HashMap<>();
        this.holdingList = new ArrayList<>();
        this.consumeDate = new HashMap<>();
        this.pushonVisible = null;
    }


    /**
     * リソースIDの取得
     */
    public static int getCaptionId( long action )
    {
        // Returns 0 for any action not listed; the int constants are widened to long for the
        // comparisons.
        int id = 0;
        if( action == MISSION_SCAN )
        {
            id = R.string.scanmission_name;
        }
        else if( action == MISSION_OTOKU )
        {
            id = R.string.otokumission_name;
        }
        else if( action == MISSION_ENQUETE )
        {
            id = R.string.enquetemission_name;
        }
        else if( action == MISSION_GMORESEARCH )
        {
            id = R.string.gmomission_name;
        }
        else if( action == MISSION_DLAPPLI )
        {
            id = R.string.dlapplimission_name;
        }
        else if( action == MISSION_SNS || action == MISSION_SNSX || action == MISSION_SNSINSTAGRAM
                || action == MISSION_WELLFYX || action == MISSION_WELLFYINSTAGRAM )
        {
            id = R.string.snsmission_name;
        }
        else if( action == MISSION_SCANPLUS )
        {
            id = R.string.scanplusmission_name;
        }
        else if( action == MISSION_VIDEOREWARD )
        {
            id = R.string.videorewardmission_name;
        }
        else if( action == MISSION_PUSHON )
        {
            id = R.string.pushonmission_name;
        }
        else if( action == MISSION_PLAYTIME )
        {
            id = R.string.playtime_name;
        }
        else if( action == MISSION_MEMBERSHIPCAMPAIGN )
        {
            // Mission 12 uses its short-name string, while the other missions use full-name
            // strings.
            id = R.string.membershipcampaign_shortname;
        }
        else if( action == MISSION_GFREWARDS )
        {
            id = R.string.gfrewards_name;
        }
        else if( action == MISSION_WUP )
        {
            id = R.string.wupmission_name;
        }
        else if( action == MISSION_VERUP )
        {
            id = R.string.pointmission_forceverup;
        }
        else if( action == MISSION_SKYFLAG )
        {
            id = R.string.skyflag_name;
        }
        else if( action == ACTION_PRESENT )
        {
            id = R.string.pointmission_present;
        }
        else if( action == ACTION_CONSUME_RAKUTEN )
        {
            id = R.string.pointmission_consume_rakuten;
        }
        else if( action == ACTION_CONSUME_DOTMONEY )
        {
            id = R.string.pointmission_consume_dotmoney;
        }
        else if( action == ACTION_EXPIRED )
        {
            id = R.string.pointmission_expired;
        }
        else if( action == ACTION_MERGE )
        {
            id = R.string.pointmission_merge;
        }
        else if( action == ACTION_RETURN_RAKUTEN )
        {
            id = R.string.pointmission_return_rakuten;
        }
        return id;
    }
}

/*
 * Keeps one process-wide in-memory cache of downloaded bitmaps, keyed by id string and backed by
 * LocalStorageV4 on disk, and fetches missing or stale images over HTTP on background tasks. The
 * add methods check memory, then disk, and apply a 24-hour freshness window. They then return the
 * cached bitmap, attach the caller to a download already running for the same id, or start a new
 * request. Every request finishes in the shared response callback, which decodes, resizes and
 * saves the image, updates the cache and in-flight list, then notifies the first caller and any
 * attached waiters. The map and the in-flight id list share the managedBitmap monitor, active
 * clients use their own, and bitmaps removed without immediate recycling wait in a queue that gc
 * drains. The getOnce methods run plain requests that skip the in-flight bookkeeping and never
 * enter the memory map, though their decoded image is still written to disk.
 */
package jp.teldera.app_barcodereader.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.MyAsyncTaskImpl;
import jp.teldera.app_barcodereader.MyAsyncTaskManager;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.exception.SocketAbortException;
import jp.teldera.app_barcodereader.model.exception.TaskAbortException;
import jp.teldera.app_barcodereader.model.exception.UserCancelException;
import jp.teldera.app_barcodereader.model.json.request.ProfileImageRequest;
import jp.teldera.app_barcodereader.util.DebugUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.LogUtil;

import net.arnx.jsonic.JSON;

public class ImageConnectCacheManagerV4 {
	
	/**
	 * Lazily created by getInstance, which is synchronized so only one instance is ever built.
	 */
	private static ImageConnectCacheManagerV4 instance = null;
	
	/**
	 * Freshness window in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, so an entry cached at
	 * time T is served from memory until T + 86,400,000 and refetched from then on.
	 */
	private static final int CACHE_REFLESH_TIME			= 24 * 60 * 60 * 1000;

	/**
	 * Cache entries keyed by id; outside images use an id prefixed with "@". Its monitor also
	 * guards connectId, so the in-flight check and the cache lookup happen as one step.
	 */
	private HashMap<String,ImageConnect> managedBitmap	= new HashMap<String,ImageConnect>();
	/**
	 * Callers that asked for an id while its download was running; each waits here until
	 * detachRequestParam hands it the same result as the first caller.
	 */
	private ArrayList<RequestParam> attachConnect		= new ArrayList<RequestParam>();
	/**
	 * Clients started by the request methods and not yet finished, kept so cancel can stop them;
	 * guarded by its own monitor.
	 */
	private ArrayList<ConnectClient> managedClient		= new ArrayList<ConnectClient>();
	/**
	 * Ids with a download in flight, which blocks a second request for the same id; cleared by
	 * addCache or removeConnectId when the download ends, and clear waits for it to empty.
	 */
	private ArrayList<String> connectId					= new ArrayList<String>();
	
	/**
	 * Queue size at which gc(false) starts freeing deferred bitmaps.
	 */
	private static final int INTERNAL_GC_BORDERLINE		= 30;
	/**
	 * Bitmaps dropped from the cache without being recycled, held here until gc recycles them.
	 */
	private ArrayList<LocalMemoryState> recycleBitmap	= new ArrayList<LocalMemoryState>();
	
	/**
	 * Set by clear during teardown; makes the completion callback skip decoding and caller
	 * notifications.
	 */
	private boolean abortMode							= false;
	
	public synchronized static ImageConnectCacheManagerV4 getInstance(){
		if(instance == null){
			instance = new ImageConnectCacheManagerV4();
		}
		return instance;
	}
	
	public int getCachedCount(){
		return managedBitmap.size();
	}
	
	/**
	 * Records a caller that arrives while the same id is already downloading, copying its handler,
	 * work values and id into fresh default params so detachRequestParam can match it by id later.
	 */
	protected void attachRequestParam(ConnectType type,ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response,boolean param_internal_bool){
	
		RequestParam params = ConnectClient.getDefaultRequestParam();
		
		params.param_work_int = param_work_int;
		params.param_work_obj = param_work_obj;
		params.param_internal_obj = response;
		params.param_internal_obj_v4 = connect;
		params.param_internal_str = new String(connect.iconitId);
		params.param_internal_bool = param_internal_bool;
		params.if_modified_since = connect.modified;
		
		attachConnect.add(params);
	}
	
	/**
	 * Removes every attached entry whose id matches; when isResponse is true, it first passes each
	 * one the shared result with its own work values. With isResponse false, as in abort mode, the
	 * waiters are dropped without a callback.
	 */
	protected void detachRequestParam(String iconitId,ImageConnect result,boolean isResponse){
		
		if(attachConnect.size() != 0){
			Iterator<RequestParam> iterator = attachConnect.iterator();
			while(iterator.hasNext()){
				RequestParam params = iterator.next();
				if(params.param_internal_str.equals(iconitId)){
					
					//アタッチされていたレスポンスに通知
					
					if(isResponse == true){
						IConnectImageResponseV4 handler = (IConnectImageResponseV4)params.param_internal_obj;
						// Exceptions from one handler are swallowed so the remaining waiters are
						// still notified and removed.
						try {
							handler.onConnect(result,params.param_work_int,params.param_work_obj,(ConnectRetry)params.param_internal_restart);
						} catch(Exception ignored) {}
					}
					
					iterator.remove();
				}
			}
		}
	}
	
	
	/**
	 * Returns a bitmap at once when one is available, and otherwise starts or joins a download
	 * whose result reaches response.onConnect later. The return value may be a disk-loaded image
	 * that is still being refreshed, or connect.img as it stands when nothing is cached.
	 */
	public Bitmap addByIconImageRequest(ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response){
	
		synchronized(managedBitmap){
		
			//ローカルにキャッシュとして存在するか確認
			
			Bitmap image = checkModify(connect);
			if(image != null) return image;
			
			//接続されている場合はそのまま
			
			if(connectId.contains(connect.iconitId) == true){
				
				attachRequestParam(ConnectType.ICON_IMAGE_REQUEST,connect,param_work_int,param_work_obj,response,false);
				
				return connect.img;
			}
			
			// Marked in flight before leaving the lock, so a concurrent call for the same id takes
			// the attach branch.
			connectId.add(connect.iconitId);
		}
		
		// The request runs outside the lock; if starting it throws, the in-flight mark is removed
		// so later calls can retry, and the error is not rethrown.
		try {
			LogUtil.s("request modified: " + connect.modified);
			request(ConnectType.ICON_IMAGE_REQUEST,connect,param_work_int,param_work_obj,response,false);
		} catch(Throwable error){
			synchronized(managedBitmap){
				connectId.remove(connect.iconitId);
			}
		}
		return connect.img;
	}

	/**
	 * Same flow as addByIconImageRequest for an arbitrary url, with "@" plus iconitId as the cache
	 * key. A null iconitId leaves the new ImageConnect's default id untouched.
	 */
	public Bitmap addByOutsideImageRequest(String url, String iconitId,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response){
		ImageConnect connect = new ImageConnect();
		if (iconitId != null){
			connect.iconitId = "@" + iconitId;
		}

		synchronized(managedBitmap){
			//ローカルにキャッシュとして存在するか確認
			Bitmap image = checkModify(connect);
			if(image != null) return image;
			
			//接続されている場合はそのまま
			if(connectId.contains(connect.iconitId) == true){
				attachRequestParam(ConnectType.OUTSIDE_IMAGE_REQUEST,connect,param_work_int,param_work_obj,response,false);
				return connect.img;
			}
			connectId.add(connect.iconitId);
		}
		
		try {
			LogUtil.s("request modified: " + connect.modified);
			request_outside(url, connect,param_work_int,param_work_obj,response,false);
		} catch(Throwable error){
			synchronized(managedBitmap){
				connectId.remove(connect.iconitId);
			}
		}
		return connect.img;
	}

	
	/**
	 * Syncs the memory map with disk and reports whether the cached copy is fresh. On a memory
	 * miss it loads the image from LocalStorageV4 and stores the caller's connect as the entry; on
	 * a hit it copies the cached bitmap into connect.img when that is null. So connect.img may be
	 * filled even when null is returned, which lets the add methods return a stale image during a
	 * refresh. The add methods call it under the managedBitmap lock.
	 */
	public Bitmap checkModify(ImageConnect connect){
	
		if(managedBitmap.containsKey(connect.iconitId) == false){
		
			//ローカルにキャッシュとして存在するか確認
			
			Bitmap image = LocalStorageV4.readImage(connect.iconitId);
			
			if(image != null){
				connect.img = image;
				// addCache also drops this id from connectId.
				addCache(connect.iconitId,connect);
				LogUtil.s(" cache load image: " + connect.iconitId);
			}
		} else {
			if(connect.img == null){
				ImageConnect image = managedBitmap.get(connect.iconitId);
				if(image != null){
					connect.img = image.img;
				}
			}
		}
	
		if(managedBitmap.containsKey(connect.iconitId) == true){
			
			// An entry without a modified value counts as stale, so it is always refetched.
			if(managedBitmap.get(connect.iconitId).modified == null){
				return null;
			}

			// Calendar millis are epoch-based whatever the time zone, so this matches the
			// System.currentTimeMillis clock used for cached_time.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			long now = calendar.getTimeInMillis();
			long cachetime = managedBitmap.get(connect.iconitId).cached_time;
			
			// Example: cached_time 1,000 gives a deadline of 86,401,000; at now = 86,401,000 or
			// later the entry is stale and null is returned.
			if((cachetime + CACHE_REFLESH_TIME) <= now){
				LogUtil.s("cache usable check: " + cachetime + "  now: " + now);
				return null;
			}
			return managedBitmap.get(connect.iconitId).img;
		}
		
		return null;
	}
	
	/**
	 * Memory-only lookup with no disk read and no freshness check; an entry whose img is null also
	 * yields null.
	 */
	public Bitmap get(String iconitId){
		
		synchronized(managedBitmap){
			
			if(managedBitmap.containsKey(iconitId) == true){
				return managedBitmap.get(iconitId).img;
			}
		
		}
		
		return null;
	}

	/**
	 * Looks up "@" + url, which matches an entry from addByOutsideImageRequest only when the
	 * iconitId given there was that same url.
	 */
	public Bitmap getOutside(String url){
		String key = "@" + url;
		synchronized(managedBitmap){
			
			if(managedBitmap.containsKey(key) == true){
				return managedBitmap.get(key).img;
			}
		
		}
		return null;
	}	
	
	/**
	 * The getOnce methods pass true as param_internal_bool, marking a plain request: no connectId
	 * mark, no attach, and the completion callback never puts the result in the memory map.
	 */
	public void getOnceImageByIconImageRequest(ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response) throws Exception {
		if(response == null) throw new Exception("response handler is null pointer.");
		request(ConnectType.ICON_IMAGE_REQUEST,connect,param_work_int,param_work_obj,response,true);
	}
	public void getOnceImageByPlainIconImageRequest(ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response) throws Exception {
		if(response == null) throw new Exception("response handler is null pointer.");
		request(ConnectType.ICON_PLAIN_IMAGE_REQUEST,connect,param_work_int,param_work_obj,response,true);
	}
	
	/**
	 * Sends the id as a JSON ProfileImageRequest body instead of building a GET url from it.
	 */
	public void getOnceImageByProfileIconImagePostRequest(ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response) throws Exception {
		
		ProfileImageRequest req = new ProfileImageRequest(new String(connect.iconitId));
		String postjson = JSON.encode(req);
		post_request(postjson,ConnectType.PROFILE_ICON_REQUEST, connect,param_work_int,param_work_obj,response,true);
	}	
	
	public void getOnceImageByOutsideImageRequest(String url,String iconitId,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response) throws Exception {
		ImageConnect connect = new ImageConnect();
		if (iconitId != null){
			connect.iconitId = "@" + iconitId;
		}
		request_outside(url, connect,param_work_int,param_work_obj,response,true);
	}
	
	/**
	 * The url itself is stored as the id, and request_locobo turns it into the map image url
	 * together with the outer flag.
	 */
	public void getOnceImageByLocoboImageRequest(String url,boolean outer,int param_work_int,Object param_work_obj,IConnectImageResponseV4 response) throws Exception {
		if(response == null) throw new Exception("response handler is null pointer.");
		ImageConnect connect = new ImageConnect();
		connect.iconitId = url;
		request_locobo(ConnectType.LOCOBO_MAP_IMAGE_REQUEST,connect,outer,param_work_int,param_work_obj,response,true);
		
	}	
	
	/**
	 * Builds the client for the type's image url and fills its params with the caller's handler,
	 * work values, ImageConnect and id. It then schedules the client with this class's response
	 * callback, whose onPostExecuteImpl finishes the work. On newer platforms an idle background
	 * task is reused when one is available; otherwise a new task is allocated and started on a
	 * pool thread. The client is registered in managedClient so cancel can reach it.
	 */
	protected ConnectClient request(ConnectType type,ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 param_internal_obj,boolean param_internal_bool) throws Exception {
		
		String url = ConnectConfig.factoryImageUrl(type,connect.iconitId);
		
		ConnectClient client = new ConnectClient(type,url);
		
		RequestParam params = client.getRequestParam();
		
		params.param_work_int = param_work_int;
		params.param_work_obj = param_work_obj;
		params.param_internal_obj = param_internal_obj;
		params.param_internal_obj_v4 = connect;
		params.param_internal_str = new String(connect.iconitId);
		params.param_internal_bool = param_internal_bool;
		params.if_modified_since = connect.modified;
		
		if(MyApplication.isHonyCombAfter() == true){
			MyAsyncTaskImpl task = MyAsyncTaskManager.getInstance().getUsableBackgroundAsyncTask();
			if(task != null){
				task.setAutoStart(true);
				// response here is the manager's IConnectAsyncResponse field, not the caller's
				// handler, which travels in params.param_internal_obj.
				task.execute_need2join(response,client);
			} else {
				MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
				impl.setAutoStart(true);
				impl.setup(response,client);
				impl.execute_reserve();
				ThreadPoolManager.getInstance().allocateChain(impl).start();
			}
		} else {
			MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
			impl.setAutoStart(true);
			impl.setup(response,client);
			impl.execute_reserve();
			ThreadPoolManager.getInstance().allocateChain(impl).start();
		}
		
		// Guarded by its own monitor, separate from managedBitmap.
		synchronized(managedClient){
			managedClient.add(client);
		}
		
		return client;
	}
	/**
	 * Same scheduling as request, with the url taken from factoryLocoboMapImageUrl using the id
	 * and the outer flag.
	 */
	protected ConnectClient request_locobo(ConnectType type,ImageConnect connect,boolean outer,int param_work_int,Object param_work_obj,IConnectImageResponseV4 param_internal_obj,boolean param_internal_bool) throws Exception {
		
		String url = ConnectConfig.factoryLocoboMapImageUrl(connect.iconitId,outer);
		
		ConnectClient client = new ConnectClient(type,url);
		
		RequestParam params = client.getRequestParam();
		
		params.param_work_int = param_work_int;
		params.param_work_obj = param_work_obj;
		params.param_internal_obj = param_internal_obj;
		params.param_internal_obj_v4 = connect;
		params.param_internal_str = new String(connect.iconitId);
		params.param_internal_bool = param_internal_bool;
		params.if_modified_since = connect.modified;
		
		if(MyApplication.isHonyCombAfter() == true){
			MyAsyncTaskImpl task = MyAsyncTaskManager.getInstance().getUsableBackgroundAsyncTask();
			if(task != null){
				task.setAutoStart(true);
				task.execute_need2join(response,client);
			} else {
				MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
				impl.setAutoStart(true);
				impl.setup(response,client);
				impl.execute_reserve();
				ThreadPoolManager.getInstance().allocateChain(impl).start();
			}
		} else {
			MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
			impl.setAutoStart(true);
			impl.setup(response,client);
			impl.execute_reserve();
			ThreadPoolManager.getInstance().allocateChain(impl).start();
		}
		
		synchronized(managedClient){
			managedClient.add(client);
		}
		
		return client;
	}
	
	/**
	 * Same scheduling as request, but fetches the given url as is under the OUTSIDE_IMAGE_REQUEST
	 * type, which the completion callback uses to choose the square-resize path.
	 */
	public ConnectClient request_outside(String url,ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 param_internal_obj,boolean param_internal_bool) throws Exception {
		ConnectClient client = new ConnectClient(ConnectType.OUTSIDE_IMAGE_REQUEST,url);		
		RequestParam params = client.getRequestParam();		
		params.param_work_int = param_work_int;
		params.param_work_obj = param_work_obj;
		params.param_internal_obj = param_internal_obj;
		params.param_internal_obj_v4 = connect;
		params.param_internal_str = new String(connect.iconitId);
		params.param_internal_bool = param_internal_bool;
		params.if_modified_since = connect.modified;
		
		if(MyApplication.isHonyCombAfter() == true){
			MyAsyncTaskImpl task = MyAsyncTaskManager.getInstance().getUsableBackgroundAsyncTask();
			if(task != null){
				task.setAutoStart(true);
				task.execute_need2join(response,client);
			} else {
				MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
				impl.setAutoStart(true);
				impl.setup(response,client);
				impl.execute_reserve();
				ThreadPoolManager.getInstance().allocateChain(impl).start();
			}
		} else {
			MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
			impl.setAutoStart(true);
			impl.setup(response,client);
			impl.execute_reserve();
			ThreadPoolManager.getInstance().allocateChain(impl).start();
		}
		synchronized(managedClient){
			managedClient.add(client);
		}
		return client;
	}
	
	/**
	 * Unlike the GET methods, the params are filled before the client exists and are handed to its
	 * constructor together with the body.
	 */
	protected ConnectClient post_request(String postBody,ConnectType type,ImageConnect connect,int param_work_int,Object param_work_obj,IConnectImageResponseV4 param_internal_obj,boolean param_internal_bool) throws Exception {
		
		String url = ConnectConfig.getUrl(type);
		
		RequestParam params = ConnectClient.getDefaultRequestParam();
		params.param_work_int = param_work_int;
		params.param_work_obj = param_work_obj;
		params.param_internal_obj = param_internal_obj;
		params.param_internal_obj_v4 = connect;
		params.param_internal_str = new String(connect.iconitId);
		params.param_internal_bool = param_internal_bool;
		params.if_modified_since = connect.modified;
		
		ConnectClient client = new ConnectClient(type,url,postBody,params);
		
		if(MyApplication.isHonyCombAfter() == true){
			MyAsyncTaskImpl task = MyAsyncTaskManager.getInstance().getUsableBackgroundAsyncTask();
			if(task != null){
				task.setAutoStart(true);
				task.execute_need2join(response,client);
			} else {
				MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
				impl.setAutoStart(true);
				impl.setup(response,client);
				impl.execute_reserve();
				ThreadPoolManager.getInstance().allocateChain(impl).start();
			}
		} else {
			MyAsyncTaskImpl impl = MyAsyncTaskManager.alloc();
			impl.setAutoStart(true);
			impl.setup(response,client);
			impl.execute_reserve();
			ThreadPoolManager.getInstance().allocateChain(impl).start();
		}
		
		synchronized(managedClient){
			managedClient.add(client);
		}
		
		return client;
	}

	/**
	 * True only when a memory entry with a non-null bitmap exists; disk is not consulted.
	 */
	public boolean exist(String key){
		
		Bitmap image = get(key);
		if(image != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes the first entry holding this bitmap and recycles it at once; disk files and
	 * connectId are left alone.
	 */
	public boolean delete(Bitmap image){
		return deleteCache(image,true);
	}
	
	/**
	 * Match removes entries whose bitmap is in the list and unmatch removes the others; both
	 * recycle at once and return the number of entries removed.
	 */
	public int deleteImageMatches(ArrayList<Bitmap> images){
		return deleteCacheByImages(images,true,false);
	}
	public int deleteImageUnmatches(ArrayList<Bitmap> images){
		return deleteCacheByImages(images,true,true);
	}

	/**
	 * Wraps the single type in a list for the list-based variant.
	 */
	public int deleteConnectTypeMatch(ConnectType connectType){
		ArrayList<ConnectType> connectTypes = new ArrayList<ConnectType>();
		connectTypes.add(connectType);
		return deleteConnectTypeMatches(connectTypes );
	}

	public int deleteConnectTypeUnmatch(ConnectType connectType){
		ArrayList<ConnectType> connectTypes = new ArrayList<ConnectType>();
		connectTypes.add(connectType);
		return deleteConnectTypeUnmatches(connectTypes);
	}
	
	public int deleteConnectTypeMatches(ArrayList<ConnectType> connectTypes){
		return deleteCacheByConnectType(connectTypes,true,false);
	}
	public int deleteConnectTypeUnmatches(ArrayList<ConnectType> connectTypes){
		return deleteCacheByConnectType(connectTypes,true,true);
	}
	
	/**
	 * Drains the deferred queue if it has reached its threshold, then removes the entry and queues
	 * its bitmap for a later gc instead of recycling it now.
	 */
	public boolean deleteWithGC(Bitmap image){
		gc(false);
		return deleteCache(image,false);
	}
	
	/**
	 * Tries the id, then id + "profile", then id + "profile-cover", stopping at the first that
	 * exists; an id stored only in its "profile" form is removed on the second try.
	 */
	public boolean deleteWithGC(String iconitId){
		gc(false);
		boolean result = deleteCacheById(iconitId,false);
		if(result == false){
			result = deleteCacheById(iconitId + "profile",false);
			if(result == false){
				result = deleteCacheById(iconitId + "profile-cover",false);
			}
		}
		return result;
	}
	
	/**
	 * Linear scan comparing bitmaps with equals; only the first matching entry is removed, and the
	 * method returns right away so the iterator is not used again.
	 */
	protected boolean deleteCache(Bitmap image,boolean autorecycle){
	
		synchronized(managedBitmap){
		
			Iterator<String> it = managedBitmap.keySet().iterator();
			
			while(it.hasNext()){
				String key = it.next();
				if(image != null && image.equals(managedBitmap.get(key).img)){
					LogUtil.s(" =>found bitmap. delete run=" + key);
					it.remove();
					if(autorecycle == true){
						image.recycle();
					} else {
						
						// Deferred: the bitmap stays usable until gc frees it.
						recycleBitmap.add(new LocalMemoryState(image));
					}
					
					return true;
				}
			}
			
		}
		
		return false;
	}
	
	/**
	 * In match mode every entry holding a listed bitmap is removed, so two keys sharing one bitmap
	 * both go. Unmatch mode collects the bitmaps of entries not in the list and recurses in match
	 * mode. Null bitmaps are collected but skipped there, so entries without an image survive. The
	 * recursion re-enters the same monitor, which Java allows.
	 */
	protected int deleteCacheByImages(ArrayList<Bitmap> images,boolean autorecycle,boolean unmatch){
		
		int delete_count = 0;
		
		// A null or empty list removes nothing, even in unmatch mode.
		if(images == null || images.size() == 0) return 0;
		
		synchronized(managedBitmap){
		
			if(unmatch == false){
			
				Iterator<Bitmap> ir = images.iterator();
				
				while(ir.hasNext()){
					Bitmap image = ir.next();
					Iterator<String> it = managedBitmap.keySet().iterator();

					while(it.hasNext()){
						String key = it.next();
						if(image != null && image.equals(managedBitmap.get(key).img)){
							LogUtil.s(" =>found bitmap. delete run=" + key);
							it.remove();
							if(autorecycle == true){
								image.recycle();
							} else {
								
								recycleBitmap.add(new LocalMemoryState(image));
							}
							delete_count++;
						}
					}
				}
				
			} else {
				// Collected first and deleted afterwards, because removing entries while this key
				// iterator is open would break it.
				ArrayList<Bitmap> images_unmatches = new ArrayList<Bitmap>();
				Iterator<String> it = managedBitmap.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					Bitmap image = managedBitmap.get(key).img;
					if(images.contains(image) == true){
						continue;
					} else {
						images_unmatches.add(image);
					}
				}
				if(images_unmatches.size() != 0){
					delete_count += deleteCacheByImages(images_unmatches, autorecycle, false);
				}
			}
		}
		
		return delete_count;
		
	}
	
	/**
	 * Like deleteCacheByImages but matches each entry's connect type; entries with a null bitmap
	 * are removed too, just without recycling. In unmatch mode the collected type list can repeat
	 * a type, and the later passes for it simply find nothing.
	 */
	protected int deleteCacheByConnectType(ArrayList<ConnectType> types,boolean autorecycle,boolean unmatch){
		
		int delete_count = 0;
		
		// A null or empty list removes nothing, so unmatch with an empty list does not clear the
		// cache.
		if(types == null || types.size() == 0) return 0;
		
		synchronized(managedBitmap){
		
			if(unmatch == false){
			
				Iterator<ConnectType> ir = types.iterator();
				
				while(ir.hasNext()){
					ConnectType type = ir.next();
					Iterator<String> it = managedBitmap.keySet().iterator();

					while(it.hasNext()){
						String key = it.next();
						if(managedBitmap.get(key).getConnectType().equals(type) == true){
							Bitmap image = managedBitmap.get(key).img;
							LogUtil.s(" =>found bitmap. delete run=" + key + "  type=" + managedBitmap.get(key).getConnectType() + "  size=" + managedBitmap.size());
							it.remove();
							if(autorecycle == true && image != null){
								image.recycle();
							} else if(image != null) {
								
								recycleBitmap.add(new LocalMemoryState(image));
							}
							delete_count++;
						}
					}

				}
				
			} else {
				ArrayList<ConnectType> types_unmatches = new ArrayList<ConnectType>();
				Iterator<String> it = managedBitmap.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					ConnectType type = managedBitmap.get(key).getConnectType();
					if(types.contains(type) == true){
						continue;
					} else {
						types_unmatches.add(type);
					}
				}
				if(types_unmatches.size() != 0){
					delete_count += deleteCacheByConnectType(types_unmatches, autorecycle, false);
				}
			}
		}
		
		return delete_count;
		
	}
	
	/**
	 * Removes by exact key and also clears the id's in-flight mark; disk files are kept.
	 */
	protected boolean deleteCacheById(String iconitId,boolean autorecycle){
	
		synchronized(managedBitmap){
			
			if(managedBitmap.containsKey(iconitId) == true){

				Bitmap image = managedBitmap.remove(iconitId).img;
				
				connectId.remove(iconitId);
				
				if(autorecycle == true && image != null){
					image.recycle();
				} else if(image != null) {
					
					recycleBitmap.add(new LocalMemoryState(image));
					
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes the entry from memory and deletes both the plain and the "@"-prefixed files from
	 * disk. The files are deleted even when no memory entry exists, but the result is true only if
	 * one did. With autorecycle false the bitmap is neither recycled nor queued for gc.
	 */
	public boolean delete(String iconitId,boolean autorecycle){
	
		if(iconitId == null || iconitId.length() == 0) return false;
		
		synchronized(managedBitmap){
			
			LocalStorageV4.deleteImage(iconitId);
			
			//外部画像は"@"付きのIDで保存されているので、そちらも削除する
			LocalStorageV4.deleteImage("@" + iconitId);

			if(managedBitmap.containsKey(iconitId) == true){

				Bitmap image = managedBitmap.remove(iconitId).img;
				
				connectId.remove(iconitId);
				
				// Skips bitmaps that were already recycled elsewhere.
				if(autorecycle == true && image != null && (!image.isRecycled())){
					image.recycle();
				}
				
				return true;
			}
			
		}
		
		return false;
	}
	
	/**
	 * Copies the keys first because delete removes from the map, which would otherwise break the
	 * key iterator. Each delete also removes the id's files from disk, so this empties local
	 * storage for every cached id.
	 */
	public void deleteAll(boolean autorecycle){
		
		synchronized(managedBitmap){
			
			ArrayList<String> iconitIds = new ArrayList<String>();
			
			Iterator<String> it = managedBitmap.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				iconitIds.add(key);
			}
			
			it = iconitIds.iterator();
			while(it.hasNext()){
				String iconitId = it.next();
				delete(iconitId,autorecycle);
			}
		}
	}
	/**
	 * Frees deferred bitmaps in queue order. Without force, nothing happens below 30 entries;
	 * otherwise size minus 29 entries are visited, so 30 queued gives 1 and 45 gives 16. With
	 * force every entry is visited. The count drops for each visited entry whether or not free
	 * succeeded.
	 */
	public void gc(boolean force){
	
		synchronized(recycleBitmap){
			
			if(force == false){
				if(recycleBitmap.size() < INTERNAL_GC_BORDERLINE){
					return;
				}
			}
			
			int delete_count = recycleBitmap.size() - (INTERNAL_GC_BORDERLINE - 1);
			
			if(force == true) delete_count = recycleBitmap.size();
			
			Iterator<LocalMemoryState> it = recycleBitmap.iterator();
			while(it.hasNext() && delete_count != 0){
				LocalMemoryState state = it.next();
				if(state.free() == true){
					LogUtil.st("gcを実行");
					it.remove();
				}
				delete_count--;
			}
		}
	
	}
	
	/**
	 * Tears the cache down. abortMode makes completing requests only settle their bookkeeping, and
	 * cancel, when asked, stops the active clients. It then waits up to 2000 ms for in-flight ids
	 * to clear, deletes every entry along with its disk files and recycles the bitmaps, and
	 * force-drains the deferred queue.
	 */
	public void clear(boolean cancel){
		
		abortMode = true;
	
		if(cancel == true){
			cancel();
		}
		

		
		long start = System.currentTimeMillis();
		
		// Polls under the lock because connectId is guarded by managedBitmap; after 2 seconds it
		// goes on even if downloads remain.
		while(System.currentTimeMillis() < start + 2000){

			synchronized(managedBitmap){
				
				if(connectId.size() == 0) break;
				
			}

			try {
				Thread.yield();
			
			} catch(Exception ignored){}
			
		}
		
		deleteAll(true);
		
		gc(true);
		
		// Reset only at the end, so callbacks arriving at any point during the teardown skip
		// notification.
		abortMode = false;
	
	}
	
	public void clear(){
		clear(true);
	}
	
	public void print(){
	
		LogUtil.s("----------------------");
		
		if(managedBitmap != null){
			
			synchronized(managedBitmap){
				Iterator<String> it = managedBitmap.keySet().iterator();
				
				while(it.hasNext()){
					String iconitId = it.next();
					LogUtil.s("cacheId = " + iconitId);
				}
			}
			
		}
	}
	
	/**
	 * connectId shares the managedBitmap monitor.
	 */
	protected void removeConnectId(String iconitId){
		synchronized(managedBitmap){
			connectId.remove(iconitId);
		}
	}
	/**
	 * Clears the in-flight mark before storing; a null connect only clears the mark.
	 */
	protected void addCache(String iconitId,ImageConnect connect){
	
		synchronized(managedBitmap){
			connectId.remove(iconitId);
			
			if(connect != null){
				managedBitmap.put(iconitId, connect);
			}
		}
		
	}
	
	/**
	 * Shared completion callback for every client this class starts; it runs when a download ends,
	 * with error holding any failure.
	 */
	private IConnectAsyncResponse response = new IConnectAsyncResponse(){

		@Override
		public void onConnect(ConnectClient client) {
		}

		@Override
		public void onPostExecuteImpl(ConnectClient client,Throwable error) throws Exception {
			
			// Dropped from the active list first, so cancel no longer reaches a finished client.
			removeClient(client);
		
			// True for the getOnce requests, which must not touch the memory map or connectId.
			boolean isPlainRequest = client.getRequestParam().param_internal_bool;
			// While clear is running, this branch settles the cache and in-flight mark, drops
			// attached waiters without calling them, and skips decoding and the caller's handler.
			if(abortMode == true){
					
				if(isPlainRequest == false){
					if(client.getResponseCode() == HttpURLConnection.HTTP_OK){
						addCache(client.getRequestParam().param_internal_str, (ImageConnect)client.getRequestParam().param_internal_obj_v4);
					} else {
						removeConnectId(client.getRequestParam().param_internal_str);
					}
				}
				
				detachRequestParam(client.getRequestParam().param_internal_str,null,false);

				return;
			}
			
			IConnectImageResponseV4 response = (IConnectImageResponseV4)client.getRequestParam().param_internal_obj;
			ImageConnect result = (ImageConnect)client.getRequestParam().param_internal_obj_v4;
			
			Bitmap img = null;
			
			//画像の更新を検知するフラグ
			result.isUpdated = false;
			
			// Only a 200 with no error is decoded; for any other code, such as 304, result.img is
			// left as it was, so the caller keeps its previous bitmap.
			if(error == null && client.getResponseCode() == HttpURLConnection.HTTP_OK){

				//コンテンツを読み込みImageオブジェクトを生成
				byte[] data = client.getResponseBinary();

				if(data != null){
					
					try {
					
						BitmapFactory.Options options = new BitmapFactory.Options();
						
						// inMutable asks the decoder for a mutable bitmap.
						options.inMutable = true;
				
						img = BitmapFactory.decodeByteArray(data, 0, data.length,options);
						
						result.isUpdated = true;

					} catch(NoSuchFieldError ee){

						// Fallback when the platform lacks the inMutable field: decode normally,
						// then swap in a mutable copy, recycling the original only if copy
						// returned a different object.
						img = BitmapFactory.decodeByteArray(data, 0, data.length);
						//変更可能なコピーを作成する
						try {

							Bitmap webp_bmp = img.copy(img.getConfig(), true);
							if(webp_bmp != null){
								if(!webp_bmp.equals(img)){
									img.recycle();
								}
								img = webp_bmp;
							}
							
						} catch(Throwable uu){}

					} catch(Exception e){
						
					}
					
					// Bitmap decoding failed, so an SVG content type is tried next: the document
					// is drawn on a white RGB_565 bitmap of its own width and height.
					if(img == null) {
						if(client.getContentType() != null && client.getContentType().indexOf("/svg") != -1){
							try {
								SVG svg = SVG.getFromString(new String(data));
								
								Bitmap webp_bmp = Bitmap.createBitmap((int)svg.getDocumentWidth(), (int)svg.getDocumentHeight(), Bitmap.Config.RGB_565);
								Canvas canvas = new Canvas(webp_bmp);
								canvas.drawColor(0xFFFFFFFF);
								svg.renderToCanvas(canvas);
								
								img = webp_bmp;
								
							} catch(Exception e1) {
								e1.printStackTrace();
							}
						}
					}

					// Icons are scaled to 114 × 114. Outside images that aren't square or exceed
					// 400 on a side become a size × size square: 300×200 gives 300, 800×600 gives
					// min(400, 600) = 400, and 1000×300 gives 300. A square 400×400 or smaller is
					// kept as is.
					if(img != null){

						Bitmap img_resize = null;

						if(client.getType() == ConnectType.ICON_IMAGE_REQUEST){
							
							img_resize = DebugUtil.resizeBitmap(img,114,114);
							// The source is recycled only when resizing produced a new bitmap.
							if(!img_resize.equals(img) && !img.isRecycled()){
								img.recycle();
							}
							
							img = img_resize;
							
						} else if(client.getType() == ConnectType.OUTSIDE_IMAGE_REQUEST){
							
							int width = img.getWidth();
							int height = img.getHeight();
							if (width != height || width > 400 || height > 400){
								
								int size = 0;
								if (width <= 400 && height <=400){
									//400以内に収まっている
									size = Math.max(width, height);
								} else {
									//400を超えている
									size = Math.min(400, Math.min(width, height));
								}
	
								// Scales to the target size first, then crops or fits into the
								// square.
								Bitmap temp = ImageUtil.sacaleBitmap(img, size);
								img_resize = ImageUtil.resizeSquareBitmap(temp, size);
								temp.recycle();
	
								
								if(!img.isRecycled()) img.recycle();
								
								img = img_resize;

							}
						}

						// Saved to disk under the id after any resizing, and checkModify reads it
						// back on a later memory miss; plain requests write it too.
						LocalStorageV4.writeImage(result.iconitId,img);
						
					}
	
					// Set even when decoding failed, so a 200 with undecodable data leaves
					// result.img null.
					result.img = img;
				}
			}
			
			// A 200 stores result in the map under the id; any other code only clears the
			// in-flight mark, so an existing entry keeps its old bitmap.
			if(isPlainRequest == false){
				if(client.getResponseCode() == HttpURLConnection.HTTP_OK){
					addCache(client.getRequestParam().param_internal_str, (ImageConnect)client.getRequestParam().param_internal_obj_v4);
				} else {
					removeConnectId(client.getRequestParam().param_internal_str);
				}
			}
			
			// These fields are set after addCache, but the map holds this same ImageConnect, so
			// the cached entry sees them; cached_time restarts the 24-hour window.
			if(client.getLastModified() != null ) result.modified = client.getLastModified();
			
			result.responseCode = client.getResponseCode();
			result.contentType = client.getContentType();

			result.cached_time = System.currentTimeMillis();
			
			LogUtil.s("result modified: " + result.modified);
			LogUtil.s("getResponseCode(): " + client.getResponseCode());
			LogUtil.s("==> getContentType(): " + client.getContentType());
			
			// The first caller's handler runs first and may return a ConnectRetry; attached
			// waiters then receive the same result.
			ConnectRetry restart = response.onConnect(result,client.getRequestParam().param_work_int,client.getRequestParam().param_work_obj,(ConnectRetry)client.getRequestParam().param_internal_restart);
		
			//notify
			detachRequestParam(client.getRequestParam().param_internal_str,result,true);
			
			// A retry is honoured unless the failure came from an abort or a cancel; it is stored
			// in the params, and restart is enabled only while alive is above zero.
			if(null != restart && !(error instanceof SocketAbortException) && !(error instanceof UserCancelException) && !(error instanceof TaskAbortException)){
				//restart request.
				client.getRequestParam().param_internal_restart = restart;
				if(0 < restart.alive){
					client.setEnableRestart(true);
				}
			}
		}
		
	};
	
	/**
	 * Exceptions from remove are ignored; a client not in the list is simply not found.
	 */
	protected void removeClient(ConnectClient client){
		synchronized(managedClient){
			try {
				managedClient.remove(client);
			} catch(Exception ignored){}
		}
	}
	
	/**
	 * Cancels every active client and forgets all of them; connectId is not touched here.
	 */
	public void cancel(){
		
		LogUtil.s("--------------------------------------");
		LogUtil.s("image connect cancel");
		LogUtil.s("--------------------------------------");
		
		synchronized(managedClient){
			Iterator<ConnectClient> iterator = managedClient.iterator();
			
			while(iterator.hasNext()){
				ConnectClient client = iterator.next();
				client.cancel(true);
			}
			
			managedClient.clear();
		}
	}
	
	/**
	 * Cancels only clients of the given type and leaves them in managedClient; removeClient drops
	 * a client when its completion callback runs.
	 */
	public void cancel(ConnectType type){
	
		synchronized(managedClient){
			Iterator<ConnectClient> iterator = managedClient.iterator();
			
			while(iterator.hasNext()){
				
				ConnectClient client = iterator.next();
				if(client.getType().equals(type)){
					client.cancel(true);
				}
			}
		}
	}
	
	public void cancel_getOutsideImageRequest(){
		cancel(ConnectType.OUTSIDE_IMAGE_REQUEST);
	}
	
	/**
	 * Covers both the map image type and the LOCOBO_IMAGE_REQUEST type.
	 */
	public void cancel_getLocoboImageRequest(){
		
		cancel(ConnectType.LOCOBO_MAP_IMAGE_REQUEST);
		cancel(ConnectType.LOCOBO_IMAGE_REQUEST);
	}
	
	public void release(){
		clear();
	}
	
	/**
	 * A deferred bitmap together with the time it was queued, waiting for gc to free it.
	 */
	protected static class LocalMemoryState {
		Bitmap bmp;
		long time;
		public LocalMemoryState(Bitmap bmp){
			this.bmp = bmp;
			this.time = System.currentTimeMillis();
		}
		
		/**
		 * When the time check passes, recycles the bitmap unless it is already recycled and
		 * returns true so gc removes the entry; otherwise returns false and the entry stays
		 * queued.
		 */
		public boolean free(){
			
			if(time < System.currentTimeMillis() + 5000L){
				if(bmp.isRecycled() == false) bmp.recycle();
				return true;
			}else {
				return false;
			}
		}
		
	}

}

/*
 * Static debugging and diagnostic helpers. They read assets into strings or bytes and write
 * strings, bytes or serialized objects under the app's private /data/data/<package> directory.
 * They also do regex group replacement and tag extraction, bitmap resizing, marking and screen
 * capture, and RGB to YUV conversion, and they keep in-memory logs of errors and fragment
 * back-stack sizes. All shared state is static: throwsList is filled by pushThrowable and recovery
 * and dumped by debugMsg under the list's own lock, and local_timer carries time between timer
 * calls. readFile and serialize pass exceptions to the caller, whereas helpers such as readBinary,
 * writeString, replace and resizeBitmap catch them and return null or nothing.
 */
package jp.teldera.app_barcodereader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.Debug;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldera.app_barcodereader.MyApplication;

public class DebugUtil {
	/**
	 * Reset to zero by debugClear; nothing else in this class changes it.
	 */
	public static int debug_connect_counter = 0;
	

	
	/**
	 * FILL_PARENT has the same value as MATCH_PARENT.
	 */
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	public static final int MP = LinearLayout.LayoutParams.FILL_PARENT;
	/**
	 * Epoch milliseconds of the previous timer() call; starts at 0.
	 */
	private static long local_timer;
	
	public static boolean useFilter = false;
	/**
	 * pushThrowable and debugMsg both lock on this list object itself.
	 */
	private	static ArrayList<String>	throwsList =new ArrayList<String>();
	/**
	 * Holds 0 or 0xFFFFFFFF (which is -1 as an int); isConnectFilter only checks for zero versus
	 * nonzero.
	 */
	private  static int isConnectGlobalErrorFilter = 0;
	

	
	/**
	 * Reads the text with the platform default charset and re-adds "\n" after every line. So
	 * "a\r\nb" comes back as "a\nb\n", and an empty asset gives "". Open and read failures reach
	 * the caller.
	 */
	public static String readFile(String pathToAssets) throws Exception{
		
		InputStream stream;
		stream = MyApplication.getMyApplication().getApplicationContext().getResources().getAssets().open(pathToAssets);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuffer sb =new StringBuffer(1024);
		String line;
		while((line=reader.readLine())!=null){
			sb.append(line).append("\n");
		}
		reader.close();
		
		String result = sb.toString();
		
		return result;
	}
	 
	/**
	 * Copies in 4 KB chunks until read returns -1. Any failure returns null rather than an empty
	 * array, unlike loadBytesfromAsset.
	 */
	public static byte[] readBinary(String pathToAssets){
		try{
			InputStream is;
			is =  MyApplication.getMyApplication().getApplicationContext().getResources().getAssets().open(pathToAssets);
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			byte[] data = new byte[0x1000];
			int size;
			while ((size = is.read(data, 0, data.length)) >= 0) {
				bufferStream.write(data, 0, size);
			}
			return bufferStream.toByteArray();

		}catch(Exception e){
			return null;
		}
	}
	

	
	// 文字コードはutf8
	public static void writeString(String filename , String writer_str) {
		try {

			// FileOutputStream truncates an existing file. Failures, for example a missing
			// subdirectory in filename, are swallowed, so the caller cannot tell the write failed.
			File file = new File("/data/data/" + MyApplication.getMyApplication().getPackageName() + "/"+filename);
			FileOutputStream fileOutputStream =  new FileOutputStream(file);
			fileOutputStream.write(writer_str.getBytes());
			fileOutputStream.close();

		} catch (Exception e) {
		}
	}
	
	public static void writeString2(String path , String writer_str) {
		try {

			// Same write as writeString, but to a full path supplied by the caller; it is also
			// silent on failure.
			File file = new File(path);
			FileOutputStream fileOutputStream =  new FileOutputStream(file);
			fileOutputStream.write(writer_str.getBytes());
			fileOutputStream.close();

		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces each capture group of the first match, not the whole match, and keeps the text
	 * between groups: replace("a1b2", "(\\d)", "X") gives "aXb2". With no groups, or no match, str
	 * stays null and an unchanged copy is returned. An invalid regex prints the exception and
	 * returns null.
	 */
	public static String replace(String source , String pattern , String replace_str){
		try{
			Pattern p = Pattern.compile(pattern);
			Matcher m =p.matcher(source);
			
			String str = null;
			
			if(m.find()){
				int len = m.groupCount();
				int j;
				int last = -1;
				
				// Runs i = 1..groupCount; the update clause records the end of the group just
				// replaced, so the next slice of source starts there.
				for(int i=0; ++i<=len;last=m.end(j)){
					j =i;
					int begin = m.start(j);
					int end = m.end(j);
					if(str==null){
						str = source.substring(0,begin) + replace_str;
					}
					else{
						str = str + source.substring(last,begin)+replace_str;	
					}
					
				}
				// last stays -1 when there were no groups, so no tail is appended to a null str.
				if(last!=-1){
					str = str + source.substring(last);
				}
			}
			if(str==null){
				str = new String(source);
			}
			return str;
		}
		catch(Exception e){
			System.out.println(e);
		}
		
		return null;
	}
	/**
	 * Does the same group replacement for every match. last carries across matches, so the text
	 * between matches is kept, and the tail is appended once after the loop: ("a1b2", "(\\d)",
	 * "X") gives "aXbX".
	 */
	public static String replace_all(String source , String pattern , String replace_str){
		try{
			Pattern p = Pattern.compile(pattern);
			Matcher m =p.matcher(source);

			String str = null;

			int last = -1;

			while (m.find())
			{
				int len = m.groupCount();
				int j;


				for(int i=0; ++i<=len;last=m.end(j)){
					j =i;
					int begin = m.start(j);
					int end = m.end(j);
					if(str==null){
						str = source.substring(0,begin) + replace_str;
					}
					else{
						str = str + source.substring(last,begin)+replace_str;
					}

				}
			}
			if(last!=-1){
				str = str + source.substring(last);
			}
			if(str==null){
				str = new String(source);
			}
			return str;
		}
		catch(Exception e){
			System.out.println(e);
		}

		return null;
	}
	public static String getExtension(String str) {
		// Returns the text after the last dot, or the whole string when there is none (-1 + 1 =
		// 0): "archive.tar.gz" gives "gz", "README" gives "README".
		int pointIndex = str.lastIndexOf(".");
		return str.substring(pointIndex + 1);
	}
	public static String getXMLValue(String target , String pattern){
		Matcher m;
		try{
			// The tag name goes into the regex unescaped. The reluctant group stops at the first
			// closing tag, and "." does not match line breaks, so content spanning lines is not
			// found. ("<a id=1>x</a>", "a") gives "x".
			m =Pattern.compile("<"+pattern+"[^>]*?>(.*?)</"+pattern).matcher(target);

			if(m.find()){
				return m.group(1);
			}
		}
		catch(Exception e){
			System.out.println(e);
		}
		return null;
	}

	/**
	 * Requests at most one geocoder result, prints its coordinates and returns it. Returns null
	 * when nothing is found or the geocoder throws.
	 */
	public static Address addresstest(Context context, String place){
		try{
			System.out.println(place);
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> list_address;
			double dLatitude; // 緯度
			double dLongitude; // 経度
	
			// ジオコード要求を投げる
			list_address = geocoder.getFromLocationName(place, 1);
			// 受け取ったジオコードからアドレス情報を取り出す
			for (int i = 0; i < list_address.size(); ++i) {
				// Always reads element 0; with maxResults 1 the list holds at most one entry.
				Address address = list_address.get(0);
	
				// 座標データをdoubleに
				dLatitude = address.getLatitude();
				dLongitude = address.getLongitude();
				
				System.out.println(" >>緯度: " + dLatitude + "   経度: " + dLongitude);
			}
	
			// Address型の0番目の要素
			if (list_address.size() != 0) {
				return list_address.get(0);
			}
		}
		catch(Exception e){
			System.out.println(e);
		}
		return null;
	}

	public static String getTime() {
		Calendar calendar = Calendar.getInstance();
		// 24-hour, zero-padded local time: 9:05:03 becomes "09:05:03".
		String hour = String.format("%02d:%02d:%02d", 
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND)
				);
		return hour;
	}
	
	public static void pushThrowable(Throwable th, String msg){
		synchronized(throwsList){
			// Unwraps only one level: a wrapper is logged as its direct cause's toString.
			Throwable cause = th.getCause();
			throwsList.add((cause != null ? cause : th).toString()+" : " +msg);	
		}
	}
	
	public static ArrayList<String> getFatalErros(){
		// Returns the same list object that pushThrowable appends to, not a copy.
		return throwsList;
	}
	
	public static void recovery(OutOfMemoryError th, String msg){
		LogUtil.s("------------------------");
		LogUtil.s("fatal outOfMemoryError : " + th.toString());
		LogUtil.s(msg);
		// This is Java heap in use (total minus free), not the native heap.
		long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); 
		LogUtil.s(" usedMemory=" + usedMemory + "byte");
		LogUtil.s("------------------------");
		// Garbage collection and a one-second sleep block the calling thread before the error is
		// recorded with an "HH:mm:ss msg" suffix.
		System.gc();
		try{Thread.sleep(1000);}catch(Exception e){}
		pushThrowable(th, getTime() +" " + msg);
	}
	
	public static void debugMsg(){
		synchronized(throwsList){
			// Iterates under the same lock as pushThrowable, so concurrent additions wait until
			// the dump ends.
			for(String str:throwsList){
				LogUtil.s("------------------------");
				LogUtil.s("has outofmemoryError: ");
				LogUtil.s(str);
			}
		}
	}
	
	public static boolean isConnectFilter(){
		return isConnectGlobalErrorFilter !=0;
	}
	
	public static void changeConnectFilter(){
		// Toggles the flag; the nonzero value makes the next isConnectFilter call return true.
		if(isConnectFilter())	isConnectGlobalErrorFilter = 0;
		else					isConnectGlobalErrorFilter = 0xFFFFFFFF;

	}
	
	/**
	 * Returns the allocated native heap size, truncated to int, so sizes
	 * over 2 GB wrap.
	 */
	public static int getNativeAllocatedMemorySize(){
		long s = Debug.getNativeHeapAllocatedSize();
		return (int)s;
	}
	
	public static void printMemoryDetail(String msg){
		int memsize = getNativeAllocatedMemorySize();
		// Integer division floors at each step: 5,000,000 bytes gives 4882 KB and then 4 MB.
		int memsize1 = memsize / 1024;
		int memsize2 = memsize1 / 1024;
		LogUtil.s(msg + "  [used] "+memsize2+"MB  "+memsize1+"KB("+memsize+")");
	}
	
	
	public static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {

		int width = bm.getWidth();
		int height = bm.getHeight();

		try {
			Matrix matrix = new Matrix();
			// The x and y factors are independent, so aspect ratio is not kept: 200x100 resized to
			// 100x100 gives 0.5 and 1.0. The final true enables filtering.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

		} catch (Exception e) {
			LogUtil.s(e);
		}
		return null;
	}
	
	// debug
	public static void drawMarkString(Bitmap bitmap, String str){
		try{
			// Canvas needs a mutable bitmap; an immutable one throws, which is logged, and nothing
			// is drawn.
			Canvas canvas =new Canvas(bitmap);
			Paint paint =new Paint();
			paint.setColor(Color.BLACK);
			paint.setAlpha(180);
			Rect rect = new Rect();
			// The 50x26 box at the top left is drawn at alpha 180/255. A text baseline of y=22
			// keeps 24-pixel text inside it, but longer strings run past the box.
			rect.right = 50;
			rect.bottom = 26;
			canvas.drawRect(rect, paint);
			paint.setColor(Color.RED);
			paint.setTextSize(24);
			canvas.drawText(str, 4, 22, paint);
		}
		catch(Exception e){
			LogUtil.s(e);
		}
	}
	
	/**
	 * static synchronized allows only one serialize at a time across the class; an existing file
	 * is overwritten.
	 */
	public static synchronized void serialize(final String filename, final Object obj) throws Exception{
		ObjectOutputStream fileOutputStream = null;
		try{
			File file = new File("/data/data/" + MyApplication.getMyApplication().getPackageName() + "/"+filename);
			if(!file.exists()){
				file.createNewFile();
			}
			fileOutputStream = new ObjectOutputStream(new FileOutputStream(file));
			fileOutputStream.writeObject(obj);
		}finally{
			fileOutputStream.close();
		}
	}
	
	public static Bitmap capture(View view){
		// Captures the whole window's root view, not just the given view.
		View v = view.getRootView();
	    v.setDrawingCacheEnabled(true);
	    // The cache bitmap is copied before caching is switched off, so the returned bitmap does
	    // not depend on the cache.
	    Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
	    v.setDrawingCacheEnabled(false);
	    return b;
	}
	
	public static void debugClear(){
		debug_connect_counter = 0;
	}

	public static long timer(){
		long	new_timer = System.currentTimeMillis();
		// Milliseconds since the previous call. The first call returns milliseconds since the
		// epoch because local_timer starts at 0, and every caller shares the one timestamp.
		long	t = new_timer - local_timer;
		local_timer = new_timer;
		return t;
	}

	@Deprecated
	public static void stream2file(String name, InputStream in) throws Throwable {
		BufferedReader bin = new BufferedReader(new InputStreamReader(in));
		
		try{
			String data;
			FileOutputStream dos = new FileOutputStream(new File("/data/data/" + MyApplication.getMyApplication().getPackageName() + "/"+name));
			// readLine strips line terminators and none are written back, so "a\nb" becomes "ab".
			// Failures inside the try are swallowed.
			while ((data = bin.readLine()) != null){		
				dos.write(data.getBytes());
			}
			bin.close();
			dos.close();
		}catch(Throwable th){}
	}

	public static void createBinaryFile(String filename, byte[] data){
		try{
			File file = new File("/data/data/" + MyApplication.getMyApplication().getPackageName() + "/"+filename);
			FileOutputStream  fos =  new FileOutputStream(file);
			fos.write(data);
			fos.close();
		}catch(Exception e){}
	}
	
	public static byte[] loadBytesfromAsset(String pathToAssets){
		AssetManager assets= MyApplication.getMyApplication().getResources().getAssets();
		ByteArrayOutputStream	ba= new ByteArrayOutputStream();
		try{
			InputStream	asset_fh =assets.open(pathToAssets);
			// Reads one byte per call. On failure it returns the bytes read so far, an empty array
			// when open fails, and never null.
			while(true){
				int c=asset_fh.read();
				if (c== -1)	break;
				ba.write((byte)c);
			}
			asset_fh.close();
		}catch(Exception e){}
		return	ba.toByteArray();
	}
	
	public static AlertDialog createSelectDialog(final Context context , DebugMenu[] layoutDebugMenus, final  DialogInterface.OnClickListener listener){
		
		// Labels keep the array order, so the listener's which argument indexes layoutDebugMenus.
		String[] msgs = new String[layoutDebugMenus.length];
		for(int i=0; i<msgs.length;i++){
			msgs[i] = layoutDebugMenus[i].msg;
		}
		return createSelectDialog(context, msgs, listener);
	}
	
	public static AlertDialog createSelectDialog(final Context context, final String[] msgs, final  DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder  = new AlertDialog.Builder(context);
		builder.setItems(msgs,listener);
		final AlertDialog dlg = builder.create();
		// The no-title feature must be requested before content is set, and the dialog has not
		// been shown yet at this point.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}
	
	/**
	 * Pairs an id with a label; createSelectDialog reads only msg.
	 */
	public static class DebugMenu{
		int		id;
		String 	msg;
		public	DebugMenu(int id, String msg){
			this.id = id;
			this.msg  =msg;
		}
	}
	public static boolean isBreakmsId = false;
	
	
	public static byte[] bitmap2Yuv420p(int[] argb_data, int w, int h){
		
		byte[] rgba = new byte[w * h * 4];
		
		for(int a = 0 ; a < argb_data.length ; a ++){
			// Keeps only the low 8 bits of each int (blue in ARGB) in the R slot and zeroes the
			// rest. argb_data.length must not exceed w*h.
			rgba[a * 4] = (byte) (argb_data[a] & 0x000000FF);
			rgba[a * 4 + 1] = 0x00;
			rgba[a * 4 + 2] = 0x00;
			rgba[a * 4 + 3] = 0x00;
		}
		
		// The buffer is w*h*16 bytes. For even sizes the conversion fills the first w*h*3/2 bytes,
		// and the rest stay zero.
		byte[] yuv = new byte[w * h * 4 * 4];
		bitmap2Yuv420p_calc2(yuv ,rgba , w, h);
		
		return yuv;
	}
	
	//自動でyuv420pに変換（rgba）
	public static void bitmap2Yuv420p_calc2(byte[] yuv ,byte[] rgba , int width , int height) {
		
		// Layout is planar: w*h Y bytes, then the U plane, then the V plane, each frameSize/4.
		// Width and height should be even so the U and V counts match.
		int frameSize = width * height;
		int chroma = frameSize / 4;

		int yIndex = 0;
		int uIndex = frameSize;
		int vIndex = frameSize + chroma;
		
		int R, G, B, Y, U, V;
		int index = 0;
		for (int j = 0; j < height; j++) {
			// Even rows write one U and one V per pixel pair, taken from the left pixel; odd rows
			// write Y only.
			if(j%2 == 0){
				for (int i = 0; i < width;) {

					
					// yIndex equals the pixel number because Y is written in raster order, so
					// yIndex*4 is the pixel's offset in rgba.
					index = yIndex * 4;
					
					// RGB
					R = rgba[index] & 0x000000FF;
					G = rgba[index+1] & 0x000000FF;
					B = rgba[index+2] & 0x000000FF;
					
					// 2x2 b
					Y = ((66 * R + 129 * G + 25 * B) >> 8) + 16;
					U = ((-38 * R + -74 * G + 112 * B) >> 8) + 128;
					V = ((112 * R + -94 * G + -18 * B) >> 8) + 128;
					yuv[yIndex++] = (byte) Y;
					yuv[uIndex++] = (byte) U;
					yuv[vIndex++] = (byte) V;
					
					index = yIndex * 4;
					
					R = rgba[index] & 0x000000FF;
					G = rgba[index+1] & 0x000000FF;
					B = rgba[index+2] & 0x000000FF;
					Y = ((66 * R + 129 * G + 25 * B) >> 8) + 16;
					yuv[yIndex++] = (byte) Y;
					i+=2;
				}
			}else{
				for (int i = 0; i < width;) {

					index =  yIndex * 4;
					// RGB
					R = rgba[index] & 0x000000FF;
					G = rgba[index+1] & 0x000000FF;
					B = rgba[index+2] & 0x000000FF;
					
					Y = ((66 * R + 129 * G + 25 * B)  >> 8) + 16;
					yuv[yIndex++] = (byte) Y;
					
					i++;
					
				}
			}
		}
	}
	
	
	public static byte[] convertRGB2YUV(int[] _rgb){
		ColorMatrix			conv_matrix = new ColorMatrix();
		// The 4x5 row-major matrix has its Y, U and V rows starting at indices 0, 5 and 10; alpha
		// and offsets are ignored.
		conv_matrix.setRGB2YUV();
		ByteArrayOutputStream	ba= new ByteArrayOutputStream();
		float[]		as = conv_matrix.getArray();
		for(int i=0; i<_rgb.length; i++)
		{
			int	color = _rgb[i];
			int	r = Color.red(color);
			int	g = Color.green(color);
			int	b = Color.blue(color);
			// Chroma is rounded and then shifted by 0x7f with byte wraparound, giving three
			// interleaved bytes per pixel. White yields Y 0xFF, U 0x7F, V 0x7F.
			byte[] yuv= new byte[]{
					floatToByte( as[0] * r + as[1] * g + as[2] * b),
					(byte)(floatToByte( as[5] * r + as[6] * g + as[7] * b) + 0x7f),
					(byte)(floatToByte( as[10] * r + as[11] * g + as[12] * b) + 0x7f)
			};
			ba.write(yuv[0]);
			ba.write(yuv[1]);
			ba.write(yuv[2]);
		}
		return	ba.toByteArray();
	}

	public static byte floatToByte(float f){
		// Rounds half up and keeps the low 8 bits: 200 becomes -56 and 127.5 becomes -128.
		return (byte)Math.round(f);
	}
	
	
	
	public static void print_client_local2(){
		String [] fileas = (new File("/data/data/" + MyApplication.getMyApplication().getPackageName() + "/" + "zzz2")).list();
		// list() returns null when the directory is missing or is not a directory; an empty
		// directory prints only the header and footer.
		if(fileas==null){
			LogUtil.s("client_local2 is empty.");
		}else{
			LogUtil.s(">> client_local2 files ---");
			for(int a = 0 ; a < fileas.length ; a ++){
				LogUtil.s(fileas[a]);
			}
			LogUtil.s("-------------------");
		}
	}
	
	public static ArrayList<String> array = new ArrayList<String>();
	
	@SuppressWarnings("unchecked")
	public static void debug_add(String name_stack_add, FragmentManager fm){
		// The oldest entry is dropped only when size exceeds 20, so the list holds up to 21
		// entries.
		if(array.size() > 20) array.remove(0);
		
		array.add(name_stack_add + "  stack=" + fm.getBackStackEntryCount());
	}
	
	public static  ArrayList<String> debug_get_fragments(){
		return array;
	}
	
	public static void print(){
		for(String a : debug_get_fragments()){
			LogUtil.s("at " + a);
		}
	}
		
	public static void time_print(){
		
		// Logs TimeUtil.orderTimezone for five timestamps that differ only in offset.
		LogUtil.s(TimeUtil.orderTimezone("2013-12-15T22:35:51+255:00"));
		LogUtil.s(TimeUtil.orderTimezone("2013-12-15T22:35:51+254:00"));
		LogUtil.s(TimeUtil.orderTimezone("2013-12-15T22:35:51+253:00"));
		LogUtil.s(TimeUtil.orderTimezone("2013-12-15T22:35:51+252:00"));
		LogUtil.s(TimeUtil.orderTimezone("2013-12-15T22:35:51-01:00"));
		
		
	}
	
}

/*
 * Shows a list of news entries in a RecyclerView and picks one of three row types per entry from
 * which fields of its NewsResponse are set. Icon rows ask ImageConnectCacheManagerV4 for their
 * bitmap and show it right away only when one comes back. They pass along the
 * IConnectImageResponseV4 given to the constructor. Link rows download their image over OkHttp and
 * keep it in an adapter-owned map keyed by URL, which is filled only by runnables posted to the
 * handler. setList replaces the data and redraws every row, and a row tap is passed to the
 * HomeNewsEventListener.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.model.json.response.NewsResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.util.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; TYPE_BLANK rows are inflated with the link
     * layout and then hidden by onBindViewHolder.
     */
    protected static final int TYPE_BLANK = 0;
    protected static final int TYPE_ICON = 1;
    protected static final int TYPE_LINK = 2;

    public interface HomeNewsEventListener {
        void onItemClick(NewsResponse newsItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup root;
        ImageView image;
        TextView text;

        ViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            image = v.findViewById(R.id.image);
            text = v.findViewById(R.id.text);
        }

        // アイコン画像をセット
        public void setIconImageBitmap(Bitmap bitmap) {
            image.setImageBitmap(bitmap);
        }
    }

    private final HomeNewsEventListener listener;
    /**
     * Receiver handed to the cache manager with each icon request; this adapter only passes it on.
     */
    private final IConnectImageResponseV4 response;
    /**
     * Entries are added only inside handler runnables, and their bitmaps are recycled when the
     * adapter is detached from its RecyclerView.
     */
    private final HashMap<String, Bitmap> imageCache;  // 画像URLごとの取得済み画像キャッシュ
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * adapter; the download callbacks use it to get back onto that thread before touching views or
     * the cache.
     */
    private final Handler handler;

    /**
     * Replaced wholesale by setList; while null the adapter reports no rows and getItem returns
     * null.
     */
    private List<NewsResponse> list;

    public NewsAdapter(IConnectImageResponseV4 r, HomeNewsEventListener l){
        response=r;
        listener = l;
        imageCache = new HashMap<>();
        handler = new Handler();
    }

    @Override
    public int getItemViewType(int position) {
        // An item with iconitId set is an icon row even if imageURL is also set; only when
        // iconitId is null does a non-null imageURL make a link row, and a null item or one with
        // neither field is blank.
        int result=TYPE_BLANK;
        NewsResponse item = getItem(position);
        if(item!=null){
            if(item.iconitId!=null){
                result = TYPE_ICON;
            }else if(item.imageURL!=null) {
                result = TYPE_LINK;
            }
        }
        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// attachToRoot is false so RecyclerView adds the view itself; which layout is used depends
		// on the type, see getLayoutId.
		View view = inflater.inflate(getLayoutId(viewType), parent, false);
		ViewHolder viewHolder = new ViewHolder(view);

        // The click listener is attached once per holder, not once per bind, and it reads the
        // holder's current position when tapped.
        if(viewHolder.root!=null){
            viewHolder.root.setOnClickListener(new ItemClickListener(viewHolder));
        }

		return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        try{
            final NewsResponse item = getItem(position);
            if(item!=null){
                // The type is recomputed from the item rather than read from the holder, so the
                // chosen case matches the data now at this position.
                int type = getItemViewType(position);
                switch(type){
                    case TYPE_ICON:
                    {
                        if(viewHolder.image!=null){
                            // The placeholder is set first so a recycled holder does not keep the
                            // previous row's icon while this row's icon is requested.
                            viewHolder.image.setImageResource(R.mipmap.icon_unknown);
                            if(item.iconitId!=null){
                                // キャッシュマネージャーに取得を依頼し、キャッシュ済みの画像があればすぐにセットする
                                viewHolder.root.setVisibility(View.VISIBLE);

                                LogUtil.s("アイコン画像取得");

                                ImageConnect connect = item.getConnect();
                                connect.iconitId=item.iconitId;

                                // When a bitmap comes back it is shown at once; on null the
                                // placeholder set above stays in the view.
                                Bitmap bitmap = ImageConnectCacheManagerV4.getInstance().addByIconImageRequest(connect, position, item, response);

                                if(bitmap!=null){
                                    viewHolder.setIconImageBitmap(bitmap);
                                }
                            }
                        }
                        if(viewHolder.text!=null){
                            viewHolder.text.setText(item.desc);
                        }
                        break;
                    }
                    case TYPE_LINK:
                    {
                        if(viewHolder.image!=null){
                            viewHolder.image.setVisibility(View.VISIBLE);
                            if(item.imageURL!=null){
                                LogUtil.s("リクエストを投げたい: "+item.imageURL);
                                // A hit in the adapter's own map avoids a new request; each miss
                                // starts one download per bind, so a row rebound before its image
                                // arrives may request the same URL again.
                                Bitmap bitmap = imageCache.get(item.imageURL);
                                if(bitmap!=null){
                                    viewHolder.image.setImageBitmap(bitmap);
                                }else{
                                    // Clears any bitmap left over from the row this holder showed
                                    // before.
                                    viewHolder.image.setImageBitmap(null);
                                    Request request = new Request.Builder().url(item.imageURL).get().build();
                                    OkHttpClient client = new OkHttpClient();
                                    // enqueue runs the call away from the calling thread, so
                                    // onResponse and onFailure do not touch views directly; both
                                    // go through the handler.
                                    client.newCall(request).enqueue(new Callback(){

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            byte[] data = null;
                                            try(ResponseBody bd = response.body()){
                                                if(bd!=null) data = bd.bytes();
                                            }
                                            // A missing body or bytes that do not decode end in an
                                            // IOException thrown from the callback, so nothing is
                                            // cached and the row keeps the cleared image.
                                            if(data == null) {
                                                // レスポンスが取れない場合
                                                throw new IOException("response data is null");
                                            }
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0 , data.length);
                                            if(bitmap==null){
                                                // レスポンスが画像ではないと見做す場合
                                                throw new IOException("response bitmap is null");
                                            }else{
                                                // The put happens on the main thread, so the cache is
                                                // only touched from one thread.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        imageCache.put(item.imageURL, bitmap);
                                                        // The holder was captured at bind time. If it has
                                                        // since been recycled for another row, the image
                                                        // is not set on it.
                                                        NewsResponse current = getItem(viewHolder.getBindingAdapterPosition());
                                                        if(current!=null && item.imageURL.equals(current.imageURL)){
                                                            viewHolder.image.setImageBitmap(bitmap);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // On a failed request the image view is hidden; the
                                            // next bind of a link row makes it visible again.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    viewHolder.image.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    }
                    default:
                    {
                        // Blank rows are collapsed, so an item with no icon id and no image URL
                        // takes no space in the list.
                        viewHolder.root.setVisibility(View.GONE);
                        break;
                    }
                }

            }
        } catch (Exception e) {
            // Any exception during bind is printed and swallowed, leaving the holder in whatever
            // state it had reached.
            e.printStackTrace();
        }
//		RecyclerViewが表示するViewを設定するメソッド。
//		表示されるたびに呼ばれるため、重い処理を行わないようにしましょう。
//		RecyclerView内のitemが選択された際のイベントは、
//		この中でボタンにsetOnClickListenerするか、
//		ViewHolderを作成する際に行う
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After recycle() a bitmap can no longer be drawn, so the map is emptied as well and later
        // binds download their images again.
        for(Bitmap bitmap : imageCache.values()) {
            if(bitmap!=null) bitmap.recycle();
        }
        imageCache.clear();
    }

    @Override
    public int getItemCount() {
        if(list!=null)return list.size();
        return 0;
    }

    public NewsResponse getItem(int position){
        // Out-of-range positions, including -1 from a holder no longer bound to this adapter, give
        // null, and each caller in this class checks for it.
        if(list!=null && position>=0 && position < list.size()) return list.get(position);
        return null;
    }

    public void setList(List<NewsResponse> l){
        try {
            list = l;
            // notifyDataSetChanged rebinds every row; the list is held by reference, not copied.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getLayoutId(int type) {
        // Only TYPE_ICON has its own layout; link and blank rows share the link layout.
        if(type == TYPE_ICON){
            return R.layout.view_news_icon;
        }
        return R.layout.view_news_link;
    }

    private class ItemClickListener implements View.OnClickListener{
        private final NewsAdapter.ViewHolder mViewHolder;

        ItemClickListener(NewsAdapter.ViewHolder viewHolder){
            mViewHolder = viewHolder;
        }
        @Override
        public void onClick(View view){
            // The position is read at tap time because the holder may have been rebound to another
            // row since it was created.
            int position = mViewHolder.getBindingAdapterPosition();
            NewsResponse item = getItem(position);
            if(item!=null && listener!=null){
                // tracker send Log
                if(position == 0) {
                    // Only the first three positions are logged, each under its own event name;
                    // taps further down reach the listener without a log entry.
                    LogManager.getInstance().addLogByViewCounts("News_Tapped_1","",true);
                } else if(position == 1 ) {
                    LogManager.getInstance().addLogByViewCounts("News_Tapped_2","",true);
                } else if(position == 2 ) {
                    LogManager.getInstance().addLogByViewCounts("News_Tapped_3","",true);
                }
                listener.onItemClick(item);
            }
        }
    }

}

/*
 * Lists SNS missions from a response array, showing name, description, formatted points, a done
 * state and a remote icon for each row. Icons missing from imageCache are fetched with OkHttp off
 * the UI thread; results come back through handler, which fills the cache and updates the holder
 * only if it still shows a row with the same icon URL. setList replaces the array and rebinds
 * every row, the follow button passes the row's mission to SNSMissionEventListener, and detaching
 * recycles every cached bitmap and empties the cache.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionInfoResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SNSMission2Adapter extends RecyclerView.Adapter<SNSMission2Adapter.ViewHolder> {

    /**
     * Set only through setList; while null the adapter is empty.
     */
    private SNSMissionInfoResponse[] list;

    private final SNSMissionEventListener listener;
    /**
     * Keyed by icon URL; read and written only on the UI thread.
     */
    private final HashMap<String,Bitmap> imageCache;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the adapter; the OkHttp callbacks use it to get back to that thread.
     */
    private final Handler handler;

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_snsmission2_list_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(layout);

        // Attached once per holder; the listener reads the holder's position when clicked.
        if(viewHolder.followBtn != null) {
            viewHolder.followBtn.setOnClickListener(new FollowBtnClickListener(viewHolder));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        try {
            SNSMissionInfoResponse data = getItem(position);

            if(data == null) {
                return;
            }

            // Name and description are hidden, not left blank, when null or empty.
            if(data.snsmissionName != null && !data.snsmissionName.isEmpty()) {
                viewHolder.captionText.setVisibility(View.VISIBLE);
                viewHolder.captionText.setText(data.snsmissionName);
            }
            else {
                viewHolder.captionText.setVisibility(View.GONE);
            }

            if(data.description != null && !data.description.isEmpty()) {
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
                viewHolder.descriptionText.setText(data.description);
            }
            else {
                viewHolder.descriptionText.setVisibility(View.GONE);
            }

            // Uses the default locale with grouping, so 12345 points shows as 12,345 in an English
            // locale.
            NumberFormat nf = NumberFormat.getNumberInstance();

            viewHolder.pointsValueText.setText(nf.format(data.points));

            // Only status "DONE" disables the button and shows the done mark; any other value,
            // null included, re-enables it, which also undoes the disable from
            // FollowBtnClickListener once the row is rebound.
            if("DONE".equals(data.status)){
                viewHolder.followBtn.setEnabled(false);
                viewHolder.followBtn.setText(R.string.pointmission_done);
                viewHolder.doneImage.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.followBtn.setEnabled(true);
                viewHolder.followBtn.setText(R.string.snsmission_follow);
                viewHolder.doneImage.setVisibility(View.GONE);
            }

            if(viewHolder.iconImage != null) {

                if(data.icon != null && !data.icon.isEmpty()) {
                    viewHolder.iconImage.setVisibility(View.VISIBLE);

                    //URLをキーにする
                    Bitmap bmp = imageCache.get(data.icon);
                    // A cache hit is shown at once and sends no request.
                    if(bmp != null) {
                        viewHolder.iconImage.setImageBitmap(bmp);
                    }
                    else {
                        //仮画像
                        viewHolder.iconImage.setImageResource(R.mipmap.icon_unknown);

                        //OkHttpを使用して非同期通信を実装
                        Request request = new Request.Builder()
                                .url(data.icon)
                                .get()
                                .build();

                        // Each uncached bind builds its own client and call; enqueue runs the
                        // request off the UI thread and reports to one of the two callbacks below.
                        OkHttpClient client = new OkHttpClient();
                        Call call = client.newCall(request);
                        // The callback captures this holder and only updates it if it still shows
                        // a row with this icon when the result arrives.
                        call.enqueue(new Callback() {

                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                //失敗時はアイコンを非表示にする
                                handler.post(() -> {
                                    // Hides the icon only if the holder still shows a row with
                                    // this URL, since it may have been rebound to another mission
                                    // in the meantime.
                                    if(isBoundTo(viewHolder, data.icon)) {
                                        viewHolder.iconImage.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                //※これはUIスレッドではないのでハンドラで扱う
                                byte[] responseData = null;
                                // try-with-resources closes the body after its bytes are read,
                                // whether or not the read succeeds.
                                try (ResponseBody responseBody = response.body()) {
                                    if (responseBody != null) {
                                        responseData = responseBody.bytes();
                                    }
                                }

                                // A missing body or bytes that do not decode end the callback with
                                // an exception, and the placeholder image stays.
                                if(responseData == null) {
                                    throw new IOException("response data is null");
                                }

                                final Bitmap result = BitmapFactory.decodeByteArray(responseData, 0, responseData.length);
                                if (result != null) {
                                    // The cache write and the view update both run on the
                                    // handler's thread, which keeps imageCache on that thread as
                                    // its field comment requires.
                                    handler.post(() -> {
                                        //サムネイルはキャッシュを使う
                                        imageCache.put(data.icon,result);

                                        //UIスレッドで画像を設定
                                        if(isBoundTo(viewHolder, data.icon)) {
                                            viewHolder.iconImage.setImageBitmap(result);
                                        }
                                    });
                                }
                                else {
                                    throw new IOException("response bitmap is null");
                                }
                            }
                        });
                    }
                }
                else {
                    viewHolder.iconImage.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        //画面から外れたらキャッシュをクリア
        for(String url : imageCache.keySet()) {
            Bitmap bmp = imageCache.get(url);
            if(bmp != null) {
                bmp.recycle();
            }
        }

        imageCache.clear();
    }

    /**
     * Matches by URL, not by holder identity: a holder rebound to another mission with the same
     * icon still matches, while a holder with no position (NO_POSITION, -1) gets null from getItem
     * and fails.
     */
    private boolean isBoundTo(ViewHolder holder, String icon) {
        SNSMissionInfoResponse current = getItem(holder.getBindingAdapterPosition());
        return current != null && icon.equals(current.icon);
    }

    @Override
    public int getItemCount() {
        return( list != null) ? list.length : 0;

    }

    public SNSMissionInfoResponse getItem(int position) {
        // An out-of-range position, including a negative one, gives null.
        return (list != null && position >= 0 && position < list.length) ? list[position] : null;
    }

    public SNSMission2Adapter(SNSMissionEventListener listener) {
        this.listener = listener;
        imageCache = new HashMap<>();
        handler = new Handler();
    }

    /**
     * Replaces the whole array by reference and rebinds every row; null empties the list.
     */
    public void setList(SNSMissionInfoResponse[] snsMissions){
        try {
            list = snsMissions;
            notifyDataSetChanged();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        ImageView doneImage;
        TextView captionText;
        TextView descriptionText;
        TextView pointsValueText;
        Button followBtn;

        ViewHolder(View itemView) {
            super(itemView);
            iconImage =  itemView.findViewById(R.id.iconImage);
            doneImage = itemView.findViewById(R.id.doneImage);
            captionText = itemView.findViewById(R.id.caption);
            descriptionText = itemView.findViewById(R.id.description);
            pointsValueText = itemView.findViewById(R.id.points_value);
            followBtn = itemView.findViewById(R.id.button);
        }
    }

    private class FollowBtnClickListener implements View.OnClickListener{

        private final ViewHolder mViewHolder;

        FollowBtnClickListener(ViewHolder viewHolder){
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time; a null item, such as for a holder no longer bound,
            // makes the click do nothing.
            int position = mViewHolder.getBindingAdapterPosition();
            SNSMissionInfoResponse data = getItem(position);
            if(data == null) {
                return;
            }

            if (listener != null) {
                listener.onFollowBtnClick(data);
            }

            // Disabled right after the callback so it cannot be tapped again until the row is
            // rebound, when onBindViewHolder sets it from data.status.
            v.setEnabled(false);
        }
    }

    public interface SNSMissionEventListener {
        void onFollowBtnClick(SNSMissionInfoResponse data);
    }
}

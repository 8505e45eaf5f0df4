/*
 * Lists app download offers from an array of DLAppliInfoResponse records in a RecyclerView. Each
 * row shows the name, description, price, points and an icon fetched over HTTP, plus download and
 * submit buttons enabled according to install state and the record's status string. The array and
 * the installed package names arrive together through setList; until it is called there are no
 * rows. A per-package map loaded from SettingsV4 keeps whether each package was installed when its
 * row was first bound, and that stored value decides whether a row shows as already installed.
 * Icons are downloaded with OkHttp off the main thread, handed back through a Handler into a
 * URL-keyed cache, and applied only if the row still wants that URL. Detaching the adapter
 * recycles and drops every cached bitmap. A button tap passes the row's record to the listener and
 * disables that button.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.json.response.DLAppliInfoResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DLAppliAdapter extends RecyclerView.Adapter<DLAppliAdapter.ViewHolder> {
    @NonNull
    private final DLAppliEventListener listener;
    /**
     * Null until setList runs, which makes getItemCount return 0.
     */
    private DLAppliInfoResponse[] list;

    /**
     * Keyed by icon URL; filled and read on the main thread only.
     */
    private final HashMap<String, Bitmap> imageCache;
    private final Handler handler;
    @Nullable
    private List<String> installed;
    /**
     * Package name to the install state seen at that package's first bind. It is persisted, and
     * this class only adds missing keys and never changes a stored value.
     */
    private HashMap<String, Boolean> checked;

    public DLAppliAdapter(@Nullable List<String> installed, @NonNull DLAppliEventListener listener) {
        this.listener = listener;
        this.imageCache = new HashMap<>();
        // The no-argument Handler uses the Looper of the constructing thread. The download
        // callbacks post to it, so their view and cache updates run on that thread.
        this.handler = new Handler();//メインスレッド用のHandler
        this.installed = installed;
        checked = SettingsV4.getInstance().getDLAppliInstallCheck();
        if(checked == null) {
            checked = new HashMap<>();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_dlappli_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Each listener is attached once per holder and resolves its record at tap time through
        // the holder's position.
        if(holder.downloadBtn != null) {
            holder.downloadBtn.setOnClickListener(new DownloadBtnClickListener(holder));
        }
        if(holder.submitBtn != null) {
            holder.submitBtn.setOnClickListener(new SubmitBtnClickListener(holder));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        try {
            DLAppliInfoResponse item = getItem(position);
            if(item == null) {
                return;
            }

            // Records without a package name return before any view is touched, so the holder
            // keeps whatever it last showed.
            if(item.packageName == null) {
                return;
            }

            // インストール済みかどうか確認
            boolean isInstalled = false;
            if((installed != null) && installed.contains(item.packageName)) {
                isInstalled = true;
            }

            Boolean isChecked = checked.get(item.packageName);
            // On the first sight of a package, its current install state is stored and saved at
            // once. Example: a package missing from installed is saved as false. Later binds read
            // that false even after the app is installed, so the row goes to the status branches
            // instead of the installed message.
            if(isChecked == null) {
                isChecked = isInstalled;
                checked.put(item.packageName, isInstalled);
                SettingsV4.getInstance().setDLAppliInstallCheck(checked);
                SettingsV4.getInstance().save();
            }

            if(item.name != null && !item.name.isEmpty()) {
                viewHolder.caption.setVisibility(View.VISIBLE);
                viewHolder.caption.setText(item.name);
            } else {
                viewHolder.caption.setVisibility(View.GONE);
            }
            if(item.description != null && !item.description.isEmpty()) {
                viewHolder.description.setVisibility(View.VISIBLE);
                viewHolder.description.setText(item.description);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
            if(item.price != null && !item.price.isEmpty()) {
                viewHolder.price.setVisibility(View.VISIBLE);
                viewHolder.price.setText(item.price);
            } else {
                viewHolder.price.setVisibility(View.GONE);
            }
            NumberFormat format = NumberFormat.getNumberInstance();
            // Points are shown times 100 with locale grouping, using long arithmetic. Example:
            // points 15 becomes 1500, shown as "1,500" in an English locale.
            viewHolder.points.setText(format.format(item.points*100L));
            // Checked in order: a stored install disables both buttons and shows the installed
            // message. "DONE" shows the rewarded message. "OK" enables submit when the package is
            // installed now, and download otherwise. "NONE" or "NG" enables download. Any other
            // status, including null, disables both buttons.
            if(isChecked) {
                viewHolder.downloadBtn.setEnabled(false);
                viewHolder.submitBtn.setEnabled(false);
                viewHolder.messageText.setVisibility(View.VISIBLE);
                viewHolder.messageText.setText(R.string.dlappli_installed);
            } else if("DONE".equals(item.status)) {
                viewHolder.downloadBtn.setEnabled(false);
                viewHolder.submitBtn.setEnabled(false);
                viewHolder.messageText.setVisibility(View.VISIBLE);
                viewHolder.messageText.setText(R.string.dlappli_rewarded);
            } else if("OK".equals(item.status)) {
                if(isInstalled) {
                    viewHolder.downloadBtn.setEnabled(false);
                    viewHolder.submitBtn.setEnabled(true);
                    viewHolder.messageText.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadBtn.setEnabled(true);
                    viewHolder.submitBtn.setEnabled(false);
                    viewHolder.messageText.setVisibility(View.GONE);
                }
            } else if("NONE".equals(item.status) || "NG".equals(item.status)) {
                viewHolder.downloadBtn.setEnabled(true);
                viewHolder.submitBtn.setEnabled(false);
                viewHolder.messageText.setVisibility(View.GONE);
            } else {
                viewHolder.downloadBtn.setEnabled(false);
                viewHolder.submitBtn.setEnabled(false);
                viewHolder.messageText.setVisibility(View.GONE);
            }
            if (viewHolder.image != null) {
                // The tag records the icon URL this row currently wants. Download callbacks
                // compare against it, so a late result for a row rebound to another record leaves
                // the newer record's image alone.
                viewHolder.image.setTag(item.icon);
                if (item.icon != null && !item.icon.isEmpty()) {
                    viewHolder.image.setVisibility(View.VISIBLE);
                    Bitmap inMemoryBitmap = imageCache.get(item.icon);
                    if (inMemoryBitmap != null) {
                        viewHolder.image.setImageBitmap(inMemoryBitmap);
                    } else {
                        // The placeholder stays until a download for this URL succeeds and the row
                        // still carries the same tag.
                        viewHolder.image.setImageResource(R.mipmap.icon_unknown);
                        Request requestImg = new Request.Builder()
                                .url(item.icon)
                                .get()
                                .build();

                        // get
                        OkHttpClient clientImg = new OkHttpClient();
                        Call callImg = clientImg.newCall(requestImg);
                        callImg.enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                // The row is only changed if it still shows this icon; a
                                // failure leaves the image GONE until the row is bound to an item
                                // with an icon, which makes it visible again.
                                handler.post(() -> {
                                    // item.icon is non-null here, because this request is only
                                    // made inside the branch that checked it.
                                    if (item.icon.equals(viewHolder.image.getTag())) {
                                        viewHolder.image.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                // The body is closed by try-with-resources whether or not decoding
                                // succeeds. An empty body or undecodable bytes end the callback
                                // with an exception before anything is posted, so nothing is
                                // cached.
                                try (ResponseBody responseBody = response.body()) {
                                    byte[] data = null;
                                    if (responseBody != null) {
                                        data = responseBody.bytes();
                                    }
                                    if (data == null) {
                                        throw new IOException("response data is null");
                                    }
                                    final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    if (bmp == null) {
                                        throw new IOException("response bitmap is null");
                                    }
                                    // The cache write runs on the handler's thread, as the field's
                                    // rule requires. The bitmap is cached even if the row has
                                    // moved on, so a later bind of the same URL finds it without
                                    // downloading again.
                                    handler.post(() -> {
                                        imageCache.put(item.icon, bmp);
                                        if (item.icon.equals(viewHolder.image.getTag())) {
                                            viewHolder.image.setImageBitmap(bmp);
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // ImageCacheの解放
        for(String key : imageCache.keySet()) {
            Bitmap bitmap = imageCache.get(key);
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
        imageCache.clear();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.length : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView caption;
        TextView description;
        TextView price;
        TextView points;
        Button downloadBtn;
        Button submitBtn;
        TextView messageText;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            caption = view.findViewById(R.id.caption);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            points = view.findViewById(R.id.points_value);
            downloadBtn = view.findViewById(R.id.download_btn);
            submitBtn = view.findViewById(R.id.submit_btn);
            messageText = view.findViewById(R.id.message);
        }
    }

    private class DownloadBtnClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        DownloadBtnClickListener(ViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // A holder that is no longer bound gives -1. getItem turns that into null, so the tap
            // is ignored.
            int position = mViewHolder.getBindingAdapterPosition();
            DLAppliInfoResponse item = getItem(position);
            if (item == null) {
                return;
            }
            if (listener != null) {
                listener.onDownloadBtnClick(item);
            }
            // The button is disabled immediately, so a second tap cannot reach the listener again.
            // A later bind of this row sets the button from the record's status again.
            v.setEnabled(false);
        }
    }

    private class SubmitBtnClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        public SubmitBtnClickListener(ViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = mViewHolder.getBindingAdapterPosition();
            DLAppliInfoResponse item = getItem(position);
            if (item == null) {
                return;
            }
            if (listener != null) {
                listener.onSubmitBtnClick(item);
            }
            // Same rule as the download button: the tap disables it until the row is bound again.
            v.setEnabled(false);
        }
    }

    public DLAppliInfoResponse getItem(int position) {
        // NO_POSITION (-1) and other out-of-range positions return null.
        if (list != null && position >= 0 && position < list.length) {
            return list[position];
        }
        return null;
    }

    /**
     * Replaces both the records and the installed names, then rebinds every row. The checked map
     * is kept, so packages seen before keep their stored state.
     */
    public void setList(DLAppliInfoResponse[] list, @Nullable List<String> installed) {
        try {
            this.list = list;
            this.installed = installed;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks receive the tapped row's record. The adapter does not change the record or
     * its own list in response.
     */
    public interface DLAppliEventListener {
        void onDownloadBtnClick(DLAppliInfoResponse response);
        void onSubmitBtnClick(DLAppliInfoResponse response);
    }
}

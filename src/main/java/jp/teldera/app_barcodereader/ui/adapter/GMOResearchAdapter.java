/*
 * Fills RecyclerView rows from an array of GMOResearchSurveyResponse survey entries and hands the
 * survey URL of a pressed action button to a GMOResearchEventListener. The array starts empty and
 * comes from setList. Each bind hides any view whose field is null, empty or out of range, so a
 * row shows only what its entry carries. survey_status decides whether the action button is
 * enabled, and pressing it disables that button until the row is bound again. Detaching drops the
 * array but keeps the listener.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.json.response.GMOResearchSurveyResponse;

public class GMOResearchAdapter extends RecyclerView.Adapter<GMOResearchAdapter.ViewHolder> {

    /**
     * Null until setList is called and again after detaching; getItemCount and getItem both treat
     * null as an empty list.
     */
    private GMOResearchSurveyResponse[] list;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView titleText;
        TextView researchIdText;
        TextView commentText;

        ViewGroup loiArea;
        TextView loiValueText;

        TextView typeText;

        ImageView pointsImage;
        TextView pointsValueText;
        TextView pointsUnitText;

        Button actionBtn;


        ViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.date);
            titleText = view.findViewById(R.id.title);
            researchIdText = view.findViewById(R.id.research_id);
            commentText = view.findViewById(R.id.comment);

            loiArea = view.findViewById(R.id.loi_area);
            loiValueText = view.findViewById(R.id.loi_value);

            typeText = view.findViewById(R.id.type);

            pointsImage = view.findViewById(R.id.points_label);
            pointsValueText = view.findViewById(R.id.points_value);
            pointsUnitText = view.findViewById(R.id.points_units);

            actionBtn = view.findViewById(R.id.button);
        }
    }

    /**
     * Reads the holder's position when clicked, so the entry matches the row shown at that moment;
     * a position outside the array, including -1 for a holder that is no longer bound, gives null
     * and nothing happens.
     */
    private class ActionBtnClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        ActionBtnClickListener(final ViewHolder vh) {
            mViewHolder = vh;
        }

        @Override
        public void onClick(View v) {
            int idx = mViewHolder.getBindingAdapterPosition();
            GMOResearchSurveyResponse data = getItem(idx);
            if (data == null) {
                // データがない場合は何もしない
                return;
            }
            if (listener != null) {
                listener.onActionBtnClick(data.survey_url);
            }
            // The disable lasts only until the next bind, where survey_status sets the enabled
            // state again; an "open" entry gets an enabled button back once its row is rebound.
            v.setEnabled(false);  // 選択したらボタンを無効にしておく
        }
    }

    /**
     * Final and never cleared, unlike the array, so onDetachedFromRecyclerView leaves it in place.
     */
    private final GMOResearchEventListener listener;

    public interface GMOResearchEventListener {
        void onActionBtnClick(String surveyUrl);
    }

    public GMOResearchAdapter(GMOResearchEventListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_gmoresearch_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        // The null check lets a layout without R.id.button still inflate; such rows simply get no
        // click handling.
        if (vh.actionBtn != null) {
            vh.actionBtn.setOnClickListener(new ActionBtnClickListener(vh));
        }

        return vh;
    }

    /**
     * データをviewに表示設定します
     *
     * @param holder   viewHolder
     * @param position viewHolderの位置
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            GMOResearchSurveyResponse data = getItem(position);
            // A null entry returns before any view is touched, so the holder keeps whatever it
            // showed when it was last bound.
            if (data == null) {
                // データがない場合は何もしない
                return;
            }
            if (data.survey_start_date_jst != null && !data.survey_start_date_jst.isEmpty()) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(data.survey_start_date_jst);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
            if (data.title != null && !data.title.isEmpty()) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(data.title);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            if (data.research_id != null && !data.research_id.isEmpty()) {
                holder.researchIdText.setVisibility(View.VISIBLE);
                // Example: research_id "123" is shown as "(No123)".
                holder.researchIdText.setText(String.format(Locale.getDefault(), "(No%s)", data.research_id));
            } else {
                holder.researchIdText.setVisibility(View.GONE);
            }
            // コメントはHTMLとして表示する
            if (data.page_comment != null && !data.page_comment.isEmpty()) {
                holder.commentText.setVisibility(View.VISIBLE);
                // FROM_HTML_MODE_COMPACT turns the markup in page_comment into styled text, with
                // block elements separated by single line breaks.
                holder.commentText.setText(HtmlCompat.fromHtml(data.page_comment, HtmlCompat.FROM_HTML_MODE_COMPACT));
            } else {
                holder.commentText.setVisibility(View.GONE);
            }
            // loi must be above zero to show; 0 or a negative value hides the whole loi area,
            // label included.
            if (data.loi > 0) {
                holder.loiArea.setVisibility(View.VISIBLE);
                holder.loiValueText.setText(String.valueOf(data.loi));
            } else {
                holder.loiArea.setVisibility(View.GONE);
            }
            // Only the strings "0", "1" and "2" have a label and frame colour, and any other
            // value, null included, hides the badge. Each branch sets the text and background
            // together, so a recycled holder does not keep another type's colour.
            if ("0".equals(data.point_type)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(R.string.gmoresearch_type0);
                holder.typeText.setBackgroundResource(R.drawable.info_frame_yellow);
            } else if ("1".equals(data.point_type)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(R.string.gmoresearch_type1);
                holder.typeText.setBackgroundResource(R.drawable.info_frame_purple);
            } else if ("2".equals(data.point_type)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(R.string.gmoresearch_type2);
                holder.typeText.setBackgroundResource(R.drawable.info_frame_blue);
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            // Example: point_min 500 and point_max 500 shows "500"; 100 and 1500 shows "100～1,500"
            // in a locale that groups digits with commas; point_min 0, or point_min above
            // point_max, falls through to point_for_display.
            if ((data.point_min > 0) && (data.point_min == data.point_max)) {
                holder.pointsImage.setVisibility(View.VISIBLE);
                holder.pointsValueText.setVisibility(View.VISIBLE);
                holder.pointsUnitText.setVisibility(View.VISIBLE);
                holder.pointsValueText.setText(String.format(Locale.getDefault(), "%,d", data.point_min));
            } else if ((data.point_min > 0) && (data.point_min < data.point_max)) {
                holder.pointsImage.setVisibility(View.VISIBLE);
                holder.pointsValueText.setVisibility(View.VISIBLE);
                holder.pointsUnitText.setVisibility(View.VISIBLE);
                holder.pointsValueText.setText(String.format(Locale.getDefault(), "%,d～%,d", data.point_min, data.point_max));
            } else {
                // 数値で表せない場合は表示用の文字列を単位なしで表示する
                if (data.point_for_display != null && !data.point_for_display.isEmpty()) {
                    holder.pointsImage.setVisibility(View.VISIBLE);
                    holder.pointsValueText.setVisibility(View.VISIBLE);
                    holder.pointsUnitText.setVisibility(View.GONE);
                    holder.pointsValueText.setText(data.point_for_display);
                } else {
                    holder.pointsImage.setVisibility(View.GONE);
                    holder.pointsValueText.setVisibility(View.GONE);
                    holder.pointsUnitText.setVisibility(View.GONE);
                }
            }

            // Only "open" enables the button; "answered" and "closed" get their own labels with
            // the button disabled, and any other status, null included, shows the open label but
            // stays disabled.
            if ("open".equals(data.survey_status)) {
                holder.actionBtn.setEnabled(true);
                holder.actionBtn.setText(R.string.gmoresearch_open);
            } else if ("answered".equals(data.survey_status)) {
                holder.actionBtn.setEnabled(false);
                holder.actionBtn.setText(R.string.gmoresearch_answered);
            } else if ("closed".equals(data.survey_status)) {
                holder.actionBtn.setEnabled(false);
                holder.actionBtn.setText(R.string.gmoresearch_closed);
            } else {
                holder.actionBtn.setEnabled(false);
                holder.actionBtn.setText(R.string.gmoresearch_open);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The listener is kept, so re-attaching needs only a new setList before rows appear again.
        list = null;
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.length;
        }
        return 0;
    }

    public GMOResearchSurveyResponse getItem(int idx) {
        // idx >= 0 is checked here, so -1 returns null without raising an exception.
        if ((list != null) && (idx >= 0) && (idx < list.length)) {
            return list[idx];
        }
        return null;
    }

    public void setList(GMOResearchSurveyResponse[] data) {
        try {
            list = data;
            // Rebinding every row also restores each action button's state from survey_status.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a list of stamp-card cells, one per entry of an Integer list, where each entry says
 * whether the cell shows a frame, a stamp or an IMAGE_ICOCHAN image. The type given at
 * construction picks both the row layout and which set of frame images repeats across positions.
 * The IMAGE_ICOCHAN image also depends on other cells: its variant follows from whether the cell
 * just before it, or else the first cell, holds a stamp.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.R;

public class ScanMissionStampListAdapter extends RecyclerView.Adapter<ScanMissionStampListAdapter.ViewHolder> {

    /**
     * Card types given to the constructor; TYPE_PLUS selects the plus layout and PLUS_STAMPS, any
     * other value the normal layout and NORMAL_STAMPS.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PLUS = 1;

    //通常用スタンプ画像
    public static final int[] NORMAL_STAMPS = new int[] {
            R.mipmap.scanmission_stamp01,
            R.mipmap.scanmission_stamp02,
            R.mipmap.scanmission_stamp03,
            R.mipmap.scanmission_stamp04
    };

    //＋用スタンプ画像
    public static final int[] PLUS_STAMPS = new int[] {
            R.mipmap.scanplusmission_stamp01,
            R.mipmap.scanplusmission_stamp02,
            R.mipmap.scanplusmission_stamp03,
            R.mipmap.scanplusmission_stamp04,
            R.mipmap.scanplusmission_stamp05,
            R.mipmap.scanplusmission_stamp06,
            R.mipmap.scanplusmission_stamp07,
            R.mipmap.scanplusmission_stamp08,
            R.mipmap.scanplusmission_stamp09,
            R.mipmap.scanplusmission_stamp10
    };

    private final int type;
    /**
     * Cell codes, one per position, held by reference as passed to the constructor.
     */
    private final List<Integer> stamplist;

    /**
     * Cell codes stored in stamplist; a code not listed here is drawn like IMAGE_FRAME.
     */
    public static final int IMAGE_FRAME = 0;
    public static final int IMAGE_STAMP = 1;
    public static final int IMAGE_ICOCHAN = 2;

    public ScanMissionStampListAdapter(int type, List<Integer> stamps) {
        this.type = type;
        this.stamplist = stamps;
    }

    @Override
    public ScanMissionStampListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = (type == TYPE_PLUS) ?
                R.layout.view_scanplusmission_list_item :
                R.layout.view_scanmission_list_item;

        final View layout = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new ScanMissionStampListAdapter.ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        try {
            final int id = stamplist.get(position);
            int resId = 0;
            switch(id) {
                case IMAGE_FRAME:
                default:
                    // Frame images repeat by position: with the 10 PLUS_STAMPS, position 12 uses
                    // index 2; with the 4 NORMAL_STAMPS, position 5 uses index 1.
                    if(type == TYPE_PLUS){
                        int index = (position % PLUS_STAMPS.length);
                        resId = PLUS_STAMPS[index];
                    }
                    else {
                        int index = (position % NORMAL_STAMPS.length);
                        resId = NORMAL_STAMPS[index];
                    }
                    break;
                case IMAGE_STAMP:
                    resId = R.mipmap.scanmission_stamp;
                    break;
                case IMAGE_ICOCHAN:
                    // Variant 03 when the previous cell is a stamp, else 02 when the first cell is
                    // a stamp, else 01; the position > 0 check keeps position 0 from reading index
                    // -1. For [STAMP, FRAME, ICOCHAN] position 2 gets 02, for [FRAME, STAMP,
                    // ICOCHAN] it gets 03.
                    if(position > 0 && stamplist.get(position - 1) == IMAGE_STAMP) {
                        resId = R.mipmap.scanmission_icochan03;
                    }
                    else if(stamplist.get(0) == IMAGE_STAMP) {
                        resId = R.mipmap.scanmission_icochan02;
                    }
                    else {
                        resId = R.mipmap.scanmission_icochan01;
                    }
                    break;
            }

            // With resId still 0 the cell becomes INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            if (resId > 0) {
                viewHolder.stampImage.setVisibility(View.VISIBLE);
                viewHolder.stampImage.setImageResource(resId);
            }
            else {
                viewHolder.stampImage.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (stamplist != null) ? stamplist.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stampImage;

        ViewHolder(View itemView) {
            super(itemView);
            stampImage = itemView.findViewById(R.id.image);
        }
    }
}

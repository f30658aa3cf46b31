/*
 * Shows position-history results in a RecyclerView as a mix of header rows and entry rows. Each
 * item's isHead flag picks its view type, that type picks the layout and holder class, and the
 * holder class picks how the row is bound. The adapter keeps the list it is given, so that list's
 * size sets the row count.
 */
package com.evvilio.icar.ui.location.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvilio.icar.R;
import com.evvilio.icar.domain.entity.PositionHistoryResult;

import java.util.List;

public class MultiFeedAdapter extends RecyclerView.Adapter {
    private static final String TAG = "MultiFeedAdapter";

    /**
     * Shared with the caller, not copied; a null list would throw in getItemCount and
     * getItemViewType.
     */
    private List<PositionHistoryResult> data;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_FEED = 1;

    public MultiFeedAdapter(List<PositionHistoryResult> data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position).isHead()) {
            return TYPE_TIME;
        } else {
            return TYPE_FEED;
        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_TIME gets the header layout; any other code falls through to the entry layout.
        // attachToRoot is false because RecyclerView attaches the row itself.
        if(viewType==TYPE_TIME){
            View header = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_history1, parent, false);
            return new MultiFeedAdapter.TimeHolder(header);
        }else{
            View header = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_history2, parent, false);
            return new MultiFeedAdapter.LocationHolder(header);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class rather than the view type, which works because
        // onCreateViewHolder pairs each type with exactly one holder class.
        if(holder instanceof  MultiFeedAdapter.TimeHolder){
            ((MultiFeedAdapter.TimeHolder)holder).mTvTime.setText(getTime(position));
        }else if(holder instanceof  MultiFeedAdapter.LocationHolder){

        }
    }

    private String  getTime(int position){
        // Uses the adapter position, not the item. Integer division groups four positions per
        // number: positions 0 to 3 give "NOVEMBER 1", and position 5 gives 5/4+1 = "NOVEMBER 2".
        return "NOVEMBER " +(position/4+1);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the entry row's views once at creation, so binding does not repeat findViewById.
     */
    public static class LocationHolder extends RecyclerView.ViewHolder{
        TextView mTvMonth;
        TextView mTvDay;

        //底部时间与地址，起始于结束,还有距离
        TextView mTvStartLocation;
        TextView mTvStartTime;
        TextView mTvEndLocation;
        TextView mTvEndTime;
        TextView mTvDistance;

        public LocationHolder(View itemView){
            super(itemView);

            mTvMonth=itemView.findViewById(R.id.tvMonth);
            mTvDay=itemView.findViewById(R.id.tvDay);

            mTvStartLocation=itemView.findViewById(R.id.tvStartAddress);
            mTvStartTime=itemView.findViewById(R.id.tvStartTime);
            mTvEndLocation=itemView.findViewById(R.id.tvEndAddress);
            mTvEndTime=itemView.findViewById(R.id.tvEndTime);
            mTvDistance=itemView.findViewById(R.id.tvTotalTime);

        }


    }
    public static class TimeHolder extends RecyclerView.ViewHolder{
        TextView mTvTime;
        TextView mTvDistance;
        public TimeHolder(View itemView){
            super(itemView);
            mTvTime=itemView.findViewById(R.id.tvTopTime);
            mTvDistance=itemView.findViewById(R.id.tvTopDistance);
        }
    }
}

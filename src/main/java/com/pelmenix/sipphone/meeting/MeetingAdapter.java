/*
 * Adapts a list of meeting models to list-view rows, each showing a status picture, the meeting
 * name, a begin/end/duration line and a participant-count/creator line. getView inflates a row
 * only when no recycled view is passed. It then calls initViews, which looks up the row's four
 * child views into adapter fields that the rest of getView writes into, so those fields always
 * refer to the row bound last. updateListView swaps the backing list and notifies the list view.
 * Clicks handed to onClick are forwarded to an optional callback, with the position read from the
 * clicked view's tag.
 */
package com.pelmenix.sipphone.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;

import java.util.List;

public class MeetingAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {

    /**
     * Backing list; while it is null, getCount reports 0 and getItem returns null.
     */
    private List<MeetingModel> list = null;
    private Context mContext;
    /**
     * Child views of the row being bound, reassigned by initViews on every getView call, so they
     * hold meaning only during that call.
     */
    private ImageView meetingpicture;
    private TextView meetingname,meetingbeginend,meetinghost;
    private static final int TYPE_GOING = 0;
    private static final int TYPE_OTHER = 1;
    private IOnSwipeButtonCallBack mIOnSwipeButtonCallBack;

    public MeetingAdapter(Context mContext, List<MeetingModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return this.list != null ? this.list.size() : 0;
    }

    public Object getItem(int position) {
        return this.list != null ? this.list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final int type = getItemViewType(position);
        // A recycled row is reused as it is; only a fresh row is inflated, and both branches use
        // the same layout.
        if (convertView == null) {
            if (type == TYPE_GOING) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.meetingfragmentitem, parent,false);
            }
            if (type == TYPE_OTHER) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.meetingfragmentitem, parent,false);
            }
        }
        view = convertView;

        // initViews must run before the setters below, because they write into the fields it
        // fills.
        initViews(view);

        // Going and ready meetings each get their own picture; any other status, including a null
        // one, falls through to the ended picture.
        if(list.get(position).getMeetingStatus() == MeetingModel.MeetingStatus.msGoing)
            meetingpicture.setImageResource(R.drawable.meetinggoing);
        else if(list.get(position).getMeetingStatus() == MeetingModel.MeetingStatus.msReady )
            meetingpicture.setImageResource(R.drawable.meetingready);
        else
            meetingpicture.setImageResource(R.drawable.meetingend);

        meetingname.setText(list.get(position).getMeetingName());
        // If building either string throws, the error is printed and swallowed, and both text
        // lines keep whatever the recycled row last showed.
        try {
            String beginend = String.format(MyApplication.getInstance().getResources().getString(R.string.str_meetingdatestringformat),
                    list.get(position).getStartTime(),list.get(position).getEndTime(),list.get(position).getDuration());
            meetingbeginend.setText(beginend);

            String host = String.format(MyApplication.getInstance().getResources().getString(R.string.str_meetinghoststringformat),
                    list.get(position).getParticipantNumber(),list.get(position).getCreateUserName());
            meetinghost.setText(host);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initViews(View view){
        meetingpicture = (ImageView) view.findViewById(R.id.meetingpicture);
        meetingname = (TextView) view.findViewById(R.id.meetingname);
        meetingbeginend = (TextView) view.findViewById(R.id.meetingbeginend);
        meetinghost = (TextView) view.findViewById(R.id.meetinghost);
    }

    /**
     * A null list is stored, the list view is told that the data is gone, and getCount then
     * reports 0.
     */
    public void updateListView(List<MeetingModel> list) {
        this.list = list;
        if (this.list != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public int getPositionForSection(int section) {
        return 0;
    }

    public Object[] getSections() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (mIOnSwipeButtonCallBack != null) {
            // The position stays -1 when the tag is missing or is not an Integer, and the callback
            // is still called with that -1.
            int position = -1;
            try {
                position = (int) view.getTag();
            }catch (Exception e){
                e.printStackTrace();
            }
            mIOnSwipeButtonCallBack.onSwipeButtonClick(view,position);
        }
    }

    /**
     * Passing null turns click forwarding off, since onClick checks for a listener first.
     */
    public void setIOnSwipeButtonCallBack(IOnSwipeButtonCallBack listener) {
        mIOnSwipeButtonCallBack = listener;
    }

    public interface IOnSwipeButtonCallBack {
        public abstract void onSwipeButtonClick(View view, int position);
    }
}

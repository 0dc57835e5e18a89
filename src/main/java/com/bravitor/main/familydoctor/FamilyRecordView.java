/*
 * Shows the consultation records for one service id inside a host activity, as a list of name,
 * text and ask time. The constructor inflates the shared list layout, wires the list and
 * RecordAdapter, shows the loading view and fetches through FamilyDoctorController. The first
 * successful reply becomes recordList and goes to the adapter as the same instance. Later replies
 * from onLoadMore are appended to that list and the adapter is told to redraw. onLoad ends the
 * list's refresh state and hides the loading view after every reply.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitor.controller.FamilyDoctorController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.pojo.FamilyRecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.debug.QLLog;
import org.canson.view.listview.QLXListView;

public class FamilyRecordView extends RelativeLayout implements View.OnClickListener, QLXListView.IXListViewListener {
    private QLXListView listview;
    private RecordAdapter adapter;
    public static final int UPDATE_CALL_TYPE = 0;
    public static Handler mHandler;
    int userId;

    /**
     * Null until the first successful reply; after that the adapter holds this very list.
     */
    private List<FamilyRecordInfo> recordList;
    /**
     * Advanced by onLoadMore before each further fetch.
     */
    int page = 1;
    private Context context;

    private View loadingView;

    int serviceId;

    /**
     * initView runs first, so loadingView, listview and adapter exist before the fetch callback
     * uses them.
     */
    public FamilyRecordView(Activity context,int serviceid) {
        super(context);
        this.context = context;
        this.serviceId = serviceid;
        LayoutInflater.from(context).inflate(R.layout.listview_main, this);
        initView();
        initData();
    }

    private void initView() {
        loadingView = this.findViewById(R.id.loadingView);

        this.findViewById(R.id.menu_left).setVisibility(View.VISIBLE);
        this.findViewById(R.id.titlebar).setVisibility(View.GONE);

        listview = (QLXListView) this.findViewById(R.id.listview);
        // Load-more and pull-refresh both start disabled on the list.
        listview.setPullLoadEnable(false, true);
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(this);
        listview.setBackgroundResource(R.color.app_main_bg);
        adapter = new RecordAdapter(context);
        listview.setAdapter(adapter);
    }

    private void initData() {
        loadingView.setVisibility(View.VISIBLE);
        getBBSData(1);
    }

    private void getBBSData(int page) {
        FamilyDoctorController.getRecordList(context, serviceId, new Listener<Integer, List<FamilyRecordInfo>>() {
            @Override
            public void onCallBack(Integer status, List<FamilyRecordInfo> reply) {
                // Only a positive status changes the list: a first reply is adopted as is and
                // later ones are added to its end, so repeated calls grow one shared list.
                if(status > 0){
                    if (recordList == null) {
                        recordList = reply;
                    } else {
                        recordList.addAll(reply);
                    }
                    adapter.setData(recordList);
                }
                onLoad();
            }
        });
    }

    /**
     * Runs after every reply, success or not, so the spinner is hidden whatever the status.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                break;
        }
    }

    @Override
    public void onLoadMore() {
        page += 1;
        getBBSData(page);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Logs when the visible height plus the scroll offset reaches the full scroll range, that
        // is, when the bottom is in view.
        if (getHeight() + t >= computeVerticalScrollRange()) {
            QLLog.e("------滚动到最下方------");
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Binds FamilyRecordInfo entries to family_record_item rows, reusing row views through the
     * ViewHolder tag.
     */
    public class RecordAdapter extends BaseAdapter {
        private List<FamilyRecordInfo> data = new ArrayList<FamilyRecordInfo>();
        private boolean mBusy = false;
        private Context context;

        public RecordAdapter(Context context) {
            this.context = context;
        }

        public void setFlagBusy(boolean busy) {
            this.mBusy = busy;
        }

        public void setData(List<FamilyRecordInfo> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            this.data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return null == data ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every field is set on each bind, so a recycled row shows only this record's name,
            // text and time.
            FamilyRecordInfo info = data.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.family_record_item, null);
                viewHolder = new ViewHolder();
                getViewHolder(convertView, viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(info.getName());
            viewHolder.desc.setText(info.getContext());
            viewHolder.time.setText(info.getAskTime());
            convertView.setFocusable(false);
            return convertView;
        }

        void getViewHolder(View view, ViewHolder viewHolder) {
            viewHolder.desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
        }
    }

    /**
     * Holds a row's child views, found once per inflated row; it is declared in the outer class
     * for RecordAdapter.
     */
    class ViewHolder {
        TextView desc;
        TextView name;
        TextView time;
    }
}

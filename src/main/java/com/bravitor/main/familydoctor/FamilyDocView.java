/*
 * Shows, inside a host activity, the family health archives for one service id and lets each
 * archive's diagnosis be edited. The constructor inflates the shared list layout into this view,
 * wires the list and its ArchivesAdapter, then fetches archives through FamilyDoctorController; a
 * positive status replaces archivesList and hands it to the adapter. Each row's edit button opens
 * AddArchivesDialog and sends the new text with the record id. On success it reloads the whole
 * list through initData, so the outer view and its inner adapter share one refresh path.
 * Pull-to-refresh and load-more are both switched off, so one fetch fills the list.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitor.controller.FamilyDoctorController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.pojo.FamilyArchives;
import com.bravitor.pojo.ResultInfo;
import com.bravitor.pojo.physiqueResultsInfo;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.QLToastUtils;
import org.canson.utils.debug.QLLog;
import org.canson.view.gridview.CustomGridView;
import org.canson.view.listview.QLXListView;

public class FamilyDocView extends RelativeLayout implements View.OnClickListener, QLXListView.IXListViewListener {
    private QLXListView listview;
    private ArchivesAdapter adapter;
    public static final int UPDATE_CALL_TYPE = 0;
    public static Handler mHandler;
    int userId;

    private List<FamilyArchives> archivesList = new ArrayList<FamilyArchives>();
    int page = 1;
    private Context context;

    private View loadingView;

    int serviceId;

    /**
     * initView must run before initData, because the fetch callback uses loadingView, listview and
     * adapter, which initView assigns.
     */
    public FamilyDocView(Activity context,int serviceid) {
        super(context);
        this.context = context;
        this.serviceId = serviceid;
        LayoutInflater.from(context).inflate(R.layout.listview_main, this);
        initView();
        initData();
    }

    /**
     * Shows the left menu and hides the title bar of the shared layout, and starts the list with
     * load-more and pull-refresh disabled.
     */
    private void initView() {
        loadingView = this.findViewById(R.id.loadingView);

        this.findViewById(R.id.menu_left).setVisibility(View.VISIBLE);
        this.findViewById(R.id.titlebar).setVisibility(View.GONE);

        listview = (QLXListView) this.findViewById(R.id.listview);
        listview.setPullLoadEnable(false, true);
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(this);
        listview.setBackgroundResource(R.color.app_main_bg);
        adapter = new ArchivesAdapter(context);
        listview.setAdapter(adapter);
    }

    private void initData() {
        loadingView.setVisibility(View.VISIBLE);
        FamilyDoctorController.getFamilyArchives(context, serviceId, new Listener<Integer, List<FamilyArchives>>() {
            @Override
            public void onCallBack(Integer status, List<FamilyArchives> reply) {
                // Only a positive status replaces the list; on zero or a negative status the
                // previous rows stay, and onLoad still runs to hide the spinner.
                if(status > 0){
                    archivesList = reply;
                    adapter.setData(archivesList);
                }
                onLoad();
            }
        });
    }

    /**
     * Hides the loading view and ends any refresh or load-more animation; it runs after every
     * fetch, whatever its status.
     */
    private void onLoad() {
        loadingView.setVisibility(View.GONE);
        listview.stopRefresh();
        listview.stopLoadMore();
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

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t plus the visible height reaching the full vertical scroll range means the bottom is in
        // view; this only logs.
        if (getHeight() + t >= computeVerticalScrollRange()) {
            QLLog.e("------滚动到最下方------");
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Binds FamilyArchives records to family_achives_item rows; it keeps the list instance it is
     * given, so setData replaces the list rather than copying it.
     */
    public class ArchivesAdapter extends BaseAdapter {
        private List<FamilyArchives> data = new ArrayList<FamilyArchives>();
        private boolean mBusy = false;
        private Context context;

        public ArchivesAdapter(Context context) {
            this.context = context;
        }

        public void setFlagBusy(boolean busy) {
            this.mBusy = busy;
        }

        public void setData(List<FamilyArchives> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            this.data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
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
            final FamilyArchives info = data.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.family_achives_item, null);
                viewHolder = new ViewHolder();
                getViewHolder(convertView, viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.desc.setText(info.getDiagnoseResult());
            // Name, mapped sex and age form one line; for sex "2" and age 30 it reads the name, a
            // space, the female label, "/30" and the age suffix.
            viewHolder.patient.setText(info.getName() + " " + getSex(info.getSex()) + "/" + info.getAge() + "岁");
            viewHolder.bodyType.setText(info.getPhysiqueAnswer());
            // A null or empty physique answer hides the label and a filled one shows it again,
            // which a recycled row needs.
            if (info.getPhysiqueAnswer() == null || info.getPhysiqueAnswer().equals("")) {
                viewHolder.bodyType.setVisibility(View.GONE);
            } else {
                viewHolder.bodyType.setVisibility(View.VISIBLE);
            }
            List<physiqueResultsInfo> PhysiqueResultslist = info.getPhysiqueResultslist();
            // A new grid adapter is built on every bind, since the row may be recycled from
            // another record.
            viewHolder.bodyScore.setAdapter(new gridviewAdapter(PhysiqueResultslist, context));
            viewHolder.bodyScore.setHaveScrollbar(false);
            // layout is looked up by the same id as bodyScore, so this hides or shows the score
            // grid itself when it has no results.
            if(PhysiqueResultslist == null || PhysiqueResultslist.size() == 0){
                viewHolder.layout.setVisibility(View.GONE);
            } else {
                viewHolder.layout.setVisibility(View.VISIBLE);
            }

            viewHolder.summary.setText(info.getSummary());
            viewHolder.addArchives.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AddArchivesDialog(context, info.getDiagnoseResult(), new AddArchivesDialog.OnCustomDialogListener() {
                        @Override
                        public void back() {

                        }

                        @Override
                        public void Ok(final String text, final Dialog dialog) {
                            FamilyDoctorController.modifyDianosis(context,info.getId(), text, new Listener<ResultInfo, Void>() {
                                @Override
                                public void onCallBack(ResultInfo status, Void reply) {
                                    if(status.isSuccess()){
                                        info.setDiagnoseResult(text);
                                        QLToastUtils.showToast(context, "修改成功");
                                        initData();
                                        dialog.dismiss();
                                    }else{
                                        QLToastUtils.showToast(context, "修改失败，请稍后再试");
                                    }
                                }
                            });
                        }
                    }).show();
                }
            });

            convertView.setFocusable(false);
            return convertView;
        }

        /**
         * "1" maps to male, "2" to female, anything else, null included, to unknown.
         */
        private String getSex(String sex){
            String strSex = "未知";
            if("1".equals(sex)){
                strSex = "男";
            }else  if ("2".equals(sex)){
                strSex = "女";
            }
            return strSex;
        }

        /**
         * Looks up the child views once per inflated row, so later binds of a recycled row skip
         * findViewById.
         */
        void getViewHolder(View view, ViewHolder viewHolder) {
            viewHolder.desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.patient = (TextView) view.findViewById(R.id.name);
            viewHolder.bodyType = (TextView) view.findViewById(R.id.bodyType);
            viewHolder.bodyScore = (CustomGridView) view.findViewById(R.id.body_layout);
            viewHolder.summary = (TextView) view.findViewById(R.id.summary);
            viewHolder.addArchives = (ImageView) view.findViewById(R.id.add_archives);
            viewHolder.layout = view.findViewById(R.id.body_layout);
        }
    }

    /**
     * Holds one row's child views; it is declared in the outer class and reached by
     * ArchivesAdapter through the row's tag.
     */
    class ViewHolder {
        TextView desc;
        TextView patient;
        TextView bodyType;
        CustomGridView bodyScore;
        TextView summary;
        ImageView addArchives;
        View layout;
    }
}

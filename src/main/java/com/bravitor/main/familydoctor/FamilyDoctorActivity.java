/*
 * Shows the families as a paged list, ten per page, and opens FamilyChatActivity for a tapped
 * family. onStart resets page to 1, rebuilds the views and fetches again, and onLoadMore advances
 * page and fetches. The shared callback in initData either replaces or appends to resultList,
 * depending on page. Leaving by the back key or the title-bar back view finishes this activity and
 * starts MainActivity.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.controller.FamilyDoctorController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.activity.MainActivity;
import com.bravitor.pojo.FamilyInfo;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.QLToastUtils;
import org.canson.view.listview.QLXListView;

public class FamilyDoctorActivity extends Activity implements  View.OnClickListener,
        QLXListView.IXListViewListener {

    private QLXListView listview;
    private FamilyListAdapter adapter;
    private LinearLayout historyLayout, hotLayout;
    private View loadingLayout;
    private List<FamilyInfo> resultList = new ArrayList<FamilyInfo>();
    /**
     * The page number is 1-based and goes with each request; when a later page fails it is stepped
     * back, so the next load-more asks for the same page.
     */
    private int page = 1;
    /**
     * Page size; a reply shorter than this marks the last page.
     */
    private int rows = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listview_main);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs in onStart, so every return to the screen rebuilds the views and fetches the
        // first page again, which replaces the list.
        page = 1;
        initView();
        initData();
    }


    private void initView() {
        TextView title = (TextView) this.findViewById(R.id.menu_title);
        title.setText("家庭医生");

        View backView = (View) this.findViewById(R.id.menu_left_back);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);

        loadingLayout = this.findViewById(R.id.loadingView);

        listview = (QLXListView) this.findViewById(R.id.listview);
        adapter = new FamilyListAdapter(this);
        listview.setAdapter(adapter);
        listview.setXListViewListener(this);
        listview.setPullRefreshEnable(false);
        listview.setBackgroundColor(0x00000);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FamilyDoctorActivity.this, FamilyChatActivity.class);
                // FamilyListAdapter.getItemId returns the position, so id indexes resultList
                // directly.
                intent.putExtra("SERVICEID", resultList.get((int) id).getServiceId());
                intent.putExtra("patientPortraintId", resultList.get((int) id).getPatientPortraintId());
                intent.putExtra("TITLE", resultList.get((int) id).getFamilyname());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        loadingLayout.setVisibility(View.VISIBLE);
        FamilyDoctorController.getFamilyList(this, page, rows, new Listener<Integer, List<FamilyInfo>>() {
            @Override
            public void onCallBack(Integer status, List<FamilyInfo> reply) {
                loadingLayout.setVisibility(View.GONE);
                // Status -1 is a failed request, 0 an empty page, and any other value a page of
                // families in reply.
                if (status == -1) {
                    QLToastUtils.showToast(FamilyDoctorActivity.this, "网络连接失败或服务器异常");
                    if(page != 1){
                        page = page - 1;
                    }
                    // With nothing loaded at all, load-more is turned off so the empty list cannot
                    // trigger further loads.
                    if(resultList.size() == 0){
                        listview.setPullLoadEnable(false, true);
                    }
                } else if (status == 0) {
                    // An empty later page means the end was reached, while an empty first page
                    // shows the no_text view instead; either way load-more stops.
                    if (resultList.size() > 0) {
                        QLToastUtils.showToast(FamilyDoctorActivity.this, "没有更多了");
                    }else{
                        findViewById(R.id.no_text).setVisibility(View.VISIBLE);
                    }
                    listview.setPullLoadEnable(false, true);
                } else {
                    // Page 1 clears and refills resultList, so a restart from onStart keeps no old
                    // rows; later pages append.
                    if (page == 1) {
                        resultList.clear();
                        resultList.addAll(reply);
                        adapter.setData(resultList);
                        listview.setPullLoadEnable(true, false);
                    } else {
                        resultList.addAll(reply);
                        adapter.setData(resultList);
                    }
                    listview.setVisibility(View.VISIBLE);
                    // With rows at 10, a reply of 7 families is the last page, so load-more is
                    // switched off.
                    if(reply.size() < rows){
                        listview.setPullLoadEnable(false, true);
                    }
                }
                onLoad();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_left_back:
                finish();
                Intent intents = new Intent(this, MainActivity.class);
                startActivity(intents);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Steps page before fetching; the failure branch in initData steps it back.
     */
    @Override
    public void onLoadMore() {
        page += 1;
        initData();
    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; back finishes this screen, starts MainActivity and consumes
        // the event.
        if (4 == keyCode) {
            finish();
            Intent intents = new Intent(this, MainActivity.class);
            startActivity(intents);
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

}

/*
 * Shows a grid of image paths received in the "data" extra and lets the user pick some of them
 * through ChildAdapter, which is built with this activity as its context. The activity implements
 * ChildAdapter.callback, and oncallback refreshes the send and preview buttons and the count from
 * the adapter's current selection. Both buttons turn the adapter's selected positions into paths
 * from list, in the same shared selectList. Send returns the paths to a chat screen picked by the
 * COMEFROM extra, and preview opens PicbrowseActivity with the same paths and origin.
 */
package com.bravitor.main.servicechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bravitor.main.R;
import com.bravitor.main.familydoctor.FamilyChatActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity implements ChildAdapter.callback {
    private TextView num, see, send;
    private List<String> list;
    /**
     * Reused by both buttons and cleared before each fill; it is created as an ArrayList, so the
     * casts when putting it into an Intent hold.
     */
    private List<String> selectList = new ArrayList<String>();
    /**
     * Positions into list as returned by the adapter, not paths.
     */
    private List<Integer> selectPosition;
    protected static final int RESULTCODE_CHOOSEPIC = 11;
    private GridView mGridView;
    private ChildAdapter adapter; // 自定义的适配器
    /**
     * 1 routes send to FamilyChatActivity; any other value, including the default 0 when the extra
     * is missing, routes to ServiceChat_chatActivity.
     */
    private int comeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimageview);
        initView();
        comeFrom = getIntent().getIntExtra("COMEFROM", 0);
    }


    private void initView() {
        send = (TextView) findViewById(R.id.servicechat_send);
        num = (TextView) findViewById(R.id.servicechat_num);
        see = (TextView) findViewById(R.id.servicechat_see);
        findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new onClick());
        send.setOnClickListener(new onClick());
        see.setOnClickListener(new onClick());
        mGridView = (GridView) findViewById(R.id.child_grid);
        // The adapter's selected positions index into this same list, so the two must stay in
        // step.
        list = getIntent().getStringArrayListExtra("data");
        comeFrom = getIntent().getIntExtra("COMEFROM", 0);
        adapter = new ChildAdapter(ShowImageActivity.this, list, mGridView);
        mGridView.setAdapter(adapter);

    }

    /**
     * Each view gets its own instance, and the clicked view's id picks the action.
     */
    class onClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_back:
                    finish();
                    break;
                case R.id.servicechat_send:
                    //返回图片数据
                    selectList.clear();
                    selectPosition = adapter.getSelectItems();
                    // The paths follow the adapter's order; for example, positions [0, 3] give
                    // list.get(0) and list.get(3).
                    for (Integer i : selectPosition) {
                        Log.v("hhhh", list.get(i));
                        String imgpath = list.get(i);
                        selectList.add(imgpath);
                    }
                    Intent intent;
                    // Chooses the chat screen that started the picker, so the pictures go back to
                    // the right conversation.
                    if (comeFrom == 1) {
                        intent = new Intent(ShowImageActivity.this, FamilyChatActivity.class);
                    } else {
                        intent = new Intent(ShowImageActivity.this, ServiceChat_chatActivity.class);
                    }
                    intent.putStringArrayListExtra("selectdata", (ArrayList<String>) selectList);
                    // CLEAR_TOP brings back the chat screen already on the stack and removes this
                    // picker above it, so the picker is not finished explicitly here; SINGLE_TOP
                    // keeps that chat, which gets the pictures in onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
                case R.id.servicechat_see:
                    // 预览选中的图片
                    selectList.clear();
                    selectPosition = adapter.getSelectItems();
                    // Same mapping as for send, so the preview shows exactly the paths that send
                    // would return.
                    for (Integer i : selectPosition) {
                        Log.v("hhhh", list.get(i));
                        String imgpath = list.get(i);
                        selectList.add(imgpath);
                    }
                    Intent i;
                    i = new Intent(ShowImageActivity.this, PicbrowseActivity.class);
                    i.putStringArrayListExtra("selectdata", (ArrayList<String>) selectList);
                    // Passes the origin on, so the preview screen gets the same COMEFROM value
                    // this screen received.
                    i.putExtra("COMEFROM", comeFrom);
                    startActivity(i);
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void oncallback() {
        // With 3 pictures picked, both buttons are enabled and highlighted and the badge reads
        // "3".
        if (adapter.getSelectItems().size() > 0) {
            send.setTextColor(getResources().getColor(R.color.bookmanager_title_select));
            send.setEnabled(true);
            see.setTextColor(getResources().getColor(R.color.bookmanager_title_select));
            see.setEnabled(true);
            num.setText(String.valueOf(adapter.getSelectItems().size()));
            num.setVisibility(View.VISIBLE);
        } else {
            // With nothing picked, both buttons are greyed and disabled and the count badge is
            // hidden, so an empty list can't be sent or previewed.
            send.setTextColor(getResources().getColor(R.color.bookmanager_title_noselect));
            send.setEnabled(false);
            see.setTextColor(getResources().getColor(R.color.bookmanager_title_noselect));
            see.setEnabled(false);
            num.setVisibility(View.GONE);
        }

    }

}

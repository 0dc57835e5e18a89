/*
 * Lets the user pick a service category from a two-level list before adding a service. initData
 * asks PersonalCenterController for level 1, or for the level-2 entries of one category. Its
 * callback stores the entries in foods or cities, and a level-1 reply selects the first entry,
 * which in turn requests that entry's level-2 list. Tapping a level-2 entry that is not flagged
 * selected opens GeneralServiceAddActivity with its categoryId; the Next button does the same with
 * the last recorded choice. Both onCreate and onResume load level 1, so each return to the screen
 * selects the first category again.
 */
package com.bravitor.main.generalservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.canson.utils.QLJsonUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GeneralServiceLableActivity extends Activity {
    View back;
    View addmyserivce;

    Dialog dialog;
    private ServiceType_ListView listView;
    private ServiceType_ListView subListView;

    private ServiceType_ListView_Left_Adapter myAdapter;
    private ServiceType_ListView_Right_Adapter subAdapter;

    private View loadingView;

    /**
     * Category picked on the right-hand list, held as text. "0" means nothing is picked, and Next
     * then shows a toast.
     */
    private String selectCartoryId="0";

    int width;//弹出窗口宽度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_lable_main);
        back = findViewById(R.id.addserviceback);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                GeneralServiceLableActivity.this.finish();
            }
        });
        TextView tipsme = (TextView) findViewById(R.id.tipsme_text);
        // Html.fromHtml turns the <u> tag into an underline, so the hint reads like a link.
        tipsme.setText(Html.fromHtml("<u>点这里查看怎样添加服务</u>"));

        addmyserivce = findViewById(R.id.add_my_next);
        addmyserivce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if("0".equals(selectCartoryId)){
                    Toast.makeText(getApplicationContext(), "请选择服务类别", Toast.LENGTH_SHORT).show();
                }
                else{
                    Intent intent = new Intent();
                    intent.setClass(GeneralServiceLableActivity.this, GeneralServiceAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", "token");
                    bundle.putString("categoryId", selectCartoryId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        // Opens the help dialog. width is set by initDialogParams at the end of onCreate, before
        // any tap can arrive.
        findViewById(R.id.top_layout_label).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                View view =getLayoutInflater().inflate(R.layout.dialog_newidea, null);

                TextView tips=(TextView)view.findViewById(R.id.call2);
                tips.setText(R.string.addService_tips_info);

                view.findViewById(R.id.idea_back).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog = new Dialog(GeneralServiceLableActivity.this, R.style.dialog);
                dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.show();
            }
        });

        loadingView=findViewById(R.id.loadingView);
        init();
        // Starts the level-1 request. onResume, which follows, sends the same request again.
        initData(1,0);

        initDialogParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 每次重启后，要保持一级菜单默认选中，需要重新加载一级列表的数据
         */
        initData(1,0);
        listView.postInvalidate();
    }

    private void initDialogParams()
    {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();

        width=(int)(d.getWidth()*0.85);
    }

    /**
     * foods holds level-1 entries and cities holds level-2 entries. Each element is either a
     * JSONObject from the reply or, when the reply list was empty, a single placeholder JSON
     * string.
     */
    Object[] foods = null;
    Object[] cities = null;

    /**
     * Stores the level of the latest request. The callback files its reply by the level it was
     * called with, so overlapping responses land in their own list.
     */
    int levels = 0;

    /**
     * Builds the left adapter over foods. Entries whose categoryId is 0, such as the appended end
     * entry or the placeholder, cannot be selected and load nothing. Integer.parseInt throws if a
     * categoryId is not an integer.
     */
    public void showview() {
        myAdapter = new ServiceType_ListView_Left_Adapter(getApplicationContext(), foods,this);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject tags=QLJsonUtil.doJSONObject(foods[position]);
                if(tags!=null && tags.get("categoryId")!=null && Integer.parseInt(tags.get("categoryId").toString())!=0){
                    // 设置ListView选中项
                    myAdapter.setSelectedPosition(position);
                    myAdapter.notifyDataSetChanged();
                    myAdapter.notifyDataSetInvalidated();

                    initData(2,Integer.parseInt(tags.get("categoryId").toString()));
                }
            }
        });
    }

    private void init() {
        listView    = (ServiceType_ListView) findViewById(R.id.listView);
        subListView = (ServiceType_ListView) findViewById(R.id.subListView);
    }

    /**
     * The loading view is shown for each request and hidden on any reply, including a null one.
     * The final level parameter, not the levels field, decides whether the reply goes into foods
     * or cities.
     */
    private void initData(final int level,int categoryId) {
        loadingView.setVisibility(View.VISIBLE);
        levels=level;
        PersonalCenterController.getServiceCtoryList(this, level, categoryId, new Listener<Integer, Map<String, Object>>() {

            @Override
            public void onCallBack(Integer status, Map<String, Object> reply) {
                if (reply != null) {
                    loadingView.setVisibility(View.GONE);

                    // 整理服务类别数据
                    if(reply.get("list")!=null){
                        List<Object> arraylist=new ArrayList<Object>();
                        JSONArray typelist=QLJsonUtil.doJSONArray(reply.get("list"));

                        // Null entries are dropped, so positions in the arrays follow only the
                        // non-null entries.
                        for(int index=0;index<typelist.size();index++){
                            if(typelist.get(index)!=null){
                                arraylist.add(typelist.get(index));
                            }
                        }
                        // Level 1 adds an end entry with categoryId 0 and selected true after the
                        // real ones, so three categories give four entries. When the reply list is
                        // empty, the placeholder replaces everything, including the end entry.
                        if(level==1){
                            JSONObject ends=QLJsonUtil.doJSONObject("{\"categoryName\":\"结束\",\"selected\":true,\"categoryId\":0}");
                            arraylist.add(ends);

                            foods=typelist.size()==0?new String[]{"{\"categoryName\":\"暂无数据\",\"selected\":true,\"categoryId\":0}"}:arraylist.toArray();
                        }else{
                            cities=typelist.size()==0? new String[]{"{\"categoryName\":\"暂无数据\",\"selected\":true,\"categoryId\":0}"} :arraylist.toArray();
                        }
                    }

                    // 初始化一级列表选中第一项并加载对应二级数据
                    if(foods!=null && foods.length>0 && level==1){
                        showview();
                        selectDefult();
                    }
                    if(cities!=null && cities.length>0){
                        selectSencodDefult();
                    }

                } else {
                    // A null reply is treated as a network or server failure, and the lists are
                    // left as they were.
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(GeneralServiceLableActivity.this, "网络连接失败或服务器异常",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * 默认加载一级列表第一项
     */
    private void selectDefult(){
        // Highlights entry 0 and requests its level-2 list. Integer.parseInt throws
        // NumberFormatException if that categoryId is not an integer.
        JSONObject tags=QLJsonUtil.doJSONObject(foods[0]);
        // 设置一级列表选中项
        myAdapter.setSelectedPosition(0);
        myAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetInvalidated();

        initData(2,Integer.parseInt(tags.get("categoryId").toString()));
    }

    /**
     * 初始化加载二级列表数据
     */
    private void selectSencodDefult(){
        // A new adapter and click listener are installed on every call, so the right list always
        // reflects the current cities array.
        subAdapter = new ServiceType_ListView_Right_Adapter(getApplicationContext(), cities,0);
        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 设置ListView选中项
                subAdapter.setSelectedPosition(position);
                subAdapter.notifyDataSetInvalidated();
                JSONObject tags=QLJsonUtil.doJSONObject(cities[position].toString());

                // Records the choice for the Next button; an entry that is already selected or is
                // the placeholder leaves nothing picked, so Next asks for a category.
                selectCartoryId=tags!=null && tags.get("categoryId")!=null?tags.get("categoryId").toString():"0";

                // Entries flagged selected are refused with a toast, and the placeholder gets its
                // own message. Any other tap both records its id and opens
                // GeneralServiceAddActivity at once, so Next is only needed to reopen that choice.
                if("true".equals(tags.get("selected").toString())){
                    selectCartoryId="0";
                    if("暂无数据".equals(tags.get("categoryName").toString())){
                        Toast.makeText(GeneralServiceLableActivity.this, "请选择有数据的服务",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(GeneralServiceLableActivity.this, "该服务已经存在，请选择添加其他服务",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Intent intent = new Intent();
                    intent.setClass(GeneralServiceLableActivity.this, GeneralServiceAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("token","token");
                    bundle.putString("categoryId",tags.get("categoryId").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
    }
}

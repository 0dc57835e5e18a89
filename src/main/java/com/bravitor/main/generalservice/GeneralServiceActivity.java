/*
 * Shows a paged list of services, five per request, where each service can be edited or deleted
 * and a new one can be added. GetData builds the page URL and hands it to
 * MySerivceListViewController, which reports back to this activity through action, with a JSON
 * object, and through after. action inflates a row into the views list that the adapter reads, and
 * after advances page and redraws the list. The onlist flag, set by onLoadMore or onRefresh,
 * decides whether new rows are appended or put at the top. A successful delete restarts this
 * activity, so the list is rebuilt from page 1.
 */
package com.bravitor.main.generalservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.MySerivceListViewController;
import com.bravitor.controller.PersonalCenterController;
import com.bravitor.data.BaseData;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.personalcenter.PersonalServiceSettingActivity;
import com.bravitor.main.utils.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.canson.QLConstant;
import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpUtil;
import org.canson.view.imageloader.ImageLoader;
import org.canson.view.listview.QLXListView;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GeneralServiceActivity extends Activity implements QLXListView.IXListViewListener,
        com.bravitor.controller.MySerivceListViewController.Action {
    View back;
    View addmyserivce, item_view, lableview;
    General_Service_ListView listView;
    General_Service_ListView_Adaptr adaptr;
    ImageLoader imageLoader;

    /**
     * Filled from QLConstant.token in onCreate and forwarded to every screen this one opens.
     */
    String token = "";
    QLHttpUtil httpUtil;
    int user_id = 1;
    /**
     * Next page to request. after increments it once per finished load, so loads ask for page 1,
     * then 2, and so on.
     */
    int page = 1;
    boolean init = true;
    String urlString3 = BaseData.getUrl("/tags/serviceTagsList.action");
    /**
     * The constructor hands this same list to the adapter, so rows added in action appear once
     * after calls notifyDataSetChanged.
     */
    List<View> views = new ArrayList<View>();
    /**
     * 0 appends new rows at the end (load more), 1 inserts them at the top (refresh).
     */
    int onlist = 0;

    /**
     * Holds the most recently opened delete-confirmation dialog; its buttons dismiss whatever this
     * field refers to.
     */
    private Dialog dialog;
    private int width, height;

    /**
     * Field initializers run before this body, so views already exists when the adapter receives
     * it.
     */
    public GeneralServiceActivity() {
        adaptr = new General_Service_ListView_Adaptr(views, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_general_service_main);
        token = QLConstant.token;
        imageLoader = new ImageLoader(this);

        listView = (General_Service_ListView) this.findViewById(R.id.general_service_listview);
        back = findViewById(R.id.back);
        // Back leaves through the settings screen, carrying the token, and finishes this one
        // instead of only popping it.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GeneralServiceActivity.this,
                        PersonalServiceSettingActivity.class);
                intent.putExtra("token", token);
                // The settings screen already open comes back with its contact extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                GeneralServiceActivity.this.finish();
            }
        });

        addmyserivce = findViewById(R.id.add_my_serivce);
        // Opens the category picker so a new service can be added, passing the token in a Bundle.
        addmyserivce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(GeneralServiceActivity.this, GeneralServiceLableActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        listView.setXListViewListener(this);
        adaptr.notifyDataSetChanged();
        listView.setAdapter(adaptr);

        // Requests page 1 right away. The loading view shown above is hidden when the reply
        // arrives.
        onLoadMore();

        initDialogParams();
    }

    /**
     * The dialog width is 85% of the display width, truncated, so a 1080-pixel-wide display gives
     * 918.
     */
    private void initDialogParams()
    {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();

        width=(int)(d.getWidth()*0.85);
        height=d.getHeight();
    }

    /**
     * An id of 0 stops here with a toast. Otherwise the loading view stays up until the controller
     * answers. A status above 0 starts a fresh copy of this activity with the token and finishes
     * this one, which reloads the list from page 1. Any other status shows the reply text.
     */
    private void delService(int doctorServiceId)
    {
        if(doctorServiceId==0)
        {
            findViewById(R.id.loadingView).setVisibility(View.GONE);
            Toast.makeText(this, "请选择要删除的服务", Toast.LENGTH_SHORT).show();
        }else
        {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            PersonalCenterController.delSerivce(this, doctorServiceId, new Listener<Integer, String>() {

                @Override
                public void onCallBack(Integer status, String reply) {
                    if (status>0) {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                        Toast.makeText(GeneralServiceActivity.this, "成功删除", Toast.LENGTH_SHORT).show();

                        Intent intent=new Intent(GeneralServiceActivity.this,GeneralServiceActivity.class);
                        intent.putExtra("token", token);
                        startActivity(intent);
                        GeneralServiceActivity.this.finish();
                    } else {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                        Toast.makeText(GeneralServiceActivity.this,reply, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * For the second load this builds "...serviceTagsList.action?token=abc&page=2&rows=5". The
     * token is appended as it is.
     */
    public void GetData() {
        StringBuilder builder = new StringBuilder(urlString3).append("?").append("token=")
                .append(token).append("&").append("page=").append(page).append("&").append("rows=")
                .append(5);
        MySerivceListViewController pageListViewController = new MySerivceListViewController(GeneralServiceActivity.this,
                builder.toString());
        pageListViewController.setAction(this);
        pageListViewController.startConnection();
    }

    @Override
    public void onRefresh() {
        onlist = 1;
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        onlist = 0;
        GetData();
    }

    @SuppressLint("ShowToast")
    @Override
    public void action(List<Object> list, JSONObject jObject) {
        if (jObject != null) {
            final String doctorserviceid=QLJsonUtil.doString(jObject.get("doctorServiceId"));

            findViewById(R.id.loadingView).setVisibility(View.GONE);

            item_view = this.getLayoutInflater().inflate(
                    R.layout.activity_general_service_listview_item, null);
            TextView service_title = (TextView) item_view.findViewById(R.id.service_title);
            TextView service_introduce = (TextView) item_view.findViewById(R.id.service_introduce);
            TextView service_chat_price = (TextView) item_view.findViewById(R.id.service_chat_price);
            TextView service_phone_price = (TextView) item_view
                    .findViewById(R.id.service_phone_price);

            final LinearLayout linelayoutlabel = (LinearLayout) item_view
                    .findViewById(R.id.service_label_view);

            service_title.setText(QLJsonUtil.doString(jObject.get("serviceName")));
            service_introduce.setText(QLJsonUtil.doString(jObject.get("serviceDescription")));

            // Shows 未开通 when the chat price is empty or formats to "0", or when the duration is
            // "0". Otherwise the duration is divided by 24 and shown in days, truncated by integer
            // division: 72 gives 3 and 36 gives 1.
            String price=("".equals(QLJsonUtil.doString(jObject.get("priceServiceChat"))) || "0".equals(StringTools
                    .formatMoney(QLJsonUtil.doString(jObject.get("priceServiceChat")),0)) ||
                    "0".equals(QLJsonUtil.doString(jObject.get("durationServiceChat"))))?"未开通":
                StringTools.formatMoney(QLJsonUtil.doString(jObject.get("priceServiceChat")),0)+"元/"
                        +StringTools.strToInt(QLJsonUtil.doString(jObject.get("durationServiceChat"))==null?"0":QLJsonUtil.doString(jObject.get("durationServiceChat"))) / 24+"天";
            service_chat_price.setText(price);

            // Only the formatted phone price decides 未开通. The phone duration is shown exactly as
            // received, followed by 分钟.
            String price_m=("0".equals(StringTools.formatMoney(QLJsonUtil.doString(jObject.get("priceServicePhone")),0)))?"未开通":
                StringTools.formatMoney(QLJsonUtil.doString(jObject.get("priceServicePhone")),0)+"元/"+
                        QLJsonUtil.doString(jObject.get("durationServicePhone"))+"分钟";
            service_phone_price.setText(price_m);

            // A picture is loaded only when the object carries a categoryId, and its URL is built
            // from that id.
            if (jObject.get("categoryId") != null) {
                String url = PersonalCenterController.getPicUrl(QLJsonUtil.doString(jObject.get("categoryId")));
                ImageView mImageView = (ImageView) item_view.findViewById(R.id.serivceitem_pic);
                imageLoader.DisplayImage(url, mImageView, false);
            }
            // Each tap inflates and shows a new confirmation dialog sized to the width from
            // initDialogParams.
            item_view.findViewById(R.id.del_my_service).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    View dialog_view = getLayoutInflater().inflate(R.layout.dialog_quit, null);
                    TextView info = (TextView) dialog_view.findViewById(R.id.call2);
                    info.setText("你确定要删除此服务吗？");

                    dialog_view.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog field is assigned before show, so by the time a button
                            // can be tapped it refers to this dialog.
                            dialog.dismiss();
                            delService(StringTools.strToInt(doctorserviceid));
                        }
                    });
                    dialog_view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog = new Dialog(GeneralServiceActivity.this, R.style.dialog);
                    dialog.addContentView(dialog_view, new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT));
                    dialog.show();
                }
            });

            // -------显示医生服务标签
            JSONArray taglist = QLJsonUtil.doJSONArray(jObject.get("tags"));

            // Null tag entries are skipped, and each remaining tag becomes one label view inside
            // this row.
            for (int i = 0; i < taglist.size(); i++) {
                if (taglist.get(i) != null) {
                    lableview = this.getLayoutInflater().inflate(
                            R.layout.activity_general_service_lable, null);
                    TextView lable_text = (TextView) lableview.findViewById(R.id.lable_text);
                    lable_text.setText(taglist.get(i).toString());
                    linelayoutlabel.addView(lableview);

                }
            }

            // With onlist at 0 the row goes to the end; otherwise it goes to index 0, ahead of the
            // existing rows.
            if (onlist == 0) {
                views.add(item_view);
            } else {
                views.add(0, item_view);
            }
            // Tapping the row opens GeneralServiceAddActivity for this service, identified by its
            // doctorServiceId text.
            item_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setClass(GeneralServiceActivity.this, GeneralServiceAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("doctorServiceId", doctorserviceid);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

        }

    }

    @Override
    public void after(final int size) {
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        page++;
        adaptr.notifyDataSetChanged();
        listView.stopLoadMore();
        listView.stopRefresh();
    }

}

/*
 * Builds the screen where a doctor creates or edits one service: a name, a description, up to
 * three tags, and optional picture-text chat and phone consultation prices. onCreate reads the
 * categoryId and doctorServiceId extras and wires the views. initData then fetches the full tag
 * list, followed by either the saved service or the category defaults. Once that reply arrives,
 * the handler binds the two switch listeners. Prices and durations live in string fields shared by
 * the switch listener, the two price dialogs, the summary dialog and saveService. Tags flow from
 * allTags through selectme (the open tag dialog) into selectmetrue (confirmed, shown and
 * submitted).
 */
package com.bravitor.main.generalservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.utils.StringTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.canson.QLConstant;
import org.canson.android.widget.UISwitchButton;
import org.canson.utils.QLJsonUtil;
import org.json.simple.JSONArray;

public class GeneralServiceAddActivity extends Activity
{

	private EditText serviceName;
	private EditText serviceDescription;
	private Dialog submit_dialog; 
	private Dialog phone_dialog; 
	private Dialog pic_dialog; 
	private Dialog label_dialog; 
	private View loadingView;
	private TextView price_picture,price_phone;
	private TextView addservicetitle;
	/**
	 * Copied from QLConstant when the activity object is constructed. It is later passed to every
	 * tag and service request and forwarded to GeneralServiceActivity after a save or delete.
	 */
	private String token=QLConstant.token;
	private UISwitchButton swtich_picture,swtich_phone;
	/**
	 * Static, and replaced on every initHander call, so it refers to the handler of the most
	 * recently created instance of this activity.
	 */
	public static Handler mhandler;
	/**
	 * A message with this code makes the handler call initData again.
	 */
	public static final int UPDATE_DOCTOR_INFO=0x0001;
	/**
	 * A price of "0" marks that consultation as switched off; the price dialogs use it to pick
	 * their default values. Values loaded from the server that are missing become "" instead.
	 */
	private String priceServiceChat_v="0",durationServiceChat_v="0",priceServicePhone_v="0",durationServicePhone_v="15";
	/**
	 * Stays 0 when the extra is absent; doctorServiceId is 0 for a new service and nonzero when an
	 * existing one is being edited.
	 */
	private int categoryId=0;
	private int doctorServiceId=0;
	private Dialog dialog;
	/**
	 * Set by initDialogParams: 85% of the display width and the full display height, used as the
	 * size of every dialog.
	 */
	private int width, height;
	private View lableview,labeldialogview,dialogsubmitview;
	private LinearLayout labellist,linearLayout;
	/**
	 * Tags selected in the open tag dialog, keyed by the integer form of their allTags key; the
	 * click handlers keep it at three entries at most.
	 */
	HashMap<Integer, Object> selectme=new HashMap<Integer, Object>();
	/**
	 * Maps numeric string keys "1", "2", ... to tag text; each new key is the current size plus
	 * one.
	 */
	HashMap<String, Object> allTags=new HashMap<String, Object>();
	/**
	 * Confirmed tags, drawn in the main label list; their values are joined into the request in
	 * saveService.
	 */
	HashMap<Integer, Object> selectmetrue=new HashMap<Integer, Object>();
	/**
	 * The raw tag list from the server, kept so that the saved tags of an edited service can be
	 * matched against it.
	 */
	JSONArray listtag=null;
	/**
	 * The handler defers listener binding until a load reply arrives. The edit path calls
	 * setChecked(true) on the switches while no listener is attached yet, so those calls do not
	 * open the price dialogs.
	 */
	private void initHander() {

		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 0x0111 is posted by both initData success branches once their fields are filled.
				super.handleMessage(msg);
				// 数据加载完成后再绑定开关监听
				if(msg.what==0x0111)
				{
					swtich_picture.setOnCheckedChangeListener(new onCheckedChange());
					swtich_phone.setOnCheckedChangeListener(new onCheckedChange());
				}
				if (msg.what == UPDATE_DOCTOR_INFO) {
					initData();
				}
				
			}
		};}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_addservice_main);
		// getStringExtra gives null for a missing extra, which is mapped to "0"; a non-numeric
		// extra makes Integer.parseInt throw NumberFormatException.
		categoryId=Integer.parseInt(getIntent().getStringExtra("categoryId")==null?"0":getIntent().getStringExtra("categoryId"));
		doctorServiceId=Integer.parseInt(getIntent().getStringExtra("doctorServiceId")==null?"0":getIntent().getStringExtra("doctorServiceId"));
		// Keeps the soft keyboard hidden when the screen opens, even though it starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
	}

	private void initDialogParams() {
		WindowManager m= getWindowManager();
		 Display d = m.getDefaultDisplay();
		 // Example: a 1080-pixel-wide display gives a dialog width of (int)(1080 * 0.85) = 918.
		 width=(int) (d.getWidth() * 0.85);
				height=d.getHeight();
		
	}
	
	private void initView() {
		loadingView=findViewById(R.id.loadingView);
		serviceName = (EditText) findViewById(R.id.serviceName);
		serviceDescription = (EditText) findViewById(R.id.serviceDescription);
		price_picture=(TextView) findViewById(R.id.price_picture);
		price_phone=(TextView) findViewById(R.id.price_phone);
		addservicetitle=(TextView) findViewById(R.id.addservicetitle);
		swtich_picture=(UISwitchButton) findViewById(R.id.swtich_picture);
		swtich_phone=(UISwitchButton) findViewById(R.id.swtich_phone);
		// One shared onClick instance type dispatches all these views by id.
		findViewById(R.id.addlabelback).setOnClickListener(new onClick());
		findViewById(R.id.relativeLayout1).setOnClickListener(new onClick());
		findViewById(R.id.relativeLayout2).setOnClickListener(new onClick());
		findViewById(R.id.add_label).setOnClickListener(new onClick());
		findViewById(R.id.label_listselectbar).setOnClickListener(new onClick());
		findViewById(R.id.add_service_button).setOnClickListener(new onClick());
		labellist=(LinearLayout) findViewById(R.id.label_list_select);
		labeldialogview=getLayoutInflater().inflate(R.layout.dialog_label_add, null);
		dialogsubmitview=getLayoutInflater().inflate(R.layout.dialog_submit_ok, null);
		// No categoryId extra means the screen edits an existing service: the title changes and
		// the delete button is shown and wired.
		if(getIntent().getStringExtra("categoryId")==null)
		{
			addservicetitle.setText("编辑服务");
			findViewById(R.id.del_my_next).setVisibility(View.VISIBLE);
			findViewById(R.id.del_my_next).setOnClickListener(new onClick());}
		// initHander runs before initData because initData's reply callbacks post to mhandler.
		initHander();
		initData();
		initLabledialog();
		initDialogParams();
	}
	
	/**
	 * This loads the full tag list first, then either the existing service (doctorServiceId != 0)
	 * or the category defaults. The loading view stays visible until the second request answers,
	 * or until the first one fails.
	 */
	private void initData() {
		// Each of the three failure and success branches below hides the loading view again.
		loadingView.setVisibility(View.VISIBLE);
		PersonalCenterController.getTagList(this, token, new Listener<Integer, Map<String, Object>>() {

			@Override
			public void onCallBack(Integer status, final Map<String, Object> reply) {
				if(reply!=null)
				{
					// Keys are one-based positions in the server list; for example, a list of "a"
					// and "b" gives {"1":"a","2":"b"}.
					listtag=QLJsonUtil.doJSONArray(reply.get("list"));
					for(int i=0;i<listtag.size();i++)
					{
						allTags.put(String.valueOf(i+1), listtag.get(i).toString());
					}
					if(doctorServiceId!=0)
					{
						// Edit path: the saved service fills the form and its tags become
						// preselected.
						PersonalCenterController.getServiceInfo(GeneralServiceAddActivity.this, token, doctorServiceId, new Listener<Integer, Map<String, Object>>() {

							@Override
							public void onCallBack(Integer status, Map<String, Object> reply) {
								if(reply!=null)
								{	loadingView.setVisibility(View.INVISIBLE);
									serviceName.setText(reply.get("serviceName")==null?"":reply.get("serviceName").toString());
									serviceDescription.setText(reply.get("serviceDescription")==null?"":reply.get("serviceDescription").toString());

									priceServicePhone_v=reply.get("priceServicePhone")==null?"":reply.get("priceServicePhone").toString();
									durationServicePhone_v=reply.get("durationServicePhone")==null?"":reply.get("durationServicePhone").toString();
									priceServiceChat_v=reply.get("priceServiceChat")==null?"":reply.get("priceServiceChat").toString();
									durationServiceChat_v=reply.get("durationServiceChat")==null?"":reply.get("durationServiceChat").toString();
									// The phone switch is turned on and its summary written only
									// when the price is non-empty and its formatMoney(…, 0) text
									// is not "0".
									if(!"".equals(priceServicePhone_v)&&!"0".equals(StringTools.formatMoney(priceServicePhone_v, 0)))
									{
										swtich_phone.setChecked(true);
										price_phone.setText(StringTools.formatMoney(priceServicePhone_v, 0)+"元/" + durationServicePhone_v +"分钟" );
									}
									// The same rule applied to the picture-text price, with the
									// duration shown in days instead of minutes.
									if(!"".equals(priceServiceChat_v)&&!"0".equals(StringTools.formatMoney(priceServiceChat_v, 0)))
									{
										swtich_picture.setChecked(true);
										price_picture.setText(StringTools.formatMoney(priceServiceChat_v, 0)+"元/" + durationServiceChat_v +"天" );
									}
									if(reply.get("tags")!=null){
									JSONArray list=QLJsonUtil.doJSONArray(reply.get("tags"));
									for(int i=0;i<list.size();i++)
									{
										// Each saved tag is drawn in the main label list at once,
										// before it is matched below.
										lableview = getLayoutInflater().inflate(R.layout.activity_general_service_lable, null);
										TextView tvs=(TextView) lableview.findViewById(R.id.lable_text);
										tvs.setText(list.get(i).toString());
										labellist.addView(lableview);
										boolean yesOrNo=false;
											for(int y=0;y<listtag.size();y++)
											{
												
												if(list.get(i).toString().equals(listtag.get(y).toString()))
												{
													// getkeys turns the tag text back into its allTags
													// key, so the selection uses the same integer key
													// that addOldTag later sets on the dialog views.
													// Both the confirmed set and the dialog set are
													// seeded.
													selectmetrue.put(getkeys(allTags, listtag.get(y).toString()), listtag.get(y).toString());
													selectme.put(getkeys(allTags, listtag.get(y).toString()), listtag.get(y).toString());
													yesOrNo=true;
												}
											}
											if(!yesOrNo)
											{
												// A saved tag that is not in the server list is
												// appended under the next key. For example, with 5
												// server tags it gets key 6. Only selectmetrue
												// receives it here; addOldTag adds it to selectme
												// when the dialog opens.
												int k=allTags.size()+1;
												allTags.put(String.valueOf(k), list.get(i).toString());
												selectmetrue.put(k, list.get(i).toString());
											}

											
									}}
									
									mhandler.sendEmptyMessage(0x0111);
								}else {
									loadingView.setVisibility(View.INVISIBLE);
									Toast.makeText(GeneralServiceAddActivity.this,
											"网络连接失败或服务器异常", Toast.LENGTH_SHORT)
											.show();
								}

							}
						});
					}
				else{
				// Create path: the category name and its default description prefill the two text
				// fields.
				PersonalCenterController.getServiceCtoryInfo(GeneralServiceAddActivity.this, token,
						categoryId, new Listener<Integer,Map<String, Object>>() {

							@Override
							public void onCallBack(Integer status, Map<String, Object> reply)
							{
								if(reply!=null)
								{	loadingView.setVisibility(View.INVISIBLE);
									serviceName.setText(reply.get("categoryName")==null?"":reply.get("categoryName").toString());
									serviceDescription.setText(reply.get("defaultDescription")==null?"":reply.get("defaultDescription").toString());
									mhandler.sendEmptyMessage(0x0111);
								}else {
									loadingView.setVisibility(View.INVISIBLE);
									Toast.makeText(GeneralServiceAddActivity.this,
											"网络连接失败或服务器异常", Toast.LENGTH_SHORT)
											.show();
								}

							}
						});}}
				else {
					loadingView.setVisibility(View.INVISIBLE);
					Toast.makeText(GeneralServiceAddActivity.this,
							"网络连接失败或服务器异常", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}
	/**
	 * Scans every entry and keeps the key of the last one whose value text equals v, in HashMap
	 * iteration order. It returns -1 when nothing matches. Keys are parsed as integers, which
	 * holds for the keys this class puts into allTags.
	 */
	private Integer getkeys(HashMap<String, Object> hashMap, String v) {
		String str="-1";
		  for(Entry<String, Object> entry:hashMap.entrySet()){
			 if(v.equals(entry.getValue().toString())){
				 str=entry.getKey();
			}
		  }
		  return Integer.parseInt(str);
		}
	private void initphonedialog() {
		// Rebuilt on each opening, so the fields always reflect the current stored price and
		// duration.
		final View dialogPhoneChat=getLayoutInflater().inflate(R.layout.dialog_phone_chat, null);
		// 根据xml文件初始化外面的dialog
		TextView tv = (TextView) dialogPhoneChat.findViewById(R.id.dialogPhoneChat_title);
		tv.setText("电话咨询" );
		final EditText tw=(EditText) dialogPhoneChat.findViewById(R.id.priceServiceChat);
		// When no phone price has been confirmed yet, the fields start at 60 and 15; otherwise
		// they show the stored values.
		tw.setText("0".equals(priceServicePhone_v)?"60":StringTools.formatMoney(priceServicePhone_v, 0));
		final EditText tw2=(EditText) dialogPhoneChat.findViewById(R.id.durationServiceChat);
		tw2.setText("0".equals(priceServicePhone_v)?"15":durationServicePhone_v);
		// The minutes field is made non-editable, so only the price can be typed here.
		tw2.setCursorVisible(false);
		tw2.setFocusable(false);
        tw2.setFocusableInTouchMode(false);
		dialogPhoneChat.findViewById(R.id.dialogPhoneChat_ensure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EditText t=(EditText) dialogPhoneChat.findViewById(R.id.priceServiceChat);
					String price=t.getText().toString().trim();
					EditText t2=(EditText) dialogPhoneChat.findViewById(R.id.durationServiceChat);
					String duration=t2.getText().toString().trim();
					// Validation order is: empty price, then a zero price or duration, then a
					// non-numeric price, then a non-numeric duration. The dialog closes only when
					// every check passes, and only then are the values stored in the fields.
					if(!price.equals(""))
					{if(price.equals("0")||duration.equals("0"))
					{
						Toast.makeText(GeneralServiceAddActivity.this, "不能为0", Toast.LENGTH_SHORT).show();;
					}else if(!StringTools.isNumber(price))
					{		
						Toast.makeText(GeneralServiceAddActivity.this, "输入的价格格式不正确", Toast.LENGTH_SHORT).show();
						}else if(!StringTools.isNumber(duration))
					{		
						Toast.makeText(GeneralServiceAddActivity.this, "输入的分钟格式不正确", Toast.LENGTH_SHORT).show();
						}
					else{
					// The fields change only after all checks pass, so a rejected entry leaves the
					// previous price and duration in place.
					priceServicePhone_v=price;
					durationServicePhone_v=duration;
					price_phone.setText(StringTools.formatMoney(priceServicePhone_v, 0)+"元/" + durationServicePhone_v +"分钟" );
					phone_dialog.dismiss();}}
					else{
						Toast.makeText(GeneralServiceAddActivity.this, "价格不能为空", Toast.LENGTH_SHORT).show();
					}
			}
		});
		
		dialogPhoneChat.findViewById(R.id.dialogPhoneChat_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If nothing has been confirmed yet (price still "0"), the switch goes back off,
				// which makes onCheckedChange reset the fields and clear the price text.
				if("0".equals(priceServicePhone_v))
					swtich_phone.setChecked(false);
				phone_dialog.dismiss();
			}
		});
		// phone_dialog is assigned after the listeners are built; they read it only when clicked.
		phone_dialog = new Dialog(this, R.style.dialog); // 创建Dialog并设置样式主题
		
		phone_dialog.setContentView(dialogPhoneChat, new WindowManager.LayoutParams((int) width, LayoutParams.WRAP_CONTENT));
		phone_dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back-press cancel only closes the dialog and leaves the switch as it is, unlike
				// the cancel button.
				phone_dialog.dismiss();
			}
		});
	}
	/**
	 * Mirrors initphonedialog for picture-text chat: defaults are 40 and 2, the duration is in
	 * days, and the duration field stays editable.
	 */
	private void initpicdialog() {
		final View dialogPhoneChat=getLayoutInflater().inflate(R.layout.dialog_pic_chat, null);
		// 根据xml文件初始化外面的dialog
		TextView tv = (TextView) dialogPhoneChat.findViewById(R.id.dialogPhoneChat_title);
		tv.setText("图文咨询" );
		final EditText tw1=(EditText) dialogPhoneChat.findViewById(R.id.priceServiceChat);
		tw1.setText("0".equals(priceServiceChat_v)?"40":StringTools.formatMoney(priceServiceChat_v, 0));
		final EditText tw2=(EditText) dialogPhoneChat.findViewById(R.id.durationServiceChat);
		tw2.setText("0".equals(priceServiceChat_v)?"2":durationServiceChat_v);
		dialogPhoneChat.findViewById(R.id.dialogPhoneChat_ensure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText t=(EditText) dialogPhoneChat.findViewById(R.id.priceServiceChat);
					EditText t2=(EditText) dialogPhoneChat.findViewById(R.id.durationServiceChat);
					String price=t.getText().toString().trim();
					String duration=t2.getText().toString().trim();
					// Same check order as the phone dialog: empty price, zero price or duration,
					// then the number format of price and of duration.
					if(!price.equals(""))
					{if(price.equals("0")||duration.equals("0"))
					{
						Toast.makeText(GeneralServiceAddActivity.this, "不能为0", Toast.LENGTH_SHORT).show();;
					}else if(!StringTools.isNumber(price))
					{		
						Toast.makeText(GeneralServiceAddActivity.this, "输入的价格格式不正确", Toast.LENGTH_SHORT).show();
						}else if(!StringTools.isNumber(duration))
					{		
						Toast.makeText(GeneralServiceAddActivity.this, "输入的天格式不正确", Toast.LENGTH_SHORT).show();
						}
					else{
					priceServiceChat_v=price;
					durationServiceChat_v=duration;
					price_picture.setText(StringTools.formatMoney(priceServiceChat_v, 0)+"元/" + durationServiceChat_v +"天" );
					pic_dialog.dismiss();}}
					else{
						Toast.makeText(GeneralServiceAddActivity.this, "价格不能为空", Toast.LENGTH_SHORT).show();
					}
			}
		});
		
		dialogPhoneChat.findViewById(R.id.dialogPhoneChat_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unconfirmed cancel turns the switch off, and its listener resets the stored
				// values to "0".
				if("0".equals(priceServiceChat_v))
					swtich_picture.setChecked(false);
				pic_dialog.dismiss();
			}
		});
		pic_dialog = new Dialog(this, R.style.dialog); // 创建Dialog并设置样式主题
		pic_dialog.setContentView(dialogPhoneChat, new WindowManager.LayoutParams((int) width, LayoutParams.WRAP_CONTENT));
		pic_dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				pic_dialog.dismiss();
			}
		});
	}
	/**
	 * Built once from initView over the inflated labeldialogview. The dialog's tag views are added
	 * by addOldTag on each opening, so every close path empties linearLayout to stop them from
	 * piling up.
	 */
	private void initLabledialog() {
		linearLayout=(LinearLayout) labeldialogview.findViewById(R.id.show_label);
		labeldialogview.findViewById(R.id.add_my_label).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
					EditText t=(EditText) labeldialogview.findViewById(R.id.label_name);
					// Blank input is refused; trimmed text goes to addTag, which also rejects text
					// already present in allTags.
					if(t.getText()!=null&&!"".equals(t.getText().toString().trim()))
					{
				 addTag(labeldialogview,t.getText().toString().trim());
				 t.setText("");
					}
					else{
						Toast.makeText(GeneralServiceAddActivity.this, "标签不能为空", Toast.LENGTH_SHORT).show();
					}
			}
		});
		labeldialogview.findViewById(R.id.dialogPhoneChat_ensure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm replaces the confirmed set with the dialog selection. For example,
				// selectme {2:"x",7:"y"} yields two label views and selectmetrue {2:"x",7:"y"}.
				selectmetrue.clear();
				
				labellist.removeAllViews();
				Iterator<Entry<Integer, Object>> iter = selectme.entrySet().iterator();
				while (iter.hasNext()) { 
				Entry entry =  iter.next(); 
				lableview = getLayoutInflater().inflate(R.layout.activity_general_service_lable, null);
				TextView tvs=(TextView) lableview.findViewById(R.id.lable_text);
				tvs.setText(entry.getValue().toString());
				selectmetrue.put(Integer.parseInt(entry.getKey().toString()), tvs.getText().toString());
				labellist.addView(lableview);
				} 
				linearLayout.removeAllViews();
				label_dialog.dismiss();
				
			}
		});
		
		labeldialogview.findViewById(R.id.dialogPhoneChat_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel drops the dialog selection; the next opening reseeds selectme from
				// selectmetrue through addOldTag.
				linearLayout.removeAllViews();
				if(selectme!=null)
				selectme.clear();
				label_dialog.dismiss();
			}
		});
		label_dialog = new Dialog(this, R.style.dialog); // 创建Dialog并设置样式主题
		// Unlike the price dialogs, this one uses the full display height.
		label_dialog.setContentView(labeldialogview, new WindowManager.LayoutParams((int) width,  height));
		label_dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back-press cancel clears the views but keeps selectme unchanged.
				linearLayout.removeAllViews();
				label_dialog.dismiss();
			}
		});
	}

	private void initsumbitdialog() {
		// A new local view is inflated on every call, so the summary reflects the current form
		// values rather than the view inflated in initView.
		final View dialogsubmitview=getLayoutInflater().inflate(R.layout.dialog_submit_ok, null);
		TextView t1=(TextView) dialogsubmitview.findViewById(R.id.servicename);
		t1.setText("服务标题：" +serviceName.getText().toString());
		TextView t2=(TextView) dialogsubmitview.findViewById(R.id.description);
		t2.setText("服务描述：" +serviceDescription.getText().toString());
		TextView t3=(TextView) dialogsubmitview.findViewById(R.id.chatprice);
		// A consultation counts as not opened when its formatted price is "0" or its duration is
		// "0".
		if("0".equals(StringTools.formatMoney(priceServiceChat_v, 0))||"0".equals(durationServiceChat_v))
		{
			t3.setText("图文咨询：未开通");
		}else{ t3.setText("图文咨询：" +StringTools.formatMoney(priceServiceChat_v, 0)+"元/" + durationServiceChat_v +"天" );;}
		TextView t4=(TextView) dialogsubmitview.findViewById(R.id.phoneprice);
		if("0".equals(StringTools.formatMoney(priceServicePhone_v, 0))||"0".equals(durationServicePhone_v))
		{
			t4.setText("电话咨询：未开通");
		}else{ t4.setText("电话咨询：" +StringTools.formatMoney(priceServicePhone_v, 0)+"元/" + durationServicePhone_v +"分钟" );;}
		// When both summary lines read "not opened", the warning block becomes visible; the
		// service can still be submitted.
		if("图文咨询：未开通".equals(t3.getText().toString())&&"电话咨询：未开通".equals(t4.getText().toString()))
		{
			LinearLayout layout=(LinearLayout) dialogsubmitview.findViewById(R.id.warn_info);
			layout.setVisibility(View.VISIBLE);
			TextView warn_text=(TextView) dialogsubmitview.findViewById(R.id.warn_text);
			warn_text.setText("(您未开通图文咨询和电话咨询服务，这样患者是找不到您的这个服务的哦！)");
		}
		dialogsubmitview.findViewById(R.id.dialogPhoneChat_ensure).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastDoubleClick guards against a rapid repeat press sending a second save
				// request.
				if (StringTools.isFastDoubleClick()) {
					Toast.makeText(GeneralServiceAddActivity.this, "正在提交数据，请等候！", Toast.LENGTH_SHORT).show();;
				}else
				if(serviceDescription.getText()==null||serviceName.getText()==null||"".equals(serviceName.getText().toString().trim()))
				{
					Toast.makeText(GeneralServiceAddActivity.this, "请填写服务名称及服务描述", Toast.LENGTH_SHORT).show();;
				}else if(selectmetrue==null||selectmetrue.size()==0)
				{
					Toast.makeText(GeneralServiceAddActivity.this, "请选择服务标签", Toast.LENGTH_SHORT).show();
				}else{
					saveService();
					}
			}
		});
		
		dialogsubmitview.findViewById(R.id.dialogPhoneChat_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit_dialog.dismiss();
			}
		});
		submit_dialog = new Dialog(this, R.style.dialog); // 创建Dialog并设置样式主题
		submit_dialog.setContentView(dialogsubmitview, new WindowManager.LayoutParams((int) width, LayoutParams.WRAP_CONTENT));
		submit_dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				submit_dialog.dismiss();
			}
		});
	}
	/**
	 * Adds a custom tag typed in the tag dialog, gives it a fresh key, and selects it when there
	 * is room.
	 */
	private void addTag(View v,String valus)
	{
		// A tag whose text already exists under any key is rejected with a toast.
		int yesOrNo=getkeys(allTags, valus);
		if (yesOrNo!=-1) {
			Toast.makeText(GeneralServiceAddActivity.this,"该标签已经存在", Toast.LENGTH_SHORT).show();
			return;
		}else{
		linearLayout=(LinearLayout) v.findViewById(R.id.show_label);
		lableview = getLayoutInflater().inflate(R.layout.activity_general_service_lable_new, null);
		// The new key is the next number after the current count; for example, with 12 tags the
		// new one gets 13.
		final Integer tag=allTags.size()+1;
		final RelativeLayout lable_bg=(RelativeLayout) lableview.findViewById(R.id.lable_bg);
		final TextView tv=(TextView) lableview.findViewById(R.id.lable_text);
		tv.setText(valus);
		tv.setTag(tag);
		tv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
					String cv=tv.getText().toString();
					// With three tags already selected, selecting a fourth is refused. An already
					// selected tag passes this check and falls through to deselection.
					if(selectme.size()>2&&selectme.get(tv.getTag())==null)
					{		
						Toast.makeText(GeneralServiceAddActivity.this,"只能选择三个标签", Toast.LENGTH_SHORT).show();
						return;
					}else if(selectme!=null&&selectme.get(tv.getTag())!=null){
									lable_bg.setBackgroundResource(R.drawable.label_over);
									tv.setTextColor(getResources().getColor(R.color.text_38));
									selectme.remove(tv.getTag());}
					else{
					lable_bg.setBackgroundResource(R.drawable.label_on);
					tv.setTextColor(Color.WHITE);
					selectme.put(tag,cv);}
					
			}
		});
		allTags.put(String.valueOf(tag), valus);
		// When three are already selected, the new tag is still stored and drawn but left
		// unselected.
		if(selectme.size()>2&&selectme.get(tv.getTag())==null)
		{
			Toast.makeText(GeneralServiceAddActivity.this,"只能选择三个标签", Toast.LENGTH_SHORT).show();
		}else{
		lable_bg.setBackgroundResource(R.drawable.label_on);
		tv.setTextColor(Color.WHITE);
		selectme.put(tag,valus);}
		linearLayout.addView(lableview);
	
		}}
	
	/**
	 * Draws one existing tag in the dialog under its allTags key. It is called for every entry
	 * each time the dialog opens.
	 */
	private void addOldTag(View v,final Integer tags,String valus)
	{
		linearLayout=(LinearLayout) v.findViewById(R.id.show_label);
		lableview = getLayoutInflater().inflate(R.layout.activity_general_service_lable_new, null);
		final TextView tv=(TextView) lableview.findViewById(R.id.lable_text);
		final RelativeLayout lable_bg=(RelativeLayout) lableview.findViewById(R.id.lable_bg);
		tv.setText(valus);
		tv.setTag(tags);
		// Tags already confirmed appear selected and are put back into selectme, so reopening the
		// dialog restores the confirmed choice.
		if(selectmetrue!=null&&selectmetrue.get(tv.getTag())!=null)
		{
			lable_bg.setBackgroundResource(R.drawable.label_on);
			tv.setTextColor(Color.WHITE);
			selectme.put(tags,valus);
		}
		tv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
					String cv=tv.getText().toString();
					// Same three-tag toggle rule as in addTag.
					if(selectme.size()>2&&selectme.get(tv.getTag())==null)
					{		
						Toast.makeText(GeneralServiceAddActivity.this,"只能选择三个标签", Toast.LENGTH_SHORT).show();
						return;
					}else if(selectme!=null&&selectme.get(tv.getTag())!=null){
									lable_bg.setBackgroundResource(R.drawable.label_over);
									tv.setTextColor(getResources().getColor(R.color.text_38));
									selectme.remove(tv.getTag());}
					else{
					lable_bg.setBackgroundResource(R.drawable.label_on);
					tv.setTextColor(Color.WHITE);
					selectme.put(tags,cv);}
					
			}
		});
		linearLayout.addView(lableview);
	}
	//保存服务
		private void saveService() {
			// Repeats the checks from the submit dialog before sending anything.
			if(serviceDescription.getText()==null||serviceName.getText()==null||"".equals(serviceName.getText().toString().trim()))
			{
				Toast.makeText(this, "请填写服务名称及服务描述", Toast.LENGTH_SHORT).show();;
			}else if(selectmetrue==null||selectmetrue.size()==0)
			{
				Toast.makeText(this, "请选择服务标签", Toast.LENGTH_SHORT).show();
			}else{
				    loadingView.setVisibility(View.VISIBLE);
				    String t1=serviceName.getText().toString();
				    String t2=serviceDescription.getText().toString();
				    // Joins the confirmed tag texts with commas and no trailing comma, in HashMap
				    // iteration order; for example, {3:"a",5:"b"} becomes "a,b".
				    StringBuffer array= new StringBuffer();
					Iterator<Entry<Integer, Object>> iter = selectmetrue.entrySet().iterator();
					int k=0;
					while (iter.hasNext()) { 
					Entry entry =  iter.next(); 
					if(k==selectmetrue.size()-1)
					array.append(entry.getValue().toString());
					else{
					array.append(entry.getValue().toString()).append(",");}
					k++;
					} 
					// doctorServiceId is 0 for a new service and the edited id otherwise, and
					// categoryId is sent along with it. The stored "0" prices are sent for
					// switched-off consultations.
					PersonalCenterController.saveSerivce(GeneralServiceAddActivity.this, doctorServiceId, categoryId, t1, t2, priceServiceChat_v, durationServiceChat_v, priceServicePhone_v, durationServicePhone_v, array.toString(), new Listener<Integer, String>() {

						@Override
						public void onCallBack(Integer status, String reply) {
							// A positive status means success; on failure the reply text is shown
							// as the message.
							if(status>0)
							{	
								loadingView.setVisibility(View.INVISIBLE);
								Toast.makeText(GeneralServiceAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
								// On success it opens the service list with the token and finishes
								// this screen.
								Intent intent=new Intent(GeneralServiceAddActivity.this,GeneralServiceActivity.class);
								intent.putExtra("token", token);
								startActivity(intent);
								GeneralServiceAddActivity.this.finish();
							}
							else{
								loadingView.setVisibility(View.INVISIBLE);
								Toast.makeText(GeneralServiceAddActivity.this, reply, Toast.LENGTH_SHORT).show();}
						}
					});
				}
			
		}
		
		private void delService() {
			loadingView.setVisibility(View.VISIBLE);
			// With no service id loaded, the request is not sent and the loading view is hidden
			// again.
			if(doctorServiceId==0)
				{
				loadingView.setVisibility(View.INVISIBLE);
				Toast.makeText(this, "请选择要删除的服务", Toast.LENGTH_SHORT).show();
				}
			else{
				// On success it goes to the service list, as saveService does; on failure it shows
				// the reply text.
				PersonalCenterController.delSerivce(GeneralServiceAddActivity.this, doctorServiceId, new Listener<Integer, String>() {

					@Override
					public void onCallBack(Integer status, String reply) {
						if(status>0)
						{	
							loadingView.setVisibility(View.INVISIBLE);
							Toast.makeText(GeneralServiceAddActivity.this, "成功删除", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(GeneralServiceAddActivity.this,GeneralServiceActivity.class);
							intent.putExtra("token", token);
							startActivity(intent);
							GeneralServiceAddActivity.this.finish();
						}
						else{
							loadingView.setVisibility(View.INVISIBLE);
							Toast.makeText(GeneralServiceAddActivity.this, reply, Toast.LENGTH_SHORT).show();}
					}
				});
			}
		}
	


	
		/**
		 * Dispatches every screen button by view id.
		 */
		class onClick implements OnClickListener{
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.addlabelback:
					finish();
					break;
				// Builds a fresh confirmation dialog each time and stores it in the shared dialog
				// field that its two buttons dismiss.
				case R.id.del_my_next:
					View view2 = getLayoutInflater().inflate(
							R.layout.dialog_quit, null);
					TextView textView=(TextView) view2.findViewById(R.id.call2);
					textView.setText("你确定要删除此服务吗？");
					view2.findViewById(R.id.ensure)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									delService();
								}
							});
					view2.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog = new Dialog(GeneralServiceAddActivity.this,R.style.dialog);
					dialog.addContentView(view2, new LayoutParams(
							(int) width,
							LayoutParams.WRAP_CONTENT));
					dialog.show();
					break;
				// Tapping a price row reopens its dialog only while the matching switch is on.
				case R.id.relativeLayout1:
					if(swtich_picture.isChecked())
							{
							initpicdialog();
							pic_dialog.show();
							}
					break;
				case R.id.relativeLayout2:
					if(swtich_phone.isChecked())
							{
							initphonedialog();
							phone_dialog.show();
							}
					break;
				// Adds a length limit of 20 words on the name, measured by
				// StringTools.getWordCount, before showing the summary.
				case R.id.add_service_button:
					if(serviceDescription.getText()==null||serviceName.getText()==null||"".equals(serviceName.getText().toString().trim()))
					{
						Toast.makeText(GeneralServiceAddActivity.this, "请填写服务名称及服务描述", Toast.LENGTH_SHORT).show();;
					}else if(selectmetrue==null||selectmetrue.size()==0)
					{
						Toast.makeText(GeneralServiceAddActivity.this, "请选择服务标签", Toast.LENGTH_SHORT).show();
					}else if (StringTools.getWordCount(serviceName.getText().toString())> 20) {
						Toast.makeText(GeneralServiceAddActivity.this, "服务名称已经超出20个字，请简化！", Toast.LENGTH_SHORT).show();
					}else{
					initsumbitdialog();
					submit_dialog.show();
					}					
					break;
					// The label bar and the add-label button both redraw every known tag into the
					// dialog before showing it.
					case R.id.label_listselectbar:
				case R.id.add_label:
					for(Entry<String, Object> entry : allTags.entrySet()){
						addOldTag( labeldialogview, Integer.parseInt(entry.getKey().toString()),entry.getValue().toString());
					    }
					label_dialog.show();
					break;
				}
			}
			
		}
		/**
		 * Bound only after the first load reply. Turning a switch on opens its price dialog, and
		 * turning it off resets that consultation to "0" and clears its price text.
		 */
		class onCheckedChange implements OnCheckedChangeListener{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.swtich_picture:
					if(isChecked)
					{
						
							initpicdialog();
							pic_dialog.show();
						
					}else{
						// Setting false on a switch that is already off does not fire another
						// change event.
						swtich_picture.setChecked(false);
						priceServiceChat_v="0";
						durationServiceChat_v="0";
						price_picture.setText("");
					}
					break;
				case R.id.swtich_phone:
					if(isChecked)
					{
						initphonedialog();
						phone_dialog.show();
					}else{
						swtich_phone.setChecked(false);
						priceServicePhone_v="0";
						durationServicePhone_v="0";
						price_phone.setText("");
					}
					break;
				default:
					break;
				}
			}
			
		}
	
}

/*
 * Builds the personal-center screen as a LinearLayout: it inflates fragment_self, wires click
 * targets, and fills name, introduction, balance, score, sign-in, certification and do-not-disturb
 * state from PersonalCenterController.getPersonCenter. A static Handler created in initView links
 * background work to the UI thread: the profile reply, the download thread and outside callers
 * post message codes to it. Taps on rows open the matching activities, most of them carrying the
 * token captured at construction. The upgrade path shows a dialog, downloads an APK to external
 * storage on a worker thread, and installs it only if its package name and signatures match the
 * running app.
 */
package com.bravitor.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.R;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.personalcenter.PersonalApproveActivity;
import com.bravitor.main.personalcenter.PersonalDataActivity;
import com.bravitor.main.personalcenter.PersonalGuestSerivceActivity;
import com.bravitor.main.personalcenter.PersonalInviteActivity;
import com.bravitor.main.personalcenter.PersonalServiceSettingActivity;
import com.bravitor.main.personalcenter.PersonalSetDisturbActivity;
import com.bravitor.main.personalcenter.PersonalSettingActivity;
import com.bravitor.main.web.PersonalWebActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.canson.QLConstant;
import org.canson.android.widget.UISwitchButton;
import org.canson.utils.BitmapUtil;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.imageview.CircleImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The view acts as its own click listener for every row registered in initView; onClick dispatches
 * on the view id.
 */
public class SelfFragment extends LinearLayout implements View.OnClickListener{
	private Context context;
	private TextView menuTitle;
	private ImageView img_sign, menuLeft, menuRight;
	private CircleImageView userImage;
	private TextView self_name, self_introduction, balance, score, approve_state;
	private UISwitchButton swtich_distrub;
	private QLAsyncImage asyImage;
	/**
	 * Static, so it is shared by every instance and replaced each time initHander runs. The
	 * download thread posts DOWN_ERROR through it and initData posts 273 through it.
	 */
	public static Handler mhandler;
	/** 利用handler更新用户数据 */
	public static final int UPDATE_DOCTOR_INFO = 1;
	/** 版本跟新码 */
	private final int UPDATA_CLIENT = 0x007B;
	/**
	 * UPDATA_CLIENT (123) and DOWN_ERROR (124) differ from UPDATE_DOCTOR_INFO (1) and from 273, so
	 * each code reaches its own branch in handleMessage.
	 */
	private final int DOWN_ERROR = 0x007C;
	private String version, newVersionUrl;
	private String senioritystatus, signstatus, phone, doctorName;
	private AlertDialog versionUpdialog;
	private String setting_startTime = "00:00:00", setting_endTime = "00:00:00";
	GifDrawable drawable;
	/**
	 * Read once when the instance is created; a later change to QLConstant.token does not reach
	 * this field.
	 */
	private String token = QLConstant.token;
	private View loadingView;
	public SelfFragment(final Context context){
		super(context);
		this.context = context;
		// Inflating into this view with itself as root must happen before initView, because
		// initView looks up children with findViewById.
		LayoutInflater.from(context).inflate(R.layout.fragment_self, this);
		// initView has to run before initData: initData uses loadingView, and the profile reply
		// sends 273 through mhandler, which initView creates through initHander.
		initView();
		initData();
	}
	@SuppressLint("HandlerLeak")
	private void initHander(){
		mhandler = new Handler() {
			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// initData sends 273 after it has applied the reply. The message is queued, so
				// setChecked from the first reply runs before the listener exists and does not
				// call the server.
				if (msg.what == 273) {		
					swtich_distrub.setOnCheckedChangeListener(new onCheckedChange());
				}
				if(msg.what == UPDATA_CLIENT){
					showUpdataDialog();
				}else if(msg.what == DOWN_ERROR){
					// The download thread has dismissed the progress dialog; the upgrade dialog is
					// dismissed here as well, so a failed download leaves neither dialog open.
					Toast.makeText(SelfFragment.this.context, "下载新版本失败", Toast.LENGTH_LONG).show();
					versionUpdialog.dismiss();
				}else if(msg.what == UPDATE_DOCTOR_INFO){
					initData();
				}
			};

			// The dialog is kept in versionUpdialog so the DOWN_ERROR branch can dismiss it.
			// Confirm starts downLoadApk; cancel adds nothing beyond the dialog closing.
			private void showUpdataDialog() {
				AlertDialog.Builder builer = new AlertDialog.Builder(
						SelfFragment.this.context);
				builer.setTitle("版本升级");
				builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk();
					}
				});
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				versionUpdialog = builer.create();
				versionUpdialog.show();
			}
			
			
			
		};
	}
	

	/**
	 * The progress dialog is shown on the calling thread. The worker thread then fills it through
	 * getFileFromServer and dismisses it on both success and failure.
	 */
	public void downLoadApk() {

		final ProgressDialog pd;
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// newVersionUrl is appended to the fixed host prefix as a raw string.
					// getFileFromServer returns null when external storage is not mounted, and a
					// null file skips the signature check below.
					File file = getFileFromServer("http://m.app.example/dt"+newVersionUrl, pd);//返回sd卡上的文件对象
					// On a mismatch the downloaded file is deleted and the thrown
					// SecurityException falls into the catch. That catch dismisses the progress
					// dialog and posts DOWN_ERROR, the same path as a network failure.
					if (file != null && !hasSameSignature(file)) {
						file.delete();
						throw new SecurityException("APK signature does not match the installed application");
					}
					// The worker thread waits three seconds between the signature check and the
					// install intent.
					sleep(3000);					
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					mhandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or declares a
	 * package name other than this app's. Otherwise Arrays.equals compares both signature arrays
	 * element by element, so count and order must both match.
	 */
	private boolean hasSameSignature(File file) throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		if (!context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(archive.signatures, installed.signatures);
	}

	// 安装apk
	protected void installApk(File file) {
		// A VIEW intent with the package-archive MIME type and a file Uri hands the downloaded
		// file to the system installer.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Writes the response body to BraviTor.apk in the external storage root, overwriting any
	 * earlier copy. Progress is the running byte count. For a 2500-byte body read in 1024-byte
	 * chunks, the steps are 1024, 2048 and 2500. The maximum comes from getContentLength, which is
	 * -1 when the server does not send a length.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "BraviTor.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len ;
			int total=0;
			while((len =bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
				total+= len;
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
			}
		return null;
		}

	
		
	private void initView() {
		// The cast requires the constructing Context to be an Activity.
		asyImage = new QLAsyncImage((Activity) context);
		swtich_distrub = (UISwitchButton) this.findViewById(R.id.swtich_distrub);
		
		userImage = (CircleImageView) this.findViewById(R.id.img_self);
		img_sign = (ImageView) this.findViewById(R.id.img_sign);
		img_sign.setOnClickListener(this);
		
		// These rows, the avatar, the user info block and the more link all route to onClick in
		// this class.
		this.findViewById(R.id.self_Layout2).setOnClickListener(this);
		this.findViewById(R.id.self_Layout3).setOnClickListener(this);
		this.findViewById(R.id.self_Layout4).setOnClickListener(this);
		this.findViewById(R.id.self_Layout5).setOnClickListener(this);
		this.findViewById(R.id.self_Layout6).setOnClickListener(this);
		this.findViewById(R.id.yue_layout).setOnClickListener(this);
		this.findViewById(R.id.jifen_layout).setOnClickListener(this);
		this.findViewById(R.id.img_self).setOnClickListener(this);
		this.findViewById(R.id.user_info).setOnClickListener(this);
		this.findViewById(R.id.relativeLayout3).setOnClickListener(this);
		this.findViewById(R.id.textViewMore).setOnClickListener(this);
		self_name = (TextView) this.findViewById(R.id.self_name);
		self_introduction = (TextView) this.findViewById(R.id.self_introduction);
		balance = (TextView) this.findViewById(R.id.balance);
		score = (TextView) this.findViewById(R.id.score);
		approve_state = (TextView) this.findViewById(R.id.approve_state);
		// Shown by initData while the profile request runs and hidden when its callback arrives.
		loadingView = (View) findViewById(R.id.loadingView);
		
		menuLeft = (ImageView) this.findViewById(R.id.menu_left);
		menuRight = (ImageView) this.findViewById(R.id.menu_right);
		// The shared title bar is reused here with both side icons hidden.
		menuLeft.setVisibility(View.GONE);
		menuRight.setVisibility(View.GONE);
		menuTitle = (TextView) this.findViewById(R.id.menu_title);
		menuTitle.setText("个人中心");
		initHander();
	}

	/**
	 * Called from the constructor, from UPDATE_DOCTOR_INFO, and after a successful sign-in. The
	 * callback always hides the loading view, but it updates fields only when reply is non-null.
	 */
	public void initData() {
		
		loadingView.setVisibility(View.VISIBLE);
		PersonalCenterController.getPersonCenter(this.context, new Listener<Integer, Map<String, Object>>() {
			@Override
			public void onCallBack(Integer status, Map<String, Object> reply) {

				loadingView.setVisibility(View.INVISIBLE);
				if (reply != null) {
					// Each value is read with reply.get(...).toString() without a null check, so
					// every key used below has to be present in the reply.
					phone = reply.get("phone").toString();
					self_name.setText(reply.get("name").toString());
					doctorName = reply.get("name").toString();
					self_introduction.setText(reply.get("introduction").toString());
					balance.setText(reply.get("balance").toString());
					// A whole score sent as a decimal drops its ".0" suffix, for example "120.0"
					// becomes "120".
					score.setText(reply.get("score").toString().replace(".0", ""));
					String portraitId = reply.get("portraitId").toString();
					String picurl = PersonalCenterController.getPersonalPortraitUrl(portraitId);
					asyImage.loadImage(picurl, new QLAsyncImage.ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							
							if (null != bitmap) {
								// The avatar bitmap is scaled to 64 dp square before it is set.
								userImage.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(context, 64), BitmapUtil.dip2px(context, 64)));
							}
						}
					});
					
					
					signstatus = reply.get("signStatus").toString();
					
					// Only "0" and "1" change the sign icon; any other value leaves the current
					// background in place.
					if(signstatus.equals("0")){
						img_sign.setBackgroundResource(R.drawable.nosign);					
					}else if(signstatus.equals("1")){
						img_sign.setBackgroundResource(R.drawable.sign);
					}
					
					senioritystatus = reply.get("seniorityStatus").toString();
					// The status is also copied into the global QLConstant so other screens can
					// read it.
					QLConstant.senioritystatus = senioritystatus;
					// For "1" (certified) and "2" (in review), the certification row is made
					// non-clickable so onClick no longer opens PersonalApproveActivity. Only "0"
					// changes the text color to prompt certification.
					if(senioritystatus.equals("1")){
						approve_state.setText("已认证");
						findViewById(R.id.self_Layout2).setClickable(false);
					}else if(senioritystatus.equals("0")){
						approve_state.setText("马上认证");
						approve_state.setTextColor(context.getResources().getColorStateList(R.color.approve));
					}else if(senioritystatus.equals("2")){
						approve_state.setText("认证当中");
						findViewById(R.id.self_Layout2).setClickable(false);
					}
					
					// The flag is compared as the string "true", so any other value turns the
					// switch off.
					if(reply.get("enablePeace").toString().equals("true")){
						swtich_distrub.setChecked(true);
					}else{
						swtich_distrub.setChecked(false);
					}
					
					mhandler.sendEmptyMessage(273);
				}	
			}				
		});
	}

	
	@SuppressLint("ShowToast")
	public void setPeaceSatus(final boolean goOff) {
		// A positive status counts as success, and the toast reflects the requested state. Any
		// other status reports a failed setting, and the switch is left as it is.
		PersonalCenterController.changePeaceSatus(this.context,goOff, new Listener<Integer, String>() {
			@Override
			public void onCallBack(Integer status, String reply) {
				
				if (status > 0) {
					Toast.makeText(context, goOff?"免打扰已开启":"免打扰已关闭", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "当前没有网络连接，设置失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Attached to the do-not-disturb switch once the profile has loaded. Turning it on saves the
	 * state and also opens the time-range settings; turning it off only saves.
	 */
	class onCheckedChange implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			switch(buttonView.getId()){
			
			case R.id.swtich_distrub:
				
				if(isChecked){	
					setPeaceSatus(true);
					Intent inten = new Intent(SelfFragment.this.context, PersonalSetDisturbActivity.class);
					inten.putExtra("token", token);
					SelfFragment.this.context.startActivity(inten);
					
				}else{
					setPeaceSatus(false);
				}
				break;
			}
		}
		
	}
	  
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.relativeLayout3:
			// The settings row opens the do-not-disturb schedule only while the switch is on;
			// otherwise the tap does nothing.
			if(swtich_distrub.isChecked()){
				Intent intent8 = new Intent(context,PersonalSetDisturbActivity.class);
				intent8.putExtra("token", token);
				context.startActivity(intent8);
			}
			break;
		case R.id.user_info:
		case R.id.img_self:
			Intent intent1 = new Intent(context,PersonalDataActivity.class);
			intent1.putExtra("token", token);
			intent1.putExtra("senioritystatus", senioritystatus);
			context.startActivity(intent1);
			break;
		
		case R.id.img_sign:			
			// The server is called only when signstatus is "0". Before the first profile reply
			// signstatus is null and the tap does nothing.
			if("0".equals(signstatus)){
				// On success, signstatus is set to "1" before the refresh, so a second tap shows
				// the already-signed toast instead of calling the server again.
				PersonalCenterController.setSign(context, new Listener<Integer, String>() {
					@Override
					public void onCallBack(Integer status, String reply) {
						if (status > 0) {
							img_sign.setBackgroundResource(R.drawable.sign);
							signstatus = "1";
							final ImageView image = (ImageView) findViewById(R.id.sign_in_image);
							image.setVisibility(View.VISIBLE);
							// The sign-in image scales from 0 to full size around its center over
							// 2000 ms and is hidden again when the animation ends.
							ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(2000);
							image.startAnimation(animation);
							animation.setAnimationListener(new  Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									image.setVisibility(View.GONE);
								}
							});
							// Refetches the profile so balance, score and the other fields reflect
							// the sign-in.
							initData();
						}else{
							Toast.makeText(context, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
						}
					}
				});	 
			}else if("1".equals(signstatus)){
				Toast.makeText(context, "你今天已经签过到了,明天再来吧", Toast.LENGTH_SHORT).show();	 
			}			
			break;
			
		case R.id.yue_layout:
			Intent intent5 = new Intent(context,BalanceActivity.class);
			// The balance and score screens receive the text currently displayed, not a fresh
			// value from the server.
			intent5.putExtra("balance", this.balance.getText().toString());
			context.startActivity(intent5);
			break;
		
		case R.id.jifen_layout:
			Intent intent6 = new Intent(context,IntegralActivity.class);
			intent6.putExtra("score", this.score.getText().toString());
			context.startActivity(intent6);
			break;
			
		case R.id.self_Layout6:
			
			Intent intent9 =new Intent(context,PersonalServiceSettingActivity.class);
			intent9.putExtra("token", token);
			// phone and doctorName are null until the first profile reply has been applied.
			intent9.putExtra("contactPhone", phone);
			intent9.putExtra("contactName", doctorName);
			context.startActivity(intent9);
			break;
		case R.id.self_Layout2:
			Intent intent2 =new Intent(context,PersonalApproveActivity.class);
			intent2.putExtra("token", token);
			context.startActivity(intent2);
			break;
		case R.id.self_Layout3:
			Intent intent3 =new Intent(context,PersonalInviteActivity.class);
			intent3.putExtra("token", token);
			context.startActivity(intent3);
			break;
		case R.id.self_Layout5:
			
			Intent intent7 =new Intent(context,PersonalGuestSerivceActivity.class);
			intent7.putExtra("token", token);
			context.startActivity(intent7);
			break;
		case R.id.self_Layout4:
			Intent intent4 =new Intent(context,PersonalSettingActivity.class);
			intent4.putExtra("token", token);
			intent4.putExtra("phone", phone);
			// version holds whatever getVersion has stored so far and may still be null.
			intent4.putExtra("version", version);
			context.startActivity(intent4);
			break;
		case R.id.textViewMore:
			Intent intentMore = new Intent(context, PersonalWebActivity.class);
			context.startActivity(intentMore);
			break;
		}
	}

	
	
	
	/**
	 * Returns the current value of the version field. When the checkVersion callback fires with a
	 * non-null list, it stores the first entry for later calls and for the settings intent.
	 */
	public String getVersion(){
		PersonalCenterController.checkVersion(context, new Listener<Integer, List<String>>() {
			@Override
			public void onCallBack(Integer status, List<String> reply) {
				if(reply!=null){
					version=reply.get(0);
				}
			}
			});
		return version;
	}
	
	
}

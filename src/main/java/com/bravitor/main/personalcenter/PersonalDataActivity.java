/*
 * Shows a doctor's profile, lets each field be edited in a separate editor activity, and lets the
 * portrait be replaced from the camera or the gallery. On create it sizes the portrait dialog,
 * binds the views and one shared click handler, then fetches the profile asynchronously and fills
 * the text views and avatar. Field taps launch editors with startActivityForResult using SET_*
 * request codes, and onActivityResult copies a returned extra into its view only when the paired
 * *_OK result code comes back. The portrait path runs camera or gallery, then the system crop
 * activity, then saves the cropped bitmap to a timestamped file and uploads it, after which the
 * main and self fragments are told to refresh if their handlers exist.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.controller.SettingController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;

import java.io.File;
import java.util.Map;

import org.canson.QLConstant;
import org.canson.utils.BitmapUtil;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.image.QLImageUtil;
import org.canson.view.imageview.CircleImageView;

public class PersonalDataActivity extends Activity {
	// 保存在内存卡上的照片名称
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * Built once in initDialogParams and reused for every portrait dialog.
	 */
	private WindowManager.LayoutParams dialogParams;
	// 头像:创建临时文件
	private File tempFile;
	private Dialog dialog;

	// 部分请求码
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	/**
	 * The crop result arrives under this code, and its branch reads the bitmap from the returned
	 * data inside a try whose exceptions are only printed.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static int RESULT_LOAD_IMAGE = 1;
	// 取得返回的数据
	private static final int CAMERA_WITH_DATA = 100;
	private static final int PHOTO_PICKED_WITH_DATA = 101;
	// 个人信息设置
	private static final int SET_INTRODUCTION = 102;
	/**
	 * Each SET_* request code pairs with a SET_*_OK result code 98 higher, e.g. SET_NAME 103 with
	 * SET_NAME_OK 201; the editor activities must return these exact values, as
	 * PersonalDeparmentActivity does with 206.
	 */
	private static final int SET_NAME = 103;
	private static final int SET_EDUCATION = 104;
	private static final int SET_JOBNAME = 105;
	private static final int SET_SEX = 106;
	private static final int SET_AGE = 107;
	private static final int SET_DEPARMENT = 108;
	private static final int SET_HOSPITAL = 109;
	private static final int SET_SENIORITY = 110;
	private static final int SET_SCHOOL = 111;

	/**
	 * These are result codes that editors pass to setResult, not request codes; a result whose
	 * code does not match its request's pair is ignored.
	 */
	private static final int SET_INTRODUCTION_OK = 200;
	private static final int SET_NAME_OK = 201;
	private static final int SET_EDUCATION_OK = 202;
	private static final int SET_JOBNAME_OK = 203;
	private static final int SET_SEX_OK = 204;
	private static final int SET_AGE_OK = 205;
	private static final int SET_DEPARMENT_OK = 206;
	private static final int SET_HOSPITAL_OK = 207;
	private static final int SET_SENIORITY_OK = 208;
	private static final int SET_SCHOOL_OK = 209;

	// 部分视图
	private TextView personal_name;// 姓名
	private TextView personal_age;// 年龄
	private TextView personal_sex;// 性别
	private TextView doctorId;// 医生ID
	private TextView personal_deparment;// 科室
	private TextView personal_jobLevel;// 职称
	private TextView personal_Hospital;// 医院
	private TextView personal_seniority;// 年资
	private TextView personal_education;// 教育程度
	private TextView personal_schools;// 毕业院校
	private TextView personal_introduction;// 自我介绍

	private CircleImageView personalData_tx;// 头像
	private QLAsyncImage asyImage;// 异步加载头像
	private View loadingView;// 加载中视图
	/**
	 * Read from QLConstant once per instance and forwarded to every editor as the "token" extra.
	 */
	private String token = QLConstant.token;
	private String senioritystatus;
	private Bitmap bitmap;
	/**
	 * Absolute path of the latest cropped portrait file, set in the crop branch before the upload.
	 */
	private String filepath;// 头像路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// The name lock reads the status passed by the caller, and QLConstant.senioritystatus without it.
		senioritystatus = getIntent().getStringExtra("senioritystatus");
		// Dialog sizes must exist before initView wires the avatar click, and initView must bind
		// every view before initData's callback writes to them.
		initDialogParams();
		initView();
		initData();

	}

	private void initDialogParams() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		// 85% of the screen width by 38% of its height, truncated by the int cast; on a 1080x1920
		// screen that is 918x729.
		dialogParams = new WindowManager.LayoutParams(
				(int) (d.getWidth() * 0.85), (int) (d.getHeight() * 0.38));

	}

	private void initData() {
		// The spinner stays visible until the callback runs, and both branches hide it.
		loadingView.setVisibility(View.VISIBLE);
		PersonalCenterController.getPersonInfo(this,
				new Listener<Integer, Map<String, Object>>() {
					@Override
					public void onCallBack(Integer result,
							final Map<String, Object> reply) {
						// A null reply is treated as a network or server failure and only a toast
						// is shown; the result code is not consulted.
						if (reply != null) {
							loadingView.setVisibility(View.INVISIBLE);
							// Each value is shown through toString, so every listed key must be
							// present in the reply map.
							doctorId.setText("华佗号:"
									+ reply.get("doctorId").toString());
							personal_name
									.setText(reply.get("name").toString());
							personal_age
									.setText(reply.get("age").toString());
							personal_sex
									.setText(reply.get("sex").toString());
							personal_deparment.setText(reply.get("deparment")
									.toString());
							personal_jobLevel.setText(reply.get("jobLevel")
									.toString());
							personal_Hospital.setText(reply.get("Hospital")
									.toString());
							personal_seniority.setText(reply.get("seniority")
									.toString());
							personal_education.setText(reply.get("education")
									.toString());
							personal_schools.setText(reply.get("schools")
									.toString());
							personal_introduction.setText(reply
									.get("introduction").toString());
							// 加载头像网络图
							String path = PersonalCenterController
									.getPortraitUrl(reply.get("picId")
											.toString());
							// The portrait URL is built from the reply's picId; the bitmap arrives
							// asynchronously and is scaled to an 80dp square, and a null bitmap
							// leaves the current image.
							asyImage.loadImage(path,
									new QLAsyncImage.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap bitmap,
												String imageUrl) {
											if (bitmap != null) {
												personalData_tx.setImageBitmap(BitmapUtil
														.zoomImg(
																bitmap,
																BitmapUtil
																		.dip2px(
																				PersonalDataActivity.this,
																				80),
																BitmapUtil
																		.dip2px(
																				PersonalDataActivity.this,
																				80)));
											}
										}
									});
						} else {
							loadingView.setVisibility(View.INVISIBLE);
							Toast.makeText(
									PersonalDataActivity.this,
									"网络连接失败或服务器异常",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	private void initView() {
		loadingView = findViewById(R.id.loadingView);
		// Created here so that initData can use it for the avatar download.
		asyImage = new QLAsyncImage(this);
		doctorId = (TextView) findViewById(R.id.doctorId);
		personalData_tx = (CircleImageView) findViewById(R.id.personalData_tx);
		personal_name = (TextView) findViewById(R.id.personal_name);
		personal_age = (TextView) findViewById(R.id.personal_age);
		personal_sex = (TextView) findViewById(R.id.personal_sex);
		personal_deparment = (TextView) findViewById(R.id.personal_deparment);
		personal_jobLevel = (TextView) findViewById(R.id.personal_jobLevel);
		personal_Hospital = (TextView) findViewById(R.id.personal_Hospital);
		personal_seniority = (TextView) findViewById(R.id.personal_seniority);
		personal_education = (TextView) findViewById(R.id.personal_education);
		personal_schools = (TextView) findViewById(R.id.personal_schools);
		personal_introduction = (TextView) findViewById(R.id.personal_introduction);
		// One handler instance serves the back button, the avatar and every field row, dispatching
		// on the view id.
		onClick onClick = new onClick();
		findViewById(R.id.header).findViewById(R.id.head_back)
				.setOnClickListener(onClick);
		personalData_tx.setOnClickListener(onClick);
		findViewById(R.id.personal_name_layout).setOnClickListener(onClick);
		findViewById(R.id.personal_age_layout).setOnClickListener(onClick);
		findViewById(R.id.personal_sex_layout).setOnClickListener(onClick);
		findViewById(R.id.personal_department_layout).setOnClickListener(
				onClick);
		findViewById(R.id.personal_jobLevel_layout).setOnClickListener(onClick);
		findViewById(R.id.personal_hospital_layout).setOnClickListener(onClick);
		findViewById(R.id.personal_seniority_layout)
				.setOnClickListener(onClick);
		findViewById(R.id.personal_education_layout)
				.setOnClickListener(onClick);
		findViewById(R.id.personal_school_layout).setOnClickListener(onClick);
		findViewById(R.id.personal_introduction_layout).setOnClickListener(
				onClick);
	}

	/**
	 * Dispatches each click by view id to finish, the portrait dialog, or one field editor.
	 */
	class onClick implements View.OnClickListener {
		View dialogwrite;
		String name;
		String age;
		String sex;
		String department;
		String jobLevel;
		String Hospital;
		String seniority;
		String education;
		String schools;
		String introduction;
		TextView title;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.personalData_tx:
				// A fresh dialog view and Dialog are built on every avatar tap; the dialog field
				// is assigned below before any button can be pressed, so each button dismisses the
				// dialog it belongs to.
				final View dialog_view = getLayoutInflater().inflate(
						R.layout.dialog_head, null);
				dialog_view.findViewById(R.id.takePT).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								camera(v);
							}
						});
				dialog_view.findViewById(R.id.choosePT).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								gallery(v);
							}
						});
				dialog_view.findViewById(R.id.cancle).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
				dialog = new Dialog(PersonalDataActivity.this, R.style.dialog);
				// dialogParams gives the 85% by 38% size computed in initDialogParams.
				dialog.setContentView(dialog_view, dialogParams);
				dialog.show();
				break;
			case R.id.personal_name_layout:
				// 资格认证通过后不能再修改姓名
				String status = senioritystatus != null ? senioritystatus : QLConstant.senioritystatus;
				// Editing is allowed only for a non-null status other than "1"; when both sources
				// are null the locked toast is shown too.
				if (status!=null&&!status.equals("1")) {
					Intent intent = new Intent(PersonalDataActivity.this, PersonalNameActivity.class);
					intent.putExtra("token", token);
					// Editors for free text get the current value to prefill; the sex, job level
					// and education editors receive only the token.
					intent.putExtra("name", personal_name.getText().toString());
					startActivityForResult(intent, SET_NAME);
				}else {
					Toast.makeText(PersonalDataActivity.this, "资格认证已通过,无法修改姓名", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.personal_age_layout:
				Intent intent1 = new Intent(PersonalDataActivity.this, PersonalAgeActivity.class);
				intent1.putExtra("token", token);
				intent1.putExtra("age", personal_age.getText().toString());
				startActivityForResult(intent1, SET_AGE);
				break;
			case R.id.personal_sex_layout:
				Intent intent2 = new Intent(PersonalDataActivity.this, PersonalSexActivity.class);
				intent2.putExtra("token", token);
				startActivityForResult(intent2, SET_SEX);
				break;
			case R.id.personal_department_layout:
				Intent intent3 = new Intent(PersonalDataActivity.this, PersonalDeparmentActivity.class);
				intent3.putExtra("token", token);
				intent3.putExtra("deparment", personal_deparment.getText().toString());
				startActivityForResult(intent3, SET_DEPARMENT);
				break;
			case R.id.personal_jobLevel_layout:
				Intent intent4 = new Intent(PersonalDataActivity.this, PersonalJobnameActivity.class);
				intent4.putExtra("token", token);
				startActivityForResult(intent4, SET_JOBNAME);
				break;
			case R.id.personal_hospital_layout:
				Intent intent5 = new Intent(PersonalDataActivity.this, PersonalHospitalActivity.class);
				intent5.putExtra("token", token);
				intent5.putExtra("hospital", personal_Hospital.getText().toString());
				startActivityForResult(intent5, SET_HOSPITAL);
				break;
			case R.id.personal_seniority_layout:
				Intent intent6 = new Intent(PersonalDataActivity.this, PersonalSeniorityActivity.class);
				intent6.putExtra("token", token);
				intent6.putExtra("seniority", personal_seniority.getText().toString());
				startActivityForResult(intent6, SET_SENIORITY);
				break;
			case R.id.personal_education_layout:
				Intent intent7 = new Intent(PersonalDataActivity.this, PersonalEducationActivity.class);
				intent7.putExtra("token", token);
				startActivityForResult(intent7, SET_EDUCATION);
				break;
			case R.id.personal_school_layout:
				Intent intent8 = new Intent(PersonalDataActivity.this, PersonalSchoolActivity.class);
				intent8.putExtra("token", token);
				intent8.putExtra("school", personal_schools.getText().toString());
				startActivityForResult(intent8, SET_SCHOOL);
				break;
			case R.id.personal_introduction_layout:
				Intent intent9 = new Intent(PersonalDataActivity.this, PersonalIntroductionActivity.class);
				intent9.putExtra("token", token);
				intent9.putExtra("introduction", personal_introduction.getText().toString());
				startActivityForResult(intent9, SET_INTRODUCTION);
				break;
			default:
				break;
			}

		}

	}

	
	
	/**
	 * 头像选取及信息设置保存成功回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch does not check resultCode; a cancelled pick returns null data and is
		// skipped.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 调用Gallery返回的
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 调用相机返回的; a cancelled camera took no photo, so nothing is cropped
			// 判断SD卡是否可用
			if (hasSdcard()) {
				// Rebuilds the same path camera() passed as EXTRA_OUTPUT and keeps it in tempFile
				// so the crop branch can delete it.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(PersonalDataActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据
			try {
				File filedir = Environment.getExternalStorageDirectory();
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				// Named by the current millisecond, so each crop writes a new file instead of
				// overwriting the previous one.
				File headimg = new File(filedir, System.currentTimeMillis()
						+ ".jpg");
				headimg.createNewFile();
				filepath = headimg.getAbsolutePath();
				// The return-data extra set in crop() makes the cropped 250x250 bitmap come back
				// in the "data" extra.
				bitmap = data.getParcelableExtra("data");
				// Reads any rotation recorded for the file and rotates the bitmap by it before
				// saving.
				int degree = QLImageUtil.readPictureDegree(filepath);
				bitmap = QLImageUtil.rotaingImageView(degree, bitmap);
				QLImageUtil.saveBitmap2file(bitmap, filepath);
				// The upload starts only after the bitmap is saved to filepath, because
				// setPersonPortrait reads that file back on success.
				setPersonPortrait(filepath);
				//删除图片文件
				if (tempFile != null) {
					tempFile.delete();
				}
			} catch (Exception e) {
				// A failure while creating or saving the file is printed, and no upload is
				// started.
				e.printStackTrace();
			}

		}
		// Each edit result is applied only when both the request code and its paired OK code
		// match, so a back-press (RESULT_CANCELED) changes nothing.
		if (resultCode == SET_INTRODUCTION_OK
				&& requestCode == SET_INTRODUCTION) {
			// 获取从PersonalIntroductionActivity中返回过来的值.
			String introduction = data.getStringExtra("content");
			personal_introduction.setText(introduction);

		}
		if (resultCode == SET_NAME_OK && requestCode == SET_NAME) {
			String name = data.getStringExtra("name");
			personal_name.setText(name);
		}
		if (resultCode == SET_AGE_OK && requestCode == SET_AGE) {
			String age = data.getStringExtra("age");
			personal_age.setText(age);

		}
		if (resultCode == SET_EDUCATION_OK && requestCode == SET_EDUCATION) {
			String education = data.getStringExtra("education");
			personal_education.setText(education);

		}
		if (resultCode == SET_JOBNAME_OK && requestCode == SET_JOBNAME) {
			String jobname = data.getStringExtra("jobname");
			personal_jobLevel.setText(jobname);

		}
		if (resultCode == SET_SEX_OK && requestCode == SET_SEX) {
			String sex = data.getStringExtra("sex");
			personal_sex.setText(sex);

		}
		if (resultCode == SET_DEPARMENT_OK && requestCode == SET_DEPARMENT) {
			// The key is "department" here, matching what PersonalDeparmentActivity returns,
			// though that editor receives its prefill under "deparment".
			String department = data.getStringExtra("department");
			personal_deparment.setText(department);

		}
		if (resultCode == SET_HOSPITAL_OK && requestCode == SET_HOSPITAL) {
			String hospital = data.getStringExtra("hospital");
			 personal_Hospital.setText(hospital);

		}
		if (resultCode == SET_SENIORITY_OK && requestCode == SET_SENIORITY) {
			String seniority = data.getStringExtra("seniority");
			personal_seniority.setText(seniority);

		}
		if (resultCode == SET_SCHOOL_OK && requestCode == SET_SCHOOL) {
			String school = data.getStringExtra("school");
			personal_schools.setText(school);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setPersonPortrait(final String imageviewPath) {
		// approve_loading covers the upload and is hidden in both callback branches.
		findViewById(R.id.approve_loading).setVisibility(View.VISIBLE);
		SettingController settingController = new SettingController();
		settingController.setPersonPortrait(this, imageviewPath,
				new Listener<Integer, String>() {
					@Override
					public void onCallBack(Integer result,
							String reply) {
						// A positive result means the server accepted the image; reply holds the
						// message shown in either case.
						if(result>0){
							findViewById(R.id.approve_loading).setVisibility(View.GONE);
							Toast.makeText(PersonalDataActivity.this, reply, Toast.LENGTH_SHORT).show();
							// Decodes the saved file at 100x100 and zooms it to an 80dp square,
							// the same size used for the downloaded avatar.
							Bitmap bitmap = QLImageUtil.scalePicture(imageviewPath, 100, 100);
							 personalData_tx.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(PersonalDataActivity.this, 80), BitmapUtil.dip2px(PersonalDataActivity.this, 80)));
						      //诊疗页面刷新头像
							if(MainFragment.mHandler != null){
								// These static handlers may be null when their fragment does not
								// exist, so each is checked before the refresh message is sent.
								MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
							}
							//我的页面刷新头像
							if(SelfFragment.mhandler != null){
								SelfFragment.mhandler.sendEmptyMessage(SelfFragment.UPDATE_DOCTOR_INFO);
							}
						}else{
							findViewById(R.id.approve_loading).setVisibility(View.GONE);
							Toast.makeText(PersonalDataActivity.this, reply, Toast.LENGTH_SHORT).show();
						}
						
					}
				});
	}

	/**
	 * Returns the file path in the DATA column of the first row for contentUri, or null when the
	 * query yields no rows.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * 从图库选取照片
	 */
	public void gallery(View view) {
		// The picked image's URI comes back in data.getData() and goes straight to crop().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); // 通用图片格式
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从相机获取图片
	 */
	public void camera(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// With no mounted card no EXTRA_OUTPUT is set, and onActivityResult then shows a toast
			// instead of cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));

		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Uses the system crop action; the request code routes its result to the crop branch of
		// onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		/* 指定数据与类型 */
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1 by 1 forces a square selection, and outputX/outputY scale it to 250x250
		// pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		// Asks for the bitmap inside the result intent instead of a file, which the crop branch
		// relies on.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; read-only media counts as
	 * unavailable.
	 */
	private boolean hasSdcard() {
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}

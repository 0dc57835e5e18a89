/*
 * Lets the user choose a qualification photo, either taken with the camera into a new file on
 * external storage or picked from the media gallery. A 200 by 200 scaled preview is shown, and the
 * file's path is uploaded through PersonalCenterController.setApprovePortrait. Tapping the image
 * opens a bottom dialog with the two choices. onActivityResult turns the result into a file path
 * in uploadUri, which the confirm button needs before uploading. After a successful upload, the
 * main and self fragments are notified through their static handlers, if set, and the confirmation
 * screen opens.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;

import java.io.File;

import org.canson.QLConstant;
import org.canson.view.image.QLImageUtil;

/**
 * 个人认证
 * 
 */
public class PersonalApproveActivity extends Activity {

	private String token = QLConstant.token;

	private ImageView personalApprove_pic;
	private Dialog dialog;
	/**
	 * Absolute path of the file the camera was told to write to; set only when the camera option
	 * is chosen.
	 */
	private String filepath;
	private static final int CAMERA_WITH_DATA = 100;
	private static final int PHOTO_PICKED_WITH_DATA = 101;
	/**
	 * Path of the image to upload; null until a camera or gallery result has been handled, and the
	 * confirm button checks exactly that.
	 */
	private String uploadUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_approve);
		// Rebuilt while the camera was in front: the photo goes to the path given to it.
		if (savedInstanceState != null) {
			filepath = savedInstanceState.getString("filepath");
		}

		findViewById(R.id.header).findViewById(R.id.head_back)
				.setOnClickListener(new onClick());

		personalApprove_pic = (ImageView) findViewById(R.id.personalApprove_pic);

		personalApprove_pic.setOnClickListener(new onClick());
		// 确认按钮
		findViewById(R.id.approve_ensure).setOnClickListener(new onClick());

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it, a camera result that arrives after the
		// activity was recreated would find filepath null.
		outState.putString("filepath", filepath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed picks leave the preview and uploadUri unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case CAMERA_WITH_DATA:

				// The photo is read from filepath, the file handed to the camera through
				// EXTRA_OUTPUT, not from the returned intent.
				Bitmap camerabitmap = QLImageUtil.scalePicture(filepath, 200,
						200);
				personalApprove_pic.setImageBitmap(camerabitmap);
				uploadUri = filepath;
				break;
			case PHOTO_PICKED_WITH_DATA:
				uri = data.getData();
				// If the gallery URI cannot be resolved to a path, imagePath is null and uploadUri
				// becomes null too, so confirm still asks for a picture.
				String imagePath = getRealPathFromURI(
						PersonalApproveActivity.this, uri);
				Bitmap photobitmap = QLImageUtil.scalePicture(imagePath, 200,
						200);
				personalApprove_pic.setImageBitmap(photobitmap);
				uploadUri = imagePath;
				break;
			}
		}
	}

	/*
	 * 根据URI返回真实路径
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj,
				null, null, null);
		// A provider may answer with no cursor, or with one that lacks the data column; then no
		// path is found.
		if (cursor == null) {
			return null;
		}
		// An empty cursor, like a missing data column, leaves result null; every cursor that was
		// returned is closed before the method returns.
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index != -1) {
				result = cursor.getString(column_index);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Handles back, image and confirm clicks; dview holds the choice dialog layout inflated most
	 * recently.
	 */
	class onClick implements View.OnClickListener {
		View dview;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.head_back:
				finish();
				break;
			// 选择认证状态
			case R.id.personalApprove_pic:
				// A new layout and Dialog are built on every image tap, and the dialog field then
				// refers to the newest one, which both option handlers dismiss.
				dview = getLayoutInflater().inflate(
						R.layout.dialog_senioritychoose, null);
				dview.findViewById(R.id.senioritychoose1).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// When external storage is not mounted, the camera option does
								// nothing and the dialog stays open.
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									File path = Environment
											.getExternalStorageDirectory();
									if (!path.exists()) {
										path.mkdirs();
									}

									// The name comes from the current time in milliseconds, so
									// each capture gets its own file unless two fall in the same
									// millisecond.
									File f = new File(path, System
											.currentTimeMillis() + ".jpg");
									// Set before the camera starts because onActivityResult reads
									// it for CAMERA_WITH_DATA.
									filepath = f.getAbsolutePath();

									Intent it = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									it.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(f));
									startActivityForResult(it,
											CAMERA_WITH_DATA);

									dialog.dismiss();
								}

							}
						});

				dview.findViewById(R.id.senioritychoose2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent it = new Intent(
										"android.intent.action.PICK",
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

								startActivityForResult(it,
										PHOTO_PICKED_WITH_DATA);

								dialog.dismiss();
							}
						});

				// The option handlers refer to the dialog field only when clicked, by which time
				// this new dialog has been assigned to it.
				dialog = new Dialog(PersonalApproveActivity.this,
						R.style.dialog);
				dialog.setContentView(dview);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialog.show();
				break;
			case R.id.approve_ensure:
				// A null uploadUri means no photo was chosen or its path could not be resolved, so
				// nothing is uploaded.
				if (uploadUri != null) {
					
					// The loading view stays visible until the callback hides it in either branch.
					findViewById(R.id.approve_loading).setVisibility(View.VISIBLE);
					PersonalCenterController pcController = new PersonalCenterController();
					pcController.setApprovePortrait(PersonalApproveActivity.this, uploadUri, new Listener<Integer,String>(){

						@Override
						public void onCallBack(Integer status, String reply) {
							// Only a status above zero is success; otherwise a fixed
							// network-or-server error text is shown instead of the reply.
							if (status > 0) {
								findViewById(R.id.approve_loading).setVisibility(View.GONE);
								Toast.makeText(PersonalApproveActivity.this,
										reply, Toast.LENGTH_SHORT).show();
								// Each static handler is checked for null before a message is
								// sent, so only the fragments whose handler is set get the update.
								if(MainFragment.mHandler!=null){
									MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
								}
								if(SelfFragment.mhandler!=null){
									SelfFragment.mhandler.sendEmptyMessage(SelfFragment.UPDATE_DOCTOR_INFO);
								}
								
								Intent intent = new Intent(
										PersonalApproveActivity.this,PersonalApproveEnsureActivity.class);
								PersonalApproveActivity.this.startActivity(intent);
								finish();
							} else {
								findViewById(R.id.approve_loading).setVisibility(View.GONE);
								Toast.makeText(PersonalApproveActivity.this,
										"网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
							}
						}
						
					});
				}else{
					Toast.makeText(PersonalApproveActivity.this,
							"请选择要上传的资格图片", Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}

	}
}

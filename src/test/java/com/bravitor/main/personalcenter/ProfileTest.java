/*
 * Tests for the profile screen, its ten editors, the portrait and the qualification certificate.
 * setUp signs in, keeps user row 1, sets QLConstant.senioritystatus to "0" and clears the static
 * handlers on MainFragment and SelfFragment before each test. Editing goes through edit, which
 * clicks a profile row, builds the editor from the for-result intent, fills and saves it, and
 * hands the result back; reopening the profile then proves the server kept each value. Picture
 * tests play the camera by writing a JPEG to the path the capture intent names, and feed camera,
 * gallery and crop results back through receiveResult.
 */
package com.bravitor.main.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.R;
import com.bravitor.main.familydoctor.FamilyChatPicturesTest;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import org.canson.QLConstant;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, its ten editors, the portrait and the qualification certificate. */
public class ProfileTest extends BackendTest {
	private JSONObject user;

	@Before
	public void setUp() {
		signIn();
		user = backend.find("users", "id", 1);
		QLConstant.senioritystatus = "0";
		MainFragment.mHandler = null;
		SelfFragment.mhandler = null;
	}

	private PersonalDataActivity open(Intent intent) {
		PersonalDataActivity a = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
		// Waits out the initial server load; the intent may be null, as most tests pass.
		waitFor(() -> a.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Order of the ten profile rows; assertShown pairs each with the value at the same index, so
	 * callers must pass at least ten values in this order.
	 */
	private static final int[] FIELDS = { R.id.personal_name, R.id.personal_age, R.id.personal_sex,
			R.id.personal_deparment, R.id.personal_jobLevel, R.id.personal_Hospital, R.id.personal_seniority,
			R.id.personal_education, R.id.personal_schools, R.id.personal_introduction };

	private static void assertShown(Activity a, String... values) {
		for (int i = 0; i < FIELDS.length; i++)
			assertEquals(values[i], text(a, FIELDS[i]));
	}

	@Test
	public void profileShowsWhatTheServerHoldsWithThePortrait() {
		PersonalDataActivity a = open(null);
		assertEquals("华佗号:1", text(a, R.id.doctorId));
		assertShown(a, "王明", "45", "男", "全科", "主治医生", "广州市第一人民医院", "15", "硕士", "中山大学医学院",
				(String) user.get("introduction"));
		// The portrait loads separately from the text fields, so the test waits until the shown
		// bitmap is 80 pixels wide.
		waitFor(() -> portraitWidth(a) == 80);
	}

	private static int portraitWidth(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.personalData_tx)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void noServerShowsTheNetworkFailure() {
		backend.stop();
		// open waits for loading to end even with the server stopped, and the failure toast is
		// there afterwards.
		open(null);
		assertEquals("网络连接失败或服务器异常", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the editor behind the row, lets fill act on it, saves, and hands its result back. */
	private Activity edit(PersonalDataActivity data, int row, Class<? extends Activity> editor, int save,
			Consumer<Activity> fill) {
		data.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(data).getNextStartedActivityForResult();
		// Checks that the row opened the intended editor before building it from that intent.
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		Activity e = Robolectric.buildActivity(editor, started.intent).setup().get();
		fill.accept(e);
		// A save of 0 means the editor finishes on the chosen option itself, as the sex, job and
		// education editors do.
		if (save != 0)
			e.findViewById(save).performClick();
		waitFor(e::isFinishing);
		// Handing the result back is what updates the row on the profile screen.
		shadowOf(data).receiveResult(started.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		return e;
	}

	private static Consumer<Activity> type(int field, String value) {
		return e -> ((EditText) e.findViewById(field)).setText(value);
	}

	private static Consumer<Activity> tap(int choice) {
		return e -> e.findViewById(choice).performClick();
	}

	@Test
	public void eachEditorSavesItsFieldAndTheProfileShowsIt() {
		// A senioritystatus of "0" leaves the name row editable.
		PersonalDataActivity a = open(new Intent().putExtra("senioritystatus", "0"));
		edit(a, R.id.personal_name_layout, PersonalNameActivity.class, R.id.personalName_save,
				type(R.id.personalName_name, "李华"));
		edit(a, R.id.personal_age_layout, PersonalAgeActivity.class, R.id.personalAge_save, type(R.id.personalAge_age, "38"));
		// The second sex option shows "女" and is stored as "2", as checked below.
		edit(a, R.id.personal_sex_layout, PersonalSexActivity.class, 0, tap(R.id.personal_sex_layout2));
		edit(a, R.id.personal_department_layout, PersonalDeparmentActivity.class, R.id.personalDeparment_save,
				type(R.id.personalDeparment_deparment, "儿科"));
		edit(a, R.id.personal_jobLevel_layout, PersonalJobnameActivity.class, 0, tap(R.id.personal_jobname_layout2));
		edit(a, R.id.personal_hospital_layout, PersonalHospitalActivity.class, R.id.personalHospital_save,
				type(R.id.personalHospital_hospital, "社区卫生服务中心"));
		edit(a, R.id.personal_seniority_layout, PersonalSeniorityActivity.class, R.id.personalSeniority_save,
				type(R.id.personalSeniority_seniority, "12"));
		edit(a, R.id.personal_education_layout, PersonalEducationActivity.class, 0, tap(R.id.personal_Education_layout1));
		edit(a, R.id.personal_school_layout, PersonalSchoolActivity.class, R.id.personalSchool_save,
				type(R.id.personalSchool_school, "北京大学医学部"));
		edit(a, R.id.personal_introduction_layout, PersonalIntroductionActivity.class, R.id.introduction_save,
				type(R.id.introduction_content, "专注儿童常见病"));
		String[] shown = { "李华", "38", "女", "儿科", "副主任医师", "社区卫生服务中心", "12", "博士", "北京大学医学部", "专注儿童常见病" };
		assertShown(a, shown);
		assertEquals("2", user.get("sex"));
		// A fresh screen loads from the server, so matching values prove each editor saved to the
		// backend and not only to the display.
		assertShown(open(null), shown);
	}

	@Test
	public void editorsRefuseEmptyAndWrongValues() {
		Activity age = Robolectric.buildActivity(PersonalAgeActivity.class, new Intent().putExtra("age", "45")).setup().get();
		// personal_clear empties the prefilled age, so the next save meets an empty field and is
		// refused locally.
		age.findViewById(R.id.personal_clear).performClick();
		age.findViewById(R.id.personalAge_save).performClick();
		assertEquals("你未填写年龄", ShadowToast.getTextOfLatestToast());
		((EditText) age.findViewById(R.id.personalAge_age)).setText("abc");
		age.findViewById(R.id.personalAge_save).performClick();
		// "abc" is refused after a wait, and the screen stays open with the stored age unchanged.
		waitFor(() -> "请输入正确的年龄".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(age.isFinishing());
		assertEquals("45", user.get("age"));
	}

	@Test
	public void introductionCounterCountsThePrefilledText() {
		Activity e = Robolectric.buildActivity(PersonalIntroductionActivity.class,
				new Intent().putExtra("introduction", "擅长全科")).setup().get();
		// The counter shows what is left of 100 characters: "擅长全科" is 4, so 100 - 4 = 96.
		assertEquals("96", text(e, R.id.t1));
	}

	@Test
	public void introductionPasteIsCutAtTheLimit() {
		Activity e = Robolectric.buildActivity(PersonalIntroductionActivity.class,
				new Intent().putExtra("introduction", "擅长全科")).setup().get();
		// Seven characters repeated 15 times gives 105, more than the 96 left.
		String paste = "专注儿童常见病".repeat(15);
		((ClipboardManager) e.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", paste));
		EditText field = (EditText) e.findViewById(R.id.introduction_content);
		field.onTextContextMenuItem(android.R.id.paste);
		// Only the first 96 pasted characters are kept: 4 + 96 = 100, the cursor ends at 100 and
		// the counter reads 0.
		assertEquals("擅长全科" + paste.substring(0, 96), field.getText().toString());
		assertEquals(100, field.getSelectionStart());
		assertEquals("0", text(e, R.id.t1));
	}

	@Test
	public void nameIsLockedOnceCertifiedAsTheCallerSays() {
		QLConstant.senioritystatus = "1";
		// Both the static and the intent say certified, so tapping the name gives a toast and
		// starts nothing.
		PersonalDataActivity a = open(new Intent().putExtra("senioritystatus", "1"));
		a.findViewById(R.id.personal_name_layout).performClick();
		assertEquals("资格认证已通过,无法修改姓名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// brought back after the process was gone: the intent survives, QLConstant does not
		QLConstant.senioritystatus = null;
		// With QLConstant.senioritystatus null the intent extra "0" decides, and the name editor
		// opens.
		a = open(new Intent().putExtra("senioritystatus", "0"));
		a.findViewById(R.id.personal_name_layout).performClick();
		assertEquals(PersonalNameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static Bitmap bitmap(int size) {
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		return bmp;
	}

	/** Taps the screen's picture control, then the dialog's item, and returns what that started. */
	private static Intent choose(Activity a, int control, int item) {
		a.findViewById(control).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Writes a photo where the camera app was told to put it. */
	private static File photo(Intent camera) throws Exception {
		// The capture intent names the output file in EXTRA_OUTPUT; a 300-pixel red JPEG at
		// quality 90 is written there.
		File f = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(f);
		bitmap(300).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	@Test
	public void cameraPortraitIsCroppedUploadedAndShown() throws Exception {
		// Mounted storage is required for the camera; the gallery test shows the refusal without
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalDataActivity a = open(null);
		Intent camera = choose(a, R.id.personalData_tx, R.id.takePT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = photo(camera);
		// Camera data is null because the photo went to the file; the screen then starts a crop on
		// that file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop returns a 250-pixel bitmap in its "data" extra, which the screen uploads.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(250)));
		waitFor(() -> a.findViewById(R.id.approve_loading).getVisibility() == View.GONE);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		// The upload stores a new picture under the user's portraitId.
		assertNotNull(backend.picture(String.valueOf(user.get("portraitId"))));
		assertTrue((Long) user.get("portraitId") > 1000);
		// The shown portrait is 80 wide, not the 250 the crop returned.
		assertEquals(80, portraitWidth(a));
		// The temporary camera file is deleted once the portrait is uploaded.
		assertFalse(photo.exists());
	}

	@Test
	public void galleryPictureIsCroppedAndCameraNeedsTheCard() {
		PersonalDataActivity a = open(null);
		Intent pick = choose(a, R.id.personalData_tx, R.id.choosePT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		// The crop is started on the picked image's URI itself.
		assertEquals(chosen, shadowOf(a).getNextStartedActivity().getData());
		// Storage is not set mounted in this test, so the camera choice gives a toast and starts
		// nothing.
		shadowOf(a).receiveResult(choose(a, R.id.personalData_tx, R.id.takePT), Activity.RESULT_OK, null);
		assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void portraitAndCertificateUploadsSayWhenTheServerIsGone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalDataActivity a = open(null);
		// Stopped after open, so the profile has loaded and only the uploads fail.
		backend.stop();
		Intent camera = choose(a, R.id.personalData_tx, R.id.takePT);
		photo(camera);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", bitmap(250)));
		waitFor(() -> a.findViewById(R.id.approve_loading).getVisibility() == View.GONE);
		// The portrait upload and the certificate upload report the lost server with different
		// toasts.
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());

		Activity approve = Robolectric.buildActivity(PersonalApproveActivity.class).setup().get();
		// The first item of the certificate dialog starts the camera, used the same way as for the
		// portrait.
		camera = choose(approve, R.id.personalApprove_pic, R.id.senioritychoose1);
		photo(camera);
		shadowOf(approve).receiveResult(camera, Activity.RESULT_OK, null);
		approve.findViewById(R.id.approve_ensure).performClick();
		waitFor(() -> approve.findViewById(R.id.approve_loading).getVisibility() == View.GONE);
		assertEquals("网络连接失败或服务器异常", ShadowToast.getTextOfLatestToast());
		// A failed certificate upload leaves the screen open for another try.
		assertFalse(approve.isFinishing());
	}

	@Test
	public void certificateIsUploadedAndGoesToReview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(PersonalApproveActivity.class).setup().get();
		a.findViewById(R.id.approve_ensure).performClick();
		// With no picture chosen the confirm is refused locally.
		assertEquals("请选择要上传的资格图片", ShadowToast.getTextOfLatestToast());
		Intent camera = choose(a, R.id.personalApprove_pic, R.id.senioritychoose1);
		photo(camera);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		a.findViewById(R.id.approve_ensure).performClick();
		waitFor(a::isFinishing);
		assertEquals("资格证书已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals(PersonalApproveEnsureActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The int 2 boxes to Integer, so the stored status must be an Integer 2 after submitting.
		assertEquals(2, user.get("qualificationStatus"));
		// Exactly one certificate is stored for the one submission.
		assertEquals(1, backend.table("personal", "certificates").size());
	}

	/** A pictures app that answers a query with no cursor. */
	public static class NoCursor extends FamilyChatPicturesTest.Media {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}
	}

	/** A picked picture whose provider gives no cursor is no choice, and the screen stays. */
	@Test
	public void certificatePickedWithoutACursor() {
		Robolectric.buildContentProvider(NoCursor.class).create("photos");
		Activity a = Robolectric.buildActivity(PersonalApproveActivity.class).setup().get();
		shadowOf(a).receiveResult(choose(a, R.id.personalApprove_pic, R.id.senioritychoose2), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://photos/7")));
		a.findViewById(R.id.approve_ensure).performClick();
		// The pick without a cursor left no picture chosen, so confirming gives the same refusal
		// as choosing nothing.
		assertEquals("请选择要上传的资格图片", ShadowToast.getTextOfLatestToast());
	}

	/** The certificate photo still arrives when the screen was rebuilt while the camera was in front. */
	@Test
	public void certificatePhotoAfterTheScreenWasRebuilt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PersonalApproveActivity> c = Robolectric.buildActivity(PersonalApproveActivity.class).setup();
		Intent camera = choose(c.get(), R.id.personalApprove_pic, R.id.senioritychoose1);
		photo(camera);
		// recreate replaces the activity; the new one must still know where the camera wrote, or
		// the result below would upload nothing.
		Activity a = c.recreate().get();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		a.findViewById(R.id.approve_ensure).performClick();
		waitFor(a::isFinishing);
		assertEquals(1, backend.table("personal", "certificates").size());
	}
}

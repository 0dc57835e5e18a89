package com.bravitor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.MainFragmentController;
import com.bravitor.http.Listener;
import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.activity.BookManagerActivity;
import com.bravitor.main.familydoctor.FamilyDoctorActivity;
import com.bravitor.main.fragment.ImusicMainFragment;
import com.bravitor.main.information.DetailsActivity;
import com.bravitor.main.integral.IntegralActivity;
import com.bravitor.main.personalcenter.PersonalApproveActivity;
import com.bravitor.main.personalcenter.PersonalDataActivity;
import com.bravitor.main.personalcenter.PersonalInviteActivity;
import com.bravitor.main.servicechat.ServiceChatActivity;
import com.bravitor.pojo.WaitDoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部待办事项: the whole to-do list; a row opens the screen its business type names, as on the
 * home page.
 */
public class WaitDoActivity extends Activity {
	/** Typeid 0 asks for the to-do items of every type. */
	private static final int ALL_TYPES = 0;
	private List<WaitDoInfo> list = new ArrayList<WaitDoInfo>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_do);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.waitdo_listview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(WaitDoActivity.this).inflate(R.layout.main_item, null);
				((TextView) convertView.findViewById(R.id.item_text)).setText(list.get(position).getDescription());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(list.get(position));
			}
		});
		MainFragmentController.getWaitToDoList(this, ALL_TYPES, new Listener<Integer, List<WaitDoInfo>>() {
			@Override
			public void onCallBack(Integer status, List<WaitDoInfo> reply) {
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				if (status > 0) {
					list.addAll(reply);
					adapter.notifyDataSetChanged();
				} else if (status == 0) {
					Toast.makeText(WaitDoActivity.this, "暂无待办事项", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WaitDoActivity.this, "网络连接失败或服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void open(WaitDoInfo item) {
		Class<?> screen = null;
		switch (item.getBusinessType()) {
		case 1:
			startActivity(new Intent(this, DetailsActivity.class).putExtra("bbsId", String.valueOf(item.getBusinessReferId())));
			return;
		case 2:
		case 4:
		case 16:
			ImusicMainFragment.mHandler.sendEmptyMessage(ImusicMainFragment.TO_USER_CENTER);
			finish();
			return;
		case 3:
			screen = PersonalInviteActivity.class;
			break;
		case 5:
		case 6:
			screen = BookManagerActivity.class;
			break;
		case 7:
		case 9:
			screen = ServiceChatActivity.class;
			break;
		case 8:
			screen = FamilyDoctorActivity.class;
			break;
		case 10:
			screen = IntegralActivity.class;
			break;
		case 11:
		case 12:
		case 13:
			screen = BalanceActivity.class;
			break;
		case 14:
			screen = PersonalDataActivity.class;
			break;
		case 15:
			screen = PersonalApproveActivity.class;
			break;
		default:
			return;
		}
		startActivity(new Intent(this, screen));
	}
}

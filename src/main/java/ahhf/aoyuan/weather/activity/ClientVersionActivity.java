/*
 * Shows the server's version-update log in a pull-to-refresh list and also asks UpdateManager to
 * check for a newer app. initUI wires the views and then calls onRefresh with the spinner already
 * showing, so the list loads once when the screen opens. onRefresh posts to the version endpoint
 * through HttpServer with a Handler. On a reply with what 1, the JSON text is parsed into
 * UpdateInfo objects that replace infoList. ListViewAdapter reads infoList directly, so
 * notifyDataSetChanged is what makes the new entries appear.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.config.UpdateManager;
import ahhf.aoyuan.weather.entity.ParamBase;
import ahhf.aoyuan.weather.entity.UpdateInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本更新
 * 
 */
public class ClientVersionActivity extends Activity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ImageView title_left_black;// 左侧按钮
	private TextView title_center_text;// 中间文本

	private ListView listView;// 列表
	/**
	 * Shared with the inner adapter, which reads this field on every call. New data arrives by
	 * reassigning this reference, so notifyDataSetChanged must follow any reassignment.
	 */
	private List<UpdateInfo> infoList = new ArrayList<UpdateInfo>();// 数据
	private ListViewAdapter adapter;// 自定义适配器
	private SwipeRefreshLayout swipeLayout;// 下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_list);
		initUI();
	}

	protected void initUI() {
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("版本更新日志");
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.darker_gray,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		listView = (ListView) findViewById(R.id.version_list);
		adapter = new ListViewAdapter(this);
		listView.setAdapter(adapter);
		initClick();
		// Shows the spinner for the first load, which starts on the next line. onRefresh hides it
		// again when the device is offline and after the Handler gets any reply.
		swipeLayout.setRefreshing(true);
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_black:// 返回
			ClientVersionActivity.this.finish();
			break;
		default:
			break;
		}
	}

	// 监听事件
	private void initClick() {
		title_left_black.setOnClickListener(this);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onRefresh() {
		// A new Handler is made for each refresh and gets HttpServer's reply on the thread that
		// created it. what 1 carries the response text in obj, and any other value is treated as a
		// failed connection.
		Handler refresh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 加载成功
					List<UpdateInfo> infos = JSON.parseArray(msg.obj.toString(), UpdateInfo.class);
					// A null or empty parse keeps the previous list, so a blank reply leaves the
					// old entries on screen instead of clearing them.
					if (infos != null && infos.size() > 0) {
						infoList = infos;
						adapter.notifyDataSetChanged();
					}
					break;
				default:// 连接失败
					Toast.makeText(ClientVersionActivity.this, "请检查网络!", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				swipeLayout.setRefreshing(false);
			}
		};
		ParamBase info = new ParamBase();
		// When offline, no request is sent and the spinner stops at once. The update check below
		// runs in both cases.
		if (AppContext.getInstance().isNetwork()) {
			HttpServer.myPostHttpServer(this, "http://app-server.example/version/findversion", info, null,
					refresh);
		}else swipeLayout.setRefreshing(false);
		//检测服务器是否有更新
		UpdateManager.getUpdateManager().checkAppUpdate(this, true);
	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position indexes infoList directly, so getCount and this method must read the same
			// list reference.
			UpdateInfo info = infoList.get(position);
			if (convertView == null) {
				// Recycled rows are reused as they are, and only their three text fields are
				// overwritten below.
				convertView = inflater.inflate(R.layout.version_item, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.tv_ver_title);
			TextView content = (TextView) convertView
					.findViewById(R.id.tv_ver_content);
			TextView time = (TextView) convertView
					.findViewById(R.id.tv_ver_time);
			title.setText(info.getTitle());
			content.setText(info.getContent());
			time.setText(info.getCreate_time());
			return convertView;
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}

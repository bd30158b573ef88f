/*
 * Lists submitted feedback from the findsuggest endpoint in a list with pull-to-refresh and
 * load-more, and the title's edit icon opens UserOpinionActivity. initUI wires the list and calls
 * onLoadMore to fetch the first page. Both requests post a ParamWeather with a page number and
 * handle the reply in a Handler: a refresh swaps in page 1, while load-more appends and moves page
 * forward. onLoad then stops the header or footer, stamps the refresh time and notifies the
 * adapter, which reads oprList afresh on each call.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.OpinionItem;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.MyTool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListRView;

public class UserOpinionListActivity extends Activity implements View.OnClickListener, XListRView.IXListViewListener{

	private TextView title_center_text;

	private ImageView title_left_black,title_right_setting;

	private XListRView mListView; 
	
	private OprListAdapter mAdapter;
	
	private List<OpinionItem> oprList = new ArrayList<OpinionItem>();
	
	/**
	 * Next page to request. onLoadMore sends it and advances it, rolling it back when nothing
	 * comes back or the request fails.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_list);
		initUI();
	}

	protected void initUI() {
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("用户反馈列表");
		
		title_right_setting = (ImageView) findViewById(R.id.title_right_setting);
		title_right_setting.setVisibility(View.VISIBLE);
		title_right_setting.setImageResource(R.drawable.item_edit);
		
		mListView = (XListRView) findViewById(R.id.opinion_list);
		mListView.setPullLoadEnable(true);
		mAdapter = new OprListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		initClick();
		
		// The first page comes through load-more: page 1 is sent and page becomes 2.
		onLoadMore();
	}

	private void initClick() {

		title_left_black.setOnClickListener(this);
		title_right_setting.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_black:
			finish();
			break;
		case R.id.title_right_setting:
			startActivity(new Intent(this,UserOpinionActivity.class));
			break;
		default:
			break;
		}
	}
	
	// 下拉刷新和上拉加载
	private void onLoad(int type) {
		// type 1 closes the pull-to-refresh header; any other value closes the load-more footer.
		if(type == 1)
			mListView.stopRefresh();
		else
			mListView.stopLoadMore();
		
		mListView.setRefreshTime(MyTool.newDateHH());
		// Runs after every reply, failures included. Because the adapter reads the oprList field
		// on each call, a list reassigned in onRefresh shows up from here.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		Handler refresh = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The reply's text is parsed as a JSON array of OpinionItem.
					List<OpinionItem> oprs = JSON.parseArray(msg.obj.toString(), OpinionItem.class);
					// An empty or null result keeps the current list and page untouched.
					if (oprs != null && oprs.size() > 0) {
						oprList.clear();
						// The field now points at the new list. The old list is emptied first, but
						// only the new one is displayed from now on.
						oprList = oprs;
						// Page 1 is already loaded, so the next load-more asks for page 2.
						page = 2;
					}
					break;

				default:
					Toast.makeText(UserOpinionListActivity.this, "请检查网络!", Toast.LENGTH_SHORT).show();
					break;
				}
				onLoad(1);
			}
		};
		ParamWeather info = new ParamWeather();
		info.setPage("1");
		// When offline, no request is made and only the header is closed.
		if(AppContext.getInstance().isNetwork()){
			HttpServer.myPostHttpServer(this, "http://weather.example/version/findsuggest",info,null, refresh);
		}else{
			onLoad(1);
		}
	}

	@Override
	public void onLoadMore() {
		Handler loadMore = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					List<OpinionItem> oprs = JSON.parseArray(msg.obj.toString(), OpinionItem.class);
					if (oprs != null && oprs.size() > 0) {
						oprList.addAll(oprs);
					}else{
						page--;
					}
					break;

				default:
					// The request failed: the page is undone as well.
					page--;
					Toast.makeText(UserOpinionListActivity.this, "请检查网络!", Toast.LENGTH_SHORT).show();
					break;
				}
				onLoad(2);
			}
		};
		ParamWeather info = new ParamWeather();
		// Sends the current page, then moves forward. For example, with page 1, "1" is sent and
		// page becomes 2; an empty or failed reply sets it back to 1.
		info.setPage(page++ +"");
		if(AppContext.getInstance().isNetwork()){
			HttpServer.myPostHttpServer(this, "http://weather.example/version/findsuggest",info,null, loadMore);
		}else{
			// No request was sent, so the advance is undone.
			page--;
			onLoad(2);
		}
		
	}
	
	// 列表adapter
	class OprListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return oprList.size();
		}

		@Override
		public Object getItem(int position) {
			return oprList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserOpinionListActivity.this).inflate(
						R.layout.opinion_item, parent, false);

				holder.content = (TextView) convertView.findViewById(R.id.tv_opr_content);
				holder.time = (TextView) convertView.findViewById(R.id.tv_opr_time);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			OpinionItem item = oprList.get(position);
			// A name becomes a prefix: name A with content B reads "A:B", and a null name shows
			// just "B".
			holder.content.setText((item.getName()==null?"":item.getName()+":")+item.getContent());
			holder.time.setText(item.getTime());

			return convertView;
		}

		// view holder
		private class ViewHolder {
			TextView content, time;
		}

	}
}

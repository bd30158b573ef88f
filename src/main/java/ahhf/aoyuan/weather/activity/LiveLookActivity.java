/*
 * Shows a paged, pull-to-refresh list of published live-scene photos fetched as JSON from the
 * server, and opens a detail screen for a tapped photo. onRefresh, onLoadMore and init all go
 * through AddItemToContainer, which starts a ContentTask. The task downloads and parses one page
 * in the background, then adds the items to the shared static mInfos list through StaggeredAdapter
 * on the main thread. currentPage holds the last page requested and is stepped back when a load
 * fails or is refused, so the next load more asks for the same page again. The scroll panel shows
 * the list position on a clock face.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.PublishImgInfo;
import ahhf.aoyuan.weather.entity.ServerData;
import ahhf.aoyuan.weather.ui.Clock;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.LiveHelper;
import ahhf.aoyuan.weather.util.StrKit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 本类 :实景浏览
 * 
 * @file : LiveLookActivity.java
 */
public class LiveLookActivity extends FragmentActivity implements XListView.IXListViewListener, XListView.OnPositionChangedListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Static, so the list can be reached by class name from outside this activity instance.
	 */
	public static LinkedList<PublishImgInfo> mInfos;
	/**
	 * 1-based number of the last page requested: load more raises it before the request, and
	 * failed or refused loads lower it again.
	 */
	private int currentPage = 1;
	/**
	 * This placeholder task is never executed, so its status stays PENDING and the first
	 * AddItemToContainer call passes the RUNNING check.
	 */
	private ContentTask task = new ContentTask(this, 2);
	/**
	 * Sent to the server as the type query value and used to pick the title: 1 gives the general
	 * view, any other value the logged-in user's own photos.
	 */
	private int utype = 1;
	private TextView title_center_text;
	private ImageView title_left_black;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_live);
		utype = getIntent().getIntExtra("type", 1);
		// Cleared here and recreated by the StaggeredAdapter constructor during init, so each new
		// screen starts with an empty list.
		mInfos=null;
		init();
	}
	/**初始化*/
	public void init(){
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		if(utype==1){
			title_center_text.setText("查看实景");
		}else{
			title_left_black = (ImageView) findViewById(R.id.title_left_black);
			title_left_black.setVisibility(View.VISIBLE);
			// Reads the nickname through AppContext's user, so this branch expects a user to be
			// set.
			title_center_text.setText(AppContext.getInstance().user.getUsr_nickname() + "的实景");
			title_left_black.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mAdapterView = (XListView) findViewById(R.id.look_live_list);
		// Enabling pull-load is what makes the list call onLoadMore when the user drags past the
		// bottom.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);	
		mAdapterView.setCacheColorHint(0);
		mAdapterView.setOnPositionChangedListener(this);
		mAdapter = new StaggeredAdapter(LiveLookActivity.this,mAdapterView);

		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LiveLookActivity.this,LiveImageDesc.class);
				Bundle bundle = new Bundle();
				// The click position runs one ahead of the mInfos index, so position 1 opens entry
				// 0.
				bundle.putInt("index", position-1);
				intent.putExtras(bundle);
				startActivity(intent);
				L.e("TAG", "点击元素:"+position);
			}
		});
		// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory; images are cached
		// in memory and on disk, with fallback drawables for an empty URI or a failed load.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The first page is requested as type 2, so its results are appended and the load-more
		// footer is stopped.
		AddItemToContainer(currentPage, 2);
	

}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 刷新
	@Override
	public void onRefresh() {
		// Resets to page 1 and clears the list before the request, so stale rows vanish at once;
		// type 1 also cancels any load still running.
		currentPage = 1;
		mInfos.clear();
		mAdapter.notifyDataSetChanged();
		AddItemToContainer(this.currentPage, 1);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Raises the page before requesting it; a refused start or a failed fetch steps it back.
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * 发送请求
	 * 
	 * @param pageindex
	 * @param type
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// A refresh cancels the page still loading; a load more while one runs is undone.
		if (type == 1)
			task.cancel(false);
		// Example: pressing load more on page 2 while that page is still loading raises
		// currentPage to 3, fails this check, and the else branch puts it back to 2 without a
		// request.
		if (type == 1 || task.getStatus() != AsyncTask.Status.RUNNING) {
			// The page and view type go in the query, and the user id is added only when someone
			// is logged in.
			String url = "http://api.weather.example/publish/findImg/?page=" + pageindex + "&type="+utype;
			if(AppContext.getInstance().isLogin)
			url+="&uid="+AppContext.getInstance().user.getId();
			Log.d("MainActivity", "current url:" + url);
			// A fresh task is needed each time because an AsyncTask instance can be executed only
			// once.
			task = new ContentTask(this, type);
			task.execute(url);
		} else {
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}

	/**
	 * 内容获取类
	 *
	 *
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<PublishImgInfo>> {

		private Context mContext;
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected List<PublishImgInfo> doInBackground(String... params) {
			// Stays null only if parseNewsJSON throws, since parseNewsJSON otherwise always
			// returns a list.
			List<PublishImgInfo> infos = null;
			try {
				infos = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return infos;
		}

		@Override
		protected void onPostExecute(List<PublishImgInfo> result) {
			// Runs only for tasks that were not cancelled; a refresh stops the header spinner and
			// an append stops the footer.
			if (mType == 1) {
				// addItemTop appends to the end just like addItemLast; onRefresh already emptied
				// the list, so the new page fills it from the start.
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onCancelled() {
			mAdapterView.stopLoadMore();
		}

		@Override
		protected void onPreExecute() {
		}

		// 调用同步工具类
		public List<PublishImgInfo> parseNewsJSON(String url) throws IOException {
			// Returned even on failure, so callers get an empty list rather than null.
			List<PublishImgInfo> infos = new ArrayList<PublishImgInfo>();
			if (LiveHelper.checkConnection(LiveLookActivity.this)) {
				try {
					String json = LiveHelper.getStringFromUrl(url);
					if (StrKit.notBlank(json)) {
						ServerData info = JSON.parseObject(json, ServerData.class);
						// A false status means no data for this page, so the page number is
						// stepped back.
						if (info.isStatus()) {
							json = info.getData();
							List<PublishImgInfo> imgs = JSON.parseArray(json, PublishImgInfo.class);
							infos.addAll(imgs);
						} else if (!isCancelled()) {
							// A cancelled task has been replaced by a refresh that reset the page
							// to 1, so it must not lower that value.
							currentPage--;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (!isCancelled())
						currentPage--;
				}
			} else if (!isCancelled()) {
				currentPage--;
			}
			return infos;
		}

	}

	/**
	 * 瀑布流Adapter
	 *
	 *
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context,XListView xListView) {
			mContext = context;
			mListView = xListView;
			mInfos = new LinkedList<PublishImgInfo>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PublishImgInfo info = mInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_info_list,null);

				// Each row's child views are looked up once and kept in a ViewHolder tag, so
				// recycled rows skip findViewById.
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.totalView = (TextView)convertView.findViewById(R.id.news_total);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.totalView.setText(info.getPe_praise());
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Example: phenomenon name "雾", with no level and no description, gives "现象:雾,等级:无"; a
			// description, when present, goes on a second line.
			holder.contentView.setText("现象:" + info.getWp_name()
					+ ",等级:" + (info.getWl_name() == null?"无":info.getWl_name())
					+ ((info.getPe_desc() != null)?("\n"+info.getPe_desc()):""));
			// The image URL is built from the record id, and loading, caching and fallbacks follow
			// options.
			imageLoader.displayImage("http://api.weather.example/img/"+info.getId(), holder.imageView,
					options);
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every id is 0, so item clicks rely on the position alone.
			return 0;
		}

		public void addItemLast(List<PublishImgInfo> datas) {
			mInfos.addAll(datas);
		}

		public void addItemTop(List<PublishImgInfo> datas) {
			mInfos.addAll(datas);
		}

		class ViewHolder {
			TextView contentView;
			ImageView imageView;
			TextView totalView;
		}
	}

	@Override
	public void onPositionChanged(XListView listView, int position,
			View scrollBarPanel) {
		Clock analogClockObj = (Clock)scrollBarPanel.findViewById(R.id.analogClockScroller);
		TextView tv = (TextView) scrollBarPanel.findViewById(R.id.timeTextView);
		tv.setText(""+position);
		Time timeObj = new Time();
		analogClockObj.setSecondHandVisibility(false);
		analogClockObj.setVisibility(View.VISIBLE);
		// Time.set takes second, minute, hour, day, month and year, so position 10 shows 05:10:13
		// with the second hand hidden.
		timeObj.set(position+3, position, 5, 0, 0, 0);
		analogClockObj.onTimeChanged(timeObj);
		L.d("TAGXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX"+position);
	}
}

/*
 * Shows the logged-in user's live-scene images in a list with pull-to-refresh and load-more,
 * fetching one page at a time. onCreate clears the static mInfos, and init wires the list and a
 * StaggeredAdapter, whose constructor creates a fresh mInfos, then requests page 1. onRefresh and
 * onLoadMore both go through AddItemToContainer, which starts a ContentTask to download and parse
 * a page in the background; the task then adds the items to mInfos on the main thread. currentPage
 * is shared by the activity and the task, and the task rolls it back when a page fails.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.PublishImgInfo;
import ahhf.aoyuan.weather.entity.ServerData;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.LiveHelper;
import ahhf.aoyuan.weather.util.StrKit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public class UserLiveActivity extends FragmentActivity implements XListView.IXListViewListener {

	private DisplayImageOptions options;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Public and static, so it outlives this activity. onCreate sets it to null and the
	 * StaggeredAdapter constructor replaces it, so the adapter must exist before any getView,
	 * onRefresh or onPostExecute touches it.
	 */
	public static LinkedList<PublishImgInfo> mInfos;

	private TextView title_center_text;

	private ImageView title_left_black;

	private XListView mAdapterView = null;

	private StaggeredAdapter mAdapter = null;

	/** 当前页数 */
	private int currentPage = 1;

	/**
	 * Never executed. It only gives AddItemToContainer a task to cancel and query on the first
	 * call; its status is PENDING, so the first load-more passes the RUNNING check.
	 */
	private ContentTask task = new ContentTask(this, 2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_live);
		// Cleared before init, so the adapter constructor installs an empty list instead of
		// showing entries left by an earlier instance.
		UserLiveActivity.mInfos = null;
		init();
	}

	public void init() {

		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_center_text.setText(AppContext.getInstance().user.getUsr_nickname()+"的实景");
		title_left_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapterView = (XListView) findViewById(R.id.look_live_list);
		mAdapterView.setPullLoadEnable(true);
		
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(this, mAdapterView);
		mAdapterView.setAdapter(mAdapter);

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(UserLiveActivity.this, LiveImageDesc.class);
				Bundle bundle = new Bundle();
				// The clicked position is one ahead of the index into mInfos, so position 1 is
				// sent as index 0. Type 2 goes with it to the detail screen.
				bundle.putInt("index", position - 1);
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				
				L.e("TAG", "点击元素:" + position);
			}
		});

		// Rows with no URI or a failed download show a placeholder drawable. RGB_565 stores 2
		// bytes per pixel instead of 4, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The first page is loaded as type 2 (append), so the list's footer is the one stopped
		// when the page arrives.
		AddItemToContainer(currentPage, 2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Reports every menu item as handled without doing anything.
	 */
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

	/**
	 * Holds no list of its own and reads the static mInfos on every call. Changing mInfos and then
	 * calling notifyDataSetChanged is how the rows get updated.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;

		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mListView = xListView;
			mInfos = new LinkedList<PublishImgInfo>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PublishImgInfo item = mInfos.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_info_list, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.totalView = (TextView) convertView.findViewById(R.id.news_total);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.totalView.setText(item.getPe_praise());
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Missing level and description are handled: a row with name X, no level and no
			// description reads "现象:X,等级:无", and a description, when present, goes on a second
			// line.
			holder.contentView.setText("现象:"+item.getWp_name()+",等级:"+(item.getWl_name()==null?"无":item.getWl_name())+(item.getPe_desc()!=null?"\n"+item.getPe_desc():""));
			// Each image URL ends in the item's id, and the options set up in init apply
			// placeholders and caching.
			imageLoader.displayImage("http://weather.example/img/"+item.getId(), holder.imageView, options);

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
			return 0;
		}

		public void addItemLast(List<PublishImgInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Also appends to the end. After onRefresh has emptied mInfos, this fills the list from
		 * nothing.
		 */
		public void addItemTop(List<PublishImgInfo> datas) {
			mInfos.addAll(datas);
		}

		class ViewHolder {
			ImageView imageView;
			TextView contentView;
			TextView totalView;
		}
	}

	/**
	 * 异步处理工具
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<PublishImgInfo>> {

		private Context mContext;

		/** 1. 表示刷新，2. 表示加载 */
		private int mType = 1;

		/**
		 * type decides how onPostExecute merges the page: 1 for a refresh (stop the header), 2 for
		 * load-more (stop the footer).
		 */
		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected List<PublishImgInfo> doInBackground(String... params) {
			List<PublishImgInfo> result = null;
			try {
				// params[0] is the page URL built by AddItemToContainer.
				result = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<PublishImgInfo> result) {

			// AsyncTask calls this on the main thread and only for tasks that were not cancelled.
			// A load-more cancelled by a refresh goes to onCancelled instead, so its page is never
			// merged into the list.
			if (mType == 1) {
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
			// A load-more cancelled by a refresh still shows its footer spinner, so it is stopped
			// here.
			mAdapterView.stopLoadMore();
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * 解析实景图片列表，请求失败时回退页数
		 */
		public List<PublishImgInfo> parseNewsJSON(String url) throws IOException {

			List<PublishImgInfo> imgList = new ArrayList<PublishImgInfo>();

			// An empty list comes back when offline, on a failure or a blank body. A failure or no
			// connection rolls currentPage back, unless a refresh cancelled this task.
			if (LiveHelper.checkConnection(UserLiveActivity.this)) {
				try {
					String jsonString = LiveHelper.getStringFromUrl(url);
					if (StrKit.notBlank(jsonString)) {
						ServerData info = JSON.parseObject(jsonString, ServerData.class);
						// A false status is the server's failure answer and is treated like a
						// failed request.
						if (info.isStatus()) {
							String jsonData = info.getData();
							// The data field holds the image array as a JSON string, which is
							// parsed in a second step.
							List<PublishImgInfo> data = JSON.parseArray(jsonData, PublishImgInfo.class);
							imgList.addAll(data);
						} else {
							if (!isCancelled())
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

			return imgList;
		}

	}

	// 下拉刷新和上拉加载
	@Override
	public void onRefresh() {
		// Restarts at page 1 and empties the list before the request, so the rows vanish until the
		// first page returns.
		currentPage = 1;
		UserLiveActivity.mInfos.clear();
		mAdapter.notifyDataSetChanged();
		AddItemToContainer(currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Advances before the request. A failed request, or one not started, rolls it back.
		currentPage++;
		AddItemToContainer(currentPage, 2);
	}

	/**
	 * type 1 is a refresh and type 2 is a load-more. For example, with currentPage at 3,
	 * onLoadMore makes it 4; if a task is still running, the else branch drops it back to 3 and
	 * closes the footer.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// A refresh cancels the page still loading; a load more starts only when the task field is
		// not RUNNING, else it is undone.
		if (type == 1)
			task.cancel(false);
		if (type == 1 || task.getStatus() != AsyncTask.Status.RUNNING) {
			// Page 2 while logged out gives "...findImg/?page=2&type=2". When logged in, the
			// user's id is added as uid.
			String url = "http://weather.example/publish/findImg/?page=" + pageindex + "&type=2";
			if(AppContext.getInstance().isLogin)
				url += "&uid=" + AppContext.getInstance().user.getId();
			Log.d("MainActivity", "current url:" + url);
			// A new task is created for every request because an AsyncTask can be executed only
			// once.
			task = new ContentTask(this, type);
			task.execute(url);
		} else {
			currentPage--;
			mAdapterView.stopLoadMore();
		}
	}
}

/*
 * Full-screen pager over a list of published report images, letting the user swipe through, like
 * and rotate each picture. onCreate does not copy the list: it takes the static mInfos of
 * LiveLookActivity when the intent's type is 1, or of UserLiveActivity otherwise, and opens at the
 * intent's index. Each page loads its picture through Universal Image Loader and keeps the decoded
 * bitmap on its PublishImgInfo. The activity-wide loadedImg holds the bitmap of the page in view;
 * onPageSelected sets it, or the current page's load callback does. The rotate button turns
 * loadedImg, and the like button sends a praise request and marks the item as liked.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.PublishImgInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.ui.HackyViewPager;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.way.indicator.CirclePageIndicator;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class LiveImageDesc extends Activity implements View.OnClickListener{
	
	private ImageLoader imageLoader = ImageLoader.getInstance();  
	 private List<PublishImgInfo> mInfos; 
	private HackyViewPager show_image_pager;
	private CirclePageIndicator bottom_inIndicator;
	private DisplayImageOptions options;
	/**
	 * index is the starting page and utype picks the source list. Each falls back to its default
	 * when the intent lacks that extra.
	 */
	private int index = 0,utype=1;
	/**
	 * Bitmap of the page in view that rotate acts on. It is null until that page's image has
	 * loaded, and each rotation replaces it, so turns add up.
	 */
	private Bitmap loadedImg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		// RGB_565 uses two bytes per pixel. Images are cached on disk and fade in over 300 ms, and
		// empty URIs and failed loads show placeholder drawables.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		utype = getIntent().getIntExtra("type", 1);
		index = getIntent().getIntExtra("index", 0);
		// For example, type 1 with index 3 opens LiveLookActivity's list at its fourth image.
		if(utype==1){
			mInfos = LiveLookActivity.mInfos;
		}else{
			mInfos = UserLiveActivity.mInfos;
		}
		show_image_pager = (HackyViewPager) findViewById(R.id.show_image_pager);
		show_image_pager.setAdapter(new ImagePagerAdapter());
		bottom_inIndicator = (CirclePageIndicator) findViewById(R.id.bottom_indicator);
		bottom_inIndicator.setViewPager(show_image_pager);
		show_image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Picks up the bitmap stored on the item. It is null if that page has not finished
				// loading; onLoadingComplete sets it then.
				loadedImg = mInfos.get(position).getLoadedImg();
			}
		});
		// Selecting the starting item does not fire onPageSelected, so loadedImg for the first
		// page is set in onLoadingComplete, as for any page shown before its image loaded.
		show_image_pager.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();
		ImagePagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page is removed when the pager destroys it. Its bitmap stays on the PublishImgInfo
			// item, so onPageSelected can still hand it to rotate when the page comes back.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching (false) because the view is added explicitly at the end
			// of this method.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			L.e("TAG", "正在创建:"+position);
			final PublishImgInfo info = mInfos.get(position);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.photoView_item_pager_image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progressBar_loading);
			TextView img_desc = (TextView) imageLayout.findViewById(R.id.image_title);
			final ImageView hot_love = (ImageView) imageLayout.findViewById(R.id.look_live_love);
			final ImageView img_rotate = (ImageView) imageLayout.findViewById(R.id.img_rotate);
			hot_love.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppContext.getInstance().isLogin&&AppContext.getInstance().isNetwork()) {
					    // A null or "0" upraise counts as not liked. No Handler is passed, so the
					    // reply is not read: the item is marked "1" locally right after sending,
					    // and any later tap in this session is refused.
					    if(info.getUpraise()==null||info.getUpraise().equals("0")){
					    	hot_love.setImageResource(R.drawable.sns_praised);
					    	ParamWeather pw = new ParamWeather();
					    	pw.setUsr_id(AppContext.getInstance().user.getId()+"");
					    	pw.setPe_id(info.getPe_id()+"");
					    	pw.setPr_id(info.getId()+"");
					    	HttpServer.myPostHttpServer(LiveImageDesc.this, "http://app-server.example/publish/praise", pw, null, null);
							info.setUpraise("1");
							Utils.showToast(LiveImageDesc.this, "点赞成功!");
					    }else{
					    	Utils.showToast(LiveImageDesc.this, "不能重复点赞哦!");
					    }
					} else {
						Utils.showToast(LiveImageDesc.this, "你还没登录,不能点赞!");
					}
				}
			});
			img_rotate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts on the activity-wide loadedImg. A 90-degree matrix swaps the sides, so
					// a 640x480 image becomes 480x640, and the rotated copy replaces loadedImg so
					// each tap adds another 90 degrees.
					if(loadedImg!=null){
						Log.e("TAG", "点击点前图片!");
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						Bitmap dstbmp = Bitmap.createBitmap(loadedImg, 0, 0, loadedImg.getWidth(), loadedImg.getHeight(), matrix, true);
						Log.e("TAG", "dstbmp width:"+dstbmp.getWidth()+", height:"+dstbmp.getHeight());
						loadedImg = dstbmp;
	                    imageView.setImageBitmap(loadedImg);
					}
				}
			});
			L.d("TAG", "是否点赞过:"+info.getUpraise());
			// Any non-null value other than "0" shows the filled heart, the same rule the click
			// handler uses.
			if (info.getUpraise()!=null&&!info.getUpraise().equals("0")) {
				hot_love.setImageResource(R.drawable.sns_praised);
			} else {
				hot_love.setImageResource(R.drawable.no_praise_heart);
			}
			// For example, with phenomenon name X, no level and no description, the caption reads
			// 现象:X,等级:无 on a single line.
			img_desc.setText("现象:"+info.getWp_name()+",等级:"+(info.getWl_name()==null?"无":info.getWl_name())
					+(info.getPe_desc()!=null?"\n"+info.getPe_desc():""));
			// The image URL is built from the item's id. The callbacks below show and hide this
			// page's spinner.
			imageLoader.displayImage("http://app-server.example/img/"+info.getId(), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Each failure type maps to a Chinese message, which a toast shows before the
					// spinner is hidden.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "输入/输出错误";
						break;
					case DECODING_ERROR:
						message = "图像不能被解码";
						break;
					case NETWORK_DENIED:
						message = "下载被拒";
						break;
					case OUT_OF_MEMORY:
						message = "内存溢出错误";
						break;
					case UNKNOWN:
						message = "未知错误";
						break;
					default:
						break;
					}
					Toast.makeText(LiveImageDesc.this, message, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					// Only the page being shown gives rotate its bitmap. Others get it through
					// onPageSelected.
					if(position == show_image_pager.getCurrentItem()) loadedImg = loadedImage; 
					// Kept on the item so onPageSelected can give it to rotate later without
					// loading the image again.
					mInfos.get(position).setLoadedImg(loadedImage);
				}
			});
			// The page view is added and also returned as the page key, which isViewFromObject
			// compares against.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object is the page view itself, so each page matches only its own view.
			return view.equals(object);
		}

		/**
		 * Nothing is saved or restored here. On recreation the pager is rebuilt from mInfos and
		 * the intent.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/**
	 * 销毁bitmap
	 */
	public void destoryBitmap(Bitmap bitmap) {
		// Recycles only a bitmap that is non-null and not yet recycled, then asks for garbage
		// collection. Any exception is logged instead of thrown.
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			System.gc();
		} catch (Exception e) {
			Log.e("TAG", e.toString(), e);
		}
	}
}

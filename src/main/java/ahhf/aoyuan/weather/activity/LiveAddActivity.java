/*
 * Collects a live-scene report. Three pager pages fill the shared ParamPublish held in AppContext,
 * and the activity itself gathers up to three photos from the camera or the gallery. Each picked
 * image is shrunk to a JPEG thumbnail under AppFileUtils.Path, and its path is appended to photos;
 * the size of that list also picks the next ImageView slot. submit() checks login and that at
 * least one photo exists, fills the user id, place text and time into pub, then posts pub as JSON
 * plus one file part per photo. A what==1 reply clears the form.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamPublish;
import ahhf.aoyuan.weather.fragment.AddLiveDescFragment;
import ahhf.aoyuan.weather.fragment.AddLiveFactorFragment;
import ahhf.aoyuan.weather.fragment.AddLivePhenomenonFragment;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.ImageUtils;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.MyTool;
import ahhf.aoyuan.weather.util.StrKit;
import ahhf.aoyuan.weather.util.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类 :上报实景。三页(现象、要素、描述)填写AppContext里的pub,再加上地点和至多三张图片一起提交
 *
 * @file : LiveAddActivity.java
 */
public class LiveAddActivity extends FragmentActivity implements View.OnClickListener {

	private static final int PHOTO_CAMERA = 111; // 相机
	private static final int PHOTO_GALLERY = 112; // 相册
	/**
	 * Caps the photo count: both add buttons and addPhoto refuse once photos.size() reaches it.
	 * imgs is sized by it, but initUI fills exactly three slots, so changing the value needs
	 * matching views.
	 */
	private static final int MAX_PHOTO = 3;

	/** 气象类型(1-4),页面里只列出这一类的现象 */
	public static String type;

	public FragmentPagerAdapter mViewPagerAdapter;

	private AddLivePhenomenonFragment fPhenomenon;
	private AddLiveFactorFragment fFactor;
	private AddLiveDescFragment fDesc;

	private ViewPager mViewPager;
	private RadioGroup mRadio;
	private ImageView[] imgs = new ImageView[MAX_PHOTO];

	/** 相机拍照写入的文件 */
	private String cameraPath = AppFileUtils.Path + "live.jpg";
	/** 要上传的缩略图 */
	private List<String> photos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// type and a fresh pub are set before super.onCreate, so any fragment the framework
		// restores there already sees this report's type and an empty pub.
		type = getIntent().getStringExtra("type");
		AppContext.getInstance().pub = new ParamPublish();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_live);
		initUI();
	}

	private void initUI() {
		TextView title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("上报实景");
		ImageView title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_left_black.setOnClickListener(this);

		imgs[0] = (ImageView) findViewById(R.id.add_live_img_1);
		imgs[1] = (ImageView) findViewById(R.id.add_live_img_2);
		imgs[2] = (ImageView) findViewById(R.id.add_live_img_3);
		findViewById(R.id.add_live_img_btn_add).setOnClickListener(this);
		findViewById(R.id.add_live_img_btn_select).setOnClickListener(this);
		findViewById(R.id.add_live_button_ok).setOnClickListener(this);

		fPhenomenon = new AddLivePhenomenonFragment();
		fFactor = new AddLiveFactorFragment();
		fDesc = new AddLiveDescFragment();
		// getItem hands back the same three prebuilt fragment instances, which is what lets
		// clear() cast getItem(0) back to the phenomenon page. Any position from 2 up falls to
		// fDesc.
		mViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return fPhenomenon;
				case 1:
					return fFactor;
				default:
					return fDesc;
				}
			}

			@Override
			public int getCount() {
				return 3;
			}
		};

		mViewPager = (ViewPager) findViewById(R.id.viewpager_add_live);
		// With three pages and a limit of 2, every page stays alive, so what was entered on one
		// page is not dropped while another is shown.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mViewPagerAdapter);

		mRadio = (RadioGroup) findViewById(R.id.add_live_radio);
		// Checked before the listener is attached, so this first check does not call
		// setCurrentItem.
		mRadio.check(R.id.add_live_table_1);
		// Tabs and pages drive each other. RadioGroup.check does nothing for the id that is
		// already checked, so a swipe that checks its own tab and the resulting setCurrentItem to
		// the same page end there.
		mRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.add_live_table_1:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.add_live_table_2:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.add_live_table_3:
					mViewPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Indexed by page position 0..2, matching getCount.
				int[] ids = { R.id.add_live_table_1, R.id.add_live_table_2, R.id.add_live_table_3 };
				mRadio.check(ids[position]);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_black:
			finish();
			break;
		case R.id.add_live_img_btn_add:// 拍照
			if (photos.size() >= MAX_PHOTO) {
				Utils.showToast(this, "最多添加三张图片!");
				break;
			}
			// The directory must exist for the camera app to write cameraPath.
			new File(AppFileUtils.Path).mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes full size to one fixed file that is overwritten on each shot.
			// addPhoto copies it into a numbered thumbnail, so a later shot does not replace an
			// earlier photo.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			startActivityForResult(intent, PHOTO_CAMERA);
			break;
		case R.id.add_live_img_btn_select:// 相册
			if (photos.size() >= MAX_PHOTO) {
				Utils.showToast(this, "最多添加三张图片!");
				break;
			}
			Intent gIntent = new Intent();
			gIntent.setType("image/*");
			gIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(gIntent, PHOTO_GALLERY);
			break;
		case R.id.add_live_button_ok:// 提交
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot leaves photos unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == PHOTO_CAMERA) {
			addPhoto(cameraPath);
		} else if (requestCode == PHOTO_GALLERY && data != null && data.getData() != null) {
			String path = uri2filePath(data.getData());
			if (StrKit.notBlank(path)) {
				addPhoto(path);
			}
		}
	}

	/**
	 * 生成缩略图,放进下一个空位
	 */
	private void addPhoto(String src) {
		// n is both the thumbnail file index and the ImageView slot. For example, with two photos
		// already added, the third goes to live_2.jpg and imgs[2].
		int n = photos.size();
		if (n >= MAX_PHOTO) {
			return;
		}
		String dst = AppFileUtils.Path + "live_" + n + ".jpg";
		try {
			// The long side is reduced to at most 600 px at JPEG quality 80. On failure a toast is
			// shown and photos is not changed.
			ImageUtils.createImageThumbnail(this, src, dst, 600, 80);
		} catch (IOException e) {
			e.printStackTrace();
			Utils.showToast(this, "图片读取失败!");
			return;
		}
		photos.add(dst);
		// This is a 100x100 preview. loadImgThumbnail can return null, which leaves the slot blank
		// even though the photo counts.
		imgs[n].setImageBitmap(ImageUtils.loadImgThumbnail(dst, 100, 100));
	}

	/**
	 * 按媒体库DATA列查出图片路径
	 */
	private String uri2filePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Returns null when there is no cursor or no row. getColumnIndexOrThrow throws if the
		// provider has no DATA column.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	}

	private void submit() {
		if (!AppContext.getInstance().isLogin) {
			Utils.showToast(this, "请先登录!");
			return;
		}
		if (photos.size() == 0) {
			Utils.showToast(this, "请至少添加一张图片!");
			return;
		}
		ParamPublish pub = AppContext.getInstance().pub;
		// The numeric id is turned into a string by concatenating it with "".
		pub.setUsr_id(AppContext.getInstance().user.getId() + "");
		EditText address = (EditText) findViewById(R.id.add_live_locahost_content);
		// The place text typed on this screen is stored in pe_desc.
		if (address != null) {
			pub.setPe_desc(address.getText().toString());
		}
		pub.setPe_time(MyTool.newDateHH());

		RequestParams params = new RequestParams();
		// The whole pub goes as JSON under "v". Files follow as img0, img1, … in the order they
		// were added.
		params.put("v", JSON.toJSONString(pub));
		try {
			for (int i = 0; i < photos.size(); i++) {
				// A thumbnail file that has disappeared raises FileNotFoundException, and the
				// request is abandoned before anything is sent.
				params.put("img" + i, new File(photos.get(i)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Utils.showToast(this, "图片读取失败!");
			return;
		}
		L.d("TAG", "上报实景:" + JSON.toJSONString(pub));
		// Shows the progress text while posting. The reply arrives at handler below.
		HttpServer.myPostParamsHttp(this, "http://api.weather.example/publish/add", params,
				"正在提交", handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 counts as success. Any other value shows failure and keeps the form
			// filled so it can be sent again.
			switch (msg.what) {
			case 1:
				Utils.showToast(LiveAddActivity.this, "上报成功!");
				clear();
				break;
			default:
				Utils.showToast(LiveAddActivity.this, "上报失败!");
				break;
			}
		}
	};

	/**
	 * 上报成功后清空表单
	 */
	private void clear() {
		// Replaces pub instead of emptying it. Clearing photos sends the next pick back to slot 0
		// and live_0.jpg.
		AppContext.getInstance().pub = new ParamPublish();
		photos.clear();
		for (ImageView img : imgs) {
			img.setImageDrawable(null);
		}
		((AddLivePhenomenonFragment) mViewPagerAdapter.getItem(0)).clearF1();
	}
}

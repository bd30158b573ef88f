/*
 * Two linked wheel pickers let the user choose a weather phenomenon and then one of its levels,
 * and each choice is written into the shared AppContext pub record. clearWp filters the global
 * wpList by LiveAddActivity.type into the phenomenon adapter's static wps list, then calls
 * updateWP(0). updateWP stores wp_id and an index into wpList, loads the chosen entry's levels
 * into the static WeatherLevelWheelAdapter.wpls, selects the first level, and then asks pager
 * pages 1 and 2 to refresh. Both wheels get a fresh adapter on every change. Choosing a level with
 * non-blank content shows that text in a popup that is dismissed after about five seconds.
 */
package ahhf.aoyuan.weather.fragment;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.activity.LiveAddActivity;
import ahhf.aoyuan.weather.adapter.WeatherLevelWheelAdapter;
import ahhf.aoyuan.weather.adapter.WeatherPhenomenonWheelAdapter;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonLevel;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonList;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.StrKit;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.way.wheel.OnWheelChangedListener;
import com.way.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddLivePhenomenonFragment extends Fragment {

	/**
	 * Set in onCreate and used by updateWP to reach the pager adapter holding the other pages.
	 */
	LiveAddActivity activity;
	WeatherPhenomenonWheelAdapter phAdapter;
	WeatherLevelWheelAdapter levelAdapter;
	private WheelView mWeatherWheel, mWeatherWheelLevel;
	private TextView popTv,location;
	private EditText address;
	private View view;
	
	private PopupWindow popupWindow;
	/**
	 * Static and shared by every popup shown: reset to false on each show and set to true by the
	 * five-second timer, and the delayed dismiss runs only if it is true by then.
	 */
	private static Boolean isExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires that the host activity is a LiveAddActivity; any other host throws
		// ClassCastException here.
		this.activity = (LiveAddActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_add_live_index, container, false);
		mWeatherWheel = (WheelView) view.findViewById(R.id.weatherWheel);
		phAdapter = new WeatherPhenomenonWheelAdapter(view.getContext());
		mWeatherWheel.setViewAdapter(phAdapter);
		mWeatherWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Description, attachments and level id are cleared before updateWP, so details
				// entered for the previous phenomenon are not kept with the new one.
				AppContext.getInstance().pub.getPd().clear();// 清空描述信息
				AppContext.getInstance().pub.getPf().clear();// 清空附件信息
				AppContext.getInstance().pub.setWpl_id(null);
				updateWP(newValue);

				// A new adapter carrying the new position in index replaces the old one, and
				// setCurrentItem restores the wheel to that position after the swap.
				phAdapter = new WeatherPhenomenonWheelAdapter(view.getContext());
				phAdapter.index = newValue;

				mWeatherWheel.setViewAdapter(phAdapter);
				mWeatherWheel.setCurrentItem(newValue);
			}
		});

		mWeatherWheelLevel = (WheelView) view
				.findViewById(R.id.weatherLevelWheel);
		levelAdapter = new WeatherLevelWheelAdapter(view.getContext());
		mWeatherWheelLevel.setViewAdapter(levelAdapter);
		mWeatherWheelLevel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the static level list last loaded by updateWP; when it is null or empty
				// the change is ignored and wpl_id is left as it was.
				List<WeatherPhenomenonLevel> wpls = WeatherLevelWheelAdapter.wpls;
				if (wpls != null && wpls.size() != 0) {
					// newValue is used directly as a list index, so the wheel must show exactly
					// the entries of wpls.
					WeatherPhenomenonLevel wpl = wpls.get(newValue);
					AppContext.getInstance().pub.setWpl_id(wpl.getId() + "");// 修改信息中的wpl_id
					if (StrKit.notBlank(wpl.getWpl_content())){
						showPopupWindow(view, wpl.getWpl_content());
					}

					levelAdapter = new WeatherLevelWheelAdapter(
							view.getContext());
					levelAdapter.index = newValue;

					mWeatherWheelLevel.setViewAdapter(levelAdapter);
					mWeatherWheelLevel.setCurrentItem(newValue);
				}

			}
		});
		location = (TextView) view.findViewById(R.id.add_live_location);
		address = (EditText) view.findViewById(R.id.add_live_locahost_content);
		// mWeatherWheel is already assigned here, so clearWp also resets the wheels and runs
		// updateWP(0).
		clearWp();//刷新气象要素信息

		return view;
	}
	
	/**
	 * The popup is built once and reused; its x is fixed at 60 px and its y is the top edge of the
	 * given view on screen.
	 */
	private void showPopupWindow(View view, String msg) {
		int xOffset = 60;
		// 获取视图在屏幕上的坐标
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		isExit = false;
		// Only the first call inflates the layout and creates the popup and its text view; later
		// calls just replace the text and show it again.
		if (popupWindow == null) {
			View popupWindow_view = LayoutInflater.from(getActivity())
					.inflate(R.layout.pop_window, null);
			// 创建PopupWindow实例，宽高自适应内容
			popupWindow = new PopupWindow(popupWindow_view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popTv = (TextView) popupWindow_view
					.findViewById(R.id.pop_window_text);
			popTv.setText(msg);
			// 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
			// 不设置的话popupWindow的背景不会影响到其他事件；所以popupWindow显示的时候就不能实现点击退出功能
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(false);// 不拦截焦点
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.weather_forcast_bg));
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xOffset,
					location[1]);

		}
		else {
			popTv.setText(msg);
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xOffset,
					location[1]);
		}

		// The Timer sets the flag on its own thread after 5000 ms, while the Handler runnable
		// checks it on the thread that called this method after the same delay, so dismissal
		// happens only if the flag is already true when the runnable runs.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				isExit = true;
			}
		}, 5000);// 这是使窗口消失的计时器

		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (isExit) {
					popupWindow.dismiss();
				}
			}
		};
		// 开始计时
		Handler handler = new Handler();
		handler.postDelayed(run, 5000);
	}
	
	
	/**
	 * 根据点击的气象要素修改要素状态
	 * 
	 * @param newValue
	 */
	public void updateWP(int newValue) {
		// When wpList is null the whole lookup is skipped, but the pages below are still
		// refreshed.
		if (AppContext.getInstance().wpList != null){
				// newValue indexes the filtered list wps, not the full wpList.
				WeatherPhenomenonList wp = WeatherPhenomenonWheelAdapter.wps.get(newValue);
				int wp_id = wp.getId();
				AppContext.getInstance().pub.setWp_id(wp_id + "");// 修改信息中的wp_id

				// Maps the wheel position to an index in the full wpList by adding the counts of
				// earlier types. With 3 type "1" and 2 type "2" entries, type "2" at position 1
				// gives 4, and type "3" at position 0 gives 5. This holds only if wpList lists
				// types 1, 2, 3, 4 in that order.
				if (!wp.getWp_type().equals("1")) {
					int a = 0, b = 0, c = 0, d = 0;
					for (int i = 0; i < AppContext.getInstance().wpList.size(); i++) {
						WeatherPhenomenonList w = AppContext.getInstance().wpList
								.get(i);
						if (w.getWp_type().equals("1")) {
							a++;
						} else if (w.getWp_type().equals("2")) {
							b++;
						} else if (w.getWp_type().equals("3")) {
							c++;
						} else if (w.getWp_type().equals("4")) {
							d++;
						}

					}
					// A type other than "1" to "4" sets no id here, so the previous id in pub
					// stays.
					if (wp.getWp_type().equals("2")) {// 回传点集合中的index
						AppContext.getInstance().pub.setId(newValue + a);
					} else if (wp.getWp_type().equals("3")) {
						AppContext.getInstance().pub.setId(newValue + a + b);
					} else if (wp.getWp_type().equals("4")) {
						AppContext.getInstance().pub.setId(newValue + a + b + c);
					} 
				} else {
					// For type "1" the wheel position is already the index in wpList.
					AppContext.getInstance().pub.setId(newValue);
				}
				
				L.e("TAG", "当前选择气象元素位置:" + newValue);
				L.e("TAG", "当前选择气象wp_id:" + wp_id);
				L.e("TAG", "当前选择气象wpl数量:" + (wp.getWpl() != null ? wp.getWpl().size() : 0));

				// With levels, the first level's id becomes wpl_id to match the wheel reset to
				// position 0; without levels, wpl_id is not set in this method.
				if (wp.getWpl() != null && wp.getWpl().size() > 0) {
					WeatherLevelWheelAdapter.wpls = wp.getWpl();
				
					AppContext.getInstance().pub.setWpl_id(wp.getWpl().get(0).getId()+"");//修改数据中的wpl_id
						
					levelAdapter = new WeatherLevelWheelAdapter(view.getContext());
					mWeatherWheelLevel.setViewAdapter(levelAdapter);
					mWeatherWheelLevel.setCurrentItem(0);
				} else {
					WeatherLevelWheelAdapter.nullList();
					levelAdapter = new WeatherLevelWheelAdapter(view.getContext());
					mWeatherWheelLevel.setViewAdapter(levelAdapter);
					mWeatherWheelLevel.setCurrentItem(0);
				}
		}
		
		// Pages 1 and 2 of the pager must be AddLiveFactorFragment and AddLiveDescFragment, or the
		// casts fail; they are refreshed only after pub holds the new wp_id.
		AddLiveFactorFragment f = (AddLiveFactorFragment) activity.mViewPagerAdapter.getItem(1);
		if (f != null)
			f.updateWF();
		AddLiveDescFragment d = (AddLiveDescFragment) activity.mViewPagerAdapter.getItem(2);
		if (d != null)
			d.updateDesc();
	}

	/**
	 * 清除填写数据
	 */
	public void clearF1(){
		
		// Does nothing until onCreateView has run, because the wheel is still null before that.
		if(mWeatherWheel != null){
			address.setText("");//填写信息
			mWeatherWheel.setCurrentItem(0);//气象要素滚动到第一个
			updateWP(0);
		}
	}

	/**
	 * 清除要素选择数据
	 */
	public void clearWp(){
		// The filtered list is rebuilt even before the view exists, so wpList must be non-null
		// when this runs; the wheels are reset only once the view is built.
		WeatherPhenomenonWheelAdapter.wps = new ArrayList<WeatherPhenomenonList>();
		String type = LiveAddActivity.type;
		for (WeatherPhenomenonList w : AppContext.getInstance().wpList) {
			if (w.getWp_type().equals(type))
				WeatherPhenomenonWheelAdapter.wps.add(w);
		}
		if(mWeatherWheel != null){
			address.setText("");//填写信息
			phAdapter = new WeatherPhenomenonWheelAdapter(view.getContext());
			mWeatherWheel.setViewAdapter(phAdapter);
			mWeatherWheel.setCurrentItem(0);//气象要素滚动到第一个
			updateWP(0);
	}
		}
}

/*
 * Feeds the phenomenon wheel from the static list wps, one row per entry showing its wp_name. It
 * reuses the level wheel's row layout and its mark() highlight for the row equal to index.
 */
package ahhf.aoyuan.weather.adapter;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 气象现象滚轮:wps为当前类型的现象,index行高亮
 */
public class WeatherPhenomenonWheelAdapter extends BaseAdapter {

	public static List<WeatherPhenomenonList> wps;

	public int index = 0;// 选中的行

	private Context mContext;

	public WeatherPhenomenonWheelAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows here, unlike the level wheel, which shows a placeholder.
		return wps == null ? 0 : wps.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard; with wps null, getCount is 0, so no position should be
		// requested.
		return wps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wheel_level_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.weather_level_text);
		tv.setText(wps.get(position).getWp_name());
		WeatherLevelWheelAdapter.mark(tv, position == index);
		return convertView;
	}
}

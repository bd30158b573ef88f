/*
 * Feeds a level wheel from the static list wpls, which is shared by every instance and set from
 * outside. A null or empty list gives a single placeholder row "无" whose item is null; otherwise
 * there is one row per level showing its wl_name. The row equal to index is drawn highlighted by
 * mark, which the phenomenon wheel also uses.
 */
package ahhf.aoyuan.weather.adapter;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonLevel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级滚轮:wpls为所选现象的等级,为空时显示一行"无"
 */
public class WeatherLevelWheelAdapter extends BaseAdapter {

	/**
	 * Static, so replacing it affects every instance. Visible wheels change only when they are
	 * redrawn or notifyDataSetChanged is called.
	 */
	public static List<WeatherPhenomenonLevel> wpls;

	public int index = 0;// 选中的行

	private Context mContext;

	public WeatherLevelWheelAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 所选现象没有等级
	 */
	public static void nullList() {
		// An empty list renders the same single placeholder row as null.
		wpls = new ArrayList<WeatherPhenomenonLevel>();
	}

	private static boolean noLevel() {
		return wpls == null || wpls.size() == 0;
	}

	@Override
	public int getCount() {
		// The count is never 0, so the wheel always has one row to select.
		return noLevel() ? 1 : wpls.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder row, so callers must check before casting or using the
		// result.
		return noLevel() ? null : wpls.get(position);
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
		tv.setText(noLevel() ? "无" : wpls.get(position).getWl_name());
		// index is a plain field; after changing it, the rows must be redrawn for the highlight to
		// move.
		mark(tv, position == index);
		return convertView;
	}

	/**
	 * 选中行加粗变蓝,其余灰色
	 */
	static void mark(TextView tv, boolean picked) {
		// The picked row is bold and blue; every other row is normal weight and grey.
		tv.setTextColor(picked ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x66, 0x66, 0x66));
		tv.setTypeface(null, picked ? Typeface.BOLD : Typeface.NORMAL);
	}
}

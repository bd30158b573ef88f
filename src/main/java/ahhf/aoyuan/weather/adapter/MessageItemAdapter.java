/*
 * Binds a list of MessageItem to message_item rows, showing each item's content and time. The list
 * is kept by reference, so changes made to it appear after notifyDataSetChanged. Item ids are
 * simply positions.
 */
package ahhf.aoyuan.weather.adapter;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.entity.MessageItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 消息列表
 */
public class MessageItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageItem> mItems;

	public MessageItemAdapter(Context context, List<MessageItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled row is given. The ViewHolder stored in the tag spares a
		// recycled row the two findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageItem item = mItems.get(position);
		holder.content.setText(item.getContent());
		holder.time.setText(item.getTime());
		return convertView;
	}

	/**
	 * Caches the two text views of one row.
	 */
	class ViewHolder {
		TextView content;
		TextView time;
	}
}

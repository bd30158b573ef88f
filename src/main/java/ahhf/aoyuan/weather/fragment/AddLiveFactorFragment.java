/*
 * Lists the factors of the selected phenomenon in a grid, each showing its name, unit and chosen
 * value. Tapping a type 1 factor opens a seek-bar dialog, and tapping a type 2 factor opens a
 * spinner dialog. The picked value is written both to the values list at the tapped grid position
 * and to pub's pf map under the factor id. updateWF reloads the factor list and resets every value
 * to "请选择". The fields wpf and wf_position carry the tapped factor from the click handler to the
 * dialog callbacks, so a click must come before any dialog callback.
 */
package ahhf.aoyuan.weather.fragment;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonFactor;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.StrKit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddLiveFactorFragment extends Fragment implements
		SeekBar.OnSeekBarChangeListener {

	private GridView gridView;
	private MyAdapter mMyAdapter;

	/**
	 * wpfs and values are parallel by index, with one value string per real factor. values stays
	 * empty when only the placeholder is shown.
	 */
	private List<WeatherPhenomenonFactor> wpfs = new ArrayList<WeatherPhenomenonFactor>();
	private List<String> values = new ArrayList<String>();

	private Dialog seDialog;
	private Dialog spDialog;

	private TextView text_title_1;
	private TextView text_title_2;
	private TextView text_opr;
	private TextView text_up;
	private TextView text_down;
	private SeekBar wfSeekBar;
	private Spinner wfSpinner;
	/**
	 * Set by the click handler and read by the seek-bar and spinner callbacks to know which factor
	 * and grid cell to update.
	 */
	private WeatherPhenomenonFactor wpf;
	private int wf_position;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_add_live_factor,
				container, false);

		gridView = (GridView) view.findViewById(R.id.wf_name_list);
		mMyAdapter = new MyAdapter(view.getContext());
		gridView.setAdapter(mMyAdapter);
		gridView.setOnItemClickListener(new ClickListener());

		updateWF();

		// Each dialog is built once per created view and reused for every click. The click handler
		// fills in its child views, which are kept in fields.
		seDialog = getSeDialog(view.getContext());
		spDialog = getSpDialog(view.getContext());
		return view;
	}
	
	int x = 0;
	
	/**
	 * Does nothing while pub's wp_id is null. The id must be a numeric string, or parseInt throws.
	 */
	public void updateWF(){
		if(AppContext.getInstance().pub.getWp_id() != null){
			int wp_id = Integer.parseInt(AppContext.getInstance().pub.getWp_id());
			Log.v("TAG", "正在更新要素 现象id:"+wp_id);
			// A copy, so the placeholder below never enters the loaded phenomena.
			wpfs = new ArrayList<WeatherPhenomenonFactor>(AppContext.getInstance().wpList.get(AppContext.getInstance().pub.getId()).getWpf());
			// Cleared so that values from the previous phenomenon do not carry over. It is
			// refilled below with one entry per factor.
			values.clear();
			
			// A wp_id of 0, or an empty factor list, shows a single placeholder and leaves values
			// empty.
			if(wp_id == 0 || wpfs.size() == 0){
				WeatherPhenomenonFactor wpf = new WeatherPhenomenonFactor();
				wpf.setWf_name("暂无要素");
				wpfs.add(wpf);
			}else{//如果显示要素
				for(int i = 0;i<wpfs.size();i++){
					values.add("请选择");
				}
			}
			
			// Before onCreateView the adapter does not exist, so an earlier call only reloads the
			// data.
			if( gridView != null && mMyAdapter != null ){
				mMyAdapter.notifyDataSetChanged();
			}
		}
		
	}

	class ViewHolder {
		TextView tv;
	}

	class MyAdapter extends BaseAdapter {

		private Context mContext;

		private MyAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {

			return wpfs.size();
		}

		/**
		 * The click handler reads wpfs by position directly, so getItem and getItemId are not used
		 * to find factors.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.wp_factor_item, null);

				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.wf_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(wpfs.get(position) != null){
				String name = wpfs.get(position).getWf_name();
				// Real factors show name, unit and value, e.g. name "A", unit "m" and the default
				// value give "A(m):请选择", and a blank unit drops the parentheses. A blank name or
				// the placeholder is shown alone, because values has no entry for it.
				if(StrKit.notBlank(name) && !name.equals("暂无要素")){
					String unit = wpfs.get(position).getWpf_unit();
					
					holder.tv.setText(wpfs.get(position).getWf_name() +
							(StrKit.isBlank(unit) ? "" : "("+unit+")")+":"+values.get(position));
				}else{
					
					holder.tv.setText(name);
				}
			}
			

			return convertView;
		}

	}

	class ClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			wpf = wpfs.get(position);

			String wf_name = wpf.getWf_name();

			L.e("TAG", "点击" + wf_name + "要素");

			// Only types 1 and 2 open a dialog, and any other type just logs the tap.
			if (wpf.getWpf_type() == 1) {
				// wf_position keeps the grid position, so the dialog callbacks update the right entry
				// in values.
				wf_position = position;
				text_title_1.setText("请选择:" + wf_name + "值");
				text_down.setText(wpf.getWpf_down() + "");
				text_up.setText(wpf.getWpf_up() + "");
				// The bar spans 0 to wpf_up and starts at wpf_down, e.g. down 5 and up 40 opens at
				// 5 of 40.
				wfSeekBar.setMax(wpf.getWpf_up());
				wfSeekBar.setProgress(wpf.getWpf_down());
				//如果之前的值改过
				Map<String,String> map = AppContext.getInstance().pub.getPf();
				
				// A value stored earlier in pf under this factor's id replaces the starting
				// position. It must be the numeric string written by onStopTrackingTouch.
				for(Map.Entry<String,String> m : map.entrySet()){
					if(m.getKey().equals(wpf.getId()+"")){
						wfSeekBar.setProgress(Integer.parseInt(m.getValue()));
					}
				}
				seDialog.show();

			} else if (wpf.getWpf_type() == 2) {
				wf_position = position;
				text_title_2.setText("请选择:" + wf_name);
				// This local array shadows the values field, so the field is not touched here. For
				// example, "a;b;c" gives three options.
				String[] values = wpf.getWpf_values().split(";");
				wfSpinner.setPrompt(wf_name + "?");
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,values);
				
				wfSpinner.setAdapter(adapter);
				//如果之前的值改过
				Map<String,String> map = AppContext.getInstance().pub.getPf();
				
				// Restores the earlier choice by selecting the index whose option equals the
				// stored text. The outer break stops once this factor's key is found.
				for(Map.Entry<String,String> m : map.entrySet()){
					if(m.getKey().equals(wpf.getId()+"")){
						for (int i = 0; i < values.length; i++) {
							if(m.getValue().equals(values[i])){
								wfSpinner.setSelection(i);
								break;
							}						
						}
						break;
					}
				}
				spDialog.show();
			}
		}
	}

	/**
	 * Assigns the dialog and its child views to fields as a side effect, and these must exist
	 * before the click handler runs.
	 */
	private Dialog getSeDialog(final Context context) {
		seDialog = new Dialog(context, R.style.common_alert_dialog_theme);
		seDialog.setContentView(R.layout.wf_seekar_view);
		text_title_1 = (TextView) seDialog.findViewById(R.id.text_title);
		text_down = (TextView) seDialog.findViewById(R.id.text_down);
		text_opr= (TextView) seDialog.findViewById(R.id.text_opr);
		text_up = (TextView) seDialog.findViewById(R.id.text_up);
		wfSeekBar = (SeekBar) seDialog.findViewById(R.id.wf_seekBar);
		wfSeekBar.setOnSeekBarChangeListener(this);

		return seDialog;
	}

	private Dialog getSpDialog(final Context context) {
		spDialog = new Dialog(context, R.style.common_alert_dialog_theme);
		spDialog.setContentView(R.layout.wf_spinner_view);
		text_title_2 = (TextView) spDialog.findViewById(R.id.text_title_2);

		wfSpinner = (Spinner) spDialog.findViewById(R.id.wf_spinner);
		wfSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				String selectedValue = parent
						.getItemAtPosition(position).toString();

				// wpf is replaced only when some factor's name equals the chosen option text.
				// Otherwise it keeps the factor set by the last click.
				for (WeatherPhenomenonFactor w : wpfs) {
					if (w.getWf_name().equals(selectedValue)) {
						wpf = w;
						break;
					}
				}
				
				// pf keys are factor ids as strings, e.g. id 12 becomes "12".
				AppContext.getInstance().pub.getPf().put(wpf.getId()+"", selectedValue);
				
				values.set(wf_position, selectedValue);
				
				mMyAdapter.notifyDataSetChanged();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return spDialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// The label doubles as the channel for the value: onStopTrackingTouch reads back whatever
		// follows the ':'.
		text_opr.setText("当前值:" + progress);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// The value is recovered from the label, e.g. "当前值:25" split on ':' gives "25". It is
		// stored under wpf's id and in values at wf_position.
		AppContext.getInstance().pub.getPf().put(wpf.getId()+"", text_opr.getText().toString().split(":")[1]);
		
		values.set(wf_position, text_opr.getText().toString().split(":")[1]);
		
		mMyAdapter.notifyDataSetChanged();
		
		L.e("TAG", "第一次设置:"+wpf.getId()+","+text_opr.getText().toString().split(":")[1]);
		
	}
	
	

}

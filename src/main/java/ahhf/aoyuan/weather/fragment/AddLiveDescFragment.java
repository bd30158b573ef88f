/*
 * Shows the descriptions of the current phenomenon as a grid of check boxes and keeps the chosen
 * description ids in the shared pub object's pd list. updateDesc looks up the descriptions for
 * pub's id in AppContext.wpList and adds a placeholder entry when there are none. Once the views
 * exist, it also refreshes the grid. Each row starts checked if its id is already in pd, and
 * checking or unchecking a row adds or removes that id. The placeholder row gets no listener, so
 * it never changes pd.
 */
package ahhf.aoyuan.weather.fragment;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonDesc;
import ahhf.aoyuan.weather.util.L;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddLiveDescFragment extends Fragment {

	private GridView descList;

	private View view;

	/**
	 * updateDesc replaces this list wholesale, and the adapter reads it at call time, so swapping
	 * the list and then notifying is enough to redraw.
	 */
	private List<WeatherPhenomenonDesc> wpDescList = new ArrayList<WeatherPhenomenonDesc>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * The adapter is created before updateDesc runs because updateDesc calls
	 * mAdapter.notifyDataSetChanged whenever descList is non-null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_add_live_desc, container, false);
		
		descList = (GridView) view.findViewById(R.id.wp_desc_list);
		
		mAdapter = new MyAdapter(view.getContext());
		
		descList.setAdapter(mAdapter);
		
		updateDesc();
		
		return view;
	}
	
	
	
	/**
	 * Public so other code can reload the grid. pub must already be set, and wpList must hold an
	 * entry for pub's id, or the lookup below fails.
	 */
	public void updateDesc(){
		
		L.d("TAG", "updateDesc-->正在更新描述 list_id:"+AppContext.getInstance().pub.getId());
		
		wpDescList = AppContext.getInstance().wpList.get(AppContext.getInstance().pub.getId()).getWpd();
		
		// placeholder entry shown when the phenomenon has no descriptions
		if(wpDescList.size() == 0){
			WeatherPhenomenonDesc wpd = new WeatherPhenomenonDesc();
			wpd.setWd_name("暂无描述");
			wpDescList.add(wpd);
		}
		
		// descList is null until onCreateView runs, and so is mAdapter. An earlier call only
		// reloads the list and skips the refresh.
		if(descList != null){
			for (Integer i : AppContext.getInstance().pub.getPd()) {
				L.e("TAG", "选择描述id:"+i);
			}
			
			for (Map.Entry<String, String> i : AppContext.getInstance().pub.getPf().entrySet()) {
				L.e("TAG", "选择要素id:"+i.getKey()+",值:"+i.getValue());
			}
			
			mAdapter.notifyDataSetChanged();
			
		}
	}
	
	
	/**
	 * Assigned in onCreateView. It is null before then, which the descList guard in updateDesc
	 * accounts for.
	 */
	private   MyAdapter mAdapter;
	
	  /**
	   * Binds wpDescList to check boxes, using the row position as each item's id.
	   */
	  class  MyAdapter extends  BaseAdapter {
		private Context mContext ;
		private   MyAdapter( Context mContext ) {
			
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return  wpDescList.size(); 
		}

		@Override
		public  Object getItem( int  position) {
			return  wpDescList.get(position);
		}

		@Override
		public   long  getItemId( int  position) {
			return  position;
		}

		@Override
		public  View getView( final  int  position, View convertView,
				 ViewGroup parent) {
			  ViewHolder  holder;
			// Inflates a row only when no recycled row is given, and caches its check box in a
			// ViewHolder through setTag.
			if ( convertView ==  null) {
				 convertView = LayoutInflater.from ( mContext ).inflate(
						R.layout.wp_desc_item,  null );
				 holder =  new  ViewHolder();
				holder. desc = (CheckBox)  convertView
						.findViewById(R.id.wp_desc);
				 convertView. setTag( holder );
			} else {
				 holder = (ViewHolder)  convertView. getTag();
			}
			holder. desc.setText ( wpDescList .get( position)
					.getWd_name() );
			
			L.e("TAG", "上次选择描述个数:"+AppContext.getInstance().pub.getPd().size());
			
			// The listener is detached before setChecked. Otherwise, resetting a recycled box
			// would fire the previous row's listener with false and remove that row's id from pd.
			holder.desc.setOnCheckedChangeListener(null);
			holder.desc.setChecked(false);
			// The box ends up checked if any id in pd equals this row's id, e.g. pd [3, 7] checks
			// the row whose id is 7.
			for (Integer p : AppContext.getInstance().pub.getPd()) {
				L.e("TAG", "上次选择描述:"+p);
				if (p.intValue() == wpDescList.get(position).getId()){
					holder. desc.setChecked(true);
					
					L.e("TAG", "上次选择描述:"+wpDescList.get(position).getId());
				}
			}
			
			// The placeholder row keeps the null listener set above, so tapping it toggles the box
			// but leaves pd unchanged.
			if(!wpDescList .get( position)
					.getWd_name().equals("暂无描述")){
				holder.desc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						// pd is the shared list in pub, so additions and removals here are what
						// other code sees as the selection.
						List<Integer> pd = AppContext.getInstance().pub.getPd();
						
						if(isChecked){
							
							L.e("TAG", "选中第" + position + "元素");
							
							// Returns early when the id is already present, so pd holds each
							// description id at most once.
							for (Integer p : pd) {
								if(p.intValue() == wpDescList.get(position).getId()){
									
									return ;
								}
							}
							
							AppContext.getInstance().pub.getPd().add(wpDescList.get(position).getId());
							
						}else{
							
							L.e("TAG", "取消选中第" + position + "元素");
							
							for (Integer p : pd) {
								
								if(p.intValue() == wpDescList.get(position).getId()){
									
									// The return right after remove ends the loop before the
									// iterator is used again, and removes only the first matching
									// id.
									pd.remove(p);
									
									return ;
								}
								
							}
						}  
						
						
						
					}
				});
			}
			
		
			

			return  convertView;
		}
	}

	/**
	 * Held in each inflated row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		CheckBox desc;
	}

	

}

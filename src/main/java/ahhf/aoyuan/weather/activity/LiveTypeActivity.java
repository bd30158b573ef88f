/*
 * Lets the user pick one of four weather categories and opens LiveAddActivity with the choice as
 * the string extra "type", valued "1" to "4". All four buttons route to the single onClick. It
 * goes ahead only when AppContext holds a non-empty weather phenomenon list; otherwise it shows a
 * network error toast and asks AppContext to reload that list, so a later tap can work.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 本类 :显示所有的气象类型
 * 
 * @file : LiveTypeActivity.java
 */
public class LiveTypeActivity extends Activity implements View.OnClickListener {

	private Button live_type_disaster;//灾害类气象
	private Button live_type_agro;//农业气象
	private Button live_type_cloud;//云类气象
	private Button live_type_weather;//气象要素类气象
	private TextView title_center_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_live_type);
		initUI();
	}
	
	private void initUI(){
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("选择气象类型");
		live_type_disaster = (Button)findViewById(R.id.live_type_disaster);
		live_type_agro = (Button)findViewById(R.id.live_type_agro);
		live_type_cloud = (Button)findViewById(R.id.live_type_cloud);
		live_type_weather = (Button)findViewById(R.id.live_type_weather);
		initClick();
   
	}
	
	/**
	 * 设置控件点击方法
	 */
	private void initClick(){
		live_type_disaster.setOnClickListener(this);
		live_type_agro.setOnClickListener(this);
		live_type_cloud.setOnClickListener(this);
		live_type_weather.setOnClickListener(this);
	}
	
	
	/**
	 * 检查气象现象数据，打开添加实景界面
	 */
	@Override
	public void onClick(View v) {
		// Without phenomenon data the next screen has nothing to offer, so the list must be
		// present and non-empty first.
		if(AppContext.getInstance().wpList!=null&&AppContext.getInstance().wpList.size()>0)
		{
			Intent i = new Intent(this,LiveAddActivity.class);
			// The same intent is reused for each case; only the type string differs, and an
			// unknown id starts nothing.
			switch (v.getId()) {
			case R.id.live_type_disaster:
				i.putExtra("type", "1");
				startActivity(i);
				break;
			case R.id.live_type_agro:
				i.putExtra("type", "2");
				startActivity(i);
				break;
			case R.id.live_type_cloud:
				i.putExtra("type", "3");
				startActivity(i);

				break;
			case R.id.live_type_weather:
				i.putExtra("type", "4");
				startActivity(i);
					break;
			default:
				break;
			}
		}else{//无气象标记
				Toast.makeText(LiveTypeActivity.this, "无法连接服务器,请检查网络!", Toast.LENGTH_LONG).show();
				// Reloads the phenomenon list so that a later tap on a category can pass the check
				// above.
				AppContext.getInstance().updateWeatherPhenomenon();
			}
	}
	
	
}

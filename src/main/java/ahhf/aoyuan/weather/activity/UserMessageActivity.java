/*
 * Shows a message list titled with the user's nickname and the back arrow closes the screen. The
 * list holds four fixed MessageItem entries shown through MessageItemAdapter. onCreate finds the
 * ListView before init runs, so init can attach the adapter to it.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.adapter.MessageItemAdapter;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.MessageItem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UserMessageActivity extends Activity implements View.OnClickListener {

	private TextView title_center_text;

	public ImageView title_left_black;

	private ListView msgView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		msgView = (ListView) findViewById(R.id.message_list);
		init();
	}

	private void init() {
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		// The title reads the nickname from AppContext's user, so this screen expects that user to
		// be set.
		title_center_text.setText(AppContext.getInstance().user.getUsr_nickname()+"的消息");
		List<MessageItem> msgs = new ArrayList<MessageItem>();
		msgs.add(new MessageItem("你有一条未读消息","2012-12-08"));
		msgs.add(new MessageItem("你有一条未读消息","2012-12-08"));
		msgs.add(new MessageItem("你有一条未读消息","2012-12-08"));
		msgs.add(new MessageItem("你有一条未读消息","2012-12-08"));
		MessageItemAdapter adapter = new MessageItemAdapter(this,msgs);
		msgView.setAdapter(adapter);
		initClick();
	}

	private void initClick() {

		title_left_black.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so every other id falls through.
		switch (v.getId()) {

		case R.id.title_left_black:
			finish();
			break;
		default:
			break;
		}
	}
}

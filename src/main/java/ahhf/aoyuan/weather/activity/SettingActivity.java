/*
 * Builds the settings screen and routes every menu row through the single onClick switch, keyed by
 * view id. The rows open the version-check screen, a help page in an external browser, the user
 * opinion list, an about dialog, a share chooser, a cache-clear confirmation, and logout. initUI
 * must run after setContentView because it looks views up in that layout. The logout row gets its
 * listener only when a session exists at creation. Logout and cache clearing act on the shared
 * AppContext singleton and the ImageLoader singleton.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamBase;
import ahhf.aoyuan.weather.util.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends Activity implements View.OnClickListener
{

    public TextView title_center_text;
    public ImageView title_left_black;

    public RelativeLayout loginOut; //注销
    public RelativeLayout idea; //用户意见
    public RelativeLayout web; //功能介绍官网
    public RelativeLayout update; //检测更新

    public RelativeLayout about; //关于
    public RelativeLayout share; //分享
    public RelativeLayout cache; //缓存清除

    /**
     * Status label inside the logout row. It is switched to 未登录 both at creation when no session
     * exists and right after a successful logout.
     */
    public TextView user_out_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initUI();

    }

    private void initUI()
    {
        title_left_black = (ImageView) this.findViewById(R.id.title_left_black);
        title_center_text = (TextView) this.findViewById(R.id.title_center_text);
        title_center_text.setText("系统设置");
        title_left_black.setVisibility(View.VISIBLE);

        loginOut = (RelativeLayout) this.findViewById(R.id.setting_menu_user_out);
        idea = (RelativeLayout) this.findViewById(R.id.setting_menu_idea);
        web = (RelativeLayout) this.findViewById(R.id.setting_menu_course);
        update = (RelativeLayout) this.findViewById(R.id.setting_menu_update);

        about = (RelativeLayout) this.findViewById(R.id.setting_menu_about);
        share = (RelativeLayout) this.findViewById(R.id.setting_menu_share);
        cache = (RelativeLayout) this.findViewById(R.id.setting_menu_cache);

        user_out_text = (TextView) this.findViewById(R.id.setting_menu_user_out_text);

        // Login state is read once, here. Without a session the logout row never gets a click
        // listener, so tapping it does nothing for the life of this screen.
        if(!AppContext.getInstance().isLogin)
        {
            user_out_text.setText("未登录");
        }
        else
        {
            loginOut.setOnClickListener(this);
        }

        // Binds the rows every user can tap. The logout row was already handled above, depending
        // on login state.
        initClick();
    }

    private void initClick()
    {
        title_left_black.setOnClickListener(this);
        update.setOnClickListener(this);
        web.setOnClickListener(this);
        idea.setOnClickListener(this);
        about.setOnClickListener(this);
        share.setOnClickListener(this);
        cache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves all rows, so each row must have a case here. A view id with no case
        // is silently ignored.
        switch (v.getId())
        {
            case R.id.setting_menu_update: //检测更新
                startActivity(new Intent(SettingActivity.this, ClientVersionActivity.class));
                break;

            // The URI is sent as ACTION_VIEW, so the system picks the app that opens it, normally
            // a browser. startActivity throws if no installed app can handle it.
            case R.id.setting_menu_course: //功能介绍
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://weather-portal.example/version/hellp"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;

            case R.id.setting_menu_idea: //用户意见
                startActivity(new Intent(this, UserOpinionListActivity.class));
                break;

            case R.id.setting_menu_about: //关于
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.client_weather_dialog, (ViewGroup) findViewById(R.layout.client_weather_dialog));

                TextView version = (TextView) dialogLayout.findViewById(R.id.version);
                // Shows the app version from ParamBase.version with a "V " prefix, so a version of
                // 1.2 is shown as "V 1.2".
                version.setText("V " + ParamBase.version);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("关于");
                builder.setView(dialogLayout);
                builder.setPositiveButton("确定", null);
                // Back and outside taps do not close this dialog. Only the 确定 button, whose null
                // listener simply dismisses, closes it.
                builder.setCancelable(false);
                builder.show();
                break;

            case R.id.setting_menu_share: //分享

                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_SUBJECT, "好友分享");
                intentShare.putExtra(Intent.EXTRA_TEXT, "我正在使用爱气象,下载地址是:http://downloads.example/I_Weather.apk");

                // The chooser lists every app that accepts plain-text ACTION_SEND. The subject and
                // text extras go to whichever app is picked.
                startActivity(Intent.createChooser(intentShare, "好友分享"));
                break;

            case R.id.setting_menu_cache: //清除缓存

                AlertDialog.Builder cacheBuilder = new AlertDialog.Builder(this);
                cacheBuilder.setTitle("提示");
                cacheBuilder.setMessage("确定要清除缓存?");

                //设置确定功能
                cacheBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Shown before the clearing work starts so the user sees progress. Tapping
                        // outside cannot dismiss it.
                        final ProgressDialog pDialog = new ProgressDialog(SettingActivity.this);
                        pDialog.setMessage("正在删除...");
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.show();

                        //清除气象现象缓存数据
                        AppContext.getInstance().updateWeatherPhenomenon();

                        //清除图片缓存
                        ImageLoader.getInstance().clearDiskCache();

                        Runnable run = new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                pDialog.dismiss();
                                Utils.showToast(SettingActivity.this, "缓存清除成功!");
                            }
                        };
                        // Both clears have already run synchronously above. The 2000 ms delay only
                        // keeps the progress dialog on screen for a fixed two seconds before the
                        // success toast, however long the clearing took. The Handler is created in
                        // a dialog callback on the UI thread, so the Runnable also runs there.
                        new Handler().postDelayed(run, 2000);
                    }
                });
                //取消不清除
                cacheBuilder.setNegativeButton("取消", null);
                // Only 确定 or 取消 can close the confirmation, so clearing never starts by accident
                // from a stray tap.
                cacheBuilder.setCancelable(false);
                cacheBuilder.show();
                break;

            case R.id.setting_menu_user_out: //注销
                // The state is checked again because the listener stays attached after logout. A
                // second tap in the same session reaches the else branch and shows 你还未登录哦!
                if (AppContext.getInstance().isLogin)
                {
                    AppContext.getInstance().selLoginOut();
                    Toast.makeText(SettingActivity.this, "注销成功!", Toast.LENGTH_SHORT).show();
                    user_out_text.setText("未登录");
                }
                else
                {
                    Toast.makeText(SettingActivity.this, "你还未登录哦!", Toast.LENGTH_SHORT).show();
                }
                break;

            // The back arrow in the title bar closes this screen and returns to the previous one.
            case R.id.title_left_black:
                finish();
                break;
        }
    }

}

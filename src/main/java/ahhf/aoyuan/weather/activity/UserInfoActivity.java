/*
 * Shows the logged-in user's profile and lets the user edit name, nickname, phone and email
 * through one reused text dialog. The user can also replace the avatar by taking a photo or
 * picking one from the gallery. Each text edit is posted to the server. Only when the server
 * answers success do the displayed text and the shared AppContext user change, after which the
 * user is saved through Storage. A new avatar is previewed immediately, shrunk into User_Path
 * under a per-user name, and uploaded. Its server id and local path are stored on the user, and
 * onCreate reads both back to show the saved avatar. The type codes 1 to 4 tie each row's click to
 * the field that gets set, sent, and written back.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.dialog.EditextDialog;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.ImageUtils;
import ahhf.aoyuan.weather.util.Storage;
import ahhf.aoyuan.weather.util.StrKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UserInfoActivity extends Activity implements View.OnClickListener
{

    /**
     * Default photo target. startActionCamera replaces it with a URI for headUrl before the camera
     * is launched.
     */
    private Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));

    /**
     * Request codes that tell the two picker results apart in onActivityResult. They must differ
     * from each other.
     */
    private static final int PHOTO_CAMERA = 111; //相机
    private static final int PHOTO_GALLERY = 112; //相册

    /**
     * Built when the activity is created, from AppContext's user id. That user must exist before
     * this screen opens. Each account gets its own thumbnail name, for example user_face_42.jpg
     * for id 42.
     */
    private String photoName = "user_face_" + AppContext.getInstance().user.getId() + ".jpg";
    /**
     * The camera writes its full-size photo here, and the camera branch of onActivityResult reads
     * it back from here.
     */
    private String headUrl = AppFileUtils.Path + "user.jpg";

    public TextView title_center_text;
    public ImageView title_left_black;

    public ImageView user_face;
    public TextView user_nickname; //昵称
    public TextView user_type; //用户类别
    public TextView user_name; //用户姓名
    public TextView user_phone; //用户电话
    public TextView user_email; //用户邮箱

    public RelativeLayout relativeLayout_user_icon; //头像
    public RelativeLayout relativeLayout_user_nickname; //昵称
    public RelativeLayout relativeLayout_user_name; //用户名
    public RelativeLayout relativeLayout_user_phone; //电话
    public RelativeLayout relativeLayout_user_email; //邮箱

    public EditextDialog eDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        initUI();
        initRes();

        UserInfo user = AppContext.getInstance().user;
        // Only when both the server face id and the local path are set does the saved avatar load
        // from the local file. Otherwise the layout's default image stays.
        if (StrKit.notBlank(user.getFace_id()) && StrKit.notBlank(user.getFace_url()))
        {
            Bitmap bitmap = ImageUtils.loadImgThumbnail(user.getFace_url(), 114, 113);
            user_face.setImageBitmap(bitmap);
        }
    }

    /**
     * Fills the text views only for a logged-in user. Without a session they keep the layout
     * defaults.
     */
    private void initRes()
    {
        if (AppContext.getInstance().isLogin)
        {
            UserInfo user = AppContext.getInstance().user;
            user_nickname.setText(user.getUsr_nickname());
            user_name.setText(user.getUsr_name());

            user_nickname.setText(user.getUsr_nickname());
            user_phone.setText(user.getUsr_phone());
            user_email.setText(user.getUsr_email());

            String ug = user.getUg_id();
            // Group id "2" shows 内部用户 and "3" shows 信息员. Any other non-blank id, or a blank one,
            // leaves the type label unchanged.
            if (StrKit.notBlank(ug))
            {
                if (ug.equals("2"))
                    user_type.setText("内部用户");
                else if (ug.equals("3"))
                    user_type.setText("信息员");
            }
        }
    }

    private void initUI()
    {
        title_left_black = (ImageView) this.findViewById(R.id.title_left_black);
        user_face = (ImageView) this.findViewById(R.id.user_face);
        title_center_text = (TextView) this.findViewById(R.id.title_center_text);
        title_center_text.setText("个人资料");
        title_left_black.setVisibility(View.VISIBLE);

        user_nickname = (TextView) this.findViewById(R.id.person_user_nickname_tv);
        user_type = (TextView) this.findViewById(R.id.person_user_type_tv);
        user_name = (TextView) this.findViewById(R.id.person_user_name_tv);
        user_phone = (TextView) this.findViewById(R.id.person_user_phone_tv);
        user_email = (TextView) this.findViewById(R.id.person_user_email_tv);

        relativeLayout_user_icon = (RelativeLayout) this.findViewById(R.id.person_user_icon);
        relativeLayout_user_nickname = (RelativeLayout) this.findViewById(R.id.person_user_nickname);
        relativeLayout_user_name = (RelativeLayout) this
                .findViewById(R.id.person_user_name);

        relativeLayout_user_phone = (RelativeLayout) this
                .findViewById(R.id.person_user_phone);

        relativeLayout_user_email = (RelativeLayout) this
                .findViewById(R.id.person_user_email);

        // One dialog instance serves all four text fields. eUserInfo rebinds its title, texts and
        // buttons on every call.
        eDialog = new EditextDialog(this);

        initClick();
    }

    private void initClick()
    {
        title_left_black.setOnClickListener(this);
        relativeLayout_user_icon.setOnClickListener(this);
        relativeLayout_user_nickname.setOnClickListener(this);
        relativeLayout_user_name.setOnClickListener(this);
        relativeLayout_user_phone.setOnClickListener(this);
        relativeLayout_user_email.setOnClickListener(this);

        // A view holds only one click listener, so this call replaces the `this` listener set
        // above. Avatar taps go to the photo chooser, not to onClick.
        relativeLayout_user_icon.setOnClickListener(headClickListener);
    }

    /**
     * type selects the field: 1 name, 2 nickname, 3 phone, 4 email. value is the text currently
     * shown, which pre-fills the editor, and the cursor is placed at its end.
     */
    private void eUserInfo(String title, String hint, final String value, final int type)
    {
        eDialog.setTitle(title);
        eDialog.hEditText.setText(hint);

        eDialog.uEditText.setText(value);
        eDialog.uEditText.setSelection(value.length());

        eDialog.setButton(getString(R.string.sure),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String uvalue = eDialog.uEditText.getText().toString()
                                .trim();
                        // The input is trimmed before comparing. If the shown value is "Tom" and
                        // the user types "Tom  ", the strings match, the dialog just closes, and
                        // no request is sent.
                        if (value.equals(uvalue))
                        {
                            eDialog.dismiss();
                            return;
                        }
                        // Only the id and the one field chosen by type are set. The server request
                        // therefore names the user and carries just the changed value.
                        ParamWeather info = new ParamWeather();
                        info.setId(AppContext.getInstance().user.getId() + "");
                        switch (type)
                        {
                            case 1:
                                info.setName(uvalue);
                                break;
                            case 2:
                                info.setNickname(uvalue);
                                break;
                            case 3:
                                info.setUphone(uvalue);
                                break;
                            case 4:
                                info.setUemail(uvalue);
                                break;

                            default:
                                break;
                        }
                        updateUserInfo(info, type);
                        eDialog.dismiss();
                    }
                }, getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        eDialog.dismiss();
                    }
                });
        eDialog.show();
    }

    //要修改的参数
    private void updateUserInfo(final ParamWeather info, final int type)
    {
        // Built on the UI thread, so the result is handled there and the views can be updated
        // directly. msg.what 1 means success. -1 and -2 both show 修改错误. Any other code shows 修改失败.
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        // On success the same type code picks which view and which user field
                        // receive the new value. The user is then saved so the change outlives
                        // this screen.
                        UserInfo user = AppContext.getInstance().user;
                        if (type == 1)
                        {
                            user_name.setText(info.getName());
                            user.setUsr_name(info.getName());
                        }
                        else if (type == 2)
                        {
                            user_nickname.setText(info.getNickname());
                            user.setUsr_nickname(info.getNickname());
                        }
                        else if (type == 3)
                        {
                            user_phone.setText(info.getUphone());
                            user.setUsr_phone(info.getUphone());
                        }
                        else if (type == 4)
                        {
                            user_email.setText(info.getUemail());
                            user.setUsr_email(info.getUemail());
                        }
                        Storage.saveUsersInfo(user);
                        break;

                    case -1:
                        Toast.makeText(UserInfoActivity.this, "修改错误!",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case -2:
                        Toast.makeText(UserInfoActivity.this, "修改错误!",
                                Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(UserInfoActivity.this, "修改失败!",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // Without a network nothing is sent and the handler never fires, so the screen shows no
        // message.
        if (AppContext.getInstance().isNetwork())
            HttpServer.myPostHttpServer(this, "http://weather-portal.example/user/update", info, "正在修改", handler);
    }

    //更新头像
    private void updateFace(final String filePath)
    {
        // On success msg.obj holds the server's face id. A blank id leaves the stored user
        // unchanged, so onCreate keeps showing the old avatar.
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        String info = msg.obj.toString();
                        if (StrKit.notBlank(info))
                        {
                            UserInfo user = AppContext.getInstance().user;
                            // The local file path is stored next to the id because onCreate loads
                            // the avatar from this path on the next visit.
                            user.setFace_id(info);
                            user.setFace_url(filePath);
                            Storage.saveUsersInfo(user);
                        }
                        break;

                    case -1:
                        Toast.makeText(UserInfoActivity.this, "修改错误!",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case -2:
                        Toast.makeText(UserInfoActivity.this, "修改错误!",
                                Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(UserInfoActivity.this, "修改失败!",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        if (AppContext.getInstance().isNetwork())
        {
            RequestParams params = new RequestParams();
            File file = new File(filePath);
            // A missing thumbnail file means no upload and no message.
            if (file.exists())
            {
                try
                {
                    params.put("face", file);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                params.put("id", AppContext.getInstance().user.getId() + "");
                HttpServer.postParamsHttp(this, "http://weather-portal.example/user/updateFace", params, "正在上传", handler);
            }
        }
    }


    @Override
    public void onClick(View v)
    {
        // Dispatches the four text rows to eUserInfo with a dialog title, a hint, the shown value
        // and the type code that updateUserInfo relies on.
        switch (v.getId())
        {
            case R.id.person_user_name:
                eUserInfo("修改用户姓名", "请输入2-14个字符", user_name.getText()
                        .toString(), 1);

                break;

            case R.id.person_user_nickname:
                eUserInfo("修改用户昵称", "请输入2-14个字符", user_nickname.getText()
                        .toString(), 2);

                break;

            case R.id.person_user_phone:
                eUserInfo("修改用户手机号", "请输入手机号", user_phone.getText()
                        .toString(), 3);

                break;
            case R.id.person_user_email:
                eUserInfo("修改用户邮箱", "请输入邮箱地址", user_email.getText()
                        .toString(), 4);

                break;


            case R.id.title_left_black:
                finish();
                break;
        }
    }

    // 头像
    private View.OnClickListener headClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The order of these items matters: imageChooseItem treats index 0 as the camera and
            // index 1 as the gallery.
            CharSequence[] items = {"手机拍照", "手机相册"};
            imageChooseItem(items);
        }
    };

    // 对话框
    private void imageChooseItem(CharSequence[] items)
    {
        // The dialog reports the tapped index. Only 0 and 1 exist, matching the two items built in
        // headClickListener.
        AlertDialog imageDialog = new AlertDialog.Builder(this).setItems(
                items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (item == 0)
                        {
                            startActionCamera();
                        }
                        else if (item == 1)
                        {
                            startImagePick();
                        }
                    }

                }).create();
        imageDialog.show();
    }

    // 拍照获取图片
    private void startActionCamera()
    {
        // 用于保存调用相机拍照后所生成的文件

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Makes sure the folder for headUrl exists before the camera writes there. mkdir creates
        // only the last folder level.
        File file = new File(AppFileUtils.Path);
        if (!file.exists())
        {
            file.mkdir();
        }
        File photo = new File(headUrl);
        imageUri = Uri.fromFile(photo);

        // With EXTRA_OUTPUT set, the camera saves the full photo at this URI. That is why the
        // camera branch of onActivityResult reads headUrl and ignores the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PHOTO_CAMERA);
    }

    // 选择图片
    private void startImagePick()
    {
        // Any app that can return an image through ACTION_GET_CONTENT may answer. The chosen
        // content URI comes back in data and is resolved by uri2filePath.
        Intent gIntent = new Intent();
        gIntent.setType("image/*");
        gIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(gIntent, PHOTO_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed pick or capture is ignored, leaving the preview and the stored
        // user unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            String sdStatus = Environment.getExternalStorageState();
            switch (requestCode)
            {
                case PHOTO_CAMERA: // 调用相机拍照

                    // When external storage is not mounted, the capture is only logged. The
                    // preview, thumbnail and upload are all skipped.
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
                    { // 检测sd是否可用
                        Log.i("内存卡错误", "请检查您的内存卡");
                        break;
                    }
                    // The preview is decoded from the captured file at 114 by 113, the same size
                    // onCreate uses for the saved avatar.
                    Bitmap bitmap = ImageUtils.loadImgThumbnail(headUrl, 114, 113);
                    user_face.setImageBitmap(bitmap);
                    try
                    {
                        // The smaller copy at User_Path + photoName is the one uploaded, not the
                        // full-size photo. A failure here skips the upload and is toasted, but the
                        // preview above has already changed.
                        ImageUtils.createImageThumbnail(this, headUrl, AppFileUtils.User_Path + photoName, 200, 80);
                        updateFace(AppFileUtils.User_Path + photoName);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(this, "修改失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PHOTO_GALLERY: // 直接从相册获取
                    // The gallery returns a content URI. It must be turned into a file path
                    // because ImageUtils works on paths.
                    Uri originalUri = data.getData();
                    String path = uri2filePath(originalUri);
                    // A blank path skips the preview and the upload. Otherwise the steps match the
                    // camera branch, with the picked file in place of headUrl.
                    if (!StrKit.isBlank(path))
                    {
                        Bitmap bitmap1 = ImageUtils.loadImgThumbnail(path, 114, 113);
                        user_face.setImageBitmap(bitmap1);
                        try
                        {
                            ImageUtils.createImageThumbnail(this, path, AppFileUtils.User_Path + photoName, 200, 80);
                            updateFace(AppFileUtils.User_Path + photoName);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(this, "修改失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns its value from the first row.
     * managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
     */
    private String uri2filePath(Uri uri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        return path;
    }

}

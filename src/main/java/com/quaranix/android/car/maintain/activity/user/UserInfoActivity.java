/*
 * Shows and edits a user profile for the inherited UserId and token. onCreate registers a receiver
 * for area picks and builds the navigation bar; only when the network is up does it bind the views
 * and load the profile on a worker thread. The load, save and avatar-upload workers all share the
 * single thread field and post a Message to MyHandler. Its what code (0 load, 2 upload, 3 save)
 * picks the main-thread reaction, and every handled message first closes the loading prompt and
 * frees the thread slot. Edits come back through child activities, the date dialog and the
 * "userinfo.area" broadcast, and the Save action sends the collected fields.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.FileUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.ImagePickerUtils;
import com.quaranix.android.car.maintain.pickaddress.DatePickerDialog;
import com.quaranix.android.car.maintain.widget.RoundedImageView;
import com.quaranix.android.helper.SPUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {

    private EditText mEditText_001, mEditText_002, mEditText_003;
    private TextView mMyTextView_003, mMyTextView_004, mMyTextView_005, mMyTextView_007;
    /**
     * Rows that get this activity as click listener in initView, with mUserInfoLinearLayout_001
     * wired separately there. onClick has cases only for 001, 003, 004 and 005, so taps on the
     * other rows here do nothing.
     */
    private int[] mUserInfoLinearLayoutList = new int[]{R.id.mUserInfoLinearLayout_002, R.id.mUserInfoLinearLayout_003,
            R.id.mUserInfoLinearLayout_004, R.id.mUserInfoLinearLayout_005, R.id.mUserInfoLinearLayout_006, R.id.mUserInfoLinearLayout_007, R.id.mUserInfoLinearLayout_009};
    /**
     * Single job slot shared by loadData, SaveUserInfo and UploadImage. Non-null means a job is in
     * flight, and each starter then returns without doing anything. stopThread sets it back to
     * null when MyHandler receives the result.
     */
    private Thread thread;
    private PromptMessage mPromptMessage;
    /**
     * Values sent by SaveUserInfo. When an area is known, areaids and areanames each hold three
     * hyphen-joined parts, such as "a-b-c".
     */
    private String username = "", gender = "", birthday = "", areanames = "", email = "", phone = "", areaids = "", Address = "";
    private CustomNavigation mCustomNavigation;
    private RoundedImageView mPhotoImageView;
    /**
     * Starts empty and is replaced by the loaded profile on the worker thread. BindController
     * reads it afterwards on the main thread.
     */
    private ListItemModel model = new ListItemModel();
    private Context context;
    private Bitmap bitmap;
    /**
     * Compressed avatar file set in onActivityResult and streamed by uploadFile.
     */
    private File tempFile;
    private ImagePicker imagePicker;
    /**
     * Result of the "@" check in mRightTextView; it is reset before each check.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds the content, so this call
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_info);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("userinfo.area");
        // The receiver is registered even when offline, and onDestroy unregisters it
        // unconditionally after super.onDestroy.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        this.initCustomNavigation();
        // When offline, the views are never bound and Save is hidden, so the save path can't be
        // reached from the bar. imagePicker then stays null, which onDestroy checks for.
        if (Basic.isNetworkConnected(getBaseContext())) {
            this.initView();
        } else {
            Toast.makeText(getBaseContext(), "请检查网络", Toast.LENGTH_LONG).show();
            mCustomNavigation.setRightTextView("保存", Color.WHITE, 14f, View.GONE);
        }
    }

    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(this.findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, View.VISIBLE);
        mCustomNavigation.setRightTextView("保存", Color.WHITE, 14f, View.VISIBLE);
        mCustomNavigation.setCustomNavTitleTextView("个人资料", Color.WHITE, 16f);
    }

    private void initView() {
        imagePicker = ImagePicker.getInstance();
        context = UserInfoActivity.this;
        mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromptMessage));
        mMyTextView_003 = (TextView) this.findViewById(R.id.mMyTextView_003);
        mMyTextView_004 = (TextView) this.findViewById(R.id.mMyTextView_004);
        mMyTextView_005 = (TextView) this.findViewById(R.id.mMyTextView_005);
        mMyTextView_007 = (TextView) this.findViewById(R.id.mMyTextView_007);
        mEditText_001 = (EditText) this.findViewById(R.id.mEditText_001);
        mEditText_002 = (EditText) this.findViewById(R.id.mEditText_002);
        mEditText_003 = (EditText) this.findViewById(R.id.mEditText_003);
        mPhotoImageView = (RoundedImageView) this.findViewById(R.id.mPhotoImageView);
        for (int i = 0; i < mUserInfoLinearLayoutList.length; i++) {
            LinearLayout linearLayout = (LinearLayout) this.findViewById(mUserInfoLinearLayoutList[i]);
            linearLayout.setOnClickListener(this);
        }
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.mUserInfoLinearLayout_001);
        layout.setOnClickListener(this);
        this.loadData();
    }

    /**
     * Starts the profile fetch only if no other job holds the slot. The worker posts what=0 even
     * when getUserInfo throws, so the handler still closes the prompt and frees the slot. After a
     * failure, model keeps its previous value.
     */
    private void loadData() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在加载");
            thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        model = DataBase.getUserInfo(UserId, token, UserName);

                        } catch (Exception e) {
                        Log.i("mlog", "用户信息：" + e.getMessage());}
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            });
            // The thread was just created and is not yet started, so isAlive is false and start
            // always runs.
            if (!thread.isAlive()) {thread.start();}
        }
    }

    /**
     * Copies model into the form on the main thread after a load, treating the literal string
     * "null" and empty strings as missing. It also seeds gender, birthday, areanames and areaids,
     * so a save made without edits resends the loaded values.
     */
    private void BindController() {
        if (!model.getImgUrl().equals("null") && !model.getImgUrl().equals("")) {
            Glide.with(getBaseContext()).load(model.getImgUrl())
                    .error(R.drawable.default_head_photo)
                    .into(mPhotoImageView);
        }
        if (!model.getName().isEmpty() || !model.getName().equals("null")) {
            mEditText_001.setText(model.getName());}
        // A name of "null" ends up as an empty field, overriding the text set just above.
        if (model.getName().equals("null")) {mEditText_001.setText("");}
        if (!model.getSex().isEmpty() && !model.getSex().equals("null")) {
            if (model.getSex().equals("1")) {mMyTextView_003.setText("男");}
            else if (model.getSex().equals("2")) {mMyTextView_003.setText("女");}
        }
        if (!model.getBirthday().isEmpty() && !model.getBirthday().equals("null")) {
            birthday = model.getBirthday();
            // Keeps only the first 10 characters, so a longer value such as one with a time suffix
            // is cut to its date part. Shorter values are shown whole.
            if (birthday.length() >= 10) {mMyTextView_004.setText(birthday.subSequence(0, 10));}
            else {mMyTextView_004.setText(birthday.subSequence(0, birthday.length()));}
        }
        // "--" and "null-null-null" are also treated as no area, so the field and areanames keep
        // their defaults.
        if (!model.getAreaName().isEmpty() && !model.getAreaName().equals("null") && !model.getAreaName().equals("--") && !model.getAreaName().equals("null-null-null")) {
            mMyTextView_005.setText(model.getAreaName());
            areanames = model.getAreaName();
        }
        if (!model.getEmail().isEmpty() && !model.getEmail().equals("null")) {
            mEditText_003.setText(model.getEmail());
        }
        // Without a mobile number, the phone field shows the inherited UserName instead, and that
        // text is what Save sends as phone.
        if (!model.getMoblie().isEmpty() && !model.getMoblie().equals("null")) {
            mMyTextView_007.setText(model.getMoblie());
        }else  {
            mMyTextView_007.setText(UserName);
        }
        if(!model.getAddress().isEmpty() && !model.getAddress().equals("null")){
            mEditText_002.setText(model.getAddress());
        }
        if(!model.getAreaId().isEmpty() && !model.getAreaId().equals("null") && !model.getAreaId().equals("null-null-null")){
            areaids = model.getAreaId();
        }
        // gender holds the raw code "1" or "2". Save sends it, and ModfiyGenderActivity receives
        // it as the current value.
        if(!model.getSex().isEmpty() && !model.getSex().equals("null")){
            gender = model.getSex();
        }
    }

    @Override
    public void mLeftImageViewClick() {this.finish();}

    @Override
    public void mRightImageViewClick() {}

    /**
     * Save action. It snapshots the on-screen values into the string fields that the save worker
     * reads, so later edits don't affect an in-flight save.
     */
    @Override
    public void mRightTextView() {
        username = mEditText_001.getText().toString();
        birthday = mMyTextView_004.getText().toString();
        email = mEditText_003.getText().toString();
        phone = mMyTextView_007.getText().toString();
        Address = mEditText_002.getText().toString();
        if (!email.equals("")) {
            flag = false;
            // split("") breaks the text into single-character strings, so the loop only tests
            // whether an "@" appears anywhere. For example, "a@b" passes and "ab" fails.
            String[] e = email.split("");
            for (int i = 0; i < e.length; i++) {
                if (e[i].equals("@")) {
                    flag = true; break;
                }
            }
            // An empty email skips the check and is saved as empty.
            if(!flag){
                mPromptMessage.ErrorPrompt("请输入正确的邮箱地址!");
                return;
            }
        }

        SaveUserInfo();
    }

    /**
     * With an area, the three ids and three names are sent pairwise, so "a-b-c" and "x-y-z" give
     * (a,x), (b,y), (c,z). If either split does not give exactly three parts, no request is made
     * and result stays "". The handler's JSON parse then rejects "" and shows the save-failure
     * prompt.
     */
    private void SaveUserInfo() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在保存");
            thread = new Thread(new Runnable() {
                public void run() {
                    if (!areaids.isEmpty()) {
                        String[] strArrayId = areaids.split("-");
                        String[] strArrayName = areanames.split("-");
                        String result = "";
                        if (strArrayId.length == 3 && strArrayName.length == 3) {
                            try {
                                result = DataBase.ModfiyUserInfo(UserId, token, username, birthday, gender, Address, phone, email, strArrayId[0], strArrayName[0], strArrayId[1], strArrayName[1], strArrayId[2], strArrayName[2]);
                            } catch (Exception e) {Log.i("mlog", "SaveUserInfo异常信息:" + e.getMessage());}
                        }
                        Message message = new Message();
                        message.what = 3;
                        message.obj = result;
                        mHandler.sendMessage(message);

                    } else {
                        // Without an area, all six area parameters are sent as empty strings.
                        String result = "";
                        try {
                            result = DataBase.ModfiyUserInfo(UserId, token, username, birthday, gender, Address, phone, email, "", "", "", "", "", "");
                        } catch (Exception e) {Log.i("mlog", "SaveUserInfo异常信息:" + e.getMessage());}
                            Message message = new Message();
                            message.what = 3;
                            message.obj = result;
                            mHandler.sendMessage(message);

                    }
                }
            });
            if (!thread.isAlive()) {
                thread.start();

            }
        }
    }

    /**
     * On "userinfo.area", stores the chosen ids and names for the next save and shows the names.
     * The extras are taken as given, so null extras would replace the stored values.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("userinfo.area")) {
                    areaids = intent.getStringExtra("ids");
                    areanames = intent.getStringExtra("names");
                    mMyTextView_005.setText(areanames);
                }
            }
        }
    };

    /**
     * intent and bundle are created for every tap but used only by the gender and area cases.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.mUserInfoLinearLayout_001:
                Log.i("mlog", "asdfa:");
                // Configures the shared picker before opening the grid. Request code 100 is what
                // onActivityResult matches for the chosen image.
                ImagePickerUtils.CIR_photo_ImagePicker(imagePicker);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.mUserInfoLinearLayout_003:
                bundle.putString("gender", gender);
                intent.putExtras(bundle);
                intent.setClass(this, ModfiyGenderActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mUserInfoLinearLayout_004:
                String[] date;
                // Both the empty-field fallback from Basic.date() and the shown text must split on
                // "-" into at least three numeric parts, since date[0] to date[2] go through
                // Integer.parseInt.
                if (mMyTextView_004.getText().toString().equals("")) {
                    date = Basic.date().split("-");
                } else {
                    date = mMyTextView_004.getText().toString().split("-");
                }
                final DatePickerDialog mChangeBirthDialog = new DatePickerDialog(this);
                mChangeBirthDialog.setDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                mChangeBirthDialog.setDialogMode(1);
                mChangeBirthDialog.show();
                mChangeBirthDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {

                    @Override
                    public void onClick(String year, String month, String day) {
                        // Zero-pads single digits, so month 5 becomes "05". The text then keeps a
                        // fixed year-MM-dd shape and splits the same way on the next tap.
                        if (month.length() == 1) {month = "0" + month;}
                        if (day.length() == 1) {day = "0" + day;}
                        mMyTextView_004.setText(year + "-"+ month + "-" + day);
                    }
                });
                break;
            case R.id.mUserInfoLinearLayout_005:
                // Opens area choice from the top level (ParentId 0) with nothing preselected.
                // "back" is set to "userinfo".
                bundle.putInt("ParentId", 0);
                bundle.putString("ids", "");
                bundle.putString("names", "");
                bundle.putString("back", "userinfo");
                intent.putExtras(bundle);
                intent.setClass(this, ChoiceAreaActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

        }
    }

    /**
     * Same single-job guard as the others. The worker posts what=2 with the raw response body,
     * which is "" when uploadFile failed.
     */
    private void UploadImage() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "正在上传");
            thread = new Thread(new Runnable() {
                public void run() {
                    String result = uploadFile();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            });
            if (!thread.isAlive()) {thread.start();}
        }
    }

    /**
     * Builds a multipart body by hand. A form_main part carries the JSON request (request_id,
     * userId, mobileType, token), and a HeadPic part carries tempFile's bytes as a.jpg. Each part
     * opens with "--" + boundary + CRLF, and "--" + boundary + "--" closes the body. Any exception
     * is logged and "" is returned, while finally releases the streams and disconnects either way.
     */
    private String uploadFile() {
        String result = "";
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        BufferedReader in = null;
        try {
            Log.i("mlog", "uploadFile_001");
            URL url = new URL("https://api.vehicle-service.example/UserApi/InterfaceService");
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);
            ds = new DataOutputStream(con.getOutputStream());
            Log.i("mlog", "uploadFile_002");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", "update_user_head");
            jsonObject.put("userId", UserId);
            jsonObject.put("mobileType", "3");
            jsonObject.put("token", token);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
            ds.writeBytes(end);
            ds.writeBytes(String.valueOf(jsonObject));
            ds.writeBytes(end);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = 0;
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"HeadPic\";" + "filename=\"a.jpg\"" + end);
            ds.writeBytes(end);
            fStream = new FileInputStream(tempFile);
            // Copies in 1024-byte chunks, writing only the count read each time, since the last
            // chunk is usually shorter.
            while ((length = fStream.read(buffer)) != -1) {ds.write(buffer, 0, length);}
            ds.writeBytes(end);
            fStream.close();
            ds.flush();
            ds.writeBytes(twoHyphens + boundary + twoHyphens
                    + end);
            // Getting the input stream sends the request and waits for the reply. An HTTP error
            // status makes it throw, so the catch returns "".
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Reads the whole reply one character at a time, then trims surrounding whitespace
            // before the handler parses it as JSON.
            while ((ch = in.read()) != -1) {b.append((char) ch);}
            result = b.toString().trim();
            Log.i("mlog", "result：" + result);
        } catch (Exception e) {
            Log.i("mlog", "上傳异常：" + e.getMessage());
        } finally {
            // fStream is closed here as well to cover a copy that threw before the explicit close.
            DataBase.closeQuietly(fStream);
            DataBase.closeQuietly(ds);
            DataBase.closeQuietly(in);
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker result is detected by result code, and only request 100 with data is used.
        // The later switch on resultCode runs independently for the child activities.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    String path = images.get(0).path;
                    if (!path.equals("")) {
                        try {
                            // The picked image is shrunk and written to a file, and only a
                            // non-null file is kept and uploaded. An IOException just prints a
                            // stack trace, and no upload starts.
                            File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path), path, 130);
                            if (file != null) {
                                tempFile = file;
                                UploadImage();
                            }
                        } catch (IOException e) {e.printStackTrace();}
                    }
                }
            } else {
                // Reached when the picker's result code arrives without data or with a request
                // code other than 100.
                mPromptMessage.PromptTextView("没有数据");
            }
        }
        // Result codes 2, 3 and 7 carry gender, birthday and phone extras respectively, and data
        // is read without a null check in these cases.
        switch (resultCode) {
            case 2:
                gender = data.getStringExtra("gender");
                if (gender.equals("1")) {mMyTextView_003.setText("男"); }
                else if (gender.equals("2")) {mMyTextView_003.setText("女");}
                break;
            case 3:
                mMyTextView_004.setText(data.getStringExtra("birthday"));
                break;
            case 7:
                mMyTextView_007.setText(data.getStringExtra("phone"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so queued messages don't keep a destroyed
     * activity alive, and it drops messages once the activity is gone. It is created with the
     * activity on the main thread, so handleMessage runs there.
     */
    static class MyHandler extends Handler {
        WeakReference<UserInfoActivity> mActivity;

        public MyHandler(UserInfoActivity activity) {
            mActivity = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UserInfoActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // Frees the job slot before handling the message, so the next load, save or upload can
            // start.
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    // A shared Basic.response_id of "2" calls exit, which clears stored data
                    // through SPUtils and leaves the form unbound. Any other value binds the
                    // loaded model.
                    if (Basic.response_id.equals("2")) {activity.exit();}
                    else{
                         activity.BindController();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Copies the reply's response_id into the shared Basic.response_id before
                        // testing it. A missing key throws, and the catch shows the failure
                        // prompt.
                        Basic.response_id = jsonObject.getString("response_id");
                        if (jsonObject.getString("response_id").equals("1")) {
                            activity.mPromptMessage.LoadingPrompt(true, "上传成功");
                            activity.imagePicker.clear();
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("USERINFO", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Stores the full avatar URL in the USERINFO preferences as head_pic.
                            // The same URL is then loaded with disk caching off, so the new image
                            // is fetched rather than read from disk.
                            editor.putString("head_pic", "http://api.vehicle-service.example/" + jsonObject.getString("HeadPic"));
                            editor.commit();
                            Glide.with(activity.getApplicationContext()).load("http://api.vehicle-service.example/" + jsonObject.getString("HeadPic"))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)//硬盘不缓存
                                    .into(activity.mPhotoImageView);
                        } else {
                            activity.mPromptMessage.ErrorPrompt("头像上传失败");
                        }
                    } catch (Exception e) {e.printStackTrace(); activity.mPromptMessage.ErrorPrompt("头像上传失败");}
                    break;
                case 3:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Basic.response_id = jsonObject.getString("response_id");
                        if (jsonObject.getString("response_id").equals("1")) {
                            activity.mPromptMessage.LoadingPrompt(true, "保存成功");
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("USERINFO", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Stores the edited name as TRUENAME, then finishes, so the activity
                            // closes only on a successful save.
                            editor.putString("TRUENAME", activity.mEditText_001.getText().toString());
                            editor.commit();
                            activity.finish();
                        } else {activity.mPromptMessage.ErrorPrompt("用户信息修改失败");}
                    } catch (Exception e) {e.printStackTrace(); activity.mPromptMessage.ErrorPrompt("用户信息修改失败");}
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Interrupts and forgets the current worker so the job slot is free again. It is called from
     * the handler and from onDestroy.
     */
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    /**
     * Clears preferences through SPUtils using context, which initView sets.
     */
    public void exit() {
        SPUtils.clear(context);
    }

    @Override
    protected void onDestroy() {
        // imagePicker is only set up when the network was available in onCreate
        if (imagePicker != null) {
            imagePicker.clear();
        }
        // Frees the job slot before super.onDestroy. The receiver is unregistered last.
        this.stopThread();
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}

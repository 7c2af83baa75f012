/*
 * Collects an ownership-transfer request: four text fields, two of which are forced to upper case,
 * plus up to four picked images shown in a row of slots. Selected image paths live in the shared
 * Bimp.mDrr list, which onActivityResult fills, the delete buttons shrink and AddImage redraws
 * slot by slot. The apply button validates the form, converts the paths into files and a JSON
 * request, and starts one worker thread that posts a multipart upload. The worker reports through
 * MyHandler, which closes the loading prompt, clears the thread and either shows the server reply
 * or, after success, finishes the screen.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.quaranix.android.car.maintain.database.ImagePickerUtils;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GFApplyActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {


    private CustomNavigation mCustomNavigation;

    private PromptMessage mPromptMessage;

    private ImageView mGf_apply_image;
    private LinearLayout mGf_apply_linear;
    private Button mApplyButton;
    private EditText mEditText_001;
    private EditText mEditText_002;
    private EditText mEditText_003;
    private EditText mEditText_004;

    /**
     * Files to upload; rebuilt on the UI thread by the apply button just before the worker thread
     * starts and read by that thread, so it must not be refilled while an upload runs.
     */
    private List<File> list = new ArrayList<>();

    private ImagePicker imagePicker;
    private ImageView mGf_apply_add_image01;
    private ImageView mGf_apply_add_image02;
    private ImageView mGf_apply_add_image03;
    private ImageView mGf_apply_add_image04;

    private ImageView mdelete_01;
    private ImageView mdelete_02;
    private ImageView mdelete_03;
    private ImageView mdelete_04;

    /**
     * 1-based slot number that AddImage draws next; callers set it to i + 1 while walking
     * Bimp.mDrr from index 0.
     */
    private int num = 0;

    /**
     * Read from the saved user preferences in initView and sent with every request; an empty
     * string when the key is absent.
     */
    private String userId = "";
    private String token = "";


    /**
     * Non-null only while an upload is pending; ownership_apply checks it to avoid a second upload
     * and stopThread resets it when the handler receives the result.
     */
    private Thread thread;

    /**
     * Created with the activity, so worker results and the delayed finish message are delivered on
     * the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a pending message does not keep a
     * finished activity reachable; if it has been collected, the message is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<GFApplyActivity> mActivity;

        public MyHandler(GFApplyActivity activity) {
            mActivity = new WeakReference<GFApplyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GFApplyActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Every message, success or not, first hides the loading prompt and releases the
            // worker thread so a new submission can start.
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            activity.stopThread();
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) activity.Result(msg.obj.toString());
                    break;
                case 1:
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android rejects window
        // feature requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf_apply);
        initCustomNavigation();
        initView();
    }

    private void initView() {
        imagePicker = ImagePicker.getInstance();

        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

        mGf_apply_image = (ImageView) findViewById(R.id.mGf_apply_image);
        DensityUtils.SetViewHight(mGf_apply_image, getWindowManager(), 2.345833333333333 );
        mGf_apply_linear = (LinearLayout) findViewById(R.id.mGf_apply_linear);
        mGf_apply_linear.setOnClickListener(this);
        mApplyButton = (Button) findViewById(R.id.mApplyButton);
        mApplyButton.setOnClickListener(this);

        mEditText_001 = (EditText) findViewById(R.id.mEditText_001);

        mEditText_002 = (EditText) findViewById(R.id.mEditText_002);
        changeLU(mEditText_002);
        mEditText_003 = (EditText) findViewById(R.id.mEditText_003);
        changeLU(mEditText_003);
        mEditText_004 = (EditText) findViewById(R.id.mEditText_004);

        mGf_apply_add_image01 = (ImageView) findViewById(R.id.mGf_apply_add_image01);
        mGf_apply_add_image02 = (ImageView) findViewById(R.id.mGf_apply_add_image02);
        mGf_apply_add_image03 = (ImageView) findViewById(R.id.mGf_apply_add_image03);
        mGf_apply_add_image04 = (ImageView) findViewById(R.id.mGf_apply_add_image04);
        mGf_apply_add_image01.setOnClickListener(this);
        mGf_apply_add_image02.setOnClickListener(this);
        mGf_apply_add_image03.setOnClickListener(this);
        mGf_apply_add_image04.setOnClickListener(this);

        mdelete_01 = (ImageView) findViewById(R.id.mdelete_01);
        mdelete_02 = (ImageView) findViewById(R.id.mdelete_02);
        mdelete_03 = (ImageView) findViewById(R.id.mdelete_03);
        mdelete_04 = (ImageView) findViewById(R.id.mdelete_04);
        mdelete_01.setOnClickListener(this);
        mdelete_02.setOnClickListener(this);
        mdelete_03.setOnClickListener(this);
        mdelete_04.setOnClickListener(this);


        // userId and token are read once here; a later change to the stored values is not seen
        // until the screen is recreated.
        SharedPreferences sp = Basic.getUserInfo(getBaseContext());
        userId = sp.getString("USERID", "");
        token = sp.getString("token", "");
    }

    /**
     * Watches the field and, when the last character typed is a lowercase ASCII letter,
     * upper-cases the whole text 300 ms later and moves the cursor to the end.
     */
    private void changeLU(final EditText edittext) {
        edittext.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                try {
                    final String temp = s.toString();
                    // On empty text, substring(-1, 0) throws and the catch below ignores it, so
                    // clearing the field is harmless.
                    String tem = temp.substring(temp.length() - 1, temp.length());
                    char[] temChar = tem.toCharArray();
                    int mid = temChar[0];
                    // 97..122 is the 'a'..'z' range. Only the last character is checked: typing
                    // "ab1c" ends in 'c' (99) and becomes "AB1C", while pasting "ab1" ends in '1'
                    // and stays as is. The setText in the delayed task fires this watcher again,
                    // but the last character is then upper case, so it does not loop.
                    if (mid >= 97 && mid <= 122) {
                        new Handler().postDelayed(new Runnable() { // 延时后将输入内容转为大写
                            @Override
                            public void run() {
                                String upper = edittext.getText().toString().toUpperCase();
                                edittext.setText(upper);
                                edittext.setSelection(upper.length());
                            }
                        }, 300);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }


    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setRightTextView("申请记录", Color.WHITE, 14, 0);
        mCustomNavigation.setCustomNavTitleTextView("过户申请", Color.WHITE, 16);

    }

    @Override
    public void mLeftImageViewClick() {
        finish();
    }

    @Override
    public void mRightImageViewClick() {

    }

    @Override
    public void mRightTextView() {
        startActivity(new Intent(getBaseContext(), GFApplyListActivity.class));
    }


    private void ownership_apply(final JSONObject jsonObject) {
        // Ignores the call while an earlier upload is still pending, so repeated taps on the apply
        // button do not start a second request.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = "";
                    try {
                        result = SaveOrderUploadImg(list, jsonObject);
                        System.out.println("-----------------result=" + result);
                    } catch (Exception e) {
                        Log.i("mlog", "异常信息:" + e.getMessage());
                    }
                    // Always sends what = 0, even after an exception; the result is then an empty
                    // string, which Result cannot parse and reports as a failed submission.
                    Message message = new Message();
                    message.obj = result;
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * Expects a JSON object with response_id and response_msg. A missing key or unparsable text
     * (including the empty string from a failed upload) throws JSONException and shows the generic
     * error prompt.
     */
    public void Result(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String response_id = jsonObject.getString("response_id");
            String response_msg = jsonObject.getString("response_msg");
            // On "1", the picked images are cleared from both Bimp.mDrr and the picker so they are
            // not reused, and the screen closes 2 seconds later through message 1. Any other id
            // only shows the server message and leaves the form as it is.
            if (response_id.equals("1")) {
                mPromptMessage.LoadingPrompt(true, response_msg);
                Bimp.mDrr.clear();
                imagePicker.clear();
                mHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                mPromptMessage.PromptTextView(response_msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPromptMessage.ErrorPrompt("提交失败，请稍后重试!");
        }
    }


    /**
     * Interrupts the worker, removes any queued callbacks for it and nulls the field, which lets
     * ownership_apply create a new thread.
     */
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Bimp.mDrr and the picker selection are shared beyond this screen, so they are emptied
        // here so the next opening starts with no images.
        imagePicker.clear();
        Bimp.mDrr.clear();
        stopThread();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The picker is opened from the empty-state row or from any of the four slot images; only
        // the slot that AddImage leaves enabled and showing the upload placeholder can be tapped
        // for this.
        switch (v.getId()) {
            case R.id.mGf_apply_linear:
            case R.id.mGf_apply_add_image01:
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.mdelete_01:
                // This button is only visible when at least one image exists. If the list becomes
                // empty, all slots reset to the single upload placeholder; otherwise the loop
                // below redraws the remaining images from slot 1.
                Bimp.mDrr.remove(0);
                imagePicker.removeImageItem(0);
                if (Bimp.mDrr.size() <= 0) {
                    num = 0;
                    mGf_apply_add_image01.setImageResource(R.drawable.upload);
                    mGf_apply_add_image01.setEnabled(true);
                    mGf_apply_add_image02.setVisibility(View.GONE);
                    mGf_apply_add_image03.setVisibility(View.GONE);
                    mGf_apply_add_image04.setVisibility(View.GONE);

                    mdelete_01.setVisibility(View.GONE);
                    mdelete_02.setVisibility(View.GONE);
                    mdelete_03.setVisibility(View.GONE);
                    mdelete_04.setVisibility(View.GONE);
                }
                // Redraws after the removal shifted later paths down by one. For example, deleting
                // index 0 of three images leaves two, so num runs 1 and 2, slot 3 shows the upload
                // placeholder and slot 4 is hidden.
                for (int i = 0; i < Bimp.mDrr.size(); i++) {
                    num = i + 1;
                    AddImage();
                }

                break;
            case R.id.mGf_apply_add_image02:
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.mdelete_02:
                // Delete button 2 is shown only once a second image exists, so at least one image
                // remains after this removal and no empty-state reset is needed.
                Bimp.mDrr.remove(1);
                imagePicker.removeImageItem(1);
                for (int i = 0; i < Bimp.mDrr.size(); i++) {
                    num = i + 1;
                    AddImage();
                }
                break;
            case R.id.mGf_apply_add_image03:
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.mdelete_03:
                Bimp.mDrr.remove(2);
                imagePicker.removeImageItem(2);
                for (int i = 0; i < Bimp.mDrr.size(); i++) {
                    num = i + 1;
                    AddImage();
                }
                break;
            case R.id.mGf_apply_add_image04:
                ImagePickerUtils.pic_ImagePicker(imagePicker, 4);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.mdelete_04:
                Bimp.mDrr.remove(3);
                imagePicker.removeImageItem(3);
                for (int i = 0; i < Bimp.mDrr.size(); i++) {
                    num = i + 1;
                    AddImage();
                }
                break;
            case R.id.mApplyButton:
                // Checks run in a fixed order and stop at the first failure: owner, at least one
                // image, plate number, then frame number. The note field is optional.
                if (mEditText_001.getText().toString().equals("")) {
                    mPromptMessage.PromptTextView("请输入车辆所有人");
                    return;
                }
                if (Bimp.mDrr.size() <= 0) {
                    mPromptMessage.PromptTextView("请上传图片");
                    return;
                }
                if (mEditText_002.getText().toString().equals("")) {
                    mPromptMessage.PromptTextView("请输入车牌号");
                    return;
                }
                if (mEditText_003.getText().toString().equals("")) {
                    mPromptMessage.PromptTextView("请输入车架号");
                    return;
                }
                try {
                    mPromptMessage.LoadingPrompt(false, "正在处理...");
                    // The loading prompt stays up until the handler receives the worker's message.
                    // Each non-empty path is resized and written out as a file first; paths for
                    // which BitmapToFile returns null are skipped and do not stop the upload.
                    list.clear();
                    for (String path : Bimp.mDrr) {
                        if (!path.equals("")) {
                            File file = FileUtils.BitmapToFile(Bimp.revitionImageSize(path),path, 100);
                            if (file != null) {
                                list.add(file);
                            }
                        }
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("request_id", "ownership_apply");
                    jsonObject.put("userId", userId);
                    // The request wrapper carries the request id, user id, a fixed mobileType of 3
                    // and the token, while the form values go into the nested OwnershipInfo object
                    // with DriverCard sent as an empty string.
                    jsonObject.put("mobileType", 3);
                    jsonObject.put("token", token);

                    JSONObject OwnershipInfo = new JSONObject();
                    OwnershipInfo.put("UserId", userId);
                    OwnershipInfo.put("CarOwner", mEditText_001.getText().toString());
                    OwnershipInfo.put("DriverCard", "");
                    OwnershipInfo.put("CarNo", mEditText_002.getText().toString());
                    OwnershipInfo.put("CarVin", mEditText_003.getText().toString());
                    OwnershipInfo.put("Note", mEditText_004.getText().toString());
                    jsonObject.put("OwnershipInfo", OwnershipInfo);
                    ownership_apply(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Runs on the worker thread. Any failure, including a connection or HTTP error raised by
     * getInputStream, is logged and returns "". On success it returns the trimmed response body.
     */
    private String SaveOrderUploadImg(List<File> fileList, JSONObject jsonObject) {
        String result = "";
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";

            Log.i("mlog", "uploadFile_001");
            URL url = new URL("https://api.carservice.example/UserApi/InterfaceService");
            //打开并设置 HttpURLConnection 对象的一些属性
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            //执行输入输出
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestProperty("contentType", "utf-8");
            con.setRequestProperty("Connection", "Keep-Alive");
            // The boundary in this header must match the "--" + boundary lines written below, or
            // the server cannot split the parts.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            //获得输出流
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"form_main\"" + end);
            ds.writeBytes(end);
            // The JSON text is encoded explicitly as UTF-8 because writeBytes keeps only the low
            // byte of each char, which would corrupt the non-ASCII text in the form fields. The
            // headers around it are plain ASCII, so writeBytes is enough for them.
            ds.write(String.valueOf(jsonObject).getBytes("UTF-8"));
            ds.writeBytes(end);

            // Image parts are named DriverCard_1, DriverCard_2 and so on, counting only non-null
            // files, so the numbering has no gaps; every part uses the same filename, a.jpg.
            int index = 1;
            for (File mFile : fileList) {
                if (mFile != null) {
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    ds.writeBytes(twoHyphens + boundary + end);
                    // If a copy fails, the output stream is closed and the error is rethrown to
                    // the outer catch, while finally still closes the file stream.
                    ds.writeBytes("Content-Disposition: form-data; name=\"DriverCard_" + index + "\";filename=\"a.jpg\"" + end);
                    ds.writeBytes(end);

                    FileInputStream fStream = new FileInputStream(mFile);
                    try {
                        int length;
                        while ((length = fStream.read(buffer)) != -1) {
                            ds.write(buffer, 0, length);
                        }
                        ds.writeBytes(end);
                    } catch (IOException e) {
                        ds.close();
                        throw e;
                    } finally {
                        fStream.close();
                    }

                    index++;
                }
            }
            // The closing delimiter is the boundary followed by "--", which marks the end of the
            // multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            ds.close();


            // The body is read one character at a time into a buffer and trimmed, so surrounding
            // whitespace or newlines do not reach the JSON parser.
            InputStream is = con.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer b = new StringBuffer();
            while (true) {
                int ch = in.read();
                if (ch == -1) {
                    break;
                }
                b.append((char) ch);
            }
            in.close();
            con.disconnect();
            result = b.toString().trim();
            Log.i("mlog", "添加车辆result：" + result);
        } catch (Exception e) {
            Log.i("mlog", "上傳异常：" + e.getMessage());
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("mlog", "resultCode:" + resultCode + "--requestCode:" + requestCode);
        // Only results marked with the picker's item code are handled. With request 100 and data
        // present, the chosen paths replace the current list entirely and are drawn in order; an
        // empty or null selection leaves the existing images alone.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    // The picker returns the full selection, not only new items, so the list is
                    // rebuilt from scratch and num ends equal to the number of images.
                    Bimp.mDrr.clear();
                    for (int i = 0; i < images.size(); i++) {
                        Bimp.mDrr.add(images.get(i).path);
                        num = i + 1;
                        AddImage();
                    }
                }

            } else {
                mPromptMessage.PromptTextView("没有数据");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Draws slot num from Bimp.mDrr[num - 1] without a disk cache, disables that slot so tapping
     * the image does not reopen the picker, shows its delete button and turns the next slot into
     * the enabled upload placeholder. Each step only resets slots after num, so calls must go
     * upward from 1. Two images give slots 1 and 2 filled, slot 3 as the placeholder and slot 4
     * hidden. A num outside 1..4 changes nothing.
     */
    private void AddImage() {
        if (num == 1) {
            Glide.with(getApplicationContext()).load(Bimp.mDrr.get(0)).diskCacheStrategy(DiskCacheStrategy.NONE).into(mGf_apply_add_image01);
            mGf_apply_add_image01.setEnabled(false);
            mGf_apply_add_image02.setImageResource(R.drawable.upload);
            mGf_apply_add_image02.setEnabled(true);
            mGf_apply_add_image02.setVisibility(View.VISIBLE);
            mGf_apply_add_image03.setVisibility(View.GONE);
            mGf_apply_add_image04.setVisibility(View.GONE);

            mdelete_01.setVisibility(View.VISIBLE);
            mdelete_02.setVisibility(View.GONE);
            mdelete_03.setVisibility(View.GONE);
            mdelete_04.setVisibility(View.GONE);
        } else if (num == 2) {
            Glide.with(getApplicationContext()).load(Bimp.mDrr.get(1)).diskCacheStrategy(DiskCacheStrategy.NONE).into(mGf_apply_add_image02);
            mGf_apply_add_image02.setEnabled(false);
            mGf_apply_add_image03.setImageResource(R.drawable.upload);
            mGf_apply_add_image03.setEnabled(true);
            mGf_apply_add_image03.setVisibility(View.VISIBLE);
            mGf_apply_add_image04.setVisibility(View.GONE);

            mdelete_02.setVisibility(View.VISIBLE);
            mdelete_03.setVisibility(View.GONE);
            mdelete_04.setVisibility(View.GONE);
        } else if (num == 3) {
            Glide.with(getApplicationContext()).load(Bimp.mDrr.get(2)).diskCacheStrategy(DiskCacheStrategy.NONE).into(mGf_apply_add_image03);
            mGf_apply_add_image03.setEnabled(false);
            mGf_apply_add_image04.setImageResource(R.drawable.upload);
            mGf_apply_add_image04.setEnabled(true);
            mGf_apply_add_image04.setVisibility(View.VISIBLE);

            mdelete_03.setVisibility(View.VISIBLE);
            mdelete_04.setVisibility(View.GONE);
        } else if (num == 4) {
            Glide.with(getApplicationContext()).load(Bimp.mDrr.get(3)).diskCacheStrategy(DiskCacheStrategy.NONE).into(mGf_apply_add_image04);
            mGf_apply_add_image04.setEnabled(false);

            // With the fourth slot filled there is no next placeholder, so no further slot is
            // shown.
            mdelete_04.setVisibility(View.VISIBLE);
        }
    }

}

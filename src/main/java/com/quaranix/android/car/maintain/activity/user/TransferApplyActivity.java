/*
 * Shows a transfer-application screen with a custom navigation bar, whose back icon closes the
 * activity, and a loading prompt used around background work. A worker thread wraps its result
 * string in a Message with what 0 and sends it to a static Handler. The handler closes the prompt,
 * clears the thread through stopThread and parses the result as JSON with response_id and
 * response_msg fields. The thread field is shared state: while it is non-null no second request
 * starts, and stopThread resets it.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TransferApplyActivity extends BasicActivity implements CustomNavigation.ICustomNavigation {

    private CustomNavigation mCustomNavigation;
    private PromptMessage mPromptMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws, so it comes
        // first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_apply);
        // Both setup helpers look up views by id, so they need the layout set just above.
        initCustomNavigation();
        init();
    }

    private void init() {
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));
    }

    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView("过户申请", -1, 16.0F);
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
    }

    /**
     * Non-null only while a request is pending, so it guards against starting a second worker.
     */
    private Thread thread;

    private void user_yy_confirm() {
        if (thread == null) {
            mPromptMessage.LoadingPrompt(false, "处理中...");

            thread = new Thread(new Runnable() {
                public void run() {
                    String resultString = "";

                    Message msg = new Message();
                    msg.obj = resultString;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * Holding the activity through a WeakReference lets a closed activity be collected while
     * messages are queued; a cleared reference drops the message.
     */
    static class MyHandler extends Handler {
        WeakReference<TransferApplyActivity> mActivity;

        public MyHandler(TransferApplyActivity activity) {
            mActivity = new WeakReference<TransferApplyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TransferApplyActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            // Cleanup runs before parsing, so the prompt closes even when parsing throws.
            theActivity.mPromptMessage.CloseLoadingRelativeLayout();
            theActivity.stopThread();

            switch (msg.what) {
                case 0:
                    String result = msg.obj.toString();

                    try {
                        JSONObject object = new JSONObject(result);
                        String response_id = object.getString("response_id");
                        String response_msg = object.getString("response_msg");

                        if (response_id.equals("1")) {
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing key ends here and is only logged.
                        Log.i("mlog", "登录结果异常信息:" + e.getMessage());
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    private MyHandler mHandler = new MyHandler(TransferApplyActivity.this);

    // 停止线程
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    /**
     * Stopping the worker here clears the pending thread when the screen goes away.
     */
    protected void onDestroy() {
        stopThread();
        super.onDestroy();
    }

}

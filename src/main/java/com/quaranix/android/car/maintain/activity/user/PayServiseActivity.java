/*
 * Lets the user pick an after-sales service type and submit an application for the company and
 * order passed in the launching intent. On creation the screen reads the saved user id and token,
 * fetches the service types on a worker thread, and lays them out as rows of three buttons.
 * Tapping a type records its key and name, and the submit button sends them with the typed note on
 * a second worker thread. Both workers report back through MyHandler, which closes the loading
 * prompt and clears the thread field before dispatching, so that field lets only one request run
 * at a time.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.database.MessageModel;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.CustomNavigation.ICustomNavigation;
import com.quaranix.android.lib.PromptMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServiseActivity extends BasicActivity implements ICustomNavigation, OnClickListener {
	/**
	 * Created with the activity, so it is bound to the main thread's looper; the worker threads
	 * only post messages to it.
	 */
	private MyHandler			mHandler				= new MyHandler(this);
	/**
	 * Non-null only while a request is running; each request method does nothing while it is set.
	 */
	private Thread				thread;
	private PromptMessage		mPromptMessage;
	private CustomNavigation	mCustomNavigation;
	private Button				mServise_Button;
	private EditText			mEditText;
	private LinearLayout		mAdd_linear;

	private String userId = "";
	private String token = "";
	/**
	 * Both stay empty until a grid button is tapped, and onClick refuses to submit while they are
	 * empty.
	 */
	private String ServiceType = "";
	private String ServiceTypeName = "";
	private ArrayList<MessageModel> list = new ArrayList<MessageModel>();
	/**
	 * Holds one button per service type, indexed like list, so a button's tag is also its position
	 * here and in list.
	 */
	private Button[] btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_servise);

		initCustomNavigation();
		initView();
		get_sys_params();
	}

	private void initView() {
		mPromptMessage		= new PromptMessage(findViewById(R.id.mPromptMessage));
		mServise_Button		= (Button) findViewById(R.id.mServise_Button);
		mServise_Button.setOnClickListener(this);
		mEditText	 		= (EditText) findViewById(R.id.mEditText);
		mAdd_linear			= (LinearLayout) findViewById(R.id.mAdd_linear);

		SharedPreferences sp = Basic.getUserInfo(getBaseContext());
		userId = sp.getString("USERID", "");
		token = sp.getString("token", "");
	}

	private void initCustomNavigation() {
		mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
		mCustomNavigation.setICustomNavigation(this);
		mCustomNavigation.setLeftImageView(R.drawable.back, 0);
		mCustomNavigation.setCustomNavTitleTextView("售后服务", Color.WHITE, 16);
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

	private void get_sys_params() {
		// Skipped while another request is pending; MyHandler nulls the field when the result
		// arrives.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在处理...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the call throws, list keeps its previous value and message 0 is still
						// sent, so the loading prompt closes and the grid is rebuilt from the old
						// list.
						list = DataBase.get_sys_params(userId, token, "ServiceType");
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	private void aftersales_apply() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在处理...");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays empty if the call throws. Result then fails to parse it and shows an
					// error prompt.
					String result="";
					try {
						// The company and order ids come from the intent extras, and the note is
						// read from the edit text when the worker runs, not when submit is tapped.
						result = DataBase.aftersales_apply(userId, token, getIntent().getStringExtra("CompanyId"), getIntent().getStringExtra("OrderId"), ServiceType, ServiceTypeName, mEditText.getText().toString());
					} catch (Exception e) {
						Log.i("mlog", "异常信息:" + e.getMessage());
					}
					Message message = new Message();
					message.obj=result;
					message.what=1;
					// Message 1 carries the raw response string to Result.
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Runs on the main thread from MyHandler once the types have loaded; it only reads list and
	 * never changes it, and an empty list leaves the container empty and btn as it was.
	 */
	public void get_sys_paramsResult() {
		// 最外层线性布局移除所有子控件。
		mAdd_linear.removeAllViews();
		
		if (list.size() > 0) {
			btn = new Button[list.size()];
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());

			int k1 = 0, m1 = 0;
			// 对无规律的size取相应的行和列。
			if (list.size() == 3) {
				k1 = 1;
				m1 = 0;
			} else {
				// For example, 7 types gives 7 / 3 = 2 remainder 1, which is rounded up below to
				// k1 = 3 rows with one button in the last; 6 types gives k1 = 2, m1 = 0.
				k1 = list.size() / 3;
				m1 = list.size() % 3;

				if (m1 != 0)
					k1 = k1 + 1;
				System.out.println("--------------k1=" + k1 + "-----m1=" + m1);
			}
			// 逐行填充，每行三个按钮，最后一行按余数决定显示几个。
			for (int i = 1; i <= k1; i++) {
				// 将一个特定的XML文件转换为一个View的形式。
				View view = inflater.inflate(R.layout.item_get_sys_params, null);
				final Button mServise_Button01 = (Button) view.findViewById(R.id.mServise_Button01);
				// Tags are the zero-based list indices of the row's three slots: row 1 holds 0 to
				// 2, row 2 holds 3 to 5, and so on; the click handlers parse them back to pick the
				// entry.
				mServise_Button01.setTag(i * 3 - 3);
				final Button mServise_Button02 = (Button) view.findViewById(R.id.mServise_Button02);
				mServise_Button02.setTag(i * 3 - 2);
				final Button mServise_Button03 = (Button) view.findViewById(R.id.mServise_Button03);
				mServise_Button03.setTag(i * 3 - 1);

				// m1 is 0, 1 or 2 here; 0 means the total is a multiple of three, so the last row
				// is full.
				if (k1 == i) {
					if (m1 == 0) {
						btn[i * 3 - 3] = mServise_Button01;
						btn[i * 3 - 2] = mServise_Button02;
						btn[i * 3 - 1] = mServise_Button03;

						MessageModel model01 = list.get(i * 3 - 3);
						mServise_Button01.setText(model01.getConfigName());
						mServise_Button01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int num = Integer.parseInt(mServise_Button01.getTag().toString());
								btn(num);
							}
						});

						MessageModel model02 = list.get(i * 3 - 2);
						mServise_Button02.setText(model02.getConfigName());
						mServise_Button02.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int num = Integer.parseInt(mServise_Button02.getTag().toString());
								btn(num);
							}
						});

						MessageModel model03 = list.get(i * 3 - 1);
						mServise_Button03.setText(model03.getConfigName());
						mServise_Button03.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int num = Integer.parseInt(mServise_Button03.getTag().toString());
								btn(num);
							}
						});
					} else if (m1 == 1) {
						btn[i * 3 - 3] = mServise_Button01;

						MessageModel model01 = list.get(i * 3 - 3);
						mServise_Button01.setText(model01.getConfigName());
						System.out.println("----------------ConfigName=" + model01.getConfigName());
						mServise_Button01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int num = Integer.parseInt(mServise_Button01.getTag().toString());
								System.out.println("----------------num=" + num);
								btn(num);
							}
						});

						// INVISIBLE rather than GONE keeps the unused slots' space, so the
						// remaining buttons stay in their columns.
						mServise_Button02.setVisibility(View.INVISIBLE);
						mServise_Button03.setVisibility(View.INVISIBLE);
					} else if (m1 == 2) {
						btn[i * 3 - 3] = mServise_Button01;
						btn[i * 3 - 2] = mServise_Button02;

						MessageModel model01 = list.get(i * 3 - 3);
						mServise_Button01.setText(model01.getConfigName());
						mServise_Button01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int num = Integer.parseInt(mServise_Button01.getTag().toString());
								btn(num);
							}
						});

						MessageModel model02 = list.get(i * 3 - 2);
						mServise_Button02.setText(model02.getConfigName());
						mServise_Button02.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int num = Integer.parseInt(mServise_Button02.getTag().toString());
								btn(num);
							}
						});

						mServise_Button03.setVisibility(View.INVISIBLE);
					}

				} else {
					// Every row before the last has all three entries, since i < k1 means at least
					// i * 3 types exist.
					btn[i * 3 - 3] = mServise_Button01;
					btn[i * 3 - 2] = mServise_Button02;
					btn[i * 3 - 1] = mServise_Button03;

					MessageModel model01 = list.get(i * 3 - 3);
					mServise_Button01.setText(model01.getConfigName());
					mServise_Button01.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int num = Integer.parseInt(mServise_Button01.getTag().toString());
							btn(num);
						}
					});

					MessageModel model02 = list.get(i * 3 - 2);
					mServise_Button02.setText(model02.getConfigName());
					mServise_Button02.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int num = Integer.parseInt(mServise_Button02.getTag().toString());

							btn(num);
						}
					});

					MessageModel model03 = list.get(i * 3 - 1);
					mServise_Button03.setText(model03.getConfigName());
					mServise_Button03.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int num = Integer.parseInt(mServise_Button03.getTag().toString());
							btn(num);
						}
					});
				}
				mAdd_linear.addView(view);
			}
		}
	}

	/**
	 * Gives the tapped button the selected look and every other button the unselected look, and
	 * copies the chosen entry's item key and config name into ServiceType and ServiceTypeName. It
	 * needs every slot of btn filled, which the grid builder does for indices 0 to list.size() -
	 * 1.
	 */
	private void btn(int num) {
		for (int i = 0; i < btn.length; i++) {
			if (num == i) {
				// 选中的Button
				btn[i].setBackgroundResource(R.drawable.border_radius_normal_to_custom_001);
				btn[i].setTextColor(Color.parseColor("#ffffff"));
				
				MessageModel model    = list.get(i);
				ServiceType 		  = model.getItemKey();
				ServiceTypeName 	  = model.getConfigName();
			} else {
				btn[i].setTextColor(Color.parseColor("#666666"));
				btn[i].setBackgroundResource(R.drawable.broder_radius_normal_to_custom_button_servise);
			}
		}
	}
	
	/**
	 * A response_id of "1" means success: the screen confirms and closes after 2 seconds via
	 * message 2. Any other id shows the server's response_msg. A missing key throws JSONException,
	 * which is printed and shown as an error prompt.
	 */
	public void Result(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String response_id 	  = jsonObject.getString("response_id");
			String response_msg   = jsonObject.getString("response_msg");
			
			if (response_id.equals("1")){
				mPromptMessage.PromptTextView("售后服务申请已提交!");
				mHandler.sendEmptyMessageDelayed(2, 2000);
			}
			else{
				mPromptMessage.PromptTextView(response_msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mPromptMessage.ErrorPrompt("提交失败，请稍后重试!");
		}
	}

	/**
	 * Interrupts and forgets the worker; setting the field to null is what allows the next request
	 * to start.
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
		stopThread();
		// Also drops a pending delayed message 2, so the close scheduled after a successful submit
		// is not delivered after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it in memory; a message that
	 * arrives after it has been collected is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<PayServiseActivity> mActivity;

		public MyHandler(PayServiseActivity activity) {
			mActivity = new WeakReference<PayServiseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayServiseActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			// Runs for every message, including the delayed close, before the switch.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();

			switch (msg.what) {
			// get_sys_params 类型
			case 0:
				if (activity.list != null) {
					activity.get_sys_paramsResult();
				}
				break;
			// aftersales_apply 类型
			case 1:
				// A null payload becomes an empty string, which fails to parse in Result and shows
				// the error prompt.
				activity.Result(msg.obj != null ? msg.obj.toString() : "");
				break;
			case 2:
				activity.finish();
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击提交
		case R.id.mServise_Button:
			// Submission is refused only when both the type key and the name are still empty,
			// which holds until a grid button has been tapped.
			if (ServiceType.equals("") && ServiceTypeName.equals("")){
				mPromptMessage.ErrorPrompt("请选择服务类型!");
			}
			else {
				System.out.println("-----------------ServiceType="+ServiceType+"---------ServiceTypeName="+ServiceTypeName);
				aftersales_apply();
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Builds the profile tab, a header with avatar and display name above menu rows that each open a
 * user screen. initView runs once per inflated view. It sizes the header and avatar from the
 * window and makes this fragment the click listener for the avatar, the name and each id in
 * mLinearLayoutArray. onResume fills the header from stored user info when logged in, or shows the
 * default photo and a login label otherwise. onClick sends each id to its screen when logged in
 * and to LoginActivity when not, with the same slide animation.
 */
package com.quaranix.android.car.maintain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaranix.android.car.maintain.activity.user.AccidentListActivity;
import com.quaranix.android.car.maintain.activity.user.CarWashEvaluate;
import com.quaranix.android.car.maintain.activity.user.CarWashOrderActivity;
import com.quaranix.android.car.maintain.activity.user.LoginActivity;
import com.quaranix.android.car.maintain.activity.user.MyCarListActivity;
import com.quaranix.android.car.maintain.activity.user.MyConsultationActivity;
import com.quaranix.android.car.maintain.activity.user.MyOrderActivity;
import com.quaranix.android.car.maintain.activity.user.MyQuestionActivity;
import com.quaranix.android.car.maintain.activity.user.MyServiceEvaluate;
import com.quaranix.android.car.maintain.activity.user.PayServiseListActivity;
import com.quaranix.android.car.maintain.activity.user.PreferenceActivity;
import com.quaranix.android.car.maintain.activity.user.Rescue;
import com.quaranix.android.car.maintain.activity.user.UserInfoActivity;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.GetIpUtils;
import com.quaranix.android.car.maintain.widget.RoundedImageView;
import com.quaranix.android.helper.DensityUtils;
import com.quaranix.android.lib.CustomAlertDialog;
import com.quaranix.android.lib.PromptMessage;

public class MainMyActivity extends Fragment implements View.OnClickListener {
	private View view;

	private CustomAlertDialog mCustomAlertDialog;
	private RoundedImageView mPhotoImageView;
	private TextView mNameTextView;
	private RelativeLayout mRelative_v;
	private PromptMessage mPromptMessage;

	/**
	 * Ids of the menu rows that get this fragment as click listener. Each must exist in
	 * activity_main_my as a LinearLayout, or initView fails on the cast or on the null view.
	 * Adding a row needs an entry here and a case in onClick.
	 */
	private int[] mLinearLayoutArray = new int[] { R.id.mMyLinearLayout_01,
			R.id.mMyLinearLayout_02, R.id.mMyLinearLayout_03,
			R.id.mMyLinearLayout_04, R.id.mMyLinearLayout_05,
			R.id.mMyLinearLayout_06, R.id.mMyLinearLayout_07,
			R.id.mMyLinearLayout_08,R.id.mMyLinearLayout_001, R.id.mMyLinearLayout_09,
			R.id.mMyLinearLayout_car_wash,
			R.id.mMyLinearLayout_car_wash_PJ, };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and cached, so initView and its listener setup run only on the first
		// creation.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_main_my, container, false);
			initView();
		}
		// A cached view may still sit in its previous parent and is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromptMessage));
		mRelative_v = (RelativeLayout) view.findViewById(R.id.mRelative_v);
		// Header height is set by DensityUtils from the window manager and this fixed ratio.
		DensityUtils.SetViewHight(mRelative_v, getActivity().getWindowManager(), 2.0454545454545454);
		mPhotoImageView = (RoundedImageView) view.findViewById(R.id.mPhotoImageView);
		// The avatar's size is set the same way, with its own ratio.
		DensityUtils.SetRoundedViewWH(mPhotoImageView, getActivity().getWindowManager(), 0.20948616600790512);
		mPhotoImageView.setOnClickListener(this);
		mNameTextView = (TextView) view.findViewById(R.id.mNameTextView);
		mNameTextView.setOnClickListener(this);

		// Every listed row shares the single onClick below, which tells rows apart by view id.
		for (int i = 0; i < mLinearLayoutArray.length; i++) {
			LinearLayout linearLayout = (LinearLayout) view.findViewById(mLinearLayoutArray[i]);
			linearLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		// Without a network the header is not refreshed at all and keeps whatever it showed after
		// the previous resume.
		if (!GetIpUtils.isNetworkAvailable(getActivity()))
		{
			mPromptMessage.PromptTextView("当前无可用网络");
		}
		else
		{
			if (Basic.IsLogin(getActivity())) {
				// Name and photo come from the USERINFO preferences; Glide's error image replaces
				// the photo when the stored head_pic fails to load.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
				Glide.with(getActivity()).load(sharedPreferences.getString("head_pic", ""))
						.error(R.drawable.default_head_photo).into(mPhotoImageView);

				mNameTextView.setText(sharedPreferences.getString("TRUENAME", ""));
				// A stored literal "null" string is treated as no name, so the label is blank
				// instead of showing that word.
				if (sharedPreferences.getString("TRUENAME", "").equals("null"))
				{
					mNameTextView.setText("");

				}
				Log.i("mlog", "sharedPreferences:"
						+ sharedPreferences.getString("TRUENAME", ""));
			} else {
				// Logged out, the header resets to the default photo and a tap-to-login label.
				mPhotoImageView.setImageResource(R.drawable.default_head_photo);
				mNameTextView.setText("点击登录");
			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every case checks login at click time rather than relying on onResume, so a session that
		// has ended since then leads to the login screen.
		switch (v.getId()) {
		// The avatar, the name and row 04 share one case, and all three open the user info screen.
		case R.id.mPhotoImageView:
		case R.id.mNameTextView:
		case R.id.mMyLinearLayout_04:// 个人信息
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), UserInfoActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			// Called after startActivity, so the slide-in and slide-out animations apply to the
			// switch into the screen just started.
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// Row 001 opens the rescue screen, which is also where rescue messages in the message tab
		// lead.
		case R.id.mMyLinearLayout_001://救援
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), Rescue.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_01:// 我的询问
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), MyQuestionActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_02:// 询价单子
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), MyConsultationActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_03:// 我的订单
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), MyOrderActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_05:// 车辆
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), MyCarListActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_06:// 服务评价
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(),MyServiceEvaluate.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// Cases follow screen order rather than id order, so row 08 comes before row 07 here.
		case R.id.mMyLinearLayout_08://付款记录
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), PayServiseListActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_07:// 事故记录
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(),AccidentListActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// The two car-wash rows open the car-wash order list and the car-wash evaluation screen.
		case R.id.mMyLinearLayout_car_wash:
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), CarWashOrderActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.mMyLinearLayout_car_wash_PJ:
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(), CarWashEvaluate.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// Row 09 opens the preference screen; an id without a case here does nothing when tapped.
		case R.id.mMyLinearLayout_09:// 汽车偏好
			if (Basic.IsLogin(getActivity())) {
				startActivity(new Intent().setClass(getActivity(),PreferenceActivity.class));
			} else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

}

package com.quaranix.android.lib;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * 公共Loading加载与Toast
 */
public class PromptMessage {
	public RelativeLayout mPromptMessageLoadingRelativeLayout;	// mPromptMessageLoadingRelativeLayout
																// Toast弹窗以及Loading
																// 整体控件的layout 最外面的layout
	public RelativeLayout mPromptMessageRelativeLayout;			// mPromptMessageRelativeLayout
																// loading进度的RelativeLayout
	public ProgressBar mPromptMessageProgressBar;				// mPromptMessageProgressBar
																// 等待进度条
	public ImageView mPromptMessageImageView;					// mPromptMessageImageView
																// 对号图标
	public ImageView mPromptMessageFaceImageView;				// mPromptMessageFaceImageView
																// 笑脸图标
	public TextView mPromptMessageTextView;						// mPromptMessageTextView
																// loading进度文字提示
	public RelativeLayout mPromptRelativeLayout;				// mPromptRelativeLayout
																// Toast弹窗 RelativeLayout
	public TextView mErrorMsgTextView;							// mErrorMsgTextView
																// Toast弹窗文字
	private Handler mCloseHandler;								// 延时关闭用Handler

	public PromptMessage(View view) {
		// All eight ids must exist in the given view. A missing one leaves its field null, and the
		// later setVisibility calls throw.
		mPromptMessageLoadingRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.mPromptMessageLoadingRelativeLayout);
		mPromptMessageRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.mPromptMessageRelativeLayout);
		mPromptMessageProgressBar = (ProgressBar) view
				.findViewById(R.id.mPromptMessageProgressBar);
		mPromptMessageImageView = (ImageView) view
				.findViewById(R.id.mPromptMessageImageView);
		mPromptMessageFaceImageView = (ImageView) view
				.findViewById(R.id.mPromptMessageFaceImageView);
		mPromptMessageTextView = (TextView) view
				.findViewById(R.id.mPromptMessageTextView);
		mPromptRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.mPromptRelativeLayout);
		mErrorMsgTextView = (TextView) view.findViewById(R.id.mErrorMsgTextView);
	}

	/**
	 * loading文字提示
	 * 
	 * @param flg    			 加载成功或失败的判断
	 * 							flg为真时 显示成功的图标 2秒后消失
	 * 							flg为假时 显示加载进度图标 默认状态
	 * @param msg          		loading加载提示文字
	 * 
	 */
	public void LoadingPrompt(boolean flg, String msg) {
		// The outer layout holds both the loading panel and the toast panel, so each method shows
		// one panel and hides the other.
		if (mCloseHandler != null) {
			mCloseHandler.removeCallbacksAndMessages(null);
		}
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
			mPromptMessageRelativeLayout.setVisibility(View.VISIBLE);
			mPromptRelativeLayout.setVisibility(View.GONE);
			mPromptMessageTextView.setText(msg);
			// On success, the check icon replaces the spinner and the overlay closes after 2
			// seconds. Otherwise it stays until closed.
			if (flg) {
				mPromptMessageImageView.setVisibility(View.VISIBLE);
				mPromptMessageProgressBar.setVisibility(View.GONE);
				// 2秒后自动关闭
				CloseLoadingRelativeLayout(2);
			} else {
				mPromptMessageProgressBar.setVisibility(View.VISIBLE);
				mPromptMessageImageView.setVisibility(View.GONE);
			}
			// msg must not be null because equals is called on it. An empty string hides the text
			// line.
			if (msg.equals("")) {
				mPromptMessageTextView.setVisibility(View.GONE);
			} else {
				mPromptMessageTextView.setVisibility(View.VISIBLE);
			}
	}

	/**
	 * 2秒 错误提示
	 * 
	 * @param errorMag    错误提示文字
	 * 
	 */
	public void ErrorPrompt(String errorMag) {
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		// Hides any face left by an earlier PromptImageView or ErrorPrompt call.
		mPromptMessageFaceImageView.setVisibility(View.GONE);
		mErrorMsgTextView.setText(errorMag);
		// 2秒后自动关闭
		CloseLoadingRelativeLayout(2);
	}

	/**
	 * 关闭Loading
	 */
	public void CloseLoadingRelativeLayout() {
		// Hides the overlay immediately. A delayed close that is already posted still runs later
		// and just hides it again.
		mPromptMessageLoadingRelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * 2秒 Toast提示
	 * 
	 * PromptTextView("提示文字")
	 * 
	 * @param PromptMag    提示文字
	 * 
	 */
	public void PromptTextView(String PromptMag) {
		// Face code 3 hides the face icon before the text toast is shown.
		setFaceImageView(3);
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageFaceImageView.setVisibility(View.GONE);
		mErrorMsgTextView.setText(PromptMag);
		// 2秒后自动关闭
		CloseLoadingRelativeLayout(2);
	}

	/**
	 * 自定义秒数 Toast提示
	 * 
	 * PromptTextView("提示文字",3)
	 * 
	 * @param PromptMag    提示文字
	 * @param seconds      秒数
	 * 
	 */
	public void PromptTextView(String PromptMag, int seconds) {
		setFaceImageView(3);
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(PromptMag);
		// 自定义秒数自动关闭
		CloseLoadingRelativeLayout(seconds);
	}

	/**
	 * 自定义秒数 图形Toast提示
	 * 
	 * @param PromptMag    提示文字
	 * @param face         图片资源ID
	 * @param seconds      秒数
	 * 
	 */
	public void PromptImageView(String PromptMag, int face, int seconds) {
		// face must be a drawable resource id. It is shown above the text.
		mPromptMessageFaceImageView.setVisibility(View.VISIBLE);
		mPromptMessageFaceImageView.setImageResource(face);
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(PromptMag);
		// 自定义秒数自动关闭
		CloseLoadingRelativeLayout(seconds);
	}

	/**
	 * 自定义秒数 错误提示
	 * 
	 * ErrorPrompt("错误提示文字",3)
	 * 
	 * @param errorMag    错误提示文字
	 * @param seconds     秒数
	 * 
	 */
	public void ErrorPrompt(String errorMag, int seconds) {
		// This version leaves the face icon alone, so a face set by an earlier call stays visible.
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(errorMag);
		// 自定义秒数自动关闭
		CloseLoadingRelativeLayout(seconds);
	}
	
	/**
	 * 自定义秒数 错误提示
	 * 
	 * ErrorPrompt("错误提示文字",3,1)
	 * 
	 * @param errorMag    错误提示文字
	 * @param seconds     秒数
	 * @param isimg       1 笑脸 2哭  脸 3为空
	 * 
	 */
	public void ErrorPrompt(String errorMag, int seconds,int isimg) {
		setFaceImageView(isimg);
		mPromptMessageLoadingRelativeLayout.setVisibility(View.VISIBLE);
		mPromptMessageRelativeLayout.setVisibility(View.GONE);
		mPromptRelativeLayout.setVisibility(View.VISIBLE);
		mErrorMsgTextView.setText(errorMag);
		// 自定义秒数自动关闭
		CloseLoadingRelativeLayout(seconds);
	}

	/**
	 * 自定义错误提示状态
	 * 
	 * @param face 1为笑脸 2为哭脸 3为无状态
	 * 
	 */
	public void setFaceImageView(int face) {
		// Any value other than 1, 2 or 3 leaves the face icon as it was.
		switch (face) {
		case 1:
			mPromptMessageFaceImageView.setVisibility(View.VISIBLE);
			mPromptMessageFaceImageView.setImageResource(R.drawable.smile);
			break;
		case 2:
			mPromptMessageFaceImageView.setVisibility(View.VISIBLE);
			mPromptMessageFaceImageView.setImageResource(R.drawable.face);
			break;
		case 3:
			mPromptMessageFaceImageView.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 关闭整个layout
	 * 
	 * @param seconds
	 *            秒数
	 */
	public void CloseLoadingRelativeLayout(int seconds) {
		// new Handler() binds to the calling thread's Looper and throws on a thread without one,
		// so call these methods on the UI thread. The delay is 1000 * seconds ms, so 3 gives 3000.
		// Zero or a negative value closes on the next loop pass. A new prompt or loading panel
		// cancels any close still pending, so each prompt stays for its own delay.
		if (mCloseHandler == null) {
			mCloseHandler = new Handler();
		}
		mCloseHandler.removeCallbacksAndMessages(null);
		mCloseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPromptMessageLoadingRelativeLayout.setVisibility(View.GONE);
			}
		}, 1000 * seconds);
	}
}

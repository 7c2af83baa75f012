/*
 * Stateless formatting helpers: a timestamp, a price label and an HTML page that wraps product
 * detail fragments.
 */
package com.quaranix.android.car.maintain.database;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户界面常用的格式化工具：当前时间、价格、商品详情网页
 */
public class UserUtil {

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String times() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 价格保留两位小数，如 12.5 -> ¥12.50
	 */
	public static String price(double price) {
		// Always prints two decimals, e.g. 3 gives "¥3.00".
		return "¥" + new DecimalFormat("0.00").format(price);
	}

	/**
	 * 商品详情网页：图片按屏幕宽度缩放
	 */
	public static String getNewContent(String htmltext) {
		// The fragment is inserted as it is, and a null argument becomes the text "null".
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + htmltext
				+ "</body></html>";
	}
}

/*
 * End-to-end Robolectric tests for the question and inquiry screens, run against a local ApiServer
 * that is started and logged in before each test and stopped after it. Data is seeded through
 * DataBase calls and server.admin actions that play the shop side; screens are then opened from
 * the "my" tab of MainFragmentTabActivity and checked through their rows, prompts and the server's
 * stored JSON. The static helpers form, token, fromMyTab, prompt, loading and rows are also
 * imported by OrdersTest.
 */
package com.quaranix.android.car.maintain.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.AppTestSupport;
import com.quaranix.android.car.maintain.activity.MainFragmentTabActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.activity.home.LastYYActivity;
import com.quaranix.android.car.maintain.database.DataBase;
import com.quaranix.android.car.maintain.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的问题与询价单子：看厂商的回复，问题单转询价，选一家报价的厂商预约成订单 */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

	ApiServer server;
	JSONObject user;

	@Before
	public void start() throws Exception {
		server = AppTestSupport.startServer();
		// The login answer holds the user in the first entry of its user_info array; its UserID is
		// sent with every form.
		user = AppTestSupport.login(server, "13900139000", "secret1").getJSONArray("user_info").getJSONObject(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 经申请单请求建一张单子（发给 shops 各厂商），返回 FormId */
	static String form(JSONObject user, String requestId, String companiesKey, String item, String... shops) throws Exception {
		// Each shop id becomes {"CompanyId": id}; companiesKey names the array, and these tests
		// pair form_breakdown_reply with question forms and form_company_ref with maintenance
		// forms.
		JSONArray companies = new JSONArray();
		for (String shop : shops) {
			companies.put(ApiServer.obj("CompanyId", shop));
		}
		// Car, mileage and remark are fixed; only the item name and the recipient shops vary. The
		// token is the one stored in preferences at login.
		JSONObject p = ApiServer.obj("request_id", requestId, "userId", user.getString("UserID"), "token",
token(), "mobileType", "3",
				"form_apply", ApiServer.obj("CarId", "", "CarNo", "沪A12345", "KmNo", "32000", "Remark", "异响"),
				"config_list", new JSONArray().put(ApiServer.obj("ConfigName", item)), companiesKey, companies);
		return new JSONObject(DataBase.Save_maintenance_form_create(p)).getString("FormId");
	}

	static String token() {
		// Yields an empty string when no token has been stored.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).getString("token", "");
	}

	/** 从启动页进"我的"一栏，点 id 那一行，打开它启动的页面 */
	static <T extends Activity> T fromMyTab(int id, Class<T> cls) {
		MainFragmentTabActivity main = Robolectric.buildActivity(MainFragmentTabActivity.class).setup().get();
		main.sendTab(4);
		// The tab's views appear asynchronously, so the row is polled for up to 5 seconds before
		// it is clicked.
		AppTestSupport.waitFor(() -> main.findViewById(id) != null, 5000);
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Checks the row opened the expected screen, then builds it from that same intent so its
		// extras reach the new activity.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static String prompt(Activity a) {
		return ((TextView) a.findViewById(R.id.mErrorMsgTextView)).getText().toString();
	}

	static String loading(Activity a) {
		return ((TextView) a.findViewById(R.id.mPromptMessageTextView)).getText().toString();
	}

	static LinearLayout rows(Activity a, int id, int count) {
		LinearLayout l = (LinearLayout) a.findViewById(id);
		// Lists fill in from background loads; this polls until the child count equals count
		// exactly, for at most 10 seconds.
		AppTestSupport.waitFor(() -> l.getChildCount() == count, 10000);
		return l;
	}

	@Test
	public void questionRepliesBecomeAnInquiryAndAQuoteIsBooked() throws Exception {
		// The question sent to shops 1 and 2 is the one under test; the second form, to shop 3,
		// only gives the list a second, newer row.
		String question = form(user, "breakdown_form_create", "form_breakdown_reply", "发动机异响", "1", "2");
		form(user, "breakdown_form_create", "form_breakdown_reply", "空调不制冷", "3");
		// A form_reply with scope and cause plays shop 1 answering the question; shop 2 answers
		// next with a different cause.
		server.admin(ApiServer.obj("action", "form_reply", "FormId", question, "CompanyId", "1", "IssueScope", "发动机",
				"IssueCause", "皮带老化"));
		server.admin(ApiServer.obj("action", "form_reply", "FormId", question, "CompanyId", "2", "IssueScope", "发动机",
				"IssueCause", "轴承磨损"));

		// 我的问题：两张问题单，新的在前；点有回复的那张进咨询明细
		MyQuestionActivity questions = fromMyTab(R.id.mMyLinearLayout_01, MyQuestionActivity.class);
		LinearLayout list = rows(questions, R.id.mListLinearLayout, 2);
		// With newest first, index 1 is the older, replied question; "请查看" marks that it has
		// replies.
		assertEquals("主要故障:发动机异响", ((TextView) list.getChildAt(1).findViewById(R.id.mNameTextView)).getText());
		assertEquals("请查看", ((TextView) list.getChildAt(1).findViewById(R.id.mMsgTypeTextView)).getText());
		list.getChildAt(1).performClick();
		MyConsultationInfoActivity info = Robolectric
				.buildActivity(MyConsultationInfoActivity.class, shadowOf(questions).getNextStartedActivity()).setup().get();
		// One reply row per replying shop; index 0 carries shop 1's cause.
		LinearLayout replies = rows(info, R.id.mConsultionLinearLayout, 2);
		rows(info, R.id.mConsultion_info_linear, 2);
		assertEquals("皮带老化", ((TextView) replies.getChildAt(0).findViewById(R.id.item_consultion4)).getText());

		// 未询价的单子：询价按钮可点，回复的厂商可勾选
		assertTrue(info.findViewById(R.id.mConsultionButton).isEnabled());
		// isShown needs the view and all its ancestors visible, so this proves the select mark is
		// really on screen.
		assertTrue(replies.getChildAt(1).findViewById(R.id.mImageView_n).isShown());
		// 不选厂商就询价：页面自己的提示；选第二家再询价
		info.findViewById(R.id.mConsultionButton).performClick();
		assertEquals("请至少选择一家厂商", prompt(info));
		// Clicking the second reply's mRelativeLayout selects shop 2 for the inquiry.
		replies.getChildAt(1).findViewById(R.id.mRelativeLayout).performClick();
		info.findViewById(R.id.mConsultionButton).performClick();
		// The inquiry request runs asynchronously; success shows in the loading text, not in the
		// error prompt.
		AppTestSupport.waitFor(() -> loading(info).equals("询价成功"), 5000);

		// 厂商 2 报价后，询价单子里打开这张单子，选它并经 LastYY 预约
		server.admin(ApiServer.obj("action", "form_reply", "FormId", question, "CompanyId", "2", "Total_Money", "680",
				"Refs", new JSONArray().put(ApiServer.obj("PartsName", "轴承", "TechnologyName", "更换", "Num", "1", "Cost", "380"))));
		MyConsultationActivity inquiries = fromMyTab(R.id.mMyLinearLayout_02, MyConsultationActivity.class);
		// Only the question turned into an inquiry is listed, so exactly one row.
		rows(inquiries, R.id.mListLinearLayout, 1).getChildAt(0).performClick();
		MyInquiryInfoActivity quote = Robolectric
				.buildActivity(MyInquiryInfoActivity.class, shadowOf(inquiries).getNextStartedActivity()).setup().get();
		// The quote page builds three rows here; the one at index 2 is selected before saving.
		LinearLayout quotes = rows(quote, R.id.mOrderLinearLayout, 3);
		rows(quote, R.id.mConsultion_info_linear, 1);
		quotes.getChildAt(2).findViewById(R.id.mRelativeLayout).performClick();
		quote.findViewById(R.id.mSaveButton).performClick();
		Intent yy = shadowOf(quote).getNextStartedActivity();
		assertEquals(LastYYActivity.class.getName(), yy.getComponent().getClassName());
		// Answers the LastYYActivity request with result code 200, the chosen date and the f2
		// extra, as that screen would on return.
		shadowOf(quote).receiveResult(yy, 200, new Intent().putExtra("date", "2030-05-06 09:30:00").putExtra("f2", "2"));
		AppTestSupport.waitFor(() -> loading(quote).equals("预约成功"), 5000);

		// 订单列表里看到这张预约，带着报价
		MyOrderActivity orders = fromMyTab(R.id.mMyLinearLayout_03, MyOrderActivity.class);
		View row = rows(orders, R.id.mListLinearLayout, 1).getChildAt(0);
		// The order row shows the shop text and the appointment date handed back from LastYY.
		assertEquals("黄浦车之家快修店", ((TextView) row.findViewById(R.id.mCreateTimeTextView)).getText());
		assertEquals("预约时间：2030-05-06 09:30:00", ((TextView) row.findViewById(R.id.mTimeTextView)).getText());
		// The stored order keeps the quoted total, so the booked quote is shop 2's.
		assertEquals("680", server.db.getJSONArray("orders").getJSONObject(0).getString("Total_Money"));
	}

	/** 分页：第二页接在后面；长按删除已询价的单子后，列表从头重载，不重复、不留被删的行 */
	@Test
	public void secondPageAppendsAndLongPressDeletesAnInquiredQuestion() throws Exception {
		// The oldest form is replied and turned into an inquiry directly through CreatInquiry with
		// shop list "1,", so it shows as 已询价.
		String first = form(user, "breakdown_form_create", "form_breakdown_reply", "刹车异响", "1");
		server.admin(ApiServer.obj("action", "form_reply", "FormId", first, "CompanyId", "1", "IssueCause", "刹车片磨损"));
		DataBase.CreatInquiry(user.getString("UserID"), token(), Integer.parseInt(first), "1,");
		// Ten newer forms fill the first page and push the inquired one onto page two.
		for (int i = 1; i <= 10; i++) {
			form(user, "breakdown_form_create", "form_breakdown_reply", "故障" + i, "1");
		}
		MyQuestionActivity questions = fromMyTab(R.id.mMyLinearLayout_01, MyQuestionActivity.class);
		rows(questions, R.id.mListLinearLayout, 10);
		// onLoadMore is called directly in place of a pull gesture.
		questions.onLoadMore((com.quaranix.android.widget.PullToRefreshRelativeLayout) questions.findViewById(R.id.mRefreshRelativeLayout));
		LinearLayout list = rows(questions, R.id.mListLinearLayout, 11);
		// Index 10, the eleventh row, is the oldest form, appended from page two.
		View inquired = list.getChildAt(10);
		assertEquals("已询价", ((TextView) inquired.findViewById(R.id.mMsgTypeTextView)).getText());

		inquired.performLongClick();
		// Confirms the delete dialog opened by the long press.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		// After deleting, the list reloads from page one: ten rows, newest first, with no
		// duplicates from the earlier second page.
		rows(questions, R.id.mListLinearLayout, 10);
		assertEquals("主要故障:故障10", ((TextView) list.getChildAt(0).findViewById(R.id.mNameTextView)).getText());
		assertEquals("主要故障:故障1", ((TextView) list.getChildAt(9).findViewById(R.id.mNameTextView)).getText());
		// The server now holds 10 forms out of the 11 created.
		assertEquals(10, server.db.getJSONArray("forms").length());
	}

	/** 预约的规则：只能约回复了的厂商；约过的单子不能再约，明细页的按钮给出页面自己的提示 */
	@Test
	public void onlyARepliedShopCanBeBookedAndOnlyOnce() throws Exception {
		// The maintenance form goes to shops 1 and 3, but only shop 3 replies, with a total of
		// 320.
		String f = form(user, "maintenance_form_create", "form_company_ref", "更换机油", "1", "3");
		server.admin(ApiServer.obj("action", "form_reply", "FormId", f, "CompanyId", "3", "Total_Money", "320"));
		String uid = user.getString("UserID");
		// Booking shop 1, which never replied, is refused with the shop-selection message.
		JSONObject r = new JSONObject(DataBase.SaveOrder(uid, token(), Integer.parseInt(f), "5", "2030-01-02 10:00:00", "1", "", "1"));
		assertEquals("请选择回复了的厂商", r.getString("response_msg"));
		r = new JSONObject(DataBase.SaveOrder(uid, token(), Integer.parseInt(f), "5", "2030-01-02 10:00:00", "3", "", "1"));
		assertEquals("1", r.getString("response_id"));
		// A second booking of the same form is refused even with a different time.
		r = new JSONObject(DataBase.SaveOrder(uid, token(), Integer.parseInt(f), "5", "2030-01-03 10:00:00", "3", "", "1"));
		assertEquals("您已预约！", r.getString("response_msg"));

		MyConsultationActivity inquiries = fromMyTab(R.id.mMyLinearLayout_02, MyConsultationActivity.class);
		rows(inquiries, R.id.mListLinearLayout, 1).getChildAt(0).performClick();
		MyInquiryInfoActivity info = Robolectric
				.buildActivity(MyInquiryInfoActivity.class, shadowOf(inquiries).getNextStartedActivity()).setup().get();
		// One quote row, from shop 3.
		rows(info, R.id.mOrderLinearLayout, 1);
		info.findViewById(R.id.mSaveButton).performClick();
		assertEquals("您已预约！", prompt(info));
		// The save button stops at the prompt, so no booking screen is started.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}
}

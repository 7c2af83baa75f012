/*
 * Client for one remote JSON interface. Each request method builds a JSONObject whose request_id
 * names a server operation, usually adding userId, token and mobileType. It posts the object
 * through getWebService (the JSON text as the raw body) or getWebService2 (the JSON text as one
 * multipart field named form_main). The method then either returns the response text or turns one
 * of its arrays into EvaluateModel, MessageModel or ListItemModel objects. Results also reach
 * callers through the static fields Basic.response_id and Basic.msg, which the transport and the
 * parsers overwrite on every call, so overlapping calls see each other's values. A response_id of
 * "1" is treated as success, and getWebService calls MyApplication.TimeOut() when it reads "2".
 */
package com.quaranix.android.car.maintain.database;

import android.util.Log;

import com.quaranix.android.car.maintain.activity.MyApplication;
import com.quaranix.android.car.maintain.model.EvaluateModel;
import com.quaranix.android.model.ListItemModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state apart from android_id. Callers use the
 * methods directly and read the outcome from the return value together with Basic.response_id and
 * Basic.msg.
 */
public class DataBase {
	/**
	 * Device identifier written by getCode at the start of each of its calls; it stays the empty
	 * string until getCode first runs.
	 */
	public static String android_id = "";
	//获取评价列表
	public static List<EvaluateModel> service_rating_list(String userId,
			String token,String OrderType,String orderId)
			throws JSONException {
		// Queries the ratings of one order. When response_id is "1", each element of the
		// service_rating_list array becomes an EvaluateModel, with Grade1 to Grade3 read as
		// doubles. Returns null when the transport gives back its empty result or the server
		// answers with any other id. A body that is not JSON, or an element missing one of the six
		// keys, throws JSONException to the caller, so no partial list ever comes back.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "service_rating_list");
		paremes.put("token", token);
		paremes.put("userId", userId);
		// mobileType goes out as the string "3" here and in most methods; SaveOrder, CreatInquiry,
		// the order and accident lookups, SearchCarModel, ModfiyUserInfo and Register send the
		// number 3 instead.
		paremes.put("mobileType", "3");
		paremes.put("OrderType", OrderType);
		paremes.put("OrderId", orderId);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		List<EvaluateModel> list = new ArrayList<EvaluateModel>();
		System.out.println("--------------json="+json);
		// When the request fails, getWebService returns the same empty literal it started with, so
		// that result skips parsing and ends in the null return below.
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				// Copies the id from this response into the shared field so that callers checking
				// Basic.response_id after the call see this request's outcome.
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("service_rating_list");
					// An empty service_rating_list array produces an empty, non-null list.
					for(int i =0;i<jsonArray.length();i++){
						JSONObject job = jsonArray.getJSONObject(i);
						EvaluateModel model = new EvaluateModel();
						model.setOrderType(job.getString("OrderType"));
						model.setGrade1(job.getDouble("Grade1"));
						model.setGrade2(job.getDouble("Grade2"));
						model.setGrade3(job.getDouble("Grade3"));
						model.setRemark(job.getString("Remark"));
						model.setStage(job.getString("Stage"));
						list.add(model);
					}
					return list;
				}
			}
		}
		return null;
	}
	//评论提交API
	public static String order_grade(String userId,
			String token,String OrderId, String ComId,String ComName,String OrderCode, String OrderType,
			String Grade1,String Grade2,String Grade3,String Remark) throws JSONException {
		// Submits a rating for one order. The company and order identifiers, the three grades and
		// the remark go in a nested gradeMain object, all as the strings given. The response text
		// is returned whenever it parses as a JSON object holding response_id, whatever that id
		// is, so the caller must check the id. Null comes back only for the transport's empty
		// result.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "order_grade");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		JSONObject gradeMain = new JSONObject();
		gradeMain.put("ComId", ComId);
		gradeMain.put("ComName", ComName);
		gradeMain.put("OrderId", OrderId);
		gradeMain.put("OrderCode", OrderCode);
		gradeMain.put("OrderType", OrderType);
		gradeMain.put("Grade1", Grade1);
		gradeMain.put("Grade2", Grade2);
		gradeMain.put("Grade3", Grade3);
		gradeMain.put("Remark", Remark);
		paremes.put("gradeMain", gradeMain);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//评论提交API
	public static String pro_order_grade1(String userId,
			String token,String OrderId, String ComId,String ComName,String OrderCode, String OrderType,
			String Grade1,String Grade2,String Grade3,String Remark) throws JSONException {
		// Builds exactly the gradeMain payload of order_grade but under request_id
		// "pro_order_grade_1". The two methods differ only in which server operation receives the
		// rating; their return rules are identical.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_order_grade_1");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		JSONObject gradeMain = new JSONObject();
		gradeMain.put("ComId", ComId);
		gradeMain.put("ComName", ComName);
		gradeMain.put("OrderId", OrderId);
		gradeMain.put("OrderCode", OrderCode);
		gradeMain.put("OrderType", OrderType);
		gradeMain.put("Grade1", Grade1);
		gradeMain.put("Grade2", Grade2);
		gradeMain.put("Grade3", Grade3);
		gradeMain.put("Remark", Remark);
		paremes.put("gradeMain", gradeMain);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//订单详情
	public static String pro_order_detail(String userId,
			String token,String orderId) throws JSONException {
		// Fetches the details of one order by orderId and returns the whole response text. Only
		// response_id is read here, so the caller extracts every order field itself.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_order_detail");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}	
	//订单取消
	public static String pro_appointment_cancel(String userId,
			String token,String orderId) throws JSONException {
		// Cancels the order named by orderId. Because the text is returned for any response_id, a
		// refused cancel is still non-null; the caller learns the outcome from the id in the text
		// or from Basic.response_id.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_appointment_cancel");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//订单列表
	public static String pro_order_list(String userId,
			String token,String pageIndex,String pageSize,String OrderState) throws JSONException {
		// Requests one page of orders. pageIndex, pageSize and OrderState travel as strings inside
		// a nested queryParams object, whereas aftersales_list and ownership_list put integer
		// paging values at the top level.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_order_list");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		JSONObject queryParams = new JSONObject();
		queryParams.put("pageIndex", pageIndex);
		queryParams.put("pageSize", pageSize);
		queryParams.put("OrderState", OrderState);
		paremes.put("queryParams", queryParams);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//美容洗车预约
	public static String pro_user_appointment(String userId,
			String token,String Appointment,String Remark,String PurchasePrice,String ComId,String ComName,
			String ProductId,String ProductTitle,String UserName,String RealName,String CarId,String CarNo,String CarModel) throws JSONException {
		// Books an appointment. Appointment, price, company, product, user and car details go in a
		// nested orderMain object with Num fixed at "1", and userId is sent both at the top level
		// and again as orderMain.UserId.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_user_appointment");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		JSONObject orderMain = new JSONObject();
		orderMain.put("Appointment", Appointment);
		orderMain.put("Remark", Remark);
		orderMain.put("PurchasePrice", PurchasePrice);
		orderMain.put("Num", "1");
		orderMain.put("ComId", ComId);
		orderMain.put("ComName", ComName);
		orderMain.put("ProductId", ProductId);
		orderMain.put("ProductTitle", ProductTitle);
		orderMain.put("UserId", userId);
		orderMain.put("UserName", UserName);
		orderMain.put("RealName", RealName);
		orderMain.put("CarId", CarId);
		orderMain.put("CarNo", CarNo);
		orderMain.put("CarModel", CarModel);
		paremes.put("orderMain", orderMain);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}

	//美容洗车查看
	public static String pro_main_detail(String userId,
			String token,String proId) throws JSONException {
		// Fetches one product by proId and returns the raw response. Unlike the filters of
		// pro_main_list, proId sits at the top level of the request.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_main_detail");
		paremes.put("proId", proId);
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}

	//美容洗车列表加载
	public static String pro_main_list(String userId,
			String token,String pageIndex,String pageSize,String typeId,String type2Id,String ProductTitle,
			String SortField,String SortType,String Lon,String Lat) throws JSONException {
		// Pages through products with filters. Every filter, including the Lon and Lat
		// coordinates, goes as a string inside queryParams, so numeric values must be turned into
		// text before the call.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_main_list");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		JSONObject queryParams = new JSONObject();
		queryParams.put("pageIndex", pageIndex);
		queryParams.put("pageSize", pageSize);
		queryParams.put("typeId", typeId);
		queryParams.put("type2Id", type2Id);
		queryParams.put("ProductTitle", ProductTitle);
		queryParams.put("SortField", SortField);
		queryParams.put("SortType", SortType);
		queryParams.put("Lon", Lon);
		queryParams.put("Lat", Lat);
		paremes.put("queryParams", queryParams);
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}

	//美容洗车加载
	public static String pro_main_index(String userId,
			String token) throws JSONException {
		// Sends only the identity fields under request_id "pro_main_index" and returns the
		// response text for the caller to parse.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_main_index");
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}

	//现金支付
	public static String pro_cashpay(String userId,
			String token,int orderId) throws JSONException {
		// Records a cash payment. The int orderId goes out as a JSON number under the capitalised
		// key OrderId; user_cash_pay below uses the lowercase key orderId for the same kind of
		// value.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pro_cashpay");
		paremes.put("OrderId", orderId);
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	
	//洗车费支付
	public static String user_cash_pay(String userId,
			String token,int orderId) throws JSONException {
		// Same shape as pro_cashpay but aimed at the user_cash_pay operation with the key orderId.
		// The text is returned for any response_id.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "user_cash_pay");
		paremes.put("orderId", orderId);
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}

	//微信统一下单
	public static String wx_unifiedorder(String userId,
			String token,String out_trade_no,String body,String total_fee) throws JSONException {
		// Asks the server to create a unified payment order. out_trade_no, body and total_fee are
		// forwarded unchanged as strings, and no conversion of total_fee is done here.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "wx_unifiedorder");
		paremes.put("out_trade_no", out_trade_no);
		paremes.put("body", body);
		paremes.put("total_fee", total_fee);
		paremes.put("token", token);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes.toString());
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//再次预约到店
	public static String user_appointment_again(String userId,
			String token,String orderId,String AppointmentTime,String Remark) throws JSONException {
		// Sends a new AppointmentTime and Remark for an existing order, with every field at the
		// top level. Unlike most methods here, it does not print the request before sending.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "user_appointment_again");
		paremes.put("token", token);
		paremes.put("AppointmentTime", AppointmentTime);
		paremes.put("Remark", Remark);
		paremes.put("userId", userId);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	
	//重大节点确认
	public static String user_order_confirm(String userId,
			String token,String orderId,String userTrueName,String confirmType,String flag) throws JSONException {
		// Confirms a stage of an order on the user's behalf. confirmType and flag pass through as
		// strings, so their accepted values are whatever the server operation takes.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "user_order_confirm");
		paremes.put("token", token);
		paremes.put("userTrueName", userTrueName);
		paremes.put("confirmType", confirmType);
		paremes.put("userId", userId);
		paremes.put("flag", flag);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	
	//获取售后服务列表
	public static ArrayList<MessageModel> aftersales_list(String userId,
			String token,int pageIndex,int pageSize) throws JSONException {
		// Requests a page of after-sales records, with pageIndex and pageSize as JSON numbers, and
		// maps each data_list entry to a MessageModel. Returns null unless response_id is "1". A
		// missing key in any entry throws JSONException and discards the entries already parsed.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "aftersales_list");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		ArrayList<MessageModel> list = new ArrayList<MessageModel>();
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					JSONArray array = jsonObject.getJSONArray("data_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jb = array.getJSONObject(i);
						MessageModel model = new MessageModel();
						model.setServiceTypeName(jb.getString("ServiceTypeName"));
						model.setFormTypeName(jb.getString("FormTypeName"));
						model.setCarModel(jb.getString("CarModel"));
						model.setCompanyName(jb.getString("CompanyName"));
						model.setComNote(jb.getString("ComNote"));
						model.setFeedbackTime(jb.getString("FeedbackTime"));
						model.setNote(jb.getString("Note"));
						model.setFeedbackName(jb.getString("FeedbackName"));
						list.add(model);
					}
					return list;
				}
			}
		}
		return null;
	}
	
	//新增售后服务API
	public static String aftersales_apply(String userId,
			String token,String ComId,String OrderId,String ServiceType,String ServiceTypeName,String Note) throws JSONException {
		// Files an after-sales request. Its details go in a nested AfterSalesInfo object that
		// repeats userId as UserId. The text is returned for any response_id.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "aftersales_apply");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		JSONObject AfterSalesInfo = new JSONObject();
		AfterSalesInfo.put("ComId", ComId);
		AfterSalesInfo.put("UserId", userId);
		AfterSalesInfo.put("OrderId", OrderId);
		AfterSalesInfo.put("ServiceType", ServiceType);
		AfterSalesInfo.put("ServiceTypeName", ServiceTypeName);
		AfterSalesInfo.put("Note", Note);
		paremes.put("AfterSalesInfo", AfterSalesInfo);
		
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}	
	//获取系统参数
	public static ArrayList<MessageModel> get_sys_params(String userId,
			String token,String typeName) throws JSONException {
		// Looks up the system parameters of one typeName and returns them as MessageModel objects
		// carrying ItemKey and ConfigName. Returns null when response_id is not "1".
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "get_sys_params");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("typeName", typeName);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		ArrayList<MessageModel> list = new ArrayList<MessageModel>();
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					JSONArray array = jsonObject.getJSONArray("sys_params");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jb = array.getJSONObject(i);
						MessageModel model = new MessageModel();
						model.setItemKey(jb.getString("ItemKey"));
						model.setConfigName(jb.getString("ConfigName"));
						list.add(model);
					}
					return list;
				}
			}
		}
		return null;
	}


	//提车详情
	public static ArrayList<MessageModel> ownership_list(String userId,
			String token,int pageIndex,int pageSize) throws JSONException {
		// Pages through records read from data_list, the same array key aftersales_list uses, but
		// fills CarOwner, DriverCard, CarNo, CarVin, Note and StatusName instead. The null and
		// exception rules match aftersales_list.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "ownership_list");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);
		System.out.println("--------------paremes="+paremes);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		ArrayList<MessageModel> list = new ArrayList<MessageModel>();
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					JSONArray array = jsonObject.getJSONArray("data_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jb = array.getJSONObject(i);
						MessageModel model = new MessageModel();
						model.setCarOwner(jb.getString("CarOwner"));
						model.setDriverCard(jb.getString("DriverCard"));
						model.setCarNo(jb.getString("CarNo"));
						model.setCarVin(jb.getString("CarVin"));
						model.setNote(jb.getString("Note"));
						model.setStatusName(jb.getString("StatusName"));
						list.add(model);
					}	
					return list;
				}
			}
		}
		return null;
	}
	//推送消息状态读取
	public static ArrayList<MessageModel> get_push_list(String userId,
			String token,int pageIndex,int pageSize) throws JSONException {
		// Reads a page of push messages from push_list. MsgType is read with getInt, so a value
		// that cannot be read as an int throws and the whole call fails rather than skipping that
		// entry.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "get_push_list");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);
		System.out.println("--------------paremes="+paremes);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		ArrayList<MessageModel> list = new ArrayList<MessageModel>();
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					JSONArray array = jsonObject.getJSONArray("push_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jb = array.getJSONObject(i);
						MessageModel model = new MessageModel();
						model.setMsgType(jb.getInt("MsgType"));
						model.setFormId(jb.getString("FormId"));
						model.setOrderId(jb.getString("OrderId"));
						model.setSubject(jb.getString("Subject"));
						model.setBody(jb.getString("Body"));
						model.setCreateTime(jb.getString("CreateTime"));
						list.add(model);
					}	
					return list;
				}
			}
		}
		return null;
	}
	//提交设备token
	public static String update_push_token(String userId,
			String token,String pushToken) throws JSONException {
		// Sends the device's push token to the server and returns the response text whatever its
		// response_id.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "update_push_token");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("pushToken", pushToken);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//查看推荐维修
	public static String get_com_suginfo(String userId,
			String token,String orderId) throws JSONException {
		// Unlike the submit methods above, returns the response text only when response_id is "1"
		// and null otherwise, so null marks both transport failure and a server refusal. Basic.msg
		// is not set by this method on refusal.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "get_com_suginfo");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					return json;
				}
			}
		}
		return null;
	}	
		//同意维修
	public static String user_yy_confirm(String userId,
			String token,String orderId,String orderStatus) throws JSONException {
		// Sends the chosen orderStatus for an order. The text comes back for any response_id, so a
		// server rejection is still non-null.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "user_yy_confirm");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		paremes.put("orderStatus", orderStatus);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}		
		//删除申请单
	public static String applyform_del(String userId,
			String token,String formId) throws JSONException {
		// Deletes one application form by formId. Returns the text only when response_id is "1",
		// so callers can treat null as the delete not having happened.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "applyform_del");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("formId", formId);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					return json;
				}
			}
		}
		return null;
	}		
	//评价功能服务API
	public static String u2c_evaluate(String UserId,
			String token,String CompanyId,String FormId,String FormType,String OrderNum,
			String U2C_Service,String U2C_Support,String U2CRemark,String CreateBy) throws JSONException {
		// Submits an evaluation. UserId appears twice: at the top level as userId and inside
		// evaluate_info as UserID with a capital D. Text is returned only when response_id is "1".
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "u2c_evaluate");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		JSONObject evaluate_info = new JSONObject();
		evaluate_info.put("UserID", UserId);
		evaluate_info.put("CompanyId", CompanyId);
		evaluate_info.put("FormId", FormId);
		evaluate_info.put("FormType", FormType);
		evaluate_info.put("OrderNum", OrderNum);
		evaluate_info.put("U2C_Service", U2C_Service);
		evaluate_info.put("U2C_Support", U2C_Support);
		evaluate_info.put("U2CRemark", U2CRemark);
		evaluate_info.put("CreateBy", CreateBy);
		paremes.put("evaluate_info", evaluate_info);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					return json;
				}
			}
		}
		return null;
	}		
	//接修方应答查看订单
	public static String rescueform_detail(String UserId,
			String token,String formId) throws JSONException {
		// Fetches the reply detail of one rescue form by formId. Text is returned only when
		// response_id is "1", otherwise null.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "rescueform_detail");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("formId", formId);
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					return json;
				}
			}
		}
		return null;
	}		
	//提交订单确认
	public static String userorder_confirm(String UserId,
			String token,String orderId,String orderStatus) throws JSONException {
		// Same payload shape as user_yy_confirm, but for the userorder_confirm operation. It
		// returns null unless response_id is "1" and prints nothing.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "userorder_confirm");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("orderId", orderId);
		paremes.put("orderStatus", orderStatus);
		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {
					return json;
				}
			}
		}
		return null;
	}		
	//救援在线回复
	public static String rescueform_confirm(String UserId,
			String token,String formId,String confirmOption,String replyStatus,String Remark) throws JSONException {
		// Sends the user's reply to a rescue form (confirmOption, replyStatus, Remark). On success
		// the text is returned. On any other id the server's response_msg is stored in Basic.msg
		// and null is returned, so the caller can show the server's own wording.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "rescueform_confirm");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("formId", formId);
		paremes.put("confirmOption", confirmOption);
		paremes.put("replyStatus", replyStatus);
		paremes.put("Remark", Remark);
		
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				// response_msg is read before the success check, so a response lacking that key
				// throws JSONException even when response_id is "1".
				String response_msg = jsonObject.getString("response_msg");
				if (response_id.equals("1")) {
					return json;
				}
				else
					Basic.msg =response_msg;
			}
		}
		return null;
	}		
	//获取轮播图片
	public static ArrayList<ListItemModel> getBANNER()
			throws JSONException {
		// Fetches banner images without sending any user identity, keeping only each entry's Pic
		// value as the model url. Returns the list only when response_id is "1". On another id
		// Basic.msg receives the whole response text; any exception is logged and swallowed. Every
		// failure therefore reaches the caller as null.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "focus_news_list");

		String json = getWebService(paremes);
		System.out.println("------BANNER-------json="+json);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;
					if (response_id.equals("1")) {
						// The field is read as text and parsed again into a JSONArray, so a
						// news_focus_list sent as a string holding array text is accepted as well.
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("news_focus_list"));
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);
								ListItemModel model = new ListItemModel();
								model.setUrl(job.getString("Pic"));
								list.add(model);
							}
							return list;
						}
					} else {
						// Stores the full response text, not just a message field, for the caller
						// to show or inspect.
						Basic.msg = json;
					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}
		return null;
	}
	//获取轮播图片
	public static ArrayList<ListItemModel> getBenaer() 
			throws JSONException {
		// Reads banners through the news_list operation instead, with newsType "1006", pageIndex
		// "0" and pageSize "3", all sent as strings. The parsing and null rules mirror getBANNER,
		// but with the news_list array.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "news_list");
		paremes.put("newsType", "1006");
		paremes.put("pageIndex", "0");
		paremes.put("pageSize", "3");
		
		String json = getWebService(paremes);
		System.out.println("-------------json="+json);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;
					if (response_id.equals("1")) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("news_list"));
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);
								ListItemModel model = new ListItemModel();
								model.setUrl(job.getString("Pic"));
								list.add(model);
							}	
							return list;
						}
					} else {
						Basic.msg = json;
					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}		
		return null;
	}
	//保存订单
	public static String SaveOrder(String UserId,
			String token,int FormId,String FormType,String Appointment,String CompanyId,String CarId,String f4)
			throws JSONException {
		// Creates an order from an application form. FormId is an int put as a JSON number, and
		// CreateBy is always sent empty. The response is returned without parsing, so only
		// getWebService's own read of response_id updates Basic.response_id, and the caller
		// decides whether the order was created.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "userorder_create");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		JSONObject apply_info = new JSONObject();
		apply_info.put("FormId", FormId);
		apply_info.put("FormType", FormType);
		apply_info.put("Appointment", Appointment);
		apply_info.put("UserId", UserId);
		apply_info.put("CompanyId", CompanyId);
		apply_info.put("CreateBy", "");
		apply_info.put("CarId", CarId);
		apply_info.put("f4", f4);
		paremes.put("apply_info", apply_info);
		System.out.println("--------------------SaveOrder_paremes="+paremes);
		String json = getWebService(paremes);
		return json;
	}

	//创建邀约单
	public static String CreatInquiry(String UserId,
			String token,int FormId,String CompanyId)
			throws JSONException {
		// Creates an inquiry sent to one or more companies. CompanyId is a comma-separated list
		// that becomes one form_breakdown_reply entry per company, each repeating FormId. The raw
		// response text is returned.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "breakdown_form_enquiry_create");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("formId", FormId);
		paremes.put("mobileType", 3);

		JSONArray jsonArray = new JSONArray();
		// String.split drops trailing empty pieces but keeps the others. With FormId 7, "12,34"
		// gives [{FormId:7,CompanyId:"12"},{FormId:7,CompanyId:"34"}], "12,34," gives the same two
		// entries, ",12" gives an entry with an empty CompanyId first, and "" gives one entry with
		// an empty CompanyId.
		String[] st = CompanyId.split(",");
		System.out.println("------------------CompanyId="+CompanyId+"-----st.length="+st.length);
		for (int i=0;i<st.length;i++) {
			System.out.println("------------------st="+st[i]);
			JSONObject jb = new JSONObject();
			jb.put("FormId", FormId);
			jb.put("CompanyId", st[i]);
			jsonArray.put(jb);
		}		
		paremes.put("form_breakdown_reply", jsonArray);
		String json = getWebService(paremes);
		return json;
	}
	//获取救援详情
	public static String form_com_detail(String UserId,
			String token,String msgType,int formId)
			throws JSONException {
		// Fetches the detail of one form, forwarding msgType as a string and formId as a number.
		// The raw text is returned unparsed.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "form_com_detail");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("msgType", msgType);
		paremes.put("mobileType", 3);
		paremes.put("formId", formId);
		System.out.println("------------------paremes="+paremes);
		String json = getWebService(paremes);
		return json;
	}
	//通过单号获取订单详情
	public static String SearchOrderById(String request_id, String UserId,
			String token,int formId)
			throws JSONException {
		// request_id comes from the caller, so this one method can reach any operation that takes
		// userId, token and a numeric formId. It returns the raw text.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", request_id);
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		paremes.put("formId", formId);
		System.out.println("------------------paremes="+paremes);
		String json = getWebService(paremes);
		return json;
	}
	//通过单号获取订单详情
	public static String SearchOrderDetailsById(String UserId,
			String token,int formId)
			throws JSONException {
		// Sends the caller's formId under the key orderId for the userorder_detail operation and
		// returns the raw text.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "userorder_detail");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		paremes.put("orderId", formId);
		String json = getWebService(paremes);
		return json;
	}
	//获取订单列表
	public static ArrayList<ListItemModel> Searchuserorder_list(String UserId,
			String token, String formType, String orderStatus,String orderStage, String isPJ,
			int pageIndex, int pageSize)
			throws JSONException {
		// Lists the user's orders filtered by formType, orderStage and isPJ, with numeric paging,
		// and maps each order_list element to a ListItemModel.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "userorder_list");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		paremes.put("formType", formType);
		paremes.put("orderStatus", "");
		paremes.put("orderStage", orderStage);
		paremes.put("isPJ", isPJ);
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);
		
		// Created before the request so that the same object is returned on every path. It is
		// empty after a transport failure or a non-"1" id. If an exception stops the loop part
		// way, it holds the elements parsed before that point, because the catch below only logs.
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		String json = getWebService(paremes);
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				System.out.println("-----------order" + jsonObject);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;
					if (response_id.equals("1")) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("order_list"));
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);
								ListItemModel model = new ListItemModel();
								// Model setters do not follow the JSON keys: OrderCode goes to
								// CardId, ComName to Title, ComId to Company, Appointment to
								// Createdt, ItemList to Name and OrderStage to Age. Screens
								// reading these models must use those setters' getters.
								model.setId(job.getString("OrderId"));
								model.setCardId(job.getString("OrderCode"));
								model.setFormType(job.getString("FormType"));
								model.setFormName(job.getString("FormTypeName"));
								model.setFormId(job.getString("FormId"));
								model.setTitle(job.getString("ComName"));
								model.setCompany(job.getString("ComId"));
								model.setOrderState(job.getString("OrderState"));
								model.setCreatedt(job.getString("Appointment"));
								model.setName(job.getString("ItemList"));
								model.setAge(job.getString("OrderStage"));
								model.setCarNum(job.getString("CarNo"));
								model.setIsPJ(job.getString("IsPJ"));
								model.setBalanceType(job.getString("BalanceType"));
								model.setNoreadNum(job.getString("NoReadNum"));
								model.setOrderStageName(job.getString("OrderStageName"));
								list.add(model);
							}	
							return list;
						}
					} else {
						Basic.msg = json;
					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}
		return list;
	}
	
	//查看事故详情
	public static String accident_view(String UserId,
			String token, String ID) throws JSONException {
		// Sends through getWebService2 and returns its text as is. That transport neither clears
		// Basic.msg nor sets Basic.response_id, so both still hold values left by an earlier call.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "accident_view");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		paremes.put("ID", ID);

		String json = getWebService2(paremes);
		return json;
	}
	
	//获取事故列表
	public static ArrayList<ListItemModel> accident_list(String userId,
			String token, int pageIndex, int pageSize)
			throws JSONException {
		// Lists accident reports page by page through getWebService2 and maps each ARList element
		// to a ListItemModel. Unlike the other order lists, it returns null on every failure,
		// including a caught exception.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "accident_list");
		paremes.put("userId", userId);
		paremes.put("mobileType", 3);
		paremes.put("token", token);
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);
		System.out.println("-----------------paremes="+paremes);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

		String json = getWebService2(paremes);
		System.out.println("--------------------json="+json);
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					// Needed here because getWebService2 does not set Basic.response_id itself.
					Basic.response_id = response_id;
					if (response_id.equals("1")) {	
						// Cleared by hand because getWebService2, unlike getWebService, does not
						// reset Basic.msg before the request.
						Basic.msg = "";
						// getJSONArray takes the value directly rather than re-parsing its text. A
						// value that is not a JSON array throws, is caught below, and the method
						// returns null.
						JSONArray jsonArray = jsonObject.getJSONArray("ARList");
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);
								ListItemModel model = new ListItemModel();
								model.setId(job.getString("ID"));
								model.setAccidentAddress(job.getString("AccidentAddress"));
								model.setAccidentType(job.getString("AccidentType"));
								model.setAccidentTypeName(job.getString("AccidentTypeName"));
								model.setScenePic(job.getString("ScenePic"));
								model.setCreatedt(job.getString("CreateTime"));
								list.add(model);
							}	
							return list;
						}
					} else {
						Basic.msg = json;

					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}		
		return null;
	}	
	//获取救援列表
	public static ArrayList<ListItemModel> Searchapplyform_list(String UserId,
			String token, String formType, String msgType, int pageIndex,
			int pageSize)
			throws JSONException {
		// Lists the user's rescue and repair forms by formType and msgType with numeric paging,
		// and maps each apply_list element to a ListItemModel.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "applyform_list");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		paremes.put("formType", formType);
		paremes.put("msgType", msgType);
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);
		
		System.out.println("----------------paremes="+paremes);
		
		// Returned on every path, like the list in Searchuserorder_list. It is empty on failure
		// and partly filled if an element throws mid-loop.
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

		String json = getWebService(paremes);
		System.out.println("----------------json="+json);
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;
					if (response_id.equals("1")) {	
						// On success the shared message is cleared so that a previous error text
						// is not shown alongside the new list.
						Basic.msg = "";
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("apply_list"));
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);
								ListItemModel model = new ListItemModel();
								model.setCarNum(job.getString("CarId"));
								model.setCardId(job.getString("CarNum"));
								model.setName(job.getString("ItemList"));
								model.setRemark(job.getString("Remark"));
								model.setCreatedt(job.getString("CreateDate"));
								model.setMsgType(job.getString("msgType"));
								model.setFormId(job.getString("FormId"));
								model.setFormType(job.getString("FormType"));
								model.setNoreadNum(job.getString("NoReadNum"));
								model.setReadNum(job.getString("ReadNum"));
								model.setIsYY(job.getString("isYY"));
								model.setReplyStatus(job.getString("ReplyState"));
								model.setIsXJ(job.getString("isXJ"));
								model.setTOTAL_COUNT(job.getString("TOTAL_COUNT"));
								list.add(model);
							}	
							return list;
						}
					} else {
						Basic.msg = json;

					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}
		return list;
	}

	//保存申请单
	public static String Save_maintenance_form_create(JSONObject paremes) { 
		// Sends a request the caller built in full, including request_id and the identity fields,
		// and returns the raw text. Nothing is added or checked here.
		String json = getWebService(paremes);
		return json;
	}
	//例行保养
	public static String SearchRoutineMaintenance(String UserId,
			String token) throws JSONException {
		// Fetches the data used to start a maintenance form through the maintenance_form_init
		// operation and returns the raw text.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "maintenance_form_init");
		paremes.put("userId", UserId);
		paremes.put("mobileType", 3);
		paremes.put("token", token);

		String json = getWebService(paremes);
		return json;
	}
	//车辆信息获取列表
	public static ArrayList<ListItemModel> SearchCarModel(int State,
			String UserId, String token, String pId, String cmbId,
			String brandId, String seqId, String modelId)
			throws JSONException {
		// Walks one level of the vehicle catalogue per call. State chooses which array of the
		// response to read, and pId, cmbId, brandId, seqId and modelId narrow the query. The same
		// list is returned on every path: empty after a transport failure, a non-"1" id, an
		// unknown State or a caught exception.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "carmodel_list");
		paremes.put("userId", UserId);
		paremes.put("mobileType", 3);
		paremes.put("token", token);
		paremes.put("pId", pId);
		paremes.put("cmbId", cmbId);
		paremes.put("brandId", brandId);
		paremes.put("seqId", seqId);
		paremes.put("modelId", modelId);
		String json = getWebService(paremes);

		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				System.out.println("-------------json="+json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;
					if (response_id.equals("1")) {	
						JSONArray jsonArray ;
						// State 1 reads ManufacturerBrand, 2 reads CarBrand, 3 reads Seq, and 4
						// reads VersionType or CarModel depending on modelId. Any other State
						// matches no case and leaves the list empty.
						switch (State) {
						case 1:
							//获取汽车厂商					
							jsonArray = new JSONArray(
									jsonObject.getString("ManufacturerBrand"));
							if (jsonArray != null
									&& jsonArray instanceof JSONArray) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject job = jsonArray.getJSONObject(i);
									ListItemModel model = new ListItemModel();	
									model.setId(job.getString("CMBID"));//汽车厂商ID
									model.setName(job.getString("Name"));//汽车厂商名称
									model.setImgUrl(job.getString("CmbPic"));//logo
									list.add(model);
								}
							}							
							break;
						case 2:
							//获取汽车品牌
							jsonArray = new JSONArray(
									jsonObject.getString("CarBrand"));
							if (jsonArray != null
									&& jsonArray instanceof JSONArray) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject job = jsonArray.getJSONObject(i);
									ListItemModel model = new ListItemModel();					
									model.setId(job.getString("BrandId"));//汽车品牌id
									model.setName(job.getString("BrandName"));//汽车品牌名称
									model.setImgUrl(job.getString("BrandPic"));//logo
									list.add(model);
								}
							}	
							break;
						case 3:
							//获取汽车车系
							jsonArray = new JSONArray(
									jsonObject.getString("Seq"));
							if (jsonArray != null
									&& jsonArray instanceof JSONArray) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject job = jsonArray.getJSONObject(i);
									ListItemModel model = new ListItemModel();
									model.setId(job.getString("SeqId"));//车系id
									model.setName(job.getString("SeqName"));//车系名称
									model.setRemark(job.getString("SeqInfo"));//描述
									list.add(model);
								}
							}							
							break;
						case 4:
							//获取汽车车型
							if (!modelId.equals("0")) {
								jsonArray = new JSONArray(
										jsonObject.getString("VersionType"));
								if (jsonArray != null
										&& jsonArray instanceof JSONArray) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject job = jsonArray.getJSONObject(i);
										ListItemModel model = new ListItemModel();
										model.setId(job.getString("VersionId"));//版本id
										// For versions, VersionName is kept in the CarVin field
										// and VersionType in Name, so callers must read them from
										// those fields.
										model.setCarVin(job.getString("VersionName"));//版本名称
										model.setName(job.getString("VersionType"));//版本类型
										list.add(model);
									}
								}									
							}
							else {
								jsonArray = new JSONArray(
										jsonObject.getString("CarModel"));
								if (jsonArray != null
										&& jsonArray instanceof JSONArray) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject job = jsonArray.getJSONObject(i);
										ListItemModel model = new ListItemModel();
										model.setId(job.getString("ModelId"));//车型ID
										model.setName(job.getString("CarModel"));//车型
										list.add(model);
									}
								}									
							}
							break;
						}
					} else {
						Basic.msg = json;

					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}
		return list;
	}
	//修改个人信息
	public static String ModfiyUserInfo(
			String UserId, String token, String TrueName,
			String Birthday, String Sex, String Address,
			String Mobile, String Email, String ProvinceId, String ProvinceName ,String CityId,
			String CityName,String AreaId,String AreaName) throws JSONException {
		// Updates the user's profile. The editable fields are nested in user_info, and
		// EducationId, JobId, Tel, EducationName, JobName and Introduce are always sent as 0 or
		// empty.
		JSONObject userParemes = new JSONObject();

		userParemes.put("UserID", UserId);
		userParemes.put("TrueName", TrueName);
		userParemes.put("Birthday", Birthday);
		userParemes.put("Sex", Sex);
		userParemes.put("EducationId", 0);
		userParemes.put("EducationName", "");
		userParemes.put("JobId", 0);
		userParemes.put("JobName", "");
		userParemes.put("Tel", "");
		userParemes.put("Mobile", Mobile);
		userParemes.put("Email", Email);
		// Each region id is sent as a number, with an empty string mapped to 0. For example
		// "310000" becomes 310000 and "" becomes 0. Text that is not a whole number throws
		// NumberFormatException, which is not a JSONException and propagates to the caller.
		userParemes.put("ProvinceId", ProvinceId.equals("")?0:Integer.parseInt(ProvinceId));
		userParemes.put("ProvinceName", ProvinceName);
		userParemes.put("CityId", CityId.equals("")?0:Integer.parseInt(CityId));
		userParemes.put("CityName", CityName);
		userParemes.put("AreaId", AreaId.equals("")?0:Integer.parseInt(AreaId));
		userParemes.put("AreaName", AreaName);
		userParemes.put("Address", Address);
		userParemes.put("Introduce", "");

		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "update_user");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", 3);
		paremes.put("user_info", userParemes);
		String json = getWebService(paremes);
		return json;
	}
	//获取地区列表
	public static ArrayList<ListItemModel> getAreaList(int ParentId) throws JSONException {
		// Lists the child areas of ParentId without any user identity, mapping ID, AreaName and
		// Flag. The same list is returned on every path, empty when the request or parsing fails.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "area_list");
		paremes.put("ParentId", ParentId);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

		String json = getWebService(paremes);
		System.out.println("-------p-json-------"+json);
		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;				
					if (response_id.equals("1")) {	
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("AreaList"));
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);
								ListItemModel model = new ListItemModel();					
								model.setId(job.getString("ID"));
								model.setName(job.getString("AreaName"));
								model.setFlag(job.getString("Flag"));
								list.add(model);
							}		
							return list;
						}

					} else {
						Basic.msg = json;

					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}
		return list;
	}
	//获取个人信息
	public static ListItemModel getUserInfo(String UserId,
			String token, String userName) throws JSONException {
		// Loads the user's profile into a single ListItemModel.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "get_userinfo");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("userName", userName);		
		// Returned on every path, so callers never get null. After a failure, the model simply has
		// none of its fields filled.
		ListItemModel model = new ListItemModel();
		String json = getWebService(paremes);

		try {
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				System.out.println("------jsonObject-------"+jsonObject);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;				
					if (response_id.equals("1")) {	
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("user_info"));
						if (jsonArray != null
								&& jsonArray instanceof JSONArray) {
							// Every element writes into the same model, so when user_info holds
							// several entries, the values of the last one remain.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);	
								// HeadPic is a path relative to the service's host and is prefixed
								// here to make a full image address.
								model.setImgUrl("http://api.carservice.example/"+job.getString("HeadPic"));
								model.setName(job.getString("TrueName"));
								model.setSex(job.getString("Sex"));
								model.setBirthday(job.getString("Birthday"));
								// Joins the three ids with dashes in province, city, area order.
								// For example ProvinceId 3, CityId 45 and AreaId 678 give
								// "3-45-678"; the names are joined the same way in the next line.
								model.setAreaId(job.getString("ProvinceId")+"-"+job.getString("CityId")+"-"+job.getString("AreaId"));
								model.setAreaName(job.getString("ProvinceName")+"-"+job.getString("CityName")+"-"+job.getString("AreaName"));
								model.setEmail(job.getString("Email"));
								model.setMoblie(job.getString("Mobile"));
								model.setAddress(job.getString("Address"));

							}		
							return model;
						}

					} else {
						Basic.msg = json;

					}
				}
			}

		} catch (Exception ex) {
			Log.i("mlog", "异常：" + ex.getMessage());
		}
		return model;
	}
	
	//获取新闻列表
	public static String getNewsJson(String newsType, int pageIndex, int pageSize)
			throws JSONException {
		// Fetches one page of news of newsType, with numeric paging. mobileType is the only
		// identity field sent, and the raw text is returned.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "news_list");
		paremes.put("mobileType", "3");
		paremes.put("newsType", newsType);
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);

		String json = getWebService(paremes);
		System.out.println("----------news_list------------"+json);
		return json;
	}
	//获取新闻详情
	public static String NewDetial(String newsId)
			throws JSONException {
		// Fetches one news item by newsId with no identity fields and returns the raw text.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "news_detail");
		paremes.put("newsId", newsId);
		String json = getWebService(paremes);
		System.out.println("----------news_detail------------"+json);
		return json;
	}
	
	//点赞
	public static String praise(String newsId,String praiseType)
			throws JSONException {
		// Sends a praise of praiseType for one news item and returns the raw text; no user
		// identity is attached.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "news_praise");
		paremes.put("newsId", newsId);
		paremes.put("praiseType", praiseType);
		String json = getWebService(paremes);

		return json;
	}		
	
	//搜索首页车厂列表
	public static ArrayList<ListItemModel> SearchFirstPageCompanyList(
			String cityName,String Lon,String Lat) throws JSONException {
		// Lists companies for the home page by city and coordinates. It has no try block, so a
		// body that is not JSON or a missing key throws JSONException to the caller instead of
		// yielding a partial list. An empty list comes back when the transport fails or the id is
		// not "1".
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "hp_comlist");
		paremes.put("cityName", cityName);
		paremes.put("Lon", Lon);
		paremes.put("Lat", Lat);

		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			System.out.println("---------------hp_comlist--------------jsonObject"+jsonObject);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("company_list"));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();		
							model.setId(job.getString("ComId"));
							model.setName(job.getString("ComName"));
							model.setAddress(job.getString("Address"));
							model.setImgUrl(job.getString("Logo"));
							model.setTel(job.getString("Tel"));	
							model.setAvg_Score(job.getString("AvgScore"));	
							// A Distance holding the literal text "null" is stored as an empty
							// string, so the model never shows the word null.
							if (job.getString("Distance")==null || job.getString("Distance").equals("null")) {
								model.setDistance("");							
							}
							else {
								model.setDistance(job.getString("Distance"));		
							}
							list.add(model);
						}
						return list;
					}
				}
				else{
					Basic.msg = json;
				}
			}
		}
		return list;
	}	
	
	//搜索修理厂列表
	public static ArrayList<ListItemModel> SearchCompanyList(
			String ProvinceId, String CityId, String cityName, double Lon,
			double Lat, String ComTypeId, String BussinessTypeId,
			String TradingStatus, String listType,int pageIndex,int pageSize,String ComName) throws JSONException {
		// Searches companies with location, type, status, paging and name filters. The same
		// throwing and empty-list rules apply as in SearchFirstPageCompanyList.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "company_list");
		paremes.put("cityName", cityName);
		// Lon and Lat are doubles here, put as JSON numbers; JSONObject.put rejects NaN and
		// infinite values with JSONException.
		paremes.put("Lon", Lon);
		paremes.put("Lat", Lat);
		paremes.put("listType", listType);
		paremes.put("ComTypeId", ComTypeId);
		paremes.put("BussinessTypeId", BussinessTypeId);
		paremes.put("TradingStatus", TradingStatus);
		paremes.put("ProvinceId", ProvinceId);
		paremes.put("CityId", CityId);
		paremes.put("ComName", ComName);
		paremes.put("pageIndex", pageIndex);
		paremes.put("pageSize", pageSize);

		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			System.out.println("-----jsonObject"+jsonObject);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("company_list"));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();			
							model.setId(job.getString("ComId"));
							model.setName(job.getString("ComName"));
							model.setAddress(job.getString("Address"));
							model.setImgUrl(job.getString("Logo"));
							model.setTel(job.getString("Tel"));	
							model.setTradingStatus(job.getString("TradingStatus"));	
							model.setAvg_Score(job.getString("AvgScore"));	
							if (job.getString("Distance")==null || job.getString("Distance").equals("null")) {
								model.setDistance("");							
							}
							else {
								model.setDistance(job.getString("Distance"));		
							}
							// IsGetCarSelf is kept in the model's IsVisitGet field.
							model.setIsVisitGet(job.getString("IsGetCarSelf"));	
							System.out.println("---------------IsGetCarSelf="+job.getString("IsGetCarSelf"));
							list.add(model);
						}
						return list;
					}
				}
				else{
					Basic.msg = json;
				}
			}
		}
		return list;
	}

	//获取REQUEST_ID基本资料
	public static String SearchConfigList001(String request_id,String UserId, String token) 
			throws JSONException {
		// Runs any caller-named operation with only the identity fields. It returns the text on
		// response_id "1"; otherwise it stores the whole text in Basic.msg and returns null.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id",request_id);
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		String json = getWebService(paremes);
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					return json;
				}
				else {
					Basic.msg = json;
				}
			}
		}
		return null;
	}
	//获取REQUEST_ID基本资料--保养例行列表
	public static String SearchConfigList_overhaul(String request_id,String UserId, String token,String key) 
			throws JSONException {
		// Sends the same request as SearchConfigList001 and follows the same return rules; it also
		// prints the request before sending.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id",request_id);
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes);
		String json = getWebService(paremes);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					return json;
				}
				else {
					Basic.msg = json;
				}
			}
		}
		return null;
	}	
	//获取REQUEST_ID基本资料
	public static ArrayList<ListItemModel> SearchConfigList(String request_id,String UserId, String token,String key) 
			throws JSONException {
		// Runs a caller-named operation and reads the configuration array stored under the
		// caller's key, mapping ConfigId, ConfigName and PicUrl. The same list is returned whether
		// the id is "1" or not, empty in the latter case.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id",request_id);
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes);
		String json = getWebService(paremes);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString(key));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();
							model.setId(job.getString("ConfigId"));
							model.setName(job.getString("ConfigName"));
							// isNull is true both for a missing PicUrl and for an explicit JSON
							// null; both leave the image empty instead of prefixing the host.
							if (job.isNull("PicUrl")) {
								model.setImgUrl("");
							}
							else
								model.setImgUrl("http://api.carservice.example/"+job.getString("PicUrl"));
							list.add(model);
						}
						return list;
					}
				}
				else {
					Basic.msg = json;
				}
			}
		}
		return list;
	}
	//获取事故类型
	public static ArrayList<ListItemModel> AccidentType(
			String UserId, String token,String key) throws JSONException {
		// Fetches accident-form choices through getWebService2 and reads the array under the
		// caller's key.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id","accident_init");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		System.out.println("--------------paremes="+paremes);
		String json = getWebService2(paremes);
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		System.out.println("--------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString(key));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();
							// Only the AccidentType array supplies ItemKey as the id. For any
							// other key, the models carry just ConfigName and leave their id
							// unset.
							if (key.equals("AccidentType")) {
								model.setId(job.getString("ItemKey"));
							}
							model.setName(job.getString("ConfigName"));	
							list.add(model);
						}
						return list;
					}
				}
				else {
					Basic.msg = json;
				}
			}
		}
		return list;
	}
	//获取REQUEST_ID2基本资料
	public static String SearchConfigList2(String request_id, String UserId, String token) 
			throws JSONException {
		// Like SearchConfigList001, but when the id is not "1" it leaves Basic.msg as
		// getWebService left it and returns null.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id",request_id);
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	

					return json;

				}
			}
		}
		return null;
	}
		
	//查看用户车辆信息
	public static ArrayList<ListItemModel> SearchUserCarList(
			String UserId, String token)
			throws JSONException {
		// Lists the user's cars. CarNo goes to CardId, CarModel to Name and CardDate to Createdt,
		// and an empty list comes back when the request fails or the id is not "1".
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "car_list");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");

		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			System.out.println("------obj"+jsonObject);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("car_list"));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();
							model.setId(job.getString("CarId"));
							model.setCardId(job.getString("CarNo"));
							model.setName(job.getString("CarModel"));
							model.setCarVin(job.getString("CarVin"));
							model.setCreatedt(job.getString("CardDate"));
							model.setImgUrl(job.getString("PicUrl"));
							list.add(model);
						}	
						return list;
					}
				}
				else {
					Basic.msg = json;
				}
			}
		}
		return list;
	}
	//客户车详情加载
	public static String UserInitCarDetial(String UserId,String token, String mobileType, String carId)
			throws JSONException {
		// Sends caredit_init for one carId and returns the raw text. SearchUserCarDetial below
		// builds the identical request.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "caredit_init");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("carId", carId);

		String json = getWebService(paremes);
		return json;
	}
	//查看用户车辆信息
	public static String SearchUserCarDetial(String UserId,String token, String mobileType, String carId)
			throws JSONException {
		// Identical in request and result to UserInitCarDetial.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "caredit_init");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");
		paremes.put("carId", carId);

		String json = getWebService(paremes);
		return json;
	}	
	//求助类型
	public static ArrayList<ListItemModel> SearchHelpType(
			String UserId, String token)
			throws JSONException {
		// Reads the RescueType choices offered when starting a rescue form, mapping ConfigId and
		// ConfigName. An empty list comes back on failure.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "rescueform_init");
		paremes.put("userId", UserId);
		paremes.put("token", token);
		paremes.put("mobileType", "3");

		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("RescueType"));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();						
							model.setId(job.getString("ConfigId"));
							model.setName(job.getString("ConfigName"));
							list.add(model);
						}	
						return list;
					}
				}
				else {
					Basic.msg = json;
				}
			}
		}
		return list;
	}
	
	//登录
		public static String Login(
				String UserName, String UserPwd,String ClientID)
				throws JSONException {
			// Returns the raw login response; the caller reads the result and any token from it.
			// The password goes in the request body under the key pwd.
			JSONObject paremes = new JSONObject();
			paremes.put("request_id", "login");
			paremes.put("userName", UserName);
			paremes.put("pwd", UserPwd);
			paremes.put("ClientID", ClientID);
			paremes.put("mobileType", "3");	
			return getWebService(paremes);
		}
		//注册
		public static String Register(
				String UserName, String UserPwd,String code,String ClientID,
				String IToken, String AToken) throws JSONException {
			// Registers with the verification code and forwards ClientID and AToken, sending
			// mobileType as a number. It returns the raw text.
			JSONObject paremes = new JSONObject();
			paremes.put("request_id", "register");
			paremes.put("userName", UserName);
			paremes.put("pwd", UserPwd);
			paremes.put("code", code);
			paremes.put("mobileType", 3);	
			paremes.put("ClientID", ClientID);
			paremes.put("IToken", "");
			paremes.put("AToken", AToken);
			return getWebService(paremes);
		}

		//获取验证码
		public static String getCode(String userId,
				String token, String phone,String Android_id)
				throws JSONException {
			// Stored before the request so that android_id holds the caller's value even when the
			// request below fails.
			android_id = Android_id;
			JSONObject paremes = new JSONObject();
			// Only the phone number and mobileType are sent; the text is returned for any
			// response_id and null only after a transport failure.
			paremes.put("request_id", "sms_service");
			paremes.put("phone", phone);
			paremes.put("mobileType", "3");			

			String json = getWebService(paremes);
			if (json != "") {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null && jsonObject instanceof JSONObject) {
					String response_id = jsonObject.getString("response_id");
					Basic.response_id = response_id;
					return json;
				}
			}
			return null;
		}
	//修改密码
	public static String AlertPassword(
			String userId, String token, String phone,
			String code,String password)
			throws JSONException {
		// Changes the password using the phone number and verification code. The text is returned
		// for any response_id, so the caller checks the id.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "pwd_update");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("phone", phone);
		paremes.put("code", code);
		paremes.put("new_pwd", password);
		paremes.put("mobileType", "3");

		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	//登陆密码找回API
	public static String ForgetPassWord(
			String phone, String code,String password)
			throws JSONException {
		// Resets a forgotten password using only the phone number and code, without userId or
		// token. Its return rules match AlertPassword.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "forget_pwd");
		paremes.put("phone", phone);
		paremes.put("code", code);
		paremes.put("new_pwd", password);
		paremes.put("mobileType", "3");	

		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				return json;
			}
		}
		return null;
	}
	/** Closes an upload's stream, ignoring a null one; a failed close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.i("mlog","关闭异常:"+e.getMessage());
			}
		}
	}

	//获取数据
	private static String getWebService(JSONObject parames) {
		// Starts as the empty literal and is replaced only by a 200 response body. Every failure
		// path therefore returns this same empty value, which the callers test for.
		String json = "";
		try {
			// Cleared at the start of every call, so after the call Basic.msg is either empty or
			// set by this request's own failure or its caller's parsing.
			Basic.msg = "";
			String urlPath = "https://api.carservice.example/UserApi/InterfaceService";
			URL url = new URL(urlPath);
			Log.i("mlog", "url:"+urlPath);
			// The JSON text itself is the request body; no form encoding is applied.
			String data = String.valueOf(parames);
			// 只记录request_id，避免密码和token写入日志
			Log.i("mlog", "参数:"+parames.optString("request_id"));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Sends the same fixed session cookie on every request.
			conn.setRequestProperty("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER; path=/; HttpOnly");
			conn.setRequestProperty("Content-Type", "multipart/form-data");
			// Content-Length comes from the same getBytes() call used for the write below, so the
			// header and the body agree in the platform default charset.
			conn.setRequestProperty("Content-Length", data.getBytes().length+"");
 
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.close();
			// Any status other than 200 is treated as a broken connection: Basic.msg gets the
			// user-facing message and the empty result is returned.
			if (conn.getResponseCode() == 200) {
				// 获取响应的输入流对象
				 InputStream is = conn.getInputStream();
				 // readBytes returns null after a read error, and new String then throws; the
				 // catch below turns that into the connection message.
				 json = readString(is);
				 // Parsed here only to update the shared id. If the body is not JSON or lacks
				 // response_id, the catch below sets the connection message, but json already
				 // holds the body and is still returned.
				 if (json!=null&&!json.equals("")) {
					 JSONObject job = new JSONObject(json);
					 Basic.response_id = job.getString("response_id");
					 // A response_id of "2" calls MyApplication.TimeOut() before the body reaches
					 // the calling method, which still receives and parses the text.
					 if (Basic.response_id.equals("2")) {
						 //TimeOut
						 MyApplication.TimeOut();
					 }
				 }				 
				 Log.i("mlog", "json:"+json);
			}
			else
			{
				Basic.msg = "服务器链接中断,请稍后再试";
				Log.i("mlog", "数据提交失败");
			}
		} catch (Exception ex) {
			// Also covers an unreachable host, a malformed body and a missing response_id; json
			// keeps whatever it held when the exception occurred.
			Basic.msg = "服务器链接中断,请稍后再试";
			Log.i("mlog", "Exception异常："+ex.getMessage());
		}
		return json;
	}
	
	/**
	 * Posts the JSON as a hand-built multipart body with a single field, form_main, and returns
	 * the trimmed response text. It does not check the status code, reset Basic.msg or set
	 * Basic.response_id, so callers such as accident_list do that themselves. On any exception it
	 * returns the empty string.
	 */
	private static String getWebService2(JSONObject jsonObject) {
		String result="";
		try {
			String urlPath = "https://api.carservice.example/UserApi/InterfaceService";
			String end = "\r\n";

			String twoHyphens = "--";
			// The same boundary is named in the Content-Type header and written around the field,
			// and both must match for the server to split the body.
			String boundary = "*****";
			Log.i("mlog", "uploadFile_001");
			
			URL url = new URL(urlPath);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestProperty("contentType", "utf-8");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			System.out.println("-------------------jsonobject="+jsonObject);
			// The body reads: "--*****", CRLF, the Content-Disposition line, CRLF, a blank line,
			// the JSON bytes, CRLF, "--*****--", CRLF. The trailing "--" marks the final boundary.
			ds.writeBytes(twoHyphens + boundary + end);// 开头---分割符号
			
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"form_main\"" + end);// 表单字段名
			ds.writeBytes(end);		
			// writeBytes keeps only the low byte of each char, which is enough for the ASCII
			// header lines. The JSON is written as UTF-8 bytes instead, so non-ASCII text in it
			// survives.
			byte[] buf = String.valueOf(jsonObject).getBytes("UTF-8");	
			ds.write(buf);		
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();
			// For an error status, HttpURLConnection throws IOException here, which lands in the
			// catch and yields the empty result.
			InputStream is = con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is,"utf-8"));
			StringBuffer b = new StringBuffer();
			int ch =0;
			// Reads one decoded character at a time until end of stream; the characters were
			// decoded as UTF-8 by the reader above.
			while((ch=in.read())!=-1)
			{
			  b.append((char)ch);
			}
			result=b.toString().trim();
			Log.i("mlog","添加车辆result："+result);
			return result;
		} catch (Exception e) {
			Log.i("mlog","上傳异常："+e.getMessage());
		}
		return result;
	}

	/**
	 * Drains the stream in chunks of up to 1024 bytes until read returns -1. For example, a
	 * 2500-byte body might arrive as 1024, 1024 and 452 bytes, though each read may return fewer.
	 * The stream itself is not closed here, and on any exception the stack trace is printed and
	 * null returned.
	 */
	public static byte[] readBytes(InputStream is) {
		try {
			// 定义一个字节缓存区
			byte[] buffer = new byte[1024];
			// 该类用于创建一个数组的流到缓存区
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 定义读入buffer的长度
			int len = 0;
			// 缓存读入字节的数据
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
			// works afterwards.
			baos.close();
			// 返回字节码
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Decodes with the platform default charset. A null from readBytes makes the String
	 * constructor throw, which getWebService's catch handles.
	 */
	public static String readString(InputStream is) {
		return new String(readBytes(is));
	}
	
	
	//取消订单 
	public static String cancleOrder(String userId,
			String token, String OrderID) throws JSONException {
		// Cancels an order and returns response_id itself rather than the response text: "1" on
		// success, or the server's other id after copying its response_msg into Basic.msg. Null
		// means the transport failed.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "cancel_order");
		paremes.put("userId", userId);
		paremes.put("token", token);
		paremes.put("OrderID", OrderID);
		paremes.put("mobileType", "3");
		String json = getWebService(paremes);
		System.out.println("-------------------json="+json);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				// Read before the success check, so a response without response_msg throws
				// JSONException even on success.
				String response_msg = jsonObject.getString("response_msg");
				if (response_id.equals("1")) {	
					return response_id;
				}
				Basic.msg = response_msg;

				return response_id;
			}
		}
		return null;
	}
	//商户信息
	public static ArrayList<ListItemModel> companyInfo(String CompanyId)
			throws JSONException {
		// Loads one company's details and scores without user identity, one ListItemModel per
		// element of company_detail. An empty list comes back when the request fails or the id is
		// not "1", and exceptions propagate to the caller.
		JSONObject paremes = new JSONObject();
		paremes.put("request_id", "company_detail");
		paremes.put("CompanyId", CompanyId);

		ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

		String json = getWebService(paremes);
		if (json != "") {
			JSONObject jsonObject = new JSONObject(json);
			System.out.println("-----------jsonObject"+jsonObject);
			if (jsonObject != null && jsonObject instanceof JSONObject) {
				String response_id = jsonObject.getString("response_id");
				Basic.response_id = response_id;
				if (response_id.equals("1")) {	
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("company_detail"));
					if (jsonArray != null && jsonArray instanceof JSONArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject job = jsonArray.getJSONObject(i);
							ListItemModel model = new ListItemModel();		
							// The id is taken from the caller's CompanyId rather than the
							// response. ComName goes to Company, Contact to Name and Tel to
							// EngineNum, so readers of the model must use those fields.
							model.setId(CompanyId);
							model.setCompany(job.getString("ComName"));
							model.setAddress(job.getString("Address"));
							model.setName(job.getString("Contact"));
							model.setEngineNum(job.getString("Tel"));	
							model.setRemark(job.getString("Remark"));	
							model.setAccidentRepair_Score(job.getString("AccidentRepair_Score"));
							model.setDeepRepair_Score(job.getString("DeepRepair_Score"));
							model.setDecoration_Score(job.getString("Decoration_Score"));	
							model.setMaintenance_Score(job.getString("Maintenance_Score"));
							model.setBreakDown_Score(job.getString("BreakDown_Score"));
							model.setAvg_Score(job.getString("Avg_Score"));	
							model.setIsVisitGet(job.getString("IsGetCarSelf"));	
							list.add(model);
						}
						return list;
					}
				}
				else{
					Basic.msg = json;
				}
			}
		}
		return list;
	}	
}

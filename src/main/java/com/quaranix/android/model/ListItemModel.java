/*
 * Plain data holder with one private field, getter and setter per value. Every String field starts
 * as "", and car_id as 0. Setters store whatever they are given, with no checks, trimming or
 * conversion. Values kept as text, such as scores, counts, dates and yes/no markers, must be
 * parsed or compared by the code that reads them. The class adds no equals, hashCode or toString,
 * so instances compare by identity.
 */
package com.quaranix.android.model;

/**
 * 通用列表项数据模型（各列表、详情共用），未赋值的字符串属性为 ""
 */
public class ListItemModel {
	/**
	 * Because of the "" defaults, a fresh object's String getters return "" rather than null. That
	 * lasts until a setter is called with null.
	 */
	private String accidentAddress = "";
	private String accidentRepair_Score = "";
	private String accidentType = "";
	private String accidentTypeName = "";
	private String address = "";
	private String age = "";
	private String airCapacity = "";
	private String areaId = "";
	private String areaName = "";
	private String audioPwd = "";
	/**
	 * Scores are stored as text. Parsing them with Integer.parseInt or Double.parseDouble throws
	 * NumberFormatException on the "" default.
	 */
	private String avg_Score = "";
	private String birthday = "";
	private String brankName = "";
	private String breakDown_Score = "";
	/**
	 * The only numeric field. It defaults to 0, so a value of 0 cannot be told apart from one
	 * never set.
	 */
	private int car_id;
	private String carContract = "";
	private String carDate = "";
	private String cardId = "";
	private String carModelType = "";
	private String carNum = "";
	private String carVin = "";
	private String chageSpeedType = "";
	private String classPic = "";
	private String company = "";
	private String count = "";
	private String createdt = "";
	private String decoration_Score = "";
	private String deepRepair_Score = "";
	/**
	 * Kept exactly as received. No unit or number conversion happens here.
	 */
	private String distance = "";
	private String djPower = "";
	private String driverCard = "";
	private String driverType = "";
	private String email = "";
	private String engineModel = "";
	private String engineNum = "";
	private String environmentStd = "";
	private String flag = "";
	private String formId = "";
	private String formName = "";
	private String formType = "";
	private String id = "";
	private String imgUrl = "";
	/**
	 * These markers are Strings, not booleans, so a test must use equals against the expected
	 * text. == on strings compares references.
	 */
	private String isPJ = "";
	private String isVisitGet = "";
	private String isXJ = "";
	private String isYY = "";
	private String keyPwd = "";
	private String maintenance_Score = "";
	private String makeDate = "";
	private String moblie = "";
	private String msgType = "";
	private String name = "";
	/**
	 * Counts are kept as text like the scores, so arithmetic needs parsing, and "" fails to parse.
	 */
	private String noreadNum = "";
	private String powerTypeId = "";
	private String propertyCard = "";
	private String ratedPower = "";
	private String readNum = "";
	private String remark = "";
	private String replyStatus = "";
	private String ryPower = "";
	private String scenePic = "";
	private String sex = "";
	private String orderState = "";
	private String balanceType = "";
	private String tel = "";
	private String theoryYH = "";
	private String title = "";
	private String topLJ = "";
	private String TOTAL_COUNT = "";
	private String tradingStatus = "";
	private String orderStageName = "";
	private String url = "";

	/**
	 * Getters return the field itself, with no fallback applied to null.
	 */
	public String getAccidentAddress() {
		return accidentAddress;
	}

	/**
	 * Setters assign the argument unchanged. Passing null replaces the "" default, and the
	 * matching getter then returns null.
	 */
	public void setAccidentAddress(String accidentAddress) {
		this.accidentAddress = accidentAddress;
	}

	public String getAccidentRepair_Score() {
		return accidentRepair_Score;
	}

	public void setAccidentRepair_Score(String accidentRepair_Score) {
		this.accidentRepair_Score = accidentRepair_Score;
	}

	public void setAccidentType(String accidentType) {
		this.accidentType = accidentType;
	}

	public String getAccidentTypeName() {
		return accidentTypeName;
	}

	public void setAccidentTypeName(String accidentTypeName) {
		this.accidentTypeName = accidentTypeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAirCapacity() {
		return airCapacity;
	}

	public void setAirCapacity(String airCapacity) {
		this.airCapacity = airCapacity;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAudioPwd() {
		return audioPwd;
	}

	public void setAudioPwd(String audioPwd) {
		this.audioPwd = audioPwd;
	}

	public String getAvg_Score() {
		return avg_Score;
	}

	public void setAvg_Score(String avg_Score) {
		this.avg_Score = avg_Score;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBrankName() {
		return brankName;
	}

	public void setBrankName(String brankName) {
		this.brankName = brankName;
	}

	public String getBreakDown_Score() {
		return breakDown_Score;
	}

	public void setBreakDown_Score(String breakDown_Score) {
		this.breakDown_Score = breakDown_Score;
	}

	public int getCar_id() {
		return car_id;
	}

	/**
	 * Takes a primitive, so null can never be stored here. Unlike the String fields, there is no
	 * empty state.
	 */
	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public String getCarContract() {
		return carContract;
	}

	public void setCarContract(String carContract) {
		this.carContract = carContract;
	}

	/**
	 * Date-like fields here, such as carDate, birthday, createdt and makeDate, are raw strings. No
	 * format is checked or parsed.
	 */
	public String getCarDate() {
		return carDate;
	}

	public void setCarDate(String carDate) {
		this.carDate = carDate;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCarModelType() {
		return carModelType;
	}

	public void setCarModelType(String carModelType) {
		this.carModelType = carModelType;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarVin() {
		return carVin;
	}

	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}

	public String getChageSpeedType() {
		return chageSpeedType;
	}

	public void setChageSpeedType(String chageSpeedType) {
		this.chageSpeedType = chageSpeedType;
	}

	public String getClassPic() {
		return classPic;
	}

	public void setClassPic(String classPic) {
		this.classPic = classPic;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCount() {
		return count;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getDecoration_Score() {
		return decoration_Score;
	}

	public void setDecoration_Score(String decoration_Score) {
		this.decoration_Score = decoration_Score;
	}

	public String getDeepRepair_Score() {
		return deepRepair_Score;
	}

	public void setDeepRepair_Score(String deepRepair_Score) {
		this.deepRepair_Score = deepRepair_Score;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDjPower() {
		return djPower;
	}

	public void setDjPower(String djPower) {
		this.djPower = djPower;
	}

	public String getDriverCard() {
		return driverCard;
	}

	public void setDriverCard(String driverCard) {
		this.driverCard = driverCard;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEngineModel() {
		return engineModel;
	}

	public void setEngineModel(String engineModel) {
		this.engineModel = engineModel;
	}

	public String getEngineNum() {
		return engineNum;
	}

	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}

	public String getEnvironmentStd() {
		return environmentStd;
	}

	public void setEnvironmentStd(String environmentStd) {
		this.environmentStd = environmentStd;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	/**
	 * id is a String, while car_id is an int. Each is set on its own, and neither is derived from
	 * the other.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIsPJ() {
		return isPJ;
	}

	public void setIsPJ(String isPJ) {
		this.isPJ = isPJ;
	}

	public String getIsVisitGet() {
		return isVisitGet;
	}

	public void setIsVisitGet(String isVisitGet) {
		this.isVisitGet = isVisitGet;
	}

	public String getIsXJ() {
		return isXJ;
	}

	public void setIsXJ(String isXJ) {
		this.isXJ = isXJ;
	}

	public String getIsYY() {
		return isYY;
	}

	public void setIsYY(String isYY) {
		this.isYY = isYY;
	}

	public String getKeyPwd() {
		return keyPwd;
	}

	public void setKeyPwd(String keyPwd) {
		this.keyPwd = keyPwd;
	}

	public String getMaintenance_Score() {
		return maintenance_Score;
	}

	public void setMaintenance_Score(String maintenance_Score) {
		this.maintenance_Score = maintenance_Score;
	}

	public String getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(String makeDate) {
		this.makeDate = makeDate;
	}

	/**
	 * Stored as given, with no format check. The same holds for tel and email.
	 */
	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoreadNum() {
		return noreadNum;
	}

	public void setNoreadNum(String noreadNum) {
		this.noreadNum = noreadNum;
	}

	public String getPowerTypeId() {
		return powerTypeId;
	}

	public void setPowerTypeId(String powerTypeId) {
		this.powerTypeId = powerTypeId;
	}

	public String getPropertyCard() {
		return propertyCard;
	}

	public void setPropertyCard(String propertyCard) {
		this.propertyCard = propertyCard;
	}

	public String getRatedPower() {
		return ratedPower;
	}

	public void setRatedPower(String ratedPower) {
		this.ratedPower = ratedPower;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(String replyStatus) {
		this.replyStatus = replyStatus;
	}

	public String getRyPower() {
		return ryPower;
	}

	public void setRyPower(String ryPower) {
		this.ryPower = ryPower;
	}

	public void setScenePic(String scenePic) {
		this.scenePic = scenePic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Status values such as orderState, tradingStatus, replyStatus and balanceType are plain text,
	 * compared by whatever code reads them.
	 */
	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getBalanceType() {
		return balanceType;
	}

	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTheoryYH() {
		return theoryYH;
	}

	public void setTheoryYH(String theoryYH) {
		this.theoryYH = theoryYH;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopLJ() {
		return topLJ;
	}

	public void setTopLJ(String topLJ) {
		this.topLJ = topLJ;
	}

	public void setTOTAL_COUNT(String TOTAL_COUNT) {
		this.TOTAL_COUNT = TOTAL_COUNT;
	}

	public String getTradingStatus() {
		return tradingStatus;
	}

	public void setTradingStatus(String tradingStatus) {
		this.tradingStatus = tradingStatus;
	}

	public String getOrderStageName() {
		return orderStageName;
	}

	public void setOrderStageName(String orderStageName) {
		this.orderStageName = orderStageName;
	}

	/**
	 * url, like imgUrl and classPic, holds an address as text. "" means none was set.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Describes a category response as nested beans: a top-level result with a numeric code, a message
 * and a list of categories. Each category has an id, a name, its parent's id and name, and its own
 * list of product rows. Product rows hold their type, merchant and price fields as numbers, unlike
 * the string-typed CarWashModel. All members are plain getters and setters with no checks, so
 * lists that are never set stay null.
 */
package com.quaranix.android.car.maintain.model;

import java.util.List;

/**
 * 三级目录
 */
public class ProductTypeModel {

	/**
	 * Result code; nothing here interprets it, and it is 0 until set.
	 */
	private int response_id;

	private String response_msg;

	/**
	 * Null until set, so iterate only after a null check.
	 */
	private List<CateDataBean> cateData;

	public int getResponse_id() {
		return response_id;
	}

	public void setResponse_id(int response_id) {
		this.response_id = response_id;
	}

	public String getResponse_msg() {
		return response_msg;
	}

	public void setResponse_msg(String response_msg) {
		this.response_msg = response_msg;
	}

	public List<CateDataBean> getCateData() {
		return cateData;
	}

	public void setCateData(List<CateDataBean> cateData) {
		this.cateData = cateData;
	}

	/**
	 * Static nested, so it can be created without an outer instance; it points to its parent by
	 * ParentId and ParentName, not by object reference.
	 */
	public static class CateDataBean {
		private int Id;

		private String CategoryName;

		/**
		 * Categories sit side by side in cateData; parent links are ids, not nested category
		 * objects.
		 */
		private int ParentId;

		private String ParentName;

		/**
		 * Product rows for this category; null until set.
		 */
		private List<ProMainRowsBean> ProMainRows;

		public int getId() {
			return Id;
		}

		public void setId(int Id) {
			this.Id = Id;
		}

		public String getCategoryName() {
			return CategoryName;
		}

		public void setCategoryName(String CategoryName) {
			this.CategoryName = CategoryName;
		}

		public int getParentId() {
			return ParentId;
		}

		public void setParentId(int ParentId) {
			this.ParentId = ParentId;
		}

		public String getParentName() {
			return ParentName;
		}

		public void setParentName(String ParentName) {
			this.ParentName = ParentName;
		}

		public List<ProMainRowsBean> getProMainRows() {
			return ProMainRows;
		}

		public void setProMainRows(List<ProMainRowsBean> ProMainRows) {
			this.ProMainRows = ProMainRows;
		}

		/**
		 * One product row; prices are doubles here, so Price and ActualPrice can be compared or
		 * subtracted directly.
		 */
		public static class ProMainRowsBean {
			private int Id;

			private int TypeId;

			private String TypeName;

			private int Type2Id;

			private String Type2Name;

			private String ImageSrc;

			private int ComId;

			private String ComName;

			private String ProductTitle;

			private double Price;

			/**
			 * ActualPrice sits beside Price; nothing here derives one from the other.
			 */
			private double ActualPrice;

			private double Grade;

			public int getId() {
				return Id;
			}

			public void setId(int Id) {
				this.Id = Id;
			}

			public int getTypeId() {
				return TypeId;
			}

			public void setTypeId(int TypeId) {
				this.TypeId = TypeId;
			}

			public String getTypeName() {
				return TypeName;
			}

			public void setTypeName(String TypeName) {
				this.TypeName = TypeName;
			}

			public int getType2Id() {
				return Type2Id;
			}

			public void setType2Id(int Type2Id) {
				this.Type2Id = Type2Id;
			}

			public String getType2Name() {
				return Type2Name;
			}

			public void setType2Name(String Type2Name) {
				this.Type2Name = Type2Name;
			}

			public String getImageSrc() {
				return ImageSrc;
			}

			public void setImageSrc(String ImageSrc) {
				this.ImageSrc = ImageSrc;
			}

			public int getComId() {
				return ComId;
			}

			public void setComId(int ComId) {
				this.ComId = ComId;
			}

			public String getComName() {
				return ComName;
			}

			public void setComName(String ComName) {
				this.ComName = ComName;
			}

			public String getProductTitle() {
				return ProductTitle;
			}

			public void setProductTitle(String ProductTitle) {
				this.ProductTitle = ProductTitle;
			}

			public double getPrice() {
				return Price;
			}

			public void setPrice(double Price) {
				this.Price = Price;
			}

			public double getActualPrice() {
				return ActualPrice;
			}

			public void setActualPrice(double ActualPrice) {
				this.ActualPrice = ActualPrice;
			}

			public double getGrade() {
				return Grade;
			}

			public void setGrade(double Grade) {
				this.Grade = Grade;
			}
		}
	}
}

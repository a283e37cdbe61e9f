/*
 * Mutable filter and sort options for listings, with order flags and a distance value; the order
 * getters return their values as strings.
 */
package com.app.meiye.library.logic;

public class SiftParams {
		int distanceOrd;//距离排序
		int appriseOrd;//评论排序
		int priceOrd=1;//价格排序
		int  couponOrd=0;//优惠券标识
		//距离
		int distance=0;
		//新品
		int newOrd=1;
		//销量
		int salesOrd;
		
		/**
		 * Restores the same defaults as the field initializers, price and new order at 1 and all
		 * others at 0; keep both in step when changing a default.
		 */
		public  void reset(){
			 distanceOrd=0;
			 appriseOrd=0;
			 priceOrd=1;
			 couponOrd=0;
			 distance=0;
			salesOrd=0;
			newOrd=1;
		}
		/**
		 * Order values come back as decimal strings, e.g. 0 becomes "0", while the distance, new
		 * and sales getters return plain ints.
		 */
		public String getAppriseOrd() {
			return appriseOrd+"";
		}
		public void setAppriseOrd(int appriseOrd) {
			this.appriseOrd = appriseOrd;
		}
		public String getCouponOrd() {
			return couponOrd+"";
		}
		public void setCouponOrd(int couponOrd) {
			this.couponOrd = couponOrd;
		}		
		public String getDistanceOrd() {
			return distanceOrd+"";
		}
		public void setDistanceOrd(int distanceOrd) {
			this.distanceOrd = distanceOrd;
		}
		public String getPriceOrd() {
			return priceOrd+"";
		}
		public void setPriceOrd(int priceOrd) {
			this.priceOrd = priceOrd;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
		public int getNewOrd() {
			return newOrd;
		}
		public void setNewOrd(int newOrd) {
			this.newOrd = newOrd;
		}
		public int getSalesOrd() {
			return salesOrd;
		}
		public void setSalesOrd(int salesOrd) {
			this.salesOrd = salesOrd;
		}				
}

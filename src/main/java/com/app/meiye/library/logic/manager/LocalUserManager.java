/*
 * Keeps one process-wide record of the signed-in user, the user's saved addresses and the current
 * location, and sends the login, registration, verification-code, password-reset and profile
 * requests. The user is read from the "LocalUser" SharedPreferences when the instance is first
 * built by shareInstance. saveLocalUser writes it back and then starts the profile and
 * address-list fetches. Those fetches copy their results into localUser and addressList.
 * getLocation chooses between a marked location, a cached address and the latest TencentLocation.
 */
package com.app.meiye.library.logic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.meiye.library.logic.RequestCallBack;
import com.app.meiye.library.logic.request.RequestInstance;
import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.User;
import com.app.meiye.library.logic.request.model.UserProfile;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

public class LocalUserManager {
	private static final String TAG = "Request";
	/**
	 * Holds the single instance: shareInstance sets it, destory clears it to null, and getInstance
	 * and logout read it without creating one.
	 */
	static LocalUserManager manager = null;
	private Context context;
	private User localUser;
	private AddressModel selectedAddress;
	private String tencentCity;
	// Placeholder location used until a real position is delivered
	private TencentLocation location = new TencentLocation() {
		@Override
		public String getProvider() {
			return "";
		}

		@Override
		public double getLatitude() {
			return 0;
		}

		@Override
		public double getLongitude() {
			return 0;
		}

		@Override
		public double getAltitude() {
			return 0;
		}

		@Override
		public float getAccuracy() {
			return 0;
		}

		@Override
		public String getName() {
			return "";
		}

		@Override
		public String getAddress() {
			return "";
		}

		@Override
		public String getNation() {
			return "";
		}

		@Override
		public String getProvince() {
			return "";
		}

		@Override
		public String getCity() {
			return "";
		}

		@Override
		public String getDistrict() {
			return "";
		}

		@Override
		public String getTown() {
			return "";
		}

		@Override
		public String getVillage() {
			return "";
		}

		@Override
		public String getStreet() {
			return "";
		}

		@Override
		public String getStreetNo() {
			return "";
		}

		@Override
		public Integer getAreaStat() {
			return 0;
		}

		@Override
		public List<TencentPoi> getPoiList() {
			return null;
		}

		@Override
		public float getBearing() {
			return 0;
		}

		@Override
		public float getSpeed() {
			return 0;
		}

		@Override
		public long getTime() {
			return 0;
		}

		@Override
		public long getElapsedRealtime() {
			return 0;
		}

		@Override
		public String getCityCode() {
			return "";
		}

		@Override
		public Bundle getExtra() {
			return null;
		}

	};
	private AddressModel markedLocation;
	private UserProfile userProfile = null;

	/**
	 * An empty or missing "user" entry leaves localUser null, so needLogin reports true until
	 * saveLocalUser is called.
	 */
	private LocalUserManager(Context context) {
		this.context = context;
		SharedPreferences sp = SPTools.getSP(context, "LocalUser");
		String localCache = sp.getString("user", "");
		if (TextUtils.isEmpty(localCache))
			localUser = null;
		else {
			localUser = User.setValuesWithJson(localCache);
		}
	}

	/**
	 * Only the first caller's Context is kept, and later calls ignore their argument; after
	 * destory the next call rebuilds the instance from SharedPreferences.
	 */
	public static LocalUserManager shareInstance(Context context) {
		if (manager == null) {
			manager = new LocalUserManager(context);
		}
		return manager;
	}

	public static LocalUserManager getInstance() {
		return manager;
	}

	public boolean needLogin() {
		return localUser == null;
	}

	/**
	 * Returns true once per install or upgrade, because it overwrites the stored version with the
	 * current one. For example, stored 0 (never written) and versionCode 5 gives true and stores
	 * 5, so the next call gives false; a second call in the same run also returns false.
	 */
	public boolean firstStart() {
		SharedPreferences sp = SPTools.getSP(context, "first");
		int version = sp.getInt("version", 0);
		int versionCode = getVersionCode();
		SPTools.update(sp, "version", versionCode);
		return version != versionCode;
	}

	/**
	 * Falls back to 0 when package lookup fails, which firstStart then treats like any other
	 * version number.
	 */
	public int getVersionCode() {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * When auto-login applies, the user is written back through saveLocalUser with saveLocal true,
	 * which also starts the address and profile requests; the static reference is then dropped so
	 * getInstance returns null.
	 */
	public void destory() {
		location = null;
		userProfile = null;
		if (isAuthLogin(context)) {
			saveLocalUser(context, localUser, true);
			localUser = null;
		}
		manager = null;
	}

	public void setTencentCity(String city) {
		this.tencentCity = city;
	}

	public String getTencentCity() {
		return tencentCity;
	}

	/**
	 * Precedence is markedLocation first, then a cached selectedAddress while its valide() returns
	 * true, otherwise a new address built from location. Before setLocation is called, the
	 * placeholder yields empty names and coordinates 0,0. A valid cached address is not rebuilt
	 * when setLocation later supplies a new position.
	 */
	public AddressModel getLocation() {
		if (markedLocation != null)
			return markedLocation;
		if (selectedAddress == null || !selectedAddress.valide()) {
			selectedAddress = new AddressModel();
			selectedAddress.provice = location.getProvince();
			selectedAddress.city = location.getCity();
			selectedAddress.region = location.getDistrict();
			selectedAddress.lat = location.getLatitude();
			selectedAddress.lon = location.getLongitude();
		}
		return selectedAddress;
	}

	/**
	 * Needs shareInstance to have run first, since it goes through the static instance.
	 */
	public static void logout() {
		manager.clearCache();
	}

	/**
	 * Clearing "autoLogin" makes isAuthLogin return false from now on, and the empty "user" string
	 * makes the next constructor leave localUser null.
	 */
	public void clearCache() {
		localUser = null;
		userProfile = null;
		SharedPreferences sp = SPTools.getSP(context, "LocalUser");
		SPTools.update(sp, "autoLogin", false);
		SPTools.update(sp, "user", "");
	}

	public void setLocation(TencentLocation location) {
		this.location = location;
	}

	/**
	 * Region is left unset and coordinates are 0. Only this method assigns markedLocation, so once
	 * it is called getLocation returns this address for the life of the instance.
	 */
	public void markLocation(String provice, String city) {
		markedLocation = new AddressModel();
		markedLocation.provice = provice;
		markedLocation.city = city;
		markedLocation.lat = 0;
		markedLocation.lon = 0;
	}

	public User getLocalUser() {
		return localUser;
	}

	/**
	 * A null user is ignored. With saveLocal, the JSON is written before the profile arrives, so
	 * the fields refreshed by the profile callback exist only in memory until the next save. The
	 * callback copies them onto the user passed in, which is localUser when the save started.
	 */
	public void saveLocalUser(Context context, final User user, boolean saveLocal) {
		if (user == null)
			return;
		localUser = user;
		if (saveLocal) {
			SharedPreferences sp = SPTools.getSP(context, "LocalUser");
			SPTools.update(sp, "user", localUser.toJson());
			requestAddressList(null);
			requestUserProfile(new RequestCallBack() {
				@Override
				public void onRequestSuccess(Object data, boolean hasMore) {
					userProfile = (UserProfile) data;
					user.points = userProfile.points;
					user.nickName = userProfile.nickName;
					user.balance = userProfile.balance;
					user.headerImage = userProfile.headerImg;
					user.newsCnt = userProfile.newsCnt;
					user.referrer = userProfile.referrer;
					user.sex = userProfile.sex;
					user.telephone = userProfile.telephone;
				}

				@Override
				public void onRequestFailed(RequestUtils.ErrorType error, int code,
						String desc, boolean hasMore) {
				}

			});
		}
	}

	/**
	 * Stores the password as given; autoLogin reads it back and requestLogin hashes it before
	 * sending.
	 */
	public void savePassword(String password, Context context) {
		SPTools.update(SPTools.getSP(context, "LocalUser"), "psw", password);
	}

	/**
	 * Requires an in-memory user with a non-zero userId and the "autoLogin" flag set in the
	 * "LocalUser" preferences.
	 */
	public boolean isAuthLogin(Context context) {
		if (localUser == null || localUser.userId == 0) {
			return false;
		}
		SharedPreferences sp = SPTools.getSP(context, "LocalUser");
		return sp.getBoolean("autoLogin", false);
	}

	/**
	 * localUser must be non-null, since its telephone is both the account and the push alias.
	 */
	public void autoLogin(Context context, RequestCallBack callBack) {
		requestLogin(localUser.telephone,
				SPTools.getSP(context, "LocalUser").getString("psw", ""),
				callBack);
		JPushInterface.setAlias(context, localUser.telephone, null);
	}

	/**
	 * The password goes out as Util.md5Hex of the input. A failure while building the body is
	 * reported as PARSE_ERROR with code 0. The push alias is set whether or not the request was
	 * sent, before any response arrives.
	 */
	public void requestLogin(String userAccount, String password,
			RequestCallBack callBack) {
		String api = RequestUtils.formatUrl("user", "login");
		try {
			RequestBody body = new FormEncodingBuilder()
					.add("userNo", userAccount).add("userPwd",
							Util.md5Hex(password)).add("userType", "1").build();
			RequestUtils.doRequest(api, body, User.class, callBack);
		} catch (Exception e) {
			callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0,
					e.getMessage(), false);
		}
		JPushInterface.setAlias(context, userAccount, null);
	}

	/**
	 * Coordinates are sent as "0" whatever the current location is, and the password is hashed as
	 * in requestLogin.
	 */
	public void registUser(String telephone, String password,
			String referererId, String validCode, RequestCallBack callBack) {
		String api = RequestUtils.formatUrl("user", "regedit");
		try {
			RequestBody body = new FormEncodingBuilder()
					.add("telephone", telephone)
					.add("validCode", validCode)
					.add("userPwd", Util.md5Hex(password))
					.add("controlCode", "regedit")
					.add("referrer", referererId).add("longitude", "0")
					.add("latitude", "0").build();
			RequestUtils.doRequest(api, body, User.class, callBack);
		} catch (Exception e) {
			callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0,
					e.getMessage(), false);
		}
	}

	/**
	 * The result is parsed as a plain String, and build errors go to the callback as PARSE_ERROR.
	 */
	public void getValideCode(String telephone, RequestCallBack callBack) {
		String api = RequestUtils.formatUrl("common", "getValidCode");
		try {
			RequestBody body = new FormEncodingBuilder()
					.add("telephone", telephone)
					.add("controlCode", "getValidCode").build();
			RequestUtils.doRequest(api, body, String.class, callBack);
		} catch (Exception e) {
			callBack.onRequestFailed(RequestUtils.ErrorType.PARSE_ERROR, 0,
					e.getMessage(), false);
		}
	}

	/**
	 * The new password is hashed with the same Util.md5Hex as requestLogin.
	 */
	public void resetPassword(String telephone, String password, String validCode, RequestCallBack callBack) {
		String api = RequestUtils.formatUrl("user", "getPasswd");
		try {
			RequestBody body = new FormEncodingBuilder()
					.add("telephone", telephone)
					.add("validCode", validCode)
					.add("controlCode", "getPasswd")
					.add("newPasswd", Util.md5Hex(password))
					.add("passwdType", "0").build();
			RequestUtils.doRequest(api, body, String.class, callBack);
		} catch (Exception e) {
		}
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	/**
	 * localUser supplies telephone, userId and token, so it must be set before this call. On
	 * success the profile is cached and copied into localUser, and the caller's callback runs only
	 * if localUser is still non-null. Failures are only logged.
	 */
	public void requestUserProfile(final RequestCallBack callBack) {
		String api = RequestUtils.formatUrl("user", "userInfo");
		try {
			RequestBody body = new FormEncodingBuilder()
					.add("telephone", localUser.telephone)
					.add("userId", "" + localUser.userId)
					.add("token", localUser.token)
					.add("controlCode", "userInfo").build();
			RequestUtils.doRequest(api, body, UserProfile.class,
					new RequestCallBack() {

						@Override
						public void onRequestSuccess(Object data,
								boolean hasMore) {
							userProfile = (UserProfile) data;
							if (localUser != null) {
								localUser.points = userProfile.points;
								localUser.nickName = userProfile.nickName;
								localUser.balance = userProfile.balance;
								localUser.headerImage = userProfile.headerImg;
								localUser.newsCnt = userProfile.newsCnt;
								localUser.referrer = userProfile.referrer;
								localUser.sex = userProfile.sex;
								localUser.telephone = userProfile.telephone;
								if (callBack != null) {
									callBack.onRequestSuccess(userProfile, false);
								}
							}
						}

						@Override
						public void onRequestFailed(RequestUtils.ErrorType error, int code,
								String desc, boolean hasMore) {
							Log.i("request", "get user profile failed  "+code );
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * requestAddressList refills this list in place, so a reference obtained from getAddressList
	 * sees the new entries; setAddressList replaces the reference itself.
	 */
	private ArrayList<com.app.meiye.library.logic.request.model.AddressModel> addressList = new ArrayList<com.app.meiye.library.logic.request.model.AddressModel>();

	public ArrayList<com.app.meiye.library.logic.request.model.AddressModel> getAddressList() {
		return addressList;
	}

	public void setAddressList(ArrayList<com.app.meiye.library.logic.request.model.AddressModel> addressList) {
		this.addressList = addressList;
	}

	/**
	 * Returns the first entry whose isDefault equals 1, or null when the list is empty or has no
	 * such entry.
	 */
	public com.app.meiye.library.logic.request.model.AddressModel getDefaultAddress() {
		if (!addressList.isEmpty()) {
			for (com.app.meiye.library.logic.request.model.AddressModel model : addressList) {
				if (model.isDefault == 1) {
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * On success the cached list is replaced before the optional callback runs, so the callback
	 * can read getAddressList directly; a null callback is allowed and failures change nothing.
	 */
	public void requestAddressList(final RequestCallBack callBack) {
		RequestInstance.requestAddressList(new RequestCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestSuccess(Object data,
					boolean hasMore) {
				LocalUserManager.this.addressList.clear();
				LocalUserManager.this.addressList.addAll((ArrayList<com.app.meiye.library.logic.request.model.AddressModel>) data);
				if (callBack != null) {
					callBack.onRequestSuccess(data, hasMore);
				}
			}

			@Override
			public void onRequestFailed(RequestUtils.ErrorType error, int code,
					String desc, boolean hasMore) {
			}
		});
	}
}

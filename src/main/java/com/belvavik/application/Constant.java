/*
 * Keeps app-wide values as public statics that any class can read or change: remember flags, the
 * signed-in UserInfo, a list of activities, a countdown counter and the server endpoints. Each
 * endpoint is publicUrl plus an API path, joined once when the class initialises. Reassigning
 * publicUrl later therefore leaves the existing URL fields unchanged.
 */
package com.belvavik.application;

import android.app.Activity;

import com.belvavik.modle.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The URL fields are non-final statics, so code can repoint a single endpoint at run time.
 * userInfo starts as an empty UserInfo rather than null. time starts at MAXTIME, 60, and because
 * it is static its value is shared across screens.
 */
public class Constant {
	/**
	 * 开关
	 */

	public static final int MAXTIME = 60;

	/**
	 * The remember flags use Boolean wrappers that start false. Nothing in this class resets them,
	 * so each keeps the last value set until the process ends.
	 */
	public static Boolean remberinfo = false;

	public static Boolean remberPord = false;

	public static Boolean remberLogin = false;

	/**
	 * A single static like the flags above, so every reader sees the same selection state; it
	 * starts false.
	 */
	public static Boolean selectedAll=false;
	/**
	 * 用户信息
	 */
	public static UserInfo userInfo=new UserInfo();


	/**
	 * A plain ArrayList shared by all callers. It keeps insertion order and does not reject
	 * duplicates.
	 */
	public static List<Activity> activitys = new ArrayList<Activity>();

	// 倒计时时间
	public static int time = MAXTIME;

	// 服务器地址
	public static String publicUrl = "https://api.shop-backend.example/";

	/**
	 * 登陆
	 */
	public static String loginUrl = publicUrl + "api/ShopCenter_Home/Login";

	/**
	 * 店铺信息
	 */
	public static String getStoreInfoUrl = publicUrl
			+ "api/ShopCenter_Home/GetShopInfo";

	/**
	 * 上传头像
	 */
	public static String uploadHeadImgUrl = publicUrl
			+ "api/ShopCenter_Home/UploadHeadImg";

	/**
	 * 修改密码
	 */
	public static String resetPassWordUrl = publicUrl
			+ "api/ShopCenter_Home/ChangePwd";

	/**
	 * 版本更新
	 */
	public static String updateUrl = publicUrl
			+ "api/Utils/UpdateShopAppVersion";

	/**
	 * 获取我的信息
	 */
	public static String getUserUrl = publicUrl
			+ "api/ShopCenter_Home/GetMyUser";

	/**
	 * 分销
	 */
	public static String getDisUrl = publicUrl
			+ "api/ShopCenter_Home/Distribution";

	/**
	 * 订单列表
	 */
	public static String getOrderUrl = publicUrl
			+ "api/ShopCenter_Home/GetShopOrderList";

	/**
	 * 提现
	 */
	public static String getCashUrl = publicUrl
			+ "api/ShopCenter_Home/ApplyWithdrawals";

	/**
	 * 转账
	 */
	public static String shareMoneyhUrl = publicUrl
			+ "api/ShopCenter_Home/ShareMoneyToMoney";

	/**
	 * 优惠券分类
	 */
	public static String getCouponCategoryUrl = publicUrl
			+ "api/ShopCenter_Home/GetCouponCategory";

	/**
	 * 生成优惠券
	 */
	public static String generateCouponUrl = publicUrl
			+ "api/ShopCenter_Home/GenerateCoupon";

	/**
	 * 优惠券列表
	 */
	public static String getCouponListUrl = publicUrl
			+ "api/ShopCenter_Home/ShopCouponList";

	/**
	 * 优惠券详情
	 */
	public static String getCouponDetailUrl = publicUrl
			+ "api/ShopCenter_Home/GetCouponDetail";

	/**
	 * 修改商家信息
	 */
	public static String editShopInfoUrl = publicUrl
			+ "api/ShopCenter_Home/EditShopInfo";

	/**
	 * 订单详情
	 */
	public static String getOrderDetailUrl = publicUrl
			+ "api/ShopCenter_Home/GetOrderDeatil";

	/**
	 * 余额变动
	 */
	public static String getBalanceListlUrl = publicUrl
			+ "api/ShopCenter_Home/GetBalanceList";

	/**
	 * 现金充值
	 */
	public static String changeBalanceUrl = publicUrl
			+ "api/ShopCenter_Home/ChangeBalance";

	/**
	 * 优惠券发放
	 */
	public static String sendCouponUrl = publicUrl
			+ "api/ShopCenter_Home/SendCouponToMembers";

	/**
	 * 检测二维码
	 */
	public static String checkCodeUrl = publicUrl
			+ "api/ShopCenter_Home/CheckCode";

	/**
	 * 商家佣金
	 */
	public static String yongJinListUrl = publicUrl
			+ "api/ShopCenter_Home/GetYongJinList";

	/**
	 * 订单确认
	 */
	public static String orderSureUrl = publicUrl
			+ "api/ShopCenter_Home/OrderSure";

	/**
	 * 获取消息内容
	 */
	public static String getMsgUrl = publicUrl + "api/ShopCenter_Home/SendMsg";

	/**
	 * 更新消息已读状态
	 */
	public static String updateMsgUrl = publicUrl
			+ "api/ShopCenter_Home/UpdateMsgStatus";

	/**
	 * 检测消息是否存在
	 */
	public static String existMsgUrl = publicUrl
			+ "api/ShopCenter_Home/IsExistMsg";

	/**
	 * 分享店铺
	 */
	public static String spreadShopUrl = publicUrl
			+ "api/ShopCenter_Home/SpreadShop";

	/**
	 * app端提交认证信息
	 */
	public static String applicationCertificationUrl = publicUrl
			+ "api/ShopCenter_Home/ApplicationCertification";

	/**
	 * 获取待认证的商家信息
	 */
	public static String getCertificationInfoUrl = publicUrl
			+ "api/ShopCenter_Home/GetCertificationInfo";
	
	/**
	 * 短信发送接口
	 */
	public static String sendMsgUrl = publicUrl + "api/Utils/SendShortMsg";
}

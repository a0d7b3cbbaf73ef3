/*
 * Sends form-encoded POST requests to a single remote gateway and turns the JSON replies into
 * callbacks. The string constants give each gateway endpoint's full address by appending an
 * operation name to a shared base. All requests go through the application's shared async HTTP
 * client, so every call returns at once and the answer arrives later in a handler. There are two
 * layers: the base methods parse the raw reply into an object or array, and the wrapper overloads
 * adapt that into a status code with a toast, or into a single list item.
 */
package com.bralevo.guard.android.teacher.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bralevo.guard.android.teacher.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and nested callback interfaces; nothing is instantiated, so every
 * caller shares the same client obtained from MyApplication.
 */
public class CommLinUtils {

	/**
	 * 网络工具类
	 */
	public static final String URL="http://203.0.113.37:8700";
	/**
	 * Ends with a slash, so every endpoint constant below is just this base plus an operation
	 * name, e.g. URL_BASE + "dengLu" for login.
	 */
	public static final String URL_BASE=URL+"/onehour_gateway/";
	/**
	 * Same gateway path without the trailing slash, for callers that add their own separator.
	 */
	public static final String URL_BASE2=URL+"/onehour_gateway";

	public static final String URL_FORGET_PASSWORD=URL_BASE+"zhaoHuiMiMaChongZhiMiMa";//找回密码重置密码
	public static final String URL_REGISTER_GET_CODE=URL_BASE+"shouJiZhuCeHuoQuYanZhengMa";//发送验证码

	public static final String URL_VERIFY_GET_CODE=URL_BASE+"zhaoHuiMiMaHuoQuShouJiYanZhengMa";//发送验证码
	public static final String URL_KETANGSHEZHI=URL_BASE+"keTangSheZhi";//课堂设置

	public static final String URL_YUNXUXIADANSHEZHI=URL_BASE+"yunXuXiaDanSheZhi";//允许下单设置
	public static final String URL_KETANGDINGDANQUERENSHIYONG=URL_BASE+"keTangDingDanQueRenShiYong";//订单确认使用
	public static final String URL_HUOQUYIZUYONGHUXINXI=URL_BASE+"huoQuYiZuYongHuXinXi";//获取一组用户信息

	public static final String URL_WEIXINGZHANGHAOBANGDING=URL_BASE+"weiXingZhangHaoBangDing";//微信账号绑定
	public static final String URL_GENGGAISHOUJIHAOMAHUOQUYANZHENGMA=URL_BASE+"gengGaiShouJiHaoMaHuoQuYanZhengMa";//更改手机号码获取验证码
	public static final String URL_GENGGAISHOUJIHAOMA=URL_BASE+"gengGaiShouJiHaoMa";//更改手机号码

	public static final String URL_YONGHUXIUGAIMIMA=URL_BASE+"yongHuXiuGaiMiMa";//用户修改密码
	public static final String URL_MIANDARAOSHIJIANSHEZHI=URL_BASE+"mianDaRaoShiJianSheZhi";//免打扰时间设置

	public static final String URL_TUICHUDENGLU=URL_BASE+"tuiChuDengLu";//退出登录

	public static final String URL_SHANGCHUANCHANGDIYINGYEZHIZHAO=URL_BASE+"shangChuangChangDiYingYeZhiZhaoZheng";//上传场地营业执照

	public static final String URL_SHANGCHUANGLAOSHISHENFENZHENG=URL_BASE+"shangChuangLaoShiShenFenZheng";//上传老师身份证
	public static final String URL_SHANGCHUANGLAOSHIJIAOSHIZHENG=URL_BASE+"shangChuangLaoShiJiaoShiZheng";//上传老师教师证

	public static final String URL_SHANGCHUANGLAOSHIXUELIZHENG=URL_BASE+"shangChuangLaoShiXueLiZheng";//上传老师学历证

	public static final String URL_SHANGCHUANGLAOSHIZHUANYEZIZHIZHENG=URL_BASE+"shangChuangLaoShiZhuanYeZiZhiZheng";//上传老师专业资质证

	public static final String URL_HUOQULAOSHIYONGHUWO=URL_BASE+"huoQuLaoShiYongHuWo";//获取老师用户我

	public static final String URL_LAOSHIFUJINXUESHENG=URL_BASE+"laoShiFuJinXueSheng";//老师---附近学生列表
	public static final String URL_LAOSHIGEXINGQIANMING=URL_BASE+"laoShiGeXingQianMing";//老师---个性签名

	public static final String URL_SHANGCHUANKETYANGTOUXIANG=URL_BASE+"shangChuanKeTangTouXiang";//上传课堂头像

	public static final String URL_LAOSHITIANJIAJIAOXUETEDIAN=URL_BASE+"laoShiTianJiaJiaoXueTeDian";//老师---添加教学特点

	public static final String URL_LAOSHITIANJIAGUOWANGJINGLI=URL_BASE+"laoShiTianJiaGuoWangJingLi";//老师---添加过往经历

	public static final String URL_LAOSHITIANJIAKECHENG=URL_BASE+"laoShiTianJiaKeCheng";//老师---添加课程

	public static final String URL_LAOSHIZIWOMIAOSHU=URL_BASE+"laoShiZiWoMiaoShu";//老师---自我描述

	public static final String URL_LAOSHIHUOQUKEHOUGENZONG=URL_BASE+"laoShiHuoQuKeHouGenZong";//老师---获取课后跟踪

	public static final String URL_HUOQULAOSHIZHUYEJINGLIXINGXI=URL_BASE+"huoQuLaoShiZhuYeJingLiXingXi";//获取老师主页-----经历信息

	public static final String URL_HUOQULAOSHIZHUYEKECHENGXINGXI=URL_BASE+"huoQuLaoShiZhuYeKeChengXingXi";//获取老师主页-----课程信息


	public static final String URL_KETANGSHOURU=URL_BASE+"keTangShouRu";//课堂——————————收入


	public static final String URL_HUOQUYINGSISHEZHI=URL_BASE+"huoQuYingSiSheZhi";//获取隐私设置


	public static final String URL_KETANGPINGJIAHUIFU=URL_BASE+"keTangDuanHuiFuPingJia";//课堂——————————课堂端回复评价
	public static final String URL_KETANGSHOUYE=URL_BASE+"keTangShouYe";//课堂——————————首页

	public static final String URL_XIUGAICHANGDIXINXI=URL_BASE+"xiuGaiKeTangJiBenXingXi";//课堂——————————修改课堂基本信息


	public static final String URL_SHANGCHUANKETANGSHENFENRENZHENG=URL_BASE+"shangChuangChangDiShenFenZheng";//课堂——————————上传场地身份证
	public static final String URL_SHANGCHUANKETANGBEIJINGTU=URL_BASE+"shangChuanKeTangBeiJingTu";//课堂——————————上传课堂背景图

	public static final String URL_SHANCHUKETANGXIANGCETUPIAN=URL_BASE+"shanChuKeTangXiangCeTuPian";//课堂——————————删除课堂相册图片



	public static final String URL_SHANGCHUANKETANGXIANGCETUPIAN=URL_BASE+"shangChuanKeTangXiangCeTuPian";//上传课堂相册图片


	public static final String URL_SHANGCHUANKETANGGUANLIYUANTOUXIANG=URL_BASE+"shangChuanKeTangGuanLiYuanTouXiang";//上传课堂管理员图像

	public static final String URL_XIANSHIZHENSHIXINGMINGSHEZHI=URL_BASE+"xianShiZhenShiXingMingSheZhi";//显示真实姓名设置

	public static final String URL_XIUGAICHANGDIWEIZHI=URL_BASE+"xiuGaiChangDiWeiZhi";//修改场地位置


	public static final String URL_XIUGAIGUANLIYUANJIBENXINXI=URL_BASE+"xiuGaiKeTangGuanLiYuanJiBenXingXi";//修改课堂管理员基本信息

	public static final String URL_HUODEKETANGGUANLIYUANZILIAO=URL_BASE+"huoQuKeTangGuanLiYuanZiLiao";//获取课堂管理员资料

	public static final String URL_HUOQUYONGHUBANGDINGZHUANGTAI=URL_BASE+"huoQuYongHuBangDingZhuangTai";//获取用户绑定状态

	public static final String URL_HUOQUKETANGYONGHUWO=URL_BASE+"huoQuKeTangYongHuWo";//获取课堂用户我

	public static final String URL_YIJIANFANKUI=URL_BASE+"yiJianFanKui";//意见反馈
	public static final String URL_LOGIN=URL_BASE+"dengLu";//登录
	public static final String URL_REGISTER=URL_BASE+"shouJiZhuCe";//注册
	public static final String URL_UPDATE_AVATAR=URL_BASE+"updateAvatar";//更新头像
	public static final String URL_BANGDINGDISANFANG=URL_BASE+"bangDingDiSanFang";//绑定第三方
	public static final String URL_DISANFANGDENGLU=URL_BASE+"diSanFangDengLu";//第三方登录
	public static final String URL_TIANJIADAIJINQUAN=URL_BASE+"tianJiaDaiJinQuan";//添加代金券
	public static final String URL_DAIJINQUANLIEBIAO=URL_BASE+"daiJinQuanLieBiao";//代金券列表
	public static final String URL_CHARGE=URL_BASE+"charge";//充值
	public static final String URL_HUOQUHAOYOULIEBIAO=URL_BASE+"huoQuHaoYouLieBiao";//好友列表
	public static final String URL_TIXIAN=URL_BASE+"tiXian";//提现
	public static final String URL_GUANYUWOMEN=URL_BASE+"guanYuWoMen";//关于我们
	public static final String URL_QQZHANGHAOBANGDING=URL_BASE+"qqZhangHaoBangDing";//QQ账号绑定
	public static final String URL_HUOQUYONGHUXIEYI=URL_BASE+"huoQuYongHuXieYi";//获取用户协议
	public static final String URL_TONGHANGKETANGLIEBIAO=URL_BASE+"tongHangKeTangLieBiao";//同行课堂列表
	public static final String URL_HUOQUKETANGRENZHENG=URL_BASE+"huoQuKeTangRenZheng";//获取课堂认证
	public static final String URL_HUOQUKETANGSHEZHI=URL_BASE+"huoQuKeTangSheZhi";//获取课堂设置
	public static final String URL_HUOQUKETANGGENGDUPINGJIA=URL_BASE+"huoQuKeTangGengDuPingJia";//获取课堂更多评价
	public static final String URL_HUOQUCHANGDIXIANGCE=URL_BASE+"huoQuChangDiXiangCe";//获取场地相册
	public static final String URL_HUOQUCHANGDIZILIAO=URL_BASE+"huoQuChangDiZiLiao";//获取场地资料
	public static final String URL_HUOQUKETANGZHUYE=URL_BASE+"huoQuKeTangZhuYe";//获取课堂主页
	public static final String URL_HUOQUKETANGDINGDAN=URL_BASE+"huoQuKeTangDingDan";//获取课堂订单
	public static final String URL_HUOQULAOSHIGUOWANGJINGLI=URL_BASE+"huoQuLaoShiGuoWangJingLi";//获取老师过往经历

	public static final int MAIN01_GO_CURRENTLACATION=18;//获取当前位置回调

	/**
	 * Base object request: any reply body that parses as a JSON object reaches onOk, whatever its
	 * "code" field says; judging success is left to the callback. The callback is invoked without
	 * a null check, so it must be non-null.
	 */
	public static void startHttp(final Context context, final String url, final RequestParams params, final HttpCallBack httpCallBack){
		// parameters may carry passwords, so only the address is logged
		SysooLin.i(null != params? url : "params\u6d93\u7c04ull");
		// post() only queues the request; this method returns before the reply arrives, and one of
		// the two handler methods below runs later.
		MyApplication.getInstance().asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Decodes the body with the platform default charset; a null body would throw
					// here instead of reaching onFail.
					String jsonStr = new String(responseBody);
					SysooLin.i(jsonStr);
					// A body that is not a JSON object, such as an HTML error page or a top-level
					// array, throws here and is routed to onFail.
					JSONObject obj = new JSONObject(jsonStr);
					httpCallBack.onOk(obj);
				} catch (JSONException e1) {
					e1.printStackTrace();
					SysooLin.i("JSON\u7459\uff46\u703d\u6fb6\u8fab\u89e6 error msg \u951f??" + e1.getMessage());
					httpCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				// Transport errors and non-2xx statuses end up here. The callback runs before the
				// status is logged.
				httpCallBack.onFail();
				SysooLin.i("\u93c1\u7248\u5d41\u7487\u950b\u7730\u95bf\u6b12\ue1e4  error code \u951f??" + statusCode);
			}
		});
	}

	/**
	 * Status-code wrapper: turns the reply's "code" field into an int for the caller and shows the
	 * server's "message" as a toast. For example, {"code":"1","message":"ok"} gives onOk(1) plus a
	 * toast "ok", and a transport or parse failure gives onOk(-1).
	 */
	public static void startHttp(final Context context, final String url, final RequestParams params, final HttpCallBackCode httpCallBackCode) {
		startHttp( context, url, params, new HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// optString returns "" when "code" is missing, so parseInt then throws
				// NumberFormatException out of this callback rather than reporting a code.
				if (httpCallBackCode!=null) {httpCallBackCode.onOk(Integer.parseInt(obj.optString("code")));}
				// The toast appears for every endpoint except feedback, and it appears even when
				// httpCallBackCode is null; it needs a Context that can show a toast.
				if (!URL_YIJIANFANKUI.equals(url)) {ToolLinlUtils.showToast(context, obj.optString("message"));}
			}
			
			@Override
			public void onFail() {
				// -1 stands for "no usable reply". No toast is shown on this path.
				if (httpCallBackCode!=null)httpCallBackCode.onOk(-1);
				
			}
 		});
	}
	
	
	/**
	 * Base list request: succeeds only when the reply's "code" is the string "1" and its "list"
	 * field holds a JSON array. Every other outcome, including a bad body, a different code, or a
	 * missing or malformed list, ends in onFail with no detail.
	 */
	public static void startHttpList(final Context context, final String url, final RequestParams params, final HttpListCallBack httpListCallBack) {
		MyApplication.getInstance().asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				SysooLin.i(jsonStr);
				JSONObject obj;
				try {
					// A parse failure returns at once, so obj is always assigned when the code
					// check below runs.
					obj = new JSONObject(jsonStr);
				} catch (JSONException e1) {
					SysooLin.i("JSON\u7459\uff46\u703d\u6fb6\u8fab\u89e6 error msg \u951f??" + e1.getMessage());
					httpListCallBack.onFail();
					return;
				}
				// Compared as text, so a numeric 1 also matches (optString renders it as "1"), but
				// "01" or 1.0 would not.
				if (TextUtils.equals(obj.optString("code"), "1")) {
					try {
						// Reading "list" through optString accepts either a real array or a string
						// containing array JSON; a missing field yields "" and fails to parse.
						JSONArray array = new JSONArray(obj.optString("list"));
						httpListCallBack.onOk(array);
					} catch (JSONException e1) {
						SysooLin.i("JSONArray\u93c1\u7248\u5d41\u7459\uff49\u5674\u6fb6\u8fab\u89e6 error msg \u951f?? " + e1.getMessage());
						httpListCallBack.onFail();
					}
				} else {
					obj.optString("message");
					// Any non-"1" code, such as an error reply, is reported the same way as a
					// network failure.
					httpListCallBack.onFail();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				httpListCallBack.onFail();
				SysooLin.i("\u93c1\u7248\u5d41\u7487\u950b\u7730\u95bf\u6b12\ue1e4  error code \u951f??" + statusCode);
			}
		});

	}


	/**
	 * Single-item wrapper: passes only the first element of the list onward. An empty array still
	 * counts as success, so onOk receives null in that case.
	 */
	public static void startHttpList(Context context, String url, RequestParams params, final HttpListCallBackItem httpListCallBackItem) {
		startHttpList(context, url, params, new HttpListCallBack() {
			
			@Override
			public void onOk(JSONArray arr) {
				// optJSONObject(0) yields null when the array is empty or its first element is not
				// an object.
				if (httpListCallBackItem!=null)httpListCallBackItem.onOk(arr.optJSONObject(0));
			}
			
			@Override
			public void onFail() {
				if (httpListCallBackItem!=null)httpListCallBackItem.onFail();
			}
		});
	}

	/**
	 * Receives the parsed "code" field, or -1 when no usable reply came back.
	 */
	public interface HttpCallBackCode {
		public void onOk(int code);
	}
	
	/**
	 * Raw reply callback used by the base object request. Exactly one of these methods runs per
	 * request.
	 */
	public interface HttpCallBack {
		public void onOk(JSONObject obj);

		public void onFail();
	}

	/**
	 * Receives the "list" array of a reply whose code was "1".
	 */
	public interface HttpListCallBack {
		public void onOk(JSONArray arr);

		public void onFail();
	}
	
	/**
	 * Receives the first list element, which may be null.
	 */
	public interface HttpListCallBackItem {
		public void onOk(JSONObject obj);

		public void onFail();
	}

}

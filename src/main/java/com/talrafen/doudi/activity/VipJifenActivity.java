/*
 * Runs a purchase screen: it loads a list of PayBean options into a horizontal RecyclerView, shows
 * the cached user name and a count from SharePManager, and pays for the chosen option through
 * WeChat or Alipay. onCreate builds views, then fires independent requests for the option list,
 * member status and count; each request writes its result back into SharePManager or the views.
 * Tapping an option sets chooseBean and payUseBean, the two payment rows set payMethod, and the
 * open button passes both to payfinalMethod. Alipay results come back from a worker thread through
 * mHandler, while other payment outcomes are read from CacheShare in onResume.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.GuiGeJifenAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.CenterLayoutManager;
import com.talrafen.doudi.bean.PayBean;
import com.talrafen.doudi.bean.UserJifenBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.bean.WxPayBean;
import com.talrafen.doudi.utils.baseutil.CacheShare;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.wxpay.PrepayIdInfo;
import com.talrafen.doudi.wxpay.WXPayUtils;
import com.talrafen.doudi.wxpay.WeiXinConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分商城
 */
public class VipJifenActivity extends BaseActivity {
	/**
	 * Stored in onCreate before any request starts, so callbacks and dialogs can use it as the
	 * Context.
	 */
	private Activity activity;
	private ImageView ivWechat, ivAliPay;

	/**
	 * 0 selects WeChat and 1 Alipay; it starts at the int default 0, so WeChat is used unless the
	 * Alipay row was tapped.
	 */
	private int payMethod;

	private List<PayBean> pieceData;

	RecyclerView guigeView;
	CenterLayoutManager guigeLayoutManager;
	GuiGeJifenAdapter payAdapter;
	private PayBean chooseBean;

	/**
	 * Option sent to the payment requests; payfinalMethod refuses to pay while it is still null,
	 * which holds until the option list first loads.
	 */
	private PayBean payUseBean;
	TextView tvCount;
	/**
	 * Read in onResume, where a value of 1 triggers a fresh getJifen call.
	 */
	int isInit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_jifen);
		activity = this;
		ImmersionBar.with(this).init();
		initView();
		// The three requests do not depend on each other, so their callbacks may arrive in any
		// order.
		getPayGuiGe();
		getIsVip();
		getJifen();
	}

	private void initView() {
		RelativeLayout weixinLay = findViewById(R.id.weixin_lay);
		RelativeLayout zfbLay = findViewById(R.id.zfb_lay);
		ImageView ivHeader = findViewById(R.id.jifen_iv_head);
		TextView tvName = findViewById(R.id.jifen_name_tv);
		TextView tvJifenLog = findViewById(R.id.jifen_log_tv);
		tvCount = findViewById(R.id.jifenvip_count_tv);
		ivWechat = findViewById(R.id.wechat_select);
		ivAliPay = findViewById(R.id.ali_select);
		guigeView = findViewById(R.id.pay_guige_view);
		// Shows the cached value straight away; getJifen replaces it once the server answers.
		tvCount.setText(String.valueOf(SharePManager.getCache_Jifen()));
        
		LinearLayout agreement = findViewById(R.id.chongzhi_xieyi_lay);
		TextView tvOpenVip = findViewById(R.id.open_vip_tv);
		ImageView back = findViewById(R.id.iv_back);
		tvName.setText(SharePManager.getCachedUsername());
		back.setOnClickListener(click);
		weixinLay.setOnClickListener(click);

		agreement.setOnClickListener(click);
		zfbLay.setOnClickListener(click);
		tvJifenLog.setOnClickListener(click);
		tvOpenVip.setOnClickListener(click);
        // Must run before any option list arrives, because setGuiGData's click handler scrolls
        // through guigeLayoutManager.
        setHLayoutManager();
        getPayGuiGe();
	}
	/**
	 * 获取是否为会员
	 */
	private void getIsVip(){
		Map<String, String> mapOne = new HashMap<>();
		mapOne.put("id_user", SharePManager.getCachedUserid());
		mapOne.put("versions", getString(R.string.update_version));
		mapOne.put("qudao",getString(R.string.youmeng_channel));
		RxManager firstRxManager = new RxManager();
		RetrofitManagers retrofitManagersFirst = RetrofitManagers.getInstance();
		// Sets the base URL on the shared RetrofitManagers instance before taking its request
		// service; every request method in this class repeats this step.
		retrofitManagersFirst.setHEADER_URL("https://api.peiyin.example/peiyin_doudi/");
		firstRxManager.addObserver(retrofitManagersFirst.doRequest(retrofitManagersFirst.getRequestService().isVip(mapOne), new RxObserverListener<VipBean>() {
			@Override
			public void onSuccess(VipBean data) {
				if(data!=null){
					// Only the cache is updated; nothing on this screen reads the member flag
					// back.
					SharePManager.setCachedVip(data.getIs_member());
				}
			}
			@Override
			public void onStatus(ErrorBean error) {
			}
		}));

	}
	/**
	 * 获取积分
	 */
	private void getJifen(){
		Map<String, String> mapOne = new HashMap<>();
		mapOne.put("id_user", SharePManager.getCachedUserid());
		mapOne.put("versions", getString(R.string.update_version));
		mapOne.put("qudao",getString(R.string.youmeng_channel));
		RxManager firstRxManager = new RxManager();
		RetrofitManagers retrofitManagersFirst = RetrofitManagers.getInstance();
		retrofitManagersFirst.setHEADER_URL("https://api.peiyin.example/peiyin_doudi/");
		firstRxManager.addObserver(retrofitManagersFirst.doRequest(retrofitManagersFirst.getRequestService().getJifenCount(mapOne), new RxObserverListener<UserJifenBean>() {
			@Override
			public void onSuccess(UserJifenBean data) {
				if(data!=null){
					SharePManager.setCache_Jifen(data.getJifen());
					// The label is filled from the cache just written, so the view and
					// SharePManager show the same number.
					tvCount.setText(String.valueOf(SharePManager.getCache_Jifen()));
				}
			}
			@Override
			public void onStatus(ErrorBean error) {
			}
		}));

	}
	/**
	 * Assigned only by showLoad; the completion and error callbacks of getPayGuiGe null-check it
	 * because it may never have been created.
	 */
	DialogLoading switchLoading;

	private void showLoad() {
		switchLoading = new DialogLoading(activity);
		switchLoading.showLoading();
	}
	private void getPayGuiGe() {

		Map map = new HashMap();
		map.put("id_user", SharePManager.getCachedUserid());
		// Unlike the other requests, the channel here is a fixed value rather than the
		// youmeng_channel string resource.
		map.put("qudao", "jifen_android");
		map.put("versions", getString(R.string.update_version));
		LogUtil.log("支付规格参数" + map.toString());
		RxManager rxManager = new RxManager();
		RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
		retrofitManagers.setHEADER_URL("https://api.peiyin.example/peiyin_doudi/");

		rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getPayGuiGe(map), new RxObserverListener<List<PayBean>>() {
			@Override
			public void onSuccess(List<PayBean> data) {
				// A null or empty list leaves the previous adapter and selection untouched.
				if (data != null) {
					if (!data.isEmpty()) {
						setGuiGData(data);
					}
				}
			}
			@Override
			public void onComplete() {
				super.onComplete();
				if (switchLoading != null) {
					switchLoading.dismiss();
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if (switchLoading != null) {
					switchLoading.dismiss();
				}
			}

			@Override
			public void onStatus(ErrorBean error) {
				// A status error marks the screen so that the next onResume re-requests the count.
				isInit = 1;
			}

		}));
	}

	private void setHLayoutManager() {
		guigeLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		guigeView.setLayoutManager(guigeLayoutManager);
		// A null item animator keeps selection changes from animating.
		guigeView.setItemAnimator(null);
		guigeView.setNestedScrollingEnabled(true);
		guigeView.setHasFixedSize(true);
		guigeView.setFocusable(false);

	}

	/**
	 * Only called with a non-empty list, so list.get(0) cannot fail; a new adapter replaces any
	 * earlier one and the first option becomes both the highlighted and the payable choice.
	 */
	private void setGuiGData(List<PayBean> list) {
		this.pieceData = list;
		payAdapter = new GuiGeJifenAdapter(activity, pieceData);
		guigeView.setAdapter(payAdapter);
		PayBean payBean = list.get(0);
		payAdapter.setSelect(0);
		chooseBean = payBean;
		payUseBean = chooseBean;

		payAdapter.setOnItemClick(new GuiGeJifenAdapter.OnItemClick() {
			@Override
			public void onItemClick(int postion) {
				payAdapter.setSelect(postion);
				chooseBean = pieceData.get(postion);
				payUseBean = chooseBean;
				// Scrolls the tapped option toward view through the CenterLayoutManager made in
				// setHLayoutManager.
				guigeLayoutManager.smoothScrollToPosition(guigeView, new RecyclerView.State(), postion);
			}
		});
	}
	/**
	 * Any value other than 0 or 1 changes neither payMethod nor the icons.
	 */
	private void setSelectImage(int posi) {
		if (posi == 0) {
			payMethod = 0;
			ivWechat.setImageResource(R.mipmap.ic_pay_select);
			ivAliPay.setImageResource(R.mipmap.ic_pay_normal);
		} else if (posi == 1) {
			payMethod = 1;
			ivWechat.setImageResource(R.mipmap.ic_pay_normal);
			ivAliPay.setImageResource(R.mipmap.ic_pay_select);
		}

	}
	private void payfinalMethod() {
		if (payUseBean != null) {
			if (payMethod == 0) {
				getWxConfig();
			} else {
				// Alipay is attempted only when some installed app can open an alipays URI;
				// otherwise a toast asks the user to install the client.
				if(isAliPayInstalled()){
					buy_member_ai(payUseBean.getGuige_name());
				}else{
					ToastHelper.showCenterToast("请先安装支付宝客户端");
				}

			}
		} else {
			ToastHelper.showCenterToast("请选择服务类型");
		}
	}
	public boolean isAliPayInstalled() {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// resolveActivity returns null when no activity can handle the intent, which makes the
		// method return false.
		ComponentName componentName = intent.resolveActivity(getPackageManager());
		return componentName != null;
	}
	/**
	 * 微信支付，获取配置支付相关信息
	 */
	private void getWxConfig() {
		String userID = SharePManager.getCachedUserid();
		Map<String, String> mapOne = new HashMap<>();
		mapOne.put("id_user", userID);
		mapOne.put("versions", activity.getString(R.string.update_version));
		RxManager firstRxManager = new RxManager();
		RetrofitManagers retrofitManagersFirst = RetrofitManagers.getInstance();
		retrofitManagersFirst.setHEADER_URL("https://api.peiyin.example/peiyin_doudi/");
		firstRxManager.addObserver(retrofitManagersFirst.doRequest(retrofitManagersFirst.getRequestService().getWxConfig(mapOne), new RxObserverListener<WeiXinConfig>() {
			@Override
			public void onSuccess(WeiXinConfig data) {
				if(data!=null){
					// Caches the app id from resources plus the merchant id and key from the
					// response, then starts the order request with the config id.
					SharePManager.setWX_APP_ID(getString(R.string.wx_id));
					SharePManager.setWX_SHANGHU_ID(data.getMchid());
					SharePManager.setWX_ZHIFU_KEY(data.getKey());
					toPayPre(data.getId_sys_wx_config());


				}
			}
			@Override
			public void onStatus(ErrorBean error) {
				// Status 1002 makes the method send the same request again.
				if("1002".equals(error.getStatus())){
					getWxConfig();
				}
			}
		}));

	}
	/**
	 * Filled with the WeChat order number or the Alipay order string; read only within this class.
	 */
	private String orderNum="";
	private void toPayPre(String wx_id) {
		String id_user = SharePManager.getCachedUserid();
		Map map = new HashMap();
		map.put("id_user", id_user);
		// Relies on payUseBean having been checked non-null in payfinalMethod before getWxConfig
		// was called.
		map.put("guige_name", payUseBean.getGuige_name());
		map.put("id_sys_wx_config", wx_id);
		map.put("openid", SharePManager.getCACHED_WX_OPPENID());
		map.put("qudao", "jifen_android");
		map.put("qudao2", getString(R.string.youmeng_channel));
		map.put("device", "android");
		map.put("versions", activity.getString(R.string.update_version));
		LogUtil.log("支付参数" + map.toString());
		RxManager rxManager = new RxManager();
		RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
		retrofitManagers.setHEADER_URL("https://api.peiyin.example/peiyin_doudi/");
		rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().toPrePay(map), new RxObserverListener<PrepayIdInfo>() {
			@Override
			public void onSuccess(PrepayIdInfo data) {
				if (data != null) {
					orderNum=data.getOrderNo();
					WxPayBean wxPayBean = new WxPayBean();
					wxPayBean.setUserid(SharePManager.getCachedUserid());
					wxPayBean.setOrderid(orderNum);
					wxPayBean.setItem(payUseBean.getGuige_name());
					wxPayBean.setAmount(payUseBean.getZhekou_money());
					// The user, order, item and amount are stored through UserInfoSp before
					// WXPayUtils.Pay runs, so the record exists before the payment starts.
					UserInfoSp.putObject(activity, wxPayBean);
					new WXPayUtils();
					WXPayUtils.Pay(data.getOrderNo(), data.getNonce_str());
				}

			}
			@Override
			public void onStatus(ErrorBean error) {
				if("1002".equals(error.getStatus())){
					ToastHelper.showCenterToast("支付失败，请重试");
				}
			}
		}));

	}
	//支付宝支付
	private void buy_member_ai(String guige_name){
		Map<String, String> map = new HashMap<>();
		map.put("id_user", SharePManager.getCachedUserid());
		map.put("guige_name", guige_name);
		map.put("openid", SharePManager.getCACHED_WX_OPPENID());
		map.put("qudao", "jifen_android");
		map.put("qudao2", getString(R.string.youmeng_channel));
		map.put("versions", getString(R.string.update_version));
		RxManager rxManager = new RxManager();
		RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
		retrofitManagers.setHEADER_URL("https://api.peiyin.example/peiyin_doudi/");
		rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().buy_member_ai(map), new RxObserverListener<String>() {
			@Override
			public void onSuccess(String data) {
				// An empty response starts no payment and shows nothing.
				if(!TextUtils.isEmpty(data)){
					orderNum=data;
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask(activity);
							// PayTask.pay blocks until the Alipay flow ends, which is why it runs
							// on payThread rather than on the main thread.
							String result = alipay.pay(data, true);
							if (!TextUtils.isEmpty(result)) {
								// Extracts the status from the result string; for example
								// "resultStatus={9000};memo={};result={}" splits on ";", the first
								// piece contains resultStatus, and stripping the prefix and every
								// "}" leaves "9000". If no piece matches, result keeps the whole
								// string, which the handler treats as failure.
								String[] split = result.split(";");
								if (split != null && split.length > 0) {
									for (int i = 0; i < split.length; i++) {
										String substring = split[i];
										if (substring.indexOf("resultStatus") != -1) {
											result = substring.replace("resultStatus={", "").replace("}", "");
											break;
										}
									}

								}
							} else {// 支付宝错误
								// An empty result becomes "500", which falls to the handler's
								// failure toast.
								result = "500";
							}
							Message msg = new Message();
							// 191 is the tag handleMessage checks for; any other tag is reported
							// as failure.
							msg.what = 191;
							msg.obj = result;
							// Reads the field once, so the null check and the send use the same
							// reference; once onDestroy has set mHandler to null, a late result is
							// dropped.
							Handler handler = mHandler;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						}
					};
					// 必须异步调用

					Thread payThread = new Thread(payRunnable);
					payThread.start();



				}
			}

			@Override
			public void onStatus(ErrorBean error) {

			}
		}));
	}
	/**
	 * Made while the activity is constructed on the main thread, so results posted from payThread
	 * are handled there and the toasts run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 191) {
				String resultInfo = (String) msg.obj;
				// Only "9000" refreshes member status; "8000" and "6001" get their own toasts, and
				// every other code shows failure.
				if (TextUtils.equals(resultInfo, "9000")) {
					ToastHelper.showCenterToast("支付成功");
                    getIsVip();

				} else if (TextUtils.equals(resultInfo, "8000")) {
					ToastHelper.showCenterToast("支付结果确认中");
				} else if (TextUtils.equals(resultInfo, "6001")) {
					ToastHelper.showCenterToast("取消支付");
				} else {
					ToastHelper.showCenterToast("支付失败");
				}
			} else {
				ToastHelper.showCenterToast("支付失败");
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped entirely when no user id is cached.
		if(!TextUtils.isEmpty(SharePManager.getCachedUserid())){
			// Reads a result stored under "paydoup"/"payresdp", with "error" as the default; each
			// recognised value shows its toast once and is reset to "error" so it does not repeat
			// on the next resume.
			String paySuccesful = CacheShare.getValue(activity, "paydoup", "payresdp", "error");
			if("succesful".equals(paySuccesful)){
				ToastHelper.showCenterToast("支付成功");
				CacheShare.putValue(activity, "paydoup","payresdp","error");

			}else if("fail".equals(paySuccesful)){
				ToastHelper.showCenterToast("支付失败");
				CacheShare.putValue(activity, "paydoup","payresdp","error");
			}else if("cancle".equals(paySuccesful)){
				ToastHelper.showCenterToast("取消支付");
				CacheShare.putValue(activity, "paydoup","payresdp","error");
			}
			// Member status is refreshed on every resume, so it is requested twice when the
			// activity first starts.
			getIsVip();
			if(isInit==1){
				getJifen();
			}
		}
	}
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.jifen_log_tv:
					Intent intent=new Intent(activity,ZishuLogActivity.class);
					startActivity(intent);
					break;
				case R.id.weixin_lay:
					setSelectImage(0);
					break;
				case R.id.zfb_lay:
					setSelectImage(1);
					break;
				case R.id.open_vip_tv:
					// Payment runs only when the cached getKEY_CACHED_SHAONIAN value is empty;
					// otherwise a toast refuses it.
					if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())) {
						payfinalMethod();
					}else{
						ToastHelper.showCenterToast("青少年模式开启中，无法进行支付");
					}
					break;
				case R.id.chongzhi_xieyi_lay:
					Intent intent1 = new Intent(activity, WebActivity.class);
					// WebActivity gets "9" as its type extra; what that selects is handled inside
					// WebActivity.
					intent1.putExtra("type", "9");
					startActivity(intent1);
					break;
			}
		}
	};



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops any queued result message before the field is cleared, so no toast runs after
			// the activity is gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}

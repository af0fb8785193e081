/*
 * Runs a recharge screen. It loads payment-channel flags from a config endpoint, lets the user
 * pick or type an amount, creates an order on the server and hands the returned order string to
 * the Alipay SDK. Network callbacks and the payment thread never touch views directly. They store
 * results in fields such as configData, descMsg and orderInfo, then post a numeric code to
 * myHandler, which does the UI work. The amount grid, the channel list and the pay button share
 * the selection fields, and the adapters read those fields each time they redraw.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.UpdateUserNickActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.NoScrollGridView;
import com.sdk.view.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayCenterActivity extends Activity {
	private final String TAG = UpdateUserNickActivity.class.getSimpleName();
	private CustomTitlebar activity_ct = null;// 标题
	private NoScrollGridView pay_options_gv;// 充值金额列表
	private NoScrollListView pay_channels_lv;// 支付通道列表
	private TextView balance_tv; // 账户余额
	private EditText pay_money_et;// 支付金额
	private TextView to_pay_tv;// 充值
	private PayOptiionsAdapter payOptiionsAdapter;// 充值金额适配器
	private PayMethodsAdapter payMethodsAdapter;// 支付通道适配器
	private JSONObject configData = null;// 接口配置数据
	private int selectPayMethodPosition = 0;
	private int selectPayOptionPosition = -1;
	/**
	 * Set by initData to the first enabled channel, and by PayMethodsClickListener on tap;
	 * doRequest refuses to create an order while it is still 0.
	 */
	private int selectPayType = 0;// 0:无, 1:支付宝, 2:微信
	private String descMsg;
	/**
	 * Written by the order callback before message 1 is posted, so doAlipay always reads the value
	 * from the latest successful order.
	 */
	private String orderInfo = "";// 支付宝 预支付订单信息
	/**
	 * Created during field initialisation on the main thread, so each message below is handled on
	 * the UI thread even when it was posted from an HTTP callback or the payment thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			// Every message dismisses the progress dialog first, so the spinner shown by doRequest
			// closes whether the order or payment succeeded or failed.
			if (DialogMaker.isShowing()) {
				DialogMaker.dismissProgressDialog();
			}
			switch (msg.what) {
			case 0:
				ToastUtil.show(getApplicationContext(), "下单失败:" + descMsg, Toast.LENGTH_SHORT);
				break;
			case 1://下单成功，跳转支付流程
				doAlipay();// 支付宝支付
				break;
			case 1077:// 支付宝支付结果
				String result = (String) msg.obj;
				LogUtil2.info(TAG, result);
				if (StringUtil.isNotEmpty(result)) { // 解析支付结果
					try {
						JSONObject json = new JSONObject(result);
						// The SDK result map is serialised back to JSON, and its "result" entry is
						// itself a JSON string, so it is parsed a second time to reach the
						// response object. A missing response object throws, which the catch below
						// only prints, so no toast appears.
						String code = new JSONObject(json.optString("result")).optJSONObject("alipay_trade_app_pay_response").optString("code");
						String msgs = new JSONObject(json.optString("result")).optJSONObject("alipay_trade_app_pay_response").optString("msg");
						// Only the code "10000" counts as success and closes the screen; any other
						// code keeps the screen open and shows the returned msg text.
						if (StringUtil.isNotEmpty(code) && code.equals("10000")) {// 成功
							Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "支付结果:" + msgs, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2038:// 获取配置信息失败
				Toast.makeText(getApplicationContext(), "获取配置信息失败:" + descMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1078:// 获取配置数据
				initData();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initIntent, because the preset amount is written into
		// pay_money_et and the text watcher then updates to_pay_tv; both views must already be
		// found.
		setContentView(R.layout.pay_center_activity);
		initView();
		initIntent();
		requestData();
	}

	private void initIntent() {
		Intent i = getIntent();
		String amount = i.getStringExtra("amount");
		if (StringUtil.isNotEmpty(amount)) {
			pay_money_et.setText(amount);
			pay_money_et.setSelection(amount.length());
		}
	}

	/**
	 * Fetches the config with no user parameters. The stored response is consumed later by
	 * initData on the UI thread through message 1078.
	 */
	private void requestData() {
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("PATH", "GetConfig");// 请求路径
		HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
			@Override
			public <T> void onSuccess(T data) {
				// A null or non-JSONObject result posts nothing, so the screen stays empty and no
				// error toast is shown.
				if (data != null && data instanceof JSONObject) {
					JSONObject resultJ = (JSONObject) data;
					LogUtil2.info(TAG, "resultJ" + resultJ.toString());
					configData = resultJ;
					myHandler.sendEmptyMessage(1078);
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil2.info(TAG, e.toString() + "");
				myHandler.sendEmptyMessage(2038);
			}
		});
	}

	/* 初始化视图控件 */
	private void initView() {
		activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
		activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay_options_gv = (NoScrollGridView) findViewById(R.id.pay_options_gv);// 充值金额列表
		pay_channels_lv = (NoScrollListView) findViewById(R.id.pay_channels_lv);// 支付通道列表
		balance_tv = (TextView) findViewById(R.id.balance_tv); // 账户余额
		pay_money_et = (EditText) findViewById(R.id.pay_money_et);// 支付金额
		pay_money_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables the pay button, including a lone dot, because
				// doRequest only checks for an empty string.
				if (s.length() > 0) {
					to_pay_tv.setEnabled(true);
					to_pay_tv.setTextColor(getResources().getColor(R.color.theme_color_green));
				} else {
					to_pay_tv.setEnabled(false);
					to_pay_tv.setTextColor(getResources().getColor(R.color.theme_color_enable_green));
				}
				String temp = s.toString();
				// 判断小数点后是否大于2位
				int posDot = temp.indexOf(".");
				if (posDot > 0) {
					// For "12.345", posDot is 2 and 6 - 2 - 1 = 3 digits follow the dot, so
					// delete(5, 6) removes the "5" and leaves "12.34". Editing s re-enters this
					// watcher, which then finds only two decimals and stops.
					if (temp.length() - posDot - 1 > 2) {// 小数点后不大于2位
						s.delete(posDot + 3, posDot + 4);
					}
				}
			}
		});
		to_pay_tv = (TextView) findViewById(R.id.to_pay_tv);// 充值
		to_pay_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRequest();
			}
		});
	}

	private void initData() {
		// The preset amounts are fixed in code; only the channel list depends on the config
		// response.
		List<Integer> list = new ArrayList<Integer>();
		list.add(10);
		list.add(20);
		list.add(30);
		list.add(100);
		list.add(200);
		payOptiionsAdapter = new PayOptiionsAdapter(list);
		pay_options_gv.setAdapter(payOptiionsAdapter);
		List<String> payMethods = new ArrayList<String>();
		// Alipay is checked before WeChat, so when both flags are true Alipay becomes the default
		// type. That matches selectPayMethodPosition 0 pointing at the first list row.
		if (configData != null && configData.optBoolean("aliPay")) {// 支付宝通道
			payMethods.add("支付宝");
			if (selectPayType == 0) {
				selectPayType = 1;
			}
		}
		if (configData != null && configData.optBoolean("WeiXinPay")) {// 微信通道
			payMethods.add("微信");
			if (selectPayType == 0) {
				selectPayType = 2;
			}
		}
		payMethodsAdapter = new PayMethodsAdapter(payMethods);
		pay_channels_lv.setAdapter(payMethodsAdapter);
	}

	private void doRequest() {
		String amountStr = pay_money_et.getText().toString();// 充值金额
		if (StringUtil.isEmpty(amountStr)) {
			Toast.makeText(getApplicationContext(), "请先输入金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// The insertion order of this LinkedHashMap is the order the fields reach SignUtil.sign.
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("userId", Preferences.getUserAccount());
		param.put("token", Preferences.getUserToken());
		param.put("money", amountStr);// 金额
		if (selectPayType == 1) {
			param.put("payType", "1");// 1:支付宝支付
		} else if (selectPayType == 2) {
			param.put("payType", "2");// 2:微信支付
		} else {
			Toast.makeText(getApplicationContext(), "无可用支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature covers userId, token, money and payType only; PATH is added afterwards, so
		// it is outside the signed fields.
		param.put("sign", "" + SignUtil.sign(param, "YOUR_SIGN_KEY"));// 签名
		param.put("PATH", "Pay/CreateOrder");// 下单
		DialogMaker.showProgressDialog(this, "请求中", false);
		HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, param, new HttpHelper.Callback<JSONObject>() {
			@Override
			public <T> void onSuccess(T data) {
				if (data != null && data instanceof JSONObject) {
					JSONObject resultJ = (JSONObject) data;
					LogUtil2.info(TAG, "resultJ" + resultJ.toString());
					// descMsg is kept for any response so the failure toast in message 0 can show
					// the server's msg text.
					descMsg = resultJ.optString("msg");
					JSONObject backO = resultJ.optJSONObject("data");
					// A response without a data object leaves orderInfo empty rather than keeping
					// a previous order string.
					orderInfo = backO == null ? "" : backO.optString("orderInfo"); // 订单信息
					// Server code 0 means the order was created; every other code, and a missing
					// code read as 0 only when absent, goes through the handler.
					switch (resultJ.optInt("code")) {
					case 0:
						myHandler.sendEmptyMessage(1);
						break;
					default:
						myHandler.sendEmptyMessage(0);
						break;
					}
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil2.info(TAG, e.toString() + "");
				myHandler.sendEmptyMessage(0);
			}
		});
	}

	private void doAlipay() {// 支付宝支付
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayCenterActivity.this);
				// payV2 blocks until the user leaves the payment UI, which is why this runs on a
				// new thread and returns its result through message 1077.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = 1077;
				msg.obj = JSON.toJSONString(result);
				myHandler.sendMessage(msg);
			}
		};
		// 在子线程中发起支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Bound to each preset amount cell; the price and position are captured per bind because grid
	 * cells are recycled.
	 */
	private class PayOptionsClickListener implements android.view.View.OnClickListener {
		private Integer price = 0;
		private int position;

		public PayOptionsClickListener(Integer price, int position) {
			this.price = price;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectPayOptionPosition = position;
			payOptiionsAdapter.notifyDataSetChanged();
			// Setting the text fires the amount watcher, so choosing a preset also enables the pay
			// button. Typing a different amount afterwards does not clear the highlighted preset.
			pay_money_et.setText(price + "");
			pay_money_et.setSelection((price + "").length());
		}
	}

	private class PayMethodsClickListener implements android.view.View.OnClickListener {
		private String methods = "";
		private int position;

		public PayMethodsClickListener(String methods, int position) {
			this.methods = methods;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectPayMethodPosition = position;
			// Any label other than "微信" maps to type 1, so the mapping depends on the exact labels
			// added in initData.
			selectPayType = methods.equals("微信") ? 2 : 1;
			payMethodsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Draws the fixed amount presets and highlights the cell whose index equals
	 * selectPayOptionPosition; -1 means none is highlighted.
	 */
	private class PayOptiionsAdapter extends BaseAdapter {
		private List<Integer> payOptions;
		private LayoutInflater mInflater;

		public PayOptiionsAdapter(List<Integer> list) {
			payOptions = list;
		}

		@Override
		public int getCount() {
			return payOptions.size();
		}

		@Override
		public Object getItem(int pos) {
			return payOptions.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(getApplicationContext());
			if (getCount() == 0)
				return null;
			PayOptiionsHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pay_price_option_item, null);
				holder = new PayOptiionsHolder();
				holder.options_tv = (TextView) convertView.findViewById(R.id.options_tv);// 充值选项金额
				convertView.setTag(holder);
			} else {
				holder = (PayOptiionsHolder) convertView.getTag();
			}
			Integer price = payOptions.get(position);// 充值金额
			holder.options_tv.setText(price + "元");
			// A new listener is attached on every bind, so a recycled cell never keeps the price
			// of the row it showed before.
			holder.options_tv.setOnClickListener(new PayOptionsClickListener(price, position));
			if (selectPayOptionPosition != -1 && selectPayOptionPosition == position) {
				holder.options_tv.setBackgroundResource(R.drawable.login_bt_bg);
				holder.options_tv.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.options_tv.setBackgroundResource(R.drawable.btn_white_circle);
				holder.options_tv.setTextColor(getResources().getColor(R.color.text_normal));
			}
			return convertView;
		}
	}

	/**
	 * Draws the enabled channels from initData in order and marks the row at
	 * selectPayMethodPosition with the pressed icon.
	 */
	private class PayMethodsAdapter extends BaseAdapter {
		private List<String> payOptions;
		private LayoutInflater mInflater;

		public PayMethodsAdapter(List<String> list) {
			payOptions = list;
		}

		@Override
		public int getCount() {
			return payOptions.size();
		}

		@Override
		public Object getItem(int pos) {
			return payOptions.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(getApplicationContext());
			if (getCount() == 0)
				return null;
			PayMethodHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pay_method_option_item, null);
				holder = new PayMethodHolder();
				holder.line_v = convertView.findViewById(R.id.line_v);// 顶部分割线
				holder.select_iv = (ImageView) convertView.findViewById(R.id.select_iv);// 选择图标
				holder.pay_type_iv = (ImageView) convertView.findViewById(R.id.pay_type_iv);// 支付方式图标
				holder.pay_type_name_tv = (TextView) convertView.findViewById(R.id.pay_type_name_tv);// 支付方式
				holder.pay_method_ll = (LinearLayout) convertView.findViewById(R.id.pay_method_ll);// 支付方式
				convertView.setTag(holder);
			} else {
				holder = (PayMethodHolder) convertView.getTag();
			}
			String payMethod = payOptions.get(position);// 支付方式
			holder.pay_type_name_tv.setText(payMethod);
			// Only the two labels built by initData get an icon; any other label keeps whatever
			// image the recycled row had.
			switch (payMethod) {
			case "支付宝":
				holder.pay_type_iv.setImageResource(R.drawable.ic_alipay_hor2);
				break;
			case "微信":
				holder.pay_type_iv.setImageResource(R.drawable.wx);
				break;
			}
			// The whole row layout takes the tap, not only the radio icon, and the listener is
			// rebuilt per bind for the same recycling reason as the amount grid.
			holder.pay_method_ll.setOnClickListener(new PayMethodsClickListener(payMethod, position));
			if (selectPayMethodPosition == position) {
				holder.select_iv.setImageResource(R.drawable.icon_packet_click_pressed);
			} else {
				holder.select_iv.setImageResource(R.drawable.icon_packet_click);
			}
			return convertView;
		}
	}

	/**
	 * Stored in the cell's tag so a recycled cell reuses its looked-up TextView instead of calling
	 * findViewById again.
	 */
	private class PayOptiionsHolder {
		public TextView options_tv;
	}

	/**
	 * Cached per channel row through setTag. line_v is looked up and stored, but getView never
	 * changes it.
	 */
	private class PayMethodHolder {
		public LinearLayout pay_method_ll;
		public ImageView pay_type_iv;
		public ImageView select_iv;
		public TextView pay_type_name_tv;
		public View line_v;
	}
}

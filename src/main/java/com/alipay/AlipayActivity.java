/*
 * Lists recharge products from a server and, when one is tapped, gets a signed order for it and
 * passes that order to the Alipay pay call. The server address comes from the starting intent and
 * is kept in a field, because both the list request and the sign request use it. Each network step
 * runs as a Callable handed to doWeakAsync, and its result or Exception comes back through a
 * Callback. A null product list or a failed list request shows a toast and closes the screen.
 */
package com.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quamevo.android.api.AlipayAPI;
import com.quamevo.android.base.BaseActivity;
import com.quamevo.android.base.Callback;
import com.quamevo.android.bean.AlipayOrderInfo;
import com.quamevo.android.bean.AlipayProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 支付宝充值：列出充值服务器的商品，点击后取得签名订单并调用支付宝支付
 */
public class AlipayActivity extends BaseActivity {
	private final AlipayAPI api = new AlipayAPI();
	/**
	 * Read once in onCreate from the SERVER_TAG extra, then reused by every later pay call.
	 */
	private String server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		server = getIntent().getStringExtra(SERVER_TAG);
		final ListView listView = new ListView(this);
		setContentView(listView);
		doWeakAsync(this, true, 0, 0, 0, new Callable<ArrayList<AlipayProduct>>() {
			@Override
			public ArrayList<AlipayProduct> call() throws Exception {
				return api.getMerchandiseList(server);
			}
		}, new Callback<ArrayList<AlipayProduct>>() {
			@Override
			public void onCallback(ArrayList<AlipayProduct> products) {
				// A null list gets the same toast-and-finish treatment as the network error below,
				// so the user never sees an empty screen.
				if (products == null) {
					showToastAndFinish("暂时没有可以购买的商品");
				} else {
					showProducts(listView, products);
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				showToastAndFinish("网络错误，获取商品列表失败");
			}
		});
	}

	private void showToastAndFinish(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		finish();
	}

	private void showProducts(ListView listView, final ArrayList<AlipayProduct> products) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (AlipayProduct product : products) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(AlipayAPI.ITEM_KEY, product.getSubject());
			// The second row line joins info and price; for info "送10" and amount 6 the float
			// concatenates as "送10 ￥6.0".
			item.put(AlipayAPI.NOTICE_KEY, product.getInfo() + " ￥" + product.getAmount());
			data.add(item);
		}
		listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { AlipayAPI.ITEM_KEY, AlipayAPI.NOTICE_KEY }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows were added in list order, so the clicked position indexes the same product.
				pay(products.get(position));
			}
		});
	}

	private void pay(final AlipayProduct product) {
		doWeakAsync(this, false, 0, 0, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The product id is sent as text; a null order returns null, which the result
				// callback turns into the failure toast.
				AlipayOrderInfo order = api.getSign(server, String.valueOf(product.getId()));
				if (order == null) {
					return null;
				}
				// The signature is appended to the order string as a quoted sign parameter before
				// the SDK call.
				return new PayTask(AlipayActivity.this).pay(order.getOrderInfo() + "&sign=\"" + order.getSign() + "\"");
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String resultStatus) {
				// Any result other than PayTask.PAID, including null, reports failure.
				String text = PayTask.PAID.equals(resultStatus) ? "支付成功" : "支付失败";
				Toast.makeText(AlipayActivity.this, text, Toast.LENGTH_LONG).show();
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				Toast.makeText(AlipayActivity.this, "网络错误，支付失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}

/*
 * Carries out purchases and code redemptions requested through the activity's handler and reports
 * each outcome to native code via GameHandler. buy maps a numeric product id to a payment alias
 * and starts a payment on the UI thread; code and Comp contact a server on new background threads
 * and decide from its JSON "result" field. init must supply the activity first, because every path
 * uses mActivity for the UI thread or for connectivity checks.
 */
package com.lordarex.RoomEscape4.mi.egame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理器
 */
public class PayHandler {
	static Activity mActivity;
    private static String proID;
    static String cpProductName ;
	/**
	 * Display names indexed by m-1 in buy, where m runs from 1 to 11.
	 */
	static String toolsNames [] = {
		"购买200金币1元","购买1300金币5元","购买2700金币10元","购买4500金币15元","购买6500金币20元",
		"新手大礼包1元","首充大礼包5元","超值大礼包5元","限时优惠大礼包10元","提示补给站10元","体力能量站10元"
		
	};
	/**
	 * 初始化
	 * @param activity 利用activity
	 */
	public static void init(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 支付
	 */
	public static void buy(final String productId) {
		proID = productId;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!productId.isEmpty()) {
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "product="
							+ productId);
				}
				String code_m = "0";
				String code_w = "0";
				String code_e="TOOL";
				// Only ids 10 to 14 and 40 to 45 go through payment; the empty check comes first
				// so parseInt never sees an empty string, and all other ids, including empty, are
				// reported as bought at once.
				if ( !productId.isEmpty()&&( ((Integer.parseInt(productId)>=10)&&(Integer.parseInt(productId)<15))||((Integer.parseInt(productId)>=40)&&(Integer.parseInt(productId)<46))) ) {
					int m = 0;
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "longin="+ productId);
							
							// For 10 to 14 the index is the id minus 9: id 12 gives m 3, alias
							// TOOL3, codes 003 and name toolsNames[2].
							if(Integer.parseInt(productId)<15){
								
								
								code_e+=(Integer.parseInt(productId)-9);
								m+=(Integer.parseInt(productId)-9);
								code_m+="0"+(Integer.parseInt(productId)-9);
								code_w+="0"+(Integer.parseInt(productId)-9);
								
							}else{
								// Ids 40 to 45 map to fixed slots 6 to 11 that do not follow id
								// order; id 42, for example, gives alias TOOL9 and toolsNames[8].
								if(productId.equals("40")){
									code_e+="6";
									code_m+="12";
									code_w+="12";
									m=6;
								}else if(productId.equals("41")){
									code_e+="7";
									code_m+="07";
									code_w+="07";
									m=7;
								}else if(productId.equals("42")){
									code_e+="9";
									code_m+="09";
									code_w+="09";
									m=9;
								}else if(productId.equals("43")){
									code_e+="8";
									code_m+="08";
									code_w+="08";
									m=8;
								}else if(productId.equals("44")){
									code_e+="11";
									code_m+="11";
									code_w+="11";
									m=11;
								}else if(productId.equals("45")){
									code_e+="10";
									code_m+="10";
									code_w+="10";
									m=10;
								}
							}
							
							
							cpProductName = toolsNames[m-1];
							
						
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "code=" + code_m);
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "code=" + code_w);
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "code=" + code_e);
					
					
					// Only the alias, the sms priority and the display name are sent; code_m and
					// code_w are only logged.
					HashMap<String, String> payParams = new HashMap<String, String>();
					payParams.put("toolsAlias", code_e);
					payParams.put("priority", "sms");
					payParams.put("toolsName", cpProductName);
					final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
					dialog.setTitle("支付结果");

					// Failure and cancel both report onBuyFail, so native code cannot tell them
					// apart; each outcome also shows the result dialog built above.
					EgamePay.pay(mActivity, payParams, new EgamePayListener() {
						@Override
						public void paySuccess(Map<String, String> params) {
							dialog.setMessage(params.get("toolsName")+"支付成功");
							dialog.show();
							GameHandler.onBuySuccess(productId);
						}
				
						@Override
						public void payFailed(Map<String, String> params, int errorInt) {
							dialog.setMessage(params.get("toolsName")+ "支付失败" +" 错误代码:"+errorInt);
							dialog.show();
							GameHandler.onBuyFail(productId);
						}
						
						@Override
						public void payCancel(Map<String, String> params) {
							dialog.setMessage(params.get("toolsName")+ "支付取消");
							dialog.show();
							GameHandler.onBuyFail(productId);
						}
					});
					
					
				} else {
					GameHandler.onBuySuccess(productId);
				}
			}

		});
	}



	public static void code(String productId, String code) 
	{

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!productId.isEmpty()) {
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "product="+ productId);
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "code="+ code);
				}
				// Without a connected network the redemption fails at once, before any request is
				// made.
				if(!PayHandler.isNetwork()){
					GameHandler.onBuyFail(productId);
				}else{
					String jsondata=HttpURLConnectionTool.httpURLConectionGET_CODE(code);
					try {
						JSONObject json = new JSONObject(jsondata);
						System.out.println(json.getString("result"));
						// Boolean.parseBoolean is true only for the text "true" in any letter
						// case, so any other value counts as failure.
						boolean result=Boolean.parseBoolean(json.getString("result"));
						
						
						int coins;
						if(result){
						
							
							// On success the server's coins count goes back with the product id
							// via onBackForLb instead of onBuySuccess.
							coins=Integer.parseInt(json.getString("coins"));
							GameHandler.onBackForLb(productId,coins);	
							
						}else {
							
							
							GameHandler.onBuyFail(productId);
							
							
						}
						
					} catch (JSONException e) {
						// A malformed reply, or one lacking result or coins, lands here and is
						// reported as a failure.
						e.printStackTrace();
						GameHandler.onBuyFail(productId);
					}
				}
			}
		}).start();
	}
	/**
	 * Works like code but sends the three exchange values and reports plain success instead of a
	 * coin count.
	 */
	public static void Comp(String productId, String qq, String cont, String exchid) 
	{
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!productId.isEmpty()) {
					Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "product="+ productId);
				}
				if(!PayHandler.isNetwork()){
					GameHandler.onBuyFail(productId);
				}else{
					String jsondata=HttpURLConnectionTool.httpURLConectionGET_COMP(qq, cont,exchid);
					try {
						JSONObject json = new JSONObject(jsondata);
						System.out.println(json.getString("result"));
						boolean result=Boolean.parseBoolean(json.getString("result"));
						
						
						
						if(result){
							
								GameHandler.onBuySuccess(productId);
								
						}else {
							
							
							GameHandler.onBuyFail(productId);
							
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						GameHandler.onBuyFail(productId);
					}
				}
			}
		}).start();
	}
	public static boolean isNetwork()
	{
		Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "net====2");
		return PayHandler.isNetworkAvailable(mActivity);
	
	}
	
	
	/**
	 * Same check as the activity's: true as soon as any network reports CONNECTED, false when the
	 * service or the list is null or none is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务

		if (cm == null) {
		} else {
			// 获取所有网络连接的信息
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				// 逐一查找状态为已连接的网络
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
}

/*
 * Bridges a Unity game to the Kakao login and social API, the in-app billing library, a banner
 * view and a push-registration service. Unity calls the package-private methods, which mostly post
 * the library call to the UI thread with runOnUiThread. Each callback turns its result into JSON
 * and returns it with UnitySendMessage to the "[Singleton] Kakao" or "[Singleton] Zalvovan"
 * object. Purchases flow through the shared purchasedList: the remain-transactions or purchase
 * callback fills it, consumeItems narrows it, and the consume callback reports it and empties it.
 * Push setup starts only after localUser succeeds, because that callback passes the Kakao user_id
 * to initPush.
 */
package com.ralnomex.zomnight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnomex.zalvovan.push.NSP2HttpConnector;
import com.ralnomex.zalvovan.push.exception.InvalidParameterException;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;
import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;
import net.zalvovan.m.billing.refer.StoreType;

import zalvovan.mobile.banner.ZalvovanBanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MainActivity extends UnityPlayerActivity {
	private static final String SENDER = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "Unity.ZombieNight.Push";
	
	private Kakao kakao;
	private KakaoResponseHandler loginResponseHandler;
	
	/**
	 * Built once in onCreate with one "android" and one "ios" entry, each with an empty
	 * executeurl, and passed unchanged to every sendMessage call.
	 */
	private ArrayList<Map<String, String>> metaInfo;
	
	/**
	 * Kakao user id saved by initPush so changeAlarmPush can send a push update later; it stays
	 * null until initPush has run.
	 */
	private String pushkakaoId;
	
	private String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
	private String CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";
	/**
	 * Derived from CLIENT_ID at field initialisation, so the redirect scheme changes whenever the
	 * client id does.
	 */
	private String CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";

	private String AppID = "com.ralnomex.zomnight";
	public static final String SERVICE_CODE = "zomnight";
	/**
	 * Holds only the purchases from the latest remain-transactions or purchase callback, because
	 * both clear it before adding. consumeItems reduces it to the requested ids and
	 * consumeListener clears it after reporting.
	 */
	private List<Purchase> purchasedList = new ArrayList<Purchase>();
	
	/**
	 * IAP is set up for Google Play before the Kakao client, and initializeListener reports the
	 * outcome to Unity. If the Kakao constructor throws, kakao stays null while the login handler
	 * and metaInfo are still built, and the Kakao calls below then do nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Zalvovan IAP
		IAP.createIAP(StoreType.GooglePlay, true);
		IAP.initialize(this, AppID, initializeListener);
		
		//Kakao
		if (kakao == null) {
            try {
                kakao = new Kakao(getApplicationContext(), CLIENT_ID, CLIENT_SECRET, CLIENT_REDIRECT_URI);
                kakao.setLogLevel(Kakao.LogLevel.Release);
                kakao.setTokenListener(tokenListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Success and error both go to Unity's OnCompleteLogin; only the success path adds a
            // "status" field holding kakaoStatus, so Unity can tell the two apart by that key.
            loginResponseHandler = new KakaoResponseHandler(getApplicationContext()) {
            	@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
					// A failure to add "status" is ignored so the login result still reaches
					// Unity.
					try {
						result.put("status", kakaoStatus);
					} catch (Exception e) {
						;
					}
					UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteLogin", result.toString());
				}

				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
					UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteLogin", result.toString());
				}
			};

			metaInfo = new ArrayList<Map<String, String>>();
			Map<String, String> metainfoAndroid = new HashMap<String, String>();
			metainfoAndroid.put("os", "android");
			metainfoAndroid.put("executeurl", "");
			metaInfo.add(metainfoAndroid);
			Map<String, String> metainfoIos = new HashMap<String, String>();
			metainfoIos.put("os", "ios");
			metainfoIos.put("executeurl", "");
			metaInfo.add(metainfoIos);
		}
	}
	
	private void printPurchase(Purchase purchase) {
		Log.d("Unity", "[IAP.printPurchase] transactionId=" + purchase.getTransactionId());
		Log.d("Unity", "[IAP.printPurchase] itemId=" + purchase.getItemId());
		Log.d("Unity", "[IAP.printPurchase] transactionIdOnMarket=" + purchase.getTransactionIdOnMarket());
		Log.d("Unity", "[IAP.printPurchase] purchaseData=" + purchase.getPurchaseData());
		Log.d("Unity", "[IAP.printPurchase] signature=" + purchase.getSignature());
	}
	
	/**
	 * Starts authorization on every resume while no tokens are held, if kakao was created in
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (kakao != null && !kakao.hasTokens()) {
			kakao.authorize(loginResponseHandler);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Passes the result to Kakao, with the shared login handler, so a login started by
		// authorize or login can finish when the Kakao activity returns.
		if (kakao != null) {
			kakao.onActivityResult(requestCode, resultCode, data, this, loginResponseHandler);
		}
	}
	
	/**
	 * Every time Kakao stores new tokens, they are forwarded to Unity as {"access_token":…,
	 * "refresh_token":…}. Any JSON error drops the message silently.
	 */
	private Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
		@Override
		public void onSetTokens(String accessToken, String refreshToken) {
			try {
				JSONObject json = new JSONObject();

				json.put("access_token", accessToken);
				json.put("refresh_token", refreshToken);

				UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteSetTokens", json.toString());
			} catch (Exception e) {
				;
			}
		}
	};
	
	/**
	 * Reverse direction of tokenListener: Unity hands saved tokens back to Kakao. Unlike the other
	 * Kakao calls, this runs on the caller's thread.
	 */
	void setTokens(String accessToken, String refreshToken) {
		if (kakao == null) return;
		kakao.setTokens(accessToken, refreshToken);
	}
    
    /**
     * Each Kakao call below returns early when kakao is null and otherwise runs on the UI thread,
     * whatever thread Unity calls from.
     */
    void login() {
    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.login(MainActivity.this, loginResponseHandler);
			}
    	});
    }
    
    void logout() {
    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.logout(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteLogout", result.toString());
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteLogout", result.toString());
					}
				});
			}
    	});
    }
    
    void unregister() {
    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.unregister(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteUnregister", result.toString());
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteUnregister", result.toString());
					}
				});
			}
    	});
    }
    
    void localUser() {
    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.localUser(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						// getString returns a number as its string form, so a numeric user_id such
						// as 12345 is stored back as "12345" before Unity sees it. If the key is
						// missing the JSONException is ignored and the result is sent as received.
						try {
							result.put("user_id", result.getString("user_id"));
						} catch (JSONException e) {
						
						}
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteLocalUser", result.toString());
						// Push setup is tied to a successful local-user fetch; the same user_id
						// string becomes the push user key and pushkakaoId.
						try {
                            initPush(result.getString("user_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteLocalUser", result.toString());
					}
				});
			}
    	});
    }
    
    void friends() {
    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.friends(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						// Both friend arrays get the same user_id-to-string rewrite as localUser,
						// entry by entry; entries that are not JSON objects are skipped.
						JSONArray array = result.optJSONArray("app_friends_info");
						for (int i = 0, len = array.length(); i < len; ++i) {
							JSONObject json = array.optJSONObject(i);
							if (json != null) {
								try {
									json.put("user_id", json.getString("user_id"));
								} catch (JSONException e) {
								
								}
							}
						}
						
						array = result.optJSONArray("friends_info");
						for (int i = 0, len = array.length(); i < len; ++i) {
							JSONObject json = array.optJSONObject(i);
							if (json != null) {
								try {
									json.put("user_id", json.getString("user_id"));
								} catch (JSONException e) {
								
								}
							}
						}
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteFriends", result.toString());
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteFriends", result.toString());
					}
				});
			}
    	});
    }
    
    void sendMessage(final String id, final String message) {
    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The false argument and metaInfo go with every message; id and message come
				// unchanged from Unity.
				kakao.sendMessage(getApplicationContext(), new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteSendMessage", result.toString());
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteSendMessage", result.toString());
					}
				}, id, false, message, metaInfo);
			}
    	});
    }
    
    void sendPaymentInfo(final float price, final String currency) {
		// Logged before the null check, so the call appears in the log even when Kakao never
		// started.
		Log.d("Unity", "sendPaymentInfo() price=" + price + " currency" + currency);

    	if (kakao == null) return;
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				kakao.sendPaymentInfo(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteSendPaymentInfo", result.toString());
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						UnityPlayer.UnitySendMessage("[Singleton] Kakao", "OnCompleteSendPaymentInfo", result.toString());
					}
				}, "google", price, currency);
			}
    	});
    }
    
    
	/**
	 * Reports IAP initialisation to Unity as {"response":…, "message":…}, with the response code
	 * as a JSON number. Any exception drops the message.
	 */
	private OnInitializeListener initializeListener = new OnInitializeListener() {
		@Override
		public void onInitialize(IAPResult result) {
			try {
		        JSONObject responseJSON = new JSONObject();
		        responseJSON.put("response", result.getResponse());
		        responseJSON.put("message", result.getMessage());
				UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnInitialize", responseJSON.toString());
			} catch (Exception e) {
			
			}
		}
    };

	/**
	 * Builds {"Response","Message","PhoneNumber","IsPurchase":"0","Purchases":[…]} and sends it to
	 * Unity's OnGetRemainTransactions. Response and transactionId are sent as strings, and
	 * receiptData is always empty. Each purchase is also kept in purchasedList so a later
	 * consumeItems can find it by transactionId.
	 */
	private OnGetRemainTransactionsListener remainListener = new OnGetRemainTransactionsListener() {
		@Override
		public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
			try {
		        JSONStringer responseJSON = new JSONStringer();
		        responseJSON.object();
		        responseJSON.key("Response").value(Integer.toString(result.getResponse()));
		        responseJSON.key("Message").value(result.getMessage());
				
				// The phone number comes from TelephonyManager.getLine1Number; any exception here
				// or later aborts the whole callback and Unity gets nothing.
				TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				responseJSON.key("PhoneNumber").value(mgr.getLine1Number());
				responseJSON.key("IsPurchase").value(Integer.toString(0));
		        responseJSON.key("Purchases").array();
				
				// Cleared even when purchases is null, in which case Unity receives an empty
				// Purchases array and nothing is left to consume.
				purchasedList.clear();
				if (purchases != null) {
					for(int i = 0; i < purchases.size(); i++) {
						Purchase purchase = purchases.get(i);
						responseJSON.object();
						responseJSON.key("transactionId").value(Long.toString(purchase.getTransactionId()));
			    		responseJSON.key("marketTID").value(purchase.getTransactionIdOnMarket());
						responseJSON.key("purchaseData").value(purchase.getPurchaseData());
						responseJSON.key("signature").value(purchase.getSignature());
						responseJSON.key("receiptData").value("");
			    		responseJSON.endObject();
						purchasedList.add(purchase);
					}
				}
				
				responseJSON.endArray();
				responseJSON.endObject();
				UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnGetRemainTransactions", responseJSON.toString());
			} catch (Exception e) {
			
			}
		}
    };
        
    /**
     * Same JSON shape as remainListener, but IsPurchase is "1" and the array holds at most the one
     * purchase, so Unity can tell a new purchase from restored ones.
     */
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
		@SuppressLint("NewApi")
		@Override
		public void onPurchase(IAPResult result, Purchase purchase) {
			try {
		        JSONStringer responseJSON = new JSONStringer();
		        responseJSON.object();
		        responseJSON.key("Response").value(Integer.toString(result.getResponse()));
		        responseJSON.key("Message").value(result.getMessage());
				
				TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				responseJSON.key("PhoneNumber").value(mgr.getLine1Number());
				responseJSON.key("IsPurchase").value(Integer.toString(1));
		        responseJSON.key("Purchases").array();
				
				// A null purchase, as on a failed purchase, still clears the list, so older
				// unconsumed purchases can no longer be matched by consumeItems.
				purchasedList.clear();
				if (purchase != null) {
					responseJSON.object();
					responseJSON.key("transactionId").value(Long.toString(purchase.getTransactionId()));
			    	responseJSON.key("marketTID").value(purchase.getTransactionIdOnMarket());
					responseJSON.key("purchaseData").value(purchase.getPurchaseData());
					responseJSON.key("signature").value(purchase.getSignature());
					responseJSON.key("receiptData").value("");
			    	responseJSON.endObject();
					purchasedList.add(purchase);
				}

				responseJSON.endArray();
				responseJSON.endObject();
				
				UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnPurchase", responseJSON.toString());
			} catch (Exception e) {
			
			}
		}
    };

    /**
     * Reports every purchase left in purchasedList by consumeItems as {"transactionId":"…"}, then
     * clears the list. The list is only cleared if building the JSON succeeded.
     */
    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
		@Override
		public void onConsumeItems(IAPResult result) {
			try {
				JSONStringer responseJSON = new JSONStringer();
				responseJSON.object();
				responseJSON.key("Response").value(Integer.toString(result.getResponse()));
				responseJSON.key("Message").value(result.getMessage());
				responseJSON.key("transactionIds").array();
				if (purchasedList != null) {
					for (int i = 0; i < purchasedList.size(); i++) {
						Purchase purchase = purchasedList.get(i);
						responseJSON.object();
						responseJSON.key("transactionId").value(Long.toString(purchase.getTransactionId()));
						responseJSON.endObject();
					}
				}
				responseJSON.endArray();
				responseJSON.endObject();
				UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnConsumeItems", responseJSON.toString());
				purchasedList.clear();
			} catch (Exception e) {
				;
			}
		}
    };

	/**
	 * The billing calls below are posted to the UI thread and pass this activity along with the
	 * listener that returns the result to Unity.
	 */
	void getRemainTransactions() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAP.getRemainTransactions(MainActivity.this, remainListener);
			}
		});
	}

	void purchase(final long transactionId, final String itemId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAP.purchase(MainActivity.this, transactionId, itemId, purchaseListener);
			}
		});
	}

	void consumeItems(final String transactionIds) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (purchasedList != null) {
					List<Purchase> list = new ArrayList<Purchase>();
					// transactionIds is a comma-separated string and each entry must parse with
					// Long.parseLong. For "101,205", only stored purchases with transactionId 101
					// or 205 are kept; ids with no stored purchase are ignored.
					String[] ids = transactionIds.split(",");
					for (int i = 0; i < purchasedList.size(); i++) {
						Purchase purchase = purchasedList.get(i);
						for (int j = 0; j < ids.length; j++) {
							if (Long.parseLong(ids[j]) == purchase.getTransactionId()) {
								list.add(purchase);
							}
						}
					}

					// The list is replaced before consuming, so consumeListener reports exactly
					// the purchases sent to IAP.consumeItems.
					purchasedList.clear();
					purchasedList.addAll(list);
					IAP.consumeItems(MainActivity.this, list, consumeListener);
				}
			}
		});
	}
	
	/**
	 * Created lazily by the first showBanner and then reused, so the banner is built and loaded at
	 * most once per activity.
	 */
	private RelativeLayout bannerLayout = null;
	
	void showBanner() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity", "showBanner()");
				// On the first call, a full-screen RelativeLayout is laid over the Unity view with
				// addContentView, and the banner is centred horizontally inside it.
				if (bannerLayout == null) {
					bannerLayout = new RelativeLayout(MainActivity.this);
					addContentView(bannerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	
		            final ZalvovanBanner banner = new ZalvovanBanner(MainActivity.this, SERVICE_CODE);
		            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
		            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					banner.setLayoutParams(layoutParams);
					bannerLayout.addView(banner);
	
					banner.setBookmarkButtonImage(R.drawable.ic_launcher, 
		            		R.drawable.bookmark_show);
		            banner.setBannerType(1);
		            banner.setBookmarkButtonType(3);
					banner.setBookmarkButtonPadding(10);
		            banner.setBannerShowTime(1);
					try {
						Log.d("Unity", "loadBanner()");
						// A failed load is only logged; the layout stays attached and later calls
						// just toggle its visibility.
						banner.loadBanner();
					} catch (Exception e) {
						Log.d("Unity", "loadBanner() Exception=" + e.getMessage());
					}
				} else {
					// Later calls only make the existing layout visible again; no new banner is
					// created or loaded.
					bannerLayout.setVisibility(View.VISIBLE);
				}
			}
    	});
	}
	
	void hideBanner() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity", "hideBanner()");
				if (bannerLayout != null) {
					// INVISIBLE hides the banner but keeps the layout attached, so showBanner can
					// reveal it again.
					bannerLayout.setVisibility(View.INVISIBLE);
				}
			}
    	});
	}
	
	
	/********************* push *******************/
	public void initPush(final String kakaoId){
    	// With no stored registration id, GCM registration is requested and the callback sends the
    	// registration and push info once isReg is true. With a stored id, both are sent right
    	// away. The all-read and device-info requests are sent on every call.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity", "initPush()");
                GCMReceiver.onReceiveRegistrationCb cb = new GCMReceiver.onReceiveRegistrationCb() {
                    @Override
                    public void onReceiveRegistration(boolean isReg) {
                        if(isReg)
                        {
                            SendPushRegistration(kakaoId);			// 서버에 GCM RegisterATionId 전송
                            SendUpdatePushInfo(kakaoId);
                        }
                    }
                };
                // Set before any request so changeAlarmPush can reuse the id.
                pushkakaoId = kakaoId;                            
                GCMReceiver.setOnReceiveRegistrationCb(cb);				//RegistrationId 전달받을 Callback 설정
                // The registration id stored by PreferenceSaver decides the path: empty means this
                // device has not registered yet.
                if(PreferenceSaver.readPushRegistrationId(MainActivity.this).equals(""))
                {
                    GCMReceiver.requestRegistGCM(MainActivity.this, SENDER);		//GCM 등록하기 

                    Log.d(TAG, "RegistPushID");
                    
                    //AlarmOn
                    PreferenceSaver.writeAlarm(MainActivity.this, "true");
			
                }
                else{
                    SendPushRegistration(kakaoId);			// 서버에 GCM RegisterATionId 전송
                    SendUpdatePushInfo(kakaoId);
                }

                SendAllReadPush();												//Push ALL READ
                SendUpdateDeviceInfo();											//서버에 단말 최신 정보 전송
            
			}
    	});
	}

	/**
	 * Turning alarms on asks GCM to register again; the callback last set by initPush, if any,
	 * then sends the registration. Turning them off sends a push-info update with pushkakaoId and
	 * then unregisters. Either way the choice is stored and echoed to Unity as
	 * {"AlarmPush":"true"} or {"AlarmPush":"false"}.
	 */
	private void changeAlarmPush(final boolean alarmOn) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity", "changeAlarmPush()");
				if(alarmOn){
	                GCMReceiver.requestRegistGCM(MainActivity.this, SENDER);      //GCM 등록하기 
	                //AlarmOn
	                PreferenceSaver.writeAlarm(MainActivity.this, "true");
					try {
						JSONObject json = new JSONObject();

						json.put("AlarmPush", "true");

						UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnChangeAlarmPush", json.toString());
					} catch (Exception e) {
						;
					}
				}else{
					// pushkakaoId is still null here if initPush has not run in this activity.
					SendUpdatePushInfo(pushkakaoId);
	                GCMReceiver.requestUnregistGCM(MainActivity.this);
	                //AlarmOff
	                PreferenceSaver.writeAlarm(MainActivity.this, "false");
					try {
						JSONObject json = new JSONObject();

						json.put("AlarmPush", "false");

						UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnChangeAlarmPush", json.toString());
					} catch (Exception e) {
						;
					}
				}
			}
    	});

	}

	/**
	 * Sends the stored alarm setting, as PreferenceSaver.readAlarm returns it, to Unity's
	 * OnGetAlarmPush.
	 */
	private void getAlarmPush() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Unity", "getAlarmPush()");
				try {
					JSONObject json = new JSONObject();

					json.put("AlarmPush", PreferenceSaver.readAlarm(MainActivity.this) );

					UnityPlayer.UnitySendMessage("[Singleton] Zalvovan", "OnGetAlarmPush", json.toString());
				} catch (Exception e) {
					;
				}
			}
		});
	}
	public static void showLog(String message)
	{
		Log.d("Unity", message);
	}
	
	/**
	 * Each response handler reads a Parcelable under the key "result" from the message data; null
	 * is logged as a connection failure, and errorCode 0 as success with its message id.
	 */
	private static Handler getRegistHandler() {
        // The no-argument Handler binds to the Looper of the thread that builds it; the Send
        // methods build these on the UI thread when called from initPush or changeAlarmPush.
        return new Handler() {
            public void handleMessage(Message msg) {
                RegisterPushInfo_Res res = msg.getData().getParcelable("result");
                if (res == null) {
                    Log.e(TAG, "connection fail");
                
                } else {
                    if (res.errorCode == 0) Log.e(TAG, "MessageID: " + res.msgId);
                    else Log.e(TAG, "errorCode: " + res.errorCode);
                
                }
            }
        };
    }
	
	/**
	 * Unlike the other handlers, a non-zero errorCode here asks GCM to register again with the
	 * given context, which re-enters the registration callback.
	 */
	private static Handler getUpdatePushHandler(final Context mainActivity) {
        return new Handler() {
            public void handleMessage(Message msg) {
                UpdatePushInfo_Res res = msg.getData().getParcelable("result");
                if (res == null) {
                    Log.e(TAG, "connection fail");
                
                } else {
                    if (res.errorCode == 0) Log.e(TAG, "MessageID: " + res.msgId);
                    else{
                    	Log.e(TAG, "errorCode: " + res.errorCode);
                    	//fail Push Request
                    	GCMReceiver.requestRegistGCM(mainActivity, SENDER);
                    }
                
                }
            }
        };
    }
	
	private static Handler getUpdateDeviceHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                UpdateMobileDeviceInfo_Res res = msg.getData().getParcelable("result");
                if (res == null) {
                    Log.e(TAG, "connection fail");
                
                } else {
                    if (res.errorCode == 0) Log.e(TAG, "MessageID: " + res.msgId);
                    else Log.e(TAG, "errorCode: " + res.errorCode);
                
                }
            }
        };
    }
	
	private static Handler getAllReadHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                AllReadPushData_Res res = msg.getData().getParcelable("result");
                if (res == null) {
                    Log.e(TAG, "connection fail");
                
                } else {
                    if (res.errorCode == 0) Log.e(TAG, "MessageID: " + res.msgId);
                    else Log.e(TAG, "errorCode: " + res.errorCode);
                
                }
            }
        };
    }
    
    /**
     * The MAC address, device key, firmware version, model, OS release and SIM operator are
     * gathered into a MobileDeviceInfo. If generateDeviceKey throws InvalidParameterException,
     * null is returned and passed on to the connector.
     */
    private MobileDeviceInfo getDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String macBase = NSP2HttpConnector.getMacAddress(context);
        String firmwareVer = tm.getDeviceSoftwareVersion();
        String device_model = Build.MODEL;
        String os_ver = Build.VERSION.RELEASE;
        String carrierCode = tm.getSimOperator();
        
        MobileDeviceInfo deviceInfo = null;
        
        try {
            String udid = NSP2HttpConnector.generateDeviceKey(context, macBase);
            deviceInfo = new MobileDeviceInfo(firmwareVer, udid, device_model, os_ver, macBase, carrierCode);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }
        
        return deviceInfo;
    }
    
    /**
     * Sends the stored GCM registration id with the device info and the Kakao user id as userKey;
     * the outcome is only logged by getRegistHandler.
     */
    public void SendPushRegistration(String kakaoId) {
        MobileDeviceInfo mobileDeviceInfo = getDeviceInfo(this);
        String pushRegistId = PreferenceSaver.readPushRegistrationId(this);
        
        PushInfo pushInfo = new PushInfo(pushRegistId, 0, SERVICE_CODE, "1.0.0");
        pushInfo.userKey = kakaoId;
        
        try {
            NSP2HttpConnector.sendPushRegistration(this, null, mobileDeviceInfo, pushInfo, getRegistHandler());
        }
        catch (com.ralnomex.zalvovan.push.exception.NullPointerException e) {
            e.printStackTrace();
        }
        catch (InvalidParameterException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The device is identified by the key generated from the MAC address instead of the full
     * device info. A non-zero error in the reply triggers GCM re-registration through
     * getUpdatePushHandler.
     */
    public void SendUpdatePushInfo(String kakaoId) {
        String macBase = NSP2HttpConnector.getMacAddress(this);
        
        try {
            String pushRegistId = PreferenceSaver.readPushRegistrationId(this);
            String udid = NSP2HttpConnector.generateDeviceKey(this, macBase);
            
            PushInfo pushInfo = new PushInfo(pushRegistId, 0, SERVICE_CODE, "1.0.0");
            pushInfo.userKey = kakaoId;
                        
            NSP2HttpConnector.sendUpdatePushInfo(this, null, udid, pushInfo, getUpdatePushHandler(this));
        }
        catch (InvalidParameterException e) {
            e.printStackTrace();
        }
        catch (com.ralnomex.zalvovan.push.exception.NullPointerException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Sends the current device details so the push server has the latest model, OS and carrier;
	 * the reply is only logged.
	 */
	public void SendUpdateDeviceInfo() {
        MobileDeviceInfo mobileDeviceInfo = getDeviceInfo(this);
        
        try {
            NSP2HttpConnector.sendUpdatePushDeviceInfo(this, null, mobileDeviceInfo, getUpdateDeviceHandler());
        }
        catch (com.ralnomex.zalvovan.push.exception.NullPointerException e) {
            e.printStackTrace();
        }
        catch (InvalidParameterException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Marks all push data for SERVICE_CODE on this device as read, using the same MAC-derived
	 * device key as SendUpdatePushInfo.
	 */
	public void SendAllReadPush() {
        String macBase = NSP2HttpConnector.getMacAddress(this);
        
        try {
            String udid = NSP2HttpConnector.generateDeviceKey(this, macBase);
            NSP2HttpConnector.sendAllReadPushData(this, null, SERVICE_CODE, udid, getAllReadHandler());
        }
        catch (InvalidParameterException e) {
            e.printStackTrace();
        }
        catch (com.ralnomex.zalvovan.push.exception.NullPointerException e) {
            e.printStackTrace();
        }
        
    }

}

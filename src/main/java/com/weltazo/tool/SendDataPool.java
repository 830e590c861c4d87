/*
 * Batches stored event rows per app id, encrypts them, uploads them and records each row's send
 * status. A handler on the main looper fires every minute and calls readyData. After a one-second
 * timer, readyData loads every app id, gathers its waiting, failed or sending rows through
 * getDataFromDatabase, and passes each batch to sendService. sendService removes duplicate
 * payloads and stamps the country and IP from LocationManager. It then serialises the batch,
 * applies substitutions, AES-encrypts it with Base64 and posts it. Response callbacks mark the
 * rows SUCCESSS or FAIL. The static pending counter and the isSending flag stop readyData from
 * starting a round while uploads are outstanding.
 */
package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.weltazo.constant.Constant;
import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.NetListener;
import com.weltazo.inf.OnSendListener;
import com.weltazo.model.PostDateModel;
import com.ilongyuan.encryption.EncryptionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SendDataPool {
	public static OnSendListener onSendListener;
	private Context context;
	private static SendDataPool mPool;
	/**
	 * Recomputed as pending > 0 after every change to pending.
	 */
	public static volatile boolean isSending;
	/**
	 * Incremented once per batch in sendService and decremented by the response callbacks or by
	 * sendService's outer catch.
	 */
	private static final AtomicInteger pending = new AtomicInteger();
	public Handler handler;
	public String roleId="unknown";

	public final int DELAYED_WHAT = 0x01;
	public final String Tag = SendDataPool.class.getSimpleName();

	public SendDataPool(Context context) {
		this.context = context;
		handQueue(context);
	}

	/**
	 * Only the first caller's context is kept; sendService casts it to Activity, so that context
	 * must be an Activity.
	 */
	public static SendDataPool getSdkCenterInit(Context context) {
		if (mPool == null) {
			mPool = new SendDataPool(context);
		}
		return mPool;
	}

	/**
	 * The lock only covers the flag check; the actual work runs later on the Timer's thread.
	 */
	public synchronized void readyData(){
		try {
			Logd.e("readyData", "readyData calling...");
			// isSending is cleared once every request that sendService started has ended.
			if (isSending) {
				Logd.d(Tag, "正在发送数据");
				return;
			}

			//提数据再发
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					ArrayList<AppIdTable> all = AppIdDAO.getAll(context);
					if (all == null) {
						return;
					}
					for (AppIdTable t : all) {
						Map<String, Object> data = getDataFromDatabase(t.getAppid());
						// An empty map means this app id has no rows to send.
						if (data.size() == 0) {
							continue;
						}
						sendService(data);
					}
				}
			}, 1000);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The HashSet drops repeated payload strings and loses order: ["a","b","a"] becomes two
	 * entries in unspecified order. The tabdata rows are untouched, so every row still gets its
	 * status updated.
	 */
	private PostDateModel removeDuplicates(Map<String,Object> data){
		PostDateModel model = (PostDateModel) data.get("postData");
		HashSet<String> set = new HashSet<>();
		set.addAll(model.getData());

		ArrayList<String> list = new ArrayList<>();
		list.addAll(set);
		model.setData(list);
		return model;
	}

	private synchronized void sendService(Map<String, Object> data) {
		try {
			if (data == null||data.size()==0) {
				Logd.e(Tag, "SendService data=null");
				return;
			}
			// Pushes the next periodic tick a full minute past this send.
			sendHandMsg();
			isSending = pending.incrementAndGet() > 0;
			//去重
			PostDateModel postModle = removeDuplicates(data);
			postModle.setCountry(LocationManager.DefaultCountryCode);
			postModle.setIp(LocationManager.DefaultIP);
			// Kept so the callbacks can update the status of exactly the rows in this batch.
			ArrayList<PostDateTable> tabdata = (ArrayList<PostDateTable>) data.get("tabdata");

			String sending = JSON.toJSONString(postModle);
			// Substitutions run on the plain JSON before encryption.
			sending = tranEncode(sending);

			Logd.e("sendData", "准备发送数据：" +sending);

			sending = EncryptionTool.aesEncryptStringWithBase64(sending,EncryptionTool.KEY,EncryptionTool.IV);
			Logd.e("sendingData: " ,  sending);
			String url = Constant.getHost()+Constant.URL_ADD_BASE64;
			final Map<String, String> params = new HashMap<>();
			params.put("data", sending);
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread via the posted Runnable; the stored context must be
					// an Activity for this cast.
					OKHttp3Helper.getInstance().post((Activity)context, url, params, new NetListener() {
						@Override
						public void onSuccess(Object object, String body) {
							try {
								JSONObject j = new JSONObject(body);
								// Only code 0 counts as success; any other code or an unparsable
								// body marks the rows FAIL, and a later round selects them again.
								if (j.getInt("code") == 0) {
									Logd.e(Tag, "数据发送成功：" + body);
									updataSendStatus(tabdata, SendType.SUCCESSS);
									isSending = pending.decrementAndGet() > 0;
									if(onSendListener!=null){
										// Reports the number of stored rows, which may exceed the
										// number of deduplicated payloads sent.
										onSendListener.onSuccess(tabdata.size());
									}
								} else {
									Logd.e(Tag, "数据发送失败：" + body);
									updataSendStatus(tabdata, SendType.FAIL);
									isSending = pending.decrementAndGet() > 0;
								}
							} catch (Exception e) {
								e.printStackTrace();
								updataSendStatus(tabdata, SendType.FAIL);
								isSending = pending.decrementAndGet() > 0;
							}
						}

						@Override
						public void onFailure(Object object, Exception e) {
							if(e!=null) {
								Logd.e(Tag, "数据发送失败：" + e);
							}
							updataSendStatus(tabdata, SendType.FAIL);
							isSending = pending.decrementAndGet() > 0;
						}
					});
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			isSending = pending.decrementAndGet() > 0;
		}

	}

	private Map<String, Object> getDataFromDatabase(final String id) {
		// SENDING is included so that rows whose earlier upload never reported back are collected
		// again.
		ArrayList<PostDateTable> datas = PostDataDAO.getAllByAppIDAndSendStatu(context, id, SendType.WAIT, SendType.FAIL,SendType.SENDING);
		Map<String, Object> mapData = new HashMap<String, Object>();
		if (datas != null && datas.size() != 0) {
			// Rows are marked before the upload so their state is recorded while the request is in
			// flight.
			updataSendStatus(datas, SendType.SENDING);
			PostDateModel data;
			ArrayList<String> d = new ArrayList<>();
			for (PostDateTable da : datas) {
				d.add(da.getData());
			}
			// Fields other than those set below come from the first row of the batch.
			data = datas.get(0).changePostDataModel();
			data.setAppId(id);
			data.setData(d);
			data.setTs(DeviceUtil.getOffsetTime());
			data.setRoleId(roleId);
			data.setDeviceId(DeviceUtil.getIMEI(context));
			data.setIdfaimei(data.getDeviceId());

			mapData.put("postData", data);
			mapData.put("tabdata", datas);
		}
		return mapData;
	}

	private void sendHandMsg() {
		handler.removeMessages(DELAYED_WHAT);
		Message message = handler.obtainMessage(DELAYED_WHAT);
		// 1000 * 60 = 60000 ms; removing first keeps only one pending tick.
		handler.sendMessageDelayed(message, 1000 * 60);
	}

	private void handQueue(Context context) {
		// Each tick calls readyData and reschedules itself, so the loop keeps running every minute
		// after the constructor's first message.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					Logd.e("tag_handler", "001 =====");
					readyData();
					sendHandMsg();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		Message message = handler.obtainMessage(DELAYED_WHAT);
		handler.sendMessageDelayed(message, 1000 * 60);
	}

	public void updataSendStatus(ArrayList<PostDateTable> datas, SendType type) {
		for (PostDateTable data : datas) {
			data.setSendType(type);
			PostDataDAO.updataSendtatu(context, data);
		}
	}

	private String tranEncode(String content) {
		for (Map.Entry<String, String> entry : VariableConfig.encodeMap.entrySet()) {
			// Each key is used as a regular expression, and keys are applied in the map's
			// iteration order.
			content = content.replaceAll(entry.getKey(), entry.getValue());
		}
		return content;
	}

}

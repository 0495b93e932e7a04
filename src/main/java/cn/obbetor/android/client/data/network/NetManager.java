/*
 * Sends one HTTP GET or POST to a given URL with a table of parameters, retries on failure, and
 * returns the response body as bytes, unzipping it when it is GZIP. Callers build it with URL,
 * parameters and request type, may adjust retries or signing, then call getData or getResult;
 * getResponseCode and getDataSize read state left by the last attempt. getData calls linkNet in a
 * loop, and each linkNet call builds a fresh HttpClient, adds common fields and a signature,
 * executes the request and decodes the body. The caller's Hashtable is filled in place, so
 * afterwards it also holds the common fields.
 */
package cn.obbetor.android.client.data.network;

import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.data.UpgradeManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.PhoneFunc;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Http网络请求类
 */
public class NetManager {
	/** 默认连接超时时间 */
	private final static int DEFAULT_TIMEOUT = 30000;
	/** 默认读取超时时间 */
	private final static int DEFAULT_READ_TIMEOUT = 30000;
	/** Host地址 */
	private String hostUrl;
	/** 请求参数 */
	private Hashtable<String, String> mParams;
	/** 网络链接状态（未连接） */
	public final short NONET = 0;
	/** 网络链接状态（http链接） */
	public static final short HTTP = 1;
	/** 网络链接状态（https链接） */
	public final short HTTPS = 2;
	/** 链接方式（默认http） */
	private int mode = HTTP;
	/** 请求的类型（get，post） */
	private String type = null;
	/** 当前Http状态码 */
	private int mHttpState;
	/** 传输的数据 */
	private byte[] mData;
	/** 是否启用超时设置 */
	private boolean isTimeout = true;

	/** 是否启用断开重连 */
	private boolean isRetry = true;
	/** 数据大小 */
	private long dataSize = 0;
	/** 重试次数 */
	private int retryTime = 1;
	/** 重试间隔 */
	private long retryDelay = 1000;

	private Logger mLogger = Logger.create("NetManager");

	/**
	 * When true, linkNet adds a "sign" parameter built from AppInfo values and the timestamp;
	 * otherwise it adds "sig" computed over the whole parameter table. Set it through setAuthSign
	 * before getData.
	 */
	private boolean AUTH_SIGN = false;




	/**
	 * Any mode other than HTTP or HTTPS falls back to HTTP, so passing 0 gives HTTP. A null sType
	 * makes linkNet send nothing and return null. bIsOutTime turns on the 30 s connect and read
	 * timeouts, and bIsRetry decides whether a failed attempt throws (so getData tries again) or
	 * yields null.
	 */
	public NetManager(String host,
                      int wMode,
                      Hashtable<String, String> params,
                      String sType,
                      boolean bIsOutTime,
                      boolean bIsRetry) {

		if (wMode != HTTP && wMode != HTTPS)
			mode = HTTP;
		else
			mode = wMode;
		hostUrl = host;
		mParams = params;
		type = sType;
		isTimeout = bIsOutTime;
		isRetry = bIsRetry;
	}

	/**
	 * HttpGet/HttpPost简单调用
	 * 
	 * @param host
	 *            url
	 * @param params
	 *            请求参数
	 * @param type
	 *            POST,GET
	 */
	public NetManager(String host, Hashtable<String, String> params, String type) {
		// Timeouts and retry are both on.
		this(host, params, type, true, true);
	}

	/**
	 * HttpGet/HttpPost简单调用
	 * 
	 * @param host
	 *            url
	 * @param params
	 *            请求参数
	 * @param sType
	 *            POST,GET
	 */
	public NetManager(String host,
                      Hashtable<String, String> params,
                      String sType,
                      boolean bIsOutTime,
                      boolean bIsRetry) {
		// Always uses HTTP mode.
		this(host, HTTP, params, sType, bIsOutTime, bIsRetry);
	}

	/**
	 * 设置重试次数和重试间隔
	 * 
	 * @param wTime
	 *            重试次数
	 * @param wDelay
	 *            重试间隔
	 */
	public void setRetry(int wTime, int wDelay) {
		// A negative count is ignored, and 0 is accepted and makes getData retry without limit.
		// The delay must be positive, so 0 keeps the previous value (1000 ms unless changed).
		if (wTime >= 0)
			retryTime = wTime;
		if (wDelay > 0)
			retryDelay = wDelay;
	}

	/**
	 * 获取返回的String类型数据
	 * 
	 * @return String
	 */
	public String getResult() {
		// Decodes with the platform default charset; gives null when no body has been stored.
		return mData == null ? null : new String(mData, 0, mData.length);
	}

	/**
	 * 获取返回的byte[]类型数据
	 * 
	 * @return byte[]
	 */
	public byte[] getData() {
		// 重试次数为0时无限重试
		boolean bAllRetry;
		// The loop works on a copy so retryTime stays intact for later calls. With retryTime 3,
		// linkNet runs at most three times, with a retryDelay sleep after each failure; with 0,
		// the loop ends only on a call that does not throw.
		int wReTryTime = retryTime;
		if (retryTime == 0)
			bAllRetry = true;
		else
			bAllRetry = false;

		// 默认断开重连
		while (bAllRetry || wReTryTime > 0) {
			// Any return from linkNet, null included, ends the loop; only an exception leads to
			// another try.
			try {
				mData = linkNet();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(retryDelay);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			wReTryTime--;
		}
		// When every attempt throws, this returns whatever mData held before the call, or null if
		// nothing was stored.
		return mData;
	}

	/**
	 * 链接网络，获取返回数据（此方法在异常时会抛出异常，为getData()方法提供相应的参数）
	 * 
	 * @return byte[]
	 */
	private byte[] linkNet() throws Exception {
		// An exception while logging the method name is swallowed, so it cannot stop the request.
		try {
			mLogger.debug("start to request " + mParams.get("method"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		InputStream oInput = null;
		HttpClient oHttpClient = null;
		try {
			HttpResponse oResponse = null;
			try {
				// Each attempt waits 100 ms before building its own client; the finally block
				// shuts that client's connection manager down.
				Thread.sleep(100);
				oHttpClient = createHttpClient();

				// 链接模式，https模式添加证书
				if (mode == HTTPS) {
					KeyStore oKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					SSLSocketFactory oSsl = new SSLSocketFactory(oKeyStore, "nopassword");
					Scheme sch = new Scheme("https", oSsl, 443);
					oHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
				}
				// Common fields are added only when a request type is set, and they overwrite any
				// entries of the same name that the caller supplied.
				if (type != null) { // 添加公共参数

					// Uses AppInfo.UDID and falls back to the IMEI from PhoneFunc when it is null
					// or empty.
					String udid = TextUtils.isEmpty(AppInfo.UDID) ? PhoneFunc.getImei() : AppInfo.UDID;
					mParams.put("appkey", String.valueOf(10000002));
					mParams.put("from", AppInfo.getChannel());
					mParams.put("udid", udid);
					mParams.put("macaddress", PhoneFunc.getMacAddress());
					mParams.put("td_appcpa_channel", AppInfo.CHANELID);
					mParams.put("ver", "3");
					mParams.put("timestamp", TimeUtils.formatNow());
					mParams.put("app_ver", UpgradeManager.getAppVersion());
					mParams.put("os", "android " + android.os.Build.VERSION.RELEASE);
					mParams.put("model", android.os.Build.MODEL);
					// The signature is computed last so it covers every field put above; sig is
					// computed from the table before sig itself is added.
					if (AUTH_SIGN)
						mParams.put("sign", AppInfo.sign(AppInfo.UDID, AppInfo.signKey(2), AppInfo.signKey(3), mParams.get("timestamp")));
					else
						mParams.put("sig", AppUtil.sign(mParams));

					// The type is matched ignoring case. Any value other than GET or POST sends
					// nothing, leaves oResponse null, and ends in a null return.
					if (type.equalsIgnoreCase("GET")) {
						// Parameters go into the query string in the form Utils.toSort gives; only
						// spaces are replaced here, each with %20.
						String urlStr = (new StringBuilder()).append(hostUrl)
								.append("?")
								.append(Utils.toSort(mParams))
								.toString()
								.replace(" ", "%20");
						HttpGet oGet = new HttpGet(urlStr);
						addProductHeader(oGet, hostUrl);

						Logger.d("NETWORK", "request:" + hostUrl);
						oGet.addHeader("device_id", AppInfo.DEVICE_ID);
						oResponse = oHttpClient.execute(oGet);
					}
					else if (type.equalsIgnoreCase("POST")) {
						HttpPost oPost = new HttpPost(hostUrl);

						addProductHeader(oPost, hostUrl);
						oPost.addHeader("device_id", AppInfo.DEVICE_ID);

						// Pairs follow Hashtable key iteration order, which has no defined
						// sequence, and are sent as a UTF-8 form body.
						ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
						if (mParams != null) {
							Iterator<String> i = mParams.keySet().iterator();
							while (i.hasNext()) {
								String key = i.next();
								pairs.add(new BasicNameValuePair(key, mParams.get(key)));
							}
						}
						UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "UTF-8");
						oPost.setEntity(p_entity);
						oResponse = oHttpClient.execute(oPost);
					}
				}
				Logger.d("NETWORK", "oResponse is null:" + (oResponse == null));
				if (oResponse != null) {
					// The status is stored before the switch, so getResponseCode reports it even
					// when no body is read or an exception follows.
					mHttpState = oResponse.getStatusLine().getStatusCode();
					Logger.d("NETWORK", "status code:" + mHttpState);
					try {
						mLogger.debug("wHttpState=" + mHttpState + ", " + mParams.get("method"));
					} catch (Exception e1) {
					}
					// A 200 reads the body, and a 404 returns null, which getData takes as done.
					// Every other code throws, and the catch below turns that into a retry or a
					// null return. A 200 without an entity falls into the 404 case and also
					// returns null.
					switch (mHttpState) {
					case HttpStatus.SC_OK: {
						HttpEntity oEntity = oResponse.getEntity();
						if (oEntity != null) {
							// HttpClient reports a negative length when the server sends none.
							dataSize = oEntity.getContentLength();

							InputStream is = oEntity.getContent();
							BufferedInputStream bis = new BufferedInputStream(is);
							// mark(2) lets reset rewind after peeking two bytes, so the chosen
							// stream still starts at byte 0.
							bis.mark(2);
							// 取前两个字节
							byte[] header = new byte[2];
							int result = bis.read(header);
							// reset输入流到开始位置
							bis.reset();
							// 判断是否是GZIP格式
							int headerData = getShort(header);
							// GZIP data begins with bytes 1f 8b. For example, bytes 0x1f and 0x8b
							// give (0x1f<<8)|0x8b = 0x1f8b, and the body is read through
							// GZIPInputStream; anything else is read as is.
							if (result != -1 && headerData == 0x1f8b) {
								mLogger.debug(" use GZIPInputStream  ");
								is = new GZIPInputStream(bis);
							} else {
								mLogger.debug(" not use GZIPInputStream");
								is = bis;
							}

							// The whole body is read into memory before the finally block shuts
							// the client down.
							return Utils.readBtyeStream(is, 0);
						}
					}
						;
					case HttpStatus.SC_NOT_FOUND: {
						return null;
					}
					default:
						throw new Exception("Http error. " + mHttpState);
					}
				}
				else
					return null;

			} catch (Exception e) {
				Logger.d("NETWORK", "e:" + e.toString());

				e.printStackTrace();
				// With isRetry the failure is rethrown so getData tries again; without it this
				// returns null and getData stops after this attempt.
				if (isRetry)
					throw new Exception("Net error." + e.getMessage());
				else
					return null;
			}
		} finally {
			if (oHttpClient != null)
				oHttpClient.getConnectionManager().shutdown();
			if (oInput != null) {
				try {
					oInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 获取当前返回码
	 * 
	 * @return 返回码
	 */
	public int getResponseCode() {
		// Last status code received. It keeps the value from an earlier attempt or call when the
		// latest attempt got no response.
		return mHttpState;
	}

	/**
	 * Content length from the last 200 response that had an entity; 0 until then.
	 */
	public long getDataSize() {
		return dataSize;
	}

	/**
	 * 通过设置好的参数创建HttpClient对象
	 * 
	 * @return DefaultHttpClient
	 */
	private HttpClient createHttpClient() {
		// Settings are made on the same params instance the client was built with.
		HttpParams params = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(params);

		// 此处只实现了utf-8
		params.setParameter("charset", "UTF-8");

		// 设置超时
		if (isTimeout) {
			// HttpConnectionParams类的setConnectionTimeout是设置建立连接的超时时间
			HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
			// HttpConnectionParams类的setSoTimeout是设置获取数据的连接超时时间
			HttpConnectionParams.setSoTimeout(params, DEFAULT_READ_TIMEOUT);
		}

		// 设置协议版本及编码
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Form bodies name UTF-8 through UrlEncodedFormEntity.
		HttpProtocolParams.setContentCharset(params, "US-ASCII");
		// Requests with a body first send Expect: 100-continue.
		HttpProtocolParams.setUseExpectContinue(params, true);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));

		return httpClient;
	}

	/**
	 * Joins two bytes big-endian, masking only the low byte. A first byte of 0x80 or above gives a
	 * negative result, which never equals 0x1f8b.
	 */
	private int getShort(byte[] data) {
		return (data[0] << 8) | (data[1] & 0xff);
	}

	public void setAuthSign(boolean auth_sign) {
		AUTH_SIGN = auth_sign;
	}

	/**
	 * Adds an explicit Host header only when the URL matches one fixed string exactly; any other
	 * URL leaves the request unchanged.
	 */
	private void addProductHeader(final HttpRequestBase req, final String url) {

		if ("http://203.0.113.10/rest/".equals(url)) {
			req.addHeader("Host", "api.example");
		}
	}

}

/*
 * Estimates download speed in bytes per second by fetching each site of one list four times on a
 * background thread. runSpeedTest picks the list with CommonUtils.isChinaRegion, so context must
 * be set before start. After every fetch, a what=2 message carries a running estimate to the
 * Handler. At the end, a what=1 message carries the final average and a SpeedTestFinishedEvent is
 * posted. The handler writes each value into the static speed and the instance speed2 and posts a
 * FloatBox and a SpeedUpdateEvent. Failed or zero-time fetches are stored as 0, and averageNonZero
 * leaves them out of every average.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hi.security.application.SecurityApplication;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkSpeedTester {
	public Context context;
	/**
	 * Last reported value, shared by all testers; speed2 holds the same value for this tester
	 * only.
	 */
	public static float speed;
	public float speed2;
	// Setting: the two site lists, chosen by CommonUtils.isChinaRegion; runs point both at a
	// local server with -Dwifi.speed.sites=url1,url2,..., tests set the fields
	public static String[] domesticUrls = new String[]{
		"http://www.qq.com",
		"http://news.163.com/",
		"http://www.jd.com",
		"http://www.sina.com.cn/",
		"https://www.taobao.com/"
};

	public static String[] foreignUrls = new String[]{
		"https://www.yahoo.com",
		"https://www.msn.com",
		"http://www.cnn.com",
		"http://www.amazon.com",
		"http://www.walmart.com"
};
	static {
		String sites = System.getProperty("wifi.speed.sites");
		if (sites != null) {
			// One setting replaces both lists, so the region check then makes no difference.
			domesticUrls = foreignUrls = sites.split(",");
		}
	}
	 /**
	  * Created without a Looper, so it is bound to the thread that constructs the tester, and
	  * worker-thread messages are handled there. Cases 1 and 2 both update both fields; only the
	  * order of the two bus events differs.
	  */
	 private Handler handler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {
	            switch (msg.what) {  
	            case 1:  
	               setStaticSpeed((Float)msg.obj);
	               setSpeed((Float)msg.obj);
	                break;  
	            case 2:
	            	setSpeed((Float)msg.obj);
	            	setStaticSpeed((Float)msg.obj);
	            	break;
	            }  
	            super.handleMessage(msg);  
	        }  
	   }; 
	public void start(){
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				runSpeedTest();				
			}
		});
		t.start();
	}
	public void runSpeedTest() {
		String[] urlArray = null;
		if (CommonUtils.isChinaRegion(context)) {
			urlArray = domesticUrls;
		} else {
			urlArray = foreignUrls;
		}
		float[] networkSpeedArray = new float[urlArray.length];
		for (int i = 0; i < urlArray.length; i++) {//多个网址循环
			float[] singleNetworkSpeedArray = new float[4];//经过4个刷新值取平均得一个网址的上网速度
			for(int j=0; j<singleNetworkSpeedArray.length; j++){//循环4次刷新测试
				// The timestamp query makes each of the four requests a distinct URL, so a cached
				// reply is not reused.
				long deltaTimeAndLength[] = measureDownload(urlArray[i] + "?t=" + System.currentTimeMillis());
				if (deltaTimeAndLength == null) {
					singleNetworkSpeedArray[j] = 0;
					Log.d("speed_test", "deltaTimeAndLength == null");
				} else {
					BigDecimal bigLength = new BigDecimal(deltaTimeAndLength[1]);//下载长度
					BigDecimal bigTime = new BigDecimal(deltaTimeAndLength[0]);//下载时间
					BigDecimal nanosPerSecond = new BigDecimal(1000000000);
					//0除问题
					if(deltaTimeAndLength[0] != 0){
						singleNetworkSpeedArray[j] = bigLength.multiply(nanosPerSecond).divide(bigTime, 5).floatValue();
					}
					Log.d("speed_test", "singleSpeed=" + singleNetworkSpeedArray[j]);
				}
				Message progressMessage = new Message();
				// The progress value is half the average of the finished sites plus half the
				// current site's average so far. E.g. finished 100000 and current 60000 give
				// 80000. During the first site, the finished part is 0, so the value is half the
				// current speed.
				float finishedAverage = averageNonZero(networkSpeedArray, i);
				float currentAverage = averageNonZero(singleNetworkSpeedArray, j + 1);
				Log.d("speed_test", "singleSpeed=" + singleNetworkSpeedArray[j]);
				progressMessage.what = 2;
				progressMessage.obj = (finishedAverage / 2 + currentAverage/2);
				handler.sendMessage(progressMessage);
			}
			
			//设置一个网址的速度
			//将一个网址内刷新值去0后再取平均
			networkSpeedArray[i] = averageNonZero(singleNetworkSpeedArray, singleNetworkSpeedArray.length);
			Log.d("speed_test", "singleNetworkSpeed="+ networkSpeedArray[i]);
		}
		//最终网络速度
		float netSpeedShow = averageNonZero(networkSpeedArray, networkSpeedArray.length);
		Log.d("speed_test", "networkSpeed=" + netSpeedShow);
		Message message = new Message();
		message.what = 1;
		message.obj = netSpeedShow;
		handler.sendMessage(message);
		SecurityApplication.getEventBus().post(new SpeedTestFinishedEvent());
	}
	/**
	 * @param urlStr 访问的URL
	 * @return 0：下载时间(纳秒)；1：下载长度
	 */
	private long[] measureDownload(String urlStr) {
		HttpURLConnection conn = null;
	    InputStream is = null;
	    int endFileLen = 0;
	    byte[] data = new byte[1024];
	    try {
	        URL url = new URL(urlStr);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
	        // Only a 200 reply is timed. Any other code or an exception returns null, which the
	        // caller records as 0.
	        if(conn.getResponseCode() == 200){
		        is = conn.getInputStream();
		       
		        // Timing starts after the response headers arrive, so only reading the body is
		        // measured, not connecting.
		        long startTime = System.nanoTime();
		        while (is != null) {
		        	int len = is.read(data);
					if (len <= 0) {
		                break;
		            }
					endFileLen += len;
				}
				long deltaTime = System.nanoTime() - startTime;
		        Log.d("speed_test", "speed_test=" + deltaTime + ", endFileLen=" + endFileLen);
				long deltaTimeAndLength[] = new long[2];
				deltaTimeAndLength[0] = deltaTime;
				deltaTimeAndLength[1] = endFileLen;
		        return deltaTimeAndLength;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	
	/**
	 * Averages the first num entries and skips non-positive ones; num is capped at the array
	 * length. E.g. {100, 0, 300, 0} with num 4 gives 400 / 2 = 200. If every entry is 0, or num is
	 * 0, the result is 0.
	 */
	private float averageNonZero(float[] a, int num) {
        // 计算速度，去除测量为0的项
        num = Math.min(a.length, num);
        float speed = 0f;
        int correctNum = num;
        for (int i = 0; i < num; i++) {
            if (a[i] > 0f)
                speed += a[i];
            else
                correctNum--;
        }
        if (correctNum > 0)
            speed /= correctNum;
        else
            speed = 0f;

        return speed;
    }
	public float setSpeed(float speed){
		speed2 = speed;
		SecurityApplication.getEventBus().post(new FloatBox(speed2));
		return speed2;
	}
	public float setStaticSpeed(float speedStatic){
		speed = speedStatic;
		SecurityApplication.getEventBus().post(new SpeedUpdateEvent());
		return speed;
	}
	
}

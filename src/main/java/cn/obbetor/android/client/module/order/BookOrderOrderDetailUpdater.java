/*
 * Keeps one poller per booking and driver pair, and each poller pushes fresh order details to the
 * listener. Starting a poller fetches at once and launches a thread that wakes every second. While
 * the screen is on and the app is in the foreground, that thread posts a tick through the
 * application object. Each tick counts pollingNext down and fetches again when it reaches zero.
 * Each reply resets the countdown to the server's next value, or to 5 after a failure. The items
 * list and itemMap hold the same objects, so every add or remove changes both.
 */
package cn.obbetor.android.client.module.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.order.DriverPositionResponse;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.util.BackgroundUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.HashMap;

// 接单后轮询有效订单详情
public class BookOrderOrderDetailUpdater {
	
	private static Logger logger = Logger.create(BookOrderOrderDetailUpdater.class.getSimpleName());

	private BookOrderOrderDetailUpdaterListener listener;
	public BookOrderOrderDetailUpdaterListener getListener() {
		return listener;
	}
	public void setListener(BookOrderOrderDetailUpdaterListener listener) {
		this.listener = listener;
	}

	/**
	 * The list is walked by refreshNow and removeAllOrder, while the map finds an item by its key
	 * to block duplicates.
	 */
	private ArrayList<BookOrderOrderDetailUpdateItem> items = new ArrayList<BookOrderOrderDetailUpdateItem>();
	
	private HashMap<String, BookOrderOrderDetailUpdateItem> itemMap = new HashMap<String, BookOrderOrderDetailUpdateItem>();
	
    // add a order and start updating its details
	public void addOrder(String bookingId, String driverId, String orderId) {
		logger.debug("addOrder,bookingId:" + bookingId + ",driverId:" + driverId);
		// For example, bookingId "B1" and driverId "7" give the key "B1-7". orderId is not part of
		// the key, so adding the same pair again with another orderId is ignored.
		String key = bookingId + "-" + driverId;
		if (!itemMap.containsKey(key)) {
			BookOrderOrderDetailUpdateItem item = new BookOrderOrderDetailUpdateItem();
			item.bookingId = bookingId;
      item.driverId = driverId;
      item.orderId = orderId;
			item.start();
			items.add(item);
			itemMap.put(key, item);
		}
	}
	
	// remove a order and stop updating it
	public void removeOrder(String bookingId, String driverId) {
		logger.info("removeOrder,bookingId:" + bookingId + ",driverId:" + driverId);
		String key = bookingId + "-" + driverId;
		if (itemMap.containsKey(key)) {
			BookOrderOrderDetailUpdateItem item = itemMap.get(key);
			item.stop();
			items.remove(item);
			itemMap.remove(key);
		}
	}
	
	// refresh now
	public void refreshNow() {
    // A stop followed by a start resets the countdown to 10, fetches at once and replaces the
    // ticking thread.
    for (BookOrderOrderDetailUpdateItem aItem :items) {
      aItem.stop();
      aItem.start();
    }
	}

	// remove all items, stop all polling
	public void removeAllOrder() {
		logger.info("removeAllOrder");
		for (BookOrderOrderDetailUpdateItem aItem : items) {
			aItem.stop();
		}
		// The maps are cleared only after every item is stopped, so a later addOrder for the same
		// key builds a new poller.
		itemMap.clear();
		items.clear();
	}
	

    private class BookOrderOrderDetailUpdateItem {
		String bookingId;
		String driverId;
		String orderId;
		AsyncTask task;
		int pollingNext;
		RunLoopThread runLoopThread;
		public void start() {
		  // The second fetch comes after 10 ticks, unless a reply arrives first and overwrites the
		  // countdown.
		  pollingNext = 10;
		  doUpdate();
		  startTimer();
		}
		public void stop() {
	        endTimer();
	        endTask();
		}
      private void startTimer() {
    	  // Ending any old thread first keeps a repeated start from leaving two threads ticking
    	  // the same countdown.
    	  endTimer();
    	  runLoopThread = new RunLoopThread();
    	  runLoopThread.start();
      }
      private void endTimer() {
    	  if (runLoopThread != null) {
    		  // The flag must be cleared before the interrupt. The interrupt wakes sleep, but the
    		  // caught exception clears the interrupt status, so the loop exits only because the
    		  // flag is false. The flag also makes ticks that were already posted skip onTimer.
    		  runLoopThread.setRunning(false);
    		  runLoopThread.interrupt();
    		  runLoopThread = null;
    	  }
      }
      // called once per second on the main thread
      private void onTimer() {
		  // Trace from 2: the first tick finds 2 and leaves 1, the second leaves 0, and the third
		  // fetches and leaves -1. Below zero the count never hits 0 again, so no second fetch
		  // starts until onUpdateFinished sets a new value.
		  if(pollingNext == 0) {
			  doUpdate();
		  }
		  pollingNext--;
      }
      // 多线程运行
      private class RunLoopThread extends Thread {
    	  private boolean isRunning = true;
		public boolean isRunning() {
			return isRunning;
		}
		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		public void run() {
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(isRunning()){
						onTimer();    	
					}
				}
			};
			while (!isInterrupted() && isRunning()) {
				try {
					Thread.sleep(1000);
					// 屏幕点亮而且程序是当前的应用程序的时候才去执行逻辑
					PowerManager pm = (PowerManager) EDJApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
					// Ticks that come while the screen is off or the app is in the background are
					// dropped, not queued, so the countdown pauses.
					if(pm.isScreenOn()&&BackgroundUtils.getInstance().isAppOnForeground()){
						EDJApp.getInstance().post( runnable );	 
					}
				} catch (InterruptedException e) {	
				}
			}
		}
      }
    // from server
      private void doUpdate() {
    	  logger.info("doUpdate,bookingId:" + bookingId + ",driverId:" + driverId);
    	  // The handle is kept so that endTask can cancel a request that is still in flight. The
    	  // callback ignores code and message and passes only the response on.
    	  task = NetOrder.getOrderDriverInfo(UserStatusManager.getToken(), bookingId, driverId, orderId,
    			  new Action3<Integer, DriverPositionResponse, String>() {

    				  @Override
    				  public void run(Integer code, DriverPositionResponse t, String message) {
    					  onUpdateFinished(t);
    				  }
    			  });
      }
      private void onUpdateFinished(DriverPositionResponse responseInfo) {
    	  if (responseInfo != null) {
    		  if (Logger.isLoggerEnable()) {
    			  logger.info("update finished:" + responseInfo.toString());    			  
    		  }
    		  // The server's next value becomes the number of foreground ticks to wait before the
    		  // next fetch.
    		  pollingNext = responseInfo.getNext();
     		  responseInfo.getPollingCount();
     		  if (listener != null) {
    			  listener.OrderDidUpdate(bookingId, driverId, responseInfo.getOrderInfo());
    		  }
     	  } else {
    		  logger.info("update failed");
    		  // After a failure the countdown restarts at 5, so the retry fires on the sixth tick.
    		  pollingNext = 5;
    	  }
    	  task = null;
      }
      private void endTask() {
    	  if (task != null) {
        	  task.cancel(true);
        	  task = null;      		  
    	  }
      }
    };
    /**
     * Receives the pair and its order info after each successful reply.
     */
    public interface BookOrderOrderDetailUpdaterListener {
    	public void OrderDidUpdate(String bookingId, String driverId, OrderDetailInfo info);
    }
}

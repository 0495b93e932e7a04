package cn.obbetor.android.client.module.order;

import android.os.AsyncTask;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.order.OrderPollingResponse;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;

public class BookOrderPoller {
	
	private static Logger logger = Logger.create(BookOrderPoller.class.getSimpleName());

	private ArrayList<String> allBookingIds = new ArrayList<String>();
	public ArrayList<String> getAllBookingIds() {
		return allBookingIds;
	}

    public ArrayList<BookOrderPollItem> items = new ArrayList<BookOrderPollItem>();

	private BookOrderPollerListener listener;
	public BookOrderPollerListener getListener() {
		return listener;
	}
	public void setListener(BookOrderPollerListener listener) {
		this.listener = listener;
	}

	public void refreshData(String bookingId){
		for(BookOrderPollItem item: items){
			// This match is case-sensitive, unlike the lookups below, which ignore case.
			if(item.bookingId.equals(bookingId)){
				item.doPoll();
			}
		}
	}
	
	//add order booking to orderlist
	public void addOrderBooking(String bookingId, String bookingType) {
		logger.info("addOrderBooking,bookingId:" + bookingId + ",bookingType:" + bookingType);
        // Nothing prevents duplicates. Adding the same id twice starts two pollers, and
        // removeOrderBooking drops only the first id and the first matching item.
        allBookingIds.add(bookingId);
        BookOrderPollItem item = new BookOrderPollItem();
        item.bookingId = bookingId;
        item.bookingType = bookingType;
        item.start();
        items.add(item);        
	}
	
	// remove a order from order booking list
	public void removeOrderBooking(String bookingId) {
		logger.info("removeOrderBooking:" + bookingId);
		allBookingIds.remove(bookingId);
		BookOrderPollItem item = getItemByBookingId(bookingId);
		if (item != null) {
			item.stop();
			items.remove(item);
		}
	}

	// stop and remove all bookings
	public void removeAll() {
		for (BookOrderPollItem aItem : items) {
			aItem.stop();
		}
		items.clear();
		allBookingIds.clear();
	}
	
	// check whether the booking id is still in polling queue
	public boolean isPollingBooking(String bookingId) {
		for (BookOrderPollItem aItem : items) {
			if (aItem.bookingId.equalsIgnoreCase(bookingId)) {
				return true;
			}
		}
		return false;
	}
	
	// get item by booking id
	private BookOrderPollItem getItemByBookingId(String bookingId) {
		for (BookOrderPollItem item : items) {
			if (item.bookingId.equalsIgnoreCase(bookingId)) {
				return item;
			}
		}
		return null;
	}
	
	private class BookOrderPollItem {
		String bookingId;
		String bookingType;
		RunLoopThread runLoopThread;
		private AsyncTask task;
		int pollingCount;	// polling count
		int pollingNext;	// time to next poll, second
		int pollingTimeout;	// time to timeout, second
		public void start() {
		   pollInit();
		}
		public void stop() {
	        endTimer();
	        endTask();
		}
		private void pollInit() {
			logger.info("pollInit");
			// The timer starts only when this first response arrives, so no ticks count before
			// then.
			task = NetOrder.pollingOrder(UserStatusManager.getToken(), bookingId, bookingType, 1,
					new Action3<Integer, OrderPollingResponse, String>() {

						@Override
						public void run(Integer code, OrderPollingResponse t, String message) {
							onPollInitFinish(t);
							task = null;
						}
					});
		}
		private void onPollInitFinish(OrderPollingResponse info) {
			if (info != null) {
				if (Logger.isLoggerEnable()) {
					logger.info("pollInit finished:" + info.toString());    			  
				}
			  pollingCount = info.getPollingCount();
			  pollingNext = info.getNext();
			  pollingTimeout = info.getTimeout();
			  startTimer();
			  handlePollResponse(info);
			} else {
				logger.info("pollInit failed");
	            // With no server answer, it polls every 10 seconds and times out after 90.
	            pollingCount = 1;
				pollingNext = 10;
				pollingTimeout = 90;
				startTimer();
			}
		}
		private void startTimer() {
			endTimer();
			runLoopThread = new RunLoopThread();
			runLoopThread.start();
		}
		private void endTimer() {
			if (runLoopThread != null) {
				runLoopThread.setRunning(false);
				runLoopThread.interrupt();
				runLoopThread = null;
			}
		}
		// 1 second
		private void onTimer() {
			  // At timeout 0 a poll is forced whatever pollingNext is. The count then drops to -1
			  // before the response arrives, so a still-waiting state (0) ends as a timeout in
			  // handlePollResponse.
			  if (pollingTimeout == 0) {
				  doPoll();
			  } 
			  else if(pollingNext == 0){
				  doPoll();
			  }
			  pollingNext--;
			  pollingTimeout--;
		}
		public void doPoll() {
			// Cancelling first keeps refreshData and the timer from having two requests
			// outstanding.
			endTask();
			task = NetOrder.pollingOrder(UserStatusManager.getToken(), bookingId, bookingType, 1,
					new Action3<Integer, OrderPollingResponse, String>() {

						@Override
						public void run(Integer code, OrderPollingResponse t, String message) {
							task = null;
							if (t != null) {
								pollingNext = t.getNext();
								pollingCount = t.getPollingCount();
								handlePollResponse(t);
							} else {
								pollingNext = 5;
							}
						}
					});
		}
		// handle poll response
		private void handlePollResponse(OrderPollingResponse responseInfo) {
			// States 2 and 1 end polling as accepted or refused. State 0 keeps polling until the
			// timeout has passed. Any other value is ignored and polling continues.
			if(responseInfo.getPollingState()==0){
				if(Logger.isLoggerEnable())
				{
					logger.info("update finished:" + responseInfo.toString());    			  
			    }
				if(pollingTimeout<0){
					stop();
					if(getListener()!=null){
						logger.info("notify timeout, " + bookingId);
						getListener().orderBookingTimeout(bookingId);
					}
				}
			}
			else if(responseInfo.getPollingState()==2){
				// stop() runs before the listener is called, so the listener can remove the
				// booking without another tick firing.
				stop();
				if(getListener()!=null){
					logger.info("notify accept, " + bookingId);
					getListener().orderBookingAccept(bookingId);
				}
			}
			else if(responseInfo.getPollingState()==1){
				stop();
				if(getListener()!=null){
					logger.info("notify refused, " + bookingId);
					getListener().orderBookingRefused(bookingId);
				}
			}
		}
		private void endTask() {
			if (task != null) {
				task.cancel(true);
				task = null;     		  
			}
		}
		private class RunLoopThread extends Thread {
			private boolean isRunning = true;
			public boolean isRunning() {
				return isRunning;
			}
			public void setRunning(boolean isRunning) {
				this.isRunning = isRunning;
			}
			public void run() {
				// isRunning is checked again on the main thread so a tick queued before stop()
				// does nothing.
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
						// Unlike the detail updater, ticks keep coming with the screen off or the
						// app in the background, so the timeout keeps counting.
						EDJApp.getInstance().post( runnable );	 	
					} catch (InterruptedException e) {	
					}
				}
			}
		}
	};

    public interface BookOrderPollerListener {
	   public void orderBookingAccept(String bookingId);
	   public void orderBookingRefused(String bookingId);
	   public void orderBookingTimeout(String bookingId);	
   }

	
	
}

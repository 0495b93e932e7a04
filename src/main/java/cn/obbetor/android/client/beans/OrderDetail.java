/*
 * Wraps one DriverInfo with an online-payment flag. It serializes because DriverInfo is
 * Serializable too.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

public class OrderDetail  implements Serializable {
	
	private static final long serialVersionUID = 5507864354409515401L;

	// 司机信息
		private DriverInfo driver;
		
		//是否在线支付
		public Boolean isPayOnLine;


		/**
		 * isPayOnLine starts false; the driver is stored as passed, null included.
		 */
		public OrderDetail(DriverInfo driver) {
			this.driver = driver;
			this.isPayOnLine = false;
		}

		public DriverInfo getDriver() {
			return driver;
		}

		public void setDriver(DriverInfo driver) {
			this.driver = driver;
		}
		
		
}

/*
 * Maps booking types to the string codes that identify them.
 */
package cn.obbetor.android.client.module.order;

public enum OrderBookingType {
	ServiceCall("0"), Single("01001"), Change("01002"), Multi("01003"), FifteenMin("01006");
	private String value;

	private OrderBookingType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Codes are compared without regard to case. Any code that matches none of the five, such as
	 * "01004", falls back to Multi. A null code throws a NullPointerException.
	 */
	public static OrderBookingType valueFromString(String code) {
		if (code.equalsIgnoreCase(OrderBookingType.FifteenMin.getValue())) {
			return FifteenMin;
		}
		else if (code.equalsIgnoreCase(OrderBookingType.Multi.getValue())) {
			return Multi;
		}
		else if (code.equalsIgnoreCase(OrderBookingType.Single.getValue())) {
			return Single;
		}
		else if (code.equalsIgnoreCase(OrderBookingType.Change.getValue())) {
			return Change;
		}
		else if (code.equalsIgnoreCase(OrderBookingType.ServiceCall.getValue())) {
			return ServiceCall;
		}

		//default
		return Multi;
	}
}

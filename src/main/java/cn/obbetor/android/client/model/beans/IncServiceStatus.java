/*
 * Two driver availability flags, thousand-club and hundred-accept, both false until set; only
 * plain setters and getters, with no other logic.
 */
package cn.obbetor.android.client.model.beans;

public class IncServiceStatus {

	/**
	 * 是否为千人俱乐部可用司机
	 */
	private boolean isThousanClubAvailable;
	/**
	 * 是否为百代接单可用司机
	 */
	private boolean isHundredAcceptAvailable;

	public void setThousanClubAvailable(boolean isAvailable) {
		this.isThousanClubAvailable = isAvailable;
	}

	public void setHundredAcceptAvailable(boolean isAvailable) {
		this.isHundredAcceptAvailable = isAvailable;
	}

	public boolean isThousanClubAvailable() {
		return isThousanClubAvailable;
	}

	public boolean isHundredAcceptAvailable() {

		return isHundredAcceptAvailable;

	}

}

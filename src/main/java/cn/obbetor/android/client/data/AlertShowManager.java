/*
 * Process-wide singleton holding one flag: after a force-update alert is marked shown,
 * canShowActiveAlert returns false until the flag is cleared.
 */
package cn.obbetor.android.client.data;

public class AlertShowManager {
	private static AlertShowManager ourInstance = new AlertShowManager();

	public static AlertShowManager getInstance() {
		return ourInstance;
	}

	private AlertShowManager() {
	}

    private boolean isShowedForceUpdateAlert = false;

    public void setShowedForceUpdateAlert(boolean isShowedForceUpdateAlert){
        this.isShowedForceUpdateAlert = isShowedForceUpdateAlert;
    }


    public boolean canShowActiveAlert(){

        return !isShowedForceUpdateAlert;
    }

}

package cn.obbetor.android.client.beans;

/**
 * Holds an upgrade check result: whether an update exists, whether it is forced, and the version,
 * download address and texts.
 */
public class UpgradeInfo {

	public boolean upgrade;// 是否需要可以更新
	public boolean isForced;// 是否需要强行更新
	public String newVersion;// 服务端版本中最新版本号
	public String downloadUrl;// 更新下载地址
	public String desc;
	public String force_desc;// 强制更新说明

}

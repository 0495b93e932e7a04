/*
 * Constants for offline push setup. OfflinePushTokenManager passes pushChannelIdOne, Two, Zero,
 * Six or Five as the channel ID in V2TIMOfflinePushConfig, depending on which PushUtil device
 * check matches.
 */
package cn.obbetor.android.client.tim;

public class PushConfig {


  public final static long pushChannelIdOne = 12687L;
  public final static String appIdOne = "YOUR_APP_ID_ONE";


  public final static long pushChannelIdTwo = 12688L;
  public final static String appKeyTwo = "YOUR_APP_KEY_TWO";
  public final static String appIdTwo = "YOUR_APP_ID_TWO";


  /**
   * Channel 0 is what a device matching the generic push check registers with.
   */
  public final static long pushChannelIdZero = 0L;
  public final static String appTokenEmpty = "";
  public final static String appSecretEmpty = "";

  public final static long pushChannelIdFive = 12690L;
  public final static String appIdFour = "YOUR_APP_ID_FOUR";
  public final static String appKeyFour = "YOUR_APP_KEY_FOUR";

  public final static long pushChannelIdSix = 12691L;
  public final static String appIdThree = "YOUR_APP_ID_THREE";
  public final static String appKeyThree = "YOUR_APP_KEY_THREE";
  public final static String appSecretThree = "YOUR_APP_SECRET_THREE";

}

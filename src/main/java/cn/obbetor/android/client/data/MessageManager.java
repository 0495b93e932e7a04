/*
 * Fetches the logged-in user's message list and records the first message with state 0 as the last
 * unread message, or clears that record when none has that state. It also sends a state change for
 * one message and relays the reply to a callback. One lazily created instance is shared through
 * getInstance.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.data.network.NetMessageList;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;

public class MessageManager {

	private static MessageManager instance = null;

	public static MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}



	public void getMessageList() 
	{
		// Without a login nothing is requested, and the stored unread record is left as it is.
		if (UserStatusManager.isLogin()) 
		{
			NetMessageList.getMessageList(UserStatusManager.getToken(),
					new Action3<Integer,ArrayList<MessageListInfo>,String>() {
						@Override
						public void run(Integer state, ArrayList<MessageListInfo> messagelist,String errMessage) 
						{
							if (state == 0) 
							{
								try 
								{
									Boolean isHasUnReadMessage = false;
									for (MessageListInfo messageInfo :  messagelist) 
									{
										if (messageInfo.messgae_state == 0)
										{
											UserStatusManager.setLastUnReadMessageInfo(messageInfo);
											isHasUnReadMessage = true;
											break;
										}
									}
									if (!isHasUnReadMessage)
									{
										UserStatusManager.setLastUnReadMessageInfo((MessageListInfo)null);
									}
									
									return;
									

								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}

						}
					});
		} 
	}
		
	public void changeMessageInfoState(String messageId, final Action2<Integer,String> callback)
	{
		if (messageId != null)
		{
			// A null messageId skips the request, so the callback is never run. Otherwise the
			// state sent is "1".
			NetMessageList.messageChangestate(UserStatusManager.getToken(), messageId, "1", new Action2<Integer,String>() {
				@Override
				public void run(Integer state, String errMessage) 
				{
					callback.run(state,errMessage);
				}

			});
		}
	}
}

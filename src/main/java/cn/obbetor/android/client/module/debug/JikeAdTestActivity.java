/*
 * Debug screen that drives the messaging SDK's friendship and chat APIs with a user id typed into
 * one text field. Three buttons read that field at click time. One sends a friend request and
 * turns the returned result code into a toast, one deletes that id from the friend list, and one
 * opens the chat screen for it. Nothing checks the field, so whatever text it holds, empty text
 * included, goes to the SDK as the id.
 */
package cn.obbetor.android.client.module.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.im.ChatActivity;

import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class JikeAdTestActivity extends Activity {

    private EditText userIdEdit;
    private Button addFriendButton;
    private Button removeFriendButton;
    private Button enterChatButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_so);
        // Only the text field is kept; the three buttons are looked up once for their listeners
        // and never stored.
        userIdEdit = findViewById(R.id.id_user_id);
        findViewById(R.id.id_btn_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read on each click, so an edit to the field applies to the next
                // request.
                String id = userIdEdit.getText().toString();
                V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(id);
                application.setAddWording("hello 王小明");
                application.setAddSource("android");
                V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        Logger.d("TUIKit", " >>> 添加好友成功", new Object[0]);
                        // onSuccess means the SDK returned a result, and the outcome is in its
                        // code. Each listed code gets its own message, and any other code is shown
                        // with its info text in a long toast.
                        switch (v2TIMFriendOperationResult.getResultCode()) {
                            case 0:
                                ToastUtil.toastShortMessage("成功");
                                break;

                            case 30539:
                                ToastUtil.toastShortMessage("等待好友审核同意");
                                break;

                            case 30516:
                                ToastUtil.toastShortMessage("对方已禁止加好友");
                                break;

                            case 30515:
                                ToastUtil.toastShortMessage("被加好友在自己的黑名单中");
                                break;

                            case 30525:
                                ToastUtil.toastShortMessage("您已被被对方设置为黑名单");
                                break;

                            case 30014:
                                ToastUtil.toastShortMessage("对方的好友数已达系统上限");
                                break;

                            case 30010:
                                ToastUtil.toastShortMessage("您的好友数已达系统上限");
                                break;

                            case 30001:
                                // Code 30001 is split by resultInfo. Only this exact info string
                                // gets the already-a-friend message; any other info under the code
                                // falls through to the friend-limit message.
                                if (TextUtils.equals(v2TIMFriendOperationResult.getResultInfo(), "Err_SNS_FriendAdd_Friend_Exist")) {
                                    ToastUtil.toastShortMessage("对方已是您的好友");
                                    break;
                                }
                                ToastUtil.toastShortMessage("您的好友数已达系统上限");
                                break;

                            default:
                                ToastUtil.toastLongMessage(v2TIMFriendOperationResult.getResultCode() + " " + v2TIMFriendOperationResult.getResultInfo());
                                break;
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Failures of the add request are only logged, with no toast, unlike the
                        // delete flow below.
                        Logger.d("TUIKit", " >>> Error code = " + i + ", desc = " + s, new Object[0]);
                    }
                });
            }
        });

        findViewById(R.id.id_btn_remove_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String id = userIdEdit.getText().toString();
                // The delete call takes a list, so the single id is wrapped in one; the 2 is
                // passed to the SDK as given.
                List<String> list = new ArrayList<>();
                list.add(id);
                V2TIMManager.getFriendshipManager().deleteFromFriendList(list, 2, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                        // Success is only written to the log, at error level, and the per-id
                        // results are not read.
                        TUIKitLog.e("deleteFriends success");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Logger.d("TUIKit", " >>> deleteFriendsError code = " + code + ", desc = " + desc, new Object[0]);
                        ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                    }
                });

            }
        });

        findViewById(R.id.id_btn_enter_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = userIdEdit.getText().toString();
                // The typed id serves as both the chat's id and its shown name.
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(1);
                chatInfo.setId(id);
                chatInfo.setChatName(id);

                // The intent targets the application instance and carries the new-task flag.
                // ChatActivity gets the ChatInfo under the key tim_chatInfo, so ChatInfo has to be
                // Serializable or Parcelable for putExtra.
                Intent intent = new Intent(EDJApp.getInstance(), ChatActivity.class);
                intent.putExtra("tim_chatInfo", chatInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

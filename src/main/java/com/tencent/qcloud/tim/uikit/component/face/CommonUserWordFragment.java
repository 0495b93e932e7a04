/*
 * A panel as tall as the soft keyboard that lists the user's saved phrases, with an add button in
 * the list footer. All data work goes through the CommonUserWordCallBack given to setListener.
 * That listener must be set before the view is created, because onCreateView loads the list at
 * once. Tapping a phrase asks the host to use it, and a long press asks the host to confirm
 * deletion. The footer button checks connectivity and the host's maximum count before opening
 * CommonWordAddDialog. After each add or delete the list is reloaded; after an add, the new phrase
 * is scrolled to and highlighted.
 */
package com.tencent.qcloud.tim.uikit.component.face;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.dialog.CommonWordAddDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.DelWordCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;

import java.util.List;

public class CommonUserWordFragment extends BaseInputFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

  private TextView addBtn;
  /**
   * Size of the last loaded list; compared with the host's maximum before the add dialog may open.
   */
  private int mCurAddNum = 0;
  /**
   * Position the host returned for the most recent add; getData scrolls to it after each reload.
   * It starts at 0, the top.
   */
  private int mCurIndex = 0;
  private ListView mListView;
  private CommonWordsAdapter mAdapter;
  /**
   * Kept only to hand on to the add dialog through setmCallBack.
   */
  private CallBack mCallBack;
  private CommonUserWordCallBack mCommonUserWordCallBack;

  public static CommonUserWordFragment Instance() {
    CommonUserWordFragment instance = new CommonUserWordFragment();
    Bundle bundle = new Bundle();
    instance.setArguments(bundle);
    return instance;
  }

  /**
   * content is passed to the adapter as the phrase to highlight; "" highlights nothing.
   */
  private void getData(String content,boolean isFirstLoad) {
    mCommonUserWordCallBack.getCommonUserWordList(isFirstLoad,new CommonWordReponseCallback() {
      @Override
      public void success(Object o) {
        // Unchecked cast: the host must pass a List<String> to success here.
        List<String> data = (List<String>) o;
        if (null != data && data.size() >= 0) {
          mCurAddNum = data.size();
          mAdapter.setData(data,content);
          // After a delete, mCurIndex is left unchanged, so the list scrolls back to the position
          // of the last added phrase, or to 0 if none was added.
          if (mCurIndex >= 0) {
            mListView.setSelection(mCurIndex);
          }
        } else {
          mCurAddNum = 0;
        }
        // The footer's add button is made visible after every load response, whether or not a list
        // came back.
        addBtn.setVisibility(View.VISIBLE);
      }
    });
  }

  private void initViews(View contentView) {
    mListView = contentView.findViewById(R.id.list);
    mListView.setOnItemLongClickListener(this);
    mListView.setOnItemClickListener(this);
    mAdapter = new CommonWordsAdapter(getActivity());
    mListView.setAdapter(mAdapter);

    View footView = LayoutInflater.from(getActivity()).inflate(R.layout.common_words_footer, null);
    addBtn = footView.findViewById(R.id.add_btn);
    // As a footer, this row sits after the last phrase, at position data.size() in the item
    // callbacks.
    mListView.addFooterView(footView);
    addBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When there is no network, a tip is shown and the host is not asked for the limit.
        if (!NetWorkUtils.IsNetWorkEnable(getActivity())) {
          showTips("网络异常");
          return;
        }
        mCommonUserWordCallBack.isLimitCommonWordsNum(new CommonWordReponseCallback() {
          @Override
          public void success(Object o) {
            // The host reports the maximum as an Integer. With a maximum of 10 and 10 phrases
            // loaded, 10 < 10 fails, so a tip is shown instead of the dialog.
            int maxNum = (Integer) o;
            if (mCurAddNum < maxNum) {
              CommonWordAddDialog addDialog = new CommonWordAddDialog(getActivity());
              // The dialog's text goes to addCommonWords, which closes the dialog through the
              // callback once the host reports success.
              addDialog.setDialogBtnClickListener(new CommonWordAddDialog.CallBack() {
                @Override
                public void addWords(String s,CommonWordAddDialog.DialogCallback callback) {
                  addCommonWords(s,callback);
                }
              });
              addDialog.setmCallBack(mCallBack);
              addDialog.show();
            } else {
              showTips("已达到最大添加数,请在删除后添加");
            }
          }
        });

      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_common_user_word, container, false);

    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Height is set to the soft keyboard height so the panel fills the keyboard's area.
    params.height = SoftKeyBoardUtil.getSoftKeyBoardHeight();
    view.setLayoutParams(params);

    initViews(view);
    // The first load highlights nothing and tells the host it is the first request.
    getData("",true);
    return view;
  }

  /**
   * Adds a phrase through the host. Without network, it shows a tip and returns without calling
   * onSuccess, so the add dialog stays open.
   */
  private void addCommonWords(String content,CommonWordAddDialog.DialogCallback dialogCallback) {
    if (!NetWorkUtils.IsNetWorkEnable(getActivity())) {
      showTips("网络异常");
      return;
    }

    mCommonUserWordCallBack.addCommonUserWord(content, new CommonWordReponseCallback() {
      @Override
      public void success(Object o) {
        showTips("添加成功");
        // The host's success value is read as the new phrase's position. It is stored before
        // getData so the reload scrolls to it. The added text is passed on so that row is
        // highlighted.
        mCurIndex = (Integer) o;
        getData(content,false);
        if(null != dialogCallback){
          dialogCallback.onSuccess();
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    List<String> data = mAdapter.getData();
    // The footer row's position equals data.size(), so clicks on it fail this check and are
    // ignored; the footer has its own click listener.
    if (null != data && position < data.size()) {
      if (!TextUtils.isEmpty(data.get(position))) {
        useCommonWords(data.get(position));
      }
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
    List<String> data = mAdapter.getData();
    if (null != data && position < data.size()) {
      // Deletion waits for the host: delCommonWords runs only if the host calls sureDel on this
      // callback.
      mCommonUserWordCallBack.delWord(data.get(position), new DelWordCallBack() {
        @Override
        public void sureDel(String content) {
          delCommonWords(content);
        }
      });
    } else {
      // Returning false for the footer leaves the long press unconsumed; true is returned for
      // phrase rows.
      return false;
    }
    return true;
  }

  private void showTips(String content) {
    mCommonUserWordCallBack.showCommonWordsTips(content);
  }

  private void delCommonWords(String word) {
    // Empty words are dropped before any network check or host call.
    if (TextUtils.isEmpty(word)) {
      return;
    }

    if (!NetWorkUtils.IsNetWorkEnable(getActivity())) {
      showTips("网络异常");
      return;
    }
    mCommonUserWordCallBack.delCommonUserWord(word, new CommonWordReponseCallback() {
      @Override
      public void success(Object o) {
        showTips("删除成功");
        // Reloads with no highlight; mCurIndex keeps the last add's position.
        getData("",false);
      }
    });

  }

  private void useCommonWords(String word) {
    if (TextUtils.isEmpty(word)) {
      return;
    }

    // What happens with a used phrase is up to the host; the result passed to success is ignored.
    mCommonUserWordCallBack.useCommonUserWord(word, new CommonWordReponseCallback() {
      @Override
      public void success(Object o) {
      }
    });
  }

  public void setHideCallBack(CallBack callback) {
    mCallBack = callback;
  }

  public void setListener(CommonUserWordCallBack listener) {
    this.mCommonUserWordCallBack = listener;
  }

  /**
   * Set through setHideCallBack and passed only to the add dialog.
   */
  public interface CallBack {
    void sendContent(String content);
  }
}

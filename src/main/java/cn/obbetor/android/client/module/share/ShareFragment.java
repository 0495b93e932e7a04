/*
 * Shows a share button that stays hidden until the page supplies share content with a link. A
 * click hands the stored title, description, image and link to ShareManager, marked as coming from
 * the web. setShareContent may run before or after the view exists, because the fields keep the
 * content and both onCreateView and setShareContent set the visibility from link.
 */
package cn.obbetor.android.client.module.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONObject;

import cn.obbetor.android.client.config2.ShareManager;

/** A web page's share button; the page's share content is JSON with title, desc, imgUrl and link. */
public class ShareFragment extends Fragment {
    private Button button;
    private String title, desc, imgUrl, link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        button = new Button(inflater.getContext());
        button.setText("分享");
        button.setVisibility(link == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager share = ShareManager.getInstance();
                share.setFromWeb(true);
                share.share(title, desc, imgUrl, link, "1", "pull", null);
            }
        });
        return button;
    }

    public void setShareContent(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            title = obj.optString("title", "");
            desc = obj.optString("desc", "");
            imgUrl = obj.optString("imgUrl", "");
            // Only link defaults to null, so content without a link hides the button, while a
            // missing title, desc or imgUrl just becomes empty.
            link = obj.optString("link", null);
        } catch (Exception e) {
            // Content that fails to parse clears only link, which hides the button; any earlier
            // title, desc and imgUrl stay in the fields.
            link = null;
        }
        // button is null before onCreateView has run; in that case onCreateView applies the
        // visibility from link later.
        if (button != null) button.setVisibility(link == null ? View.GONE : View.VISIBLE);
    }
}

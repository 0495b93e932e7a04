/*
 * Sends bare requests through RequestHandle that ask for a List<String>, and waits until the error
 * listener receives a value. A successful parse fails the test. Both a non-JSON page and a JSON
 * answer of another shape must arrive as Volley's ParseError.
 */
package cn.obbetor.android.client.api.request;

import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;

/** An answer that is no JSON, or whose data has another shape than asked for, reaches the listener as a parse error. */
@RunWith(RobolectricTestRunner.class)
public class MalformedAnswerTest extends ServerTest {
    /**
     * Only the method name goes into the params; the call blocks until onError stores its error,
     * which it then returns.
     */
    private VolleyError call(String method) {
        final VolleyError[] error = new VolleyError[1];
        // The anonymous TypeToken subclass keeps the generic type List<String> available at
        // runtime for parsing.
        new RequestHandle(BaseRequest.createParams("method", method)).send(new TypeToken<List<String>>() { }.getType(),
                new ResponseListener<List<String>>() {
                    @Override
                    public void onSuccess(RequestHandle handle, List<String> result) {
                        throw new AssertionError("parsed " + result);
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError e) {
                        error[0] = e;
                    }
                });
        AppFlow.await(() -> error[0] != null);
        return error[0];
    }

    @Test
    public void pageOrWrongShapeComesAsParseError() {
        assertTrue(call("h5/help.html") instanceof ParseError);
        assertTrue(call("c.welcome") instanceof ParseError);
    }
}

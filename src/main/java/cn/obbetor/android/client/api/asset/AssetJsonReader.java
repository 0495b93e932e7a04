package cn.obbetor.android.client.api.asset;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads a JSON file bundled in the app's assets, as text; "" when it can't be read. */
public class AssetJsonReader {
    private final Context context;

    public AssetJsonReader(Context context) {
        this.context = context;
    }

    public String read(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

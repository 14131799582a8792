// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: the AcFun loader reads a JSON array.
package master.flame.danmaku.danmaku.loader.android;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_ACFUN = "acfun";

    /** A new loader for the tag, or null for a tag it has none for. */
    public static ILoader create(String tag) {
        // Only the AcFun tag gets a loader here, and each call makes a new one; the library also
        // serves its bili tag and hands out one shared loader per tag.
        return TAG_ACFUN.equalsIgnoreCase(tag) ? new JsonLoader() : null;
    }

    private static class JsonLoader implements ILoader {

        private IDataSource<JSONArray> source;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                final JSONArray array = new JSONArray(out.toString("UTF-8"));
                source = new IDataSource<JSONArray>() {
                    @Override
                    public JSONArray data() {
                        return array;
                    }
                };
            } catch (IOException | JSONException e) {
                throw new IllegalDataException(e);
            }
        }

        @Override
        public IDataSource<?> getDataSource() {
            return source;
        }
    }
}

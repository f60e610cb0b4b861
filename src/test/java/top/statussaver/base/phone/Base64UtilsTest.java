package top.statussaver.base.phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import top.statussaver.base.phone.entity.AppEnvVo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Base64UtilsTest {

    @Test
    public void serverListDecodesToTrimmedNamesAndNeverNull() {
        String text = Base64.encodeToString(" com.whatsapp,com.facebook.katana ,,".getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT);
        assertEquals(Arrays.asList("com.whatsapp", "com.facebook.katana"), Base64Utils.decodeBase64List(text));
        assertEquals(Collections.emptyList(), Base64Utils.decodeBase64List(null));
        assertEquals(Collections.emptyList(), Base64Utils.decodeBase64List("not base64!"));
    }

    @Test
    public void checkedAppsEncodeAsBase64Json() throws Exception {
        AppEnvVo.AppInfo installed = new AppEnvVo.AppInfo("com.whatsapp");
        installed.setInstalled(true);
        String text = Base64Utils.encodeBase64List(Arrays.asList(installed, new AppEnvVo.AppInfo("com.other")));

        JSONArray apps = new JSONArray(new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(2, apps.length());
        assertEquals("com.whatsapp", apps.getJSONObject(0).getString("name"));
        assertEquals(true, apps.getJSONObject(0).getBoolean("installed"));
        assertEquals(false, apps.getJSONObject(1).getBoolean("installed"));
    }
}

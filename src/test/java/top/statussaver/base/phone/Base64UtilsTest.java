/*
 * Checks that Base64Utils.decodeBase64List turns Base64 text of comma-separated package names into
 * a list, trimming spaces and dropping empty entries, and that it returns an empty list for null
 * or for text that isn't Base64.
 */
package top.statussaver.base.phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Base64UtilsTest {

    @Test
    public void serverListDecodesToTrimmedNamesAndNeverNull() {
        // Leading and trailing spaces plus two trailing commas still give exactly two names.
        String text = Base64.encodeToString(" com.whatsapp,com.facebook.katana ,,".getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT);
        assertEquals(Arrays.asList("com.whatsapp", "com.facebook.katana"), Base64Utils.decodeBase64List(text));
        assertEquals(Collections.emptyList(), Base64Utils.decodeBase64List(null));
        assertEquals(Collections.emptyList(), Base64Utils.decodeBase64List("not base64!"));
    }
}

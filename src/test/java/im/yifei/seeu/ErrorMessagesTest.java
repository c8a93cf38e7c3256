/*
 * Checks both code-to-text tables: the chat table has text for -1014 and a fallback for an unknown
 * code such as -1.
 */
package im.yifei.seeu;

import static org.junit.Assert.assertEquals;

import com.avos.avoscloud.AVException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two tables that turn an error code into the text the user reads. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest extends AppTest {

    @Test
    public void chatErrorsHaveTextAndUnknownCodesAFallback() {
        assertEquals("其他设备登陆错误", im.yifei.seeu.app.error.ErrorMessages.getErrorMessage(-1014));
        assertEquals("未知错误", im.yifei.seeu.app.error.ErrorMessages.getErrorMessage(-1));
    }

    @Test
    public void cloudErrorsHaveTextAndOtherCodesKeepTheServerMessage() {
        // The cloud table maps AVException code 210 to its own text, while code 101 keeps the
        // server's message unchanged.
        assertEquals("密码错误", im.yifei.seeu.config.api.ErrorMessages.getErrorMessage(new AVException(210, "x")));
        assertEquals("Object not found.",
                im.yifei.seeu.config.api.ErrorMessages.getErrorMessage(new AVException(101, "Object not found.")));
    }
}

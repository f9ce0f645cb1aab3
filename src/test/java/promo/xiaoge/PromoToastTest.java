/*
 * Checks that PromoToast.xiaoge, given the application, leaves two toasts in Robolectric's toast
 * record, the latest holding the promo text with LENGTH_LONG duration.
 */
package promo.xiaoge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoToastTest {

    @Test
    public void xiaogeQueuesThePromoTextTwiceAsALongToast() {
        Application app = RuntimeEnvironment.getApplication();
        // The application package is asserted first, so a wrong build setup fails here rather than
        // in the toast checks.
        assertEquals("com.dradero.builders", app.getPackageName());

        PromoToast.xiaoge(app);

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("海量劲爆游戏，请访问 promo-games.example", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}

/*
 * Shows a long-duration toast with a fixed promotional message twice in a row on the given
 * context.
 */
package promo.xiaoge;

import android.content.Context;
import android.widget.Toast;

public class PromoToast {

    public static void xiaoge(Context context) {
        Toast.makeText(context, "海量劲爆游戏，请访问 promo-games.example", Toast.LENGTH_LONG).show();
        Toast.makeText(context, "海量劲爆游戏，请访问 promo-games.example", Toast.LENGTH_LONG).show();
    }
}

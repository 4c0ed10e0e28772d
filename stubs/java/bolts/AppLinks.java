// Stand-in for the app-links library's reading of a launch intent: getTargetUrlFromInboundIntent(context,
// intent) gives the target URL, the "target_url" of the intent's "al_applink_data" bundle, else the
// intent's data.
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppLinks {
    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        String target = appLinkData == null ? null : appLinkData.getString("target_url");
        return target != null ? Uri.parse(target) : intent.getData();
    }
}

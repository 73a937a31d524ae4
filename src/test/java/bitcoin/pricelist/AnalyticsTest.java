package bitcoin.pricelist;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Alone in its JVM (the build forks one a class), since Google Analytics is set up once a JVM.
 */
public class AnalyticsTest extends AppTest {

    @Test
    public void screensAndActionsGoToTheTracker() throws Exception {
        store("btc", true, false, false);
        PriceListActivity list = openList().get();
        list.findViewById(R.id.imageviewRefresh).performClick();
        waitFor(() -> hit("t=screenview", "cd=bitcoin.pricelist.PriceListActivity") && hit("ec=Action", "ea=Refresh"));
    }

    private static boolean hit(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            boolean all = item.msg.startsWith("Hit delivery requested");
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}

package controlfile;

/**
 * Runs when the cached premium state flips: losing premium takes back the premium-only theme and
 * hidden-files settings.
 */
public class PremiumStatusHandler {
    public static void onPremiumStateChanged(boolean premium) {
        if (!premium) {
            PremiumManager.getInstance().revokeExpiredFeatures();
        }
    }
}

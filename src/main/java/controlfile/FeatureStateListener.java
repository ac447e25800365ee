package controlfile;

/**
 * Told when a single premium feature (see PremiumFeatures) is bought or lost.
 */
public interface FeatureStateListener {
    void onFeatureStateChanged(String productId, boolean on);
}

package controlfile;

import java.util.Arrays;
import java.util.List;

/**
 * Features sold one by one as "es_premium_<key>_..." in-app products.
 */
public class PremiumFeatures {
    public static final List<String> KEYS = Arrays.asList("autobackup");
}

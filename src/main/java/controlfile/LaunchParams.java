/*
 * Carries the inputs for one billing launch, assembled through Builder. The builder writes
 * straight into a single instance, and build returns that same instance. Setters called on the
 * builder after build therefore change the returned object. Unset fields stay null or 0, and
 * subtitle can be set but has no getter.
 */
package controlfile;

import android.app.Activity;

import com.manager.explorer.statistics.TraceRoute;

public class LaunchParams {
    private Activity activity;
    private String title;
    private int mode;
    private String subtitle;
    private String productId;
    private String payload;
    private int productCode;
    private TraceRoute traceRoute;

    public Activity getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public int getMode() {
        return mode;
    }

    public TraceRoute getTraceRoute() {
        return traceRoute;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayload() {
        return payload;
    }

    public int getProductCode() {
        return productCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private LaunchParams params;

        /**
         * The instance exists from construction, so each builder produces exactly one
         * LaunchParams.
         */
        private Builder() {
            this.params = new LaunchParams();
        }

        /**
         * Returns the shared instance, not a copy.
         */
        public LaunchParams build() {
            return this.params;
        }

        public Builder activity(Activity activity) {
            this.params.activity = activity;
            return this;
        }

        public Builder title(String title) {
            this.params.title = title;
            return this;
        }

        public Builder mode(int mode) {
            this.params.mode = mode;
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.params.subtitle = subtitle;
            return this;
        }

        public Builder traceRoute(TraceRoute traceRoute) {
            this.params.traceRoute = traceRoute;
            return this;
        }

        public Builder payload(String payload) {
            this.params.payload = payload;
            return this;
        }

        /**
         * Id and code are set together. BillingManager uses them as the sku being replaced and the
         * proration mode.
         */
        public Builder productId(String productId, int productCode) {
            this.params.productId = productId;
            this.params.productCode = productCode;
            return this;
        }
    }
}

package com.manager.explorer.statistics;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps a user took to reach a screen (where a premium or unlock page was opened from), as
 * sent with the statistics events: "Home" then "PremiumPage", say.
 */
public class TraceRoute {
    private static final String EXTRA_ROUTE = "trace_route";
    private final List<String> steps = new ArrayList<String>();

    public static TraceRoute create(String... steps) {
        TraceRoute route = new TraceRoute();
        for (String step : steps) {
            route.add(step);
        }
        return route;
    }

    /**
     * The route an activity was started with, or an empty one.
     */
    public static TraceRoute fromIntent(Intent intent) {
        TraceRoute route = new TraceRoute();
        String[] steps = intent == null ? null : intent.getStringArrayExtra(EXTRA_ROUTE);
        if (steps != null) {
            for (String step : steps) {
                route.add(step);
            }
        }
        return route;
    }

    /**
     * Appends a step; null and empty steps are left out.
     */
    public TraceRoute add(String step) {
        if (!TextUtils.isEmpty(step)) {
            steps.add(step);
        }
        return this;
    }

    public TraceRoute copy() {
        TraceRoute route = new TraceRoute();
        route.steps.addAll(steps);
        return route;
    }

    public void toIntent(Intent intent) {
        intent.putExtra(EXTRA_ROUTE, steps.toArray(new String[steps.size()]));
    }

    /**
     * Puts the route into an event as "route": the steps joined with "_".
     */
    public void toJson(JSONObject json) throws JSONException {
        json.put("route", toString());
    }

    @Override
    public String toString() {
        return TextUtils.join("_", steps);
    }
}

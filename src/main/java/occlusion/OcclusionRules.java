package occlusion;

import screenrules.ScreenRule;

import java.util.HashMap;

/**
 * Screen name to the rule for that screen.
 */
public final class OcclusionRules extends HashMap<String, ScreenRule> {
    public boolean hasScreen(String screenName) {
        return containsKey(screenName);
    }
}

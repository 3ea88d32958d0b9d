/*
 * Named collection of HostRule values keyed by string, built only through Builder. Each add method
 * fixes the prefix and suffix flags: addRule sets both, addExactRule sets neither and
 * addPrefixRule sets only the prefix. Adding a key again replaces the earlier rule.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HostRuleSet {
    public String name;
    private Map<String, HostRule> rules = new HashMap<>();

    private HostRuleSet() {
    }

    /**
     * The key must have a rule; for an unknown key get yields null and reading value throws
     * NullPointerException.
     */
    public String getRuleValue(String key) {
        return rules.get(key).value;
    }

    public Collection<HostRule> getRules() {
        return rules.values();
    }

    public static class Builder {
        private HostRuleSet ruleSet = new HostRuleSet();

        public Builder setName(@NonNull String name) {
            ruleSet.name = name;
            return this;
        }

        public Builder addRule(@NonNull String key, @NonNull String value) {
            return putRule(key, value, true, true);
        }

        public Builder addExactRule(@NonNull String key, @NonNull String value) {
            return putRule(key, value, false, false);
        }

        public Builder addPrefixRule(@NonNull String key, @NonNull String value) {
            return putRule(key, value, true, false);
        }

        public Builder putRule(@NonNull String key, @NonNull String value, boolean hasPrefix, boolean hasSuffix) {
            ruleSet.rules.put(key, new HostRule(value, hasPrefix, hasSuffix));
            return this;
        }

        /**
         * Returns the builder's own set, not a copy, so rules added after build also appear in the
         * built set.
         */
        public HostRuleSet build() {
            return ruleSet;
        }
    }
}

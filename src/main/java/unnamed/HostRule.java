/*
 * An immutable value type. equals and hashCode both use all three fields, so sets and maps treat
 * rules with the same host and flags as a single rule.
 */
package unnamed;

/**
 * One host entry of a HostRuleSet: the host (optionally with ":port") and whether it may carry a
 * prefix and a suffix. Two rules with the same fields are equal, so a HashSet keeps one of them.
 */
public class HostRule {
    public final String value;
    public final boolean hasPrefix;
    public final boolean hasSuffix;

    public HostRule(String value, boolean hasPrefix, boolean hasSuffix) {
        this.value = value;
        this.hasPrefix = hasPrefix;
        this.hasSuffix = hasSuffix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HostRule)) {
            return false;
        }
        HostRule other = (HostRule) o;
        // A null value equals only another null value.
        return hasPrefix == other.hasPrefix && hasSuffix == other.hasSuffix
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        // Uses the usual multiply-by-31 combination; a null value contributes 0 before the two
        // flags are mixed in.
        result = 31 * result + (hasPrefix ? 1 : 0);
        result = 31 * result + (hasSuffix ? 1 : 0);
        return result;
    }
}

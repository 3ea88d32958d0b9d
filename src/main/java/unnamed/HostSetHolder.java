/*
 * Links HostSets objects to one current name and hands their active rules to the subclass's
 * applyHostRules. setName pushes the name into every added set and applies the rules of all of
 * them in one call. addHostSets applies only the new set's rules, and only once a name exists.
 */
package unnamed;

import com.zensazo.android.common.network.host.HostSets;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class HostSetHolder {
    private String name;
    private List<HostSets> hostSetList = new LinkedList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        Set<HostRule> allRules = new HashSet();
        for (HostSets hostSets: hostSetList) {
            hostSets.setCurrentName(getName());
            allRules.addAll(hostSets.getCurrentHosts().getRules());
        }
        applyHostRules(allRules);
    }

    public HostSetHolder addHostSets(HostSets hostSets) {
        // 检查重复
        for (HostSets h: hostSetList) {
            // Identity check: adding the same object twice is a no-op, and it keeps its first
            // position.
            if (h == hostSets) {
                return this;
            }
        }
        hostSets.setHolder(this);
        // Without a name nothing is applied yet; the next setName applies this set's rules
        // together with the rest.
        if (name != null) {
            hostSets.setCurrentName(getName());
            applyHostRules(hostSets.getCurrentHosts().getRules());
        }
        hostSetList.add(hostSets);
        return this;
    }

    public abstract void applyHostRules(Collection<HostRule> hostRules);

}

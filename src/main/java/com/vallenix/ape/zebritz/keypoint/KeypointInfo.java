/*
 * Tracks progress for one node in a tree of keypoints: unlock state, best score, forced passes and
 * stars. Nodes link upward through parent and sideways through next. The depth values 1, 2 and 3
 * choose how getNextInTree walks the tree. Passing, stars, unlocking and forced passing recurse
 * into subKeypointInfos, so that list must be set before they are called.
 */
package com.vallenix.ape.zebritz.keypoint;

import com.vallenix.ape.zebritz.data.Keypoint;
import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class KeypointInfo extends BaseData {
    public boolean level;
    public boolean unlocked = false;
    public boolean needsAnimation;
    public int depth;
    public int stageIndex;
    public Keypoint keypoint;
    public List<KeypointInfo> subKeypointInfos;

    public KeypointInfo parent;
    public KeypointInfo next;
    public boolean forcePassed = false;
    public int maxScore = 0;

    /**
     * A forced pass counts. A non-level node passes on its own score. Otherwise, a node with
     * children passes when its last child passes.
     */
    public boolean isPassed() {
        if (forcePassed) return true;

        if (!level && isActuallyPassed()) return true;
        if (subKeypointInfos.size() > 0) {
            KeypointInfo lastSub = subKeypointInfos.get(subKeypointInfos.size() - 1);
            return lastSub.isPassed();
        }
        return false;
    }

    public boolean isActuallyPassed() {
        // Compares against the one-star cutoff at index 0; for example, with cutoffs [60, 80, 95],
        // a maxScore of 60 passes.
        return maxScore >= keypoint.scores.get(0);
    }

    public int getStars() {
        int stars = 0;
        // Locked nodes always report zero stars.
        if (!unlocked) return stars;
        if (subKeypointInfos.size() == 0) {
            if (maxScore >= keypoint.scores.get(2)) {
                stars = 3;
            } else if (maxScore >= keypoint.scores.get(1)) {
                stars = 2;
            } else if (maxScore >= keypoint.scores.get(0)) {
                stars = 1;
            }
        } else {
            for (KeypointInfo subKeypointInfo : subKeypointInfos) {
                stars += subKeypointInfo.getStars();
            }
            // Integer division floors the average; for example, children with 3, 2 and 2 stars sum
            // to 7, and 7 / 3 gives 2.
            stars /= subKeypointInfos.size();
        }
        return stars;

    }

    public void unlock() {
        unlock(false);
    }

    public void unlock(boolean needsAnimation) {
        // Already unlocked nodes stop here, so repeat calls neither set the animation flag nor
        // descend again.
        if (unlocked) return;
        unlocked = true;
        if (needsAnimation) {
            this.needsAnimation = true;
        }
        // Only the first child is unlocked, which cascades down the first-child chain.
        if (subKeypointInfos.size() > 0) {
            KeypointInfo subKeypointInfo = subKeypointInfos.get(0);
            subKeypointInfo.unlock(needsAnimation);
        }
    }

    public void forcePass() {
        unlocked = true;
        // forcePassed is set only when the node has not already passed, so nodes that passed
        // naturally keep that status; children are forced either way.
        if (!isPassed()) {
            forcePassed = true;
        }
        for (KeypointInfo subKeypointInfo : subKeypointInfos) {
            subKeypointInfo.forcePass();
        }

    }

    public KeypointInfo getNextInTree() {
        KeypointInfo res = null;
        if (depth == 3) {
            if (next != null)
                res = next;
            else {
                // The last leaf in a stage continues from the parent's next stage.
                res = parent.getStageNext();
            }
        } else if (depth == 2) {
            res = getStageNext();
        } else if (depth == 1) {
            res = getLevelNext();
        } else {
            res = null;
        }
        return res;
    }

    private KeypointInfo getStageNext() {
        // If the next stage has no children, the result is null; with no next stage, the first
        // leaf of the parent's next level is used.
        if (next != null) {
            if (next.subKeypointInfos.size() > 0)
                return next.subKeypointInfos.get(0);
        } else if (parent.next != null) {
            return parent.next.getLevelNext();
        }

        return null;
    }

    private KeypointInfo getLevelNext() {
        KeypointInfo res = null;
        if (subKeypointInfos.size() == 0) {
            res = null;
        } else {
            KeypointInfo firstChild = subKeypointInfos.get(0);
            // Yields the first grandchild, the first leaf of the first stage, or null when there
            // is none.
            if (firstChild.subKeypointInfos.size() > 0)
                res = firstChild.subKeypointInfos.get(0);
        }
        return res;
    }

}

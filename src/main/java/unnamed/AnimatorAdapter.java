package unnamed;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; subclasses override the ones they need.
 */
public abstract class AnimatorAdapter extends AnimatorListenerAdapter {
}

package unnamed;

/**
 * Base of the static helper classes (CaptureHelper); it holds nothing itself.
 */
public abstract class BaseHelper {
}

package unnamed;

/**
 * The stage screen's name for the rating prompt: the same dialog as PromptDialog, behind the same
 * gate (PromptCounter).
 */
public class IntroDialog extends PromptDialog {
}

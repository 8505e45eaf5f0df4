package tutorial;

/**
 * Callbacks for the tutorial's two buttons. Neither fires after TutorialView.close() has been
 * called.
 */
public interface TutorialListener {
    /**
     * User has clicked the sign in button.
     */
    void onSignIn();

    /**
     * User has clicked the close button.
     */
    void onClose();
}

package providers;

/**
 * Owns the app's components.
 */
public interface ProviderOwner {
    /** A component held by a ComponentHolder. */
    interface Component {
    }
}

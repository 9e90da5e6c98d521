package viewinfo;

/**
 * The owner of a gesture listener.
 */
public interface ViewInfoProvider {
}

package viewinfo;

/**
 * The owner that a host app gives its gesture listener.
 */
public final class DefaultViewInfoProvider implements ViewInfoProvider {
}

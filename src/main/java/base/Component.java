package base;

/**
 * What SuppressionStrategy.createComponent hands out.
 */
public interface Component {
}

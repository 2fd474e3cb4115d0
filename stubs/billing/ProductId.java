package billing;

/**
 * Stand-in for the billing library's product entry of a details query: one product id.
 */
public final class ProductId {
    public final String productId;

    public ProductId(String productId) {
        this.productId = productId;
    }
}

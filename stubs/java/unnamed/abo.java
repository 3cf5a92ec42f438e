package unnamed;

/**
 * Stand-in for the Facebook SDK's HttpMethod.
 */
public enum abo {
    GET, POST
}

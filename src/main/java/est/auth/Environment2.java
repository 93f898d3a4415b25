/*
 * Lists the three environments that AuthClientFactory can create a client for.
 */
package est.auth;

public enum  Environment2 {
    TEST,
    DEV,
    PROD
}

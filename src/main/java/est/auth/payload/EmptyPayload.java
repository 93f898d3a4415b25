/*
 * Like the other field-less payloads in this package, it serializes to an empty JSON object.
 */
package est.auth.payload;

public class EmptyPayload {
}

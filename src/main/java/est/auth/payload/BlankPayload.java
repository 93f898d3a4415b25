/*
 * Has no fields, so Gson serializes an instance as an empty JSON object.
 */
package est.auth.payload;

public class BlankPayload {
}

/*
 * Declares no fields, so Gson writes any instance as an empty JSON object.
 */
package est.auth.payload;

public class DriverInviteRequest {
}

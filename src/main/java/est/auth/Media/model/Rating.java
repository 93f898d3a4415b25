/*
 * Lists the three rating states that Post and Comment map to and from single-letter codes.
 */
package est.auth.Media.model;

public enum Rating {
    Like,
    Dislike,
    Unset
}

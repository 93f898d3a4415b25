/*
 * Names four share destinations; declaration order fixes their ordinals.
 */
package est.auth.Media.utils;

public enum ShareChannel {
    VK,
    Facebook,
    Odnoklassniki,
    Email,
}

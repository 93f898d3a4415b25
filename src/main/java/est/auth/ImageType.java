/*
 * Names the avatar slot and the four car photo slots that uploads and showcases are keyed by.
 */
package est.auth;

public enum ImageType {
    Avatar,
    CarFrontLeft,
    CarBackRight,
    CarFrontSeat,
    CarBackSeat

}

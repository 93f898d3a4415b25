package est.map.data;

public class StreamUtils {

	/**
	 * Wraps an index into [0, n). Example: -1 with n 8 gives 7.
	 */
	public static int wrapIndex(int i, int n) {
		return ((i % n) + n) % n;
	}
}

package est.driver.common;

import est.driver.json.ApiResponse;

/**
 * Gets the outcome of one command sent through ApiService. The screens name the same two events
 * differently, so each is called under all its names: a reply from the server (whatever its
 * code) under onResponse, onSuccess and onResult; no connection or a lost one under onError and
 * onFailure. onComplete follows either.
 */
public interface RequestCallback {

  default void onResponse(ApiResponse response) {
  }

  default void onSuccess(ApiResponse response) {
  }

  default void onResult(ApiResponse response) {
  }

  default void onError() {
  }

  default void onFailure() {
  }

  default void onComplete() {
  }
}

/*
 * Turns an error object into user-facing text. Only a ServerError or AuthFailureError whose
 * response status is 404, 422 or 401 yields the error's own message. Timeouts, network and
 * connection errors, other statuses and any other object all yield an empty string.
 */
package com.android.volley;

import android.content.Context;

public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return "";
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return "";
		}
		return "";
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;

		String result = "";

		NetworkResponse response = error.networkResponse;

		// An error that carries no network response leaves the result empty.
		if (response != null) {
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				result = error.getMessage();
				break;
			default:
				break;
			}
		}
		return result;
	}

}

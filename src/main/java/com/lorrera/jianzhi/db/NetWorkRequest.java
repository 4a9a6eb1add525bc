/*
 * Sends a form POST through Volley to the base URL plus an API name and hands the outcome to one
 * IRequest callback. On success the callback gets the raw response body. On any Volley error,
 * volleryException builds a JSON-style string with success false, so the callback gets text either
 * way and must read it to tell the two cases apart. The request goes onto the shared queue
 * returned by AppRequestQueue.getmQuenu().
 */
package com.lorrera.jianzhi.db;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrera.jianzhi.entry.AppRequestQueue;
import com.lorrera.jianzhi.entry.IRequest;
import com.lorrera.jianzhi.util.ConstantCode;

import java.util.Map;

/**
 * <p>
 * 基础 request 封装
 * 
 */
public class NetWorkRequest {
	public static void request(String apiName, final Map<String, String> map,
			final IRequest request) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				ConstantCode.buildBaseRequestUrl() + apiName,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						request.respone(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						request.respone(volleryException(error.toString()
								.trim()));
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// The caller's map is returned as it is, so it becomes the form body without being
				// copied.
				return map;
			};
			// Allows one retry with the same timeout and no backoff, so a failing call can
			// take about twice TIMEOUT before reporting. The request keeps this one policy, so
			// that it counts the retries and gives each try its timeout.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
					ConstantCode.TIMEOUT, 1, 0.0f);
			{
				setRetryPolicy(retryPolicy);
			}
			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		AppRequestQueue.getmQuenu().add(stringRequest);
	}

	/**
	 * Matches class-name substrings in the error's toString text. No-connection, timeout and
	 * network errors give the network-trouble message, and every other error gives the
	 * no-information message. Either message is wrapped with code 001, success false and an empty
	 * data array.
	 */
	private static String volleryException(String errorMsg) {
		String result;
		if (errorMsg.contains("com.android.volley.NoConnectionError")) {
			result = "网路不给力\n请检查后重试";
		} else if (errorMsg.contains("com.android.volley.TimeoutError")) {
			result = "网路不给力\n请检查后重试";
		} else if (errorMsg.contains("com.android.volley.NetworkError")) {
			result = "网路不给力\n请检查后重试";
		} else if (errorMsg.contains("com.android.volley.ParseError")) {
			result = "很抱歉\n没有您要找的信息";
		} else if (errorMsg.contains("com.android.volley.ServerError")) {
			result = "很抱歉\n没有您要找的信息";
		} else if (errorMsg.contains("com.android.volley.VolleyError")) {
			result = "很抱歉\n没有您要找的信息";
		} else {
			result = "很抱歉\n没有您要找的信息";
		}
		return "{'msg':'" + result + "','code':001,'success':false,'data':[]}";
	}

}

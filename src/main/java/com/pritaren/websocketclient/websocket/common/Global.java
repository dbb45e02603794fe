/*
 * Holds the process-wide Gson instance and reflected type tokens for decoding JSON into HashMap
 * and list-of-HashMap structures.
 */
package com.pritaren.websocketclient.websocket.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Global {

	public static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
				@Override
				public JsonElement serialize(Double src, Type typeOfSrc,
						JsonSerializationContext context) {

					// Writes whole-number doubles without a fraction: 5.0 becomes the int 5, 1e10
					// (beyond int range) becomes the long 10000000000, and 2.5 stays 2.5.
					if (src == src.intValue()) {
						return new JsonPrimitive(src.intValue());
					}
					if (src == src.longValue()) {
						return new JsonPrimitive(src.longValue());
					}
					return new JsonPrimitive(src);
				}
			}).create();
	
	public static final Type type4Map = new TypeToken<HashMap<String, Object>>(){}.getType(); 

	public static final Type type4List = new TypeToken<ArrayList<HashMap<String, Object>>>() {
	}.getType();
}

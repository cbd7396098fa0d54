package com.lorlazo.app.api;

import android.content.Context;

import com.zenrirex.net.WebRequest;
import com.lorlazo.app1086.R;

import org.json.JSONException;
import org.json.JSONObject;

/** What the app's server answers. */
public class ApiModels {

    /**
     * A server answer: {"status": "ok", "data": {...}} or {"status": "error", "message": "..."}.
     * Not reaching the server, or an answer that is not such JSON, is an error without a message.
     */
    public static class ApiResult implements WebRequest.Error {
        private final boolean error;
        private final JSONObject data;
        private final String message;

        ApiResult(boolean error, JSONObject data, String message) {
            this.error = error;
            this.data = data;
            this.message = message;
        }

        static ApiResult fromBody(String body) {
            try {
                JSONObject json = new JSONObject(body);
                // Any status other than exactly "ok", a missing one included, makes the result an
                // error.
                boolean ok = "ok".equals(json.optString("status"));
                // Data is null when "data" is missing or not an object, even for "ok"; a missing
                // or JSON-null message stays null.
                return new ApiResult(!ok, json.optJSONObject("data"), json.isNull("message") ? null : json.optString("message"));
            } catch (JSONException e) {
                // A body that is not JSON is an error without a message.
                return new ApiResult(true, null, null);
            }
        }

        public boolean isError() {
            return error;
        }

        public JSONObject getData() {
            return data;
        }

        @Override
        public String getMessage(Context context) {
            // Without a server message, the generic error string is shown.
            return message != null ? message : context.getString(R.string.api_error_server);
        }
    }
}

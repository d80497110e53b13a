/*
 * Volley request that uploads an ApiRequest's files and form fields as one multipart body and
 * delivers the reply as a string. The constructor copies RequestParams.getFiles into PartData
 * holders, then buildEntity turns them and the form fields into a MultipartEntity. getBody and
 * getBodyContentType both read that entity, so it must exist before Volley asks for either.
 * Replies are decoded with the charset named in the response headers and passed to the listener
 * given at construction.
 */
package com.solrazo.cycle.android.libcommon.net.api;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solrazo.cycle.android.libcommon.net.AppConfig;
import com.solrazo.cycle.android.libcommon.utils.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MultipartRequest extends Request<String> {
	
    public static class PartData {
        byte[] data;
    }

	private MultipartEntity entity;
    private List<PartData> parts = new ArrayList<>();
    private Response.Listener<String> listener;
    private ApiRequest apiRequest;
	@Override
	protected void deliverResponse(String response) {
		notifyResponse(response);
		
	}

	public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ApiRequest apiRequest) {
		super(method, url, errorListener);
		// getFiles must return a list here; RequestManager only builds this class when it is
		// non-null and non-empty.
		for (byte[] file : apiRequest.requestParams.getFiles()) {
            PartData partData = new PartData();
            partData.data = file;
            this.parts.add(partData);
        }
        this.apiRequest = apiRequest;
        this.listener = listener;
        // Runs last because it reads both parts and apiRequest.
        buildEntity();
	}
	
	@Override
	protected Response<String> parseNetworkResponse (NetworkResponse response) {
		String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	protected void notifyResponse(String response) {
		listener.onResponse(response);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		
		// Volley's default is an immutable empty map, so it is swapped for a mutable one that
		// callers can add to.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		
		return headers;
	}

	@Override
	public String getBodyContentType() {
		// Carries the boundary the entity generated, which must match the one getBody writes.
		return entity.getContentType().getValue();
	}
	
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		
		try {
			// On IOException only a log line is written and whatever bytes were already written
			// are sent.
			entity.writeTo(b);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		
		return b.toByteArray();
	}
	
	private void buildEntity() {
		List<Part> entityParts = new ArrayList<Part>();
        if (parts != null && parts.size() > 0) {
            for (PartData file : parts) {
                // Every file goes under the same part name images with file name file, so the
                // server receives a repeated field in list order.
                entityParts.add(new FilePart("images", new ByteArrayPartSource("file", file.data)));
            }
        }
        Map<String,String> formParams = apiRequest.getFormParams();
        if (formParams == null) {
            // Without form-field overrides this matches the plain request: common params as JSON,
            // the body nested under data, the whole text encrypted outside debug mode and sent as
            // one data field.
            JSONObject params = new JSONObject(apiRequest.getRequestParams().buildParams());
            if (apiRequest.getRequestParams().getBody() != null) {
                JSONObject bodyObject = new JSONObject(apiRequest.getRequestParams().getBody());
                try {
                    params.put("data", bodyObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            formParams = new HashMap<>();
            String data = params.toString();
            formParams.put("data", AppConfig.debugMode ? data : CryptoUtils.encryptWithKey1(data));
        }

        for (Map.Entry<String,String> entry : formParams.entrySet())
        {
            // Each form field becomes a UTF-8 text part after the file parts.
            entityParts.add(new StringPart(entry.getKey(), entry.getValue(), "utf-8"));
        }

        Part[] entryArray = new Part[entityParts.size()];
        entityParts.toArray(entryArray);
		entity = new MultipartEntity(entryArray);
	}
}

package com.zenbeza.microcomm.healthy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.zenbeza.microcomm.healthy.net.pojo.BaseResponseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private static NetworkResponse reply(String body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), headers, false);
    }

    @Test
    public void jsonBodyBecomesTheObjectAndNullHeadersSendNone() throws Exception {
        GsonRequest<BaseResponseObject> request = new GsonRequest<>("http://web.healthapp.example/x",
                BaseResponseObject.class, null, null, null);
        Response<BaseResponseObject> r = request.parseNetworkResponse(reply("{\"error_code\":1005}"));
        assertTrue(r.isSuccess());
        assertEquals(1005, r.result.error_code);
        assertEquals(Collections.emptyMap(), request.getHeaders());
    }

    @Test
    public void bodyThatIsNotJsonIsAParseError() {
        GsonRequest<BaseResponseObject> request = new GsonRequest<>("http://web.healthapp.example/x",
                BaseResponseObject.class, null, null, null);
        Response<BaseResponseObject> r = request.parseNetworkResponse(reply("<html>502 Bad Gateway</html>"));
        assertTrue(r.error instanceof ParseError);
        assertNull(r.result);
        assertTrue(request.parseNetworkResponse(reply("")).error instanceof ParseError);
    }
}

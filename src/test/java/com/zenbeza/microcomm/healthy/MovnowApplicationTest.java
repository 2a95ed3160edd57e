package com.zenbeza.microcomm.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.zenbeza.microcomm.healthy.bean.ServerInfo;
import com.zenbeza.microcomm.healthy.net.HttpContent;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MovnowApplication.class)
public class MovnowApplicationTest {

    @Test
    public void startsWithDaoSessionAndTakesTheBaseUrlFromTheStoredServerInfo() {
        MovnowApplication app = (MovnowApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MovnowApplication.getInstance());
        assertSame(app, MovnowApplication.getInstanse());
        assertNotNull(app.getDaoSession().getMovementInfoDao());
        assertEquals(HttpContent.BASE_URL, app.getWebApiBaseUrl());

        ServerInfo info = new ServerInfo();
        info.webapi_url = "http://webapi.healthapp.example/";
        SerializeUtils.serialization(ServerInfo.FILENAME, info);
        assertEquals("http://webapi.healthapp.example/", app.getWebApiBaseUrl());
    }
}

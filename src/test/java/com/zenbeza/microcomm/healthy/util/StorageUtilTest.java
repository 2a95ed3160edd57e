package com.zenbeza.microcomm.healthy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    @Test
    public void keepsAListUnderAKeyUntilDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        String key = "AA:BB:CC:DD:EE:FF" + "HeartRateBean";
        List<String> list = new ArrayList<>(Arrays.asList("72", "80"));

        StorageUtil.writeSerialObject(context, list, key);
        assertEquals(list, StorageUtil.readSerialObject(context, key));
        assertNull(StorageUtil.readSerialObject(context, "other" + key));

        StorageUtil.deleteFile(context, key);
        assertNull(StorageUtil.readSerialObject(context, key));
    }
}

package com.zenbeza.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class BandOtaCardTest extends BandTestBase {

	@Test
	public void aFirmwareUpdateDeliversTheWholeImageWithProgressTo100() throws Exception {
		bind("W030P");
		byte[] image = new byte[2000];
		new Random(5).nextBytes(image);
		File file = new File(app.getCacheDir(), "W030P.bin");
		Files.write(file.toPath(), image);
		int[] progress = new int[1];
		run(progress, cb -> sdk.otaFirmwareRom(file.getPath(), cb));
		assertEquals(100, progress[0]);
		assertArrayEquals(image, band.image);
	}
}

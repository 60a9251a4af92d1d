package com.zallador.broker.deployer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void answersWhatVersionPropertiesHolds() throws Exception {
		Properties p = new Properties();
		try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
			p.load(in);
		}
		assertEquals(Integer.parseInt(p.getProperty("Version.Major")), Version.getMajor());
		assertEquals(Integer.parseInt(p.getProperty("Version.Minor")), Version.getMinor());
		assertEquals(p.getProperty("Version.Number"), Version.getNumber());
		assertEquals(p.getProperty("Version.Date"), Version.getDate());
		assertEquals(p.getProperty("Version.Label"), Version.getLabel());
		// the build fills in the project version and date
		assertFalse(Version.getNumber().contains("${"));
		assertFalse(Version.getDate().contains("${"));
	}
}

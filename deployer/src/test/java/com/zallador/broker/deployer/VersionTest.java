/*
 * Checks Version in two ways. First, its getters must answer what version.properties beside the
 * class holds, with placeholders filled in by the build. Second, a Version class loaded from a jar
 * that has no such file must fall back to the manifest's Bundle-Version. The second test writes
 * that jar by hand and loads it through a fresh class loader whose parent is the platform loader,
 * so the copy on the test class path is never used.
 */
package com.zallador.broker.deployer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionTest {

	@Test
	void answersWhatVersionPropertiesHolds() throws Exception {
		Properties p = new Properties();
		try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
			p.load(in);
		}
		// Major and minor are compared as ints parsed from the properties, while the number, date
		// and label are compared as strings.
		assertEquals(Integer.parseInt(p.getProperty("Version.Major")), Version.getMajor());
		assertEquals(Integer.parseInt(p.getProperty("Version.Minor")), Version.getMinor());
		assertEquals(p.getProperty("Version.Number"), Version.getNumber());
		assertEquals(p.getProperty("Version.Date"), Version.getDate());
		assertEquals(p.getProperty("Version.Label"), Version.getLabel());
		// the build fills in the project version and date
		assertFalse(Version.getNumber().contains("${"));
		assertFalse(Version.getDate().contains("${"));
	}

	@Test
	void readsTheManifestOfAJarInAFolderWithASpace(@TempDir Path tmp) throws Exception {
		// The folder name has a space, which the jar's URL carries as %20, so this checks that the
		// jar is still found and its manifest read.
		Path jar = Files.createDirectories(tmp.resolve("with space")).resolve("deployer.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-Version", "2.3.4");
		// The entry is named after the class's binary name with slashes, which is the path the
		// class loader looks up.
		String entry = Version.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
				InputStream in = Version.class.getResourceAsStream("/" + entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		// Loaded from that jar alone, the class finds no version.properties and reads the manifest.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, ClassLoader.getPlatformClassLoader())) {
			// The class from this loader is distinct from the Version imported here, so its static
			// getters are reached by reflection and invoked with a null target.
			Class<?> version = loader.loadClass(Version.class.getName());
			assertEquals("2.3.4", version.getMethod("getNumber").invoke(null));
			// Bundle-Version "2.3.4" is expected to give major 2.
			assertEquals(2, version.getMethod("getMajor").invoke(null));
		}
	}
}

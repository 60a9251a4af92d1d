package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ADLToACDLCreation;
import com.zallador.broker.deployer.impl.XMLToACDLCreation;
import com.webmethods.deployer.common.acdl.AcdlConstants;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * This class provides the entry point to create the ACDL for the given input
 * assets
 *
 */

public class BrokerACDLCreation {

	/*
	 * File separator used in the code
	 */
	private static final String FILE_SEPARATOR = System
			.getProperty("file.separator");

	/*
	 * Main method, which accepts the arguments from the commandline, and create
	 * the acdl for the given assets
	 */
	public static void main(String[] args) throws Exception {
		// The output directory location to keep the acdls and the copies of the
		// input file assets
		String destinationFolder = null;
		// The input location having the assets
		String inputFolders = null;

		// Build version
		String buildVersion = null;

		// Parse the input arguments
		for (int i = 0; i < args.length; i++) {
			// Each option consumes the following argument as its value. An option given last, with
			// no value after it, throws ArrayIndexOutOfBoundsException. Any unrecognised argument
			// throws IllegalArgumentException.
			if (args[i].equalsIgnoreCase("-build.output.dir")) {
				i++;
				destinationFolder = args[i];
			} else if (args[i].equalsIgnoreCase("-build.source.dir")) {
				i++;
				inputFolders = args[i];
			} else if (args[i].equalsIgnoreCase("-build.version")) {
				i++;
				buildVersion = args[i];
			} else if (args[i].equalsIgnoreCase("-help")) {
				printUsageAndExit();
			} else {
				throw new IllegalArgumentException();
			}
		}

		// Iterate through each of the input folders to look for the Broker
		// Assets
		StringTokenizer st = new StringTokenizer(inputFolders, ";");

		// The source option is split on ';', so "a/Broker;b/Broker" yields two folders. If
		// -build.source.dir is absent, inputFolders stays null and the tokenizer fails with
		// NullPointerException.
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			// Get the input files from the input folder
			File inputFolder = new File(token);
			boolean isDir = inputFolder.isDirectory();

			// Only directories named exactly "Broker" are scanned, and only the plain files
			// directly inside them; subdirectories are skipped.
			if (isDir && inputFolder.getName().equals("Broker")) {
				File[] fs = inputFolder.listFiles();

				for (int i = 0; i < fs.length; i++) {
					if (!fs[i].isDirectory()) {
						String filename = fs[i].getName();
						String destFileFolder = destinationFolder
								+ FILE_SEPARATOR
								+ AcdlConstants.SAGApplicationNs.Broker.toString();
						String destFile = destFileFolder + FILE_SEPARATOR
								+ filename;

						File dir = new File(destFileFolder);

						// Output goes to destinationFolder/<Broker namespace>, created on the
						// first file. If mkdirs fails, ERROR_FOLDER_CREATION_FAILED is raised.
						if (!dir.exists()) {
							boolean createdDirs = dir.mkdirs();
							if (!createdDirs)
								throw new DeployerRuntimeException(
										ACDLResources.ACDL,
										ACDLResources.ERROR_FOLDER_CREATION_FAILED,
										destFileFolder);
						}

						// Broker_*.xml and Provider_*.xml files are converted from XML and also
						// copied to the output. Every other file is treated as ADL and only
						// converted.
						if ((filename.startsWith("Broker_") || filename
								.startsWith("Provider_"))
								&& filename.endsWith(".xml")) {

							String acdlFile = destFileFolder + FILE_SEPARATOR
									+ filename.replaceAll("\\.xml$", ".acdl");

							IACDLCreation bac = new XMLToACDLCreation(fs[i]
									.getAbsolutePath(), acdlFile);

							bac.setBuildNumber(buildVersion != null ? buildVersion
									: Version.getNumber());
							bac.setBuildTimestamp(Version.getDate());

							bac.createBrokerACDL();

							copyfile(fs[i].getAbsolutePath(), destFile);
						} else {

							// The name is cut at its first dot, so "a.b.adl" becomes "a.acdl".
							if (filename.indexOf('.') > -1) {
								int index = filename.indexOf('.');
								filename = filename.substring(0, index);
							}

							String acdlFile = destFileFolder + FILE_SEPARATOR
									+ filename + ".acdl";

							IACDLCreation bac = new ADLToACDLCreation(fs[i]
									.getAbsolutePath(), acdlFile);

							// -- Set the build number for this version of the
							// Deployer:
							bac.setBuildNumber(buildVersion != null ? buildVersion
									: Version.getNumber());
							bac.setBuildTimestamp(Version.getDate());

							bac.createBrokerACDL();
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the file
	 * 
	 * @param srFile
	 * @param dtFile
	 * @throws Exception
	 */
	private static void copyfile(String srFile, String dtFile) throws Exception {
		InputStream in = null;
		OutputStream out = null;

		try {
			File source = new File(srFile);
			File destination = new File(dtFile);

			if (!destination.exists()) {
				boolean fileCreated = destination.createNewFile();
				if (!fileCreated)
					throw new DeployerRuntimeException(ACDLResources.ACDL,
							ACDLResources.ERROR_FILE_NOT_CREATED, dtFile);
			}

			in = new FileInputStream(source);
			out = new FileOutputStream(destination);

			// A max of -1 means no size limit, and the output is flushed after every chunk. pipe
			// reads in 2048-byte chunks regardless of the 8192 passed here.
			pipe(in, out, 8192, -1, true);

		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}

	}

	/**
	 * Writes the data onto the file.
	 * 
	 * @param is
	 * @param os
	 * @param bsize
	 * @param max
	 * @param flush
	 * @throws IOException
	 */
	private static void pipe(InputStream is, OutputStream os, int bsize,
			int max, boolean flush) throws IOException {
		int len, tot = 0;

		byte[] inb = new byte[2048];

		len = 0;
		while (len != -1) {
			// An EOFException is treated as the end of the stream
			try {
				len = is.read(inb);
			} catch (EOFException e) {
				len = -1;
			}

			// A read of 0 loops again without writing. A read of -1, or an EOFException, ends the
			// loop at the while test.
			if (len <= 0) {
				continue;
			}

			tot += len;
			os.write(inb, 0, len);
			if (flush)
				os.flush();
			// The limit is checked after writing, so up to one extra chunk is written. For
			// example, with max 3000, two chunks (4096 bytes) are written before it stops.
			if (max > 0) {
				// if we have a max, check for passing it.
				if (tot > max)
					break;
			}
		}
	}

	/**
	 * Prints the usage of the ACDL creation class, when the "-help" parameter
	 * is set.
	 */
	private static void printUsageAndExit() {
		// Exits with status 1 even when -help was requested.
		System.err
				.println("usage: generate_broker_acdl -build.source.dir <dir>[;<dir>] "
						+ "-build.output.dir <dir> [-build.version <version>]");
		System.exit(1);
	}
}
